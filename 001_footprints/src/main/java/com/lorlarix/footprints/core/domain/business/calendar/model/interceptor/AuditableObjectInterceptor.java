/*
 * Hibernate interceptor that fills in audit fields on HibAuditableObject entities when they are
 * inserted or flushed as dirty. Each callback reads the current time once and sets it on the
 * entity. It then writes that time and a new entity tag into Hibernate's state array, finding the
 * slots by property name, because Hibernate persists the array and not the object's fields. Other
 * entities pass through unchanged.
 */
package com.lorlarix.footprints.core.domain.business.calendar.model.interceptor;

import com.lorlarix.footprints.core.domain.business.calendar.model.hibernate.HibAuditableObject;
import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.io.Serializable;

import org.hibernate.EmptyInterceptor;
import org.hibernate.type.Type;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class AuditableObjectInterceptor extends EmptyInterceptor {
    private static final long serialVersionUID = 5752469066552065718L;
    /**
     * These names must match the mapped property names exactly; a property under any other name is
     * not stamped.
     */
    static final String MODIFIED_DATE_PROPERTY = "modifiedDate";
    static final String ETAG_PROPERTY = "entityTag";
    static final String CREATION_DATE_PROPERTY = "creationDate";

    public boolean onFlushDirty(Object object, Serializable id, Object[] currentState, Object[] previousState,
            String[] propertyNames, Type[] types) {
        NopUtils.unused(types, id, previousState);
        if (object instanceof HibAuditableObject) {
            HibAuditableObject ao = (HibAuditableObject) object;
            // The time is taken once per call, so the entity and the state array hold the same
            // instant.
            DateTime curDate = DateTimeZoneUtils.normalizeDateTime(System.currentTimeMillis(), DateTimeZone.UTC);
            // The entity gets the new date before the loop, so calculateEntityTag runs on an
            // object that already holds it.
            ao.setModifiedDate(curDate);
            for (int i = 0; i < propertyNames.length; i++) {
                if (MODIFIED_DATE_PROPERTY.equals(propertyNames[i]))
                    currentState[i] = curDate;
                else if (ETAG_PROPERTY.equals(propertyNames[i]))
                    currentState[i] = ao.calculateEntityTag();
            }
            // Returns true for any auditable object, even if no name matched, so Hibernate treats
            // the state as changed.
            return true;
        }
        return false;
    }

    public boolean onSave(Object object, Serializable id, Object[] state, String[] propertyNames, Type[] types) {
        NopUtils.unused(types, id);
        if (object instanceof HibAuditableObject) {
            HibAuditableObject ao = (HibAuditableObject) object;
            DateTime curDate = DateTimeZoneUtils.normalizeDateTime(System.currentTimeMillis(), DateTimeZone.UTC);
            ao.setModifiedDate(curDate);
            for (int i = 0; i < propertyNames.length; i++) {
                // On insert, creationDate and modifiedDate get the same instant.
                if (CREATION_DATE_PROPERTY.equals(propertyNames[i]) || MODIFIED_DATE_PROPERTY.equals(propertyNames[i]))
                    state[i] = curDate;
                else if (ETAG_PROPERTY.equals(propertyNames[i]))
                    state[i] = ao.calculateEntityTag();
            }
            return true;
        }
        return false;
    }
}
