package com.lorlarix.footprints.core.domain.business.calendar.model.hibernate;

import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * An entity with creation and modification dates and an entity tag; AuditableObjectInterceptor
 * stamps them on save.
 */
public abstract class HibAuditableObject extends BaseModelObject {

    private static final long serialVersionUID = 1L;
    private DateTime _creationDate;
    private DateTime _modifiedDate;
    private String _entityTag;

    public DateTime getCreationDate() {
        return _creationDate;
    }

    public void setCreationDate(DateTime creationDate) {
        _creationDate = creationDate;
    }

    public DateTime getModifiedDate() {
        return _modifiedDate;
    }

    public void setModifiedDate(DateTime modifiedDate) {
        _modifiedDate = modifiedDate;
    }

    public String getEntityTag() {
        return _entityTag;
    }

    public void setEntityTag(String entityTag) {
        _entityTag = entityTag;
    }

    /**
     * Sets the modified date to now (UTC) and recalculates the entity tag.
     */
    public void updateTimestamp() {
        _modifiedDate = DateTimeZoneUtils.normalizeDateTime(System.currentTimeMillis(), DateTimeZone.UTC);
        _entityTag = calculateEntityTag();
    }

    /**
     * A tag that changes whenever the object changes: the id and the modified date.
     */
    public String calculateEntityTag() {
        String id = getId() != null ? getId().toString() : "-";
        String modTime = _modifiedDate != null ? String.valueOf(_modifiedDate.getMillis()) : "-";
        return Integer.toHexString((getClass().getName() + ":" + id + ":" + modTime).hashCode());
    }
}
