/*
 * Translates each deployment event into the matching call on the shared DeploymentProgress, then
 * sends its own listeners one DeploymentEventProgressUpdated that carries that progress object.
 * EventProcessor registers this instance as a listener, so events passed to EventProcessor.process
 * arrive here. Dispatch is by getType, and the event is downcast to the class that its type
 * implies, so a type that disagrees with the event's class raises ClassCastException. An exception
 * from DeploymentProgress, such as starting a stage before the previous one ends, propagates out
 * of handleEvent, and no notification is sent for that event.
 */
package com.lorlarix.footprints.infrastructure.deployment.monitoring;

import com.lorlarix.footprints.infrastructure.deployment.monitoring.events.DeploymentEvent;
import com.lorlarix.footprints.infrastructure.deployment.monitoring.events.DeploymentEventCommandProgressUpdated;
import com.lorlarix.footprints.infrastructure.deployment.monitoring.events.DeploymentEventCommandStatusUpdated;
import com.lorlarix.footprints.infrastructure.deployment.monitoring.events.DeploymentEventDeploymentStart;
import com.lorlarix.footprints.infrastructure.deployment.monitoring.events.DeploymentEventProgressUpdated;
import com.lorlarix.footprints.infrastructure.deployment.monitoring.events.DeploymentEventStageStart;
import com.lorlarix.footprints.infrastructure.deployment.monitoring.events.DeploymentEventType;

/**
 * Class DeploymentProgressMonitor catches all deployment events and notifies
 * its listeners about the updated deployment progress.
 *
 *      //
 *      //  uses this class to know the current status of the deployment process.
 *      //
 *      DeploymentProgressMonitor _progressMonitor = DeploymentProgressMonitor.getInstance();
 *
 *      // start listening to monitor events
 *      _progressMonitor.addListener(this);
 * @see DeploymentProgress
 */

public final class DeploymentProgressMonitor extends DeploymentObservableCommon implements DeploymentListener {

        // The singleton instance
        private static DeploymentProgressMonitor _Instance = new DeploymentProgressMonitor();

        /**
         * Obtained once in the constructor; the same instance is passed to every
         * DeploymentEventProgressUpdated this monitor sends.
         */
        private DeploymentProgress _progress;

        private DeploymentProgressMonitor() {

                _progress = DeploymentProgress.getInstance();
        }

        /**
         * getInstance returns a singleton instance of the progress monitor.
         *
         * @return singleton instance of the progress monitor
         */
        public static DeploymentProgressMonitor getInstance() {

            return _Instance;
        }

        /**
         * handleEvent handles incoming deployment events
         * according to the event type.
         * @param event The deployment event
         * @see DeploymentEvent
         */
    @Override
        public void handleEvent(DeploymentEvent event) {

                // Only the eight types tested below set this flag. An event of any other type
                // changes nothing and triggers no notification.
                boolean notificationRequired = false;

                if ( event.getType() == DeploymentEventType.DEPLOYMENT_STARTED ) {

                        DeploymentEventDeploymentStart castedEvent =
                                (DeploymentEventDeploymentStart)event;
                        _progress.startDeployment(castedEvent.getStagesTotal());
                        notificationRequired = true;
                }
                else if ( event.getType() == DeploymentEventType.DEPLOYMENT_COMPLETED ) {

                        _progress.finishDeployment();
                        notificationRequired = true;
                }
                else if ( event.getType() == DeploymentEventType.STAGE_STARTED ) {

                        DeploymentEventStageStart castedEvent =
                                (DeploymentEventStageStart)event;
                        _progress.startStage(
                                        castedEvent.getCommandsTotal(),
                                        castedEvent.getDescription() );
                        notificationRequired = true;
                }
                else if ( event.getType() == DeploymentEventType.STAGE_COMPLETED ) {

                        _progress.finishStage();
                        notificationRequired = true;
                }
                else if ( event.getType() == DeploymentEventType.COMMAND_STARTED ) {

                        // No cast is needed here: the description comes from the base
                        // DeploymentEvent.
                        _progress.startCommand(
                                        event.getDescription() );
                        notificationRequired = true;
                }
                else if ( event.getType() == DeploymentEventType.COMMAND_COMPLETED ) {

                        _progress.finishCommand();
                        notificationRequired = true;
                }
                else if ( event.getType() == DeploymentEventType.COMMAND_PROGRESS_UPDATED  ) {

                        DeploymentEventCommandProgressUpdated castedEvent =
                                (DeploymentEventCommandProgressUpdated)event;
                        _progress.updateCurrentCommandCompletion(
                                        castedEvent.getCompletion());
                        notificationRequired = true;
                }
                else if ( event.getType() == DeploymentEventType.COMMAND_STATUS_UPDATED ) {

                        DeploymentEventCommandStatusUpdated castedEvent =
                                (DeploymentEventCommandStatusUpdated)event;
                        _progress.setDynamicStatusString(castedEvent.getStatus());
                        notificationRequired = true;
                }

                if ( notificationRequired ) {

                    // Listeners are notified synchronously on the caller's thread, after the state
                    // update, in registration order. Because the ArrayList in
                    // DeploymentObservableCommon is being iterated, a listener must not add or
                    // remove listeners from within its handleEvent.
                    this.notifyListeners(new DeploymentEventProgressUpdated( _progress  ));
                }
        }
}
