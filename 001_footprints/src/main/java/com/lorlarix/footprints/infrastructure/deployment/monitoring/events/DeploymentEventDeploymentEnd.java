/*
 * Marks the end of a whole deployment; it carries no data beyond its fixed description and the
 * DEPLOYMENT_COMPLETED type.
 */
package com.lorlarix.footprints.infrastructure.deployment.monitoring.events;

public class DeploymentEventDeploymentEnd implements DeploymentEvent {
    private static final String DESCRIPTION = "DeploymentCompleted";

    public DeploymentEventType getType() {
        return DeploymentEventType.DEPLOYMENT_COMPLETED;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

}
