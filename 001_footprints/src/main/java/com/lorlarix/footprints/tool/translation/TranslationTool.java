/*
 * Command-line tool that can create a new locale record through TranslationService, import
 * language pack XML files from per-locale subdirectories of a location directory, or do both.
 * executeTool drives a run: it fetches the service bean, calls init to parse and check the
 * arguments, then runs the creation step before the import step. The fields _mode, _location and
 * _translationService are set in executeTool and init and are read by the helper methods, so those
 * helpers depend on init having run first. Before each import, the XML text is trimmed to its
 * first '<' and loses its analytics namespace elements.
 */
package com.lorlarix.footprints.tool.translation;

import com.lorlarix.footprints.core.domain.core.ResourceLocale;
import com.lorlarix.footprints.core.translation.TranslationService;
import com.lorlarix.footprints.infrastructure.utility.common.CharacterEncoding;
import com.lorlarix.footprints.infrastructure.utility.common.CommandLineOption;
import com.lorlarix.footprints.infrastructure.utility.common.CommandLineUtils;
import com.lorlarix.footprints.infrastructure.utility.common.CommandLineUtilsException;
import com.lorlarix.footprints.infrastructure.utility.common.XmlUtils;
import com.lorlarix.footprints.tool.BaseApplicationTool;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.time.StopWatch;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The TranslationTool class can be used to load existing translations from a translation file or
 * to create new languages.
 */
public final class TranslationTool extends BaseApplicationTool { 
    private static final String  CONTEXT_FILE_NAME = "translationtool-beans.xml";

    /**
     * getProcessingMode chooses among these: LOAD is the default, NEW_LANGUAGE when only
     * createnewlanguage is given, and LOAD_AND_NEW_LANGUAGE when both flags are given.
     */
    private enum MODE { LOAD, NEW_LANGUAGE, LOAD_AND_NEW_LANGUAGE }
    static final String PROGRAM_NAME = TranslationTool.class.getCanonicalName();
    private static final String LOCATION_ARG = "location";
    private static final String LANG_CODE_ARG = "lang";
    private static final String ALL_LANG_ARG = "all";
    private static final String NEW_LANGUAGE_MODE_ARG = "createnewlanguage";
    private static final String LOAD_LANGUAGE_MODE_ARG = "load";
    private static final String NEW_LANGUAGE_CODE_ARG = "newlanguagecode";
    private static final String NEW_LANGUAGE_NAME_ARG = "newlanguagename";

    private static final String ANALYTICS_NAMESPACE_NAME = "analytics";
    private static final String ANALYTICS_THIRDPARTY_NAMESPACE_NAME = "analytics.ThirdParty.Logi";

    /**
     * init uses the same table to parse the arguments and to build the usage text in every
     * argument error. Only the first value is read for location, lang (when a single code is
     * wanted), newlanguagecode and newlanguagename.
     */
    static final CommandLineOption[] CMD_LINE_OPTIONS = {        
        new CommandLineOption(NEW_LANGUAGE_MODE_ARG, "If supplied, a new language will be created according to the command lines '-newlanguagecode' and '-newlanguagename'.", false, false),
        new CommandLineOption(LOAD_LANGUAGE_MODE_ARG, "(Default) If supplied, a new language will be loaded.", false, false),
        new CommandLineOption(LOCATION_ARG, "You can supply a location to process when loading a language. This directory should contain subdirectories named with the locale code of their language pack file.", false, true),
        new CommandLineOption(LANG_CODE_ARG, "You can specify a language code to process. If no code was specified, en_US will be processed by default", false, true),
        new CommandLineOption(ALL_LANG_ARG, "You can specify 'all' to process all languages.", false, false),                
        new CommandLineOption(NEW_LANGUAGE_CODE_ARG, "You can create a new language by specifying its code.", false, true),
        new CommandLineOption(NEW_LANGUAGE_NAME_ARG, "You can create a new language by specifying its name.", false, true),        
    };
    /**
     * Looked for inside each locale's subdirectory of _location.
     */
    public static final String INPUT_FILE_NAME = "FootPrintsLanguagePack.xml";

    /**
     * Set by init and read afterwards by executeTool.
     */
    private MODE _mode;
    
