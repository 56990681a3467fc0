/*
 * Runs an external command through Runtime.exec and collects its output by polling both streams
 * every 10 ms, reading only what is ready so that the loop never blocks, until the process exits
 * or the timeout passes. A timed-out process is destroyed and reported with ERRCODE_INTERRUPT, and
 * an I/O failure with ERRCODE_IO; in every case a result holding the text read so far is returned.
 * In stayAlive mode the process is started, its ready output is read once, and it is left running
 * with exit code 0.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.impl;

import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.SleepUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public final class ExternalProgramExecutor
{
	public static final int ERRCODE_INTERRUPT = -2;
	public static final int ERRCODE_IO = -3;
	public static final long DEFAULT_THREAD_DELAY = 10;
	public static final long MILLISECONDS_IN_SECOND = 1000;
	/**
	 * readStream keeps reading while its count is at most this value, so a polling round takes up
	 * to 1001 characters from each stream.
	 */
	private static final int MAX_BUFFER_SIZE = 1000;

	protected ExternalProgramExecutor()
	{
		super();
	}

	private static Log _Log = LogFactory.getLog();

	public static ExternalProgramExecutionResult executeExternalProgram( String cmd, String currentDir, int timeout, boolean stayAlive)
	{

		_Log.info( "Execute external program: " + cmd + ", current dir: " + currentDir + ", timeout: " + timeout);

		Runtime rt = Runtime.getRuntime();
		Process p = null;

		int returnValue = -1;

		StringBuilder stdOutContent = new StringBuilder();
		StringBuilder stdErrContent = new StringBuilder();
		try
		{
			File currentDirFile = null;
			if ( currentDir != null)
			{
				currentDirFile = new File( currentDir);
				p = rt.exec( cmd, null, currentDirFile);
			}
			else
			{
				p = rt.exec( cmd);
			}

			Reader out = new InputStreamReader( p.getInputStream());
			Reader err = new InputStreamReader( p.getErrorStream());

			long now = System.currentTimeMillis();
			// timeout is in seconds, and zero or less means no deadline; a timeout of 30 gives a
			// finish time 30000 ms after the start.
			long timeoutInMillis = MILLISECONDS_IN_SECOND * timeout;
			long finish = now + timeoutInMillis;

			stdOutContent.append( readStreamNonBlocking( out, MAX_BUFFER_SIZE));
			stdErrContent.append( readStreamNonBlocking( err, MAX_BUFFER_SIZE));
			
			while ( isAlive( p) && !stayAlive && (timeout <= 0 || System.currentTimeMillis() < finish))
			{
				SleepUtils.idleMilliseconds( DEFAULT_THREAD_DELAY);				
				stdOutContent.append( readStreamNonBlocking( out, MAX_BUFFER_SIZE));
				stdErrContent.append( readStreamNonBlocking( err, MAX_BUFFER_SIZE));
			}

			// A buffer size of 0 removes the cap, draining whatever is ready once the polling loop
			// has ended.
			stdOutContent.append( readStreamNonBlocking( out, 0));
			stdErrContent.append( readStreamNonBlocking( err, 0));

			// A process still alive here has passed the deadline. It is stopped and
			// reported.
			if ( isAlive( p) && !stayAlive)
			{
				p.destroy();
				throw new InterruptedException( "Process timed out after " + timeout + " seconds");
			}

			if ( !stayAlive)
			{
				// Reached only once the process has exited, so exitValue does not throw here.
				returnValue = p.exitValue();
			}
			else
			{
				returnValue = 0;
			}
		}
		catch ( IOException e)
		{
			returnValue = ERRCODE_IO;
		}
		catch ( InterruptedException e)
		{
			returnValue = ERRCODE_INTERRUPT;
		}
		finally
		{
			// With stayAlive the streams stay open because the process keeps running.
			if ( p != null && !stayAlive)
			{
				closeQuietly( p.getInputStream());
				closeQuietly( p.getErrorStream());
				closeQuietly( p.getOutputStream());
			}
		}

		ExternalProgramExecutionResult result = new ExternalProgramExecutionResult();
		result.setStdoutContent( stdOutContent.toString());
		result.setStderrContent( stdErrContent.toString());
		result.setExitCode( returnValue);

		return result;
	}

	/**
	 * Determine if a process is still running
	 */
	public static boolean isAlive( Process p)
	{
		try
		{
			p.exitValue();
			return false;
		}
		catch ( IllegalThreadStateException e)
		{
			return true;
		}
	}

	private static String readStream( Reader stream, int bufferSize) throws IOException
	{

		StringBuilder content = new StringBuilder();
		int c = -2;
		int charCount = 0;
		// Stops at end of stream, when no character is ready, or after bufferSize+1 reads; reading
		// only while ready keeps the call from waiting on a process that is still running.
		while ( stream.ready() && c != -1 && ( bufferSize == 0 || charCount <= bufferSize))
		{
			c = stream.read();
			charCount++;
			if ( c >= 0)
			{
				content.append( ( char) c);
			}
		}
		return content.toString();
	}

	private static String readStreamNonBlocking( Reader stream, int bufferSize) throws IOException
	{
		if ( stream.ready())
		{
			return readStream( stream, bufferSize);
		}

		return "";
	}

	private static void closeQuietly( Closeable c)
	{
		try
		{
			c.close();
		}
		catch ( IOException e)
		{
			// Nothing more can be done with a stream that fails to close.
		}
	}

}
