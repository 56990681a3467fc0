/*
 * Reads command-line options and runs one of three jobs: an XML export of error codes for
 * translation, a tab-delimited text export, or Java properties files built from translated
 * language packs. The two export jobs follow one path. A Spring context is started, the classpath
 * is scanned for direct subclasses of ErrorCode, and each class's ErrorCode-typed fields are
 * checked for a well-formed ErrorCodeValue annotation. The result is written only when no
 * validation error was recorded. Classes, valid codes and error messages all collect in one
 * results object, and main reads it to set the exit status. The properties job skips scanning and
 * instead reads each locale's language pack directory under the input location.
 */
package com.lorlarix.footprints.tool.translation;

import com.lorlarix.footprints.core.domain.core.ResourceLocale;
import com.lorlarix.footprints.core.domain.core.StringResourceValue;
import com.lorlarix.footprints.core.translation.TranslationExportManager;
import com.lorlarix.footprints.core.translation.TranslationStringHelper;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;
import com.lorlarix.footprints.infrastructure.utility.common.BootstrapUtils;
import com.lorlarix.footprints.infrastructure.utility.common.CharacterEncoding;
import com.lorlarix.footprints.infrastructure.utility.common.CommandLineOption;
import com.lorlarix.footprints.infrastructure.utility.common.CommandLineUtils;
import com.lorlarix.footprints.infrastructure.utility.common.CommandLineUtilsException;
import com.lorlarix.footprints.infrastructure.utility.common.LocaleConstants;
import com.lorlarix.footprints.infrastructure.InfrastructureSpringContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.type.filter.AssignableTypeFilter;

/**
 * Scan, validate and export all defined ErrorCodes for the application. Also export to XML file for translation.
 */
public final class ErrorCodeScannerTool {
    // constants
    private static final String ENGLISH_LOCALE_NAME = "English - United States";
    /**
     * Used both as the type filter for the classpath scan and as the superclass a scanned class
     * must extend directly; it is also always listed itself.
     */
    private static final Class<?> TOP_CLASS = ErrorCode.class;
    /**
     * Base location handed to the classpath component scan; only candidates found under it are
     * considered.
     */
    private static final String SCAN_PACKAGE_NAME = "com/lorlarix/footprints";
    /**
     * Each text output line is facility, tab, code, tab, message, newline.
     */
    private static final String TEXT_OUTPUT_FIELD_DELIMITER = "\t";
    private static final String TEXT_OUTPUT_LINE_TERMINATOR = "\n";

    /** the following enum defines the operating modes. */
    private enum MODE {
        /**
         * Chosen when neither the text flag nor the properties flag is present.
         */
        XML,
        TEXT,
        PROPERTIES
    };

    // main program
    private static final String PROGRAM_NAME = ErrorCodeScannerTool.class.getCanonicalName();

    // Command line arguments
    private static final String INPUT_LOCATION_ARG = "inputlocation";
    private static final String OUTPUT_LOCATION_ARG = "outputlocation";
    private static final String APP_VERSION_ARG = "version";
    private static final String OUTPUT_TO_XML_MODE_ARG = "xml";
    /**
     * When both the text flag and the properties flag are given, text wins because
     * getProcessingMode checks it first.
     */
    private static final String OUTPUT_TO_TEXT_MODE_ARG = "text";
    private static final String OUTPUT_TO_PROPERTIES_MODE_ARG = "properties";
    /**
     * Locale processed in properties mode when neither "all" nor "lang" is supplied.
     */
    private static final String DEFAULT_LOCAL_CODE = "en_US";
    /**
     * Namespace inside each language pack whose elements become the keys and values of the
     * properties file.
     */
    private static final String INFRASTRUCTURE_ERROR = "Infrastructure.Error";

    // command line options
    private static final String LANG_CODE_ARG = "lang";
    /**
     * Takes precedence over "lang" when both are supplied.
     */
    private static final String ALL_LANG_ARG = "all";

