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
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;
import com.lorlarix.footprints.infrastructure.utility.common.PropertiesFileManager;
import com.lorlarix.footprints.infrastructure.utility.common.SortedProperties;
import com.lorlarix.footprints.infrastructure.utility.common.XmlUtils;
import com.lorlarix.footprints.tool.translation.command.PropertiesFilesMessagesScannerCommand;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.io.FileUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Scanner tool used to parse FootPrints properties files' messages for a given translation namespace
 * such as ResourceBundle properties files used by FootPrints web services.
 *
 * Generally, a single execution the scanner tool operates in one of two modes:
 *
 *  1) Properties Files Parsing Mode
 *
 * This mode is used to scan a set of message properties files and export all their messages
 * to a single XML file.
 *
 *
 *  2) Properties Files Generation Mode
 *
 * This mode is used to generate message properties files from previously translated TranslationImport
 * XML files.  Properties files will be generated for the requested locales, if these locales
 * are found in the previously translated TranslationImport.
 *
 * The generated properties files will be stored in the directory that was designated for the target
 * product by the configuration file for this tool execution.
 *
 */
public class PropertiesFilesMessagesScannerTool {

    /**
     * The same release code is used for every ProductRelease and for the export header.
     */
    private static final String RELEASE_CODE = "1.0.0.0";

    /**
     * Filled with a file name and the first two letters of the locale: "CoreMessages" and "fr_FR"
     * give "CoreMessages_fr.properties".
     */
    private static final String PROPERTIES_OUTPUT_FILE_NAME_FORMAT = "%s_%s.properties";
    private static final String LANGUAGE_PACK_FILE_NAME = "FootPrintsLanguagePack.xml";

    // Program argument name to specify that the program's mode of operation is generating
    // the properties files namespace messages from Language Pack XML files.
    private static final String PROPERTIES_MODE_ARG = "properties";

    private static final String PROGRAM_NAME = PropertiesFilesMessagesScannerTool.class.getCanonicalName();

        // The program argument name to specify the name and path of the configuration file to use
        private static final String CONFIGURATION_ARG = "configuration";

        private static final CommandLineOption[] CMD_LINE_OPTIONS = new CommandLineOption[] {
            new CommandLineOption(
                CONFIGURATION_ARG,
                "The configuration file name to load. Include file path information if the file is not " +
                "in the same location where the scanner tool is executing.",
                true,
                true
            ),
            new CommandLineOption(
                PROPERTIES_MODE_ARG,
                "If specified, the tool will update messages properties files from information in " +
                "the corresponding language XML.",
                false,
                false
            )
        };


    private PropertiesFilesMessagesInfo _propertiesFilesMessagesInfo;

    /**
     * String.matches needs the whole name to match, so "CoreMessages.properties" is scanned but
     * generated files like "CoreMessages_fr.properties" are not.
     */
    private static final String PROPERTIES_FILE_NAME_FILTER_REGEX = ".*Messages\\.properties";


    //
    //
    //      Program execution
    //
    //

    public static void main(String args[]) {

        try {

            // If no arguments are passed in, print the program usage information
            if (args.length == 0) {
                // With no arguments the usage text is thrown, so it is printed by the catch below
                // and the exit status is 1.
                throw new TranslationToolException(CommandLineUtils.getUsageInformation(
                    PROGRAM_NAME, Arrays.asList(CMD_LINE_OPTIONS)
                ));
            }

            // Parse the passed in command line arguments
            Map<String, List<String>> options = null;
            try {
                options = CommandLineUtils.parse(args, CMD_LINE_OPTIONS);
            }
            catch (CommandLineUtilsException ex) {
                throw new Exception(ex);
            }


            // One option is mandatory: the configuration file name to load.
            if (!options.keySet().contains(CONFIGURATION_ARG)) {
                throw new Exception(CommandLineUtils.getUsageInformation(
                    PROGRAM_NAME, Arrays.asList(CMD_LINE_OPTIONS)
                ));
            }

            // Only the first value given for the configuration option is used.
            String configurationFilePath = options.get(CONFIGURATION_ARG).get(0);

            // The flag takes no value; its presence alone selects generation mode.
            boolean isGeneratePropertiesFilesMode = options.keySet().contains(PROPERTIES_MODE_ARG);

            // Load the configuration file
            CombinedScannerToolConfiguration scannerConfiguration = new CombinedScannerToolConfiguration(
                configurationFilePath
            );

            // Run the properties files scanner
            PropertiesFilesMessagesScannerCommand scannerCommand = new PropertiesFilesMessagesScannerCommand(
                scannerConfiguration, isGeneratePropertiesFilesMode
            );

            scannerCommand.execute();


        }
        catch (Throwable ex) {
            System.out.println(
                "\nCould not complete merging of translation export files. Details:\n"
            );
            ex.printStackTrace();
            System.exit(1);
        }

        // Reached only on success, because the catch block exits with status 1.
        System.exit(0);
    }


