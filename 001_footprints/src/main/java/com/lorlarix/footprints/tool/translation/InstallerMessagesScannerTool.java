package com.lorlarix.footprints.tool.translation;

import com.lorlarix.footprints.core.domain.core.ApplicationElement;
import com.lorlarix.footprints.core.domain.core.ApplicationElementNamespace;
import com.lorlarix.footprints.core.domain.core.ApplicationElementString;
import com.lorlarix.footprints.core.domain.core.ApplicationElementType;
import com.lorlarix.footprints.core.domain.core.ProductRelease;
import com.lorlarix.footprints.core.domain.core.ResourceLocale;
import com.lorlarix.footprints.core.domain.core.StringResourceValue;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.translation.TranslationExportManager;
import com.lorlarix.footprints.infrastructure.utility.common.CharacterEncoding;
import com.lorlarix.footprints.infrastructure.utility.common.CommandLineOption;
import com.lorlarix.footprints.infrastructure.utility.common.CommandLineUtils;
import com.lorlarix.footprints.infrastructure.utility.common.CommandLineUtilsException;
import com.lorlarix.footprints.infrastructure.utility.common.LocaleConstants;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;
import com.lorlarix.footprints.infrastructure.utility.common.XmlUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Tool to scan Properties files and export the messages to be translated.
 *
 * It can also generate Properties files from language pack XML data.
 *
 * This tool runs in two modes, import and export.<br>
 *
 * In input mode, the installer-messages-export.xml result file is generated using values
 * from the properties files.<br>
 *
 * In output mode, properties files are generated from the XML language pack
 * file.<br>
 *
 * Input Mode - imports values from properties files to generate an export
 * result XML file for translation.<br>
 *
 * In this mode, the program scans files in a directory path recursively to
 * export the message keys and English as the developer string (literal)
 * value.<br>
 *
 * The data is then exported into an XML file that can be used to create a
 * language pack import file.<br>
 *
 * In general, the installer message keys are exported as the
 * namespace: "file_name.key_name" and values: "key_literal".<br><br>
 *
 * Example parameters for input mode:<br>
 *
 * <pre>
 * -xml
 *  -installerlocation \working area\...\properties\FootPrints-Installer
 * -xmlfileslocation \exportResults
 * &nbsp;
 * or
 * &nbsp;
 * -xml
 * -installerlocation \working area\...\properties\FootPrints-Installer
 * -xmlfileslocation \exportResults
 * -propertyfileslocation \properties\FootPrints-Installer
 * -lang en_US
 *
 * </pre>
 *
 * Output Mode - Outputs values from language pack to generate properties files
 * for supported languages.<br>
 *
 * In general, a directory named with the locale code containing a XML file
 * named "FootPrintsLanguagePack.xml" .<br>
 *
 * The property file name is created using the following format:<br>
 *
 * <pre>
 * 	&lt;base_file_name&gt;_&lt;language_code&gt;.properties
 *
 * &nbsp;e.g. FootPrintsErrorMessages_es.properties
 * &nbsp;
 * &nbsp;Where:
 * &nbsp;    &lt;base_file_name&gt; = FootPrintsErrorMessages
 * &nbsp;    &lt;language_code&gt; = es
 * &nbsp;    'es' is the first two letters of the Spanish locale of es-.
 * &nbsp;Two locales of one run that share those letters keep their whole code,
 * &nbsp;e.g. FootPrintsErrorMessages_zh_CN.properties and FootPrintsErrorMessages_zh_TW.properties.
 * </pre>
 *
 * Example parameters for output mode:
 * <pre>
 * 	-properties
 *  -xmlfileslocation \languagePacks
 *  -propertyfileslocation \properties\FootPrints-Installer
 *  -lang &lt;language code e.g es or zh-CN&gt;
 * &nbsp;
 * or
 * &nbsp;
 * -properties
 * -xmlfileslocation \languagePacks
 * -propertyfileslocation \properties\FootPrints-Installer
 * -all
 * </pre>
 */
public class InstallerMessagesScannerTool {

