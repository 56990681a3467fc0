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
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p>
 * Discovers api calls of a specified function in a specified js file(s)
 * and exports the found tokens using Translation XML serialization.
 * </p>
 */

public class JavascriptTranslationScanner {

    /**
     * The symbols list from which a function name can't start
     */
    private static final String FUNCTION_NAME_NOT_STARTING_CHARS = "[^$_a-zA-Z0-9]";
    /**
     * Logger.
     */
    private static final Log LOG = LogFactory.getLog();
    /**
     * Regexp pattern to find and replace all inner (/* ...* /) JS comments.
     */
    private static final Pattern MULTY_LINE_COMMENTS_PATTERN = Pattern
        .compile("/\\*.*?\\*/", Pattern.DOTALL);
    /**
     * Regexp pattern to find and replace all inner single line (//...) JS comments.
     */
    private static final Pattern SINGLE_LINE_COMMENTS_PATTERN = Pattern
        .compile("[^:]//.*?$", Pattern.DOTALL | Pattern.MULTILINE);
    /**
     * Regexp pattern to find all inner JS function calls of the format f('argument')
     */
    private static final Pattern FUNCTION_ARGUMENT_PATTERN = Pattern
        .compile("'(.*)?(\\')?\001?'", Pattern.DOTALL);
    /**
     * Regexp pattern to find all inner JS function calls of the format f("argument")
     */
    private static final Pattern FUNCTION_ARGUMENT_PATTERN_QUOTED = Pattern
        .compile("\"(.*)?(\\\")?\001?\"", Pattern.DOTALL);
    /**
     * Pattern for the bracketed string literal argument of a function call.
     */
    private static final String CALL_PATTERN = "\\(\\s*?(\"|').*?\\1\\s*?\\)";
    /**
     * Patter to detect any new-line character groups that are part of the concatenation pattern:
     * ('|")\s*\+\s*\1
     */
    private static final String INNER_NEWLINE_PATTERN = "\\r\\n\\s*";
    /**
     * Pattern that matches strings being concatenated as per JS definition:
     * string1 + 'something'
     */
    private static final String CONCATENATOR_PATTERN = "('|\")\\s*\\+\\s*\\1";
    /*
     * Fixed settings the scanner puts into output Xml file
     */
    private static final String LOCALE_CODE = "en_US";
    /*
     * The release code the scanner puts into output Xml file
     */
    private static final String RELEASE_CODE = "1.0.0.0";
    /**
     * The default namespace
     */
    private static final String DEFAULT_NAMESPACE = "default";
    /**
     * Mobile folder name
     */
    private static final String MOBILE_NAMESPACE = "mobile";
    /**
     * ThirdParty Sencha resource namespace
     */
    private static final String THIRD_PARTY_NAMESPACE_FORMAT = "ThirdParty.Sencha.%s";
    /**
     * Third Party Sencha Core file name.
     */
    private static final String THIRD_PARTY_DEFAULT_FILE_NAME = "ExtJsLocalization.js";
    /**
     * Third Party Sencha Touch file name
     */
    private static final String THIRD_PARTY_MOBILE_FILE_NAME = "TouchLocalization.js";
    /**
     * The container that stores offending strings with trailing spaces.
     */
    private final List<String> _trailingSpaceStrings = new ArrayList<String>();
    /**
     * Strings scanned
     */
    private final ValueHolder _values = new ValueHolder();
    /**
     * Path to folder, where to start scanning js files
     */
    private final String _pathToJsSrc;
    /**
     * The location of the output file to store scan results
     */
    private final String _outputFilePath;
    /**
     * Name of the function to extract tokens from
     */
    private final String _functionName;
    /**
     * Pattern for the f('...') call
     */
    private final Pattern _functionCallPattern;

    /**
     * Translation scanner for the js files.
     *
     * @param functionName   The name of the function to search in the source files.
     * @param pathToJsSrc    The file or folder to start scanning.
     * @param outputFilePath The file to output the scan results into. If doesn't exist will be created.
     */
    public JavascriptTranslationScanner(final String functionName,
                                        final String pathToJsSrc, final String outputFilePath)
        throws ScannerToolException {

        // The function name is inserted into the regex unescaped, so characters such as '.' or '$'
        // act as regex metacharacters. The leading character class needs exactly one character
        // before the name, so a call at the very first position of the content is not matched, and
        // that character becomes part of the match.
        this._functionName = functionName;
        this._pathToJsSrc = pathToJsSrc;
        this._outputFilePath = outputFilePath;

        /*
        * Setup the regexp pattern for a call to the given function. Note that a function name does not
        * start immediately after any of FUNCTION_NAME_NOT_STARTING_CHARS unless preceded by a space or other separator
        * like + or ( or , etc.
        */
        this._functionCallPattern =
            Pattern.compile(FUNCTION_NAME_NOT_STARTING_CHARS + this._functionName + CALL_PATTERN, Pattern.DOTALL);

    }

