package com.lorlarix.footprints.tool.translation;

import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.infrastructure.utility.common.CharacterEncoding;
import com.lorlarix.footprints.infrastructure.utility.common.CommandLineOption;
import com.lorlarix.footprints.infrastructure.utility.common.CommandLineUtils;
import com.lorlarix.footprints.infrastructure.utility.common.CommandLineUtilsException;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.MessageFormatUtils;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * This tool takes the last Multilizer project, the last Custom
 * Language Pack, and the current Multilizer project and does the following:
 * 
 * <ul>
 * <li>For each translation in the current FootPrints Multilizer project, it
 * determines if a matching translation can be extracted from the last Custom
 * Language Pack and applied to the current FootPrints Multilizer project.
 * <ul>
 * <li>It does not include translations where the native string
 * associated with the translation has been modified since the last Multilizer
 * project.</li>
 * <li>For example, if 'imhdbymph' was translated in the last Multilizer
 * project, but the current Multilizer project uses 'ImhdByMph' instead, the
 * translation will not be carried over since the capitalization of the native
 * string has been modified.  A translator must then manually add the translation
 * to the current Multilizer project.</li>
 * </ul></li>
 * <li>It makes sure that the locale code of the last Custom Language Pack is
 * included in the languages and output_language_list elements.
 * <ul>
 * <li>If after using the updated Multilizer project file, the import from the last
 * Custom Language Pack fails to import into Multilizer properly, a good place
 * to start troubleshooting would be to check for these elements in the updated
 * Multilizer project file.</li>
 * </ul>
 * </li>
 * </ul>
 * 
 * The original project file is backed up to FootPrintsLanguagePack.m7p.bak (unless a backup
 * already exists) and the updated project is written to FootPrintsLanguagePack.m7p, which can
 * then be imported into Multilizer.
 */
public class MultilizerProjectTranslationUpdaterTool {
    private static final Log LOG = LogFactory.getLog();
    private static final String PROGRAM_NAME = MultilizerProjectTranslationUpdaterTool.class.getCanonicalName();
    private static final String PROJECT_LOCATION_ARG = "projectlocation";
    private static final String LAST_CUSTOM_LANGUAGE_PACK_LOCATION_ARG = "lastcustomlanguagepacklocation";
    private static final String DEBUG_ARG = "debug";
    /**
     * The file names are referenced through the class name because they are declared further down.
     * Being compile-time constant strings, their values are inlined, so the usage text shows the
     * real names rather than null. Making them non-constant fields would break this.
     */
    private static final CommandLineOption[] CMD_LINE_OPTIONS = new CommandLineOption[] {
            new CommandLineOption(
                    PROJECT_LOCATION_ARG,
                    "You must supply path to the directory under which the Multilizer project file, \"" +
                            MultilizerProjectTranslationUpdaterTool.MULTILIZER_PROJECT_FILE_NAME +
                            "\", and the last releases Multilizer project file, \"" +
                            MultilizerProjectTranslationUpdaterTool.LAST_MULTILIZER_PROJECT_FILE_NAME +
                            "\" are located.", true, true),
            new CommandLineOption(LAST_CUSTOM_LANGUAGE_PACK_LOCATION_ARG,
                    "You must supply path to the directory under which the last Custom Language Pack, \""
                            + MultilizerProjectTranslationUpdaterTool.LANGUAGE_PACK_FILE_NAME
                            + "\", is located.  ForExample: C:\\CustomLangaugePacks\\" +
                            "language-pack\\it_IT", true, true) };
    private static final String LANGUAGE_PACK_FILE_NAME = "FootPrintsLanguagePack.xml";
    private static final String MULTILIZER_PROJECT_FILE_NAME = "FootPrintsLanguagePack.m7p";
    private static final String LAST_MULTILIZER_PROJECT_FILE_NAME = "LastFootPrintsLanguagePack.m7p";
    private static final String MULTILIZER_PROJECT_BACKUP_FILE_NAME = "FootPrintsLanguagePack.m7p.bak";
    /**
     * Groups 1 to 3 capture the namespace, the application element name and the string usage type.
     * For
     * "applicationElementNamespace[ns].applicationElement[el].localizedString[LABEL].Attr[localizedValue]"
     * they are "ns", "el" and "LABEL".
     */
    private static final Pattern ROW_NAME_REGEX_PATTERN =
            Pattern.compile("applicationElementNamespace\\[(.+)\\]\\.applicationElement\\[(.+)\\]\\.localizedString\\[(.+)\\]\\.Attr\\[localizedValue");
    /**
     * Translations are stored wrapped in double quotes, so Save becomes "Save".
     */
    private static final String TRANSLATED_VALUE_FORMAT = "\"{0}\"";
    private static final String ANALYTICS_NAMESPACE_PREFIX = "analytics";
    private static final String ANALYTICS_APPLICATION_ELEMENT_DELIMITER = "||";
    private static final String NEWLINE = "\n";
    private static final String NEWLINE_AND_CARRIAGE_RETURN = "\r\n";
    private static final String LANG_ELEMENT_NAME = "lang";
    private static final String NATIVE_ELEMENT_NAME = "native";
    private static final String ID_ATTRIBUTE_NAME = "id";
    private static final String NAME_ATTRIBUTE_NAME = "name";
    private static final String STATUS_ATTRIBUTE_NAME = "status";
    private static final String STATUS_REMOVED = "removed";
    private static final String STATUS_TRANSLATED = "translated";
    /**
     * At most one quote is removed at each end.
     */
    private static final String REGEX_SURROUNDING_QUOTES_PATTERN = "^\"|\"$";
    private static final String LOCALE_CONTEXT_SUFFIX = "Attr[locale]";
    private static final String LANGUAGE_ELEMENT_NAME = "language";
    private static final String LANGUAGES_ELEMENT_NAME = "languages";
    private static final String OUTPUT_LANGUAGE_LIST_ELEMENT_NAME = "output_language_list";
    private static final String CODE_ELEMENT_NAME = "code";
    private static final String ENCODING_ELEMENT_NAME = "encoding";
    private static final String ROW_ELEMENT_NAME = "row";
    private static final String ENABLED_ATTRIBUTE_NAME = "enabled";
    private static final String TRUE_VALUE_STRING = "True";