    /**
     * The name of the program.
     */
    protected static final String PROGRAM_NAME = InstallerMessagesScannerTool.class.getCanonicalName();

    /*
     * Command line argument - xml import/export mode (default)
     */
    private static final String XML_MODE_ARG = "xml";

    /**
     * Command line argument - use properties files export mode.
     */
    private static final String PROPERTIES_MODE_ARG = "properties";

    /**
     * Command line argument - installer location.
     */
    private static final String INSTALLER_LOCATION_ARG = "installerlocation";

    /**
     * Command line argument - installer message properties file location.
     */
    private static final String PROPERTY_FILES_LOCATION_ARG = "propertyfileslocation";

    /**
     * Command line argument - XML files location.
     */
    private static final String XML_FILES_LOCATION_ARG = "xmlfileslocation";

    /**
     * Command line argument - language code to generate.
     */
    private static final String LANG_CODE_ARG = "lang";

    /**
     * Command line argument - generate all languages.
     */
    private static final String ALL_LANG_ARG = "all";

    /**
     * XML export code.
     */
    private static final String RELEASE_CODE = "1.0.0.0";

    /**
     * Locale code.
     */
    private static final String LOCALE_CODE = "en_US";

    /*
     * Messages namespace.
     */
    private static final String INSTALLER_MESSAGES_NAMESPACE = "InstallerMessages";

    /**
     * Joined under the -installerlocation directory to find the property files in input mode.
     */
    private static final String PATH_TO_PRODUCT_DIRECTORY = "src/resources/product/footprints";

    /**
     * Default local code (used when the locals is not specified and
     * ALL_LANG_ARG is not specified).
     */
    private static final String DEFAULT_LOCAL_CODE = "en_US";

    /**
     * Command line options.
     */
    static final CommandLineOption CMD_LINE_OPTIONS[] = {

        new CommandLineOption(XML_MODE_ARG,
                "If specified, the tool will run in import mode (default).",
                false, false),

        new CommandLineOption(PROPERTIES_MODE_ARG,
                "If specified, the tool will run in export mode.",
                false, false),

        new CommandLineOption(XML_FILES_LOCATION_ARG,
                "If running in input mode, you must supply location where the "
                + "xml export results file is to be generated. \n"
                + "If running in output mode, This directory should contain subdirectories"
                + "named with the locale code of the language pack files they contain.",
                false, true),

        new CommandLineOption(INSTALLER_LOCATION_ARG,
                "If running in output mode, you must supply the path to the "
                + "top level installer directory (which contains the 'src' directory) under which the installer property files will be found.",
                false, true),
        new CommandLineOption(PROPERTY_FILES_LOCATION_ARG,
                "If running in output mode, you must supply the path to the directory under which "
                + "the installer property files will be created.",
                false, true),

        new CommandLineOption(LANG_CODE_ARG,
                "If running in output mode, you can specify a language code to process. If no code is specified, en_US will be processed by default",
                false, true),

        new CommandLineOption(ALL_LANG_ARG,
                "If running in output mode, you can specify 'all' to process all languages.",
                false, false)
    };

    /**
     * File name filter regex expression (FootPrints#Messages.properties).
     */
    public static final String COMMON_PROPERTIES_FILE_NAME_FILTER_REG_EX = "FootPrints.*Messages\\.properties";

    /**
     * Used to construct the output properties file names.
     */
    public static final String PROPERTIES_OUTPUT_FILE_NAME_FORMAT = "%s_%s.properties";

    /**
     * XML output file name.
     */
    public static final String XML_OUTPUT_FILE_NAME = "installer-messages-export.xml";

    /**
     * Language pack file name.
     */
    public static final String LANGUAGE_PACK_FILE_NAME = "FootPrintsLanguagePack.xml";

    /**
     * The path to the properties files directory.
     */
    private File _propertyFilesLocation;

    /**
     * The path to the XML directory.
     */
    private File _xmlFilesLocation;

    private Properties _installerMessagesProperties;

    /**
     * @return XML files path.
     */
    public File getXmlFilesLocation() {
        return _xmlFilesLocation;
    }

