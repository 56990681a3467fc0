/*
 * Event raised when a command starts; its description defaults to the command's class name plus
 * its id and can be replaced through setDescription.
 */
package com.lorlarix.footprints.infrastructure.deployment.monitoring.events;

import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand;

public class DeploymentEventCommandStart implements DeploymentCommandEvent {

    private String _description;
    private DeploymentCommand _command;
    private boolean _cancelRequested;

    public DeploymentEventCommandStart(DeploymentCommand command) {
        _command = command;
        // Uses the runtime class name, so a null command fails here with a NullPointerException.
        _description = _command.getClass().getName();
        // The suffix is added only for a non-null id, so id 7 yields Name[id=7].
        if (_command.getId() != null) {
            _description += "[id=" + _command.getId() + "]";
        }
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public DeploymentEventType getType() {
        return DeploymentEventType.COMMAND_STARTED;
    }

    public DeploymentCommand getCommand() {
        return _command;
    }

    public boolean isCancelRequested() {
        return _cancelRequested;
    }

    public void setCancelRequested(boolean cancel) {
        this._cancelRequested = cancel;
    }

}
