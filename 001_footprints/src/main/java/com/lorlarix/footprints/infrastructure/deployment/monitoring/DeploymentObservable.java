package com.lorlarix.footprints.infrastructure.deployment.monitoring;

import com.lorlarix.footprints.infrastructure.deployment.monitoring.events.DeploymentEvent;

/**
 * Interface DeploymentObservable defines the basic functionality
 * to be provided by classes acting as a source of
 * DeploymentEvent notifications.
 *
 * @see DeploymentListener
 */
public interface DeploymentObservable {

        /**
         * addListener adds a new DeploymentListener to listeners collection.
         *
         * @param listener The listener object
         *                 @see DeploymentListener
         */
        public void addListener(DeploymentListener listener);

        /**
         * deleteListener deletes DeploymentListener from listeners collection.
         *
         * @param listener The listener object
         *                 @see DeploymentListener
         */
        public void deleteListener(DeploymentListener listener);

        /**
         * notifyListeners notify all listeners in the collection
         * about the event passed.
         *
         * @param event The deployment event
         *              @see DeploymentEvent
         * @see DeploymentListener
         */
        public void notifyListeners(DeploymentEvent event);
}