    /**
     * @return Properties files input path.
     */
    public File getPropertyFilesLocation() {
        return _propertyFilesLocation;
    }

    /**
     * Main.
     *
     * @param args Arguments.
     */
    public static void main(final String[] args) {

        try {

            // Built before the help check so the same text serves both the help output and the
            // no-argument error.
            final String usageMessage = CommandLineUtils.getUsageInformation(
                    PROGRAM_NAME,
                    Arrays.asList(CMD_LINE_OPTIONS));

            if (CommandLineUtils.isHelpRequested(args)) {

                System.out.println(usageMessage);
                System.exit(0);
            }

            final InstallerMessagesScannerTool installerMessagesScannerTool = new InstallerMessagesScannerTool();

            // An empty argument list is turned into an exception carrying the usage text. The
            // catch below then prints it and exits with 1.
            if (args == null || args.length == 0) {

                throw new ScannerToolException(
                        CommandLineUtils.getUsageInformation(
                                PROGRAM_NAME,
                                Arrays.asList(CMD_LINE_OPTIONS)));
            }

            // run returns 0 or 1 and that becomes the process exit code. Exceptions thrown out of
            // run also end in exit code 1 through the catch.
            final int result = installerMessagesScannerTool.run(args);

            System.exit(result);

        } catch (final Throwable ex) {
            System.out.println("Could not complete scanning of installer messages: " + ex.getMessage());
            ex.printStackTrace();
            System.exit(1);
        }

        System.exit(0);
    }

    /**
     * Runs the program based on the command line options.
     *
     * @param args Invocation arguments
     * @return 0 if successful; 1 if errors occurred.
     * @throws ScannerToolException
     */
    protected int run(final String[] args) throws ScannerToolException {

        int result = 0;

        Map<String, List<String>> options = null;

        try {

            options = CommandLineUtils.parse(args, CMD_LINE_OPTIONS);

        } catch (final CommandLineUtilsException ex) {

            throw new ScannerToolException(ex);
        }

        // Only -properties selects output mode. Without it the tool runs in input mode, whether or
        // not -xml is given.
        final boolean isOutputMode = options.keySet().contains(PROPERTIES_MODE_ARG);

        // Read before the mode branch, so both modes need -xmlfileslocation. Only its first value
        // is used.
        if (!options.keySet().contains(XML_FILES_LOCATION_ARG)) {

            throw new ScannerToolException(
                    "Expected: " + XML_FILES_LOCATION_ARG
                    + "\n"
                    + CommandLineUtils.getUsageInformation(
                            PROGRAM_NAME,
                            Arrays.asList(CMD_LINE_OPTIONS)));
        }

        final String xmlFilesLocation = options.get(XML_FILES_LOCATION_ARG).get(0);

        if (isOutputMode) {

            // Run in LanguagePack properties file generation mode

            if (!options.keySet().contains(PROPERTY_FILES_LOCATION_ARG)) {

                throw new ScannerToolException(
                        "Expected: " + PROPERTY_FILES_LOCATION_ARG
                        + "\n"
                        + CommandLineUtils.getUsageInformation(
                                PROGRAM_NAME,
                                Arrays.asList(CMD_LINE_OPTIONS)));
            }

            final String propertyFilesLocation = options.get(PROPERTY_FILES_LOCATION_ARG).get(0);

            final boolean isAllLocales = options.keySet().contains(ALL_LANG_ARG);

            // May be null when -lang is absent. generatePropertyFiles then falls back to en_US.
            List<String> locales = options.get(LANG_CODE_ARG);

            try {

                this.generatePropertyFiles(propertyFilesLocation, xmlFilesLocation, isAllLocales, locales);

            } catch (final ScannerToolException ex) {

                // Generation failures become exit code 1 here. A missing -propertyfileslocation is
                // thrown before this point instead.
                System.out.format("Failed: Unable to generate installer message property files\n\n");

                ex.printStackTrace();

                result = 1;
            }
        } else {

            // Run in translation input mode.

            if (!options.keySet().contains(INSTALLER_LOCATION_ARG)) {

                throw new ScannerToolException(
                        "Expected: " + INSTALLER_LOCATION_ARG
                        + "\n"
                        + CommandLineUtils.getUsageInformation(
                                PROGRAM_NAME,
                                Arrays.asList(CMD_LINE_OPTIONS)));
            }

            final String installerLocation = options.get(INSTALLER_LOCATION_ARG).get(0);

            try {

                System.out.println("\nStarting to scan installer message properties files...\n");

                this.scanInstallerMessagePropertiesFiles(installerLocation, xmlFilesLocation);

                System.out.println("\nScan completed.");

            } catch (final IOException ex) {

                // Only IOException is turned into exit code 1 here. A ScannerToolException for a
                // missing installer directory propagates to main.
                result = 1;

                System.out.println(String.format("\nERROR! Scan failed. Reason: %s", ex.getMessage()));
            }
        }

        return result;
    }

