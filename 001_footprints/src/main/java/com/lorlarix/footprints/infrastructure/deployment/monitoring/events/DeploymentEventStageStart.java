/*
 * Marks the start of a stage, carrying its number of commands and a description that defaults to a
 * fixed text.
 */
package com.lorlarix.footprints.infrastructure.deployment.monitoring.events;

public class DeploymentEventStageStart implements DeploymentEvent {
    private String _description = "Stage started";

    private int _commandsTotal;

    public DeploymentEventStageStart(int commandsTotal) {
        _commandsTotal = commandsTotal;
    }

    public DeploymentEventStageStart(int commandsTotal, String description) {
        _commandsTotal = commandsTotal;
        // Replaces the default text even with null, so getDescription can then return null.
        _description = description;
    }

    public String getDescription() {
        return _description;
    }

    public DeploymentEventType getType() {
        return DeploymentEventType.STAGE_STARTED;
    }

    public int getCommandsTotal() {
        return _commandsTotal;
    }

}
