package com.lorlarix.footprints.infrastructure.deployment.framework.impl.command;

import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.DeploymentCommandFactoryImpl;

import java.io.File;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.SystemUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Require valid destination path. <br>
 * Parameters: <br>
 * path       required, destination path <br>
 * requireAbsolute optional, path should be absolute
 * requireDirectory optional, path should point to directory
 * requireASCIIChars optional, path should contains only ASCII characters <br>
 * requireWritable optional, path should be writable <br>
 * requireEmpty optional, destination path should be empty
 * requireExistent optional, destination path should be existent
 * allowWhitespaces optional, allow whitespaces in filename
 * 
 */
public class CmdRequireDestinationPath extends DeploymentCommand
{
	static
	{
		DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register(CmdRequireDestinationPath.class.getName(), new CmdRequireDestinationPath());
	}
	
	/**
	 * Represents ASCII path reqired for Windows platform.
	 * Slash '/' character is prohibited.
	 */
	public static final Pattern WINDOWS_ASCII_FILE_PATH = Pattern.compile("^[\\u0001-\\u007F&&[^/?<>|*]]+$");
	/**
	 * Represents ASCII path required for Unix platforms.
	 * Slash '/' character is allowed.
	 */
	public static final Pattern UNIX_ASCII_FILE_PATH = Pattern.compile("^[\\u0001-\\u007F&&[^\\?<>|*]]+$");
	
	private String _path;
	private boolean _requireDirectory;
	private boolean _requireAbsolute;
	private boolean _requireASCIICharacters;
	private boolean _requireWritable;
	private boolean _requireExistent;
	private boolean _requireEmpty;
	private boolean _allowWhitespaces;
	
	/**
	 * Returns path.
	 * 
	 * @return Path.
	 */
	public String getPath()
	{
		return _path;
	}
	
	/**
	 * Sets path.
	 * 
	 * @param path Path to set.
	 */
	public void setPath(final String path)
	{
		_path = path;
	}
	
	/**
	 * Returns flag whether destination path should point to a directory.
	 * 
	 * @return Flag whether destination path should point to a directory.
	 */
	public boolean getRequireDirectory()
	{
		return _requireDirectory;
	}
	
	/**
	 * Sets flag whether destination path should point to a directory.
	 * 
	 * @param requireDirectory Defines whether destination path should point to a directory.
	 */
	public void setRequireDirectory(final boolean requireDirectory)
	{
		_requireDirectory = requireDirectory;
	}
	
	/**
	 * Returns flag whether absolute path required.
	 * 
	 * @return Flag whether absolute path required.
	 */
	public boolean getRequireAbsolute()
	{
		return _requireAbsolute;
	}
	
	/**
	 * Sets flag whether absolute path required.
	 * 
	 * @param requireAbsolute Defines whether absolute path required.
	 */
	public void setRequireAbsolute(boolean requireAbsolute)
	{
		_requireAbsolute = requireAbsolute;
	}
	
	/**
	 * Returns whether ASCII characters required in the path.
	 * 
	 * @return Flag whether ASCII characters required in the path.
	 */
	public boolean getRequireASCIICharacters()
	{
		return _requireASCIICharacters;
	}
	
	/**
	 * Sets flag whether ASCII characters required in the path.
	 * 
	 * @param requireASCIICharacters Defines whether ASCII characters required in the path.
	 */
	public void setRequireASCIICharacters(final boolean requireASCIICharacters)
	{
		_requireASCIICharacters = requireASCIICharacters;
	}
	
	/**
	 * Returns whether writable path required.
	 * 
	 * @return Flag whether writable path required.
	 */
	public boolean getRequireWritable()
	{
		return _requireWritable;
	}
	
	/**
	 * Sets flag whether writable path required.
	 * 
	 * @param requireWritable Defines whether writable path required.
	 */
	public void setRequireWritable(final boolean requireWritable)
	{
		_requireWritable = requireWritable;
	}
	
	/**
	 * Returns path emptiness required.
	 * 
	 * @return Whether path emptiness required.
	 */
	public boolean getRequireEmpty()
	{
		return _requireEmpty;
	}
	
	/**
	 * Sets whether path emptiness required.
	 * 
	 * @param requireEmpty Whether path emptiness required.
	 */
	public void setRequireEmpty(final boolean requireEmpty)
	{
		_requireEmpty = requireEmpty;
	}
	
	/**
	 * Returns path existence required.
	 * 
	 * @return Whether path existence required.
	 */
	public boolean getRequireExistent()
	{
		return _requireExistent;
	}
	
