package com.lorlarix.footprints.infrastructure.utility.common;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.lang3.StringUtils;
import org.springframework.util.ResourceUtils;

/**
 * This class is used to change the Log4j configuration .properties file properties related to the logging levels.
 * <p>
 * The logger property set from the UI is registered under the key <code>UI_PACKAGE_FILTER_PROP</code>; its name starts with <code>LOGGING_PACKAGE</code>.
 *
 */
public class LoggingLevelChanger
{
    /** The Log for this class. */
    private static final Log LOG = LogFactory.getLog();

    /** The GLOBAL_PROPERTIES_SEPARATOR contains separator of property keys and values. */
    private static final String GLOBAL_PROPERTIES_SEPARATOR = "=";

    /** The UI_PACKAGE_FILTER_PROP is property for UI referencing property registering package of active logger. */
    private static final String UI_PACKAGE_FILTER_PROP = "ui.packagefilter";

    /** The LOGGING_PACKAGE contains prefix of registration property which contains logging level by package. */
    private static final String LOGGING_PACKAGE = "log4j.logger.com.lorlarix.footprints.";

    /** The <code>Pattern</code> pattern variable <code>_packageNameRegexp</code> for package name is used for validation the package name. */
    private Pattern _packageNameRegexp;

    /**
     * Construct an instance of the LoggingLevelChanger.
     */
    public LoggingLevelChanger()
    {
        // Requires at least one leading character from lowercase letters, '+' or '.', followed by
        // a final run of letters or digits. For example "common.LogEntry" matches and "Common"
        // does not.
        _packageNameRegexp = Pattern.compile("^([a-z+\\.])+[A-Za-z0-9]+$");

    }


    /**
     * Gets a specific logging level property.
     * <p>
     * Code example:{@code 
     * getLoggingLevelByFilter()
     * }
     *
     * @return the property corresponding to current logging level as Pair of filter and level.
     * @throws LoggingLevelChangerException
     *             this exception contains error code specially in this case <code>LoggingLevelChangerErrorCode</code>.
     */
    public synchronized Pair<String, LoggerLevel> getLoggingLevelByFilter()
    {
        try
        {
            // The file is loaded again on every call, so edits made outside this class are seen.
            PropertiesFileManager propertiesManager = new PropertiesFileManager();

            PropertiesConfiguration propertiesConfiguration = propertiesManager.load(getLoggingPropertiesFilePath());

            // The value is itself a full property key, e.g.
            // "log4j.logger.com.lorlarix.footprints.common", and that key holds the level.
            String uiPackageFilterProp = (String) propertiesConfiguration.getProperty(UI_PACKAGE_FILTER_PROP);

            if (StringUtils.isBlank(uiPackageFilterProp))
            {
                // Both elements are null when no UI setting is stored.
                return new Pair<String, LoggerLevel>(null, null);
            }

            // Cuts the prefix length off by position to return only the suffix, e.g. "common".
            String uiPackageFilter = StringUtils.substring(uiPackageFilterProp,LOGGING_PACKAGE.length());

            String loggerLevelString = (String) propertiesConfiguration.getProperty(uiPackageFilterProp);
            if (StringUtils.isBlank(loggerLevelString))
            {
                return new Pair<String, LoggerLevel>(uiPackageFilter, null);
            }

            // valueOf accepts only exact constant names. Anything else throws, and the catch below
            // wraps it as EXCEPTION_ON_LOAD.
            LoggerLevel loggerLevel = LoggerLevel.valueOf(loggerLevelString);

            return new Pair<String, LoggerLevel>(uiPackageFilter, loggerLevel);

        }
        catch(LoggingLevelChangerException lex)
        {
            // Typed exceptions are rethrown unchanged to keep their error code. This catch must
            // stay before the Throwable catch, which would otherwise rewrap them.
            LOG.error(lex, lex.getMessage());
            throw lex;
        }
        catch(Throwable e)
        {
            LOG.error(e, e.getMessage());
            throw new LoggingLevelChangerException(LoggingLevelChangerErrorCode.EXCEPTION_ON_LOAD, e);
        }
    }