    // our command line options
    private static final CommandLineOption[] CMD_LINE_OPTIONS = {
        new CommandLineOption(
            INPUT_LOCATION_ARG,
            "You must supply location to process. This directory should contain subdirectories"
                + "named with the locale code of their language pack file.",
            false, true),
        new CommandLineOption(
            OUTPUT_LOCATION_ARG, "You must supply location where to create the output.",
            false, true),
        new CommandLineOption(
            APP_VERSION_ARG, "(XML mode only) You must supply application version.",
            false, true),
        new CommandLineOption(
            OUTPUT_TO_TEXT_MODE_ARG, "If supplied, the error codes will be output to a tab delimited text file "
                + "for import into the support database's error tables.",
            false, false),
        new CommandLineOption(
            OUTPUT_TO_XML_MODE_ARG, "(Default) If supplied, the error codes will be output to an XML file for "
                + "translation.",
            false, false),
        new CommandLineOption(
            OUTPUT_TO_PROPERTIES_MODE_ARG, "If supplied, the error codes will be output to a translated errorcode "
                + "properties file.",
            false, false),
        new CommandLineOption(
            LANG_CODE_ARG,
            "If running in output mode, you can specify a language code to process. If no "
                + "code is specified, en_US will be processed by default",
            false, true),
        new CommandLineOption(
            ALL_LANG_ARG, "If running in output mode, you can specify 'all' to process all languages.",
            false, false)
    };

    // output file names
    private static final String XML_OUTPUT_FILE_NAME = "error-code-export.xml";
    private static final String TEXT_OUTPUT_FILE_NAME = "error-code-export.txt";
    /**
     * The %s becomes the two-letter language, or the full locale code with underscores when
     * another locale in the same run shares that language.
     */
    private static final String PROPERTIES_OUTPUT_FILE_NAME_FORMAT = "errorcode_%s.properties";

    /**
     * Expected inside each locale's subdirectory of the input location.
     */
    private static final String XML_LANGUAGE_PACK_NAME = "FootPrintsLanguagePack.xml";

    // private instance variables
    private File _outputLocation;
    /**
     * Set only in properties mode; the export modes never read it.
     */
    private File _inputLocation;
    /**
     * Set only by scanErrorCodesToXML and stamped on every exported string value.
     */
    private String _appVersion;
    /**
     * Overwritten by scan from its parameter, so it decides which classes the name filter skips.
     */
    private boolean _includeTestErrorCodes;
    /**
     * Created only by scanErrorCodes, so it stays null in properties mode; closeSpringContext
     * checks for that.
     */
    private ClassPathXmlApplicationContext _springContext;
    /**
     * Never cleared, so a second run on the same instance adds to the classes, codes and errors of
     * the first.
     */
    private final ErrorCodeScannerResults _scannerResults = new ErrorCodeScannerResults();

    /**
     * Only has an effect for callers that start at scanErrorCodes or scanErrorCodesToXML, because
     * scan replaces the value with its own parameter.
     */
    protected void setIncludeTestErrorCodes(boolean includeTestErrorCodes) {
        _includeTestErrorCodes = includeTestErrorCodes;
    }

    public ErrorCodeScannerResults getScannerResults() {
        return _scannerResults;
    }

    private void initializeSpringContext() throws IOException {
        System.out.println("Initializing the Spring Context...\n");

        String contextConfig = "errorcodescanner-beans.xml";

        // Kept in a field so main can close it after scanning, whatever the outcome.
        _springContext = InfrastructureSpringContext.createContext(contextConfig);
    }

    void closeSpringContext() {
        if (_springContext != null) {
            _springContext.close();
        }
    }

    /**
     * Exit status is 1 when an exception escapes or when scanning recorded errors, and 0
     * otherwise. In the non-exception path the context is closed before the status is decided.
     */
    public static void main(String[] args) {
        ErrorCodeScannerTool scanner = null;
        boolean thereWereScanningErrors = false;
        try {
            scanner = new ErrorCodeScannerTool();
            scanner.scan(args, false);
            thereWereScanningErrors = scanner.hasErrors();
        } catch (Throwable th) {
            System.out.println("\nERROR! Could not complete scanning of Error Codes. Details:\n");
            th.printStackTrace();
            System.exit(1);
        } finally {
            if (scanner != null) {
                scanner.closeSpringContext();
            }
        }

        if (thereWereScanningErrors) {
            System.out.println("\nERROR! Could not successfully complete scanning of Error Codes.");
            System.exit(1);
        }
        System.out.println("\nCompleted processing Error Codes.\n");
        System.exit(0);
    }

