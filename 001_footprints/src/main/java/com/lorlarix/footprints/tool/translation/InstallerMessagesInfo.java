/*
 * Configures the properties-file message scanner for the installer's messages: locations, output
 * file name and locale codes come from the shared tool configuration, while the sub-folder and
 * translation namespace are fixed.
 */
package com.lorlarix.footprints.tool.translation;

/**
 * Functionality to access/manipulate the installer messages resource files. These files contain the messages
 * used by the installer.
 */
public class InstallerMessagesInfo extends PropertiesFilesMessagesInfo {

    public InstallerMessagesInfo(CombinedScannerToolConfiguration combinedScannerToolConfiguration) {
        setSourceLocationPath(combinedScannerToolConfiguration.getInstallerMessagesSourceLocation());
        // Fixed sub-folder searched under the configured installer messages source location.
        setSubFolderPath("src/resources/product/footprints");
        setOutputLocationPath(combinedScannerToolConfiguration.getScannerResultsLocation());
        setOutputFileName(combinedScannerToolConfiguration.getInstallerMessagesResultsFileName());
        // Namespace under which these messages are grouped for translation.
        setTranslationNamespace("InstallerMessages");
        setTranslationsProjectLocationPath(
                combinedScannerToolConfiguration.getGeneratedArtifactsLocation());
        setLanguagePacksLocationPath(combinedScannerToolConfiguration.getLanguagePacksLocation());
        setLanguageLocaleCodes(combinedScannerToolConfiguration.getLanguageLocaleCodes());
    }

}