    /**
     * Generates property files for the specified locale.
     *
     * @param propertyFilesLocation Property files path.
     * @param xmlFilesLocation XML files path.
     * @param isAllLocales true to process all locales.
     * @param locales One or more specific locales to process.
     * @throws ScannerToolException If unable to generate property files.
     */
    public void generatePropertyFiles(
            final String propertyFilesLocation,
            final String xmlFilesLocation,
            final boolean isAllLocales,
            List<String> locales)
            throws ScannerToolException {

        this._xmlFilesLocation = new File(xmlFilesLocation);

        this._propertyFilesLocation = new File(propertyFilesLocation);

        System.out.println("\nStarting to generate property files...");

        // -all takes precedence over any -lang values.
        if (isAllLocales) {

            this.generatePropertyFilesForAllLocales();

        } else if (locales == null || locales.size() == 0) {

            this.generatePropertyFilesForLocale(DEFAULT_LOCAL_CODE, Collections.singletonList(DEFAULT_LOCAL_CODE));

        } else {

            this.generatePropertyFilesForLocales(locales);
        }

        System.out.println("\nProperty file(s) generated successfully.");
    }

    /**
     * Scans installer message property files for strings to translate.
     *
     * @param installerLocation Installer location.
     * @param xmlFilesLocation Language XML files path.
     * @throws ScannerToolException
     * @throws IOException
     */
    public void scanInstallerMessagePropertiesFiles(final String installerLocation, final String xmlFilesLocation) throws ScannerToolException, IOException {

        File installerLocationDir;

        this._xmlFilesLocation = new File(xmlFilesLocation);

        //Verify that the property input directory exists.
        installerLocationDir = new File(installerLocation);

        // The message shows only the last path element, not the full path given.
        if (!installerLocationDir.exists() || !installerLocationDir.isDirectory()) {

            throw new ScannerToolException(
                    String.format(
                            "The \"%s\" directory: %s does not exist.\n",
                            INSTALLER_LOCATION_ARG,
                            installerLocationDir.getName()));
        }

        // Input mode always reads from <installer>\src\resources\product\footprints. Any
        // -propertyfileslocation value is not used on this path.
        this._propertyFilesLocation = new File(installerLocationDir, PATH_TO_PRODUCT_DIRECTORY);

        this.scanInstallerMessagePropertiesFiles();
    }