    private Document _multilizerProjectDom;
    private Document _lastMultilizerProjectDom;
    private TranslationImport _customlanguagePackTranslationImport;
    /**
     * This is the locale code of the last language pack, used as the lang id for every translation
     * added.
     */
    private String _customLanguagePackLocalCode;
    /**
     * This caches the last project's native strings, keyed by row name, and is filled on first
     * use.
     */
    private final Map<String, String> _lastMultilizerProjectNativeStrings = new HashMap<String, String>();
    private boolean _isDebugging;
    private File _projectLocation;
    private File _lastCustomLangagePackLocation;
    private File _multilizerProjectFile;
    private File _lastMultilizerProjectFile;
    private File _lastCustomLanguagePackFile;
    /**
     * These counts are reported in the summary once all rows are processed.
     */
    private int _langElementsCreated;
    private int _langElementsReplaced;

    /**
     * Constructor.
     */
    protected MultilizerProjectTranslationUpdaterTool() {
    }

    /**
     * Main method that parses command line parameters and runs the tool.
     * @param args Command line args. See class comments for more details.
     */
    public static void main(final String[] args) {
        try {
            MultilizerProjectTranslationUpdaterTool multilizerProjectTranslationUpdaterTool =
                    new MultilizerProjectTranslationUpdaterTool();
            // Any failure, including errors, is reported with a stack trace and exits with status
            // 1. Only a normal return reaches exit status 0.
            multilizerProjectTranslationUpdaterTool.updateMultilizerProjectTranslations(args);
        } catch (Throwable ex) {
            System.out.println("\nCould not update the multilizer project translations. Details:\n");
            ex.printStackTrace();
            System.exit(1);
        }
        System.exit(0);
    }

