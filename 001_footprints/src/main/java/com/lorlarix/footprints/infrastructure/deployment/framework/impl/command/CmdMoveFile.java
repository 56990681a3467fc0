/*
 * Moves a single file to a new path, optionally replacing a file already at the destination.
 * setParameters resolves both paths to absolute form and reads a case-insensitive "overwrite"
 * flag. execute removes an existing destination only when that flag is true, then moves the file
 * with commons-io.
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
 * This command moves a file from the source path to the destination path.
 * The overwrite parameter describes if tool must overwrite already existent
 * file.
 *
 * @see DeploymentCommand
 */
public class CmdMoveFile extends DeploymentCommand
{

    private void setOverwrite(boolean overwrite)
    {
        _overwrite = overwrite;
    }

    private boolean getOverwrite()
    {
        return _overwrite;
    }

    public void setSource(String source)
    {
        _source = source;
    }

    public String getSource()
    {
        return _source;
    }

    public void setDestination(String destination)
    {
        _destination = destination;
    }

    public String getDestination()
    {
        return _destination;
    }

    /**
     * @see DeploymentCommand#setParameters(Map)
     */
    @Override
    public void setParameters(Map<String, Object> parameters)
    {
        setSource(convertToAbsolutePath((String)parameters.get("source")));
        setDestination(convertToAbsolutePath((String)parameters.get("destination")));

        // Only "true" or "false", in any letter case, change the flag. Any other text, or no
        // parameter, leaves the current value, which is false on a new instance.
        String overwrite = (String)parameters.get("overwrite");

        if (overwrite != null)
        {
            if ("true".equals(overwrite.toLowerCase()))
            {
                setOverwrite(true);
            }

            if ("false".equals(overwrite.toLowerCase()))
            {
                setOverwrite(false);
            }
        }
    }

    /**
     * @see DeploymentCommand#execute()
     */
    @Override
    public void execute() throws DeploymentException
    {
        try
        {
            File sourceFile = new File(getSource());
            File destFile   = new File(getDestination());

            // Without overwrite, an existing destination makes FileUtils.moveFile throw a
            // FileExistsException, which surfaces as a DeploymentException.
            if (destFile.exists())
            {
                if (_overwrite)
                {
                    // forceDelete removes the destination whether it is a file or a directory; a
                    // directory is removed together with its contents.
                    FileUtils.forceDelete(destFile);
                }
            }

            // commons-io renames the file when it can and otherwise copies it and deletes the
            // source.
            FileUtils.moveFile(sourceFile, destFile);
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
        // Returns a new instance with its own paths and flag.
        return new CmdMoveFile();
    }

    private String _source;
    private String _destination;
    private boolean _overwrite;

    static
    {
        DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register(
            CmdMoveFile.class.getName(), new CmdMoveFile());
    }
}