    /**
     * Scan for Error Code classes that need to be exported for translation (or as a text file for the Support database)
     *
     * @param args                       Key/Value command-line arguments controlling the functionality of the tool
     * @param includeTestErrorCodes      A flag indicating whether or not to include test error codes
     *
     * @throws Exception                 The arguments are missing or invalid, or the processing failed
     */
    protected void scan(String[] args, boolean includeTestErrorCodes) throws Exception {
        _includeTestErrorCodes = includeTestErrorCodes;
        // A null array does nothing at all, while an empty array fails with the usage text.
        if (args != null) {

            if (args.length == 0) {
                throw new TranslationToolException(
                    CommandLineUtils.getUsageInformation(
                        PROGRAM_NAME,
                        Arrays.asList(CMD_LINE_OPTIONS)));
            }

            Map<String, List<String>> options;
            try {
                // Parsing failures are wrapped so callers only deal with a plain Exception.
                options = CommandLineUtils.parse(args, CMD_LINE_OPTIONS);
            } catch (CommandLineUtilsException ex) {
                throw new Exception(ex);
            }

            // must supply output location argument
            if (!options.keySet().contains(OUTPUT_LOCATION_ARG)) {
                // output location is required
                throw new Exception(
                    CommandLineUtils.getUsageInformation(PROGRAM_NAME, Arrays.asList(CMD_LINE_OPTIONS)));
            }
            // The output location is required in every mode; only its first value is used.
            String outputLocation = options.get(OUTPUT_LOCATION_ARG).get(0);

            // With no mode flag the tool defaults to XML, which additionally requires the version
            // option.
            MODE mode = this.getProcessingMode(options);

            if (mode == MODE.PROPERTIES) {
                // must supply input location argument
                if (!options.keySet().contains(INPUT_LOCATION_ARG)) {
                    throw new Exception(
                        CommandLineUtils.getUsageInformation(PROGRAM_NAME, Arrays.asList(CMD_LINE_OPTIONS)));
                }
                String inputLocation = options.get(INPUT_LOCATION_ARG).get(0);

                // process supplied locals
                boolean isAllLocales = false;
                List<String> locales = null;
                // "all" wins over "lang". "lang" may carry several codes. With neither, locales
                // stays null and exportToPropertiesFiles falls back to en_US.
                if (options.keySet().contains(ALL_LANG_ARG)) {
                    isAllLocales = true;
                } else if (options.keySet().contains(LANG_CODE_ARG)) {
                    locales = options.get(LANG_CODE_ARG);
                }
                createPropertiesFileFromLanguagePack(outputLocation, inputLocation, isAllLocales, locales);
            } else if (mode == MODE.TEXT) {
                scanErrorCodesToTextFile(outputLocation);
            } else {
                // must supply app version argument
                if (!options.keySet().contains(APP_VERSION_ARG)) {
                    // The application version is required only in XML mode.
                    throw new Exception(
                        CommandLineUtils.getUsageInformation(PROGRAM_NAME, Arrays.asList(CMD_LINE_OPTIONS)));
                }
                String appVersion = options.get(APP_VERSION_ARG).get(0);
                scanErrorCodesToXML(appVersion, outputLocation);
            }
        }
    }

    /**
     * Process the Error Codes into a properties file for the given locale(s).
     *
     * @param outputLocation    The path to the directory where the property file(s) will be created
     * @param inputLocation     The path to the input directory that contains the language pack files
     * @param isAllLocales      boolean flag indicating whether to process ALL available locales
     * @param localeSubset      A subset of locales to process. May be null which defaults to en_US only.
     *
     * @throws IOException   We were unable to read the language packs or write the property files
     * @throws ScannerToolException  The input directory does not exist
     */
    private void createPropertiesFileFromLanguagePack(
        String outputLocation,
        String inputLocation,
        boolean isAllLocales,
        List<String> localeSubset) throws IOException, ScannerToolException {
        _outputLocation = new File(outputLocation);

        _inputLocation = new File(inputLocation);
        // Checked once, before any locale is processed, so a bad path fails the whole run with the
        // usage text instead of producing one message per locale.
        if (!_inputLocation.exists() || !_inputLocation.isDirectory()) {
            System.out.println(
                String.format(
                    "\nERROR! The \"%s\" directory:%s does not exist.\n",
                    INPUT_LOCATION_ARG, _inputLocation.getName()));
            String usage = CommandLineUtils.getUsageInformation(PROGRAM_NAME, Arrays.asList(CMD_LINE_OPTIONS));
            throw new ScannerToolException(usage);
        }
        this.exportToPropertiesFiles(isAllLocales, localeSubset);
    }