    /**
     * Updates the multilizer project translations.
     * @param args Command line args.  See class comments for more details.
	 * @throws TranslationToolException if an error occurs
     */
     @SuppressWarnings("null")
    private void updateMultilizerProjectTranslations(final String[] args) throws TranslationToolException {
        // A null argument array does nothing, and main then exits with status 0.
        if (args != null) {
            if (args.length == 0) {
                throw new TranslationToolException(
                        CommandLineUtils.getUsageInformation(PROGRAM_NAME, Arrays.asList(CMD_LINE_OPTIONS)));
            }

            Map<String, List<String>> options;
            try {
                options = CommandLineUtils.parse(args, CMD_LINE_OPTIONS);
            } catch (final CommandLineUtilsException ex) {
                throw new TranslationToolException(ex);
            }
            // This sets the file fields read by the parsing below, so it has to run first.
            verifyInputFilesExist(options);

            if (options.keySet().contains(DEBUG_ARG)) {
                _isDebugging = true;
            }

            final DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            docBuilderFactory.setIgnoringComments(true);
            docBuilderFactory.setIgnoringElementContentWhitespace(true);
            DocumentBuilder docBuilder;
            try {
                // Do not resolve external entities or DTDs while parsing the project files.
                docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                docBuilderFactory.setExpandEntityReferences(false);
                docBuilder = docBuilderFactory.newDocumentBuilder();
                System.out.println("Parsing the multilizer project.");
                _multilizerProjectDom = docBuilder.parse(_multilizerProjectFile);
                System.out.println("Parsing the last multilizer project.");
                _lastMultilizerProjectDom = docBuilder.parse(_lastMultilizerProjectFile);
                System.out.println("Parsing the last custom language pack.\n");
                // The locale code must be read before the language lists and rows are updated,
                // since both use it as the language id.
                _customlanguagePackTranslationImport = getLastCustomLanguagePackTranslationImport();
                _customLanguagePackLocalCode = _customlanguagePackTranslationImport.getLocaleCode();
                ensureLanguagesElementContainsLocaleCode(_customLanguagePackLocalCode);
                ensureOutputLanguageListElementContainsLocalCode(_customLanguagePackLocalCode);
                updateMultilizerRowTranslations();
                System.out.println(MessageFormatUtils.format(
                        "\nAdded {0} translations.\nReplaced {1} translations.",
                        _langElementsCreated, _langElementsReplaced));
                // The file is written only after every row has been processed. An exception
                // anywhere above leaves the project file untouched.
                generateUpdatedMultilizerFile();
                System.out.println("\nFinished updating Multilizer project.");
            } catch (Throwable ex) {
                throw new TranslationToolException("\nAn error occured while processing the multilizer project.", ex);
            }
        }
    }

    /**
     * Verifies the input files exist.
     * @param options Command line options.
	 * @throws TranslationToolException if an error occurs
     */
    private void verifyInputFilesExist(final Map<String, List<String>> options) throws TranslationToolException {
          if (!options.keySet().contains(PROJECT_LOCATION_ARG)) {
              throw new TranslationToolException(CommandLineUtils
                      .getUsageInformation(PROGRAM_NAME, Arrays.asList(CMD_LINE_OPTIONS)));
          } else {
              _projectLocation = new File(options.get(PROJECT_LOCATION_ARG).get(0));
              if (_projectLocation.exists() && _projectLocation.isDirectory()) {
                  _lastCustomLangagePackLocation =
                          new File(options.get(LAST_CUSTOM_LANGUAGE_PACK_LOCATION_ARG).get(0));
                  if (_lastCustomLangagePackLocation.exists() && _lastCustomLangagePackLocation.isDirectory()) {
                      _multilizerProjectFile = new File(_projectLocation, MULTILIZER_PROJECT_FILE_NAME);
                      if (_multilizerProjectFile.exists() && _multilizerProjectFile.isFile()) {
                          _lastMultilizerProjectFile = new File(_projectLocation, LAST_MULTILIZER_PROJECT_FILE_NAME);
                          if (_lastMultilizerProjectFile.exists() && _lastMultilizerProjectFile.isFile()) {
                              _lastCustomLanguagePackFile = new File(_lastCustomLangagePackLocation,
                                      LANGUAGE_PACK_FILE_NAME);
                              if (!_lastCustomLanguagePackFile.exists() || !_lastCustomLanguagePackFile.isFile()) {
                                  System.out.println(String.format("\nERROR! The last custom language pack file: %s does not exist.\n",
                                          _lastCustomLanguagePackFile.getName()));
                                  throw new TranslationToolException(CommandLineUtils
                                          .getUsageInformation(PROGRAM_NAME, Arrays.asList(CMD_LINE_OPTIONS)));
                              }
                          } else {
                              System.out.println(String.format("\nERROR! The last Multilizer project file: %s does not exist.\n",
                                      _lastMultilizerProjectFile.getName()));
                              throw new TranslationToolException(CommandLineUtils
                                      .getUsageInformation(PROGRAM_NAME, Arrays.asList(CMD_LINE_OPTIONS)));
                          }
                      } else {
                          System.out.println(
                                  String.format("\nERROR! The Multilizer project file: %s does not exist in directory: %s.\n",
                                          _multilizerProjectFile.getName(), _projectLocation.getName()));
                          throw new TranslationToolException(CommandLineUtils
                                  .getUsageInformation(PROGRAM_NAME, Arrays.asList(CMD_LINE_OPTIONS)));
                      }
                  } else {
                      System.out.println(String.format("\nERROR! The \"%s\" directory:%s does not exist.\n",
                              LAST_CUSTOM_LANGUAGE_PACK_LOCATION_ARG, _lastCustomLangagePackLocation.getName()));
                      throw new TranslationToolException(CommandLineUtils
                              .getUsageInformation(PROGRAM_NAME, Arrays.asList(CMD_LINE_OPTIONS)));
                  }
              } else {
                  System.out.println(String.format("\nERROR! The \"%s\" directory:%s does not exist.\n", PROJECT_LOCATION_ARG,
                          _projectLocation.getName()));
                  throw new TranslationToolException(CommandLineUtils
                          .getUsageInformation(PROGRAM_NAME, Arrays.asList(CMD_LINE_OPTIONS)));
              }
          }
    }

