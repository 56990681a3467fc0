/*
 * Lightweight portal record holding identity, display and access settings. Its equality and hash
 * rest only on the guid, so id, name and every other field are ignored when instances are compared
 * or kept in hash collections. Portal extends it and adds its console associations on top of these
 * checks, and toString lists fields by reflection.
 */
package com.lorlarix.footprints.core.domain.business.portal;

import com.lorlarix.footprints.core.domain.DomainObject;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

public class PortalLwo implements DomainObject {

    private static final long serialVersionUID = 7246810591537754834L;

    public final static String FIND_ALL = "PortalLwo.findAll";
    public final static String FIND_BY_IDS_ORDERED_BY_NAME = "PortalLwo.findByIdsOrderedByName";
    public final static String COUNT_ALL = "PortalLwo.countAll";
    public final static String FIND_BY_NAME = "PortalLwo.findByName";

    private Long _id;
    private String _guid;
    private String _name;
    private String _description;
    private String _theme;
    private String _logoGuid;
    private Long _activeConsoleId;
    private boolean _system;
    private boolean _allowAnonymousAccess;
    private String _viewConfig;

    @Override
    public Long getId() {
        return _id;
    }

    public void setId(Long id) {
        this._id = id;
    }

    public String getGuid() {
        return _guid;
    }

    public void setGuid(String guid) {
        this._guid = guid;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        this._description = description;
    }

    public String getTheme() {
        return _theme;
    }

    public void setTheme(String theme) {
        this._theme = theme;
    }

    public String getLogoGuid() {
        return _logoGuid;
    }

    public void setLogoGuid(String logoGuid) {
        this._logoGuid = logoGuid;
    }

    public Long getActiveConsoleId() {
        return _activeConsoleId;
    }

    public void setActiveConsoleId(Long activeConsoleId) {
        this._activeConsoleId = activeConsoleId;
    }

    public boolean isSystem() {
        return _system;
    }

    public void setSystem(boolean system) {
        this._system = system;
    }

    public boolean isAllowAnonymousAccess() {
        return _allowAnonymousAccess;
    }

    public void setAllowAnonymousAccess(boolean allowAnonymousAccess) {
        this._allowAnonymousAccess = allowAnonymousAccess;
    }

    public String getViewConfig() {
        return _viewConfig;
    }

    public void setViewConfig(String viewConfig) {
        this._viewConfig = viewConfig;
    }

    @Override
    public int hashCode() {
        // The default builder starts at 17 with multiplier 37, so the result is 17*37 +
        // guid.hashCode(), or 629 when the guid is null.
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(getGuid());
        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        // instanceof admits subclasses such as Portal, so a PortalLwo compares equal to any
        // subclass instance with the same guid.
        if (obj instanceof PortalLwo) {
            PortalLwo theOther = (PortalLwo) obj;
            EqualsBuilder builder = new EqualsBuilder();
            // EqualsBuilder treats two null guids as equal, so two instances whose guid is unset
            // compare equal.
            builder.append(this.getGuid(), theOther.getGuid());
            return builder.isEquals();
        }
        return false;
    }

    @Override
    public String toString() {
        // Reflection reads the fields of the runtime class and its superclasses, so on a Portal
        // the association list is printed too.
        ReflectionToStringBuilder builder = new ReflectionToStringBuilder(this);
        return builder.toString();
    }
}