    private void scanErrorCodesToTextFile(String outputLocation) throws IOException {
        System.out.println("\nScanning Error Codes for export to text file...");

        _outputLocation = new File(outputLocation);

        // Scanning must come first because the export reads the valid codes it collects; the
        // report afterwards lists the errors that blocked the export.
        this.scanErrorCodes();

        this.exportToTextFile();

        this.reportInvalidErrorCodes();
    }

    public void scanErrorCodesToXML(String appVersion, String outputLocation) throws IOException {
        System.out.println("\nScanning Error Codes for export to XML...");

        _appVersion = appVersion;
        _outputLocation = new File(outputLocation);

        // Same scan as text mode; only the writer differs.
        this.scanErrorCodes();

        this.exportToTranslationsXml();

        this.reportInvalidErrorCodes();
    }

    /**
     * Order matters: the Spring context first, then the list of classes, then field validation
     * over that list.
     */
    protected void scanErrorCodes() throws IOException {
        // initialize Spring context
        this.initializeSpringContext();

        // create the list of Error Code classes
        this.createErrorCodeList();

        // process the list
        this.processErrorCodeList();
    }

    private MODE getProcessingMode(Map<String, List<String>> options) {
        MODE mode = MODE.XML;
        // Text is tested before properties, which decides the mode when both flags are present.
        if (options.keySet().contains(OUTPUT_TO_TEXT_MODE_ARG)) {
            mode = MODE.TEXT;
        } else if (options.keySet().contains(OUTPUT_TO_PROPERTIES_MODE_ARG)) {
            mode = MODE.PROPERTIES;
        }
        return mode;
    }

    private void createErrorCodeList() {
        // always include the top ErrorCode class itself
        this.getScannerResults().addErrorCodeClass(TOP_CLASS);

        // Passing false disables the default component filters, so the assignable-type filter
        // alone selects candidates.
        ClassPathScanningCandidateComponentProvider provider = new ClassPathScanningCandidateComponentProvider(false);
        provider.addIncludeFilter(new AssignableTypeFilter(TOP_CLASS));
        Set<BeanDefinition> components = provider.findCandidateComponents(SCAN_PACKAGE_NAME);

        // loop through all of the classes
        for (BeanDefinition component : components) {
            try {
                String errorCodeName = component.getBeanClassName();

                // is this an Error Code that we want to export?
                if (!_includeTestErrorCodes && errorCodeName.contains("Test")) {
                    continue;
                }

                // Assignable classes whose name lacks "ErrorCode" are only printed; their fields
                // are never validated.
                if (errorCodeName.contains("ErrorCode")) {
                    Class cls = Class.forName(errorCodeName);

                    // add only direct subclasses of the top class
                    if (cls.getSuperclass().equals(TOP_CLASS)) {
                        this.getScannerResults().addErrorCodeClass(cls);
                    }
                } else {
                    System.out.println("\nNon-ErrorCode class found: " + errorCodeName);
                }
            } catch (ClassNotFoundException ex) {
                // An unloadable class is recorded as an error message instead of stopping the scan
                // of the rest.
                this.getScannerResults().addErrorMessage("Cannot find class: " + component.getBeanClassName());
            }
        }
    }

    private void processErrorCodeList() {
        // Each listed class, including ErrorCode itself, has its declared fields validated.
        for (Class errorCodeClass : this.getScannerResults().getErrorCodeClasses()) {
            this.extractClassInfo(errorCodeClass);
        }
    }

    private void extractClassInfo(Class errorCodeClass) {
        Field[] fields = errorCodeClass.getDeclaredFields();

        for (Field field : fields) {
            // determine if this is an ErrorCode declaration
            if (field.getType().equals(errorCodeClass) || field.getType().equals(ErrorCode.class)) {
                // if so, then validate it and generate a list
                this.validateErrorCodeField(field, errorCodeClass);
            }
        }
    }