    /**
     * Performs the scan of the files from the started point and recursively through the directory subtree
     *
     * @throws IOException
     */
    public void findTranslations() throws IOException {

        // Runs in this order: prepare the output directory, collect files, scan each one, write
        // XML, report counts and warnings.
        final PrintStream out = System.out;

        final File outXmlFile = new File(this.getOutputFilePath());

        // A failure to create directories is only logged; the later write reports its own error.
        prepareOutput(outXmlFile);

        final String sourcePath = this.getPathToJsSrc();

        out.println("\nScanning JavaScript files in: " + sourcePath);

        // listFiles order is unspecified, and that order sets the order of first-seen tokens in
        // the output.
        final Collection<File> filesToScan = getFilesToScan(sourcePath);

        out.println("Total files to process: " + filesToScan.size());

        for (final File file : filesToScan) {

            LOG.debug("Scanning file {0}...", file.getPath());

            scanFileForTranslations(file);

            LOG.debug("File {0} is done.", file.getPath());
        }

        // Written even when no strings were found, producing an export with no values.
        serializeTranslationValues(outXmlFile);

        out.println(String.format("Total strings found: %d", _values.all().size()));

        out.println("Results exported to file: " + outXmlFile.getPath());

        // display any warnings to the user...
        if (this._trailingSpaceStrings.size() > 0) {
            // Trailing spaces are reported as warnings only and do not fail the run. The offending
            // strings were already stored with their spaces trimmed.
            out.println(String.format("==== %s TRAILING SPACES FOUND =====", this._trailingSpaceStrings.size()));
            out.println("WARNING: The following strings have trailing spaces which need to be removed:");
            for (String trailingSpaceInstance : this._trailingSpaceStrings) {
                out.println(String.format("\t%s", trailingSpaceInstance));
            }
            out.println("==== END TRAILING SPACE WARNING =====");
        }
    }

