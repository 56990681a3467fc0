/*
 * Carries a UTC date as an unparsed string. getId always returns null, so instances have no
 * identifier, and equality falls back to object identity.
 */
package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.domain.DomainObject;

public class SystemTimeUTC implements DomainObject {

    private static final long serialVersionUID = -4930158382277949566L;

    private String _utcdate;

    @Override
    public Long getId() {
        return null;
    }

    public String getUtcdate() {
        return _utcdate;
    }

    public void setUtcdate(String utcdate) {
        this._utcdate = utcdate;
    }

}