    /**
     * Records at most one message per field, or one valid code. A missing annotation, a malformed
     * code or a blank default message each stop the check. A blank code is reported only after the
     * message is checked, so both problems can share one message.
     */
    private void validateErrorCodeField(Field field, Class errorCodeClass) {
        ErrorCodeValue annotation = field.getAnnotation(ErrorCodeValue.class);
        StringBuilder errorMessage = new StringBuilder();
        if (annotation == null) {
            // Produces text such as "class X has no annotation specified for field :NAME".
            errorMessage.append(errorCodeClass.toString()).append(" has no annotation specified for field :");
            try {
                String fieldName = field.getName();
                errorMessage.append(fieldName);
            } catch (Throwable ex) {
                this.getScannerResults().addErrorMessage(errorCodeClass, ex.getMessage());
            }

            this.getScannerResults().addErrorMessage(errorCodeClass, errorMessage.toString());
            return;
        }

        if (StringUtils.isBlank(annotation.code())) {
            errorMessage.append("No value specified.");
        } else if (StringUtils.countMatches(annotation.code(), ".") != 2) {
            errorMessage.append("Invalid category namespace pattern: " + annotation.code());
            this.getScannerResults().addErrorMessage(errorCodeClass, errorMessage.toString());
            return;
        }

        if (StringUtils.isBlank(annotation.defaultMessage())) {
            // When the code and the message are both blank, the recorded text reads "No value
            // specified., No default error message specified."
            if (errorMessage.length() > 0) {
                errorMessage.append(", ");
            }
            errorMessage.append("No default error message specified.");
            this.getScannerResults().addErrorMessage(errorCodeClass, errorMessage.toString());
            return;
        }

        // a blank code is still an error even when a default message is present
        if (errorMessage.length() > 0) {
            this.getScannerResults().addErrorMessage(errorCodeClass, errorMessage.toString());
            return;
        }

        // everything passed
        this.getScannerResults().addValidErrorCode(errorCodeClass, annotation.code(), annotation.defaultMessage());
    }

    private void reportInvalidErrorCodes() {
        int numberOfErrors = this.getNumberOfErrorMessages();
        // Pad width is the count divided by 10. With 25 errors the width is 2, so "1" prints as "
        // 1". With fewer than 10 errors the width is 0 and nothing is padded.
        int modulus = numberOfErrors / 10;

        // display validation errors
        if (numberOfErrors > 0) {
            System.out.println("\nERROR! Found " + numberOfErrors + " invalid Error Codes\n");
            int count = 1;
            for (String error : this.getScannerResults().getErrorMessages()) {
                String leader = StringUtils.leftPad("" + count, modulus);
                System.out.println(leader + ". " + error);
                count++;
            }
        }
    }

    /**
     * Drives the count in the error report.
     */
    protected int getNumberOfErrorMessages() {
        return this.getScannerResults().getErrorMessages().size();
    }

    /**
     * main uses this after scan to choose exit status 1.
     */
    public boolean hasErrors() {
        return this.getScannerResults().hasErrors();
    }

    /**
     * Export properties file(s).
     *
     * @throws IOException   We were unable to write the properties file for some reason
     */
    private void exportToPropertiesFiles(boolean isAllLanguageCodes, List<String> locales) throws IOException {
        System.out.println("Generating Error Codes property files...");

        try {
            if (isAllLanguageCodes) {
                this.generatePropertyFilesForAllLocales();
            } else if (locales == null || locales.size() == 0) {
                // Passing a one-element list makes the language unshared, so the file is
                // errorcode_en.properties.
                this.generatePropertyFilesForLocale(DEFAULT_LOCAL_CODE, Collections.singletonList(DEFAULT_LOCAL_CODE));
            } else {
                this.generatePropertyFilesForLocales(locales);
            }
        } catch (IOException ex) {
            // Logged here, then rethrown so scan fails and main exits with status 1.
            System.out.println("Failed: Unable to create property files\n");
            throw ex;
        }

        System.out.println("\nProperty file generation complete");
        System.out.println("\nOutput directory: " + _outputLocation.getAbsolutePath());
    }

    private void generatePropertyFilesForAllLocales() throws IOException {
        // Every supported locale goes through the same per-locale path as an explicit list.
        List<String> localeCodes = LocaleConstants.getSupportedLocales();

        this.generatePropertyFilesForLocales(localeCodes);
    }

    private void generatePropertyFilesForLocales(List<String> localeCodes) throws IOException {
        for (String localeCode : localeCodes) {
            // The whole list is passed so each call can tell whether another locale in this run
            // shares its language.
            this.generatePropertyFilesForLocale(localeCode, localeCodes);
        }
    }

