package com.lorlarix.footprints.tool.translation;

/**
 * Holds information on location and export details for FootPrints Instance Analyzer properties
 * message files.
 *
 * See {@link PropertiesFilesMessagesInfo}.
 *
 */
public class InstanceAnalyzerMessagesInfo  extends PropertiesFilesMessagesInfo {

    /**
     * Constructor.
     *
     * @param combinedScannerToolConfiguration The overall configuration.
     */
    public InstanceAnalyzerMessagesInfo(final CombinedScannerToolConfiguration combinedScannerToolConfiguration) {

        this.setSourceLocationPath(combinedScannerToolConfiguration.getInstanceAnalyzerMessagesSourceLocation());
        // Folder under the source location where the message files sit.
        this.setSubFolderPath("src/resources/product/instanceanalyzer");
        this.setOutputLocationPath(combinedScannerToolConfiguration.getScannerResultsLocation());
        this.setOutputFileName(combinedScannerToolConfiguration.getInstanceAnalyzerMessagesResultsFileName());
        // Namespace under which these messages are exported and later looked up in the language
        // packs.
        this.setTranslationNamespace("InstanceAnalyzerMessages");
        this.setTranslationsProjectLocationPath(combinedScannerToolConfiguration.getGeneratedArtifactsLocation());
        this.setLanguagePacksLocationPath(combinedScannerToolConfiguration.getLanguagePacksLocation());
        this.setLanguageLocaleCodes(combinedScannerToolConfiguration.getLanguageLocaleCodes());
    }
}
