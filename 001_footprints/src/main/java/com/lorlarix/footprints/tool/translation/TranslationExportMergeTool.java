/*
 * Command-line tool that combines several translation export XML files into one language pack
 * file. main checks the options and passes the output folder and the file paths to merge. merge
 * checks that every path exists and stores the paths in the _files and _outputLocation fields. It
 * then calls mergeFiles and serializeMergedXml in that order, because both read those fields.
 * mergeFiles parses each file, turns every localized string into a StringResourceValue and exports
 * all of them as one en_US XML string, which serializeMergedXml writes as UTF-8 under the output
 * folder. Any failure ends the process with exit code 1, and success ends it with exit code 0.
 */
package com.lorlarix.footprints.tool.translation;

import com.lorlarix.footprints.core.domain.core.ProductRelease;
import com.lorlarix.footprints.core.domain.core.ResourceLocale;
import com.lorlarix.footprints.core.domain.core.StringResourceValue;
import com.lorlarix.footprints.core.translation.TranslationExportManager;
import com.lorlarix.footprints.core.translation.TranslationStringHelper;
import com.lorlarix.footprints.infrastructure.utility.common.CharacterEncoding;
import com.lorlarix.footprints.infrastructure.utility.common.CommandLineOption;
import com.lorlarix.footprints.infrastructure.utility.common.CommandLineUtils;
import com.lorlarix.footprints.infrastructure.utility.common.CommandLineUtilsException;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.MessageFormatUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * Merges translation export XML files into a single XML file.
 */
public class TranslationExportMergeTool {

    private static final Log LOG = LogFactory.getLog();

    private static final String PROGRAM_NAME = TranslationExportMergeTool.class.getCanonicalName();

    private static final String FILES_ARG = "files";

    private static final String OUTPUT_LOCATION_ARG = "outputlocation";

    private static final String ENGLISH_LOCALE_CODE = "en_US";

    /**
     * Option table used both for parsing and for the usage text that every error below reports;
     * its names are the keys looked up in the parsed map.
     */
    private static final CommandLineOption[] CMD_LINE_OPTIONS = {
            new CommandLineOption(
                    FILES_ARG,
                    "You must supply location under which the " +
                            "\"*.xml\" translation export files are located.",
                    false,
                    true
            ),
            new CommandLineOption(
                    OUTPUT_LOCATION_ARG,
                    "You must supply location where to create the output.",
                    false,
                    true
            ),
    };

    /**
     * The merged pack always gets this name, so a second run into the same folder writes over the
     * earlier result.
     */
    private static final String OUTPUT_FILE_NAME = "FootPrintsLanguagePack.xml";

    /**
     * Filled by merge and read by mergeFiles; it holds only paths that existed when checked, in
     * the order given.
     */
    private List<File> _files;

    /**
     * Set by merge and read by serializeMergedXml.
     */
    private File _outputLocation;

    private List<File> getFiles() {
        return _files;
    }

    private File getOutputLocation() {
        return _outputLocation;
    }

    /**
     * Merges scanner results files into a native language pack.
     *
     * Arguments:
     *
     * -outputlocation The location where the merged output will be created.
     *
     * -files          The files that will be merged.
     */
    public static void main(String[] args) {

        try {

            // With no arguments at all, the usage text is raised before parsing is attempted.
            if (args.length == 0) {
                throw new TranslationToolException(
                        CommandLineUtils.getUsageInformation(
                                PROGRAM_NAME,
                                Arrays.asList(CMD_LINE_OPTIONS)
                        )
                );
            }

            Map<String, List<String>> options;

            try {
                // Parse errors are wrapped in a plain Exception, so the single catch below reports
                // them like any other failure.
                options = CommandLineUtils.parse(args, CMD_LINE_OPTIONS);
            } catch (CommandLineUtilsException ex) {
                throw new Exception(ex);
            }

            // The output location is required; without it, the usage text becomes the error.
            if (!options.keySet().contains(OUTPUT_LOCATION_ARG)) {
                throw new Exception(
                        CommandLineUtils.getUsageInformation(
                                PROGRAM_NAME,
                                Arrays.asList(CMD_LINE_OPTIONS)
                        )
                );
            }

            // Only the first value is used, and any further values given for this option are
            // ignored.
            String outputLocation =
                    options.get(OUTPUT_LOCATION_ARG).get(0);

            if (!options.keySet().contains(FILES_ARG)) {
                throw new Exception(
                        CommandLineUtils.getUsageInformation(
                                PROGRAM_NAME,
                                Arrays.asList(CMD_LINE_OPTIONS)
                        )
                );
            }

            List<String> fileNames =
                    options.get(FILES_ARG);

            // Covers a map that holds the key without a list, which the key check above would not
            // catch.
            if (fileNames == null) {
                throw new Exception(
                        CommandLineUtils.getUsageInformation(
                                PROGRAM_NAME,
                                Arrays.asList(CMD_LINE_OPTIONS)
                        )
                );
            }

            TranslationExportMergeTool translationExportMergeTool =
                    new TranslationExportMergeTool();

            // merge is reached only once both options are present.
            translationExportMergeTool.merge(outputLocation, fileNames);
        }
        catch (Throwable ex) {
            System.out.println("\nCould not complete merging of translation export files. Details:\n");
            ex.printStackTrace();
            System.exit(1);
        }

        System.out.println("\nSuccessfully completed merging of translation export files.");

        System.exit(0);
    }