    /**
     * Generate a Java properties file for the given localeCode.
     *
     * @param localeCode                             The locale code to process
     * @param localeCodes                            All locale codes of this run, to tell whether another one shares the language
     *
     * @throws IOException                           We were unable to write the properties file for some reason
     */
    private void generatePropertyFilesForLocale(String localeCode, List<String> localeCodes) throws IOException {
        // get properties
        Properties properties = this.getPropertiesFromXml(localeCode);
        // A null result means a missing directory, a missing pack or a pack without XML was
        // already reported. That locale gets no file and the loop carries on with the others.
        if (properties == null) {
            // something failed and we've already printed out at least one error message
            return;
        }

        // build file name: two letters of the locale, or the whole code when another locale of this run shares them
        String language = localeCode.substring(0, 2);
        // The current locale always matches itself, so only a second distinct code with the same
        // first two letters makes this true. With "pt-BR" and "pt-PT" the files become
        // errorcode_pt_BR.properties and errorcode_pt_PT.properties; "de-DE" alone gives
        // errorcode_de.properties.
        boolean isLanguageShared = localeCodes.stream().filter(locale -> locale.startsWith(language)).distinct().count() > 1;
        String propertyFileName = String.format(PROPERTIES_OUTPUT_FILE_NAME_FORMAT, isLanguageShared ? localeCode.replace('-', '_') : language);

        // output properties to file
        File outputFile = new File(_outputLocation, propertyFileName);

        // output properties
        FileOutputStream fstream = null;
        try {
            fstream = new FileOutputStream(outputFile);
            System.out.println(String.format("\tGenerating %s", outputFile.getAbsolutePath()));
            properties.store(fstream, null);
        } catch (IOException ex) {
            System.out.println(
                String.format("\nERROR! Unable to generate: '%s'\n%s", outputFile.getName(), ex.getLocalizedMessage()));
            throw ex;
        } finally {
            if (fstream != null) {
                // Closed in finally so a failed store still releases the file handle before the
                // exception propagates.
                fstream.close();
            }
        }
    }

    /**
     * Create a properties object from the specified XML file parameter. This method validates some application
     * specific requirements as well.
     *
     * @param localeCode                  The locale to process
     *
     * @throws IOException      An IO failure occurred with the file
     */
    private Properties getPropertiesFromXml(String localeCode) throws IOException {
        // Looks for a directory named exactly after the locale, then falls back to the underscore
        // form, so "en-US" also finds "en_US".
        File languagePackFileLocation = new File(_inputLocation, localeCode);
        if (!languagePackFileLocation.exists()) {
            // try again with an underscore
            languagePackFileLocation = new File(_inputLocation, localeCode.replace('-', '_'));
        }

        if (!languagePackFileLocation.exists() || !languagePackFileLocation.isDirectory()) {
            System.out.println(
                String.format(
                    "\nERROR! Cannot import language pack because the directory:" + "%s does not exist ",
                    languagePackFileLocation.getName()));
            return null;
        }

        File xmlInputFile = new File(languagePackFileLocation, XML_LANGUAGE_PACK_NAME);
        if (!xmlInputFile.exists()) {
            System.out.println(String.format("The translated XML file '%s' does not exist.", xmlInputFile.getAbsolutePath()));
            return null;
        }

        String xmlData;
        try {
            System.out.println(String.format("Reading Language Pack: %s", xmlInputFile.getPath()));
            xmlData = FileUtils.readFileToString(xmlInputFile, CharacterEncoding.UTF_8.toString());
        } catch (IOException ex) {
            System.out.println(
                String.format("\nERROR! Unable to read Language Pack: '%s'\n %s", xmlInputFile.getPath(), ex.getMessage()));
            throw ex;
        }

        // convert to translation import
        int start = xmlData.indexOf('<');
        if (start < 0) {
            System.out.println(
                String.format("\nERROR! The Language Pack '%s' contains no XML data.", xmlInputFile.getPath()));
            return null;
        }
        if (start != 0) {
            xmlData = xmlData.substring(start);
        }
        TranslationImport translationImport = TranslationXmlReader.createTranslationImport(xmlData);

        // validate localeCode is the same as the parameter we were given
        String xmlInputFileLocaleCode = translationImport.getLocaleCode();
        String specifiedLocaleCode = localeCode.replace('-', '_');
        // Compared case-insensitively after turning '-' into '_'; a mismatch only warns and the
        // pack is still used.
        if (!specifiedLocaleCode.equalsIgnoreCase(xmlInputFileLocaleCode)) {
            System.out.println(
                String.format(
                    "WARNING! the translated XML input file, %s, has a different language code:" +
                    " %s than the one specified: %s\n", xmlInputFile.getName(), xmlInputFileLocaleCode, specifiedLocaleCode));
        }

        // get the properties
        TranslationApplicationElementNamespace appNamespace =
            translationImport.getApplicationElementNamespace(INFRASTRUCTURE_ERROR);
        Properties properties = new Properties();
        // Each element of the error namespace becomes one property keyed by its name.
        List<TranslationApplicationElement> appElements = appNamespace.getApplicationElements();
        for (TranslationApplicationElement appElement : appElements) {
            String propertyName = appElement.getName();
            // Only the first localized string of each element is used as the value.
            TranslationLocalizedString localizedString = appElement.getLocalizedStrings().get(0);
            String propertyValue = localizedString.getValue();
            properties.put(propertyName, propertyValue);
        }

        return properties;
    }