    private TranslationService _translationService;

    /**
     * Assigned only in the two load modes, and importLocale resolves locale subdirectories against
     * it.
     */
    private File _location;
    
    /**
     * Initializes the application. 
     * @return Command line arguments specified by the user.
     * @throws TranslationToolException
     */
    private Map<String, List<String>> init() throws TranslationToolException {

        Map<String, List<String>> options = null;
        // With no arguments at all the run stops with usage text, so even the default LOAD mode
        // has to be invoked with at least -location.
        if (getArgs() == null || getArgs().length == 0) {
            throw new TranslationToolException(CommandLineUtils.getUsageInformation(PROGRAM_NAME, Arrays.asList(CMD_LINE_OPTIONS)));
        }

        try {
            // The parsed map is keyed by option name, and the code tests for the presence of a key
            // to see whether a flag was given.
            options = CommandLineUtils.parse(getArgs(), CMD_LINE_OPTIONS);
        } catch (CommandLineUtilsException ex)
        {
            throw new TranslationToolException(ex);
        }

        // determine mode from command-line arguments
        _mode = getProcessingMode(options);
        
        
        // validate arguments vs. mode
        if (_mode.equals(MODE.LOAD) && !options.keySet().contains(LOCATION_ARG))
        {
            // LOAD needs -location. Mode flags that are missing do not cause this error by
            // themselves, because getProcessingMode falls back to LOAD.
            throw new TranslationToolException(CommandLineUtils.getUsageInformation(PROGRAM_NAME, Arrays.asList(CMD_LINE_OPTIONS)));
        }

        // Only the code is required here, because executeTool uses the code as the name when
        // -newlanguagename is absent.
        if (_mode.equals(MODE.NEW_LANGUAGE) && !options.keySet().contains(NEW_LANGUAGE_CODE_ARG))
        {
            throw new TranslationToolException(CommandLineUtils.getUsageInformation(PROGRAM_NAME, Arrays.asList(CMD_LINE_OPTIONS)));
        }
        
        // The combined mode needs both the location and the new language code.
        if (_mode.equals(MODE.LOAD_AND_NEW_LANGUAGE) && 
                (!options.keySet().contains(LOCATION_ARG) || !options.keySet().contains(NEW_LANGUAGE_CODE_ARG)))
        {
            throw new TranslationToolException(CommandLineUtils.getUsageInformation(PROGRAM_NAME, Arrays.asList(CMD_LINE_OPTIONS)));
        }

        
        if (_mode.equals(MODE.LOAD) || _mode.equals(MODE.LOAD_AND_NEW_LANGUAGE))
        {
            // Verify location argument
            _location = new File(options.get(LOCATION_ARG).get(0));
            // A path that exists but is a file is also rejected. The message prints only the last
            // path segment, not the full path.
            if (!_location.exists() || !_location.isDirectory()) {
                System.out.println(String.format("\nERROR! The \"%s\" directory:%s does not exist.\n", LOCATION_ARG, _location.getName()));
                throw new TranslationToolException(CommandLineUtils.getUsageInformation(PROGRAM_NAME, Arrays.asList(CMD_LINE_OPTIONS)));
            }
            
        }
        // The parsed options are returned so that executeTool can read mode-specific values.
        return options;        
    }

