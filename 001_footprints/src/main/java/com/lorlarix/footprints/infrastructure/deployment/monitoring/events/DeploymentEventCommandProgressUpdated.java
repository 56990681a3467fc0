/*
 * Event reporting a command's completion as a float fraction, built either from a ready value or
 * from counts of completed and total steps.
 */
package com.lorlarix.footprints.infrastructure.deployment.monitoring.events;

import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand;

public class DeploymentEventCommandProgressUpdated implements DeploymentCommandEvent {

    /**
     * A fraction from 0 to 1 when built from sensible step counts; the float constructor stores
     * its argument unchecked.
     */
    private float _completion;
    private DeploymentCommand _command;
    private static final String DESCRIPTION = "Command Progress Updated";
    private boolean _cancelRequested;

    public DeploymentEventCommandProgressUpdated(DeploymentCommand command, float completion) {
        _command = command;
        _completion = completion;
    }

    public DeploymentEventCommandProgressUpdated(DeploymentCommand command,
                                                 int stepsCompleted,
                                                 int stepsTotal) {
        _command = command;
        // The cast comes before the division so the result is a fraction rather than an integer: 3
        // of 4 steps gives 0.75, not 0. A stepsTotal of zero gives Infinity or NaN instead of an
        // exception.
        float percent = (float) stepsCompleted / stepsTotal;
        _completion = percent;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public DeploymentEventType getType() {
        return DeploymentEventType.COMMAND_PROGRESS_UPDATED;
    }

    public DeploymentCommand getCommand() {
        return _command;
    }

    public float getCompletion() {
        return _completion;
    }

    public boolean isCancelRequested() {
        return _cancelRequested;
    }

    public void setCancelRequested(boolean cancel) {
        _cancelRequested = cancel;
    }

}
