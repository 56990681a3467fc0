package com.lorlarix.footprints.infrastructure.deployment.monitoring;

import com.lorlarix.footprints.infrastructure.deployment.monitoring.events.DeploymentEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract class DeploymentObservableCommon provides listeners registration and
 * notifications of the same.
 * All classes that needs DeploymentObservable functionality can extend this
 * class.
 * @see DeploymentEvent
 */

public abstract class DeploymentObservableCommon implements DeploymentObservable {

        /**
         * Kept in registration order. Duplicates are allowed, so a listener added twice is
         * notified twice. There is no synchronization.
         */
        private List<DeploymentListener> _listeners = new ArrayList<DeploymentListener>();

        /**
         * addListener adds a new DeploymentListener to the listeners collection.
         * @param listener The listener object
         * @see DeploymentObservable
         */
    @Override
        public void addListener(DeploymentListener listener) {
                _listeners.add(listener);
        }


        /**
         * deleteListener deletes a DeploymentListener from the listeners collection.
         * @param listener The listener object
         * @see DeploymentObservable
         */
    @Override
        public void deleteListener(DeploymentListener listener) {
                // List.remove(Object) removes only the first equal entry and does nothing if the
                // listener is absent.
                _listeners.remove(listener);
        }


        /**
         * notifyListeners notifies all listeners in the collection
         * about the event passed.
         * @param event The deployment event
         * @see DeploymentEvent
         * @see DeploymentObservable
         */
    @Override
        public void notifyListeners(DeploymentEvent event) {
                // A listener must not add or remove listeners from handleEvent, because the
                // ArrayList iterator would throw ConcurrentModificationException. An exception
                // from one listener stops delivery to the rest.
                for(DeploymentListener listener : _listeners) {
                        listener.handleEvent( event );
                }
        }
}
