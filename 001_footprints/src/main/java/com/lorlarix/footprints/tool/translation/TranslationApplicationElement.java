/*
 * Mutable holder for one named application element: its type, an internal flag and the localized
 * strings attached to it. Equality and hash use the name, type and flag, while ordering uses the
 * name alone.
 */
package com.lorlarix.footprints.tool.translation;

import com.lorlarix.footprints.core.domain.core.ApplicationElementType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

final class TranslationApplicationElement implements Comparable<TranslationApplicationElement> {

    protected boolean isInternal() {
        return _internal;
    }

    protected void setIsInternal(boolean isInternal) {
        _internal = isInternal;
    }
    /**
     * The flag and the type feed hashCode, so change them only while the element is not held in a
     * hash-based set or used as a map key.
     */
    private boolean _internal;

    protected ApplicationElementType getApplicationElementType() {
        return _applicationElementType;
    }

    protected void setApplicationElementType(ApplicationElementType applicationElementType) {
        _applicationElementType = applicationElementType;
    }
    private ApplicationElementType _applicationElementType;

    protected String getName() {
        return _name;
    }
    private String _name;

    protected List<TranslationLocalizedString> getLocalizedStrings() {
        return _localizedStrings;
    }
    /**
     * getLocalizedStrings returns this live list, so callers' changes show up in the element.
     * Localized strings play no part in equality or hash.
     */
    private List<TranslationLocalizedString> _localizedStrings = new ArrayList<>();

    protected TranslationApplicationElement(String name, ApplicationElementType applicationElementType,
                                         boolean isInternal) {
        // Validate.notEmpty throws NullPointerException for a null name and
        // IllegalArgumentException for an empty one; a null type throws NullPointerException.
        Validate.notEmpty(name);
        Validate.notNull(applicationElementType);
        
        this._name = name;
        _applicationElementType = applicationElementType;
        _internal = isInternal;
    }
    
    protected void addLocalizedString(TranslationLocalizedString localizedStrings) {
        _localizedStrings.add(localizedStrings);
    }

    /**
     * Compares names only. Two elements with the same name but a different type or flag compare as
     * 0 while not being equal, so a sorted set keeps just one of them.
     */
    @Override
    public int compareTo(TranslationApplicationElement o) {
        return this.getName().compareTo(o.getName());
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hcb = new HashCodeBuilder();
        hcb.append(this._applicationElementType);
        hcb.append(this._internal);
        hcb.append(this._name);
        return hcb.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof rejects null, then the cast selects the private overload below.
        return this == obj ||
            ((obj instanceof TranslationApplicationElement) && this.equals((TranslationApplicationElement)obj));
    }    

    private boolean equals(TranslationApplicationElement object) {
        EqualsBuilder eb = new EqualsBuilder();
        eb.append(this._applicationElementType, object._applicationElementType);
        eb.append(this._internal, object._internal);
        eb.append(this._name, object._name);
        return eb.isEquals();
    }
}
