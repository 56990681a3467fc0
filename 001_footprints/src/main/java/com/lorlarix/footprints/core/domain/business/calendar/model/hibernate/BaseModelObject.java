/*
 * Gives each calendar entity a Long database id that stays null until one is assigned.
 */
package com.lorlarix.footprints.core.domain.business.calendar.model.hibernate;

import com.lorlarix.footprints.core.domain.DomainObject;

/**
 * Base of the calendar entities: the database id.
 */
public abstract class BaseModelObject implements DomainObject {

    private static final long serialVersionUID = 1L;
    /**
     * While this is null, calculateEntityTag puts '-' in its place.
     */
    private Long _id;

    @Override
    public Long getId() {
        return _id;
    }

    public void setId(Long id) {
        _id = id;
    }
}
