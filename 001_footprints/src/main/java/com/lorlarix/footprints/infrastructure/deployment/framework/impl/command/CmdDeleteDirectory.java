package com.lorlarix.footprints.infrastructure.deployment.framework.impl.command;

import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.DeploymentCommandFactoryImpl;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/** The function that delete a directory.
 * An empty directory is always deleted. A non-empty directory is only deleted when cascade is set;
 * with an exclude list, the excluded paths and the directories containing them are kept.
 * A missing directory is ignored.
 * Example xml:
 * <cmd name="CmdDeleteDirectory">
 * 		<param name="path" value="..\app\resources" />
 *      <param name="cascade" value="true" />
 *      <param name="exclude">
 * 			<param value="..\app\resources\keep1" />
 * 			<param value="..\app\resources\keep2" />
 * 		</param>
 * </cmd>
 */
public class CmdDeleteDirectory extends DeploymentCommand {
	/** The path of directory to delete. */
	private String _path;
	/** the delete will be cascade. */
	private boolean _cascade;
	/** the delete will be cascade but won't delete the sub-directories in this list. */
	private Map _excludePaths = new HashMap(); 
	
	static {
		// Registers a prototype instance with the command factory under the class name;
		// createDeployCommand supplies a fresh instance for each use.
		DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register(CmdDeleteDirectory.class
				.getName(), new CmdDeleteDirectory());
	}

	/** Default. */
	public CmdDeleteDirectory() {
	}
		
    /**
     * Set path of directory to delete.
     * @param path - the directory path.
     */
    public void setPath(String path) {
    	_path = path;
    }
    
    /** 
     * Gets the path of the directory to delete.
     * @return the directory path.
     */
    public String getPath() {
    	return _path;
    }

    /**
     * Gets the cascade flag.
     * @return <code>true</code> if the directory should be cascaded.
     */
    public boolean getCascade() {
    	return _cascade;
    }
    
    /**
     * Sets the cascade flag.
     * @param cascade - <code>true</code> if the directory should be cascaded.
     */
    public void setCascade(boolean cascade) {
    	_cascade = cascade;
    }
    
    /**
     * initialize deployment command parameters.
     * @param parameters - new parameters map.
     */
	@Override
	public void setParameters(Map<String, Object> parameters) {
		setPath(convertToAbsolutePath((String) parameters.get("path")));
		String cascade = (String) parameters.get("cascade");
		// Only "true" or "false", in any case, change the flag; any other value leaves the
		// previous setting, which starts as false.
		if(cascade != null) {   	
			if("true".equals(cascade.toLowerCase())) {
				setCascade(true);	
			}
			if("false".equals(cascade.toLowerCase())) {
					setCascade(false);		
			}
		}
		if(parameters.get("exclude") != null) { 
			// Only the map's values are used as excluded paths; the keys are ignored.
			_excludePaths = (Map)parameters.get("exclude"); 
		}
	}

	/**
     * Executes deployment command.
     * @throws DeploymentException - if unable to execute this command.
     */
	@Override
	public void execute() throws DeploymentException {
		try {
			File directoryToDelete = new File(getPath());
			// A missing directory is treated as already deleted.
			if(!directoryToDelete.exists()) {
				return;
			}
			// listFiles returns null when the path is not a directory or cannot be read, so a
			// plain file at this path is left alone.
			File[] files = directoryToDelete.listFiles();
			if (files != null) {
				// An empty directory is removed whatever the cascade flag says.
				if(files.length == 0) {
					FileUtils.deleteDirectory(directoryToDelete);
				}
				// With cascade and no exclusions, the whole tree is removed. A non-empty directory
				// without cascade is never touched.
				if(files.length > 0 && this._cascade && this._excludePaths.isEmpty()) {
					FileUtils.deleteDirectory(directoryToDelete);
				}
				// If the root itself is in the exclude list, nothing is deleted.
				if(files.length > 0 && this._cascade && !this._excludePaths.isEmpty() &&
						 !ifPathInExcludeList(directoryToDelete)) {
					deleteDirectoryRecursion(directoryToDelete);
				}	
			}	
		} catch(IOException ex) {
			throw new DeploymentException(ex.getMessage(), ex);
        }
	}

	/** Create a new instance of CmdDeleteDirectory.
     * @return A new instance of CmdDeleteDirectory. 
     */
	@Override
	public DeploymentCommand createDeployCommand() {
		return new CmdDeleteDirectory();
	}
	
	/** 
	 * Delete sub directory recursion.
	 * @param directory - Sub directory to delete.
	 * @throws IOException - If failed.
	 */
	private void deleteDirectoryRecursion(File directory) throws IOException {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
            	// An excluded entry is skipped along with everything under it.
            	if(!ifPathInExcludeList(file)) {
	                if (file.isDirectory()) {
	                	deleteDirectoryRecursion(file);
	                } else {
	                	FileUtils.forceDelete(file);
	                }
	            }
            }
        }
        // The listing is taken again after deleting the children. The directory is removed only
        // when nothing is left, so every ancestor of an excluded path is kept.
        File[] checkIfEmptyList = directory.listFiles();
        if (checkIfEmptyList != null && checkIfEmptyList.length == 0) {
        	FileUtils.deleteDirectory(directory);
        }
	}
	
	/**
	 * Check if path in exclude list.
	 * @param path - Directory path to check.
	 * @return If in exclude list return true otherwise false.
	 * @throws IOException If error.
	 */
	private boolean ifPathInExcludeList(File path) throws IOException {
		if(!this._excludePaths.isEmpty()) {
			for(Iterator i=this._excludePaths.values().iterator();i.hasNext();) {
				String excludePath = (String)i.next();
				// Canonical paths let relative, ".." and differently separated forms match.
				// Exclude values are not passed through convertToAbsolutePath, so relative ones
				// resolve against the process working directory.
				if (new File(excludePath).getCanonicalPath().equals(path.getCanonicalPath())) {
					return true;
				}
			}
		}
		return false;
	}

}
