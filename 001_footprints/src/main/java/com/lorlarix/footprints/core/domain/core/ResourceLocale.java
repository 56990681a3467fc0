/*
 * Describes a locale that string resources can be written in: a code, a display name and a flag
 * marking the system locale. Only the code is checked at construction. Equality covers the id,
 * code, name and flag together.
 */
package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.domain.DomainObject;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ResourceLocale implements DomainObject {
    private static final long serialVersionUID = 8843230290868909943L;

    private Long _id;
    @Override
    public Long getId() {
        return _id;
    }
    private void setId(Long id) {
        _id = id;
    }

    private String _code;
    public String getCode() {
        return _code;
    }
    @SuppressWarnings("unused")
    protected void setCode(String localeCode) {
        _code = localeCode;
    }

    private String _name;
    public String getName() {
        return _name;
    }
    @SuppressWarnings("unused")
    protected void setName(String localeName) {
        _name = localeName;
    }

    /**
     * Unlike code and name, this flag has a public setter, so it can change after construction.
     * Because the flag takes part in hashCode, changing it changes the hash.
     */
    private boolean _systemLocale;
    public boolean isSystemLocale() {
        return _systemLocale;
    }
    @SuppressWarnings("unused")
    public void setSystemLocale(boolean systemLocale) {
        _systemLocale = systemLocale;
    }

    /**
     * The code may be empty but not null; a null code throws NullPointerException with the given
     * message. The name is stored unchecked and may be null.
     */
    public ResourceLocale(String code, String name, boolean isSystemLocale) {
        Validate.notNull(code, "code is null. ");

        _code = code;
        _name = name;
        _systemLocale = isSystemLocale;
    }

    @SuppressWarnings("unused")
    private ResourceLocale() {
    }

    @SuppressWarnings("boxing")
    @Override
    public int hashCode() {
        return new HashCodeBuilder()
            .append(_id)
            .append(_code)
            .append(_name)
            .append(_systemLocale)
            .toHashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        return this == obj
            || obj instanceof ResourceLocale
            && equals((ResourceLocale) obj);
    }

    @SuppressWarnings("boxing")
    private boolean equals(final ResourceLocale object) {
        return new EqualsBuilder()
            .append(_id, object._id)
            .append(_code, object._code)
            .append(_name, object._name)
            .append(_systemLocale, object._systemLocale)
            .isEquals();
    }
}