    @Override
    protected int executeTool() throws Exception {
        // The bean lookup runs before init, so a bean factory failure surfaces before any argument
        // error.
        _translationService = getBeanFactory().getBean(TranslationService.class);
        Validate.notNull(_translationService, "Data Access Service reference is null");
        
        // The timing covers argument checking and all work. The printed time is truncated to whole
        // seconds, so 2500 ms prints as 2.
        StopWatch sw = new StopWatch();
        sw.start();
        
        Map<String, List<String>> options = init();

        System.out.println("Running in mode: " + _mode);
        // Creation runs before the import, so the new record already exists when the import step
        // looks locales up.
        if (_mode == MODE.NEW_LANGUAGE || _mode == MODE.LOAD_AND_NEW_LANGUAGE) {
            String newLanguageCode = options.get(NEW_LANGUAGE_CODE_ARG).get(0);
            List<String> newLanguageName = options.get(NEW_LANGUAGE_NAME_ARG);
            // If no name is given the code is reused as the name, so -newlanguagecode fr_CA alone
            // saves a locale named fr_CA.
            createNewLanguage(newLanguageCode, newLanguageName != null ? newLanguageName.get(0) : newLanguageCode);
        }
        if (_mode == MODE.LOAD || _mode == MODE.LOAD_AND_NEW_LANGUAGE) {
            System.out.println("\nImporting language translations...");
            // -all takes precedence over -lang, and -lang takes precedence over the en_US default.
            if (options.keySet().contains(ALL_LANG_ARG)) {
                importAll();
            } else if (options.keySet().contains(LANG_CODE_ARG)) {
                importLocales(options.get(LANG_CODE_ARG));
            } else {
                // english is the default.
                importLocale(_translationService.getResourceLocale("en_US"));
            }
        }
        
        sw.stop();
        System.out.println("Translation Tool total run time: " + (sw.getTime()/1000) + " seconds.");
        // Always returns 0, and failures leave this method as exceptions instead.
        return 0;
    }
    
    @Override
    public String getContextFileName() {
        return CONTEXT_FILE_NAME;
    }

    @Override
    public String getFactoryContextName() {
        return null;
    }
    
    @Override
    protected String getToolName() {
        return "Translation Tool";
    }

    @Override
    protected CommandLineOption[] getCommandLineOptions() {
        return TranslationTool.CMD_LINE_OPTIONS;
    }

    @Override
    protected void close() {
        // do nothing - no resources were opened
    }
    
    /**
     * Create a new language entity in the database.
     * @param code
     * @param name
     */
    private void createNewLanguage(final String code, final String name) {
        // An existing locale is left untouched and only reported, so rerunning with the same code
        // saves nothing.
        ResourceLocale localeResource = _translationService.getResourceLocale(code);
        if (localeResource == null) {
            // Add new language
            localeResource = new ResourceLocale(code, name, false);
            _translationService.saveResourceLocale(localeResource);
            System.out.println("\nLanguage " + code + " - " + name + " created.");
        } else {
            System.out.println("\nThe language " + code + " already exists with name " + localeResource.getName());
        }
    }
    
    

    /**
     * Import all languages directories contained in the source location.
     * @throws TranslationToolException 
     */
    private void importAll() throws TranslationToolException {
        // Iteration is driven by the locales the service knows, not by the directories present; a
        // locale with no directory prints an error and is skipped.
        List<ResourceLocale> allLocales = _translationService.getAllLocales();

        // iterate through all languages        
        for (ResourceLocale locale : allLocales) {
            importLocale(locale);
        }
    }

    /**
     * Codes are processed in the order given, and the first unknown code throws, after the earlier
     * codes have already been imported.
     */
    private void importLocales(List<String> locales) throws TranslationToolException {
        for (String locale : locales) {
            ResourceLocale resourceLocale = _translationService.getResourceLocale(locale);
            if (resourceLocale == null) {
                throw new TranslationToolException(String.format("Invalid locale code '%s' passed in.", locale));
                
            } else {
                importLocale(resourceLocale);
            }
        }
    }
    
    /**
     * Imports the language pack of the given locale from the source location.
     * @param locale 
     * @throws TranslationToolException 
     */
    private void importLocale(ResourceLocale locale) throws TranslationToolException {
        System.out.println(String.format("\nImporting locale '%s'...", locale.getCode()));

        String localeCode = locale.getCode();
        try {
            // The exact code is tried first, then the code with hyphens replaced, so 'en-US' looks
            // for en-US and then en_US.
            File languagePackFileLocation = new File(_location, localeCode);                
            if (!languagePackFileLocation.exists())
            {
                // fall back to the underscore form of the code (i.e. try 'en_US' if 'en-US' doesn't exist) 
                languagePackFileLocation = new File(_location, localeCode.replace('-', '_'));
            }

            // A missing directory only prints a message and returns normally, so importAll moves
            // on. A directory lacking the pack file fails in readFileToString instead.
            if (!languagePackFileLocation.exists() || !languagePackFileLocation.isDirectory()) {
                System.out.println(String.format("\nERROR! Cannot import language pack because the directory '%s' does not exist ", languagePackFileLocation.getName()));
            } else
            {
                // read file, dropping any characters before the first '<'
                File inputFile = new File(languagePackFileLocation, INPUT_FILE_NAME);
                System.out.println(String.format("Language file: '%s'...", inputFile.getAbsolutePath()));
                String xmlData = FileUtils.readFileToString(inputFile, CharacterEncoding.UTF_8.toString());
                // Text before the first '<', such as a byte order mark, is cut off; when '<' is
                // already the first character the string is kept as is.
                int start = xmlData.indexOf('<');
                if (start != 0) {
                    xmlData = xmlData.substring(start);
                }
                // The analytics namespaces are stripped before the XML reaches the service.
                xmlData = removeReportNamespaces(xmlData);
                _translationService.importLocale(localeCode, xmlData);
            }
            
        } catch (Throwable t) {
            // Every failure is wrapped, and since importAll and importLocales do not catch it, one
            // bad pack stops the remaining locales.
            throw new TranslationToolException(t);
        }

    } 
    
