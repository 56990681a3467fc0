/*
 * A mutable record of one journal entry: the text entered for a journaling field, the field's
 * definition id and internal name, the id of the user who entered it, and its creation time. Each
 * value has a plain getter and setter. Equality and hashing use five of these values and leave the
 * internal name out.
 */
package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.core.domain.DomainObject;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.DateTime;

/**
 * Journal Note Entity.<br>
 * Stores the value of a journaling field entry together with the field id, the field internal name,
 * the user who entered it and its creation date.
 *
 */
public class JournalNote implements DomainObject {

    private static final long serialVersionUID = -4042939068407315898L;

    /**
     * Null until assigned. It takes part in equals and hashCode, so a note that has been given an
     * id no longer equals an otherwise identical copy without one.
     */
    private Long _id;

    private Long _fieldId;

    private Long _userId;

    private String _value;

    private DateTime _creationDate;

    /**
     * Left out of equals and hashCode, so two notes that differ only here are equal and collapse
     * into one entry of a hash set.
     */
    private String _internalName;

    @Override
    public Long getId() {
        return _id;
    }

    public void setId(Long id) {
        this._id = id;
    }

    public Long getFieldId() {
        return _fieldId;
    }

    public void setFieldId(Long itemDefinitionFieldId) {
        this._fieldId = itemDefinitionFieldId;
    }

    public String getValue() {
        return _value;
    }

    public void setValue(String value) {
        this._value = value;
    }

    public Long getUserId() {
        return _userId;
    }

    public void setUserId(Long userId) {
        this._userId = userId;
    }

    public DateTime getCreationDate() {
        return _creationDate;
    }

    public void setCreationDate(DateTime creationDate) {
        this._creationDate = creationDate;
    }

    public String getInternalName() {
        return _internalName;
    }

    public void setInternalName(String internalName) {
        this._internalName = internalName;
    }

    /**
     * Uses the same five values as equals. Changing any of them while the note sits in a hashed
     * collection leaves it filed under a stale hash.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(_id).append(_fieldId).append(_userId).append(_value).append(_creationDate).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // Requires an exact class match, so an instance of a subclass never equals a JournalNote.
        if (obj.getClass() != getClass()) {
            return false;
        }
        JournalNote other = (JournalNote) obj;
        return new EqualsBuilder().append(_id, other._id).append(_fieldId, other._fieldId).append(_userId, other._userId).append(_value, other._value).append(_creationDate, other._creationDate)
                .isEquals();
    }
}
