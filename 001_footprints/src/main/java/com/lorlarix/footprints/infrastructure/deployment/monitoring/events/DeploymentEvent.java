/*
 * Deployment events share this contract: a description and a type tag.
 */
package com.lorlarix.footprints.infrastructure.deployment.monitoring.events;

public interface DeploymentEvent {
    String getDescription();

    DeploymentEventType getType();
}
