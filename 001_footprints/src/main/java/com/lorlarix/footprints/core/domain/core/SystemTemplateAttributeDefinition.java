/*
 * Defines an attribute available to templates of one category, identified by a keyword and
 * carrying a display name and an internal flag. The constructor stores every field and then
 * requires a non-empty keyword; the category and name are not checked. Equality and hashing cover
 * the id, name, keyword and category, but not the internal flag.
 */
package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.domain.DomainObject;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class SystemTemplateAttributeDefinition implements DomainObject {

    private static final long serialVersionUID = 2350974820832108706L;

    private Long _id;
    @Override
    public Long getId() {
        return _id;
    }
    public void setId(Long id) {
        _id = id;
    }

    private TemplateCategory _category;
    public TemplateCategory getCategory() {
        return _category;
    }
    public void setCategory(TemplateCategory category) {
        this._category = category;
    }

    /**
     * The public setKeyword writes the field directly, so the non-empty keyword check in validate
     * applies only at construction.
     */
    private String _keyword;
    public String getKeyword() {
        return _keyword;
    }
    public void setKeyword(String keyword) {
        this._keyword = keyword;
    }

    private String _name;
    public String getName() {
        return _name;
    }
    @SuppressWarnings("unused")
    protected void setName(String name) {
        this._name = name;
    }

    private boolean _internal;
    public boolean isInternal() {
        return _internal;
    }
    @SuppressWarnings("unused")
    public void setInternal(boolean isInternal) {
        _internal = isInternal;
    }

    @SuppressWarnings("unused")
    private SystemTemplateAttributeDefinition() {
    }

    public SystemTemplateAttributeDefinition(
            TemplateCategory category,
            String name,
            String keyword,
            boolean isInternal
        ) {
        _name = name;
        _category = category;
        _keyword = keyword;
        _internal = isInternal;

        // Runs after the fields are assigned because validate reads the stored keyword, not the
        // argument. A null keyword throws NullPointerException and an empty one throws
        // IllegalArgumentException.
        validate();
    }

    private void validate() {
        Validate.notEmpty(_keyword, "keyword is not defined");
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder()
            .append(_id)
            .append(_name)
            .append(_keyword)
            .append(_category)
            .toHashCode();
    }

    /**
     * Two definitions that differ only in the internal flag are equal and hash alike.
     */
    @Override
    public boolean equals(final Object obj) {
        return this == obj
            || obj instanceof SystemTemplateAttributeDefinition
            && equals((SystemTemplateAttributeDefinition) obj);
    }

    private boolean equals(final SystemTemplateAttributeDefinition object) {
        return new EqualsBuilder()
            .append(_id, object._id)
            .append(_name, object._name)
            .append(_keyword, object._keyword)
            .append(_category, object._category)
            .isEquals();
    }

}