    /**
     * Saves properties data from Properties files in the minimal XML format.
     *
     * Saves data as file_or_directory_name.key_name for namespace and
     * key_literal for the value.
     *
     * File should be saved in UTF-8 format.
     *
     * @throws IOException
     */
    private void scanInstallerMessagePropertiesFiles() throws IOException {

        final Collection<File> filesToScan;
        final File outXmlFile = new File(this.getXmlFilesLocation(), XML_OUTPUT_FILE_NAME);

        // Creates the output directory before scanning, so a missing -xmlfileslocation directory
        // is made rather than failing the write.
        prepareOutput(outXmlFile);

        System.out.println(String.format("Installer property file location: %s...", this.getPropertyFilesLocation()));

        // Throws IllegalArgumentException if the product directory does not exist. That is not an
        // IOException, so it reaches main rather than run's catch.
        filesToScan = this.getFilesToScan(this.getPropertyFilesLocation());

        System.out.format("Found %d property files\n\n", filesToScan.size());

        // Reset on every scan so entries from a previous call do not leak into this export.
        this._installerMessagesProperties = new Properties();

        // Process each properties file
        for (final File file : filesToScan) {

            System.out.format("Scanning: %s\n", file.getName());

            final Properties properties = new Properties();
            FileInputStream inputStream = null;

            try {

                inputStream = new FileInputStream(file);

                properties.load(inputStream);

                for (final String key : properties.stringPropertyNames()) {

                    final String value = properties.getProperty(key);

                    // The filter guarantees a dot in the name, so indexOf never returns -1 here.
                    // Example: "FootPrintsErrorMessages.properties" with key "title" gives
                    // "FootPrintsErrorMessages.title". Files with the same name in different
                    // subdirectories map to the same prefix.
                    final String fileNameSansExtension = file.getName().substring(0, file.getName().indexOf("."));

                    final String newKey = String.format("%s.%s", fileNameSansExtension, key);

                    this._installerMessagesProperties.put(newKey, value);
                }
            } catch (final IOException e) {

                System.out.format("Caught IOException while getting property values from file: %s\n", file.getPath());
                // Rethrown after logging the path; the finally block still closes the stream. One
                // unreadable file aborts the whole export and no XML is written.
                throw e;

            } finally {

                if (inputStream != null) {

                    inputStream.close();
                }
            }
        }

        System.out.format("Found %d strings for translation\n", this._installerMessagesProperties.size());

        // Written once, after every file has been merged.
        serializeTranslationValues(outXmlFile);

        System.out.format("Exported results to XML file: %s\n", outXmlFile.getPath());
    }

    /**
     * Serializes translation values to the specified file.
     *
     * @param outputFile The output file.
     * @throws IOException If unable to save to file.
     */
    private void serializeTranslationValues(final File outputFile) throws IOException {

        final String exportedXml = exportToXml();

        FileUtils.writeStringToFile(
                outputFile,
                exportedXml,
                CharacterEncoding.UTF_8.toString());
    }

    /**
     * Exports the installer message properties data to XML.
     *
     * @return The installer message data as an XML string.
     */
    private String exportToXml() {

        final List<StringResourceValue> values = new ArrayList<>();

        final ApplicationElementNamespace nameSpace = new ApplicationElementNamespace(INSTALLER_MESSAGES_NAMESPACE);

        final ProductRelease productRelease = new ProductRelease(RELEASE_CODE);

        // Properties is hash based, so the element order in the exported XML is not tied to the
        // file or key order.
        for (final String key : this._installerMessagesProperties.stringPropertyNames()) {

            final String literal = this._installerMessagesProperties.getProperty(key);

            final ApplicationElement applicationElement = new ApplicationElement(
                    key, nameSpace, ApplicationElementType.UI_ELEMENT, false);

            final ApplicationElementString applicationElementString = new ApplicationElementString(
                    StringUsageType.MESSAGE_TEXT, applicationElement);

            // The combined key becomes the element name, and the English literal serves as both
            // the locale value and the string value.
            final ResourceLocale resourceLocale = new ResourceLocale(key, literal, true);

            final StringResourceValue stringResourceValue = new StringResourceValue(
                    applicationElementString, resourceLocale, literal, productRelease);

            values.add(stringResourceValue);
        }

        // Everything is exported as en_US under the fixed release code.
        return TranslationExportManager.exportLocale(
                LOCALE_CODE,
                values,
                RELEASE_CODE);
    }

    /**
     * Gets the properties files to scan from the given directory.
     *
     * @param propertiesFileLocation Properties files location.
     * @return the files that need to be scanned.
     */
    private Collection<File> getFilesToScan(final File propertiesFileLocation) {

        Collection<File> filesToScan = new ArrayList<>();

        final InstallerMessagePropertiesFileFilter installerMessagePropertiesFileFilter = new InstallerMessagePropertiesFileFilter();

        listFilesToScan(propertiesFileLocation, filesToScan, installerMessagePropertiesFileFilter);

        return filesToScan;
    }

