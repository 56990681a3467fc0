/*
 * Event raised when a command completes, carrying the command, an optional warning list set after
 * construction, and a cancel flag; its description is always the same fixed text.
 */
package com.lorlarix.footprints.infrastructure.deployment.monitoring.events;

import com.lorlarix.footprints.infrastructure.deployment.framework.api.LocalizableMessage;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand;

import java.util.List;

public class DeploymentEventCommandEnd implements DeploymentCommandEvent {

    /**
     * Defaults to false and is only stored here; acting on it is left to the code that handles the
     * event.
     */
    private boolean _cancelRequested;
    private static final String DESCRIPTION = "Command Completed";

    private DeploymentCommand _command;
    /**
     * Stays null until setWarnings is called, because the constructor does not set it, so callers
     * of getWarnings must handle null.
     */
    private List<LocalizableMessage> _warnings;

    public DeploymentEventCommandEnd(DeploymentCommand command) {
        _command = command;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public DeploymentEventType getType() {
        return DeploymentEventType.COMMAND_COMPLETED;
    }

    public DeploymentCommand getCommand() {
        return _command;
    }

    public List<LocalizableMessage> getWarnings() {
        return _warnings;
    }

    public void setWarnings(List<LocalizableMessage> warnings) {
        this._warnings = warnings;
    }

    public boolean isCancelRequested() {
        return _cancelRequested;
    }

    public void setCancelRequested(boolean cancel) {
        this._cancelRequested = cancel;
    }

}
