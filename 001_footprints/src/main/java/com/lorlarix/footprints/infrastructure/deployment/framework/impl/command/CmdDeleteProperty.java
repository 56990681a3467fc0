/*
 * Removes one key from a properties file on disk, as a deployment command. setParameters reads the
 * key and the file path, and execute loads the file through PropertiesFileManager, clears the key
 * and saves. The static block registers a prototype with the command factory.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.impl.command;

import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.DeploymentCommandFactoryImpl;
import com.lorlarix.footprints.infrastructure.utility.common.PropertiesFileManager;

import java.io.File;
import java.util.Map;

import org.apache.commons.configuration2.PropertiesConfiguration;

/**
 * Deletes the specified key in the properties file. 
 * 
 * @see com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand
 */
public class CmdDeleteProperty extends DeploymentCommand
{
    private String                _path;
    private String                _key;

	
	static
    {
        DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register(CmdDeleteProperty.class.getName(), new CmdDeleteProperty());
    }
	
	
    
    public void setKey(String key)
    {
    	_key = key;
    }
    
    
    public String getKey()
    {
    	return _key;
    }
    
    
    public void setPath(String path)
    {
    	_path = path;
    }
    
    
    public String getPath()
    {
    	return _path;
    }
    
    
    public void setParameters(Map<String,Object> parameters)
    {
    	setKey((String)parameters.get("key"));
    	// The path goes through the inherited convertToAbsolutePath, while the key is stored
    	// verbatim.
    	setPath(convertToAbsolutePath((String)parameters.get("path")));
    }
    
    
    public void execute()  throws DeploymentException
    {
    	try
    	{
    	    File file = new File(getPath());
    	    
    	    // A missing file is rejected before any loading; this exception is itself caught by
    	    // the catch below and wrapped again with the same message.
    	    if(!file.exists())
    	        throw new DeploymentException("Property file doesn't exist");
    	    
	        PropertiesFileManager propertiesManager = new PropertiesFileManager();
	        
	        PropertiesConfiguration properties = propertiesManager.load(file.getAbsolutePath());
	        
	        properties.clearProperty(_key);
	        
	        // save takes no path, so it depends on the same manager instance having performed the
	        // load; the two calls must stay on one instance and in this order.
	        propertiesManager.save();
    	}
    	catch(Throwable th)
    	{
    		// Every failure, including runtime errors from loading or saving, reaches the caller
    		// as a DeploymentException with the cause attached.
    		throw new DeploymentException(th.getMessage(), th);
    	}
    }
    
    
    public DeploymentCommand createDeployCommand()
    {
        return new CmdDeleteProperty();
    }
}