    /**
     * Retrieves the Translation Import for the last Custom Language Pack.
     * @return The Translation Import for the last Custom Language Pack.
     * @throws IOException if an I/O error occurs
     */
    private TranslationImport getLastCustomLanguagePackTranslationImport() throws IOException {
        if (_isDebugging) {
            System.out.println(String.format("Reading Language Pack: %s", _lastCustomLanguagePackFile.getPath()));
        }
        String xmlData = FileUtils.readFileToString(_lastCustomLanguagePackFile, CharacterEncoding.UTF_8.toString());
        // Anything before the first '<', such as a byte order mark or leading whitespace, is
        // dropped before parsing. A file with no '<' makes indexOf return -1, and substring then
        // throws.
        int start = xmlData.indexOf('<');
        if (start != 0) {
            xmlData = xmlData.substring(start);
        }
        return TranslationXmlReader.createTranslationImport(xmlData);
    }

  /**
   * Ensures the &lt;languages&gt; element contains the Locale Code.  For example:  &lt;languages&gt;
   * &lt;language enabled="True"&gt;de-ch&lt;/language&gt; &lt;language enabled="True"&gt;$MyLocalCode&lt;/language&gt;
   * &lt;/languages&gt;
   * @param localeCode Custom Language Pack Locale Code.
   * @throws DOMException if an implementation is an attempt to create an element with a name is not an XML name
   */
    private void ensureLanguagesElementContainsLocaleCode(final String localeCode) throws DOMException {
        System.out.println("Ensuring languages element contains the Locale Code [" + localeCode + "].");
        // Only the first languages element is used. Without one, the next call throws
        // NullPointerException. Matching is exact on the text content, so a code that differs in
        // case or surrounding whitespace counts as missing and a new entry is added.
        Node languagesNode = _multilizerProjectDom.getElementsByTagName(LANGUAGES_ELEMENT_NAME).item(0);
        NodeList languageNodeList = ((Element)languagesNode).getElementsByTagName(LANGUAGE_ELEMENT_NAME);
        boolean hasLocalCodeInLanguagesElement = false;
        int listLength = languageNodeList.getLength();
        // The search stops at the first match. Duplicates already present are left as they are.
        for (int i = 0; i < listLength && !hasLocalCodeInLanguagesElement; i++) {
            Node languageNode = languageNodeList.item(i);
            if (languageNode.getNodeType() == Node.ELEMENT_NODE) {
                String multilizerLocaleCode = ((Element) languageNode).getTextContent();
                if (localeCode.equals(multilizerLocaleCode)) {
                    hasLocalCodeInLanguagesElement = true;
                    System.out.println("\tThe element already contains the Locale Code [" + localeCode + "].\n");
                }
            }
        }
        if (!hasLocalCodeInLanguagesElement) {
            Element newLanguageElement = _multilizerProjectDom.createElement(LANGUAGE_ELEMENT_NAME);
            newLanguageElement.setAttribute(ENABLED_ATTRIBUTE_NAME, TRUE_VALUE_STRING);
            Text localValueTextNode = _multilizerProjectDom.createTextNode(localeCode);
            newLanguageElement.appendChild(localValueTextNode);
            languagesNode.appendChild(newLanguageElement);
            System.out.println("\tAdding the Locale Code [" + localeCode + "] to the element.\n");
        }
    }

