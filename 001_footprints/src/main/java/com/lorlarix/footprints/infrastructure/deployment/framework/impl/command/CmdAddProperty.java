/*
 * Adds or updates one key in a properties file and can place a comment line above that key.
 * setParameters stores the file path, key, value, comment and overwrite flag, and execute applies
 * them. execute first creates the file if it is missing. It then loads the file through
 * PropertiesFileManager, changes the key and saves. Last, it edits the raw text lines to insert
 * the comment. The static block registers an instance with the command factory under this class's
 * name.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.impl.command;

import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.DeploymentCommandFactoryImpl;
import com.lorlarix.footprints.infrastructure.utility.common.PropertiesFileManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.lang3.StringUtils;

public class CmdAddProperty extends DeploymentCommand {
	private String _path;
	private String _key;
	private String _value;
	private String _comment;
	private boolean _overwrite;
	
	private void setKey(String key)
	{
		this._key = key;
	}
	
	private String getKey()
	{
		return this._key;
	}
	
	private void setValue(String value)
	{
		this._value = value;
	}
	
	private String getValue()
	{
		return this._value;
	}
	
	private void setPath(String path)
	{
		this._path = path;
	}
	
	private String getPath()
	{
		return this._path;
	}
	
	public String getComment() {
		return _comment;
	}

	public void setComment(String comment) {
		this._comment = comment;
	}

	private void setOverwrite(boolean overwrite)
	{
		this._overwrite = overwrite;
	}
	
	private boolean getOverwrite()
	{
		return this._overwrite;
	}
	
	
	@Override
	public void setParameters(Map<String, Object> parameters) {		
		String path = (String)parameters.get("path");
		this.setKey((String)parameters.get("key"));
		this.setValue((String)parameters.get("value"));
		this.setComment((String)parameters.get("comment"));
		
		// The path is resolved through the inherited convertToAbsolutePath before it is stored, so
		// execute always works on the resolved form.
		this.setPath( this.convertToAbsolutePath(path) );
		
		// Only "true" or "false", in any letter case, change the flag. A missing or other value
		// leaves it as it was, which is false on a fresh instance.
		String overwrite = (String)parameters.get("overwrite");
		if( overwrite != null ) {
			if("true".equals(overwrite.toLowerCase())) {
				this.setOverwrite(true);
			}
			if("false".equals(overwrite.toLowerCase())) {
				this.setOverwrite(false);
			}
		}
	}

	@Override
	public void execute() throws DeploymentException {
		File file = new File( this.getPath() );
		try {
			// A missing file is created empty first, so the properties load below has a file to
			// read.
			if( !file.exists() )  {
				if( true != file.createNewFile()) {
					file.getClass();
				}
			}
		} catch (IOException e) {
			throw new DeploymentException(e.getMessage(), e);
		}
		
		try {
			if(StringUtils.isNotEmpty( this.getKey() )) {
				PropertiesFileManager propertiesManager = new PropertiesFileManager(); 
				PropertiesConfiguration properties = propertiesManager.load( file.getAbsolutePath() );
				// A new key is added. An existing key is replaced only when its current value is
				// blank or overwrite is on, so with overwrite false an entry k=old stays k=old.
				if( !properties.containsKey(this._key) ) {
					properties.addProperty( this.getKey(), this.getValue() );
				} else {
					String value = properties.getString(this._key);
					if( StringUtils.isBlank(value) || this._overwrite ) {
						properties.setProperty( this.getKey(), this.getValue() );
					}					
				}
				// save takes no path, so it must be called on the same manager instance that
				// loaded the file.
				propertiesManager.save();
			}
					
			// The comment is written by rewriting raw lines after the save, since the save writes
			// the whole file again. This step runs even when no key was given.
			if(StringUtils.isNotEmpty( this.getComment() )) {
				insertCommentBeforeProperty(file, this.getKey(), this.getComment() );
			}
			
		} catch (Throwable ex) {
			throw new DeploymentException("Failed to save property '" + this.getKey() + "' to properties file '" + file.getAbsolutePath() + "': " + ex.getMessage(), ex);
		}		
	} 	
	
	/**
	 * Rebuilds the file line by line in UTF-8 and inserts the comment once, just above the first
	 * line of the key.
	 */
	static void insertCommentBeforeProperty(File file, String key, String comment) throws IOException {		
		Charset charset = Charset.forName("UTF-8");
		
		Path filePath =  Paths.get(file.getAbsolutePath());		
	    List<String> lines = Files.readAllLines(filePath, charset);
	    List<String> newLines = new ArrayList<String>();
	    String commentToInsert = comment;
	    for (String line : lines) {
	    	// Finding the exact comment line before the key line cancels the insertion, so
	    	// repeated runs do not stack copies of the comment.
	    	if( line.equals(commentToInsert)) {
	    		commentToInsert = null;
	    	}
	    	// Only a line that starts with the key followed directly by '=' matches. For example,
	    	// lines a=1 and k=2 with key k and comment "# c" become a=1, "# c", k=2.
	    	if (line.startsWith( key + "=")) {	    		
	    	      if( commentToInsert != null ) {
	    	    	  newLines.add( commentToInsert );
	    	    	  commentToInsert = null;
	    	      }
	        }
	    	newLines.add(line);
		}
	    // If no key line matched and the comment was not already present, the comment goes at the
	    // end of the file.
	    if (commentToInsert != null) {
	    	newLines.add( commentToInsert );	
	    }
	    Files.write(filePath, newLines, charset);
	}

	@Override
	public DeploymentCommand createDeployCommand() {
		return new CmdAddProperty();
	}

	
	
	static {
		// Registers a prototype under the fully qualified class name. createDeployCommand returns
		// fresh, unconfigured instances of this command.
		DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register( CmdAddProperty.class.getName(), new CmdAddProperty());
	}	
}
