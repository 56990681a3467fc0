/*
 * Renames a directory inside its current parent directory. setParameters resolves "path" to an
 * absolute path and takes "newname" as given. execute builds the target as the parent path plus
 * "/" plus the new name and moves the directory there with commons-io.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.impl.command;

import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.DeploymentCommandFactoryImpl;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * The command executes the rename the directory.
 *
 */

public class CmdRenameDirectory extends DeploymentCommand
{

    static
    {
        // This registration sits before the instance methods but runs, like the others, when the
        // class is initialized.
        DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register(
            CmdRenameDirectory.class.getName(), new CmdRenameDirectory());
    }

    /**
     * @see DeploymentCommand#setParameters(java.util.Map)
     */
    @Override
    public void setParameters(Map<String, Object> parameters)
    {
        setPath(convertToAbsolutePath((String)parameters.get("path")));
        // The new name is used exactly as given, not resolved against any base directory, so it is
        // joined directly to the parent path.
        setNewName        ((String)parameters.get("newname")  );
    }

    /**
     * @see DeploymentCommand#execute()
     */
    @Override
    public void execute() throws DeploymentException
    {
        try
        {
            File existentFile = new File(this.getPath());
            // For example, path /opt/app/old with newname "new" moves the directory to
            // /opt/app/new. An existing target makes moveDirectory throw a FileExistsException,
            // which is rethrown as a DeploymentException.
            FileUtils.moveDirectory(existentFile, new File(existentFile.getParent() + "/" + this.getNewName() ) );
        }
        catch (IOException ex)
        {
            throw new DeploymentException(ex.getMessage(), ex);
        }
    }

    /**
     * @see DeploymentCommand#createDeployCommand()
     */
    @Override
    public DeploymentCommand createDeployCommand()
    {
        // Returns a new instance with its own path and new name.
        return new CmdRenameDirectory();
    }

    public void setPath(String path)
    {
        _path = path;
    }

    public String getPath()
    {
        return _path;
    }

    public void setNewName(String newName)
    {
        _newName = newName;
    }

    public String getNewName()
    {
        return _newName;
    }

    private String _path;
    private String _newName;
}
