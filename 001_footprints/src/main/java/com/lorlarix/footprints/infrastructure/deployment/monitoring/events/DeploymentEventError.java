/*
 * Reports a deployment failure; its description is the wrapped exception's message, read on each
 * call.
 */
package com.lorlarix.footprints.infrastructure.deployment.monitoring.events;

public class DeploymentEventError implements DeploymentEvent {
    private Exception _exception;

    public String getDescription() {
        // A null exception passed in fails here, not at construction.
        return _exception.getMessage();
    }

    public DeploymentEventError(Exception ex) {
        _exception = ex;
    }

    public DeploymentEventType getType() {
        return DeploymentEventType.ERROR;
    }
}