  /**
   * Ensures the &lt;Output_Language_List&gt; element contains the Locale Code. For example: &lt;Output_Language_List&gt;
   *   &lt;language&gt;&lt;code&gt;fi&lt;/code&gt;&lt;encoding&gt;&lt;/encoding&gt;&lt;/language&gt;
   * &lt;language&gt;&lt;code&gt;otherCode&lt;/code&gt;&lt;encoding&gt;&lt;/encoding&gt;&lt;/language&gt;&lt;/Output_Language_List&gt;
   * @param localeCode Custom Language Pack Locale Code.
   * @throws DOMException if an implementation is an attempt to create an element with a name is not an XML name
   */
    private void ensureOutputLanguageListElementContainsLocalCode(final String localeCode) throws DOMException {
        System.out.println("Ensuring Output_Language_List element contains the Locale Code "
                + localeCode + ".");
        Node outputLanguageListNode = _multilizerProjectDom.getElementsByTagName(OUTPUT_LANGUAGE_LIST_ELEMENT_NAME).item(0);
        NodeList languageNodeList = ((Element)outputLanguageListNode).getElementsByTagName(LANGUAGE_ELEMENT_NAME);
        boolean hasLocalCodeInOutputLanguageListElement = false;
        int listLength = languageNodeList.getLength();
        for (int i = 0; i < listLength && !hasLocalCodeInOutputLanguageListElement; i++) {
            Node languageNode = languageNodeList.item(i);
            if (languageNode.getNodeType() == Node.ELEMENT_NODE) {
                // Each language entry is expected to have a code child. One without it makes
                // item(0) return null, and the check below throws.
                Node codeNode = ((Element) languageNode).getElementsByTagName(CODE_ELEMENT_NAME).item(0);
                if (codeNode.getNodeType() == Node.ELEMENT_NODE) {
                    String elementLocaleCode = ((Element) codeNode).getTextContent();
                    if (localeCode.equals(elementLocaleCode)) {
                        hasLocalCodeInOutputLanguageListElement = true;
                        System.out.println("\tThe element already contains the Locale Code [" + localeCode + "].\n");
                    }
                }
            }
        }
        if (!hasLocalCodeInOutputLanguageListElement) {
            Element newLanguageElement = _multilizerProjectDom.createElement(LANGUAGE_ELEMENT_NAME);
            Element newCodeElement = _multilizerProjectDom.createElement(CODE_ELEMENT_NAME);
            Element newEncodingElement = _multilizerProjectDom.createElement(ENCODING_ELEMENT_NAME);
            Text localValueTextNode = _multilizerProjectDom.createTextNode(localeCode);
            newCodeElement.appendChild(localValueTextNode);
            newLanguageElement.appendChild(newCodeElement);
            // The empty encoding element keeps the new entry in the same shape as the existing
            // entries.
            newLanguageElement.appendChild(newEncodingElement);
            outputLanguageListNode.appendChild(newLanguageElement);
            System.out.println("\tAdding the Locale Code [" + localeCode + "] to the element.\n");
        }
    }

    /**
     * Updates the Multilizer row translations with ones from the Last Custom Language Pack if an appropriate one can be found.
     * @throws Exception if an error occurs.
     */
    private void updateMultilizerRowTranslations() throws Exception {
      // The list is live, but only lang elements are added inside rows, so the row count read once
      // stays valid for the whole loop.
      NodeList rows = _multilizerProjectDom.getElementsByTagName(ROW_ELEMENT_NAME);
      int rowCount = rows.getLength();
      System.out.println(MessageFormatUtils.format(
          "{0} strings in the Multilizer file will be checked to see if translations can be updated.\n"
              + "Please wait...", rowCount));
      for (int i = 0; i < rowCount; i++) {
        // A progress count is printed every 1000 rows.
        if (i > 0 && i % 1000 == 0) {
          System.out.println(MessageFormatUtils.format("\t{0}", i));
        }
        Element rowElement = (Element)rows.item(i);
        String rowContext = rowElement.getAttribute(NAME_ATTRIBUTE_NAME);
        String rowStatus = rowElement.getAttribute(STATUS_ATTRIBUTE_NAME);
        // Rows holding the locale and rows marked removed are never touched.
        if (!rowContext.endsWith(LOCALE_CONTEXT_SUFFIX) && !rowStatus.equals(STATUS_REMOVED)) {
          String nativeStringValue = getRowNative(rowElement);
          // A row whose name does not appear in the last project counts as unchanged, so new rows
          // are still offered translations from the language pack. Only rows whose native text
          // differs from the last project are skipped.
          boolean stringChangedSinceLastRelease =
              hasNativeStringChangedSinceLastRelease(rowContext, nativeStringValue);
          if (!stringChangedSinceLastRelease) {
            Matcher rowNameMatcher = ROW_NAME_REGEX_PATTERN.matcher(rowContext);
            String namespaceName = "";
            String applicationElementName = "";
            String stringUsageTypeStr = "";
            // The namespace, application element and string usage type are read from the row context.
            while (rowNameMatcher.find()) {
              namespaceName = rowNameMatcher.group(1);
              applicationElementName = rowNameMatcher.group(2);
              stringUsageTypeStr = rowNameMatcher.group(3);
            }
            String translation =
                retrieveTranslationFromLanguagePack(nativeStringValue, namespaceName,
                    applicationElementName, stringUsageTypeStr);
            if (translation != null) {
              addTranslationToMulitizerRow(rowElement, translation);
            }
          }
        }
      }
    }

