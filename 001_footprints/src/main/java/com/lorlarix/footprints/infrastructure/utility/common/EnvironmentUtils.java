/*
 * Static accessors that report facts about the running JVM, host and user. Most return a
 * SystemUtils constant or a system property directly, while a few query the Runtime, the local
 * InetAddress, the platform MBean server or a JAR manifest. Memory figures come either as byte
 * counts or as floats divided by the public divisor constants. The network, MBean and JAR methods
 * catch every Throwable, log it through the shared LOG, and return null or 0 instead of throwing.
 * The only method that changes state is setSystemProperty, which alters JVM-wide values that the
 * property getters read.
 */
package com.lorlarix.footprints.infrastructure.utility.common;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.commons.lang3.SystemUtils;

/**
 * Provides properties and information related to the JVM, OS and hardware being run on.
 *
 */
public final class EnvironmentUtils
{
    /**
     * Divisors for the JVM memory conversions below. The system memory methods use the separate
     * SYSTEM_ pair, which has the same values, so both families agree for the same byte count.
     */
    public static final float JVM_MEGABYTES = 1049000f;
    /**
     * Used by getJvmMaxMemoryGigabytes; it is 1000 times JVM_MEGABYTES, so a value in megabytes
     * divided by 1000 equals the same value in gigabytes.
     */
    public static final float JVM_GIGABYTES = 1049000000f;
    public static final float SYSTEM_MEGABYTES = 1049000f;
    public static final float SYSTEM_GIGABYTES = 1049000000f;

    /**
     * Shared by the network, MBean and JAR methods, which log their failures here instead of
     * throwing them.
     */
    private static final Log LOG = LogFactory.getLog();

    protected EnvironmentUtils()
    {
        super();
    }

    public static Locale getLocale()
    {
        // The default locale is also read by getDecimalSeparator and getCurrency. It can differ
        // from getCountry and getLanguage after Locale.setDefault, because those return
        // SystemUtils constants fixed when that class was loaded.
        return Locale.getDefault();
    }

    public static String getTimeZone()
    {
        return SystemUtils.USER_TIMEZONE;
    }

    public static String getCountry()
    {
        return SystemUtils.USER_COUNTRY;
    }

    public static long getCurrentThreadId()
    {
        return Thread.currentThread().getId();
    }

    public static String getIpAddress()
    {
        // Any failure, including a local host name that cannot be resolved, is logged and turns
        // into null, so callers must check for null.
        try {
            InetAddress addr = InetAddress.getLocalHost();
            return addr.getHostAddress();
        } catch (Throwable th) {
            LOG.error("Cannot get IP Address. Reason: {0}", th.getMessage());
            return null;
        }
    }

    public static String getHostname()
    {
        // As with getIpAddress, any failure is logged and gives null.
        try {
            InetAddress addr = InetAddress.getLocalHost();
            return addr.getHostName();
        } catch (Throwable th) {
            LOG.error("Cannot get the host name. Reason: {0}", th.getMessage());
            return null;
        }
    }

    public static int getAvailableProcessors()
    {
        return Runtime.getRuntime().availableProcessors();
    }

    public static String getJvmArchitecture()
    {
        // The "64" test runs first, so "x86_64" gives "64-bit" although it also contains "86".
        // "i386" gives "32-bit", and a value matching neither test, such as "arm", is returned
        // unchanged.
        String jvmArchitecture = SystemUtils.OS_ARCH;
        if (jvmArchitecture.contains("64")) {
            return "64-bit";
        } else if (jvmArchitecture.contains("86") || jvmArchitecture.contains("32")) {
            return "32-bit";
        }

        return jvmArchitecture;
    }

    public static long getJvmTotalMemoryBytes()
    {
        // Same value as getJvmTotalMemory: the heap the JVM currently holds, in bytes.
        return Runtime.getRuntime().totalMemory();
    }

    public static long getJvmMaxMemoryBytes()
    {
        return Runtime.getRuntime().maxMemory();
    }

    /**
     * Example: a maxMemory of 2,098,000,000 bytes gives 2.0. When the JVM has no limit, maxMemory
     * returns Long.MAX_VALUE, which gives a very large result.
     */
    public static float getJvmMaxMemoryGigabytes()
    {
        return getJvmMaxMemoryBytes() / JVM_GIGABYTES;
    }

    public static float getJvmTotalMemoryMegabytes()
    {
        // Example: a totalMemory of 209,800,000 bytes gives 200.0.
        return Runtime.getRuntime().totalMemory() / JVM_MEGABYTES;
    }

    public static long getJvmFreeMemory()
    {
        // In bytes, unlike getJvmUsedMemory, which gives megabytes.
        return Runtime.getRuntime().freeMemory();
    }

    public static long getJvmTotalMemory()
    {
        return Runtime.getRuntime().totalMemory();
    }

    /**
     * This is heap in use out of the current total, not out of the maximum. Example: a total of
     * 104,900,000 minus 52,450,000 free gives 50.0.
     */
    public static float getJvmUsedMemory()
    {
        Runtime runtime = Runtime.getRuntime();
        return (runtime.totalMemory() - runtime.freeMemory()) / JVM_MEGABYTES;
    }

