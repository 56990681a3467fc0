package com.lorlarix.footprints.infrastructure.deployment.framework.impl.command;

import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.DeploymentCommandFactoryImpl;
import com.lorlarix.footprints.infrastructure.utility.common.SleepUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Map;

/**
 *
 * This command executes an external program and checks its exit code and output.
 *
 */
public class CmdExecuteExternalProgram extends DeploymentCommand
{
    /** error code -2: interrupt */
    public static final int ERRCODE_INTERRUPT = -2;

    /** error code -3: I/O error */
    public static final int ERRCODE_IO = -3;

    /** default thread sleep delay */
    public static final long DEFAULT_THREAD_DELAY = 10;

    /** 1 second */
    public static final long MILLISECONDS_IN_SECOND = 1000;
    
    /** Maximum number of characters read from a stream per poll. */
    private static final int MAX_BUFFER_SIZE = 1000;


    /**
     * Registers an instance under the class name when the class is loaded. createDeployCommand
     * returns a new instance with all fields unset.
     */
    static
    {
        DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register(
                CmdExecuteExternalProgram.class.getName(), new CmdExecuteExternalProgram());
    }

    /**
     * Command to be executed.
     */
    private String _cmd;

    private String _currentDir;

    /**
     * Expected exit code from the program.
     */
    private String _expectedExitCode;

    /**
     * Regular expression that the STDOUT content of the executed program should match.
     */
    private String _expectedStdoutRegexp;
    
    /**
     * Regular expression that the STDERR content of the executed program should match.
     */
    private String _expectedStderrRegexp;
    
    private Process _process;

    /**
     * Sets the command to execute
     *
     * @param cmd The command to execute
     */
    private void setCmd(String cmd)
    {
        this._cmd = cmd;
    }

    /**
     * Returns the command to execute
     *
     * @return The command to execute
     */
    private String getCmd()
    {
        return _cmd;
    }
    
    public void setProcess(Process process)
    {
        this._process = process;
    }
    
    public Process getProcess()
    {
        return _process;
    }
    
    public String getExpectedExitCode()
    {
        return _expectedExitCode;
    }

    public void setExpectedExitCode(String expectedExitCode)
    {
        this._expectedExitCode = expectedExitCode;
    }

    public String getExpectedStdoutRegexp()
    {
        return _expectedStdoutRegexp;
    }

    public void setExpectedStdoutRegexp(String expectedStdoutRegexp)
    {
        this._expectedStdoutRegexp = expectedStdoutRegexp;
    }
    
    public String getExpectedStderrRegexp()
    {
        return _expectedStderrRegexp;
    }

    public void setExpectedStderrRegexp(String expectedStderrRegexp)
    {
        this._expectedStderrRegexp = expectedStderrRegexp;
    }
    
    public String getCurrentDir()
    {
        return _currentDir;
    }

    public void setCurrentDir(String currentDir)
    {
        this._currentDir = currentDir;
    }


    @Override
    public void setParameters(Map<String, Object> parameters)
    {
        setCmd((String) parameters.get("cmd")); //$NON-NLS-1$
        setExpectedExitCode((String) parameters.get("expectedexitcode")); //$NON-NLS-1$
        setExpectedStdoutRegexp((String) parameters.get("expectedstdoutregexp")); //$NON-NLS-1$
        setExpectedStderrRegexp((String) parameters.get("expectedstderrregexp")); //$NON-NLS-1$
        setCurrentDir((String) parameters.get("currentdir")); //$NON-NLS-1$
    }

