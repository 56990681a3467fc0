/*
 * Sets a machine-wide environment variable from the "name" and "value" parameters. It runs REG ADD
 * against the system Environment registry key and waits for the process to exit. On an operating
 * system whose name does not contain "win", execute does nothing after checking the parameters.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.impl.command;

import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.DeploymentCommandFactoryImpl;

import java.io.IOException;
import java.util.Map;

public class CmdSetEnvironmentVariable extends DeploymentCommand {

    static {
    	// Registers a prototype under the class name when the class is initialized;
    	// createDeployCommand supplies fresh instances.
    	DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register(
                CmdSetEnvironmentVariable.class.getName(), new CmdSetEnvironmentVariable());
    }

    public CmdSetEnvironmentVariable() {
    }


    private String _name;
    private String _value;

    private void setName(String name) {
        _name = name;
    }

    private String getName() {
        return _name;
    }

    public void setValue(String value) {
        _value = value;
    }

    public String getValue() {
        return _value;
    }

    @Override
    public void setParameters(Map<String, Object> parameters) {
        // Missing keys simply store null; they are reported only when execute runs.
        setName( (String)parameters.get("name") );
        setValue( (String)parameters.get("value") );
    }

    @Override
    public void execute() throws DeploymentException {
        // Both checks run before any process is started, so a missing parameter never reaches the
        // registry.
        if (_name == null)
            throw new DeploymentException("Variable name does not specified");
        if (_value == null)
            throw new DeploymentException("Variable value does not specified");

        try {
            // The OS name is lower-cased so the "win" test below is case-insensitive.
            String os = System.getProperty("os.name").toLowerCase();

            if (os.indexOf("win") >= 0) {
                // Name and value are passed as separate arguments so they are not interpreted by a shell
                ProcessBuilder pb = new ProcessBuilder("REG", "ADD",
                        "HKLM\\SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment",
                        "/v", _name, "/d", _value, "/t", "REG_SZ", "/f");
                // /f overwrites an existing value without prompting. The process is waited for,
                // and a non-zero exit code raises an exception.
                Process process = pb.start();
                // Blocks the calling thread until REG exits.
                int exitCode = process.waitFor();
                if (exitCode != 0)
                    throw new DeploymentException("Setting environment variable failed with exit code " + exitCode);
            }

        } catch (IOException ex) {
            throw new DeploymentException("An error occurred during 'set environment variable' command execution", ex);
        } catch (InterruptedException ex) {
            // Restores the interrupt flag that waitFor cleared, so code further up can still see
            // the interruption.
            Thread.currentThread().interrupt();
            throw new DeploymentException("An error occurred during 'set environment variable' command execution", ex);
        }

    }

    @Override
    public DeploymentCommand createDeployCommand() {
        // Each call returns a new command with no name or value set.
        return new CmdSetEnvironmentVariable();
    }

}