  /**
   * Retrieves the native value from a row element.
   * @param rowElement The row element to to retrieve the native value from.
   * @return The native value from a row element.
   */
    private String getRowNative(final Element rowElement) {
        NodeList nativeElements = rowElement.getElementsByTagName(NATIVE_ELEMENT_NAME);
        Element nativeElement = (Element) nativeElements.item(0);
        String nativeString = nativeElement.getTextContent();
        // One leading and one trailing double quote are stripped, so "\"Save\"" becomes "Save".
        // Both projects go through here, so their native values compare in the same form. The
        // unquoted value is also used for the fallback element lookup. A row without a native
        // child makes item(0) return null, and getTextContent then throws.
        nativeString = nativeString.replaceAll(REGEX_SURROUNDING_QUOTES_PATTERN, "");
        return nativeString;
    }

  /**
   * Determines whether a native string value has changed since the last Multilizer project.
   * @param rowContext Row context. (Basically, the row name)
   * @param nativeStringValue The native string value from the current Multilizer project. (Used to determine if a native string has changed).
   * @return <code>true</code> if the native string value has changed.  <code>false</code> if it has not.
   * @throws Exception if an error occurs
   */
    private boolean hasNativeStringChangedSinceLastRelease(final String rowContext, final String nativeStringValue)
          throws Exception {
        Map<String, String> lastMultilizerProjectNativeStrings = getLastMultilizerProjectNativeStrings();
        String lastNativeStringValue = lastMultilizerProjectNativeStrings.get(rowContext);
        if (lastNativeStringValue != null) {
            // The comparison is exact and case-sensitive, so a change in capitalization alone
            // drops the translation, as in the class example.
            return !lastNativeStringValue.equals(nativeStringValue);
        }
        return false;
    }

  /**
   * Retrieves a translation from the Custom Language Pack.
   * @param nativeStringValue The current Multilizer InABox translatable string's native value.
   * @param namespaceName Translation Application Element Namespace Name.
   * @param applicationElementName Translation Application Element Name.
   * @param stringUsageTypeStr String Usage Type.
   * @return The retrieved translation from the Custom Language Pack.
   */
    private String retrieveTranslationFromLanguagePack(final String nativeStringValue, final String namespaceName,
            final String applicationElementName, final String stringUsageTypeStr) {
        String translatedValue = null;
        TranslationApplicationElementNamespace applicationElementNamespace =
                _customlanguagePackTranslationImport.getApplicationElementNamespace(namespaceName);
        // A namespace missing from the pack leaves the row unchanged. Details are printed only in
        // debug mode.
        if (applicationElementNamespace == null) {
            if (_isDebugging) {
                System.out.println("ApplicationElementNamespace[" + namespaceName +
                        "] could not be found in the Language Pack. Skipping.");
            }
        } else {
            TranslationApplicationElement applicationElement =
                    applicationElementNamespace.getApplicationElement(applicationElementName);
            if (applicationElement == null) {
                // Fall back to looking up the application element by a name built from the native string.
                String fixedApplicationElementName =
                        fixApplicationElementName(nativeStringValue, namespaceName, applicationElementName);
                applicationElement = applicationElementNamespace.getApplicationElement(fixedApplicationElementName);
                if (applicationElement == null) {
                    if (_isDebugging) {
                        System.out.println("ApplicationElement could not be found in the Language Pack by its context key [" +
                                applicationElementName + "], or by its native string [" + fixedApplicationElementName + "]");
                    }
                }
            }
            if (applicationElement != null) {
                // Enum.valueOf throws IllegalArgumentException when the captured text, including
                // an empty one, is not exactly the name of a StringUsageType constant. That
                // exception ends the whole run before any file is written.
                StringUsageType stringUsageType = Enum.valueOf(StringUsageType.class, stringUsageTypeStr);
                translatedValue = getTranslatedValue(applicationElement, stringUsageType);
            }
        }
        return translatedValue;
    }

  /**
   * Retrieves the translated value from the application element, based upon the string usage type.
   * @param applicationElement The application element to retrieve the translated value from based upon the string usage type.
   * @param stringUsageType String Usage Type.
   * @return The translated value from the application element, based upon the string usage type.
   */
    private String getTranslatedValue(final TranslationApplicationElement applicationElement,
        final StringUsageType stringUsageType) {
        String translatedValue = null;
        List<TranslationLocalizedString> localizedStrings = applicationElement.getLocalizedStrings();
        for (TranslationLocalizedString localizedString : localizedStrings) {
            // The first localized string with the requested usage type is used. If there is none,
            // null leaves the row unchanged.
            if (localizedString.getStringUsageType().equals(stringUsageType)) {
                translatedValue = localizedString.getValue();
                break;
            }
        }
        return translatedValue;
    }

