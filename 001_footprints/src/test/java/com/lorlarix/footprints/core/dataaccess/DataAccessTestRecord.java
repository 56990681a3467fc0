package com.lorlarix.footprints.core.dataaccess;

import com.lorlarix.footprints.core.domain.DomainObject;

/**
 * A row of the test table fdn_test_record (hibernate/DataAccessTestRecord.hbm.xml of the test resources): a unique,
 * not-null name.
 */
public class DataAccessTestRecord implements DomainObject {

    private static final long serialVersionUID = 1L;

    private Long _id;
    private String _name;

    public DataAccessTestRecord() {
    }

    public DataAccessTestRecord(String name) {
        _name = name;
    }

    @Override
    public Long getId() {
        return _id;
    }

    public void setId(Long id) {
        _id = id;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }
}
