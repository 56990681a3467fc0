package com.lorlarix.footprints.infrastructure.deployment.framework.impl.command;

import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.CatalinaStatus;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.DeploymentCommandFactoryImpl;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.ExternalProgramExecutionResult;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.ExternalProgramExecutor;
import com.lorlarix.footprints.infrastructure.utility.common.SleepUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.lang3.StringUtils;

/**
 * RemoteCommand to start, stop or restart Tomcat
 *
 */
public class CmdTomcatRestart extends DeploymentCommand {

    public static final long MILLISECONDS_IN_SECOND = 1000L;

    private static final byte SIX = 6;

    private String _tomcatDir;
    private String _action;
    private String _startJavaParameters;
    private String _startTomcatParameters;
    private String _stopTomcatParameters;

    private CatalinaStatus _catalinaStatus = new CatalinaStatus();

    /**
     * Registers command in command factory
     */
    static {
        DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register(CmdTomcatRestart.class.getName(), new CmdTomcatRestart());
    }

    public CmdTomcatRestart() {
    }

    public String getTomcatDir() {
        return _tomcatDir;
    }

    public void setTomcatDir(String tomcatDir) {
        _tomcatDir = tomcatDir;
    }

    public String getAction() {
        return _action;
    }

    public void setAction(String action) {
        _action = action;
    }

    public String getStartTomcatParameters() {
        return _startTomcatParameters;
    }

    public void setStartTomcatParameters(String startTomcatParameters) {
        _startTomcatParameters = startTomcatParameters;
    }

    public String getStartJavaParameters() {
        return _startJavaParameters;
    }

    public void setStartJavaParameters(String startJavaParameters) {
        _startJavaParameters = startJavaParameters;
    }

    public String getStopTomcatParameters() {
        return _stopTomcatParameters;
    }

    public void setStopTomcatParameters(String stopTomcatParameters) {
        _stopTomcatParameters = stopTomcatParameters;
    }

    public CatalinaStatus getCatalinaStatus() {
        return _catalinaStatus;
    }

    public void setCatalinaStatus(CatalinaStatus catalinaStatus) {
        _catalinaStatus = catalinaStatus;
    }

    /**
     * {@inheritDoc}
     */
    public void setParameters(Map<String, Object> parameters) {
        String tomcatDir = (String) parameters.get("tomcatdir");
        if (!tomcatDir.endsWith("/")) {
            tomcatDir += "/";
        }
        setTomcatDir(tomcatDir);
        setAction((String) parameters.get("action"));
        setStartJavaParameters((String) parameters.get("startjavaparameters"));
        setStartTomcatParameters((String) parameters.get("starttomcatparameters"));
        setStopTomcatParameters((String) parameters.get("stopparameters"));
    }

    /**
     * {@inheritDoc}
     */
    public void execute() throws DeploymentException {
        try {
            if (getAction() == null || getAction().equals("stop") || getAction().equals("restart")) {
                if (_catalinaStatus.isCatalinaUp(getTomcatDir())) {

                    executeStop(); // execute the actual Catalina stop command

                    // Wait for catalina to stop, polling once a second
                    // until it is down or the timeout (in seconds) is reached.

                    SleepUtils.idleMilliseconds(MILLISECONDS_IN_SECOND);

                    for (int i = 1; _catalinaStatus.isCatalinaUp(getTomcatDir()) && (getTimeout() == 0 || getTimeout() >= i); i++) {
                        SleepUtils.idleMilliseconds(MILLISECONDS_IN_SECOND);
                    }
                }
            }
        } catch (Throwable e) {
            throw new DeploymentException("Exception during waiting for tomcat to stop: " + e.getLocalizedMessage(), e);
        }

        if (getAction() == null || getAction().equals("start") || getAction().equals("restart")) {
            executeStart();
        }
    }

    /**
     * Executes catalina shutdown action
     *
     * @throws com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException
     *          an error occurs during catalina stop
     */
    public void executeStop() throws DeploymentException {
        String cmd = "java -Dcatalina.base=\"" + getTomcatDir()
            + "\" -Dcatalina.home=\"" + getTomcatDir()
            + "\" -classpath \"" + getTomcatDir() + "bin/*" + File.pathSeparator + getTomcatDir() + "lib/*\"";

        cmd += " org.apache.catalina.startup.Bootstrap stop";

        if (getStopTomcatParameters() != null && !getStopTomcatParameters().equals("")) {
            cmd += " " + getStopTomcatParameters();
        }

        ExternalProgramExecutionResult shutdownResult = ExternalProgramExecutor.executeExternalProgram(cmd, getTomcatDir(), getTimeout(), false);
        if (shutdownResult.getExitCode() != 0 || !(shutdownResult.getStdoutContent().equals("") || shutdownResult.getStdoutContent().contains("Using CATALINA_BASE")) || !(shutdownResult.getStderrContent().equals("") || shutdownResult.getStderrContent().contains("java.net.ConnectException: Connection refused"))) {
            throw new DeploymentException("Tomcat can't be stopped with the following command: " + cmd + "\nSTDOUT:\n" + shutdownResult.getStdoutContent() + "\nSTDERR:\n" + shutdownResult.getStderrContent());
        }
    }