    /**
     * Removes the analytics namespaces by collecting all namespace elements
     * of the document and removing the matching ones from the root element.
     * @param xmlData
     * @return
     */
    private String removeReportNamespaces(String xmlData) {

        Document document = XmlUtils.createDocument(xmlData);
        document.getDocumentElement().normalize();
        Element rootElement = document.getDocumentElement();
        // getElementsByTagName matches at any depth, but removal below is done on the root
        // element.
        NodeList namespaceNodeList = rootElement.getElementsByTagName("applicationElementNamespace");
        
        // Matches are gathered first because the NodeList is live, and removing nodes while
        // indexing into it would shift later items and skip some.
        Set<Element> targetNamespaceElements = new HashSet<Element>();

        int listLength = namespaceNodeList.getLength();
        for (int i = 0; i <  listLength; i++) {
            final Element namespaceElement = (Element)namespaceNodeList.item(i);
            String name = XmlUtils.getAttributeValueFromNode(namespaceElement, "name");
            // Only exact, case-sensitive matches against the two namespace names are removed.
            if (name.equals(ANALYTICS_NAMESPACE_NAME) || name.equals(ANALYTICS_THIRDPARTY_NAMESPACE_NAME)) { 
                targetNamespaceElements.add(namespaceElement);
            }
        }
        
        // remove the namespace elements after determining which need to be removed.
        for (Element targetNamespaceElement : targetNamespaceElements) {
            rootElement.removeChild(targetNamespaceElement);
        }
        
        // The pruned document is serialized back into the string that importLocale passes on.
        return XmlUtils.convertDocumentToString(document);
    }

    /**
     * The JVM exit status is whatever runCommandLineMode returns.
     */
    public static void main(String[] args) throws Exception {
        TranslationTool tool = new TranslationTool();
        int exitCode = tool.runCommandLineMode(args);
        System.exit(exitCode);
    }

    /**
     * Always accepts here, because mode-dependent checks need the parsed map and are done in init.
     */
    @Override
    protected boolean verifyCommandLineArguments() throws CommandLineUtilsException {
        // Handled in init()
        return true;
    }

    
    /**
     * Adds no behavior of its own and delegates entirely to the base class.
     */
    @Override
    protected int runCommandLineMode(String[] args) throws Exception {
        return super.runCommandLineMode(args);
    }


    /**
     * Traced cases: -load with -createnewlanguage gives LOAD_AND_NEW_LANGUAGE, -createnewlanguage
     * alone gives NEW_LANGUAGE, and -load alone or neither flag gives LOAD.
     */
    private MODE getProcessingMode(Map<String, List<String>> options) {

        MODE mode = MODE.LOAD;
        if (options.keySet().contains(LOAD_LANGUAGE_MODE_ARG)
                && options.keySet().contains(NEW_LANGUAGE_MODE_ARG))
        {
            mode = MODE.LOAD_AND_NEW_LANGUAGE;
        }
        else if (options.keySet().contains(NEW_LANGUAGE_MODE_ARG)
                && !options.keySet().contains(LOAD_LANGUAGE_MODE_ARG))
        {
            mode = MODE.NEW_LANGUAGE;
        }

        return mode;
    }

}