  /**
   * Adds a translation to a row.  For example:
   *
   * <p>&lt;row
   * name="Internationalization[en-us].MyApp[wiki].head[button].Attr[localizedValue]"
   * status="translated"&gt;
   * &lt;native&gt;"native"&lt;/native&gt;<br>
   * &lt;lang id="en"&gt;"native"&lt;/lang&gt;<br>
   * &lt;lang id="fi"&gt;"myTranslation"&lt;/lang&gt;<br>
   * &lt;lang id="$MyOtherCustomLanguagePackLocalCode "&gt;"myOtherTranslation"&lt;/lang&gt;<br>
   * &lt;/row&gt;
   *</p>
   * @param rowElement The row element to add the translation to.
   * @param translation The translation to add into the row.
   */
    private void addTranslationToMulitizerRow(final Element rowElement, final String translation) {
        // The translation is wrapped in double quotes, the same form the project stores lang and
        // native values in, so the comparison with existing text below is like for like.
        String formattedTranslation = MessageFormatUtils.format(TRANSLATED_VALUE_FORMAT, translation);
        NodeList langNodes = rowElement.getElementsByTagName(LANG_ELEMENT_NAME);
        int existingCustomLangElIndex = -1;
        String existingTranslation = "";
        boolean hasExistingTranslationChanged = false;
        int listLength = langNodes.getLength();
        // The loop does not stop at a match. If a row holds several lang elements with the pack's
        // locale code, only the last one is compared and replaced.
        for (int i = 0; i < listLength; i++) {
            Element langEl = (Element) langNodes.item(i);
            String langElLocaleCode = langEl.getAttribute(ID_ATTRIBUTE_NAME);
            if (langElLocaleCode.equals(_customLanguagePackLocalCode)) {
                existingCustomLangElIndex = i;
                existingTranslation = langEl.getTextContent();
                hasExistingTranslationChanged = !existingTranslation.equals(formattedTranslation);
                if (hasExistingTranslationChanged) {
                    System.out.println(MessageFormatUtils.format(
                            "Translation changed from: {0}  to: {1}",
                            existingTranslation, formattedTranslation));
                }
            }
        }
        // Only go through the process of changing the DOM if a new translation was found
        // or it has changed.
        boolean canCopyTranslationToRow = existingCustomLangElIndex == -1 || hasExistingTranslationChanged;
        if (canCopyTranslationToRow) {
            Element newLangElement = _multilizerProjectDom.createElement(LANG_ELEMENT_NAME);
            newLangElement.setAttribute(ID_ATTRIBUTE_NAME, _customLanguagePackLocalCode);
            newLangElement.setAttribute(STATUS_ATTRIBUTE_NAME, STATUS_TRANSLATED);
            Text translatedValueTextNode = _multilizerProjectDom.createTextNode(formattedTranslation);
            newLangElement.appendChild(translatedValueTextNode);
            // A new lang element goes at the end of the row, while an existing one is replaced in
            // place and keeps its position. The counters feed the summary printed after all rows.
            if (existingCustomLangElIndex == -1) {
                rowElement.appendChild(newLangElement);
                _langElementsCreated++;
            } else {
                // No node has been added to or removed from this row yet, so the index taken from
                // the live list still points at the same element.
                Element oldlangEl = (Element) langNodes.item(existingCustomLangElIndex);
                rowElement.replaceChild(newLangElement, oldlangEl);
                _langElementsReplaced++;
            }
        }
    }

  /**
   * Gets the last Multilizer project's list of native strings.
   * @return The generated list.
   * @throws Exception if an error occurs, such as no rows existing.
   */
    private Map<String, String> getLastMultilizerProjectNativeStrings() throws Exception {
        // The map is built from the last project on first use and reused for every row. With
        // duplicate row names, the last row's native value is kept.
        if (_lastMultilizerProjectNativeStrings.isEmpty()) {
            NodeList rows = _lastMultilizerProjectDom.getElementsByTagName(ROW_ELEMENT_NAME);
            int listLength = rows.getLength();
            for (int i = 0; i < listLength; i++) {
                Element rowElement = (Element) rows.item(i);
                String rowContext = rowElement.getAttribute(NAME_ATTRIBUTE_NAME);
                String nativeStringValue = getRowNative(rowElement);
                _lastMultilizerProjectNativeStrings.put(rowContext, nativeStringValue);
            }
        }
        // A last project with no rows stops the run here, before any file is written.
        if (_lastMultilizerProjectNativeStrings.isEmpty()) {
            throw new Exception("The Last Multilizer Project has no rows.");
        }
        return _lastMultilizerProjectNativeStrings;
    }

