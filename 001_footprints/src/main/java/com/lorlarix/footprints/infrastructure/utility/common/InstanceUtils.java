/*
 * Gathers descriptive strings about the running instance into static fields and renders them as a
 * log banner: start time, configuration folder, product version read from version.xml, Tomcat
 * home, Java, operating system, JVM memory and database. initialize() fills the fields once per
 * JVM; later calls return at once. getEnvironmentSummary() and logInstanceInformation() read those
 * fields, so initialize() must run first. The banner is built once and cached, so database
 * information set after the first summary does not appear in it. Where the configuration path,
 * product version, Tomcat home or JVM details cannot be found, the field holds "N/A", sometimes
 * followed by the failure message.
 */
package com.lorlarix.footprints.infrastructure.utility.common;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;

import org.apache.commons.lang.StringUtils;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class InstanceUtils
{
    /**
     * Fraction of total system memory above which the configured maximum JVM heap adds a warning
     * to the JVM line.
     */
    private static final float RECOMMENDED_MAX_PERCENT_OF_SYSTEM_MEMORY = .80f;

    /**
     * Shown when version.xml marks the current version as "next", or when the build number
     * contains the text build.number.
     */
    private static final String DEVELOPMENT_BUILD = "Development";

    private static final Log LOG = LogFactory.getLog();

    /**
     * Placeholder for information that could not be determined.
     */
    private static final String NOT_AVAILABLE = "N/A";
    
    private static final String CATALINA_HOME_PROPERTY = "catalina.home";
    
    /**
     * The leading slash makes the lookup start at the classpath root. This name is cut from the
     * resource's path to get the configuration folder, and replaced with "/../version.xml" to
     * locate the version file.
     */
    private static final String APPLICATION_CONFIGURATION_RESOURCE_NAME = "/footprints-environment.properties";    
    
    /**
     * These cached values are filled by initialize(). They stay null until it runs, except the
     * database description, which setDatabaseInformation can also assign.
     */
    private static String _ConfigurationFolderPath;
    private static String _ProductVersionInformation;
    private static String _JavaInformation;
    private static String _OperatingSystemInformation;
    private static String _TomcatInformation;
    private static String _JvmInformation;
    private static String _DatabaseInformation;
    
    /**
     * Null when the resource is not on the classpath; the configuration path and product version
     * then fall back to N/A.
     */
    private static URL _ConfigurationLocationUrl;
    private static String _ServerStartTime;
    /**
     * Built on the first getEnvironmentSummary() call and never rebuilt afterwards.
     */
    private static String _EnvironmentSummary;

    
    public static String getConfigurationFolderPath()
    {
        return _ConfigurationFolderPath;
    }
    
    public static String getProductVersionInformation()
    {
        return _ProductVersionInformation;
    }
    
    public static String getJavaInformation()
    {
        return _JavaInformation;
    }

    public static String getOperatingSystemInformation()
    {
        return _OperatingSystemInformation;
    }
    
    public static String getTomcatInformation()
    {
        return _TomcatInformation;
    }

    public static String getJvmInformation()
    {
        return _JvmInformation;
    }

    public static String getDatabaseInformation()
    {
        return _DatabaseInformation;
    }

    /**
     * Records the database description without re-running initialize(). It does not change a
     * summary that is already cached.
     */
    static void setDatabaseInformation( String databaseInformation )
    {
        _DatabaseInformation = databaseInformation;
    }

    
    private InstanceUtils() {}

    
    public static void initialize()
    {
        // After a completed run this field is never null, because every path sets it, falling back
        // to N/A. It therefore serves as the already-initialized flag.
        if( _ProductVersionInformation != null )
        {
            return;
        }
        
        // Records the moment of the first initialize() call. Date and time are separated by two
        // spaces, and z appends the short name of the default time zone.
        DateTimeFormatter fmt = DateTimeFormat.forPattern( "yyyy-MM-dd  HH:mm:ss z" );
        _ServerStartTime = fmt.print( System.currentTimeMillis() );
        
        // Set before the configuration and version steps below, because both read it.
        _ConfigurationLocationUrl = InstanceUtils.class.getResource( APPLICATION_CONFIGURATION_RESOURCE_NAME ); 

        initializeConfigurationInformation();
        initializeProductVersionInformation();
        initializeHostInformation();
    }
    
    
    /**
     * Runs the one-time initialization, then overwrites the database description on every call,
     * including repeated ones.
     */
    public static void initialize( String databaseInformation )
    {
        initialize();
        
        _DatabaseInformation = databaseInformation;
    }
        
    
    private static void initializeConfigurationInformation()
    {
        if( _ConfigurationLocationUrl == null )
        {
            _ConfigurationFolderPath = NOT_AVAILABLE;
            return;
        }
        
        // Example: a resource path of /opt/app/conf/footprints-environment.properties yields
        // /opt/app/conf. Decoding first turns escapes such as %20 back into spaces.
        String path = _ConfigurationLocationUrl.getPath() ;
        try
        {
            String decodePath = URLDecoder.decode( path, "UTF-8" );
            path = decodePath.replace( APPLICATION_CONFIGURATION_RESOURCE_NAME, "" );
        }
        catch( Throwable  th )
        {
            // If decoding fails, the raw, still-encoded path is trimmed instead.
            path = path.replace( APPLICATION_CONFIGURATION_RESOURCE_NAME, "" );
        }
        
        _ConfigurationFolderPath = path;
    } 

    
    /**
     * A current-version of "next" marks a development build; any other value selects the matching
     * update entry in getVersionDetails. Every outcome leaves a non-blank value. If anything
     * throws, the exception message is appended to N/A; for example, a non-numeric current-version
     * throws in getVersionDetails.
     */
    private static void initializeProductVersionInformation()
    {
        if( _ProductVersionInformation == null )
        {
            try
            {
                // Determine where the product version document is located.
                if( _ConfigurationLocationUrl != null )
                {
                    // URI.getPath() returns the decoded path, so escaped characters are handled
                    // without URLDecoder. It is null for opaque URIs such as a jar: URL, which
                    // leads to the error branch below.
                    URI fileUri = _ConfigurationLocationUrl.toURI();
                    String uriPath = fileUri.getPath();
                    if( uriPath != null )
                    {
                        // Example: /opt/app/conf/footprints-environment.properties becomes
                        // /opt/app/conf/../version.xml, which is version.xml beside the conf
                        // folder.
                        String versionFilePath = uriPath.replace( APPLICATION_CONFIGURATION_RESOURCE_NAME, "/../version.xml" );
                        File versionFile = new File( versionFilePath );
                        if( versionFile.exists() )
                        {
                            // Read the version document.
                            Document doc = XmlUtils.createDocument( versionFile );
                            
                            // Get the information from the document.
                            Node topNode = doc.getFirstChild();
                            // The first child node of the document carries current-version: either
                            // the latest update hop number or "next".
                            String latestUpdateHop = XmlUtils.getAttributeValueFromNode( topNode , "current-version" );
                            if( "next".equalsIgnoreCase( latestUpdateHop ) )
                            {
                                _ProductVersionInformation = DEVELOPMENT_BUILD;
                            }
                            else
                            {
                                _ProductVersionInformation = getVersionDetails( topNode , latestUpdateHop ); 
                            }
                        }
                        else
                        {
                            LOG.error( "Could not open product version file: {0}",  versionFilePath );
                        }
                    }
                    else
                    {
                        LOG.error( "Path to product version file is null." );
                    }
                }
                else
                {
                    LOG.error( "Could not determine location of product version file 'version.xml'" );
                }
                
                // Covers the error branches above, which only log and leave the field null.
                if( StringUtils.isBlank( _ProductVersionInformation ) )
                {
                    _ProductVersionInformation = NOT_AVAILABLE;
                }
            }
            catch( Throwable th )
            {
                // Appears in the banner as "N/A [message]".
                _ProductVersionInformation = NOT_AVAILABLE + " [" + th.getMessage() + "]" ;
            }
        }
    }

    
    private static String getVersionDetails( Node topNode, String latestUpdateHop ) 
    {
        int toVersion   = Integer.parseInt( latestUpdateHop );
        int fromVersion = toVersion - 1;
        String xpathQuery = "update[@to-version=" + toVersion + " and @from-version=" + fromVersion + "]";
        Node latestVersionUpgrade = XmlUtils.querySingleNode( xpathQuery, topNode.getFirstChild()  );        
        if( latestVersionUpgrade == null )
        {
            LOG.error( "Could find latest version updgrade node in 'version.xml'" );
            return NOT_AVAILABLE;
        }
        
        String productVersion = XmlUtils.getAttributeValueFromNode( latestVersionUpgrade, "product-version" );
        if( StringUtils.isBlank( productVersion ) )
        {
            productVersion = NOT_AVAILABLE;
        }
        
        // A blank build number becomes N/A; one containing build.number becomes Development.
        String buildNumber = XmlUtils.getAttributeValueFromNode( latestVersionUpgrade, "build-number" );
        if( StringUtils.isBlank( buildNumber ) )
        {
            buildNumber = NOT_AVAILABLE;
        }
        else if( buildNumber.contains( "build.number" ) )
        {
            buildNumber = DEVELOPMENT_BUILD;
        }

        String installationDate = XmlUtils.getAttributeValueFromNode( latestVersionUpgrade, "finish-datetime" );
        if( StringUtils.isBlank( installationDate ) )
        {
            installationDate = NOT_AVAILABLE;
        }
        
        // The result has the form Version=<product-version>  Build=<build-number>  Update=7
        // Installation=<finish-datetime>, with N/A for any blank attribute.
        StringBuilder versionDetails = new StringBuilder();
        versionDetails.append( "Version=" ).append( productVersion );
        versionDetails.append( "  Build=" ).append( buildNumber );
        versionDetails.append( "  Update=" ).append( latestUpdateHop );
        versionDetails.append( "  Installation=" ).append( installationDate );
        
        return versionDetails.toString();
    }

    
    /**
     * One try block covers every step. If an exception occurs, the fields not yet assigned stay
     * null, and the JVM line is replaced by N/A and the message.
     */
    private static void initializeHostInformation()
    {
        try
        {
            // Tomcat sets catalina.home; when it is absent or blank, the Tomcat line shows N/A.
            String catalinaHome = EnvironmentUtils.getSystemProperty( CATALINA_HOME_PROPERTY );
            if( StringUtils.isNotBlank( catalinaHome ) )
            {
                _TomcatInformation = catalinaHome;
            }
            else
            {
                _TomcatInformation = NOT_AVAILABLE;
            }

            _JavaInformation = new StringBuffer()
                    .append( EnvironmentUtils.getJavaVersion() )
                    .append( " [" ).append( EnvironmentUtils.getJavaVendor() ).append( "]" )
                    .append( "  JAVA_HOME=" ).append( EnvironmentUtils.getJavaHome() )
                    .toString();

            _OperatingSystemInformation = new StringBuffer()
                    .append( OperatingSystem.getName() )
                    .append( "  v." ).append( OperatingSystem.getVersion() )
                    .append( "  Locale=" ).append( EnvironmentUtils.getLocale().toString() )
                    .append( "  Time Zone=" + EnvironmentUtils.getTimeZone() )
                    .toString();

            float jvmMaxMemoryGigabytes = EnvironmentUtils.getJvmMaxMemoryGigabytes();
            // Formats to two decimals, for example 3.5 becomes "3.50GB". String.format uses the
            // default locale, so the decimal separator may be a comma.
            String jvmMaxMemoryGigabytesString = String.format( "%.2fGB", jvmMaxMemoryGigabytes );

            float systemTotalMemoryGigabytes = EnvironmentUtils.getSystemTotalMemoryGigabytes();
            String systemTotalMemoryGigabytesString = String.format( "%.2fGB", systemTotalMemoryGigabytes );

            _JvmInformation = new StringBuffer()
                    .append( EnvironmentUtils.getJvmArchitecture() )
                    .append( "  Processors=" ).append( EnvironmentUtils.getAvailableProcessors() )
                    .append( "  Max JVM Memory=" ).append( jvmMaxMemoryGigabytesString )
                    .append( "  Total System Memory=" ).append( systemTotalMemoryGigabytesString )
                    .append( "  File Encoding=" ).append( EnvironmentUtils.getFileEncoding() )
                    .toString();

            // Add information about JVM and System Memory.
            float recommendedPercentOfSystemMemory = RECOMMENDED_MAX_PERCENT_OF_SYSTEM_MEMORY * systemTotalMemoryGigabytes;
            // Example: 16GB of system memory gives a 12.80GB limit, so a 14GB max heap appends the
            // warning. When total memory reads as zero or less, no comparison is made.
            if( recommendedPercentOfSystemMemory > 0.0f )
            {
                if( jvmMaxMemoryGigabytes > recommendedPercentOfSystemMemory )
                {
                    String memoryWarning =
                                    new StringBuffer()
                                                    .append( EnvironmentUtils.getNewLineSeparator() )
                                                    .append( "         **** WARNING! Max JVM Memory has been set to a value greater than 80% [" )
                                                    .append( String.format( "%.2fGB", recommendedPercentOfSystemMemory ) )
                                                    .append( "] of the total system memory available." )
                                                    .append( EnvironmentUtils.getNewLineSeparator() )
                                                    .append( "                       Adjust the Max JVM Memory settings in Tomcat or increase system memory." )
                                                    .toString();

                    // The warning starts on a new line but belongs to the JVM line, so it prints
                    // beneath "JVM:" in the banner.
                    _JvmInformation += memoryWarning;
                }
            }
        }
        catch ( Throwable  th )
        {
            // Discards whatever JVM text was built so far; other fields keep the values assigned
            // before the failure.
            _JvmInformation = "N/A [" + th.getMessage() + "]" ;
        }
    }
    
    
    public static String getServerStartTime()
    {
        return _ServerStartTime;
    }
    
    
    public static String getEnvironmentSummary()
    {
        // Built from the field values at the time of the first call. Before initialize() those
        // fields are null, and StringBuilder writes them as "null", which is then cached.
        if( _EnvironmentSummary == null )
        {
            StringBuilder summary = new StringBuilder();
            
            // Write Server Start Information
            summary.append( "Server Start" ).append( EnvironmentUtils.getNewLineSeparator() );
            summary.append( "=============================================================================================================" );
            summary.append( EnvironmentUtils.getNewLineSeparator() );
            summary.append( "Server Start: " ).append( getServerStartTime() ).append( EnvironmentUtils.getNewLineSeparator() );
            summary.append( "     Release: " ).append( getProductVersionInformation() ).append( EnvironmentUtils.getNewLineSeparator() );
            summary.append( "      Config: " ).append( getConfigurationFolderPath() ).append(  EnvironmentUtils.getNewLineSeparator() );
            summary.append( "      Tomcat: " ).append( getTomcatInformation() ).append( EnvironmentUtils.getNewLineSeparator() );
            summary.append( "        Java: " ).append( getJavaInformation() ).append( EnvironmentUtils.getNewLineSeparator() );
            summary.append( "         JVM: " ).append( getJvmInformation() ).append( EnvironmentUtils.getNewLineSeparator() );
            summary.append( "          OS: " ).append( getOperatingSystemInformation() ).append( EnvironmentUtils.getNewLineSeparator() );
            summary.append( "    Database: " ).append( getDatabaseInformation() ).append( EnvironmentUtils.getNewLineSeparator() );
            summary.append( "=============================================================================================================" );
            summary.append( EnvironmentUtils.getNewLineSeparator() );

            _EnvironmentSummary = summary.toString();
        }
        
        return _EnvironmentSummary;
    }
    
    
    public static void logInstanceInformation()
    {
        // The same cached banner becomes the log header and is written through forceInfo under
        // InstanceUtils.
        String environmentSummary = getEnvironmentSummary();
        
        Log.setLogHeader( environmentSummary );
        
        LOG.forceInfo( InstanceUtils.class, environmentSummary );
    }
}
