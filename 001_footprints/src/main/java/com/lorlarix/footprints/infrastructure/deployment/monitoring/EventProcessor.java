package com.lorlarix.footprints.infrastructure.deployment.monitoring;

import com.lorlarix.footprints.infrastructure.deployment.monitoring.events.DeploymentEvent;

/**
 * Class EventProcessor captures incoming deployment events and
 * populates them to their listeners
 *
 * @see DeploymentEvent
 */

public final class EventProcessor extends DeploymentObservableCommon {

        // The singleton instance
        private static EventProcessor _Instance = new EventProcessor();

        private EventProcessor( ) {

                // Registered first, so progress is updated before later listeners see the same
                // event.
                this.addListener(DeploymentProgressMonitor.getInstance());
        }

        /**
         * getInstance returns a singleton instance of the event processor.
         *
         * @return singleton instance of the event processor
         */
        public static EventProcessor getInstance() {

            return _Instance;
        }

        /**
         * process passes event to all its observers.
         *
         * @param event the deployment event
         * @see DeploymentEvent
         */
        public void process(DeploymentEvent event) {

            // Synchronous: returns only after every listener has handled the event.
            this.notifyListeners( event );
        }
}
