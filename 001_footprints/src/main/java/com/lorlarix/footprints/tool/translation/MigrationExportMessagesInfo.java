/*
 * Sets up the properties-files settings for the migration export messages at construction, taking
 * locations, file name and locale codes from the scanner configuration.
 */
package com.lorlarix.footprints.tool.translation;

/**
 * Location and export details of the migration export tool's message properties files.
 *
 * See {@link PropertiesFilesMessagesInfo}.
 */
public class MigrationExportMessagesInfo extends PropertiesFilesMessagesInfo {

    public MigrationExportMessagesInfo(CombinedScannerToolConfiguration combinedScannerToolConfiguration) {
        setSourceLocationPath(combinedScannerToolConfiguration.getMigrationExportMessagesSourceLocation());
        // The fixed sub-folder and namespace here, together with the source and file-name keys,
        // are what set this apart from the restore messages. The output, translation,
        // language-pack and locale settings come from keys shared with it.
        setSubFolderPath("src/resources/product/migrationexport");
        setOutputLocationPath(combinedScannerToolConfiguration.getScannerResultsLocation());
        setOutputFileName(combinedScannerToolConfiguration.getMigrationExportMessagesResultsFileName());
        setTranslationNamespace("MigrationExportMessages");
        setTranslationsProjectLocationPath(combinedScannerToolConfiguration.getGeneratedArtifactsLocation());
        setLanguagePacksLocationPath(combinedScannerToolConfiguration.getLanguagePacksLocation());
        setLanguageLocaleCodes(combinedScannerToolConfiguration.getLanguageLocaleCodes());
    }
}
