package com.lorlarix.footprints.infrastructure.utility.common;

import java.io.File;
import java.net.URI;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Container for environment and server instance information.
 */
@SuppressWarnings("checkstyle:finalclass")
public final class SystemInstanceInfo {

    /**
     * At most 80% of system memory should be allocated to the Tomcat JVM memory.
     */
    private static final float RECOMMENDED_MAX_PERCENT_OF_SYSTEM_MEMORY = 0.8F;

    /**
     * Label used in build version information to recognize that the software has not been version controlled and built by the build
     * process.
     */
    private static final String DEVELOPMENT_BUILD = "Development";

    /** Initialize logging. */
    private static final Log LOG = LogFactory.getLog();

    /**
     * Placeholder for any value that could not be determined. initializeProductVersionInformation
     * also compares the configuration folder against it to detect that no configuration file was
     * found.
     */
    private static final String NOT_AVAILABLE = "N/A";
    private static final String CATALINA_HOME_PROPERTY = "catalina.home";

    /**
     * All state is static and filled by the static initializer, so every getter sees values
     * computed once at class load.
     */
    private static String _InstallationFolderPath;
    private static String _ConfigurationFolderPath;
    private static String _ConfigurationFilePath;
    private static String _LogsFolderPath;
    private static String _ProductVersionInformation;

    private static String _JavaInformation;
    private static String _OperatingSystemInformation;
    private static String _TomcatInformation;
    private static String _JvmInformation;
    private static String _DatabaseInformation;

    private static String _ServerStartTime;

    private static String _EnvironmentSummary;

    static {
        // Runs once, when the class is first used. A SystemInstanceException from
        // initializeConfigurationInformation surfaces as ExceptionInInitializerError, and later
        // uses of the class then fail with NoClassDefFoundError.
        initialize();
    }

    // *******************************************************************************************************************************
    // Properties
    // *******************************************************************************************************************************

    /**
     * Get the folder path where Footprints software is installed.
     * 
     * @return Installation folder path.
     */
    public static String getInstallationFolderPath() {
        return _InstallationFolderPath;
    }

    /**
     * Get the folder path where Footprints software configuration files are located.
     * 
     * @return Configuration folder path.
     */
    public static String getConfigurationFolderPath() {
        return _ConfigurationFolderPath;
    }

    /**
     * Get Footprints software configuration file path.
     * 
     * @return The Footprints software configuration file path.
     */
    public static String getConfigurationFilePath() {
        return _ConfigurationFilePath;
    }

    /**
     * Get the folder path where Footprints software log files are stored.
     * 
     * @return The Footprints software log path.
     */
    public static String getLogsFolderPath() {
        return _LogsFolderPath;
    }

    /**
     * Get the summary information from the latest installed version of the Footprints software including: - the build number
     * associated with code set integrated at last update - the date and time the Footprints software last updated is completed.
     * 
     * @return Product version information summary.
     */
    public static String getProductVersionInformation() {
        return _ProductVersionInformation;
    }

    /**
     * Get Java environment information for host Java installation.
     * 
     * @return The Java environment information.
     */
    public static String getJavaInformation() {
        return _JavaInformation;
    }

    /**
     * Get the host operating system information.
     * 
     * @return The operating system information.
     */
    public static String getOperatingSystemInformation() {
        return _OperatingSystemInformation;
    }

    /**
     * Get the Tomcat installation information for host server.
     * 
     * @return The Tomcat information.
     */
    public static String getTomcatInformation() {
        return _TomcatInformation;
    }

    /**
     * Get the JVM environment information for Tomcat.
     * 
     * @return The JVM information.
     */
    public static String getJvmInformation() {
        return _JvmInformation;
    }

    /**
     * Get the database server information.
     * 
     * @return The database information.
     */
    public static String getDatabaseInformation() {
        return _DatabaseInformation;
    }

    /**
     * Set database version information.
     * 
     * @param databaseInformation
     *            database version information value to set.
     */
    static void setDatabaseInformation(final String databaseInformation) {
        // Does not refresh a summary already cached by getEnvironmentSummary, so this must be
        // called before the first summary is built.
        _DatabaseInformation = databaseInformation;
    }

    // *******************************************************************************************************************************
    // Methods
    // *******************************************************************************************************************************

    /**
     * Constructor.
     */
    private SystemInstanceInfo() {
        // default constructor
    }

