/*
 * Marks the start of a deployment and carries the total number of stages given to its constructor.
 */
package com.lorlarix.footprints.infrastructure.deployment.monitoring.events;

public class DeploymentEventDeploymentStart implements DeploymentEvent {
    private static final String DESCRIPTION = "DeploymentStarted";
    /**
     * Stored unchecked, so zero or negative counts are accepted.
     */
    private int _stagesTotal;

    public DeploymentEventDeploymentStart(int stagesTotal) {
        _stagesTotal = stagesTotal;
    }

    public int getStagesTotal() {
        return _stagesTotal;
    }

    public DeploymentEventType getType() {
        return DeploymentEventType.DEPLOYMENT_STARTED;
    }

    public String getDescription() {
        return DESCRIPTION;
    }
}
