/*
 * Event carrying a free-form status string for a command, with a fixed description and a cancel
 * flag that listeners may set.
 */
package com.lorlarix.footprints.infrastructure.deployment.monitoring.events;

import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand;

public class DeploymentEventCommandStatusUpdated implements DeploymentCommandEvent {
    /**
     * Stored as given; a null or empty status is not rejected.
     */
    private String _status;
    private DeploymentCommand _command;
    private static final String DESCRIPTION = "Command Status Updated";
    /**
     * Defaults to false; this class only stores it for whatever handles the event.
     */
    private boolean _cancelRequested;

    public DeploymentEventCommandStatusUpdated(DeploymentCommand command, String status) {
        _command = command;
        _status = status;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public DeploymentEventType getType() {
        return DeploymentEventType.COMMAND_STATUS_UPDATED;
    }

    public DeploymentCommand getCommand() {
        return _command;
    }

    public String getStatus() {
        return _status;
    }

    public boolean isCancelRequested() {
        return _cancelRequested;
    }

    public void setCancelRequested(boolean cancel) {
        _cancelRequested = cancel;
    }
}
