/*
 * Holds one parsed translation import: its release code, its locale code and the namespaces added
 * to it, which can be looked up by name. Both codes must be non-empty when the import is built.
 * Equality and hash code use only those two codes.
 */
package com.lorlarix.footprints.tool.translation;

import com.lorlarix.footprints.core.translation.TranslationExportType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class TranslationImport {

    private String _productReleaseCode;

    public String getProductReleaseCode() {
        return _productReleaseCode;
    }

    private void setProductReleaseCode(String productReleaseCode) {
        Validate.notEmpty(productReleaseCode, "productReleaseCode is null");
        _productReleaseCode = productReleaseCode;
    }

    private String _localeCode;

    public String getLocaleCode() {
        return _localeCode;
    }

    private void setResourceLocale(String localeCode) {
        Validate.notEmpty(localeCode, "localeCode is null");
        _localeCode = localeCode;
    }

    /**
     * Starts empty and grows only through addApplicationElementNamespace; nothing prevents two
     * namespaces with the same name.
     */
    private List<TranslationApplicationElementNamespace> _applicationElementNamespaces =
            new ArrayList<TranslationApplicationElementNamespace>();

    public TranslationImport(String productReleaseCode,
                             String localeCode,
                             TranslationExportType translationExportType) {
        // Validate.notEmpty throws NullPointerException for null and IllegalArgumentException for
        // an empty string, so an import never exists without both codes.
        Validate.notEmpty(localeCode, "localeCode is null");
        Validate.notNull(translationExportType, "translationExportType is null");
        Validate.notEmpty(productReleaseCode, "productReleaseCode is null");

        setProductReleaseCode(productReleaseCode);
        setResourceLocale(localeCode);
    }

    protected void addApplicationElementNamespace(TranslationApplicationElementNamespace applicationElementNamepsace) {
        _applicationElementNamespaces.add(applicationElementNamepsace);
    }

    /**
     * Returns the list itself, so a caller that adds to it changes this import; the merge tool
     * only copies from it.
     */
    protected List<TranslationApplicationElementNamespace> getApplicationElementNamespaces() {
        return _applicationElementNamespaces;
    }

    /**
     * Linear search that returns the first namespace whose name equals the given one, or null if
     * none matches.
     */
    protected TranslationApplicationElementNamespace getApplicationElementNamespace(String name) {
        for (TranslationApplicationElementNamespace namespace : _applicationElementNamespaces) {
            if (namespace.getName().equals(name)) {
                return namespace;
            }
        }

        return null;
    }

    /**
     * Built from the same two fields as equals, so imports with equal codes get the same hash even
     * when their namespaces differ.
     */
    @Override
    public int hashCode() {
        HashCodeBuilder hcb = new HashCodeBuilder();

        hcb.append(_localeCode);
        hcb.append(_productReleaseCode);

        return hcb.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return (
                this == obj
                ||
                (
                        (obj instanceof TranslationImport)
                        &&
                        equals((TranslationImport)obj)
                )
        );
    }

    private boolean equals(TranslationImport object) {
        EqualsBuilder eb = new EqualsBuilder();

        eb.append(_localeCode, object._localeCode);
        eb.append(_productReleaseCode, object._productReleaseCode);

        return eb.isEquals();
    }
}