    /**
     * Sets a specific logging level property.
     * <p>
     * This method is used to dynamically set the logging level property in the logging properties text file on runtime. The prefix item <code>LOGGING_PACKAGE</code> is prepended to it.
     * <p>
     * Code example:{@code 
     * LoggerLevel loggerLevel = LoggerLevel.valueOf(levelString);
     * setLoggingLevelByFilter(customLog, loggerLevel, false);
     * }
     *
     * @param loggingPackageSuffix
     *            the new name of property without variable prefix loggingPackageSuffix
     * @param loggerLevel
     *            the new value of property.
     * @param isCustomLoggingRuntimeLoadingEnabled
     *            the true if the custom logging setting is enabled, false to remove it.
     *
     *@throws LoggingLevelChangerException
     *            this exception contains error code specially in this case <code>LoggingLevelChangerErrorCode</code>.
     */
    public synchronized void setLoggingLevelByFilter(String loggingPackageSuffix, LoggerLevel loggerLevel, boolean isCustomLoggingRuntimeLoadingEnabled)
    {
        try
        {
            // Reads the stored state first; a failure here keeps its own error code.
            Pair<String, LoggerLevel> loggingLevelByFilter = getLoggingLevelByFilter();
    
            // True only when no UI setting is stored and the request is to disable, so the file is
            // left untouched.
            if (propertiesShouldBeChanged(isCustomLoggingRuntimeLoadingEnabled, loggingLevelByFilter))
            {
                return;
            }
    
            // Validates before the second load, so an invalid filter throws before anything is
            // saved.
            String packageSuffix = validateAndTryConvertIntoValidPackageFilter(loggingPackageSuffix);

            PropertiesFileManager propertiesManager = new PropertiesFileManager();

            // save() takes no path and is called on this same manager that loaded the file.
            PropertiesConfiguration propertiesConfiguration = propertiesManager.load(getLoggingPropertiesFilePath());

            if (isCustomLoggingRuntimeLoadingEnabled)
            {
                makeChanges(propertiesConfiguration, packageSuffix, loggerLevel);
            }
            else
            {
                removeChanges(packageSuffix, propertiesConfiguration);
            }

            propertiesManager.save();

            return;
        }
        catch(LoggingLevelChangerException lex)
        {
            LOG.error(lex, lex.getMessage());
            throw lex;
        }
        catch(Throwable e)
        {
            LOG.error(e, e.getMessage());
            // Any untyped failure in this method, even one during loading, is reported as
            // EXCEPTION_ON_SAVE.
            throw new LoggingLevelChangerException(LoggingLevelChangerErrorCode.EXCEPTION_ON_SAVE, e);
        }
    }

    /**
     * Indicates if there is nothing to change in logging properties
     *
     * @param isCustomLoggingRuntimeLoadingEnabled is custom logging setting enabled
     * @param loggingLevelByFilter is current logger filter and level
     * @return true if no change has to be applied in logging configuration 
     */
    private boolean propertiesShouldBeChanged(boolean isCustomLoggingRuntimeLoadingEnabled, Pair<String, LoggerLevel> loggingLevelByFilter)
    {
        //Nothing to change logging level is not defined in properties and custom logger is disabled.
        return loggingLevelByFilter.getFirstElement() == null && isCustomLoggingRuntimeLoadingEnabled == false;
    }

    /**
     * Convert filter to safe package filter and validate it
     *
     * @param loggingPackageFilter is filter to logger
     * @return the normalized package filter
     */
    private String validateAndTryConvertIntoValidPackageFilter(String loggingPackageFilter)
    {
        if (StringUtils.isBlank(loggingPackageFilter) == true)
        {
            // Rejects null, empty and whitespace-only filters.
            throw new LoggingLevelChangerException(LoggingLevelChangerErrorCode.PACKAGE_FILTER_NOT_SPECIED, new Object[]{loggingPackageFilter});
        }
        
        //remove whitespaces.
        String packageFilter = convertIntoValidPackageString(loggingPackageFilter);

        Matcher matcher = _packageNameRegexp.matcher(packageFilter);
        if (matcher.matches() == false)
        {
            throw new LoggingLevelChangerException(LoggingLevelChangerErrorCode.NOT_VALID_PACKAGE_FILTER, new Object[] { packageFilter });
        }
        
        return packageFilter;
    }