    /**
     * Executes catalina startup action
     *
     * @throws com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException
     *          an error occurs during catalina start
     */
    public void executeStart() throws DeploymentException {
        String cmd = "java ";

        if (getStartJavaParameters() != null && !getStartJavaParameters().equals("")) {
            cmd += " " + getStartJavaParameters();
        }

        cmd += " -Dcatalina.base=\"" + getTomcatDir()
            + "\" -Dcatalina.home=\"" + getTomcatDir()
            + "\" -classpath \"" + getTomcatDir() + "bin/*" + File.pathSeparator + getTomcatDir() + "lib/*\" "
            + " org.apache.catalina.startup.Bootstrap start";

        if (getStartTomcatParameters() != null && !getStartTomcatParameters().equals("")) {
            cmd += " " + getStartTomcatParameters();
        }

        ExternalProgramExecutionResult startupResult = ExternalProgramExecutor.executeExternalProgram(cmd, getTomcatDir(), getTimeout(), true);
        if (startupResult.getExitCode() != 0 || !(startupResult.getStdoutContent().equals("") || startupResult.getStdoutContent().contains("Using CATALINA_BASE")) || !startupResult.getStderrContent().equals("")) {
            throw new DeploymentException("Tomcat can't be started with the following command: " + cmd + "\nSTDOUT:\n" + startupResult.getStdoutContent() + "\nSTDERR:\n" + startupResult.getStderrContent());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DeploymentCommand createDeployCommand() {
        return new CmdTomcatRestart();
    }

    /**
     * The method scans through the classpath. The classpath is formed from directories
     * and jars. From given classpath entries we add all jars to the system class loader,
     * extract all classes and try to dynamically load them.
     * @param classPath given classpath
     * @param exclusionJars jars to be excluded from class reloading
     * @param exclusionClassesList classes to be excluded
     * @exception DeploymentException if an unknown classpath entry
     * found or if dynamic class loading failed.
     */
    public void dynamicLoad(String classPath, Collection<String> exclusionJars,
        Collection<String> exclusionClassesList) throws
    DeploymentException {
        try {
            Collection<String> jars = scanCP(classPath);
            Collection<String> classes = new ArrayList<String>();

            for (String jar: jars) {
                if (!exclusionJars.contains(jar)) {
                    addURL(new URL("jar:file:/" + jar.replaceAll("^/", "") + "!/"));
                    scanJar(jar, classes);
                }
            }
            for (String klass: classes) {
                if (!exclusionClassesList.contains(klass)) {
                    Class.forName(klass);
                }
            }
        } catch (MalformedURLException ex) {
            throw new DeploymentException(ex.getMessage(), ex);
        } catch (IOException ex) {
            throw new DeploymentException(ex.getMessage(), ex);
        } catch (ClassNotFoundException ex) {
            throw new DeploymentException(ex.getMessage(), ex);
        }
    }

    /**
     * The static method that simply extendis system class loader to
     * look up given URL.
     * @param newUrl URL to be added to system class loader
     * @exception IOException if an error occurs adding a new URL.
     */
    public static void addURL(URL newUrl) throws IOException {
        URLClassLoader sysLoader = (URLClassLoader)ClassLoader.getSystemClassLoader();
        URL[] urls = sysLoader.getURLs();
        for (URL url: urls) {
            if (StringUtils.equalsIgnoreCase(url.toString(), newUrl.toString())) {
                // if already contains
                return;
            }
        }
        Class<URLClassLoader> sysclass = URLClassLoader.class;
        try {
            Class[] parameters = new Class[] {URL.class};
            Method method = sysclass.getDeclaredMethod("addURL", parameters);
            method.setAccessible(true);
            method.invoke(sysLoader, newUrl);
        } catch (Throwable t) {
            throw new IOException("Error, could not add URL to system classloader");
        }
    }

    /**
     * The method scans through given string using the File.pathSeparator
     * as separator.  Each entry is expected to be either:
     * 1. Directory (scanned recursively for jars).
     * 2. *.jar archive.
     * @param cp class path
     * @return collection of jars that stand at the classpath.
     * @exception IOException if an unknown file discovered.
     */
    public List<String> scanCP(String cp) throws IOException {
        String[] entries = cp.split(File.pathSeparator);
        List<String> jars = new ArrayList<String>();
        for (String entryName: entries) {
            File file = new File(entryName);
            if (file.isDirectory()) {
                scanDirCp("", file, jars);
            } else if (file.getName().endsWith(".jar")) {
                jars.add(file.getAbsolutePath());
            } else {
                throw new IOException("Unknown classpath entry " + file.getName());
            }
        }
        return jars;
    }

    /**
     * Simple scans a given dir path and recursively
     * collects jars from this dir and all other underling
     * dirs
     * @param pkg a dir to scan jars.
     * @param dir a dir where jars stand.
     * @param jars collection of jars.
     */
    private static void scanDirCp(String pkg, File dir, Collection<String> jars) {
        File[] filesList = dir.listFiles();
        if (filesList != null) {
            for (File file: filesList) {
                if (file.isDirectory()) {
                    scanDirCp(pkg + file.getName() + File.separator, file, jars);
                } else if (file.getName().endsWith(".jar")) {
                    jars.add(file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Collects the names of the classes contained in the given jarFile,
     * reformatted (exclude *.class) and with path replaced by package.
     * @param jarFile a jar file name that needs to be scanned to collect all the class names.
     * @param classes collected class names extracted from a given jar.
     * @exception IOException if an error occurs reading a given jar file.
     */
    private void scanJar(String jarFile, Collection<String> classes) throws IOException {
        JarFile jar = new JarFile(jarFile);
        for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
            JarEntry entry = e.nextElement();
            if (entry.isDirectory()) {
                continue;
            }
            scanFileName(entry.getName(), classes);
        }
        jar.close();
    }

    /**
     * Reformats class name.  Here we replace "/" -> "." as well as cutting of ".class"
     * @param name class file name (full path in jar)
     * @param classes the collection that collects class names from given jar.
     */
    private static void scanFileName(String name, Collection<String> classes) {
        if (!name.endsWith(".class")) {
            return;
        }
        classes.add(StringUtils.replace(name, "/", ".").substring(0, name.length() - SIX));
    }
}
