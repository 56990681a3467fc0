/*
 * Walks a directory tree for .lgx report files and pulls translatable attribute text into one XML
 * export, or in DMF mode hands off to AnalyticsTranslationsExportHelper. In XML mode, run calls
 * the public scanReportFiles, which sets the input, output and version fields that the private
 * overload reads. Each file is parsed to a DOM and searched by XPath for every listed attribute.
 * Values that look like variables, scripts, numbers or formulas are skipped; the rest are stored
 * under a hash-prefixed element||attribute||value key in one of two maps, chosen by whether the
 * file name starts with "rd". Once all files are read, both maps become StringResourceValue
 * objects under two namespaces and are exported as en_US in UTF-8. Results and counters live on
 * the instance and are never cleared, so a second scan adds to the first.
 */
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
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.MessageFormatUtils;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public final class AnalyticsScannerTool {

	private static final Log LOG = LogFactory.getLog();
	private static final String PROGRAM_NAME = AnalyticsScannerTool.class.getCanonicalName();
	private static final String INPUT_LOCATION_ARG = "inputlocation";
	private static final String OUTPUT_LOCATION_ARG = "outputlocation";
	private static final String EDITOR_TMFS_LOCATION_ARG = "editortmfslocation";
	private static final String APP_VERSION_ARG = "version";
	private static final String OUTPUT_TO_XML_MODE_ARG = "xml";
	private static final String OUTPUT_TO_DMF_MODE_ARG = "dmf";
	private static final String LANG_CODE_ARG = "lang";
	private static final String ALL_LANG_ARG = "all";
	private static final String ANALYTICS_SETTINGS_FILE_NAME = "_Settings.lgx";
	private static final String THIRD_PARTY_REPORT_PREFIX = "rd";
	/**
	 * XML is the default. DMF is chosen only when the dmf flag is present; the xml flag itself is
	 * never read.
	 */
	private enum MODE {
		XML,
		DMF
	}

	/**
	 * The same table drives parsing and the usage text shown with every missing-option error.
	 */
	private static final CommandLineOption[] CMD_LINE_OPTIONS = {
        new CommandLineOption(
        		INPUT_LOCATION_ARG,
        		"You must supply location to process. " +
		 			"If running in DMF mode, this directory should contain subdirectories" +
		 			"named with the locale code of the language pack files they contain. " +
		 			"If running in XML mode this directory should contain must be " +
		 			"which the \"*.lgx\" logi report files are located.",
			false,
			true
         ),
	    new CommandLineOption(
	    		OUTPUT_LOCATION_ARG,
				"You must supply location where to create the output.",
                false,
                true
        ),
        new CommandLineOption(
        		EDITOR_TMFS_LOCATION_ARG,
        		"You must supply the source location of Reporting Editor TMF files.",
                false,
                true),
        new CommandLineOption(
                APP_VERSION_ARG,
                 "You must supply application version.",
                false,
                true
        ),
        new CommandLineOption(
                OUTPUT_TO_XML_MODE_ARG,
                "(Default) If supplied, the report strings will be output to an XML file for translation.",
                false,
                false
        ),
        new CommandLineOption(
                OUTPUT_TO_DMF_MODE_ARG,
                "If supplied, the report string translations will be output to one or more localized definition modifier files.",
                false,
                false
        ),
		new CommandLineOption(
				LANG_CODE_ARG,
				"If running in output mode, you can specify a language code to process. " +
				"If no code is specified, en_US will be processed by default",
				false,
				true
		),
		new CommandLineOption(
				ALL_LANG_ARG,
				"If running in output mode, you can specify 'all' to process all languages.",
				false,
				false
		)
	};


	private static final String XML_OUTPUT_FILE_NAME = "analytics-export.xml";
	private static final String IMAGE_ELEMENT_NAME = "IMAGE";
	private static final String CAPTION_ATTRIBUTE = "Caption";
	private static final String XOLAP_FORMULA_ATTRIBUTE = "XolapFormula";
	private static final String SCRIPT_TAG_FRAGMENT = "<SCRIPT";
	private static final String VARIABLE_REGEX = "^@[a-zA-Z0-9_.]*~:{0,1}$";
	/**
	 * Matches "=(" then non-space characters then ")" as the whole value, so "=(a+b)" matches but
	 * "=(a + b)" does not.
	 */
	private static final String CALCULATION_REGEX = "^=\\([^ ]*\\)$";
	/**
	 * Case-sensitive prefix check on the whole value: "=string(...)" and "=IIF(...)" match,
	 * "=iif(...)" does not.
	 */
	private static final String FUNCTION_REGEX = "^=(string|IIF).*$";
	/**
	 * Matches values made only of non-word characters, e.g. "---" or " : "; any letter, digit or
	 * '_' prevents a match.
	 */
	private static final String NON_WORD_REGEX = "^\\W+$";
	private static final String NUMBER_REGEX = "^\\d+$";
	private static final String DOUBLE_VARIABLE_REGEX = "^@[a-zA-Z0-9_.]*~[:.]{0,1}@[a-zA-Z0-9_.]*~$";
	/**
	 * XPath attribute names are case-sensitive, so "Caption" and "caption" each select only their
	 * own spelling.
	 */
	private static final String[] LGX_STRING_ATTRIBUTES = {
        "Caption",
        "DimensionName",
        "ErrorMsg",
        "Header",
        "LevelName",
        "rdNewTabCaption",
        "ConfirmMessage",
        "Tooltip",
        "AltText",
        "Description",
        "Notes",
        "MeasureName",
        "XolapFormula",
        "AggregateCaption",
        "ChartTypeCaption",
        "ChartsGroupByDateOperator",
        "CrosstabHeaderGroupByDateOperator",
        "CrosstabLabelGroupByDateOperator",
        "DayInterval",
        "Direction",
        "ForecastName",
     	"GroupByDateOperator",
        "Interval",
        "RegressionName",
        "Text",
        "TimeSeriesCycleName",
        "caption"
	};

	private static final String NODES_BY_ATTR_XPATH_EXPRESSION_FORMAT = "//*[@%s]";
	/**
	 * Element Label, attribute Caption and value Total give "Label||Caption||Total". The hash
	 * format then prefixes that string's hashCode, giving "<hash>||Label||Caption||Total".
	 */
	private static final String ELEMENT_ATTR_VALUE_FORMAT = "{0}||{1}||{2}";
	private static final String HASH_ELEMENT_ATTR_VALUE_FORMAT = "{0}||{1}";

	/**
	 * Both maps are keyed by the composite key and hold the attribute text. They are HashMaps, so
	 * export order follows hash iteration, not discovery order.
	 */
	private final Map<String, String> _scannerResults = new HashMap<String, String>();
	private final Map<String, String> _thirdPartyScannerResults = new HashMap<String, String>();
	/**
	 * These lists hold the same keys as the matching maps and are used only for the "seen before"
	 * check in scanReportForStrings.
	 */
	private final List<String> _scannerKeys = new ArrayList<String>();
	private final List<String> _thirdPartyScannerKeys = new ArrayList<String>();
	/**
	 * The three counters add up across every file scanned by this instance.
	 */
	private int _skippedStrings;
	private int _duplicateStrings;
	private int _foundStrings;
	private String _appVersion;
	private File _outputLocation;
	private File _inputLocation;
	private File _editorTmfsLocation;


	private String getAppVersion() {
		return _appVersion;
	}

	/**
	 * Each getter returns the field itself, so callers see, and can change, the scanner's live
	 * state.
	 */
	public Map<String, String> getScannerResults() {
		return _scannerResults;
	}

	public Map<String, String> getThirdPartyScannerResults() {
		return _thirdPartyScannerResults;
	}

	public List<String> getScannerKeys() {
		return _scannerKeys;
	}

	public List<String> getThirdPartyScannerKeys() {
		return _thirdPartyScannerKeys;
	}


	/**
	 * Same exit-status handling as the generator tool: a caught Throwable gives 1, a normal return
	 * gives 0.
	 */
	public static void main(String[] args)  {
		try {
			AnalyticsScannerTool scanner = new AnalyticsScannerTool();
			scanner.run(args);
		} catch (Throwable th) {
			System.out.println("\nCould not complete Analytics scanning. Details:");
			th.printStackTrace();
			System.exit(1);
		}
		System.exit(0);
	}


	protected void run(String[] args) throws Exception {

		System.out.println("\nStarting Analytics Scanner Tool...\n");

		// A null array returns quietly, so main exits with 0 and writes nothing. An empty array is
		// treated as an error.
		if(args == null) {
			return;
		}

		if(args.length == 0) {
			throw new TranslationToolException(CommandLineUtils.getUsageInformation(PROGRAM_NAME, Arrays.asList(CMD_LINE_OPTIONS)));
		}

		Map<String,List<String>> options;
		try {
			// A parse failure is wrapped in a plain Exception, so main reports it like every other
			// failure.
			options = CommandLineUtils.parse(args, CMD_LINE_OPTIONS);
		} catch (CommandLineUtilsException ex) {
			throw new Exception(ex);
		}

		if(!options.keySet().contains(INPUT_LOCATION_ARG)) {
			throw new Exception("Expected: " + INPUT_LOCATION_ARG + "\n" + CommandLineUtils.getUsageInformation(PROGRAM_NAME, Arrays.asList(CMD_LINE_OPTIONS)));
		}
		String inputLocation = options.get(INPUT_LOCATION_ARG).get(0);

		if(!options.keySet().contains(OUTPUT_LOCATION_ARG)) {
			throw new Exception("Expected: " + OUTPUT_LOCATION_ARG + "\n" + CommandLineUtils.getUsageInformation(PROGRAM_NAME, Arrays.asList(CMD_LINE_OPTIONS)));
		}
		String outputLocation = options.get(OUTPUT_LOCATION_ARG).get(0);

		MODE mode = getProcessingMode(options);
		// DMF mode needs editortmfslocation but not version. The scan branch below needs version
		// but not editortmfslocation. Input and output locations are required in both modes.
		if(mode == MODE.DMF) {
			if(!options.keySet().contains(EDITOR_TMFS_LOCATION_ARG)) {
				throw new Exception("Expected: " + EDITOR_TMFS_LOCATION_ARG + "\n" + CommandLineUtils.getUsageInformation(PROGRAM_NAME, Arrays.asList(CMD_LINE_OPTIONS)));
			}
			String editorTmfsLocation = options.get(EDITOR_TMFS_LOCATION_ARG).get(0);

			boolean isAllLocales = options.keySet().contains(ALL_LANG_ARG);
			List<String> locales = options.get(LANG_CODE_ARG);

			AnalyticsTranslationsExportHelper analyticsTranslationsHelper = new AnalyticsTranslationsExportHelper();
			analyticsTranslationsHelper.exportToDmfFiles(
					inputLocation,
					outputLocation,
					editorTmfsLocation,
					isAllLocales,
					locales
					);
		}
		else {
			if(!options.keySet().contains(APP_VERSION_ARG)) {
				throw new Exception("Expected: " + APP_VERSION_ARG + "\n" + CommandLineUtils.getUsageInformation(PROGRAM_NAME, Arrays.asList(CMD_LINE_OPTIONS)));
			}
			String appVersion = options.get(APP_VERSION_ARG).get(0);
			scanReportFiles(inputLocation, outputLocation, appVersion);
		}

	}


	/**
	 * When both xml and dmf are given, dmf wins.
	 */
	private MODE getProcessingMode(Map<String, List<String>> options) {
		MODE mode = MODE.XML;
		if(options.keySet().contains(OUTPUT_TO_DMF_MODE_ARG)) {
			mode = MODE.DMF;
		}
		return mode;
	}


	/**
	 * The fields must be set before the private overload runs, because it reads the input
	 * location, output location and version only from them.
	 */
	public void scanReportFiles(String reportFilesLocation, String scannerResultsLocation, String applicationVersion) throws XPathExpressionException, IOException, ParserConfigurationException, SAXException {
		_inputLocation = new File(reportFilesLocation);
		_outputLocation = new File(scannerResultsLocation);
		_appVersion = applicationVersion;
		scanReportFiles();
	}


	/**
	 * The export is always written as analytics-export.xml inside the output directory, so an
	 * earlier export there is overwritten.
	 */
	private void scanReportFiles() throws IOException, XPathExpressionException, ParserConfigurationException, SAXException {

		File outXmlFile = new File(_outputLocation, XML_OUTPUT_FILE_NAME);

		System.out.println("\nScanning analytics reports files...");
		LOG.info("Getting analytics reports files to scan...");
		Collection<File> filesToScan = getFilesToScan(_inputLocation);
		LOG.info("Total files: {0}", filesToScan.size());

		for (File file : filesToScan) {
			LOG.debug("Scanning file: {0}", file.getName());
			// _Settings.lgx is excluded by exact, case-sensitive name, wherever it sits in the
			// tree.
			if (!file.getName().equals(ANALYTICS_SETTINGS_FILE_NAME)) {
				// Only a parse error is reported and skipped for the one file. An I/O or XPath
				// failure stops the whole scan before anything is written.
				try {
					scanReportForStrings(file);
				} catch (SAXParseException ex) {
					LOG.error("Could not parse non-XML file: {0}", file.getPath());
					System.out.format("\nERROR! Unable to parse non-XML file: %s\nContinuing...\n", file.getName());
				}
			}
		}

		LOG.debug("Writing scan results to XML file...");
		// Serialization waits until every file is scanned, because both result maps are exported
		// together in one document.
		serializeTranslationValues(outXmlFile);
		LOG.info("Skipped {0} untranslatable strings", _skippedStrings);
		LOG.info("Found {0} duplicate strings belonging to more than one application element (xml namespace-element-attribute combination).", _duplicateStrings);
		LOG.info("Total strings found: {0}", _foundStrings);

		System.out.println(MessageFormatUtils.format("Total strings found: {0}", _foundStrings));
		System.out.println(MessageFormatUtils.format("Result exported to: {0}", outXmlFile.getPath()));
		LOG.info("Result exported to: {0}", outXmlFile.getPath());
	}


	private void scanReportForStrings(File file) throws ParserConfigurationException, SAXException, IOException, XPathExpressionException {

		String fileName = file.getName();
		// The prefix test is case-insensitive, so "rdHeader.lgx" and "RDmenu.lgx" both go to the
		// third-party map and namespace.
		boolean isThirdPartyFile = fileName.toLowerCase().startsWith(THIRD_PARTY_REPORT_PREFIX);
		Map<String, String> scannerResults = null;
		List<String> scannerKeys = null;

		if (isThirdPartyFile) {
			scannerResults = getThirdPartyScannerResults();
			scannerKeys = getThirdPartyScannerKeys();
		} else {
			scannerResults = getScannerResults();
			scannerKeys = getScannerKeys();
		}

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities or DTDs from report files
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// builder.parse throws SAXParseException on malformed content, which the caller logs
		// before moving on to the next file.
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document domDocument = builder.parse(file);

		XPathFactory xPathfactory = XPathFactory.newInstance();
		XPath xpath = xPathfactory.newXPath();

		// An element carrying several listed attributes is visited once per attribute, and each
		// attribute value is filtered and keyed on its own.
		for (String attributeName : LGX_STRING_ATTRIBUTES) {
			String nodesByAttrExpression = String.format(NODES_BY_ATTR_XPATH_EXPRESSION_FORMAT, attributeName);

			XPathExpression expr = xpath.compile(nodesByAttrExpression);
			NodeList nodes = (NodeList) expr.evaluate(domDocument, XPathConstants.NODESET);

			for (int nodeIdx = 0; nodeIdx < nodes.getLength(); nodeIdx++) {

				Node node = nodes.item(nodeIdx);
				String elementName = node.getNodeName();
				// getNamedItem cannot return null here, because the XPath selected only elements
				// carrying exactly this attribute name.
				String attributeValue = node.getAttributes().getNamedItem(attributeName).getNodeValue();

				//If there are non-breaking space characters in there, we do not want to remove them;
				//rather, we will replace them with regular "physical" spaces
				if(attributeValue.contains("\u00A0")) {
					attributeValue = attributeValue.replaceAll("\u00A0", " ");
				}

				// The element name is compared case-insensitively, but the attribute name must be
				// exactly "Caption".
				boolean isImageElement = elementName.equalsIgnoreCase(IMAGE_ELEMENT_NAME);
				boolean isCaption = attributeName.equals(CAPTION_ATTRIBUTE);
				boolean isXolapFormula = attributeName.equals(XOLAP_FORMULA_ATTRIBUTE);
				boolean isEmptyAttributeValue = attributeValue.isEmpty();
				boolean isJavaScript = attributeValue.startsWith(SCRIPT_TAG_FRAGMENT);
				// Every flag is computed before the chain below, where the first true branch
				// decides the logged reason. "@x~" in XolapFormula passes the variable rule. No
				// later rule matches it either, since it contains a word character and has no "="
				// prefix, so it is kept.
				boolean isVariable = attributeValue.matches(VARIABLE_REGEX);
				boolean isDoubleVariable = attributeValue.matches(DOUBLE_VARIABLE_REGEX);
				boolean isCalculation = attributeValue.matches(CALCULATION_REGEX);
				boolean isNonWord = attributeValue.matches(NON_WORD_REGEX);
				boolean isNumber = attributeValue.matches(NUMBER_REGEX);
				boolean isFunction = attributeValue.matches(FUNCTION_REGEX);
				
				if(isImageElement && isCaption) {
					logSkippedAttributeValue("image caption", file.getName(), elementName, attributeName, attributeValue);
				}
				else if (isEmptyAttributeValue) {
					logSkippedAttributeValue("empty string", file.getName(), elementName, attributeName, attributeValue);
				}
				else if(isJavaScript) {
					logSkippedAttributeValue("JavaScript", file.getName(), elementName, attributeName, attributeValue);
				}
				else if(isVariable && !isXolapFormula) {
					logSkippedAttributeValue("variable", file.getName(), elementName, attributeName, attributeValue);
				}
				else if(isDoubleVariable) {
					logSkippedAttributeValue("variable pair", file.getName(), elementName, attributeName, attributeValue);
				}
				else if(isCalculation) {
					logSkippedAttributeValue("calculation", file.getName(), elementName, attributeName, attributeValue);
				}
				else if(isNumber) {
					logSkippedAttributeValue("number", file.getName(), elementName, attributeName, attributeValue);
				}
				else if(isNonWord) {
					logSkippedAttributeValue("non word", file.getName(), elementName, attributeName, attributeValue);
				}
				else if(isFunction) {
					logSkippedAttributeValue("function", file.getName(), elementName, attributeName, attributeValue);
				}
				else {
					// The key includes the element and attribute, so the same text under different
					// elements produces separate entries.
					String elementAndAttributeAndValue = MessageFormatUtils.format(ELEMENT_ATTR_VALUE_FORMAT, elementName, attributeName, attributeValue);
					String hashCode = String.valueOf(elementAndAttributeAndValue.hashCode());
					elementAndAttributeAndValue = MessageFormatUtils.format(HASH_ELEMENT_ATTR_VALUE_FORMAT, hashCode, elementAndAttributeAndValue);

					// A key already seen in this category, from this or an earlier file, is
					// neither stored again nor counted.
					if (!scannerKeys.contains(elementAndAttributeAndValue)) {

						scannerKeys.add(elementAndAttributeAndValue);

						// containsValue searches only the map chosen for this file. "Total" found
						// first as a Label Caption and then as a Column Header adds one to
						// _duplicateStrings, but both entries are still stored.
						if (scannerResults.containsValue(attributeValue)) {
							_duplicateStrings++;
						}

						scannerResults.put(elementAndAttributeAndValue, attributeValue);
						// Counts unique keys across both categories, not raw occurrences.
						_foundStrings++;
					}
				}
			}
		}
	}


	/**
	 * Logged at debug level only, so skipped values are visible only when debug logging is
	 * enabled.
	 */
	private void logSkippedAttributeValue(String reasonForSkipping, String fileName, String elementName, String attributeName, String attributeValue) {
		LOG.debug("SKIPPED {0} : {1} -- {2} -- {3} -- \"{4}\" ", reasonForSkipping, fileName, elementName, attributeName, attributeValue);
		_skippedStrings++;
	}


	protected void serializeTranslationValues(File outputFile) throws IOException {
		String xmlExport = exportToXml();
		FileUtils.writeStringToFile(outputFile, xmlExport, CharacterEncoding.UTF_8.toString());
	}


	/**
	 * Main results go first under "analytics", and third-party results follow under
	 * "analytics.ThirdParty.Logi".
	 */
	private String exportToXml() {
		List<StringResourceValue> values = new ArrayList<StringResourceValue>();

		addResultsToStringResourceValues(values, getScannerResults(), "analytics");
		addResultsToStringResourceValues(values, getThirdPartyScannerResults(), "analytics.ThirdParty.Logi");

		return exportLocale(values, getAppVersion());
	}


	/**
	 * Each entry becomes a UI_ELEMENT with LABEL usage, named by its composite key. The same key
	 * is given for both ResourceLocale strings, and the attribute text becomes the resource value.
	 */
	private void addResultsToStringResourceValues(List<StringResourceValue> values, Map<String, String> scannerResults, String nameSpaceName) {
		StringResourceValue stringResourceValue;
		ProductRelease productRelease = new ProductRelease(_appVersion);
		ApplicationElementNamespace nameSpace = new ApplicationElementNamespace(nameSpaceName);

		for (Map.Entry<String,String> entry : scannerResults.entrySet()) {
			String elementAndAttributeAndValue = entry.getKey();
			ApplicationElement applicationElement = new ApplicationElement(elementAndAttributeAndValue, nameSpace, ApplicationElementType.UI_ELEMENT, false);
			ApplicationElementString applicationElementString = new ApplicationElementString(StringUsageType.LABEL, applicationElement);
			ResourceLocale resourceLocale = new ResourceLocale(elementAndAttributeAndValue, elementAndAttributeAndValue, true);
			String attributeValue = entry.getValue();
			stringResourceValue = new StringResourceValue(applicationElementString, resourceLocale, attributeValue, productRelease);
			values.add(stringResourceValue);
		}
	}


	/**
	 * The locale is fixed to en_US whatever lang or all options were given.
	 */
	protected String exportLocale(List<StringResourceValue> values, String appVersion) {
		return TranslationExportManager.exportLocale("en_US", values, appVersion);
	}


	private Collection<File> getFilesToScan(File inputLocation) {

		Collection<File> filesToScan = new ArrayList<File>();
		LgxFileFilter lgxFileFilter = new LgxFileFilter();

		listFilesToScan(inputLocation, filesToScan, lgxFileFilter);

		return filesToScan;
	}


	/**
	 * Directories are searched depth-first. A null listFiles result is skipped without error. A
	 * path that does not exist, including the starting location, throws IllegalArgumentException.
	 */
	private void listFilesToScan(File file, Collection<File> filesToScan, LgxFileFilter lgxFileFilter) {

		if(file.exists()) {
			if(file.isDirectory()) {
				File[] files = file.listFiles();
				if (files != null) {
					for (File fileInDir : files) {
						listFilesToScan(fileInDir, filesToScan, lgxFileFilter);
					}
				}
			}

			// The isFile check keeps directories out even when a directory name ends in ".lgx".
			if(file.isFile() && lgxFileFilter.accept(file, file.getName())) {
				Collections.addAll(filesToScan, file);
			}
		}
		else {
			throw new IllegalArgumentException("Path is incorrect. File or directory doesn't exist or the format is not supported");
		}
	}


	/**
	 * The dir argument is ignored, and the suffix test is case-sensitive, so "Report.LGX" is not
	 * scanned.
	 */
	static class LgxFileFilter implements FilenameFilter {

		@Override
		public boolean accept(File dir, String name) {
			NopUtils.unused(dir);
			return name.endsWith(".lgx");
		}
	}

}