    /**
     * Recursively adds files to filesToScan.
     *
     * @param file file or directory.
     * @param filesToScan The property files to scan.
     * @param fileFilter File filter
     */
    private void listFilesToScan(final File file, Collection<File> filesToScan, InstallerMessagePropertiesFileFilter fileFilter) {

        // A root path that does not exist is rejected with an unchecked exception. Entries found
        // during recursion always exist at listing time unless removed concurrently.
        if (file.exists()) {

            if (file.isDirectory()) {

                final File[] files = file.listFiles();

                // listFiles returns null on an I/O error or when the path is not a directory. Such
                // entries are skipped.
                if (files != null) {

                    for (final File fileInDir : files) {

                        listFilesToScan(fileInDir, filesToScan, fileFilter);
                    }
                }
            }

            // Directories never pass isFile, so a directory is only recursed into and never added
            // itself. A matching file given directly as the root is accepted.
            if (file.isFile() && fileFilter.accept(file, file.getName())) {

                Collections.addAll(filesToScan, new File[]{file});
            }

        } else {

            throw new IllegalArgumentException(
                    String.format("Path is incorrect. File or directory doesn't exist or the format is not supported: %s", file.getPath()));
        }
    }

    /**
     * Prepares the output for XML output.
     *
     * Creates directory if it, or its parents, do not exist.
     *
     * @param outputFile The output file.
     */
    protected void prepareOutput(final File outputFile) {

        final String parent = outputFile.getAbsoluteFile().getParent();

        final File dir = new File(parent);

        // Create the path if necessary
        if (!dir.exists() && !dir.mkdirs()) {
            // Only a warning is printed. The later write to the file is what fails if the
            // directory is still missing.
            System.out.println("WARNING! Could not create needed directories.");
        }
    }

    /**
     * Generates a property files for each Locale.
     *
     * @throws ScannerToolException If unable to generate properties files for
     * each Locale.
     */
    private void generatePropertyFilesForAllLocales() throws ScannerToolException {

        final List<String> supportedLocales = LocaleConstants.getSupportedLocales();

        this.generatePropertyFilesForLocales(supportedLocales);
    }

    /**
     * Generates a property files for each Locale specified in LocaleList.
     *
     * @throws ScannerToolException If unable to generate properties files for
     * each Locale in LocalesList.
     */
    private void generatePropertyFilesForLocales(final List<String> locales) throws ScannerToolException {

        // Stops at the first locale that fails. Files already written for earlier locales remain
        // on disk.
        for (final String locale : locales) {

            this.generatePropertyFilesForLocale(locale, locales);
        }
    }

