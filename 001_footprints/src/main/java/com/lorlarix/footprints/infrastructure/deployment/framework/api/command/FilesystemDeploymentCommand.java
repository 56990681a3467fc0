package com.lorlarix.footprints.infrastructure.deployment.framework.api.command;

/**
 * Base class for filesystem based deployment commands (files, folders, etc).
 */
public abstract class FilesystemDeploymentCommand extends DeploymentCommand {

}
