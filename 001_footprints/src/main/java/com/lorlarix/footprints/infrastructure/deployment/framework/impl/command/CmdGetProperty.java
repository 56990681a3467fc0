/*
 * Reads a single value from a Java properties file. setParameters resolves the "path" parameter to
 * an absolute path and stores the "key". execute then loads the whole file with Properties and
 * stores the key's value under CMD_RESULT_KEY. A missing file is reported as a DeploymentException
 * before any reading starts.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.impl.command;

import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.DeploymentCommandFactoryImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

/**
 * This command returns the property value of the specified key in the specified file.
 *
 * @see DeploymentCommand
 */
public class CmdGetProperty extends DeploymentCommand
{
    public static final String CMD_RESULT_KEY = "results";

    private void setKey(String key)
    {
        _key = key;
    }

    private String getKey()
    {
        return _key;
    }

    private void setPath(String path)
    {
        _path = path;
    }

    private String getPath()
    {
        return _path;
    }

    /**
     * @see DeploymentCommand#setParameters(Map)
     */
    @Override
    public void setParameters(Map<String, Object> parameters)
    {
        // The path is made absolute here, so execute works with a resolved path.
        setPath(convertToAbsolutePath((String)parameters.get("path")));
        setKey((String)parameters.get("key"));
    }

    /**
     * @see DeploymentCommand#execute()
     */
    @Override
    public void execute() throws DeploymentException
    {
        File file = new File(getPath());

        // Checked up front so a missing file produces a specific message instead of a
        // FileNotFoundException text.
        if (!file.exists())
        {
            throw new DeploymentException("File[" + getPath() + "] doesn't exists");
        }

        Properties      properties  = new Properties();
        FileInputStream inputStream = null;

        try
        {
            inputStream = new FileInputStream(file);

            properties.load(inputStream);

            // A key absent from the file gives null, and null is stored as the result.
            String value = (String)properties.get(_key);

            setResult(CMD_RESULT_KEY, value);
        }
        catch (IOException e)
        {
            throw new DeploymentException(e.getMessage(), e);
        }
        finally
        {
            try
            {
                // The stream is null if opening the file failed, so there is nothing to close.
                if (null != inputStream)
                {
                    inputStream.close();
                }
            }
            catch (IOException e)
            {
                // An error while closing the stream is also reported as a DeploymentException.
                throw new DeploymentException(e.getMessage(), e);
            }
        }
    }

    /**
     * @see DeploymentCommand#createDeployCommand()
     */
    @Override
    public DeploymentCommand createDeployCommand()
    {
        // Returns a new instance, keeping its path and key separate from the registered instance.
        return new CmdGetProperty();
    }

    static
    {
        DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register(
            CmdGetProperty.class.getName(), new CmdGetProperty());
    }

    private String _path;
    private String _key;
}