    protected void prepareOutput(File outXmlFile) {
        final String parent = outXmlFile.getAbsoluteFile().getParent();
        final File dir = new File(parent);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                LOG.error("Output directories could not be created for: " + dir.getAbsolutePath());
            }
        }
    }

    private void scanFileForTranslations(File file) {

        // Content is read as UTF-8. Any failure in a file is logged and that file is skipped while
        // the scan continues.
        try (FileInputStream stream = new FileInputStream(file)) {

            String jsContent = IOUtils.toString(stream, "utf-8");

            jsContent = cleanUpContent(jsContent);

            scanContentForTranslations(jsContent, file);
        } catch (Throwable e) {
            LOG.error(e, "File '{0}' cannot be scanned!", file.getPath());
        }
    }

    private void scanContentForTranslations(String jsContent, File file) {

        final Matcher functionMatcher = this._functionCallPattern.matcher(jsContent);

        // find translation calls using the pattern defined above
        while (functionMatcher.find()) {

            // The match starts with the one separator character, so skipping name length + 1
            // characters leaves the '(' in place; only the closing ')' is dropped. Example: "
            // t('Hi')" gives "('Hi'". The quote search below ignores the '('.
            String functionCall = functionMatcher.group();

            // remove the function call from the start + 1 (for the '(' bracket, and last '(' bracket from the match
            String argumentVal = functionCall
                .substring(getFunctionName().length() + 1, functionCall.length() - 1);
            // remove the surrounding spaces
            argumentVal = argumentVal.trim();

            // find the first position for the string starting bracket
            int startingSingleQuotePos = argumentVal.indexOf("'");
            // MAX_VALUE is a sentinel so a missing quote never counts as first. CALL_PATTERN
            // guarantees at least one quote is present.
            if (startingSingleQuotePos == -1) {
                startingSingleQuotePos = Integer.MAX_VALUE;
            }
            int startingDoubleQuotePos = argumentVal.indexOf("\"");
            if (startingDoubleQuotePos == -1) {
                startingDoubleQuotePos = Integer.MAX_VALUE;
            }

            // find what is the first literal matcher: the single or double quote
            if (startingSingleQuotePos < startingDoubleQuotePos) {
                // The greedy group runs from the first to the last single quote, so an escaped
                // quote stays inside. Example: "('it\'s'" gives "'it\'s'".
                final Matcher literalMatcher = FUNCTION_ARGUMENT_PATTERN.matcher(argumentVal);
                if (literalMatcher.find()) {
                    addStringToValues(file, literalMatcher);
                }
            } else {
                final Matcher literalMatcher = FUNCTION_ARGUMENT_PATTERN_QUOTED.matcher(argumentVal);
                if (literalMatcher.find()) {
                    addStringToValues(file, literalMatcher);
                }
            }

        }
    }

    private void addStringToValues(File file, Matcher literalMatcher) {
        // Drops exactly the first and last characters, which are the surrounding quotes. The
        // trailing-space check happens before the trim; leading spaces are trimmed silently.
        String argumentVal = literalMatcher.group().trim();
        // remove all surrounding quotes
        argumentVal = argumentVal
            .substring(1, argumentVal.length() - 1);

        if (argumentVal.endsWith(" ")) {
            // record the error and continue...
            String fileName = file.getName();
            int lastIndex = fileName.lastIndexOf('/');
            if (lastIndex > -1) {
                fileName = fileName.substring(lastIndex);
            }
            this._trailingSpaceStrings.add(String.format("Remove trailing space from: \"%s\" in file: %s",
                argumentVal, fileName));

        }
        // remove all surrounding spaces
        argumentVal = argumentVal.trim();

        // prevent from adding empty values
        if (!argumentVal.isEmpty()) {
            String namespace = getNamespace(file);
            final TokenInfo tokenInfo = new TokenInfo(argumentVal, namespace);
            // Duplicates with the same literal and namespace are dropped. The same literal in two
            // namespaces is kept twice.
            _values.add(tokenInfo);
        }
    }

    /**
     * @return A namespace string for the resources.
     */
    public String getNamespace(File file) {
        String namespace = DEFAULT_NAMESPACE;
        // Case-insensitive substring match anywhere in the parent path. Results are "default",
        // "mobile", "ThirdParty.Sencha.default" or "ThirdParty.Sencha.mobile".
        if (file.getParent().toLowerCase().contains(MOBILE_NAMESPACE)) {
            namespace = MOBILE_NAMESPACE;
        }

        // check if it is a third party resource
        boolean isThirdPartyFile = file.getName().endsWith(THIRD_PARTY_DEFAULT_FILE_NAME)
            || file.getName().endsWith(THIRD_PARTY_MOBILE_FILE_NAME);

        if (isThirdPartyFile) {
            namespace = String.format(THIRD_PARTY_NAMESPACE_FORMAT, namespace);
        }

        return namespace;
    }

    public String getPathToJsSrc() {
        return _pathToJsSrc;
    }

    public String getOutputFilePath() {
        return _outputFilePath;
    }

    public String getFunctionName() {
        return _functionName;
    }

    protected ValueHolder getValues() {
        return _values;
    }

    private String cleanUpContent(String jsContent) {
        // strip off all inner comments in order to avoid any collisions
        Matcher matcher = MULTY_LINE_COMMENTS_PATTERN.matcher(jsContent);
        // Block comments go first so a "//" inside one cannot cut it short.
        String result = matcher.replaceAll("");


        // "[^:]" keeps "://" sequences such as URLs, but it also removes the one character before
        // "//". A "//" at the very start of the content is not matched.
        final Matcher singleCommentMatcher = SINGLE_LINE_COMMENTS_PATTERN.matcher(result);
        result = singleCommentMatcher.replaceAll("");
        return result;
    }

    protected void serializeTranslationValues(File outputFile) throws IOException {
        final String exportedXml = exportToXml();
        FileUtils.writeStringToFile(outputFile, exportedXml,
            CharacterEncoding.UTF_8.toString());
    }

    private String exportToXml() {
        final List<StringResourceValue> values = new ArrayList<StringResourceValue>();
        final Iterator<TokenInfo> iterator = this._values.iterator();

        // should come prior the next while loop to avoid unnecessary object creations
        final ProductRelease productRelease = new ProductRelease(RELEASE_CODE);

        // Dedupe used the raw literal, so two raw forms that clean up to the same text are both
        // exported.
        while (iterator.hasNext()) {

            final TokenInfo tokenInfo = iterator.next();

            String literal = tokenInfo._literal;

            // clean-up the string from the additional space inserted to meet the linter rules.
            literal = literal.replaceAll(INNER_NEWLINE_PATTERN, "");
            // collapse the string concatenation performed by JS developers.
            literal = literal.replaceAll(CONCATENATOR_PATTERN, "");
            // collapse the JS escape sequence that escapes the (') character
            literal = literal.replaceAll("\\\\'", "'");

            final ApplicationElementNamespace nameSpace = new ApplicationElementNamespace(tokenInfo._namespace);

            final ApplicationElement applicationElement =
                new ApplicationElement(literal, nameSpace, ApplicationElementType.UI_ELEMENT, false);

            final ApplicationElementString applicationElementString = new ApplicationElementString(
                StringUsageType.MESSAGE_TEXT, applicationElement);

            final ResourceLocale resourceLocale = new ResourceLocale(literal, literal, true);

            final StringResourceValue stringResourceValue = new StringResourceValue(applicationElementString,
                resourceLocale, literal, productRelease);

            values.add(stringResourceValue);
        }

        return exportLocale(values, RELEASE_CODE);
    }

    protected String exportLocale(List<StringResourceValue> values, String releaseCode) {
        return TranslationExportManager.exportLocale(LOCALE_CODE, values, releaseCode);
    }

    private Collection<File> getFilesToScan(final String pathToJsSrc) {

        final File file = new File(pathToJsSrc);

        final Collection<File> filesToScan = new ArrayList<File>();

        final JsFileFilter jsFilter = new JsFileFilter();

        listFilesToScan(file, filesToScan, jsFilter);

        return filesToScan;
    }

    private void listFilesToScan(File file, Collection<File> filesToScan, JsFileFilter jsFilter) {
        // A non-existing start path throws IllegalArgumentException. Directories are never added
        // themselves, only matching files beneath them.
        if (file.exists()) {
            if (file.isDirectory()) {
                final File[] files = file.listFiles();
                if (files != null) {
                    for (final File fileInDir : files) {
                        listFilesToScan(fileInDir, filesToScan, jsFilter);
                    }
                }
            }

            // The file itself is passed as the filter's dir argument, so the filter's getParent is
            // the folder that contains the file.
            if (file.isFile() && jsFilter.accept(file, file.getName())) {
                Collections.addAll(filesToScan, file);
            }
        } else {
            throw new IllegalArgumentException("Path is incorrect. File or directory doesn't exist or the format is not supported: "
                + file.getName());
        }
    }

    /**
     * JS file filter
     */
    static class JsFileFilter implements FilenameFilter {

        private static final String EXT_JS_FOLDER_SUBPATH_NAME = DEFAULT_NAMESPACE
            + File.separator + "ext" + File.separator;

        @Override
        public boolean accept(final File dir, final String name) {

            final String parentFolder = dir.getParent();

            // Exclude ext folder
            if ((parentFolder + File.separator).contains(EXT_JS_FOLDER_SUBPATH_NAME)) {
                return false;
            }

            // skip all build files like 'all', 'all-touch', 'all-debug', etc.
            if (name.contains("-all")) {
                return false;
            }

            // Case-sensitive, so ".JS" files are skipped.
            return name.endsWith(".js");
        }
    }

    /**
     * This class helps store the collection of unique tokens with their location namespaces into the collection
     * mimicking the set behaviour.
     */
    static class ValueHolder implements Iterable<TokenInfo> {

        /**
         * ArrayList keeps first-seen order, which becomes the export order. contains relies on
         * TokenInfo.equals, and each lookup is linear.
         */
        private final Collection<TokenInfo> _tokens = new ArrayList<TokenInfo>();

        public void add(final TokenInfo tokenInfo) {

            if (!this._tokens.contains(tokenInfo)) {

                this._tokens.add(tokenInfo);
            }
        }

        public Collection<TokenInfo> all() {

            return Collections.unmodifiableCollection(_tokens);
        }

        @Override
        public Iterator<TokenInfo> iterator() {

            return _tokens.iterator();
        }
    }

    /**
     * Holder class for the information about a token discovered in a js source file
     */
    static class TokenInfo {

        /**
         * The value of the Token to store for translation
         */
        private final String _literal;
        /**
         * The namespace of the source where the literal is found. Defaults to default.
         */
        private final String _namespace;

        TokenInfo(final String literal, final String namespace) {

            this._literal = literal;
            this._namespace = namespace;
        }

        /**
         * Equal when both literal and namespace match; hashCode uses the same two fields so the
         * two stay consistent.
         */
        @Override
        public boolean equals(final Object obj) {

            if (this == obj) {
                return true;
            }

            if (obj instanceof TokenInfo) {

                final TokenInfo tokenInfo = (TokenInfo) obj;

                final EqualsBuilder equalsBuilder = new EqualsBuilder();
                equalsBuilder.append(this._literal, tokenInfo._literal);
                equalsBuilder.append(this._namespace, tokenInfo._namespace);

                return equalsBuilder.isEquals();
            }

            return false;
        }

        @Override
        public int hashCode() {

            return new HashCodeBuilder().append(this._literal).append(this._namespace).toHashCode();
        }

        @Override
        public String toString() {

            return this._literal;
        }
    }
}