	/**
	 * Sets whether path existence required.
	 * 
	 * @param requireExistent Whether path existence required.
	 */
	public void setRequireExistent(final boolean requireExistent)
	{
		_requireExistent = requireExistent;
	}
	
	/**
	 * Returns whether allow whitespace chars.
	 * 
	 * @return Flag whether allow whitespace chars.
	 */
	public boolean getAllowWhitespaces()
	{
		return _allowWhitespaces;
	}
	
	/**
	 * Sets flag whether allow whitespaces chars, if false whitespaces are prohibited.
	 * 
	 * @param allowWhitespaces Flag whether allow whitespace chars.
	 */
	public void setAllowWhitespaces(boolean allowWhitespaces)
	{
		_allowWhitespaces = allowWhitespaces;
	}
	
	/* (non-Javadoc)
	 * @see com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand#createDeployCommand()
	 */
	@Override
	public DeploymentCommand createDeployCommand()
	{
		return new CmdRequireDestinationPath();
	}
	
	/* (non-Javadoc)
	 * @see com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand#setParameters(java.util.Map)
	 */
	@Override
	public void setParameters(final Map<String, Object> parameters) throws DeploymentException
	{
		setPath((String) parameters.get("path"));
		setRequireAbsolute("true".equals(parameters.get("requireAbsolute")));
		setRequireASCIICharacters("true".equals(parameters.get("requireASCIIChars")));
		setRequireEmpty("true".equals(parameters.get("requireEmpty")));
		setRequireExistent("true".equals(parameters.get("requireExistent")));
		setRequireWritable("true".equals(parameters.get("requireWritable")));
		setAllowWhitespaces("true".equals(parameters.get("allowWhitespaces")));
		setRequireDirectory("true".equals(parameters.get("requireDirectory")));
	}
	
	/* (non-Javadoc)
	 * @see com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand#execute()
	 */
	@Override
	public void execute() throws DeploymentException
	{
		String fullPath = getPath();
		if (StringUtils.isBlank(fullPath))
		{
			throw new DeploymentException("Path is required", "exception.destination.required");
		}
		final File pathFile = new File(fullPath);
		if (getRequireAbsolute())
		{
			fullPath = pathFile.getAbsolutePath();
		}
		if (getRequireAbsolute() && !pathFile.isAbsolute())
		{
			throw new DeploymentException("Absolute path required", "exception.path.absolute.required");
		}
		
		if (getRequireASCIICharacters() && !isPathAsciiCharacterSet(fullPath))
		{
			throw new DeploymentException("Path cannot contains not ascii characters", "exception.path.ascii.required");
		}
		
		if (!getAllowWhitespaces() && StringUtils.contains(fullPath, ' '))
		{
			throw new DeploymentException("Path contain whitespaces", "exception.path.whitespace.notAllowed");
		}
		
		if (getRequireEmpty() && pathFile.exists() && ArrayUtils.isNotEmpty(pathFile.list()))
		{
			throw new DeploymentException("Destination path must be empty", "exception.path.emptySize.required");
		}
		if (getRequireExistent() && !pathFile.exists())
		{
			throw new DeploymentException("Destination path must be existent", "exception.path.existance.required");
		}
		if (getRequireWritable() && !isWritable(pathFile))
		{
			throw new DeploymentException("Path is not writable", "exception.path.notWritable");
		}
		if (getRequireDirectory() && pathFile.exists() && !pathFile.isDirectory())
		{
			throw new DeploymentException("Destination path must be directory", "exception.path.directory.required");
		}
	}
	
	/**
	 * Check if path contains only ASCII characters.
	 * @param path Path defines which should be checked.
	 * @return whether path contains only ASCII characters.
	 */
	public static boolean isPathAsciiCharacterSet(final String path)
	{
		boolean result = false;
		if (SystemUtils.IS_OS_WINDOWS)
		{
			Matcher matcher = WINDOWS_ASCII_FILE_PATH.matcher(path);
			result = matcher.find();
		}
		else
		{
			Matcher matcher = UNIX_ASCII_FILE_PATH.matcher(path);
			result = matcher.find();
		}
		return result;
	}
	
	/**
	 * Check path of writable, using the nearest existing ancestor.
	 * 
	 * @param pathFile Path to check
	 * @return Returns whether path can be written.
	 */
	private boolean isWritable(final File pathFile)
	{
		File existentFile = pathFile;
		while (existentFile != null && !existentFile.exists())
		{
			existentFile = existentFile.getParentFile();
		}
		return existentFile != null && existentFile.canWrite();
	}
}