    /**
     * Initialize the Footprints software instance class with environment and version information at server startup time.
     */
    private static void initialize() {

        // After a normal initialization this field is never null, so this returns at once on every
        // call after the first. initialize(String) then only replaces the database information.
        if (_ProductVersionInformation != null) {
            // Data has already been initialized and current for the lifetime of the application.
            return;
        }

        // Setup the formatter for the server start time (date, time and time zone).
        final DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd  HH:mm:ss z");
        // Captured at class load, which is the moment this value stands for. The pattern puts two
        // spaces between date and time and ends with the short time zone name.
        _ServerStartTime = fmt.print(System.currentTimeMillis());

        // Initialize path information for Footprints software.
        initializeConfigurationInformation();
        // Must follow initializeConfigurationInformation, because the version file is looked up in
        // the installation folder that step derives.
        initializeProductVersionInformation();

        // Initialize host environment information.
        initializeHostInformation();
    }

    /**
     * Initialize the Footprints software instance class with environment and version information at server startup time.
     * 
     * @param databaseInformation
     *            Summary information to capture for the underlying database environment used by this Footprints software instance.
     */
    public static void initialize(final String databaseInformation) {

        // Initialize all information.
        initialize();

        // Record database information.
        _DatabaseInformation = databaseInformation;
    }

    /**
     * Initialize the Footprints software configuration information.
     */
    private static void initializeConfigurationInformation() {

        // The leading slash resolves the name from the classpath root. When the file is not on the
        // classpath, every path becomes N/A and the version lookup is skipped.
        final URL configurationFileLocationUrl = SystemInstanceInfo.class.getResource("/footprints-environment.properties");
        if (configurationFileLocationUrl == null) {
            _ConfigurationFilePath = NOT_AVAILABLE;
            _ConfigurationFolderPath = NOT_AVAILABLE;
            _InstallationFolderPath = NOT_AVAILABLE;
            _LogsFolderPath = NOT_AVAILABLE;
            return;
        }

        URI configurationFileUri = null;
        try {
            configurationFileUri = configurationFileLocationUrl.toURI();
        } catch (final Throwable th) {
            throw new SystemInstanceException(SystemInstanceErrorCode.CONFIGURATION_FILE_ERROR,
                                              new String[] { configurationFileLocationUrl.getPath(), th.getMessage() });
        }

        // Construct path to the Footprints software configuration file/folder.
        _ConfigurationFilePath = configurationFileUri.getPath();
        // Strips the file name to leave its folder, e.g.
        // "/x/conf/footprints-environment.properties" gives "/x/conf".
        final String configurationFolderPath = _ConfigurationFilePath.replace("/footprints-environment.properties", "");
        final File configuarationFolder = new File(configurationFolderPath);
        // The installation folder is the configuration folder's parent, e.g. "/x" for "/x/conf",
        // and the logs folder becomes "/x/logs".
        _ConfigurationFolderPath = configuarationFolder.getAbsolutePath();

        // Configuration folder resides within installation folder.
        _InstallationFolderPath = configuarationFolder.getParent();

        // Initialize Footprints software log path.
        _LogsFolderPath = _InstallationFolderPath + File.separator + "logs";
    }

    /**
     * Get summary information about the latest installed version of Footprints software.
     */
    private static void initializeProductVersionInformation() {

        if (_ProductVersionInformation == null) {
            try {
                // Both conditions mean the configuration file was not found, so there is no
                // installation folder to search.
                if ((_InstallationFolderPath != null) && !NOT_AVAILABLE.equals(_ConfigurationFolderPath)) {

                    final String versionFilePath = _InstallationFolderPath + File.separator + "version.xml";
                    final File versionFile = new File(versionFilePath);
                    if (versionFile.exists()) {

                        // Read the latest information about the installation/update process.
                        final Document doc = XmlUtils.createDocument(versionFile);
                        // Expects the root element to be the document's first child node.
                        final Node topNode = doc.getFirstChild();

                        final String latestUpdateHop = XmlUtils.getAttributeValueFromNode(topNode, "current-version");
                        // "next" as the current version marks a development tree rather than an
                        // installed update.
                        if ("next".equalsIgnoreCase(latestUpdateHop)) {

                            _ProductVersionInformation = DEVELOPMENT_BUILD;
                        } else {

                            // A current-version that is not an integer makes getVersionDetails
                            // throw, which the catch below turns into "N/A [reason]".
                            _ProductVersionInformation = getVersionDetails(topNode, latestUpdateHop);
                        }
                    } else {

                        LOG.error("Could not open product version file: {0}", versionFilePath);
                    }
                } else {

                    LOG.error("Could not determine location of product version file 'version.xml'");
                }

                // Keeps the field non-null, which the one-time guard in initialize() relies on.
                if (StringUtils.isBlank(_ProductVersionInformation)) {

                    _ProductVersionInformation = NOT_AVAILABLE;
                }

            } catch (final Throwable th) {
                // Example result: "N/A [For input string: "abc"]".
                _ProductVersionInformation = NOT_AVAILABLE + " [" + th.getMessage() + "]";
            }
        }
    }

