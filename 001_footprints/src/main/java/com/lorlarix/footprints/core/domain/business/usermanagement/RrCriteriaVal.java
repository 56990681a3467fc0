/*
 * Holds one round robin criterion chosen for a team as a persistable domain object: an identifier
 * plus the chosen RrCriteriaSelection constant.
 */
package com.lorlarix.footprints.core.domain.business.usermanagement;

import com.lorlarix.footprints.core.domain.DomainObject;

/**
 * A round robin criterion selected for a team.
 */
public class RrCriteriaVal implements DomainObject {

    private static final long serialVersionUID = 6148530201478931706L;

    private Long _id;
    /**
     * RrCriteriaSelection has Availability as its only constant, so this field holds that constant
     * or null.
     */
    private RrCriteriaSelection _selectedCriteria;

    @Override
    public Long getId() {
        return _id;
    }

    public void setId(Long id) {
        _id = id;
    }

    public RrCriteriaSelection getSelectedCriteria() {
        return _selectedCriteria;
    }

    public void setSelectedCriteria(RrCriteriaSelection selectedCriteria) {
        _selectedCriteria = selectedCriteria;
    }
}
