/*
 * Holds the outcome of one external program run: the exit code, or one of
 * ExternalProgramExecutor's negative error codes, plus whatever text was read from standard output
 * and standard error.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.impl;

public class ExternalProgramExecutionResult
{

	private int _exitCode;
	private String _stdoutContent;
	private String _stderrContent;

	public ExternalProgramExecutionResult()
	{
		super();
	}

	public int getExitCode()
	{
		return _exitCode;
	}

	public void setExitCode( int exitCode )
	{
		this._exitCode = exitCode;
	}

	public String getStdoutContent()
	{
		return _stdoutContent;
	}

	public void setStdoutContent( String stdoutContent )
	{
		this._stdoutContent = stdoutContent;
	}

	public String getStderrContent()
	{
		return _stderrContent;
	}

	public void setStderrContent( String stderrContent )
	{
		this._stderrContent = stderrContent;
	}

}