    //
    //
    //      Class implementation
    //
    //

    /**
     * Creates a new properties files messages scanner tool instance.
     *
     * @param propertiesFilesMessagesInfo  The properties files information to scan
     */
    public PropertiesFilesMessagesScannerTool(PropertiesFilesMessagesInfo propertiesFilesMessagesInfo) {
        _propertiesFilesMessagesInfo = propertiesFilesMessagesInfo;
    }

    /**
     * Scans and exports information from properties files for a given namespace that require translation.
     *
     * The input files are not modified by this operation.  The messages of all scanned files are
     * exported to the configured output XML file.
     *
     * @throws Exception If an error occurs
     */
    public void scanPropertiesFilesMessages() throws Exception {

        // Loop through the directories & files with the properties file messages

        System.out.println(String.format(
            "\nScanning property files location: %s",
            _propertiesFilesMessagesInfo.getPropertiesFilesLocation().getAbsolutePath()
        ));


        // This throws ScannerToolException if the properties location is missing or is not a
        // directory.
        Collection<File> filesToScan = getFilesToScan(_propertiesFilesMessagesInfo.getPropertiesFilesLocation());
        System.out.format("\nFound %d property files to scan:\n", filesToScan.size());

        Properties allMessagesProperties = new Properties();
        int numberOfMessages = 0;

        for (File file : filesToScan) {

            System.out.format("\tScanning: %s\n", file.getName());

            PropertiesConfiguration properties = createPropertiesConfiguration(file.getAbsolutePath());
            // If loading or iteration fails before the first key is read, the error message names
            // the key as "Unknown".
            String currentKey = "Unknown";

            try {
                // Scan the keys and values
                Iterator<String> iterator = properties.getKeys();

                while (iterator.hasNext()) {
                    currentKey = iterator.next();
                    // A value that is not a String fails this cast. The failure is reported with
                    // the key and file below.
                    String value = (String)properties.getProperty(currentKey);

                    // Cuts at the first dot, so "CoreMessages.properties" with key "title" becomes
                    // "CoreMessages.title". Files of the same name in different subfolders share a
                    // prefix, and a later one replaces matching keys.
                    String fileNameSansExtension = file.getName().substring(0, file.getName().indexOf("."));
                    String newKey = String.format("%s.%s", fileNameSansExtension, currentKey);

                    allMessagesProperties.setProperty(newKey, value);
                    // This counts entries read, not distinct keys, so replaced keys are still
                    // counted.
                    ++numberOfMessages;

                }
            }
            catch (Throwable th) {
                throw new ScannerToolException(
                    "Error getting value for property '" + currentKey + "' from file: " + file.getAbsolutePath(), th
                );
            }

        }


        System.out.format("Scanned a total of %d messages\n", numberOfMessages);

        exportToXml(allMessagesProperties);
        System.out.format(
            "Exported results to XML file: %s\n",
            _propertiesFilesMessagesInfo.getOutputFile().getAbsolutePath()
        );
    }