    @Override
    public void execute() throws DeploymentException
    {
        Runtime rt = Runtime.getRuntime();
        int returnValue = -1;
        StringBuilder stdOutContent = new StringBuilder();
        StringBuilder stdErrContent = new StringBuilder();
        try
        {
            String cmd = getCmd();

            File currentDirFile = null;
            if (this.getCurrentDir() != null)
            {
                 currentDirFile = new File(this.getCurrentDir());
            }
            // Runtime.exec(String, ...) splits the command at whitespace, so an argument
            // containing spaces cannot be passed as one piece. A null directory runs the program
            // in the current working directory. The null environment makes the child inherit this
            // process's environment.
            setProcess(rt.exec(cmd, null, currentDirFile));
            // Output is decoded with the platform default charset.
            Reader out = new InputStreamReader(_process.getInputStream());
            Reader err = new InputStreamReader(_process.getErrorStream());

            // init timer vars
            long now = System.currentTimeMillis();
            // The timeout is given in seconds, so 30 becomes 30000 ms.
            long timeoutInMillis = MILLISECONDS_IN_SECOND * getTimeout();
            long finish = now + timeoutInMillis;

            // read streams till process is alive or it has timed out
            // timeout <= 0 means no timeout
            stdOutContent.append(readStreamNonBlocking(out, MAX_BUFFER_SIZE));
            stdErrContent.append(readStreamNonBlocking(err, MAX_BUFFER_SIZE));
            // Both streams are drained while the process runs, so the child cannot stall on a full
            // output pipe before it exits. A timeout of zero or less waits without limit.
            while (isAlive() && (getTimeout() <= 0 || System.currentTimeMillis() < finish))
            {
                // wait the thread delay
                SleepUtils.idleMilliseconds(DEFAULT_THREAD_DELAY);
                // read streams
                stdOutContent.append(readStreamNonBlocking(out, MAX_BUFFER_SIZE));
                stdErrContent.append(readStreamNonBlocking(err, MAX_BUFFER_SIZE));
            }
            // read remaining chars
            stdOutContent.append(readStreamNonBlocking(out, 0));
            // With a limit of 0, both streams are read for everything that is ready, which
            // collects output written just before exit.
            stdErrContent.append(readStreamNonBlocking(err, 0));

            // A process still running here has hit the timeout. It is reported as a
            // DeploymentException, and no results are set.
            if (isAlive())
            {
                _process.destroy();
                throw new InterruptedException("Process timed out after " + getTimeout() + " seconds");
            }
            returnValue = _process.exitValue();
        }
        catch (IOException e)
        {
            throw new DeploymentException(e.getMessage(), e);
        }
        catch (InterruptedException e)
        {
            throw new DeploymentException(e.getMessage(), e);
        }
        finally
        {
            if (_process != null)
            {
                closeQuietly(_process.getInputStream());
                closeQuietly(_process.getErrorStream());
                closeQuietly(_process.getOutputStream());
            }
        }

        // The results are recorded before the checks run, so they are already set when a check
        // throws.
        String stdoutMessage = stdOutContent.toString();
        String stderrMessage = stdErrContent.toString();
        
        // Set the result variables
        setResult("stdoutcontent", stdoutMessage);
        setResult("stderrcontent", stderrMessage);
        setResult("exitcode", Integer.toString(returnValue));
        
        // A null or empty expectation skips its check. The exit code is compared as text, so "0"
        // matches but "00" does not.
        if (getExpectedExitCode() != null && !getExpectedExitCode().equals("")) //$NON-NLS-1$
        {
            // Check exit code
            if (!getExpectedExitCode().equals(String.valueOf(returnValue)))
            {
                throw new DeploymentException("Expected exit code is " + getExpectedExitCode() //$NON-NLS-1$
                        + ", but actual exit code is " + returnValue); //$NON-NLS-1$
            }
        }
        // String.matches must match the whole output, and "." does not match line breaks. For
        // example, "OK" fails on "OK\n", while "(?s).*OK.*" matches it.
        if (getExpectedStdoutRegexp() != null && !getExpectedStdoutRegexp().equals("")) //$NON-NLS-1$
        {
            // Check stdoutContent matches given regular expressions
            if (!stdoutMessage.matches(getExpectedStdoutRegexp()))
            {
                throw new DeploymentException("STDOUT content doesn't match regexp.\n" //$NON-NLS-1$
                        + "STDOUT content: " + stdOutContent + "\nSTDERR content: " + stdErrContent
                        + "\nExpected STDOUT content regexp: " + getExpectedStdoutRegexp());
            }
        }
        if (getExpectedStderrRegexp() != null && !getExpectedStderrRegexp().equals("")) //$NON-NLS-1$
        {
            // Check stderrContent matches given regular expressions
            if (!stderrMessage.matches(getExpectedStderrRegexp()))
            {
                throw new DeploymentException("STDERR content doesn't match regexp.\n" //$NON-NLS-1$
                        + "STDOUT content: " + stdOutContent + "\nSTDERR content: " + stdErrContent
                        + "\nExpected STDERR content regexp: " + getExpectedStderrRegexp());
            }
        }
    }

    /**
     * Returns `true` if process is still alive, `false` otherwise.
     *
     * @return true if process is still alive, false otherwise
     */
    private boolean isAlive()
    {
        try
        {
            // exitValue throws IllegalThreadStateException while the process has not finished.
            _process.exitValue();
            return false;
        }
        catch (IllegalThreadStateException e)
        {
            return true;
        }
    }

    /**
     * Reads the number of characters from the specified stream.
     *
     * @param stream the stream reader
     * @param bufferSize the buffer to read
     * @return characters read from the stream
     * @throws IOException if IO fails
     */
    private String readStream(Reader stream, int bufferSize) throws IOException
    {
        StringBuilder content = new StringBuilder();
        // Starting at -2 rather than -1 keeps the end-of-stream test from stopping the loop before
        // the first read.
        int c = ERRCODE_INTERRUPT; // initialized with the starting interrupt code

        // The loop stops when no character is ready without blocking, at end of stream, or at the
        // size limit. A size of 0 means no limit.
        int charCount = 0;
        // read while chars available, not end of file, and not buffer limit hit.
        while (stream.ready() && c != -1 && (bufferSize == 0 || charCount <= bufferSize))
        {
            c = stream.read();
            if (c >= 0)
            {
                content.append((char) c);
            }
            charCount++;
        }
        return content.toString();
    }

    /**
     * Reads the defined number of characters in non blocking way.
     *
     * @param stream the stream reader
     * @param bufferSize the buffer to read
     * @return the characters read
     * @throws IOException if IO fails
     */
    private String readStreamNonBlocking(Reader stream, int bufferSize) throws IOException
    {
        // ready is checked first so the read never blocks while the process is still running.
        if (stream.ready())
        {
            return readStream(stream, bufferSize);
        }
        return ""; // return empty string if no chars available
    }


    private static void closeQuietly(Closeable stream)
    {
        try
        {
            stream.close();
        }
        catch (IOException e)
        {
            // nothing more can be done here
        }
    }

    @Override
    public DeploymentCommand createDeployCommand()
    {
        return new CmdExecuteExternalProgram();
    }
}