    /**
     * Generates a property file for the given locale.
     *
     * @param localeCode
     * @param locales All locales of this run, to tell whether another one shares the language.
     * @throws ScannerToolException If unable to generate properties files for a
     * locale.
     */
    private void generatePropertyFilesForLocale(final String localeCode, final List<String> locales) throws ScannerToolException {

        final Map<String, Properties> propertiesByFile;

        System.out.println(String.format("\nGenerating property files for locale: '%s'...", localeCode));

        try {

            // A missing language pack directory or file yields null. That locale is skipped with a
            // message and does not count as a failure.
            propertiesByFile = getPropertiesByFileFromXml(localeCode);

            if (propertiesByFile == null) {

                return;
            }

            for (final Map.Entry<String, Properties> entry : propertiesByFile.entrySet()) {

                final String fileName = entry.getKey();
                // Only the first two characters of the locale code are used, unless another locale
                // of this run starts with them. "es" gives "FootPrintsErrorMessages_es.properties",
                // and "zh-CN" with "zh-TW" give "_zh_CN" and "_zh_TW" files. A code shorter than two
                // characters throws, which is wrapped below.
                final String language = localeCode.substring(0, 2);
                final boolean isLanguageShared = locales.stream().filter(locale -> locale.startsWith(language)).distinct().count() > 1;
                final String propertyFileName = String.format(PROPERTIES_OUTPUT_FILE_NAME_FORMAT, fileName,
                        isLanguageShared ? localeCode.replace('-', '_') : language);
                final Properties properties = entry.getValue();
                final File outputFile = new File(this.getPropertyFilesLocation(), propertyFileName);

                prepareOutput(outputFile);

                FileOutputStream fstream = null;

                try {

                    fstream = new FileOutputStream(outputFile);

                    System.out.println(String.format("\nWriting to properties file: '%s'", outputFile.getPath()));

                    properties.store(fstream, null);

                } catch (final IOException ex) {

                    System.out.println(String.format("\nERROR! Unable to generate properties file: '%s'", outputFile.getPath()));
                    throw new ScannerToolException(ex);

                } finally {

                    if (fstream != null) {
                        // A failure on close is also caught by the outer catch and wrapped.
                        fstream.close();
                    }
                }
            }

        } catch (final Throwable ex) {

            // Wraps every failure, including the ScannerToolException thrown above, so callers see
            // it as the cause.
            throw new ScannerToolException("Unable to export properties files", ex);
        }
    }

    /**
     * Get properties from the XML input file grouped by property file name.
     * Each of these will be written to a new output properties file.
     *
     * @param localeCode The locale code of the language pack to read.
     * @return A map of property values, grouped by property file name.
     * @throws IOException
     */
    private Map<String, Properties> getPropertiesByFileFromXml(String localeCode) throws IOException {

        System.out.println("Getting properties from language pack XML...");

        final Map<String, Properties> filePropertiesMap = new HashMap<>();

        File languagePackFileLocation;

        // The locale is tried as given first, then with '-' replaced by '_'. For example, "zh-CN"
        // falls back to a "zh_CN" directory.
        languagePackFileLocation = new File(this._xmlFilesLocation, localeCode);

        if (!languagePackFileLocation.exists()) {

            // Convert language codes like zh-CN to zh_CN
            languagePackFileLocation = new File(this._xmlFilesLocation, localeCode.replace('-', '_'));
        }

        if (!languagePackFileLocation.exists() || !languagePackFileLocation.isDirectory()) {

            System.out.println(String.format("\nERROR! Cannot import language pack because the directory:%s does not exist ", languagePackFileLocation.getName()));

            return null;
        }

        String xmlData;

        final File xmlInputFile = new File(languagePackFileLocation, LANGUAGE_PACK_FILE_NAME);

        if (!xmlInputFile.exists()) {

            System.out.println(String.format("The translated XML file, %s, does not exist.", xmlInputFile.getPath()));

            return null;
        }

        try {
            System.out.println(String.format("Reading Language Pack: %s", xmlInputFile.getPath()));
            xmlData = FileUtils.readFileToString(xmlInputFile, CharacterEncoding.UTF_8.toString());

        } catch (final IOException ex) {

            System.out.println(String.format("\nERROR! Unable to read Language Pack: '%s'\n %s", xmlInputFile.getPath(), ex.getMessage()));
            throw ex;
        }

        // Strip any junk from the front
        final int start = xmlData.indexOf('<');
        if (start < 0) {
            System.out.println(String.format("\nERROR! The Language Pack '%s' contains no XML data.", xmlInputFile.getPath()));
            return null;
        }
        // Drops anything before the first '<', such as a UTF-8 byte order mark that
        // readFileToString keeps as a character, so parsing starts at the markup.
        if (start != 0) {
            xmlData = xmlData.substring(start);
        }

        final TranslationImport translationImport = TranslationXmlReader.createTranslationImport(xmlData);

        final String xmlInputFileLocaleCode = translationImport.getLocaleCode();

        final String specifiedLocaleCode = localeCode.replace('-', '_');

        // A mismatch only warns. Processing continues with the pack's contents. The comparison
        // ignores case and treats '-' and '_' alike, so "zh-CN" matches "zh_cn".
        if (!specifiedLocaleCode.equalsIgnoreCase(xmlInputFileLocaleCode)) {

            System.out.println(String.format(
                    "WARNING: the translated XML input file, %s, has a different language code: %s than the one specified: %s\n",
                    xmlInputFile.getName(),
                    xmlInputFileLocaleCode,
                    specifiedLocaleCode));
        }

        final List<TranslationApplicationElementNamespace> applicationElementNamespaces = translationImport.getApplicationElementNamespaces();

        // Caches the Properties of the previous element's file so consecutive elements skip the
        // map lookup. The lookup below still merges files whose elements are not contiguous.
        String lastFileName = "";

        for (final TranslationApplicationElementNamespace namespace : applicationElementNamespaces) {

            // Only the installer messages namespace is read, matched without regard to case.
            // Elements in other namespaces are ignored.
            if (namespace.getName().equalsIgnoreCase(INSTALLER_MESSAGES_NAMESPACE)) {

                Properties messageFileProperties = null;

                // Get application elements in the namespace
                final List<TranslationApplicationElement> appElements = namespace.getApplicationElements();

                for (final TranslationApplicationElement appElement : appElements) {

                    // Get the parts of the application element name
                    // These are in the form file_name.element_name.
                    final String appElementName = appElement.getName();

                    // Split at the first dot only, so keys that contain dots survive.
                    // "FootPrintsErrorMessages.error.title" gives file "FootPrintsErrorMessages"
                    // and property "error.title". A name with no dot makes substring throw.
                    final String propertiesFileName = appElementName.substring(0, appElementName.indexOf('.'));

                    if (!propertiesFileName.equals(lastFileName)) {

                        // The current element is for a different file than the previous
                        // one.
                        lastFileName = propertiesFileName;

                        // See if the name is already in the map
                        messageFileProperties = filePropertiesMap.get(propertiesFileName);

                        if (messageFileProperties == null) {

                            messageFileProperties = new Properties();

                            filePropertiesMap.put(propertiesFileName, messageFileProperties);
                        }
                    }

                    // Add this element to the properties map
                    final String propertyName = appElementName.substring(appElementName.indexOf('.') + 1);

                    //Extract value here
                    final TranslationLocalizedString localizedString = appElement.getLocalizedStrings().get(0);
                    // Only the first localized string of each element is used. An element with
                    // none makes get(0) throw.
                    final String propertyValue = localizedString.getValue();

                    // If the same property name appears twice for a file, the later element's
                    // value is kept.
                    messageFileProperties.put(propertyName, propertyValue);
                }
            }
        }

        // Keys are the base file names without a language suffix. The caller adds the
        // "_<lang>.properties" suffix.
        return filePropertiesMap;
    }

