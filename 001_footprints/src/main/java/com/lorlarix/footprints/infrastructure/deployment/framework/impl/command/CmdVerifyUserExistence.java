/*
 * Confirms that a named operating-system user exists by running id -u through
 * ExternalProgramExecutor, limited by the command's timeout. An exit code of 0 counts as success.
 * Any other code raises a DeploymentException carrying the command, the exit code and both output
 * streams.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.impl.command;

import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.DeploymentCommandFactoryImpl;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.ExternalProgramExecutionResult;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.ExternalProgramExecutor;

import java.util.Map;

/**
 * Deployment command verifies user's existence on a linux system.
 */
public class CmdVerifyUserExistence extends DeploymentCommand {
    private String _user;

    private static final String LINUX_CMD_TO_VERIFY_USER = "id -u %s";

    static {
        // Registers an instance under the class name; createDeployCommand supplies fresh
        // instances.
        DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register(CmdVerifyUserExistence.class.getName(),
                new CmdVerifyUserExistence());
    }

    public String getUser() {
        return _user;
    }

    public void setUser(String user) {
        this._user = user;
    }

    @Override
    public void setParameters(Map<String, Object> parameters) {
        // The user is set only when the key is present, so a missing key leaves the previous value
        // in place.
        if (parameters.get("user") != null) {
            setUser((String) parameters.get("user"));
        }
    }

    @Override
    public void execute() throws DeploymentException {
        // The user name is placed into the command text, e.g. user deploy gives id -u deploy; the
        // id utility exits non-zero for an unknown user.
        String cmd = String.format(LINUX_CMD_TO_VERIFY_USER, getUser());
        ExternalProgramExecutionResult executeResult =
                ExternalProgramExecutor.executeExternalProgram(cmd,
                        null,
                        getTimeout(), false);
        // The printed user id is not examined; only the exit code decides the outcome.
        if (executeResult.getExitCode()!=0) {
            throw new DeploymentException("Linux command to find a user failed: "+cmd+"\nExit code:\n"+
                    executeResult.getExitCode() + "\nSTDOUT:\n"+ executeResult.getStdoutContent()+"\nSTDERR:\n"+executeResult.getStderrContent());
        }
    }

    @Override
    public DeploymentCommand createDeployCommand() {
        return new CmdVerifyUserExistence();
    }

}
