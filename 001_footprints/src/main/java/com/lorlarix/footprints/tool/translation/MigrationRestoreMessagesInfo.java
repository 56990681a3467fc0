/*
 * Sets up the properties-files settings for the migration restore messages at construction,
 * reading locations, file name and locale codes from the scanner configuration.
 */
package com.lorlarix.footprints.tool.translation;

/**
 * Location and export details of the migration restore tool's message properties files.
 *
 * See {@link PropertiesFilesMessagesInfo}.
 */
public class MigrationRestoreMessagesInfo extends PropertiesFilesMessagesInfo {

    public MigrationRestoreMessagesInfo(CombinedScannerToolConfiguration combinedScannerToolConfiguration) {
        setSourceLocationPath(combinedScannerToolConfiguration.getMigrationRestoreMessagesSourceLocation());
        // Only this sub-folder, the namespace and the source and file-name keys differ from the
        // export messages. The output location, generated artifacts, language packs and locale
        // codes use the same shared keys.
        setSubFolderPath("src/resources/product/migrationrestore");
        setOutputLocationPath(combinedScannerToolConfiguration.getScannerResultsLocation());
        setOutputFileName(combinedScannerToolConfiguration.getMigrationRestoreMessagesResultsFileName());
        setTranslationNamespace("MigrationRestoreMessages");
        setTranslationsProjectLocationPath(combinedScannerToolConfiguration.getGeneratedArtifactsLocation());
        setLanguagePacksLocationPath(combinedScannerToolConfiguration.getLanguagePacksLocation());
        setLanguageLocaleCodes(combinedScannerToolConfiguration.getLanguageLocaleCodes());
    }
}
