/*
 * Finds the owning user name of a file or directory by running the Linux "stat" command on the
 * configured path. The output is trimmed and stored under CMD_RESULT_KEY. A non-zero exit code or
 * empty output becomes a DeploymentException that carries the command, the exit code and both
 * output streams.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.impl.command;

import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.DeploymentCommandFactoryImpl;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.ExternalProgramExecutionResult;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.ExternalProgramExecutor;

import java.util.Map;

/**
 *
 * This command returns the ownname of directory or file. The result will
 * be returned in CMD_RESULT_KEY result key
 *
 */
public class CmdGetOwner extends DeploymentCommand
{
    private String _path;

    public String getPath()
    {
        return _path;
    }

    public void setPath(String path)
    {
        _path = path;
    }

    @Override
    public void setParameters(Map<String, Object> parameters)
    {
        // A missing or null "path" leaves any earlier path unchanged rather than clearing it.
        if (parameters.get("path") != null) {
            setPath((String)parameters.get("path"));
        }
    }

    public static final String CMD_RESULT_KEY = "results";

    /**
     * The doubled percent sign survives String.format as a single "%". For "/opt/app" this yields
     * "stat -c %U /opt/app", which prints the owner's user name.
     */
    private static final String LINUX_CMD_TO_GET_OWNER =
        "stat -c %%U %s";

    @Override
    public void execute() throws DeploymentException
    {
        String ownername = "";

        String cmd = String.format(LINUX_CMD_TO_GET_OWNER, getPath());

        ExternalProgramExecutionResult executeResult =
            ExternalProgramExecutor.executeExternalProgram(cmd,
                                                    null,
                                                    getTimeout(),
                                                    false);

        // Both conditions count as failure, because a zero exit code with no output would
        // otherwise yield an empty owner name.
        if ( ( executeResult.getExitCode() != 0 ) ||
             ( executeResult.getStdoutContent().equals("") ) )
        {
            throw new DeploymentException("Linux command to get owner name "
                    + "fails: " + cmd
                    + "\nExit code:\n" + executeResult.getExitCode()
                    + "\nSTDOUT:\n" + executeResult.getStdoutContent()
                    + "\nSTDERR:\n" + executeResult.getStderrContent() );
        }
        else
        {
            // Trimming removes the trailing newline that stat prints after the name.
            ownername = executeResult.getStdoutContent().trim();
        }

        setResult(CMD_RESULT_KEY, ownername);
    }

    @Override
    public DeploymentCommand createDeployCommand()
    {
        // Each call returns a new instance, so a path set on it stays separate from the registered
        // instance.
        return new CmdGetOwner();
    }

    static
    {
        DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register(
            CmdGetOwner.class.getName(), new CmdGetOwner());
    }
}