    /**
     * Merges localization data into a single XML file.
     *
     * @param resultFileNamePaths Result files to merge. If any of the
     * files does not exist, the merge fails with an exception.
     *
     * @param mergeFileOutputLocation Folder path into which merged XML
     * files will be placed.
     *
     * @throws Exception
     */
    public void merge(String mergeFileOutputLocation, List<String> resultFileNamePaths)
            throws Exception {

        System.out.println("\nMerging scanner result files into a native language pack...\n");

        // Both fields are replaced on each call, so a reused instance never carries files over
        // from an earlier merge.
        _outputLocation = new File(mergeFileOutputLocation);

        _files = new ArrayList<File>();

        for (String fileName : resultFileNamePaths) {
            File file =
                    new File(fileName);

            // The first missing path stops the whole merge before any file is read. Its absolute
            // path is printed and the usage text is thrown, so no partial pack is written.
            if (!file.exists()) {
                String errorMsg =
                        MessageFormatUtils.format(
                                "\nThe scanner results file: {0}, does not exist.",
                                file.getAbsoluteFile()
                        );
                System.out.println(errorMsg);
                throw new Exception(
                        CommandLineUtils.getUsageInformation(
                                PROGRAM_NAME,
                                Arrays.asList(CMD_LINE_OPTIONS)
                        )
                );
            }
            else {
                System.out.println("\t" + file.getAbsolutePath());
            }

            _files.add(file);
        }


        // Must run after the loop above, because mergeFiles reads _files. With an empty path list,
        // the loop adds nothing and mergeFiles throws because it finds no namespaces.
        String mergedXmlData =
                mergeFiles();

        serializeMergedXml(mergedXmlData);
    }

    private void serializeMergedXml(String xmlData)
            throws Exception {

        // The folder is created first. If that fails, it is only logged and the write below is
        // still attempted.
        prepareOutput(_outputLocation);

        File outputFile = new File(_outputLocation, OUTPUT_FILE_NAME);

        try {
            // Writes the whole string as UTF-8, replacing any existing file of the same name.
            FileUtils.writeStringToFile(
                    outputFile,
                    xmlData,
                    CharacterEncoding.UTF_8.toString()
            );
        }

        catch (IOException ex) {
            // The IOException is wrapped with the target path in the message and kept as the
            // cause.
            throw new Exception(
                    String.format(
                            "Unable to write Language Pack: '%s'\n %s",
                            outputFile.getPath(),
                            ex.getMessage()
                    ),
                    ex
            );
        }

        System.out.println(
                String.format(
                        "\nMerge complete. New native language pack produced: %s\n",
                        outputFile.getAbsolutePath()
                )
        );
    }

    private String mergeFiles()
            throws IOException {

        // Stays null until the first file is parsed. Only the first file's release code is used;
        // later files' codes are neither compared nor kept.
        String productReleaseCode = null;
        TranslationImport translationImport;
        String xmlData;

        List<TranslationApplicationElementNamespace> allApplicationElementNamespaces =
                new ArrayList<TranslationApplicationElementNamespace>();

        List<StringResourceValue> stringResourceValues =
                new ArrayList<StringResourceValue>();

        // Each file is read fully into memory as UTF-8 and parsed. Namespaces from all files are
        // appended in file order, so a namespace name found in two files appears twice and both
        // sets of strings are exported.
        for (File scannerResultsFile : _files) {
            xmlData = FileUtils.readFileToString(
                    scannerResultsFile,
                    CharacterEncoding.UTF_8.toString()
            );

            translationImport = TranslationXmlReader.createTranslationImport(xmlData);
            allApplicationElementNamespaces.addAll(
                    translationImport.getApplicationElementNamespaces()
            );

            if (productReleaseCode == null) {
                productReleaseCode = translationImport.getProductReleaseCode();
            }
        }

        // Rejects input that yields nothing to export, for example an empty file list or files
        // whose imports hold no namespaces.
        if (allApplicationElementNamespaces.size() == 0) {
            throw new IOException("No application element namespaces found.");
        }

        // Every value is tagged with this en_US locale whatever locale code the imported files
        // carry, since getLocaleCode is never read here.
        ResourceLocale englishResourceLocale =
                new ResourceLocale(ENGLISH_LOCALE_CODE, ENGLISH_LOCALE_CODE, true);

        ProductRelease productRelease =
                new ProductRelease(productReleaseCode);

        List<TranslationApplicationElement> applicationElements;

        // Flattens namespaces, elements and strings into one list with one StringResourceValue per
        // localized string. Each value carries its element's name and type and its namespace's
        // name. Two namespaces, each with two elements of three strings, give twelve values.
        for (TranslationApplicationElementNamespace applicationElementNamespace : allApplicationElementNamespaces) {
            applicationElements = applicationElementNamespace.getApplicationElements();

            for (TranslationApplicationElement applicationElement : applicationElements) {
                List<TranslationLocalizedString> localizedStrings = applicationElement.getLocalizedStrings();

                StringResourceValue value;

                for (TranslationLocalizedString localizedString : localizedStrings) {
                    value = TranslationStringHelper.createStringValue(
                            applicationElement.getName(),
                            applicationElementNamespace.getName(),
                            englishResourceLocale,
                            productRelease,
                            localizedString.getValue(),
                            localizedString.getStringUsageType(),
                            applicationElement.getApplicationElementType()
                    );
                    stringResourceValues.add(value);
                }
            }
        }

        // All values are exported in one call under the en_US code and the first file's release
        // code, giving the XML text that serializeMergedXml writes.
        return TranslationExportManager.exportLocale(
                ENGLISH_LOCALE_CODE,
                stringResourceValues,
                productRelease.getCode()
        );
    }

    /**
     * Creates the folder and any missing parents. An existing folder is left as it is, and a
     * failed creation is only logged, not thrown.
     */
    private void prepareOutput(File outputLocation) {

        if (!outputLocation.exists()) {
            if (!outputLocation.mkdirs()) {
                LOG.error(
                        "\nERROR! Output directories could not be created for: " +
                        outputLocation.getAbsolutePath()
                );
            }
        }
    }
}
