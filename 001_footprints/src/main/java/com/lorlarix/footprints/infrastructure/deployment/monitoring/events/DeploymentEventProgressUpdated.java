/*
 * Event that hands listeners a DeploymentProgress object along with a fixed description and the
 * PROGRESS_UPDATED type.
 */
package com.lorlarix.footprints.infrastructure.deployment.monitoring.events;

import com.lorlarix.footprints.infrastructure.deployment.monitoring.DeploymentProgress;

public class DeploymentEventProgressUpdated implements DeploymentEvent {
    private static final String DESCRIPTION = "Deployment progress was updated";
    private DeploymentProgress _progress;

    public DeploymentEventProgressUpdated(DeploymentProgress progress) {
        // The reference is kept as given, so if that object is changed later, getProgress shows
        // the change.
        _progress = progress;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public DeploymentEventType getType() {
        return DeploymentEventType.PROGRESS_UPDATED;
    }

    public DeploymentProgress getProgress() {
        return _progress;
    }

}
