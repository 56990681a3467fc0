/*
 * Type tags for deployment events; each shown event class returns exactly one of these from
 * getType.
 */
package com.lorlarix.footprints.infrastructure.deployment.monitoring.events;

public enum DeploymentEventType {
    ERROR,
    DEPLOYMENT_STARTED,
    DEPLOYMENT_COMPLETED,
    STAGE_STARTED,
    STAGE_COMPLETED,
    COMMAND_STARTED,
    COMMAND_COMPLETED,
    COMMAND_PROGRESS_UPDATED,
    COMMAND_STATUS_UPDATED,
    PROGRESS_UPDATED
}
