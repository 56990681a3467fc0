/*
 * Plain domain object carrying a Long id and a DBMS name string, both set through public setters
 * with no validation, so either may stay null.
 */
package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.domain.DomainObject;

/**
 * Provides identifiers of the persistence service provider used by the system.
 *
 */
public class DbVendorType implements DomainObject {

    @Override
    public Long getId() {
        return _id;
    }

    private static final long serialVersionUID = 7108971585259225136L;

    private Long _id;
    private String _dbmsName;

    public void setId(Long id) {
        _id = id;
    }

    public String getDbmsName() {
        return _dbmsName;
    }

    public void setDbmsName(final String dbmsName) {
        _dbmsName = dbmsName;
    }
}