    private void exportToXml(Properties messagesProperties) throws IOException {

        File outXmlFile = _propertiesFilesMessagesInfo.getOutputFile();

        prepateOutputLocationStructure(outXmlFile);

        List<StringResourceValue> values = new ArrayList<>();
        ApplicationElementNamespace nameSpace = new ApplicationElementNamespace(
            _propertiesFilesMessagesInfo.getTranslationNamespace()
        );

        ProductRelease productRelease = new ProductRelease(RELEASE_CODE);

        Set<Object> keys = messagesProperties.keySet();

        // Properties is a hash table, so keys come out in no defined order. Each key becomes an
        // element name in the configured namespace.
        for (Object objectKey : keys) {
            String key = (String) objectKey;
            String literal = messagesProperties.getProperty(key);

            ApplicationElement applicationElement = new ApplicationElement(key, nameSpace, ApplicationElementType.UI_ELEMENT, false);

            ApplicationElementString applicationElementString = new ApplicationElementString(StringUsageType.MESSAGE_TEXT, applicationElement);

            ResourceLocale resourceLocale = new ResourceLocale(key, literal, true);

            StringResourceValue stringResourceValue = new StringResourceValue(
                applicationElementString, resourceLocale, literal, productRelease
            );

            values.add(stringResourceValue);
        }


        // The export is always tagged en_US, whatever language the scanned files hold.
        String xmlContent = TranslationExportManager.exportLocale("en_US", values, RELEASE_CODE);
        FileUtils.writeStringToFile(outXmlFile, xmlContent, CharacterEncoding.UTF_8.toString());
    }

    // Returns the list of source files to scan for translated messages.
    private Collection<File> getFilesToScan(File propertiesFileLocation) {

        Collection<File> filesToScan = new ArrayList<File>();
        PropertiesFilesNamesFilter propertiesFilesNamesFilter = new PropertiesFilesNamesFilter();

        listFilesToScan(propertiesFileLocation, filesToScan, propertiesFilesNamesFilter);

        return filesToScan;
    }

    /**
     * Walks directories depth first and collects matching regular files. A directory that cannot
     * be listed gives null from listFiles and is skipped. A path that does not exist raises
     * IllegalArgumentException.
     */
    private void listFilesToScan(File file, Collection<File> filesToScan, PropertiesFilesNamesFilter fileFilter) {

        if (file.exists()) {

            if (file.isDirectory()) {
                File[] files = file.listFiles();

                if (files != null) {
                    for (File fileInDir : files) {
                        listFilesToScan(fileInDir, filesToScan, fileFilter);
                    }
                }
            }

            // The isFile test keeps out a directory whose name happens to end in
            // "Messages.properties".
            if (file.isFile() && fileFilter.accept(file, file.getName())) {
                Collections.addAll(filesToScan, file);
            }

        }
        else {
            throw new IllegalArgumentException( String.format( "File does not exist or the format is not supported: %s", file.getAbsolutePath() ) );
        }

    }



    /*
     * Creates any directories in the path that do not already exist.
     */
    protected void prepateOutputLocationStructure(File outputFile) {

        String parent = outputFile.getAbsoluteFile().getParent();
        File dir = new File(parent);

        // A failure is only printed; the caller goes on to write the file regardless.
        if (!dir.exists() && !dir.mkdirs()) {
            System.out.println("\nERROR: Could not create directory structure for path: " + outputFile.getAbsolutePath());
        }
    }


    /**
     * Generates property files from previously translated namespace XML files for the
     * configured language locale codes.
     *
     * @throws  ScannerToolException    If an error occurs generating property files
     */
    public void generatePropertyFilesForConfiguredLocales() throws ScannerToolException {

        List<String> allLocales = _propertiesFilesMessagesInfo.getLanguageLocaleCodes();
        generatePropertyFilesForLocales(allLocales);
    }


    private void generatePropertyFilesForLocales(List<String> locales) throws ScannerToolException {

        // Null or empty means English only, so en_US is generated.
        if (locales == null || locales.size() == 0) {
            generatePropertyFilesForLocale("en_US", Collections.singletonList("en_US"));
        }
        else {
            for (String locale : locales) {
                generatePropertyFilesForLocale(locale, locales);
            }
        }
    }

