/*
 * Base for scanners that collect text tokens from source files and write them out as an English
 * translation export. A subclass implements findTranslations. exportToXml turns the tokens held in
 * the ValueHolder into string resource values under a namespace picked from the scanned path.
 * serializeTranslationValues then writes the resulting XML to a file. The release and locale codes
 * are fixed constants, and prepareOutput can create the output file's folder beforehand.
 */
package com.lorlarix.footprints.tool.translation;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.core.domain.core.ApplicationElement;
import com.lorlarix.footprints.core.domain.core.ApplicationElementNamespace;
import com.lorlarix.footprints.core.domain.core.ApplicationElementString;
import com.lorlarix.footprints.core.domain.core.ApplicationElementType;
import com.lorlarix.footprints.core.domain.core.ProductRelease;
import com.lorlarix.footprints.core.domain.core.ResourceLocale;
import com.lorlarix.footprints.core.domain.core.StringResourceValue;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.translation.TranslationExportManager;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public abstract class TranslationScanner {

    private static final Log LOG = LogFactory.getLog();

    private static final String RELEASE_CODE = "1.0.0.0";
    private static final String LOCALE_CODE = "en_US";
    private static final String DEFAULT_NAMESPACE = "default";
    private static final String MOBILE_NAMESPACE = "mobile";

    /**
     * Token store that exportToXml reads; setValues replaces it as a whole, so tokens added to the
     * old holder are not exported.
     */
    private ValueHolder _values = new ValueHolder();

    public ValueHolder getValues() {
        return _values;
    }

    public void setValues(ValueHolder values) {
        _values = values;
    }

    private String _filesToScanSrcPath;

    public String getFilesToScanSrcPath() {
        return _filesToScanSrcPath;
    }

    public void setFilesToScanSrcPath(String filesToScanSrcPath) {
        _filesToScanSrcPath = filesToScanSrcPath;
    }

    private String _outputFilePath;

    public String getOutputFilePath() {
        return _outputFilePath;
    }

    public void setOutputFilePath(String outputFilePath) {
        _outputFilePath = outputFilePath;
    }

    private String _namespace;

    public String getNamespace() {
        return _namespace;
    }

    /**
     * Overrides the namespace picked by the constructor; it must be set before
     * serializeTranslationValues for the export to use it.
     */
    public void setNamespace(String namespace) {
        _namespace = namespace;
    }

    public TranslationScanner(String filesToScanSrcPath, String outputFilePath) {
        _filesToScanSrcPath = filesToScanSrcPath;
        _outputFilePath = outputFilePath;

        // Sources under a "mobile" path go into the mobile namespace.
        if (_filesToScanSrcPath.toLowerCase().contains("mobile")) {
            // The check is case-insensitive and matches anywhere in the path: "src/Mobile/app" and
            // "automobiles" both pick this namespace.
            _namespace = MOBILE_NAMESPACE;
        }
        else {
            _namespace = DEFAULT_NAMESPACE;
        }
    }

    public abstract void findTranslations();

    protected void serializeTranslationValues(File output) throws IOException {

        // The XML is built completely before the file is opened, so an error while building leaves
        // any existing output file untouched.
        String exportedXml =
            exportToXml();

        // FileWriter replaces any existing file and uses the platform default charset. The nested
        // resources close the PrintWriter first, then the FileWriter.
        try (FileWriter writer = new FileWriter(output)) {
            try (PrintWriter printWriter = new PrintWriter(writer)) {
                printWriter.append(exportedXml);
                printWriter.flush();
            }
        }
    }

    private String exportToXml() {

        List<StringResourceValue> values =
                Lists.newArrayList();

        String namespace = getNamespace();

        // Tokens are exported in the order the holder stored them, which is insertion order.
        Iterator<TokenInfo> tokenInfoIterator = _values.iterator();

        // One namespace object and one release object are shared by all values of this export.
        ApplicationElementNamespace applicationElementNamespace =
                new ApplicationElementNamespace(namespace);

        ProductRelease productRelease =
                new ProductRelease(RELEASE_CODE);

        String literal;

        while (tokenInfoIterator.hasNext()) {

            TokenInfo tokenInfo = tokenInfoIterator.next();

            literal = tokenInfo.getLiteral();

            // Each token's literal serves as both the element name and the string value; every
            // element is a UI element with message text usage.
            ApplicationElement applicationElement =
                    new ApplicationElement(
                            literal,
                            applicationElementNamespace,
                            ApplicationElementType.UI_ELEMENT,
                            false
                    );

            ApplicationElementString applicationElementString =
                    new ApplicationElementString(
                            StringUsageType.MESSAGE_TEXT,
                            applicationElement
                    );

            ResourceLocale resourceLocale =
                    new ResourceLocale(
                            literal,
                            literal,
                            true
                    );

            StringResourceValue stringResourceValue =
                    new StringResourceValue(
                            applicationElementString,
                            resourceLocale,
                            literal,
                            productRelease
                    );

            values.add(stringResourceValue);
        }

        // Goes through the protected exportLocale, so a subclass can change how the list is
        // exported.
        return exportLocale(
                values,
                RELEASE_CODE
        );
    }

    protected String exportLocale(List<StringResourceValue> values, String releaseCode) {

        return TranslationExportManager.exportLocale(
                LOCALE_CODE,
                values,
                releaseCode
        );
    }

    /**
     * A path with no parent part, such as a bare file name, needs no folder, so the method returns
     * at once.
     */
    protected void prepareOutput(File outXmlFile) {

        String parent = outXmlFile.getParent();
        if (parent == null) {
            return;
        }
        File dir = new File(parent);

        if (!dir.exists()) {
            // mkdirs creates the parent and any missing higher folders. If creation fails, it is
            // only logged.
            if (!dir.mkdirs()) {
                LOG.error("Output directory could not be created: " + outXmlFile.getAbsolutePath());
            }
        }
    }

    /**
     * Accepts names that end with the given extension, case-sensitively, and ignores the
     * directory. With ".js", "app.js" passes and "app.JS" does not.
     */
    static class FileFilter implements FilenameFilter {

        private String _fileExtension;

        FileFilter(String fileExtension) {
            _fileExtension = fileExtension;
        }

        @Override
        public boolean accept(File dir, String name) {
            NopUtils.unused(dir);
            return name.endsWith(_fileExtension);
        }
    }

    /**
     * Keeps tokens in insertion order without duplicates.
     */
    static class ValueHolder implements Iterable<TokenInfo> {

        private Collection<TokenInfo> _tokens = Lists.newArrayList();

        public void add(TokenInfo tokenInfo) {

            // Skips a token that is already held (equal literal) or whose literal is empty. The
            // contains check is a linear scan, so adding n tokens costs about n squared
            // comparisons.
            if (_tokens.contains(tokenInfo) || tokenInfo.toString().equals("")) {
                return;
            }

            _tokens.add(tokenInfo);
        }

        /**
         * Read-only view that still reflects later additions.
         */
        public Collection<TokenInfo> all() {
            return Collections.unmodifiableCollection(_tokens);
        }

        @Override
        public Iterator<TokenInfo> iterator() {
            // Returns the list's own iterator rather than going through the read-only view.
            return _tokens.iterator();
        }
    }

    /**
     * Equality, hash code and text form all rest on the literal alone, which is what lets
     * ValueHolder drop repeated tokens.
     */
    static class TokenInfo {

        private String _literal;

        public String getLiteral() {
            return _literal;
        }

        TokenInfo(String literal) {
            _literal = literal;
        }

        @Override
        public boolean equals(Object obj) {

            if (this == obj) {
                return true;
            }
            else if (obj instanceof TokenInfo) {

                TokenInfo tokenInfo = (TokenInfo)obj;

                EqualsBuilder equalsBuilder =
                        new EqualsBuilder()
                            .append(_literal, tokenInfo._literal);

                return equalsBuilder.isEquals();
            }

            return false;
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder()
                .append(_literal)
                .toHashCode();
        }

        @Override
        public String toString() {
            return _literal;
        }
    }
}
