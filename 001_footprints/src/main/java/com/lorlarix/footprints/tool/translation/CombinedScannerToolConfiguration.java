/*
 * Loads one properties file in the constructor and answers each setting from it on demand, without
 * caching or validating anything. Location settings go through resolve, which anchors relative
 * paths at the file's folder and leaves absolute ones alone. File names and the version are
 * returned as written. A missing key gives null for strings, an empty list for lists and false for
 * the skip flag.
 */
package com.lorlarix.footprints.tool.translation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.convert.DefaultListDelimiterHandler;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.configuration2.io.FileHandler;

/**
 * The settings of CombinedScannerTool and PropertiesFilesMessagesScannerTool, read from a properties
 * file whose keys are the getter names without "get" (productVersion=..., scannerResultsLocation=...,
 * skipMergeStep=true). Lists are comma separated; relative paths are taken from the folder of the file.
 */
public class CombinedScannerToolConfiguration {

    /**
     * The absolute folder of the configuration file. Relative paths are resolved against it, not
     * against the working directory.
     */
    private final File _folder;

    private final PropertiesConfiguration _properties;

    public CombinedScannerToolConfiguration(String configurationFilePath) throws ConfigurationException {
        File file = new File(configurationFilePath);
        // getAbsoluteFile is taken first so that a bare name such as "scanner.properties" still
        // has a parent folder, the current one, instead of null.
        _folder = file.getAbsoluteFile().getParentFile();
        _properties = new PropertiesConfiguration();
        // Must be set before loading, because values are split as they are added. "en_US,de_DE"
        // then becomes two list entries.
        _properties.setListDelimiterHandler(new DefaultListDelimiterHandler(','));
        // A missing or unreadable file throws ConfigurationException here, so the object is never
        // left half built.
        new FileHandler(_properties).load(file);
    }

    private String getPath(String key) {
        return resolve(_properties.getString(key));
    }

    private String resolve(String path) {
        // null passes through unchanged. Example: with the file in /work/cfg, "out" becomes
        // /work/cfg/out while /tmp/out is kept.
        return path == null || new File(path).isAbsolute() ? path : new File(_folder, path).getPath();
    }

    private List<String> getList(String key) {
        // The supplied empty list is returned when the key is absent, so callers can loop without
        // a null check.
        return _properties.getList(String.class, key, new ArrayList<String>());
    }

    public String getProductVersion() {
        return _properties.getString("productVersion");
    }

    public String getScannerResultsLocation() {
        return getPath("scannerResultsLocation");
    }

    public List<String> getScannerResultFileNames() {
        List<String> paths = new ArrayList<String>();
        for (String path : getList("scannerResultFileNames")) {
            // Each entry is resolved on its own, so absolute and relative names can be mixed in
            // one list.
            paths.add(resolve(path));
        }
        return paths;
    }

    public String getMergedScannerResultsLocation() {
        return getPath("mergedScannerResultsLocation");
    }

    public String getJavaScriptSourceLocation() {
        return getPath("javaScriptSourceLocation");
    }

    public String getJavaScriptResultsFilePath() {
        return getPath("javaScriptResultsFilePath");
    }

    public String getAnalyticsSourceLocation() {
        return getPath("analyticsSourceLocation");
    }

    public String getConfigurationSettingSpecificationResultsFilePath() {
        return getPath("configurationSettingSpecificationResultsFilePath");
    }

    public String getInstallerMessagesSourceLocation() {
        return getPath("installerMessagesSourceLocation");
    }

    /**
     * Unlike locations, file names are not resolved against the folder.
     */
    public String getInstallerMessagesResultsFileName() {
        return _properties.getString("installerMessagesResultsFileName");
    }

    public String getInstanceAnalyzerMessagesSourceLocation() {
        return getPath("instanceAnalyzerMessagesSourceLocation");
    }

    public String getInstanceAnalyzerMessagesResultsFileName() {
        return _properties.getString("instanceAnalyzerMessagesResultsFileName");
    }

    public String getMigrationExportMessagesSourceLocation() {
        return getPath("migrationExportMessagesSourceLocation");
    }

    public String getMigrationExportMessagesResultsFileName() {
        return _properties.getString("migrationExportMessagesResultsFileName");
    }

    public String getMigrationRestoreMessagesSourceLocation() {
        return getPath("migrationRestoreMessagesSourceLocation");
    }

    public String getMigrationRestoreMessagesResultsFileName() {
        return _properties.getString("migrationRestoreMessagesResultsFileName");
    }

    public String getGeneratedArtifactsLocation() {
        return getPath("generatedArtifactsLocation");
    }

    public String getLanguagePacksLocation() {
        return getPath("languagePacksLocation");
    }

    public List<String> getLanguageLocaleCodes() {
        return getList("languageLocaleCodes");
    }

    public boolean isSkippingMergeStep() {
        // A missing key gives false, and a value that is not a boolean text throws a
        // ConversionException.
        return _properties.getBoolean("skipMergeStep", false);
    }
}