    private void generatePropertyFilesForLocale(String localeCode, List<String> locales) throws ScannerToolException {

        System.out.println(String.format(
            "\nGenerating %s property files for locale %s...",
            _propertiesFilesMessagesInfo.getTranslationNamespace(),
            localeCode
        ));

        try {

            Map<String, Properties> propertiesByFile = getPropertiesByFileFromXml(localeCode);

            // Null (missing language pack directory or XML file) and empty (namespace absent) both
            // only warn, and the locale is skipped without an error.
            if (propertiesByFile == null || propertiesByFile.size() == 0) {
                System.out.println(String.format(
                    "\tWARNING! Found no %s data in Language Pack for locale %s ",
                    _propertiesFilesMessagesInfo.getTranslationNamespace(), localeCode
                ));

                return;
            }

            // Files are written to <translations project>/<namespace>/.
            File outputLocation = new File(
                _propertiesFilesMessagesInfo.getTranslationsProjectLocation(), _propertiesFilesMessagesInfo.getTranslationNamespace()
            );

            if (!outputLocation.exists()) {
                outputLocation.mkdirs();
            }

            for(Map.Entry<String, Properties> entry : propertiesByFile.entrySet()) {

                String fileName = entry.getKey();
                // Only two letters of the locale are kept, unless another locale of this run starts
                // with them: "pt_BR" with "pt_PT" write "_pt_BR" and "_pt_PT" files. A code shorter
                // than two characters throws, and the outer catch wraps it.
                String language = localeCode.substring(0, 2);
                boolean isLanguageShared = locales.stream().filter(locale -> locale.startsWith(language)).distinct().count() > 1;
                String propertyFileName = String.format(PROPERTIES_OUTPUT_FILE_NAME_FORMAT, fileName,
                        isLanguageShared ? localeCode.replace('-', '_') : language);

                Properties properties = entry.getValue();

                // Save the properties to a file
                File outputFile = new File(outputLocation, propertyFileName);
                prepateOutputLocationStructure(outputFile);


                FileOutputStream fstream = null;
                try {
                    fstream = new FileOutputStream(outputFile);

                    System.out.println(String.format("\tGenerating %s", outputFile.getPath()));
                    properties.store(fstream, null);
                }
                catch (IOException ex) {
                    System.out.println(String.format("\nERROR! Unable to generate properties file: %s", outputFile.getPath()));
                    // The outer catch wraps this again, adding the namespace and locale.
                    throw new ScannerToolException(ex);
                }
                finally {
                    if (fstream != null) {
                        // An IOException from close is caught by the outer catch and reported like
                        // a write failure.
                        fstream.close();
                    }
                }
            }

        }
        catch (Throwable th) {
            // Every failure for this locale, including runtime exceptions, is wrapped so the
            // message names the namespace and locale.
            throw new ScannerToolException(
                "Unable to generate " + _propertiesFilesMessagesInfo.getTranslationNamespace() +
                " property files for locale " + localeCode, th
            );
        }

    }

