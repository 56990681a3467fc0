package com.lorlarix.footprints.infrastructure.deployment.monitoring;

import com.lorlarix.footprints.infrastructure.deployment.monitoring.events.DeploymentEvent;

/**
 * Interface DeploymentListener defines the basic functionality
 * to be provided by classes capable of listening to
 * DeploymentEvent.
 *
 * @see DeploymentEvent
 */

public interface DeploymentListener {

        /**
         * handleEvent handles incoming DeploymentEvent.
         *
         * @param event The deployment event @see DeploymentEvent#DeploymentEvent
         */
        public void handleEvent(DeploymentEvent event);
}
