/*
 * Deletes every entry of one directory whose name fully matches a regular expression, as a
 * deployment command. setParameters fills the directory path and the pattern from the command's
 * parameter map, and execute lists the matching entries and deletes them. The static block
 * registers a prototype with the command factory, and createDeployCommand yields fresh,
 * unconfigured instances.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.impl.command;

import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.DeploymentCommandFactoryImpl;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * Deletes all the files in the specified directory whose name matches
 * the specified filter.
 * 
 * @see com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand
 */
public class CmdDeleteFiles extends DeploymentCommand
{
    private String                  _path;
    private String                  _filter;

	
	static
    {
        DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register(CmdDeleteFiles.class.getName(), new CmdDeleteFiles());
    }
	
	
    
    public void setPath(String path)
    {
    	_path = path;
    }
    
    
    public String getPath()
    {
    	return _path;
    }
    
    
    public void setFilter(String filter)
    {
    	_filter = filter;
    }
    
    
    public String getFilter()
    {
    	return _filter;
    }
    
    
    public void setParameters(Map<String,Object> parameters)
    {
    	// The path is made absolute through the inherited convertToAbsolutePath before it is
    	// stored, while the filter is kept exactly as given.
    	setPath(convertToAbsolutePath((String)parameters.get("path")));
    	setFilter((String)parameters.get("filter"));
    }
    
    
    public void execute()  throws DeploymentException
    {
    	try
    	{
    		File directory = new File(_path);
    		// File.list returns null when the path is not a readable directory, and the check
    		// below turns that into doing nothing.
    		String[] fileNames = directory.list(new FilenameFilter(){
    			
    			public boolean accept(File dir, String name)
    			{
    				// String.matches requires the whole name to match: with the filter .*\.log the
    				// name app.log is accepted but app.log.1 is not.
    				if(dir != null && name.matches(_filter))
    					return true;
    				else
    					return false;
    			}});
    		
    		if(fileNames != null && fileNames.length > 0)
    		{
    			for(String fileName : fileNames)
    			{
    				File file = new File(_path, fileName);
    				
    				// FileUtils.forceDelete also removes a matching subdirectory together with its
    				// contents, and the exists check skips entries that vanished after the
    				// listing.
    				if(file.exists())
    					FileUtils.forceDelete(file);
    			}
    		}
    	}
    	catch(IOException ex)
    	{
    		// Only I/O failures raised while deleting are converted here, and the cause is kept.
    		throw new DeploymentException(ex.getMessage(), ex);
    	}
    }
    
    
    public DeploymentCommand createDeployCommand()
    {
        return new CmdDeleteFiles();
    }
}
