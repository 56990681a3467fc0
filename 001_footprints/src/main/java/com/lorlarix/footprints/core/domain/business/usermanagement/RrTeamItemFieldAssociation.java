/*
 * Ties a team's round robin to one field of one definition. The definition is held as an object
 * and the field only by its name, and both have plain setters.
 */
package com.lorlarix.footprints.core.domain.business.usermanagement;

import com.lorlarix.footprints.core.domain.DomainObject;
import com.lorlarix.footprints.core.domain.business.Definition;

/**
 * The assignment field of an item (definition) that a team's round robin applies to.
 */
public class RrTeamItemFieldAssociation implements DomainObject {

    private static final long serialVersionUID = -4931129311829021154L;

    private Long _id;
    private Definition _item;
    /**
     * Only the name is stored, so it has to match a field of the definition in _item. Nothing in
     * this class checks that.
     */
    private String _fieldName;

    @Override
    public Long getId() {
        return _id;
    }

    public void setId(Long id) {
        _id = id;
    }

    public Definition getItem() {
        return _item;
    }

    public void setItem(Definition item) {
        _item = item;
    }

    public String getFieldName() {
        return _fieldName;
    }

    public void setFieldName(String fieldName) {
        _fieldName = fieldName;
    }
}
