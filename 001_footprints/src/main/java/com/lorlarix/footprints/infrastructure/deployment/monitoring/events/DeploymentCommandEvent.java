/*
 * Adds to a deployment event the command it concerns and a cancel flag listeners may set.
 */
package com.lorlarix.footprints.infrastructure.deployment.monitoring.events;

import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand;

public interface DeploymentCommandEvent extends DeploymentEvent {
    DeploymentCommand getCommand();

    boolean isCancelRequested();

    void setCancelRequested(boolean cancel);
}