    private void exportToTranslationsXml() throws IOException {
        // Any recorded error, even from a single field, blocks the whole file, and nothing is
        // written.
        if (this.getScannerResults().hasErrors() || _outputLocation == null) {
            System.out.println("\nERROR! Error Codes not exported because of validation error(s).");
            return;
        }

        List<StringResourceValue> values = new ArrayList<StringResourceValue>();
        for (String errorCode : this.getScannerResults().getValidErrorCodes().keySet()) {
            String message = this.getScannerResults().getValidErrorCodes().get(errorCode);

            // Every code is tagged with the system locale code under the English display name and
            // the supplied application version.
            values.add(
                TranslationStringHelper.createStringValue(
                    errorCode, message,
                    new ResourceLocale(BootstrapUtils.getSystemLocaleCode(), ENGLISH_LOCALE_NAME, true),
                    _appVersion));
        }
        System.out.println("\nNumber of Error Codes found: " + values.size());

        // export to XML
        String xmlExport = TranslationExportManager.exportLocale(BootstrapUtils.getSystemLocaleCode(), values, _appVersion);
        // Validate.notNull throws a NullPointerException with this message when the export manager
        // returns null.
        Validate.notNull(xmlExport, "Locale export was not specified in environment properties.");

        File outputFile = new File(_outputLocation, XML_OUTPUT_FILE_NAME);
        System.out.println("Exporting results to file: " + outputFile.getAbsolutePath());
        // Replaces any earlier export at the same path.
        FileUtils.writeStringToFile(outputFile, xmlExport, CharacterEncoding.UTF_8.toString());
    }

    private void exportToTextFile() throws IOException {
        if (this.getScannerResults().hasErrors() || _outputLocation == null) {
            System.out.println("\nERROR! Error Codes not exported because of validation error(s).");
            return;
        }

        StringBuilder sb = new StringBuilder();
        // Counts lines written, since the builder alone gives no total.
        long errorCodeCount = 0;

        for (String errorCode : this.getScannerResults().getValidErrorCodes().keySet()) {
            // Splits at the last dot: "Infrastructure.Error.Timeout" gives facility
            // "Infrastructure.Error" and code "Timeout".
            String facility = errorCode.substring(0, errorCode.lastIndexOf('.'));
            String code = errorCode.substring(errorCode.lastIndexOf('.') + 1);
            String message = this.getScannerResults().getValidErrorCodes().get(errorCode);

            sb.append(facility);
            sb.append(TEXT_OUTPUT_FIELD_DELIMITER);
            sb.append(code);
            sb.append(TEXT_OUTPUT_FIELD_DELIMITER);
            sb.append(message);
            sb.append(TEXT_OUTPUT_LINE_TERMINATOR);
            errorCodeCount++;
        }
        System.out.println("\nNumber of Error Codes found: " + errorCodeCount);

        // export to text
        File outputFile = new File(_outputLocation, TEXT_OUTPUT_FILE_NAME);
        System.out.println("Exporting results to file: " + outputFile.getAbsolutePath());
        // Written as UTF-8, one line per valid code.
        FileUtils.writeStringToFile(outputFile, sb.toString(), CharacterEncoding.UTF_8.toString());
    }
}