    /**
     * Extract and return formatted version information.
     * 
     * @param topNode
     *            Top node in XML/DOM tree storing the version information
     * @param latestUpdateHop
     *            Latest update hop value
     * @return Formatted summary information.
     */
    private static String getVersionDetails(final Node topNode, final String latestUpdateHop) {

        // Get the latest version upgrade installed based on the upcoming hop update value and the required from.
        // version associated with that update.
        final int toVersion = Integer.parseInt(latestUpdateHop);
        // Example: current-version "12" produces the query update[@to-version=12 and
        // @from-version=11].
        final int fromVersion = toVersion - 1;

        final String xpathQuery = "update[@to-version=" + toVersion + " and @from-version=" + fromVersion + "]";
        // The query is evaluated from the root element's first child, not from the root itself.
        final Node latestVersionUpgrade = XmlUtils.querySingleNode(xpathQuery, topNode.getFirstChild());
        if (latestVersionUpgrade == null) {

            LOG.error("Could find latest version updgrade node in 'version.xml'");
            return NOT_AVAILABLE;
        }

        String productVersion = XmlUtils.getAttributeValueFromNode(latestVersionUpgrade, "product-version");
        productVersion = StringUtils.isBlank(productVersion) ? NOT_AVAILABLE : productVersion;

        String buildNumber = XmlUtils.getAttributeValueFromNode(latestVersionUpgrade, "build-number");
        // A build number still holding an unreplaced "build.number" token means an unpackaged
        // build, which is reported as Development.
        buildNumber = StringUtils.isBlank(buildNumber)
                                                      ? NOT_AVAILABLE
                                                      : (buildNumber.contains("build.number") ? DEVELOPMENT_BUILD : buildNumber);

        String installationDate = XmlUtils.getAttributeValueFromNode(latestVersionUpgrade, "finish-datetime");
        installationDate = StringUtils.isBlank(installationDate) ? NOT_AVAILABLE : installationDate;

        // Display summary information about version file.
        final StringBuilder versionDetails = new StringBuilder();
        // Example: "Version=V  Build=B  Update=12  Installation=T", with fields separated by two
        // spaces.
        versionDetails.append("Version=").append(productVersion).append("  ").append("Build=").append(buildNumber)
                      .append("  ").append("Update=").append(latestUpdateHop).append("  ").append("Installation=")
                      .append(installationDate);
        return versionDetails.toString();
    }

    /**
     * Initialize host server instance information.
     */
    @SuppressWarnings("CatchAndPrintStackTrace")
    private static void initializeHostInformation() {

        try {

            // Only the Tomcat home path is recorded, not a server version.
            final String catalinaHome = EnvironmentUtils.getSystemProperty(CATALINA_HOME_PROPERTY);
            if (StringUtils.isNotBlank(catalinaHome)) {
                _TomcatInformation = catalinaHome;
            } else {
                _TomcatInformation = NOT_AVAILABLE;
            }

            _JavaInformation = new StringBuffer().append(EnvironmentUtils.getJavaVersion()).append(" [")
                                                 .append(EnvironmentUtils.getJavaVendor()).append("]").append("  JAVA_HOME=")
                                                 .append(EnvironmentUtils.getJavaHome()).toString();

            _OperatingSystemInformation = new StringBuffer().append(OperatingSystem.getName()).append("  v.")
                                                            .append(OperatingSystem.getVersion()).append("  Locale=")
                                                            .append(EnvironmentUtils.getLocale().toString())
                                                            .append("  Time Zone=" + EnvironmentUtils.getTimeZone()).toString();

            // Machine environment information.
            final float jvmMaxMemoryGigabytes = EnvironmentUtils.getJvmMaxMemoryGigabytes();
            // String.format without a locale uses the default one, so the decimal separator may be
            // a comma.
            final String jvmMaxMemoryGigabytesString = String.format("%.2fGB", jvmMaxMemoryGigabytes);
            final float systemTotalMemoryGigabytes = EnvironmentUtils.getSystemTotalMemoryGigabytes();
            final String systemTotalMemoryGigabytesString = String.format("%.2fGB", systemTotalMemoryGigabytes);
            _JvmInformation = new StringBuffer().append(EnvironmentUtils.getJvmArchitecture()).append("  Processors=")
                                                .append(EnvironmentUtils.getAvailableProcessors()).append("  Max JVM Memory=")
                                                .append(jvmMaxMemoryGigabytesString).append("  Total System Memory=")
                                                .append(systemTotalMemoryGigabytesString).append("  File Encoding=")
                                                .append(EnvironmentUtils.getFileEncoding()).toString();

            // Example: 16GB of system memory gives a 12.80GB threshold, so a 14GB JVM maximum adds
            // the warning. A zero total memory, meaning unknown, never warns.
            final float recommendedPercentOfSystemMemory = systemTotalMemoryGigabytes * RECOMMENDED_MAX_PERCENT_OF_SYSTEM_MEMORY;
            if ((recommendedPercentOfSystemMemory > 0.0F) && (jvmMaxMemoryGigabytes > recommendedPercentOfSystemMemory)) {

                // Display a warning message to the system administrator about manually adjusting the max. JVM memory setting.
                final String memoryWarning = new StringBuffer().append(EnvironmentUtils.getNewLineSeparator())
                                                               .append("         **** WARNING! Max JVM Memory has been set to a value greater than 80% [")
                                                               .append(String.format("%.2fGB",
                                                                                     recommendedPercentOfSystemMemory))
                                                               .append("] of the total system memory available.")
                                                               .append(EnvironmentUtils.getNewLineSeparator())
                                                               .append("                       Adjust the Max JVM Memory settings in Tomcat or increase system memory.")
                                                               .toString();
                // The warning is appended to the JVM line, so it appears in the logged summary.
                _JvmInformation += memoryWarning;
            }

            // Returning here keeps the catch from overwriting the JVM information on success.
            return;
        } catch (final Throwable th) {
            // Only the JVM line records the failure. Fields assigned before the failure keep their
            // values, and fields after it stay null, which shows as "null" in the summary.
            _JvmInformation = NOT_AVAILABLE + " [" + th.getMessage() + "]";
        }
    }