    /**
     * Gets the root element of the given export XML.
     *
     * @param exportXml The import/export XML.
     * @return Document root element.
     * @throws ScannerToolException If the document is invalid.
     */
    private static Element getDocumentElement(final String exportXml) throws ScannerToolException {

        final Document document;
        try {
            // Any parse failure, of any type, is reported as an invalid export document.
            document = XmlUtils.createDocument(exportXml);
            // Merges adjacent text nodes so element text is read as a single node.
            document.getDocumentElement().normalize();

            return document.getDocumentElement();

        } catch (final Throwable ex) {

            throw new ScannerToolException(
                    "Export XML document is invalid",
                    ex);
        }
    }

    /**
     * File filter that only allows files with the name format:
     * FootPrints#NameMessages.properties.
     */
    static class InstallerMessagePropertiesFileFilter implements FilenameFilter {

        @Override
        public boolean accept(final File dir, final String name) {

            // Matching depends only on the file name; the directory is ignored.
            NopUtils.unused(dir);

            // The whole name must match, case-sensitively. "FootPrintsErrorMessages.properties"
            // matches but "FootPrintsErrorMessages_es.properties" does not, so generated language
            // files are never rescanned as English sources.
            return name.matches(COMMON_PROPERTIES_FILE_NAME_FILTER_REG_EX);
        }
    }
}
