package com.lorlarix.footprints.infrastructure.deployment.framework.impl.command;

import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.DeploymentCommandFactoryImpl;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * CmdDeleteFile is the deployment command that deletes a file.
 */
public class CmdDeleteFile extends DeploymentCommand {
	/** The path of the file to delete. */
	private String _path;
	/** Throw an exception if the file doesn't exist. */
	private boolean _exceptionIfNotExist;

	static {
		// Registers a prototype instance with the command factory under the class name;
		// createDeployCommand supplies a fresh instance for each use.
		DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register(CmdDeleteFile.class
				.getName(), new CmdDeleteFile());
	}

	/**
	 * Set path of the file to delete.
	 * @param path - the file path.
	 */
	public void setPath(String path) {
		_path = path;
	}

	/**
	 * Gets the path of the file to delete.
	 * @return the file path.
	 */
	public String getPath() {
		return _path;
	}

	/**
	 * Sets the flag to throw an exception when the file doesn't exist.
	 * @param exceptionIfNotExist - if throw exception when file not exists.
	 */
	private void setExceptionIfNotExist(boolean exceptionIfNotExist) {
		_exceptionIfNotExist = exceptionIfNotExist;
	}

	/**
	 * Gets the flag to throw an exception when the file doesn't exist.
	 * @return <code>true</code> if throw exception.
	 */
	private boolean getExceptionIfNotExist() {
		return _exceptionIfNotExist;
	}

	/**
	 * initialize deployment command parameters.
	 * @param parameters - new parameters map.
	 */
	@Override
	public void setParameters(Map<String, Object> parameters) {
		setPath(convertToAbsolutePath((String) parameters.get("path")));

		String exceptionIfNotExist = (String) parameters.get("existexception");
		// Only "true" or "false", in any case, change the flag. Otherwise it stays false, and a
		// missing file is silently ignored.
		if (exceptionIfNotExist != null) {
			if ("true".equals(exceptionIfNotExist.toLowerCase())) {
				setExceptionIfNotExist(true);
			}
			if ("false".equals(exceptionIfNotExist.toLowerCase())) {
				setExceptionIfNotExist(false);
			}
		}
	}

	/**
	 * Executes deployment command.
	 * @throws DeploymentException - if unable to execute this command.
	 */
	@Override
	public void execute() throws DeploymentException {
		try {
			File file = new File(_path);
			// exists is also true for a directory, and FileUtils.forceDelete removes a directory
			// together with its contents.
			if (file.exists()) {
				FileUtils.forceDelete(file);
			} else if (getExceptionIfNotExist()) {
				throw new DeploymentException("File " + _path + " doesn't exist");
			}
		} catch (IOException ex) {
			// An IOException from the delete is wrapped in a DeploymentException that keeps the
			// original message and cause.
			throw new DeploymentException(ex.getMessage(), ex);
		}
	}

	/**
	 * Create a new instance of CmdDeleteFile.
	 * @return a new instance of CmdDeleteFile.
	 */
	@Override
	public DeploymentCommand createDeployCommand() {
		return new CmdDeleteFile();
	}
}