    /**
     * Fixes an application element name with the native string.
     * @param rowNative The application element's native value.
     * @param namespaceName The namespace name where the application element lives.
     * @param appElementName The application element name to fix.
     * @return The fixed application element name.
     */
    private String fixApplicationElementName(final String rowNative, final String namespaceName,
            final String appElementName) {
        String applicationElementName = appElementName;
        // Analytics element names keep everything up to and including the third "||" and replace
        // the rest with the native string. For example "a||b||c||old" becomes "a||b||c||" followed
        // by the native text. Each search starts 2 characters, the delimiter length, past the
        // previous delimiter.
        if (namespaceName.startsWith(ANALYTICS_NAMESPACE_PREFIX)) {
            int firstDelimiterIndex = applicationElementName.indexOf(ANALYTICS_APPLICATION_ELEMENT_DELIMITER);
            int secondDelimiterIndex = applicationElementName.indexOf(
                    ANALYTICS_APPLICATION_ELEMENT_DELIMITER, firstDelimiterIndex + 2);
            int thirdDelimiterIndex = applicationElementName.indexOf(
                    ANALYTICS_APPLICATION_ELEMENT_DELIMITER, secondDelimiterIndex + 2);
            String applicationElementNamePrefix = applicationElementName.substring(0, thirdDelimiterIndex + 2);
            applicationElementName = applicationElementNamePrefix + rowNative;
        } else {
            // Other namespaces use the native string alone as the element name.
            applicationElementName = rowNative;
        }
        // Every line feed becomes a carriage return plus line feed, so "Line1\nLine2" is looked up
        // as "Line1\r\nLine2". Text that already holds "\r\n" becomes "\r\r\n".
        applicationElementName = applicationElementName.replaceAll(
                NEWLINE, NEWLINE_AND_CARRIAGE_RETURN);
        return applicationElementName;
    }

  /**
   * Generates the updated Multilizer file.
   * @throws TranslationToolException if an error occurs
   */
    private void generateUpdatedMultilizerFile() throws TranslationToolException {
        File multilizerProjectFile = new File(_projectLocation, MULTILIZER_PROJECT_FILE_NAME);
        File backupMultilizerProjectFile = new File(_projectLocation, MULTILIZER_PROJECT_BACKUP_FILE_NAME);
        try {
            // The backup is made only on the first run, so the .bak file keeps the project as it
            // was before any run, and later runs only overwrite the main file. The original is
            // moved rather than copied, so a failure after this point leaves only the backup on
            // disk.
            if (!backupMultilizerProjectFile.exists()) {
                System.out.println("Backing up original Multilizer project file...\n");
                FileUtils.moveFile(multilizerProjectFile, backupMultilizerProjectFile);
            }

            System.out.println("Writing updated Multilizer project to file.\n");
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            // The declared encoding must match the charset used when writing the file below.
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // This Apache property sets the indentation depth for the JDK's built-in transformer.
            // Other transformers may ignore it.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            DOMSource source = new DOMSource(_multilizerProjectDom);
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            transformer.transform(source, result);
            String xmlString = writer.toString();
            // The serializer leaves double quotes in text content unescaped, so a quote directly
            // after an opening tag or before a closing tag is rewritten as &quot;. For example
            // <lang id="fi">"Save"</lang> is written as <lang id="fi">&quot;Save&quot;</lang>.
            // Quotes in the middle of the text are left as they are.
            xmlString = xmlString.replace(">\"", ">&quot;").replace("\"<", "&quot;<");
            // This is the same path the original was moved from, so the project is replaced in
            // place.
            FileUtils.writeStringToFile(new File(_projectLocation, MULTILIZER_PROJECT_FILE_NAME), xmlString, "utf-8");
        } catch (Throwable ex) {
            throw new TranslationToolException(String.format(
                    "Unable to generate Multilizer project file: '%s'\n\n %s",
                    multilizerProjectFile.getPath(), ex.getMessage()), ex);
        }
    }

    /**
     * Prepare the output.
     *
     * @param outputLocation
     *            The location to prepare the output in.
     */
    private void prepareOutput(final File outputLocation) {
        if ((!outputLocation.exists()) && (!outputLocation.mkdirs())) {
            LOG.error("Output directories could not be created for: " + outputLocation.getAbsolutePath());
        }
    }
}
