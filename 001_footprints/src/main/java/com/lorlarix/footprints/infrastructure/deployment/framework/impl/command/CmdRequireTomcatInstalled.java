/*
 * Checks that a Tomcat installation exists in a given directory, that its version lies within
 * optional minimum and maximum bounds, and that its configuration directory holds a server.xml
 * with a Server/Service element. setParameters must run before execute. It adds a trailing
 * separator to the directory paths and, when no conf dir is given, derives one from the base dir.
 * execute runs its checks in a fixed order and stops at the first failure with a
 * DeploymentException. The version is read by loading catalina.jar in its own class loader and
 * calling ServerInfo.getServerInfo reflectively. The result is reduced to a major.minor BigDecimal
 * before the range comparison.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.impl.command;

import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.DeploymentCommandFactoryImpl;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CmdRequireTomcatInstalled extends DeploymentCommand {

	public BigDecimal getMinVersion() {
		return _minVersion;
	}

	public void setMinVersion(BigDecimal minVersion) {
		this._minVersion = minVersion;
	}

	public BigDecimal getMaxVersion() {
		return _maxVersion;
	}

	public void setMaxVersion(BigDecimal maxVersion) {
		this._maxVersion = maxVersion;
	}

	public String getTomcatBaseDir() {
		return _tomcatBaseDir;
	}

	public void setTomcatBaseDir(String tomcatBaseDir) {
		this._tomcatBaseDir = tomcatBaseDir;
	}
	/**
	 * Fallback version used when the detected text does not start with a digit, so such a version
	 * compares as the lowest possible value.
	 */
	private static final String ZERO_VERSION = "0.0";
	private static final String STANDARD_CONF_PATH = "conf";
	private static final String STANDARD_CONF_FILENAME = "server.xml";
	/**
	 * Matches the first Service element directly under the root Server element of server.xml.
	 */
	private static final String STANDARD_CONF_XPATH = "/Server/Service";

	/**
	 * Shared by all instances, including the prototype registered in the static block.
	 */
	private static Log _Log = LogFactory.getLog();
	private BigDecimal _minVersion;
	private BigDecimal _maxVersion;
	private String _tomcatBaseDir;
	/**
	 * Always ends with a separator when set from a parameter, because isConfigPath appends the
	 * file name directly to it.
	 */
	private String _tomcatConfDir;

	  static {
	        // Runs when the class is initialized and registers a prototype under the class name;
	        // the factory presumably obtains working instances through createDeployCommand.
	        DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register(
	                CmdRequireTomcatInstalled.class.getName(), new CmdRequireTomcatInstalled());
	    }

	    /**
	     * {@inheritDoc}
	     */
	    @Override
	    public void setParameters(Map<String, Object> parameters) {
	        if(parameters.get("minversion") != null){
	            // Reduced to major.minor the same way as the detected version, so "8.5.3" becomes
	            // 8.5.
	            this._minVersion = convertToBigDecimal((String) parameters.get("minversion"));
	        }

	        if(parameters.get("maxversion") != null){
	        	this._maxVersion = convertToBigDecimal( (String)  parameters.get("maxversion"));
	        }

	        // Must be handled before the conf dir, because the default conf dir below is built
	        // from _tomcatBaseDir.
	        String dir = (String) parameters.get("tomcat_dir");
	        if (StringUtils.isNotBlank(dir)) {
	            this._tomcatBaseDir = normalizePath(dir);
	        }

	        String confDir = (String) parameters.get("tomcat_conf_dir");
	        if (confDir == null) {
	            // With no tomcat_conf_dir key the conf dir becomes base dir plus "conf", e.g.
	            // "/opt/tomcat/" gives "/opt/tomcat/conf/". Without a base dir, defaultString
	            // yields "", so the result is the relative "conf/". A key present but blank leaves
	            // the previous value untouched.
	            this._tomcatConfDir = StringUtils.defaultString(_tomcatBaseDir)+STANDARD_CONF_PATH+File.separator;
	        } else {
	            if ( StringUtils.isNotBlank( confDir )) {
	                this._tomcatConfDir = normalizePath( confDir );
	            }
	        }
	    }

	    /**
	     * {@inheritDoc}
	     */
	    @Override
	    public void execute() throws DeploymentException {
	        // The checks are ordered so each later one can rely on the earlier ones: the path is
	        // present, then it is an existing directory, then the version is in range, then the
	        // config is present.
	        if (StringUtils.isBlank(_tomcatBaseDir)) {
	        	throw new DeploymentException("Tomcat path is required", "exception.tomcat.path");
	        }

	        File tomcatLocation = new File(_tomcatBaseDir );
	        if( !tomcatLocation.exists() || !tomcatLocation.isDirectory()){
	        	throw new DeploymentException("Tomcat location is not a valid location", "exception.tomcat.path.notValid");
	        }
	        BigDecimal currentVersion = convertToBigDecimal(getTomcatVersion());

	        if (!isVersionInRange(currentVersion, _minVersion, _maxVersion)) {
				// The message arguments are the current version in plain form and each bound, with
				// "*" for a bound that is not set.
				throw new DeploymentException("Tomcat version is not supported, acceptable version range is from %s to %s",
						"exception.tomcat.version.unsupported",
						null, currentVersion.toPlainString(), Objects.toString( _minVersion, "*" ), Objects.toString( _maxVersion, "*" ) );
			}

	        if ( StringUtils.isBlank( _tomcatConfDir ) ) {
	        	throw new DeploymentException("Tomcat config path is required", "exception.tomcat.config.required");
	        }

	        if (!isConfigPath(_tomcatConfDir)) {
				throw new DeploymentException("Tomcat configuration directory can not be detected", "exception.tomcat.config.not_detected", null);
	        }
	    }



	    /**
	     * Retrieving current version of Tomcat server.
	     *
	     * @return version
	     * @throws DeploymentException
	     *             If there are any issue during version detection.
	     */
	    String getTomcatVersion() throws DeploymentException {
	    	String currentVersion = null;
	        try {
	            // Relies on _tomcatBaseDir ending with a separator, which normalizePath ensures
	            // when it comes from setParameters.
	            String catalinaJarPath = _tomcatBaseDir + "lib/catalina.jar";

	            // Fall back to the server/lib location if catalina.jar is not under lib
	            File f = new File(catalinaJarPath);
	            if (!f.exists()) {
	                catalinaJarPath = _tomcatBaseDir + "server/lib/catalina.jar";
	            }
	            f = new File(catalinaJarPath);
	            if (!f.exists()) {
	            	throw new DeploymentException("Tomcat location is not a valid location", "exception.tomcat.path.notValid");
	            }

	            _Log.info("Catalina jar to be used for version identification: ", catalinaJarPath);

	            URLClassLoader loader = URLClassLoader.newInstance(
	                    new URL[]{ new URL("jar:file:/" + catalinaJarPath.replaceAll("^/", "") + "!/") },
	                    getClass().getClassLoader());
	            try {

	            // Initializing the class (second argument true) lets its static setup run before
	            // getServerInfo is called.
	            Class<?> serverInfoClass = Class.forName("org.apache.catalina.util.ServerInfo", true, loader);
	            Object serverInfoInstance = serverInfoClass.newInstance();
	            Method getServerInfoMethod = serverInfoClass.getDeclaredMethod("getServerInfo");
	            // The greedy ".+\/" removes everything up to the last slash, so a server info
	            // string such as "Apache Tomcat/9.0.41" yields "9.0.41".
	            currentVersion = ((String) getServerInfoMethod.invoke(serverInfoInstance)).replaceFirst(".+\\/", "");
	            } finally {
	                // Closing the loader releases its handle on catalina.jar even when reflection
	                // fails.
	                loader.close();
	            }
	        } catch (Throwable ex) {
	        	// Everything in the try is wrapped here, including the missing-jar
	        	// DeploymentException above, which therefore surfaces as a version detection
	        	// failure with that exception as cause.
	        	throw new DeploymentException("Could not detect tomcat version", "exception.tomcat.version.detect", ex);
	        }

	        return currentVersion;
	    }

	    /**
	     * Validate if configuration path correct.
	     *
	     * @param configPath
	     *             Directory expected to contain server.xml.
	     * @return <code>true</code> If configPath is correct tomcat configuration path, otherwise <code>false</code>.
	     * @throws DeploymentException
	     *             If there are any issue during configuration path detection.
	     */
	    Boolean isConfigPath(String configPath) throws DeploymentException {
	        // configPath must end with a separator; for example "/opt/tomcat/conf/" gives
	        // "/opt/tomcat/conf/server.xml". A missing file returns false rather than throwing.
	        File file = new File(configPath + STANDARD_CONF_FILENAME);
	        if (!file.exists()) {
	            return false;
	        }

	        Node result;

	        try {
	            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
	            DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
	            // Any DTD or external entity referenced by server.xml resolves to empty input, so
	            // parsing does not try to open those resources.
	            builder.setEntityResolver(new EntityResolver() {
					@Override
					public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
						NopUtils.unused( systemId, publicId );
						return new InputSource(new StringReader(""));
					}
	            });
	            Document document = builder.parse(file);
	            XPath xpath = XPathFactory.newInstance().newXPath();
	            result = (Node) xpath.evaluate(STANDARD_CONF_XPATH, document, XPathConstants.NODE);
	        } catch (Throwable ex) {
	        	throw new DeploymentException("Could not check tomcat configuration", "exception.tomcat.config.not_detected", ex);
	        }

	        // A well-formed server.xml without a Server/Service path returns false; a parse or
	        // XPath error throws instead.
	        return result != null;
	    }

	 /**
     * {@inheritDoc}
     */
    @Override
    public DeploymentCommand createDeployCommand() {
        // Each call returns a fresh instance with no parameters set.
        return new CmdRequireTomcatInstalled();
    }

    private BigDecimal convertToBigDecimal(String version) {

        String acceptableVersion;
        // Two-part versions are used as they are; for example "7.0" becomes 7.0.
        if (version.matches("\\d+\\.\\d+")) {
            return new BigDecimal(version);
        } else if (version.matches("\\d+.*")) {
            // Longer versions are split on runs of non-digits and keep the first two numbers.
            // "9.0.41" splits to [9, 0, 41] and becomes 9.0. "10" has one part and becomes 10.0.
            String[] digits = version.split("\\D+");
            if (digits.length > 1 && !digits[1].isEmpty()) {
                acceptableVersion = digits[0] + "." + digits[1];
            } else {
                acceptableVersion = digits[0] + ".0";
            }
        } else {
            acceptableVersion = ZERO_VERSION;
        }

        return new BigDecimal(acceptableVersion);
    }

    private boolean isVersionInRange(BigDecimal currentVersion, BigDecimal minVersion, BigDecimal maxVersion) {
        boolean result = true;
        if (minVersion != null && maxVersion != null) {
        	// A null bound is open on that side, and both bounds are inclusive.
        	// BigDecimal.compareTo ignores scale, so 9.0 and 9.00 compare equal. For example,
        	// current 8.5 with min 7.0 and max 9.0 passes.
        	result = currentVersion.compareTo(minVersion) >= 0 && currentVersion.compareTo(maxVersion) <= 0;
        } else if (minVersion != null) {
        	result = currentVersion.compareTo(minVersion) >= 0;
        } else if (maxVersion != null) {
        	result = currentVersion.compareTo(maxVersion) <= 0;
        }
        // With neither bound set, any version passes.
        return result;
    }

    private String normalizePath(String path) {

        String outPath = path;
        // Adds the platform separator only when it is missing, so "/opt/tomcat" becomes
        // "/opt/tomcat/" and "/opt/tomcat/" stays unchanged.
        if (!outPath.endsWith(File.separator)) {
        	outPath = outPath + File.separator;
        }
        return outPath;
    }
}