    public static float getSystemTotalMemoryBytes()
    {
        float result = 0f;
        try {
            MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();
            // The attribute is read by name from the OperatingSystem MBean and parsed from its
            // string form. If the platform does not expose it, getAttribute throws and the method
            // returns 0.
            Object attribute = mBeanServer.getAttribute(new ObjectName("java.lang:type=OperatingSystem"),
                                                        "TotalPhysicalMemorySize");
            result = Float.parseFloat(attribute.toString());
        } catch (Throwable th) {
            LOG.error("Could not get total system memory information. Reason: " + th.getMessage());
            result = 0f;
        }
        return result;
    }

    public static float getSystemTotalMemoryGigabytes()
    {
        // Example: 8,392,000,000 bytes gives 8.0. A failed lookup yields 0 bytes and so 0.0, which
        // looks the same as no memory.
        float systemTotalMemory = getSystemTotalMemoryBytes();
        return systemTotalMemory / SYSTEM_GIGABYTES;
    }

    public static String getJavaVersion()
    {
        // Like the other SystemUtils-backed getters, this gives null when the property is unset or
        // cannot be read under a security manager.
        return SystemUtils.JAVA_VERSION;
    }

    public static String getLanguage()
    {
        return SystemUtils.USER_LANGUAGE;
    }

    public static String getUserName()
    {
        return SystemUtils.USER_NAME;
    }

    public static String getUserHome()
    {
        return SystemUtils.USER_HOME;
    }

    public static String getWorkingDirectory()
    {
        return SystemUtils.USER_DIR;
    }

    public static String getJarVersion(String fileFullName)
    {
        String version = null;
        JarFile jarfile = null;

        try {
            // Opened here and closed in the finally block on every path, including when reading
            // the manifest fails.
            jarfile = new JarFile(fileFullName);
            // A JAR without a manifest makes getManifest return null. The exception on the next
            // line is then caught below, so the method returns null.
            Manifest manifest = jarfile.getManifest();
            Attributes attr = manifest.getMainAttributes();
            // Null when the manifest lacks this attribute.
            version = attr.getValue("Implementation-Version");
        } catch (Throwable ex) {
            LOG.error(ex, "Cannot get JAR version for: {0}.", fileFullName);
        } finally {
            if (jarfile != null) {
                try {
                    jarfile.close();
                } catch (IOException ex) {
                    // A failure to close is only logged at debug level and does not change the
                    // returned version.
                    LOG.debug("Could not close JAR file: " + fileFullName);
                }
            }
        }

        return version;
    }

    /**
     * Retrieves the underlying operating system.
     *
     * @return the current operating system
     */
    public static OperatingSystem getOperatingSystem()
    {
        return OperatingSystem.CURRENT_OS;
    }

    public static String getJavaExtDirectories()
    {
        return SystemUtils.JAVA_EXT_DIRS;
    }

    public static String getJavaHome()
    {
        return SystemUtils.JAVA_HOME;
    }

    public static String getJavaIOTempDirectory()
    {
        return SystemUtils.JAVA_IO_TMPDIR;
    }

    public static String getJavaLibraryPath()
    {
        return SystemUtils.JAVA_LIBRARY_PATH;
    }

    public static String getJavaRuntimeVersion()
    {
        return SystemUtils.JAVA_RUNTIME_VERSION;
    }

    public static String getJavaVendor()
    {
        return SystemUtils.JAVA_VENDOR;
    }

    public static String getJvmInfo()
    {
        return SystemUtils.JAVA_VM_INFO;
    }

    public static String getJvmName()
    {
        return SystemUtils.JAVA_VM_NAME;
    }

    public static String getJvmVendor()
    {
        return SystemUtils.JAVA_VM_VENDOR;
    }

    public static String getJvmVersion()
    {
        return SystemUtils.JAVA_VM_VERSION;
    }

    public static String getNewLineSeparator()
    {
        // Read fresh on each call, so a value set through setSystemProperty shows up here.
        // ExecutionTraceAspect uses this separator to split parameter lines.
        return getSystemProperty("line.separator");
    }

    public static String getSystemEnvironmentVariable(String variableName)
    {
        // Null when the variable is not defined.
        return System.getenv(variableName);
    }

    public static Map getAllSystemEnvironmentVariables()
    {
        // The map from System.getenv is unmodifiable, so callers cannot add variables through it.
        return System.getenv();
    }

    public static String getSystemProperty(String variableName)
    {
        // Null when the property is unset.
        return System.getProperty(variableName);
    }

    public static void setSystemProperty(String variableName,
                                         String value)
    {
        // Changes JVM-wide state seen by every later property read. System.setProperty throws
        // NullPointerException for a null name or value, and IllegalArgumentException for an empty
        // name.
        System.setProperty(variableName, value);
    }

    public static Properties getAllSystemProperties()
    {
        // This is the JVM's live Properties object, not a copy, so editing it has the same effect
        // as setSystemProperty.
        return System.getProperties();
    }

    public static String getPathSeparator()
    {
        return getSystemProperty("path.separator");
    }

    public static String getFileEncoding()
    {
        return getSystemProperty("file.encoding");
    }

    public static String getFileSeparator()
    {
        return getSystemProperty("file.separator");
    }

    public static String getDecimalSeparator()
    {
        // Example: under Locale.GERMANY the result is "," and under Locale.US it is ".".
        DecimalFormat formatter =
                (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
        return String.valueOf(symbols.getDecimalSeparator());
    }

    public static String getCurrency()
    {
        Locale locale = Locale.getDefault();
        // Currency.getInstance needs a locale with a country. A default of plain "en" makes it
        // throw IllegalArgumentException, which is not caught here. Example: Locale.US gives
        // "USD".
        return Currency.getInstance(locale).getCurrencyCode();
    }

}
