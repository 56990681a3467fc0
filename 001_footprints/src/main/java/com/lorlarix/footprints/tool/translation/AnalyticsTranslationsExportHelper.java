package com.lorlarix.footprints.tool.translation;

import com.lorlarix.footprints.infrastructure.utility.common.CharacterEncoding;
import com.lorlarix.footprints.infrastructure.utility.common.LocaleConstants;
import com.lorlarix.footprints.infrastructure.utility.common.MessageFormatUtils;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.io.FileUtils;

/**
 * Builds Service Analytics translation output for each locale: a footprints.dmf_<locale>.xml
 * holding one SetAttribute line per translated attribute, and an editor TMF file built from the
 * en_US wrapper with the same lines inside its Translations element. Both files are written to the
 * output location.
 */
public class AnalyticsTranslationsExportHelper
{
    // Constants for XML source file elements
    protected static final String ANALYTICS_NAMESPACE = "analytics";
    protected static final String THIRD_PARTY_LOGI_NAMESPACE = "analytics.ThirdParty.Logi";
    protected static final String EDITOR_TMF_SOURCE_FILE_NAME = "ReportEditor.TmfAgWrapper_en_US.xml";
    private static final String EDITOR_TMF_OUTPUT_FILE_NAME_FORMAT = "ReportEditor.TmfAgWrapper_%s.xml";
    protected static final String ELEMENT_ATTRIBUTE_VALUE_DELIMITER = "||";
    private static final int ATTRIBUTE_AND_VALUE_LENGTH = 4;
    private static final int ATTRIBUTE_AND_VALUE_INDEX = 3;

    private static final String LANGUAGE_PACK_FILE_NAME = "FootPrintsLanguagePack.xml";
    private static final String DMF_OUTPUT_FILE_NAME_FORMAT = "footprints.dmf_%s.xml";
    private static final String DEFINITION_MODIFIER_OPEN_TAG = "<DefinitionModifier>";
    private static final String DEFINITION_MODIFIER_CLOSE_TAG = "</DefinitionModifier>";

    private static final String DMF_ATTRIBUTE_SETTER_FORMAT = "   <SetAttribute XPath=\"//{0}[@{1}=''{2}'']\" {1}=\"{3}\" />";
    private static final String DMF_ATTRIBUTE_SETTER_CONTAINS_FORMAT = "   <SetAttribute XPath=\"//{0}[contains(@{1},''{2}'')]\" {1}=\"{3}\" />";

    private static PrintStream _Console = System.out;

    private File _outputLocation;
    private File _inputLocation;
    private File _editorTmfsLocation;

    private String _tmfWrapperSourceContent;


    protected AnalyticsTranslationsExportHelper()
    {
    }


    public void exportToDmfFiles(String inputLocation, String outputLocation, String editorTmfsLocation,
            boolean isAllLocales, List<String> locales)
        throws IOException
    {
        _Console.println("\nExporting Service Analytics' translation files...");

        _inputLocation = new File(inputLocation);
        _outputLocation = new File(outputLocation);
        _editorTmfsLocation = new File(editorTmfsLocation);

        try
        {
            // isAllLocales takes priority over any listed locales. A null or empty list falls back
            // to en_US alone.
            if (isAllLocales)
            {
                generateDmfFilesForAllLocales();
            }
            else if ((locales == null) || (locales.size() == 0))
            {
                generateDmfFileForLocale("en_US");
            }
            else
            {
                generateDmfFilesForLocales(locales);
            }
        }
        catch (IOException ex)
        {
            _Console.println("\nERROR! Failed to generate Service Analytics' translation files.");
            // Rethrown after the message, so the success line is not printed. Files already
            // written for earlier locales stay on disk.
            throw ex;
        }

        _Console.println("\nSuccessfully generated Service Analytics' translation files.\n");
    }


    protected void prepareOutput(File outputLocation)
    {
        if (outputLocation.exists() == false)
        {
            if (outputLocation.mkdirs() == false)
            {
                _Console.println("ERROR! Not all directories could be created in: " + outputLocation.getAbsolutePath());
            }
        }
    }


    private void generateDmfFilesForAllLocales()
        throws IOException
    {
        generateDmfFilesForLocales(LocaleConstants.getSupportedLocales());
    }