    /**
     * Get the Footprints server start time.
     * 
     * @return The Footprints server start time.
     */
    public static String getServerStartTime() {

        return _ServerStartTime;
    }

    /**
     * @return Returns a summary of information about the environment where the server instance is executing.
     */
    @SuppressWarnings("checkstyle:EmptyLineSeparator")
    public static String getEnvironmentSummary() {
        // Built once and cached, so database information set after the first call never appears in
        // it.
        if (_EnvironmentSummary == null) {

            final StringBuilder summary = new StringBuilder();

            summary.append("Server Start").append(EnvironmentUtils.getNewLineSeparator())
                   .append("=============================================================================================================")
                   .append(EnvironmentUtils.getNewLineSeparator())
                   .append("Server Start: ")
                   .append(SystemInstanceInfo.getServerStartTime())
                   .append(EnvironmentUtils.getNewLineSeparator())
                   .append("     Release: ")
                   .append(SystemInstanceInfo.getProductVersionInformation())
                   .append(EnvironmentUtils.getNewLineSeparator())
                   .append("      Config: ")
                   .append(SystemInstanceInfo.getConfigurationFolderPath())
                   .append(EnvironmentUtils.getNewLineSeparator())
                   .append("      Tomcat: ")
                   .append(SystemInstanceInfo.getTomcatInformation())
                   .append(EnvironmentUtils.getNewLineSeparator())
                   .append("        Java: ")
                   .append(SystemInstanceInfo.getJavaInformation())
                   .append(EnvironmentUtils.getNewLineSeparator())
                   .append("         JVM: ")
                   .append(SystemInstanceInfo.getJvmInformation())
                   .append(EnvironmentUtils.getNewLineSeparator())
                   .append("          OS: ")
                   .append(SystemInstanceInfo.getOperatingSystemInformation())
                   .append(EnvironmentUtils.getNewLineSeparator())
                   .append("    Database: ")
                   .append(SystemInstanceInfo.getDatabaseInformation())
                   .append(EnvironmentUtils.getNewLineSeparator())
                   .append("=============================================================================================================")
                   .append(EnvironmentUtils.getNewLineSeparator());

            // Cache summary information to avoid regenerating it on each call since it is constant throughout the life of the
            // application server instance.
            _EnvironmentSummary = summary.toString();
        }

        return _EnvironmentSummary;
    }

    /**
     * Log Footprints environment configuration information.
     */
    public static void logInstanceInformation() {

        final String environmentSummary = getEnvironmentSummary();

        // Write out full information to the Footprints log file.
        Log.setLogHeader(environmentSummary);
        // Logs the same text that becomes the log header, so every log shows the environment.
        LOG.forceInfo(SystemInstanceInfo.class, environmentSummary);
    }
}
