/*
 * Marks the end of a deployment stage; it holds no state, only a fixed description and the
 * STAGE_COMPLETED type.
 */
package com.lorlarix.footprints.infrastructure.deployment.monitoring.events;

public class DeploymentEventStageEnd implements DeploymentEvent {
    private static final String DESCRIPTION = "Stage Completed";

    public String getDescription() {
        return DESCRIPTION;
    }

    public DeploymentEventType getType() {
        return DeploymentEventType.STAGE_COMPLETED;
    }

}