    private void generateDmfFilesForLocales(List<String> locales)
        throws IOException
    {
        for (String locale : locales)
        {
            generateDmfFileForLocale(locale);
        }
    }


    private void generateDmfFileForLocale(String localeCode)
        throws IOException
    {
        // Get the contents of the Service Analytic elements' AttributeSetter elements content
        List<String> attributeSetterElements = getValuesFromXml(localeCode);

        // Null means the language pack directory or file was missing and has already been
        // reported. In either case the locale is skipped without an error, and neither the DMF nor
        // the TMF file is written for it.
        if ((attributeSetterElements == null) || (attributeSetterElements.size() == 0))
        {
            // There were no attributes to be translated, so just exit.
            return;
        }

        // Get the name for the new file.
        String dmfFileName = String.format(DMF_OUTPUT_FILE_NAME_FORMAT, localeCode);

        // Create the output directory if needed. This is done here so that if there is nothing to translate,
        // empty directories will not be created.
        prepareOutput(_outputLocation);

        // Create the .dmf file.
        File outputDmfFile = new File(_outputLocation, dmfFileName);
        StringBuilder sb = new StringBuilder();
        sb.append(DEFINITION_MODIFIER_OPEN_TAG).append("\n");

        for (String attributeSetterEl : attributeSetterElements)
        {
            sb.append(attributeSetterEl).append("\n");
        }

        sb.append(DEFINITION_MODIFIER_CLOSE_TAG).append("\n");

        String translationsContent = sb.toString();
        // Overwrites any existing file with that name.
        FileUtils.writeStringToFile(outputDmfFile, translationsContent, CharacterEncoding.UTF_8.toString());

        _Console.println("Generated DMF file: " + outputDmfFile.getPath());

        // Regenerate the corresponding Editor TMF file.
        generateUpdatedEditorTmfFile(localeCode, translationsContent);
    }


    private void generateUpdatedEditorTmfFile(String localeCode, String translationsContent)
        throws IOException
    {
        // Read the Editor TMF wrapper file (en_US version) and create its new version with the translated content.
        readTmfWrapperSourceContent();
        StringBuilder tmfContent = new StringBuilder(_tmfWrapperSourceContent);

        // Add the translations.
        String tmfTranslations = translationsContent.replace(DEFINITION_MODIFIER_OPEN_TAG, "");
        tmfTranslations = tmfTranslations.replace(DEFINITION_MODIFIER_CLOSE_TAG, "");
        tmfContent.append(tmfTranslations);

        // Finish the TMF File with appropriate closing tags.
        tmfContent.append("\n    </Translations>");
        tmfContent.append("\n</TemplateModifier>\n");

        String editorTmfFileName = String.format(EDITOR_TMF_OUTPUT_FILE_NAME_FORMAT, localeCode);
        File outputEditorTmfFile = new File(_outputLocation, editorTmfFileName);
        FileUtils.writeStringToFile(outputEditorTmfFile, tmfContent.toString(), CharacterEncoding.UTF_8.toString());

        _Console.println("Generated Editor TMF file: " + outputEditorTmfFile.getPath() + "\n");
    }


