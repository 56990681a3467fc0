/*
 * Holds the identity of one translation import (a product release code, a locale code and an
 * export type) together with the element namespaces collected for it. The constructor checks all
 * three identity values, and they cannot change afterwards because their setters are private and
 * only the constructor calls them. Namespaces are appended one at a time and found by name with a
 * linear search. Equality and hashing use only the three identity values, so the namespace list
 * never affects them.
 */
package com.lorlarix.footprints.core.translation;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Used for import operations only.
 */
final class TranslationImport {

    private static final long serialVersionUID = -2818976318102156087L;

    private String _productReleaseCode;
    private TranslationExportType _translationExportType;
    private String _localeCode;

    public String getProductReleaseCode() {
        return _productReleaseCode;
    }
    
    /**
     * Validate.notEmpty throws NullPointerException for null and IllegalArgumentException for an
     * empty string, although the message text says null in both cases.
     */
    private void setProductReleaseCode(String productReleaseCode) {
        Validate.notEmpty(productReleaseCode, "productReleaseCode is null");
        _productReleaseCode = productReleaseCode;
    }

    public TranslationExportType getTranslationExportType() {
        return _translationExportType;
    }
    
    private void setTranslationExportType(TranslationExportType translationExportType) {
        Validate.notNull(translationExportType, "translationExportType is null");
        _translationExportType = translationExportType;
    }

    public String getLocaleCode() {
        return _localeCode;
    }
    
    private void setResourceLocale(String localeCode) {
        Validate.notEmpty(localeCode, "localeCode is null");
        _localeCode = localeCode;
    }

    /**
     * Starts empty and keeps insertion order; duplicate names are not rejected, and a lookup by
     * name returns the first one added.
     */
    private List<TranslationApplicationElementNamespace> _applicationElementNamespaces = new ArrayList<>();

    TranslationImport(String productReleaseCode, String localeCode, TranslationExportType translationExportType) {
        Validate.notEmpty(localeCode, "localeCode is null");
        Validate.notNull(translationExportType, "translationExportType is null");
        Validate.notEmpty(productReleaseCode, "productReleaseCode is null");
        
        setProductReleaseCode(productReleaseCode);
        setResourceLocale(localeCode);
        setTranslationExportType(translationExportType);
    }

    protected void addApplicationElementNamespace(TranslationApplicationElementNamespace applicationElementNamepsace) {
        _applicationElementNamespaces.add(applicationElementNamepsace);
    }

    /**
     * Returns the live list rather than a copy, so additions or removals made by the caller change
     * this import directly.
     */
    protected List<TranslationApplicationElementNamespace> getApplicationElementNamespaces() {
        return _applicationElementNamespaces;
    }

    /**
     * Scans in insertion order and returns the first namespace whose name equals the argument, or
     * null when none matches, including when the list is empty.
     */
    protected TranslationApplicationElementNamespace getApplicationElementNamespace(String name) {
        for(TranslationApplicationElementNamespace namespace : _applicationElementNamespaces) {
            if(namespace.getName().equals(name)) {
                return namespace;
            }
        }
        return null;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hcb = new HashCodeBuilder();
        hcb.append(_localeCode);
        hcb.append(_productReleaseCode);
        hcb.append(_translationExportType);
        return hcb.toHashCode();
    }
    
    @Override
    public boolean equals(final Object obj) {
        return this == obj || obj instanceof TranslationImport && equals((TranslationImport) obj);
    }

    private boolean equals(TranslationImport object) {
        EqualsBuilder eb = new EqualsBuilder();
        eb.append(_localeCode, object._localeCode);
        eb.append(_productReleaseCode, object._productReleaseCode);
        eb.append(_translationExportType, object._translationExportType);
        return eb.isEquals();
    }
}