    private Map<String, Properties> getPropertiesByFileFromXml(String localeCode) throws IOException {

        Map<String, Properties> _filePropertiesMap = new HashMap<String, Properties>();

        File languagePackFileLocation = new File(
            _propertiesFilesMessagesInfo.getLanguagePacksLocation(), localeCode
        );

        // The locale code is tried as given first, then with '-' turned into '_': "fr-FR" falls
        // back to "fr_FR".
        if (!languagePackFileLocation.exists()) {

            // Try an alternate locale file format: xx_YY (vs. xx-YY)
            languagePackFileLocation = new File(
                _propertiesFilesMessagesInfo.getLanguagePacksLocation(),
                localeCode.replace('-', '_')
            );
        }

        // If neither directory form exists, null is returned and the caller only warns.
        if (languagePackFileLocation.exists() && languagePackFileLocation.isDirectory()) {

            File xmlInputFile = new File(languagePackFileLocation, LANGUAGE_PACK_FILE_NAME);

            if (!xmlInputFile.exists()) {
                System.out.println(String.format(
                    "The translated XML file, %s, does not exist.", xmlInputFile.getPath()));

                return null;
            }

            String xmlData;
            try {
                System.out.println(String.format("Reading %s", xmlInputFile.getPath()));
                xmlData = FileUtils.readFileToString(xmlInputFile, CharacterEncoding.UTF_8.toString());
            }
            catch (IOException ex) {
                System.out.println(String.format("\nERROR! Unable to read Language Pack: '%s'\n %s", xmlInputFile.getPath(), ex.getMessage()));
                throw ex;
            }

            // Skip any data before the first XML tag character
            int start = xmlData.indexOf('<');
            if (start < 0) {
                System.out.println(String.format("\nERROR! The Language Pack '%s' contains no XML data.", xmlInputFile.getPath()));
                return null;
            }

            if (start != 0) {
                xmlData = xmlData.substring(start);
            }


            TranslationImport translationImport = TranslationXmlReader.createTranslationImport(xmlData);

            String xmlInputFileLocaleCode = translationImport.getLocaleCode();
            String specifiedLocaleCode = localeCode.replace('-', '_');

            // Check if the XML file has the same locale name as the directory name
            if (!specifiedLocaleCode.equalsIgnoreCase(xmlInputFileLocaleCode)) {

                System.out.println(String.format(
                    "WARNING! The translated XML input file, %s, has a different language code: %s " +
                    "than the one specified: %s\n",
                    xmlInputFile.getName(), xmlInputFileLocaleCode, specifiedLocaleCode
                ));
            }

            List<TranslationApplicationElementNamespace> applicationElementNamespaces = 
                translationImport.getApplicationElementNamespaces();

            // Remembers the file of the previous element so that consecutive elements from the
            // same file skip the map lookup.
            String lastFileName = "";

            for (TranslationApplicationElementNamespace namespace : applicationElementNamespaces) {

                // Only generate properties for the requested namespace
                if (namespace.getName().equalsIgnoreCase(_propertiesFilesMessagesInfo.getTranslationNamespace())) {

                    Properties messageFileProperties = null;

                    List<TranslationApplicationElement> appElements = namespace.getApplicationElements();

                    for (TranslationApplicationElement appElement : appElements) {

                        String appElementName = appElement.getName();
                        // "CoreMessages.title" splits into file "CoreMessages" and property
                        // "title". A name without a '.' makes substring throw.
                        String propertiesFileName = appElementName.substring(0, appElementName.indexOf('.'));

                        if (!propertiesFileName.equals(lastFileName)) {
                            lastFileName = propertiesFileName;

                            // Get or create the properties for the properties file
                            messageFileProperties = _filePropertiesMap.get(propertiesFileName);

                            if (messageFileProperties == null) {
                                // Use SortedProperties so the output is written in key order
                                messageFileProperties = new SortedProperties();
                                _filePropertiesMap.put(propertiesFileName, messageFileProperties);
                            }
                        }

                        String propertyName = appElementName.substring(
                            appElementName.indexOf('.') + 1
                        );

                        // Only the first localized string is used; an element with none throws
                        // IndexOutOfBoundsException.
                        TranslationLocalizedString localizedString =
                            appElement.getLocalizedStrings().get(0);

                        String propertyValue = localizedString.getValue();

                        // If two elements give the same property name, the later value replaces
                        // the earlier one.
                        messageFileProperties.put(propertyName, propertyValue);
                    }
                }
            }


            return _filePropertiesMap;

        }
        else {
            System.out.println(String.format(
                "\nERROR! Cannot import language pack because the directory %s does not exist.",
                languagePackFileLocation.getName()
            ));

            return null;
        }
    }




    //
    //
    //      Other
    //
    //

    static class PropertiesFilesNamesFilter implements FilenameFilter {

        @Override
        public boolean accept(File dir, String name) {

            // Only the name decides; the directory argument is ignored.
            NopUtils.unused(dir);
            return name.matches(PROPERTIES_FILE_NAME_FILTER_REGEX);
        }
    }

    private static Element getDocumentElement(String exportXml) throws ScannerToolException {

        try {
            Document document = XmlUtils.createDocument(exportXml);

            document.getDocumentElement().normalize();

            return document.getDocumentElement();
        }
        catch (Throwable ex) {
            throw new ScannerToolException("Export XML document is invalid", ex);
        }
    }


    private PropertiesConfiguration createPropertiesConfiguration(String propertiesFilePath) throws Exception {
        PropertiesFileManager propertiesManager = new PropertiesFileManager();

        return propertiesManager.load(propertiesFilePath);
    }

}
