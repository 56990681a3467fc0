/*
 * Holds one localized text value for a string of an application element, tied to the locale it is
 * written in and the product release it belongs to, plus an optional context phrase. The
 * constructor checks the element string, locale and release for null, then routes each field
 * through its private setter, which checks again, so the value rules live in one place. Several
 * getters walk from the element string to its application element to expose the element's name,
 * namespace, type and id. Equality and hashing compare the id, all four related values and the
 * context phrase.
 */
package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.domain.DomainObject;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

@SuppressWarnings("boxing")
public class StringResourceValue implements DomainObject {
    private static final long serialVersionUID = -2690845467739226106L;

    private Long _id;
    @Override
    public Long getId() {
        return _id;
    }
    private void setId(Long id) {
        _id = id;
    }

    private ResourceLocale _resourceLocale;
    public ResourceLocale getResourceLocale() {
        return _resourceLocale;
    }
    @SuppressWarnings("unused")
    private void setResourceLocale(ResourceLocale resourceLocale) {
        Validate.notNull(resourceLocale);
        _resourceLocale = resourceLocale;
    }

    private String _value;
    public String getValue() {
        return _value;
    }
    @SuppressWarnings("unused")
    private void setValue(String value) {
        // Rejects a null value with NullPointerException and empty text with
        // IllegalArgumentException; both the constructor and updateValue pass through here.
        Validate.notEmpty(value, "value not set");
        _value = value;
    }

    private String _contextPhrase;
    public String getContextPhrase() {
        return _contextPhrase;
    }
    @SuppressWarnings("unused")
    private void setContextPhrase(String keyword) {
        _contextPhrase = keyword;
    }

    private ProductRelease _productRelease;
    public ProductRelease getProductRelease() {
        return _productRelease;
    }
    @SuppressWarnings("unused")
    private void setProductRelease(ProductRelease productRelease) {
        Validate.notNull(productRelease);
        _productRelease = productRelease;
    }

    private ApplicationElementString _applicationElementString;
    public ApplicationElementString getApplicationElementString() {
        return _applicationElementString;
    }
    @SuppressWarnings("unused")
    private void setApplicationElementString(ApplicationElementString applicationElementString) {
        Validate.notNull(applicationElementString);
        _applicationElementString = applicationElementString;
    }

    public StringResourceValue(
            ApplicationElementString applicationElementString,
            ResourceLocale resourceLocale,
            String value,
            ProductRelease productRelease) {
        Validate.notNull(applicationElementString, "applicationElementString is null");
        Validate.notNull(resourceLocale, "resourceLocale is null");
        // These checks run before any field is set, so a null argument fails with these messages
        // rather than with the setters' unlabeled ones.
        Validate.notNull(productRelease, "productRelease is empty");

        setApplicationElementString(applicationElementString);
        setResourceLocale(resourceLocale);
        // The value is checked only here, after the element string and locale are already
        // assigned; a rejected value still aborts construction.
        setValue(value);
        setProductRelease(productRelease);
    }

    @SuppressWarnings("unused")
    private StringResourceValue() {
    }

    /**
     * Related objects take part through their own hashCode and equals.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder()
            .append(_id)
            .append(_applicationElementString)
            .append(_contextPhrase)
            .append(_productRelease)
            .append(_resourceLocale)
            .append(_value)
            .toHashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        return this == obj
            || obj instanceof StringResourceValue
            && equals((StringResourceValue) obj);
    }

    private boolean equals(final StringResourceValue object) {
        return new EqualsBuilder()
            .append(_id, object._id)
            .append(_applicationElementString, object._applicationElementString)
            .append(_contextPhrase, object._contextPhrase)
            .append(_productRelease, object._productRelease)
            .append(_resourceLocale, object._resourceLocale)
            .append(_value, object._value)
            .isEquals();
    }

    /**
     * This getter and the next four dereference the element string and its element directly, so
     * they need both to be present.
     */
    public String getApplicationElementName() {
        return getApplicationElementString().getApplicationElement().getName();
    }

    public String getApplicationElementNamespaceName() {
        return getApplicationElementString().getApplicationElement().getNamespace().getName();
    }

    public StringUsageType getStringUsageType() {
        return getApplicationElementString().getStringUsageType();
    }

    public ApplicationElementType getApplicationElementType() {
        return getApplicationElementString().getApplicationElement().getType();
    }

    public ApplicationElement getApplicationElement() {
        return getApplicationElementString().getApplicationElement();
    }

    public void updateValue(String value) {
        setValue(value);
    }

    public Long getApplicationElementId() {
        // Returns null when the element string or its element is missing, instead of dereferencing
        // them.
        return (getApplicationElementString() != null && getApplicationElementString().getApplicationElement() != null) ? getApplicationElementString().getApplicationElement().getId() : null;
    }

    /**
     * Joins the element name and the usage type's constant name with no separator, so element
     * "Save" with LABEL gives "SaveLABEL"; a null usage type appears as "null".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append(getApplicationElementName());
        sb.append(getStringUsageType());

        return sb.toString();
    }
}
