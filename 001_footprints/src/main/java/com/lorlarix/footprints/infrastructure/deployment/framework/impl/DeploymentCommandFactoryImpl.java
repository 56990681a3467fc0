/*
 * Keeps one shared registry of named prototype commands; callers register a prototype under a
 * name, and newInstance asks that prototype for a fresh command through createDeployCommand.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.impl;

import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentCommandFactory;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand;

import java.util.HashMap;
import java.util.Map;

public final class DeploymentCommandFactoryImpl implements DeploymentCommandFactory
{
    private static DeploymentCommandFactoryImpl _Factory = new DeploymentCommandFactoryImpl();

    private Map<String, DeploymentCommand> _registeredCommands = new HashMap<String, DeploymentCommand>();

    private DeploymentCommandFactoryImpl()
    {
    }

    public static DeploymentCommandFactoryImpl getDeploymentCommandFactoryImpl()
    {
        return _Factory;
    }

    @Override
    public void register(String commandName, DeploymentCommand command)
    {
        // Registering the same name again replaces the earlier prototype.
        _registeredCommands.put(commandName, command);
    }

    @Override
    public DeploymentCommand newInstance(String commandName)
    {
        // The name must have been registered first; an unknown name makes get return null, and the
        // call then throws NullPointerException.
        return _registeredCommands.get(commandName).createDeployCommand();
    }
}