    private void readTmfWrapperSourceContent()
        throws IOException
    {
        // The wrapper is read once per instance and reused for every locale, because all TMF
        // outputs are built from the same en_US source.
        if (_tmfWrapperSourceContent != null)
        {
            // Already read.
            return;
        }

        File inputEditorTmfFile = new File(_editorTmfsLocation, EDITOR_TMF_SOURCE_FILE_NAME);

        if (inputEditorTmfFile.exists() == false)
        {
            throw new IOException("Required Editor TMF file does not exist: " + inputEditorTmfFile.getAbsolutePath());
        }

        StringBuilder tmfContent = new StringBuilder();

        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(inputEditorTmfFile),
                CharacterEncoding.UTF_8.toString()));
        String line;

        try
        {
            // Keeps lines up to and including the first one containing "<Translations". Everything
            // after it is dropped and replaced by the generated lines and the closing tags.
            while ((line = reader.readLine()) != null)
            {
                tmfContent.append(line).append("\n");

                if (line.contains("<Translations"))
                {
                    break;
                }
            }
        }
        finally
        {
            try
            {
                reader.close();
            }
            catch (IOException ioex)
            {
                NopUtils.unused(ioex);
                // Do nothing, just ignore.
            }
        }

        _tmfWrapperSourceContent = tmfContent.toString();
    }


    private List<String> getValuesFromXml(String localeCode)
        throws IOException
    {
        // Get the source template XML file name.
        // Note: The file names in the root location contain an underscore as a locale separator, while file names
        // within the split folder contain a hyphen.
        File languagePackFileLocation = new File(_inputLocation, localeCode);

        // For example, "pt-BR" is tried first, then "pt_BR".
        if (languagePackFileLocation.exists() == false)
        {
            languagePackFileLocation = new File(_inputLocation, localeCode.replace('-', '_'));
        }

        if (!languagePackFileLocation.exists() || !languagePackFileLocation.isDirectory())
        {
            _Console.println(String.format("\nERROR! Cannot import language pack because the directory:%s does not exist ",
                    languagePackFileLocation.getName()));
            return null;
        }

        File xmlInputFile = new File(languagePackFileLocation, LANGUAGE_PACK_FILE_NAME);

        if (xmlInputFile.exists() == false)
        {
            _Console.println(String.format("The language pack file, %s, does not exist.", xmlInputFile.getPath()));
            return null;
        }

        // Now read the contents of the XML file. Then, the values can be extracted.
        String xmlData;

        try
        {
            _Console.println(String.format("Reading %s", xmlInputFile.getAbsolutePath()));
            xmlData = FileUtils.readFileToString(xmlInputFile, CharacterEncoding.UTF_8.toString());
        }
        catch (IOException ex)
        {
            _Console.println(String.format("\nERROR! Unable to read translated XML file: '%s': %s", xmlInputFile.getPath(), ex.getMessage()));
            throw ex;
        }

        // Drops anything before the first tag, such as a byte order mark, so the XML reader starts
        // at markup.
        int start = xmlData.indexOf('<');
        if (start < 0)
        {
            _Console.println(String.format("\nERROR! The language pack '%s' contains no XML data.", xmlInputFile.getPath()));
            return null;
        }

        if (start != 0)
        {
            xmlData = xmlData.substring(start);
        }

        // Read the xml file into a translation import object.
        TranslationImport translationImport = TranslationXmlReader.createTranslationImport(xmlData);

        // The locale code in the XML file may differ. Warn if it is different. It is not used after this.
        String xmlInputFileLocaleCode = translationImport.getLocaleCode();
        // Compared case-insensitively, with hyphens treated as underscores. A mismatch only
        // produces a warning, and the requested locale still names the output files.
        String specifiedLocaleCode = localeCode.replace('-', '_');

        if (specifiedLocaleCode.equalsIgnoreCase(xmlInputFileLocaleCode) == false)
        {
            _Console.println(String.format("WARNING! The language XML input file %s has a different language code '%s' than the one specified for generation: %s",
                    xmlInputFile.getName(), xmlInputFileLocaleCode, specifiedLocaleCode));
        }

        // Return the AttributeSetter elements generated from the TranslationImport object.
        return generateAttributeSetterElements(translationImport);
    }


    private List<String> generateAttributeSetterElements(TranslationImport translationImport)
    {
        // An AttributeSetter element looks like this:
        // <SetAttribute XPath="//Page[@Name='Search']" Title="Advanced Search"/>
        // It is generally unescaped and multiple replacements are done on it.
        List<String> attributeSetterElements = new ArrayList<>();
        TranslationApplicationElementNamespace analyticsNamespace = translationImport.getApplicationElementNamespace(ANALYTICS_NAMESPACE);
        TranslationApplicationElementNamespace thirdPartyLogiNamespace = translationImport.getApplicationElementNamespace(THIRD_PARTY_LOGI_NAMESPACE);

        List<TranslationApplicationElement> appElements = analyticsNamespace.getApplicationElements();
        List<TranslationApplicationElement> thirdPartyLogiAppElements = thirdPartyLogiNamespace.getApplicationElements();
        // Logi elements are handled the same way as the analytics ones and are appended after
        // them, so their setters follow in the output.
        appElements.addAll(thirdPartyLogiAppElements);

        for (TranslationApplicationElement appElement : appElements)
        {
            String appElementName = appElement.getName();
            int idx = 0;
            // StringTokenizer treats each '|' as a delimiter and skips empty tokens, so
            // "x||Page||Title||Search" gives [x, Page, Title, Search]. A single '|' inside a value
            // splits it as well.
            StringTokenizer st = new StringTokenizer(appElementName, ELEMENT_ATTRIBUTE_VALUE_DELIMITER);
            String[] elementAttributeAndValue = new String[st.countTokens()];

            while (st.hasMoreTokens())
            {
                elementAttributeAndValue[idx] = st.nextToken();
                idx++;
            }

            // Get the translated value.
            TranslationLocalizedString localizedString = appElement.getLocalizedStrings().get(0);
            String translatedAttributeValue = localizedString.getValue();
            translatedAttributeValue = replaceTroublesomeCharacters(translatedAttributeValue);

            // Names with fewer than four tokens produce no setter. The first token is never used,
            // and tokens after the fourth are ignored.
            if (elementAttributeAndValue.length >= ATTRIBUTE_AND_VALUE_LENGTH)
            {
                // Construct a string using the element name and value and the translation.
                String elementName = elementAttributeAndValue[1];
                String attributeName = elementAttributeAndValue[2];
                String attributeNativeValue = elementAttributeAndValue[ATTRIBUTE_AND_VALUE_INDEX];
                attributeNativeValue = replaceTroublesomeCharacters(attributeNativeValue);

                String attributeSetterElement = "";

                // An apostrophe in the native value would break the XPath literal, so match on the part before it.
                int firstApostropheIdx = attributeNativeValue.indexOf("'");

                // Example: native "Don't save" on Button/Caption gives
                // //Button[contains(@Caption,'Don')], which matches any Caption containing "Don".
                if (firstApostropheIdx > -1)
                {
                    attributeSetterElement = MessageFormatUtils.format(DMF_ATTRIBUTE_SETTER_CONTAINS_FORMAT, elementName, attributeName,
                            attributeNativeValue.substring(0, firstApostropheIdx), translatedAttributeValue);
                }
                else
                {
                    attributeSetterElement = MessageFormatUtils.format(DMF_ATTRIBUTE_SETTER_FORMAT, elementName, attributeName,
                            attributeNativeValue, translatedAttributeValue);
                }

                attributeSetterElements.add(attributeSetterElement);
            }
        }

        return attributeSetterElements;
    }


    // Characters that would break the generated XML are escaped. Already escaped entities are masked first so that
    // their ampersands are not escaped a second time; the mask is turned back into an ampersand at the end.
    private static final String[] ESCAPED_VALUES = new String[] { "&quot;", "&gt;", "&lt;", "&amp;", "&nbsp;", "&bull;" };
    /**
     * Index-aligned with ESCAPED_VALUES and UNESCAPED_VALUES. The masks contain no '&', so the
     * later '&' replacement cannot touch them.
     */
    private static final String[] ESCAPED_VALUES_MASKED = new String[] { "$$$quot;", "$$$gt;", "$$$lt;", "$$$amp;", "$$$nbsp;", "$$$bull;" };
    /**
     * Empty entries map no raw character, so &nbsp; and &bull; only pass through as entities.
     */
    private static final String[] UNESCAPED_VALUES = new String[] { "\"", ">", "<", "&", "", "" };

    /**
     * Null or blank input is returned unchanged. Example: "A &amp; B & <C>" becomes "A &amp; B
     * &amp; &lt;C&gt;", and the existing entity is not doubled. Any literal "$$$" in the input
     * also ends up as "&". Apostrophes are left as they are.
     */
    protected static String replaceTroublesomeCharacters(String originalValue)
    {
        if ((originalValue == null) || (originalValue.trim().isEmpty()))
        {
            return originalValue;
        }

        String result = originalValue;
        int numberOfEscapedValues = ESCAPED_VALUES.length;
        String unscaptedValue;

        // Replace escaped values with their masked equivalents.
        for (int i = 0; i < numberOfEscapedValues; i++)
        {
            result = result.replace(ESCAPED_VALUES[i], ESCAPED_VALUES_MASKED[i]);
        }

        // Replace unescaped values with their masked equivalents.
        for (int i = 0; i < numberOfEscapedValues; i++)
        {
            unscaptedValue = UNESCAPED_VALUES[i];

            if ("".equals(unscaptedValue) == false)
            {
                result = result.replace(unscaptedValue, ESCAPED_VALUES_MASKED[i]);
            }
        }

        // Replace masked value with ampersands now.
        result = result.replace("$$$", "&");

        return result;
    }
}
