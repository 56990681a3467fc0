/*
 * Removes a named system environment variable on Windows by running "reg delete" against the
 * machine-wide Environment key. The name comes from the "name" parameter. If the delete exits with
 * a non-zero code, a "reg query" checks whether the variable still exists, and the command fails
 * only in that case. On any other operating system execute returns without doing anything.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.impl.command;

import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.DeploymentCommandFactoryImpl;

import java.io.IOException;
import java.util.Map;

/**
 * This command removes an environment variable
 */
public class CmdUnsetEnvironmentVariable extends DeploymentCommand {

    /**
     * Variable name taken from the "name" parameter; execute refuses to run while it is null.
     */
    private String _name;

    /**
     * Registers command in command factory
     */
    static {
        // Registers a prototype under the class name so the factory can create fresh copies
        // through createDeployCommand.
        DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register(CmdUnsetEnvironmentVariable.class.getName(), new CmdUnsetEnvironmentVariable());
    }

    public CmdUnsetEnvironmentVariable() {
    }

    /**
     * Sets variable name
     */
    private void setName(String name) {
        _name = name;
    }

    /**
     * Returns variable name
     */
    private String getName() {
        return _name;
    }

    /**
     * {@inheritDoc}
     */
    public void setParameters(Map<String, Object> parameters) {
        setName((String) parameters.get("name"));
    }

    /**
     * {@inheritDoc}
     */
    public void execute() throws DeploymentException {
        // Checked before any process starts, so a missing name never reaches the reg command line.
        if (_name == null) {
            throw new DeploymentException("Variable name does not specified");
        }
        try {
            // only Windows is handled
            String os = System.getProperty("os.name").toLowerCase();
            // A case-insensitive substring test, since the OS name is lowercased first; any name
            // containing "win" takes this branch.
            if (os.indexOf("win") >= 0) {
                // remove the variable from the system environment in the Windows registry
                ProcessBuilder pb = new ProcessBuilder("reg",
                    "delete",
                    "HKLM\\SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment",
                    "/v", _name, "/f");

                // Each argument is passed separately, so a name with spaces reaches reg unsplit;
                // "/f" skips the confirmation prompt.
                Process process = pb.start();
                // Blocks until reg exits; its exit code alone decides whether the follow-up query
                // is run.
                int exitCode = process.waitFor();
                // A failed delete is an error only while the variable is still there; one that was
                // never set is already unset.
                if (exitCode != 0 && new ProcessBuilder("reg", "query",
                    "HKLM\\SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment",
                    "/v", _name).start().waitFor() == 0) {
                    // Reports the exit code of the delete, not of the query, to help diagnose the
                    // failure.
                    throw new DeploymentException("Unable to remove environment variable '" + _name + "', exit code: " + exitCode);
                }
            }
        } catch (IOException ex) {
            throw new DeploymentException("An error occurred during 'set environment variable' command execution", ex);
        } catch (InterruptedException ex) {
            // Restores the interrupt flag before wrapping the exception, so callers further up can
            // still see that the thread was interrupted.
            Thread.currentThread().interrupt();
            throw new DeploymentException("An error occurred during 'set environment variable' command execution", ex);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DeploymentCommand createDeployCommand() {
        return new CmdUnsetEnvironmentVariable();
    }
}