    /**
     * Normalize the package path to the correct format

     * @param loggingPackageFilter is filter to packages where is used logger
     * @return final package suffix with correct format
     */
    private String convertIntoValidPackageString(String loggingPackageFilter)
    {
        // Only the space character is removed; a tab stays and then fails the pattern. Example: "
        // common . util.. " becomes "common.util.." and then "common.util".
        String packageFilter = StringUtils.remove(loggingPackageFilter, ' ');

        packageFilter = packageFilter.replaceAll("\\.+", ".");

        //delete the latest character if it is a dot
        int length = packageFilter.length();

        // Never empty here, because the input was not blank and only spaces were removed.
        char lastCharacter = packageFilter.charAt(length - 1);
        // After collapsing runs of dots, at most one trailing dot can remain.
        if(lastCharacter == '.')
        {
            packageFilter = packageFilter.substring(0, length - 1);
        }

        return packageFilter;
    }

    /**
     * Makes changes in logging properties in memory: replaces the previous UI logger setting with the new one.
     *
     */
    private void makeChanges(PropertiesConfiguration propertiesConfiguration, String loggingPackageSuffix, LoggerLevel loggerLevel)
    {
        String uiFilterValue = (String) propertiesConfiguration.getProperty(UI_PACKAGE_FILTER_PROP);
        if(uiFilterValue != null)
        {
            LOG.debug("Current UI setting: " + uiFilterValue);
            // Removes the key of the previous UI setting first so only one UI-managed logger
            // exists; otherwise the old package level would stay active.
            propertiesConfiguration.clearProperty(uiFilterValue);
        }


        String uiFilterPropValue = LOGGING_PACKAGE + loggingPackageSuffix;
        // Example: key "log4j.logger.com.lorlarix.footprints.common" with value "DEBUG".
        propertiesConfiguration.setProperty(uiFilterPropValue, loggerLevel.name());

        // Stores the full key so the next change or removal can find it.
        propertiesConfiguration.setProperty(UI_PACKAGE_FILTER_PROP, uiFilterPropValue);

        LOG.debug("New UI setting: " + propertiesConfiguration.getProperty(UI_PACKAGE_FILTER_PROP));
    }

    /**
     * Removes the UI logger setting from logging properties in memory.
     *
     */
    private void removeChanges(String loggingPackageSuffix, PropertiesConfiguration propertiesConfiguration)
    {
        String uiFilterValue = (String) propertiesConfiguration.getProperty(UI_PACKAGE_FILTER_PROP);
        if(uiFilterValue != null)
        {
            LOG.debug("Current UI setting: " + uiFilterValue);
            // Clears the key recorded by the previous UI setting, which may differ from the given
            // suffix.
            propertiesConfiguration.clearProperty(uiFilterValue);
        }


        String uiFilterPropValue = LOGGING_PACKAGE + loggingPackageSuffix;
        // Also clears the key built from the given suffix, in case it differs from the recorded
        // one.
        propertiesConfiguration.clearProperty(uiFilterPropValue);

        propertiesConfiguration.clearProperty(UI_PACKAGE_FILTER_PROP);
    }

    /**
     * Get the file path of logging properties file.
     * <p>
     * The method returns absolute path to <code>log4j.properties</code> in classpath.
     *
     * @return the absolute path to logging properties file
     * @exception LoggingLevelChangerException
     *            if the file cannot be resolved or does not exist.
     */
    protected String getLoggingPropertiesFilePath()
    {
        File file = null;
        try
        {
            // Spring resolves the classpath resource to a file system file; a resource that is not
            // a plain file, such as one inside a jar, throws here.
            file = ResourceUtils.getFile("classpath:log4j.properties");
        }
        catch(Throwable th)
        {
            throw new LoggingLevelChangerException(LoggingLevelChangerErrorCode.UNEXPECTED_ERROR, th);
        }
        
        // A resolved path does not guarantee the file exists.
        if (file.exists() == false)
        {
            throw new LoggingLevelChangerException(LoggingLevelChangerErrorCode.FILE_NOT_EXISTS);
        }
        
        return file.getAbsolutePath();
    }

}
