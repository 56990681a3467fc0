/*
 * Extends the library event DTO with a sync status that starts as CREATED. The copying
 * constructors fill a new instance from an existing DTO through BeanPropertiesUtils, and
 * reflective failures there escape as the declared checked exceptions.
 */
package com.lorlarix.footprints.core.domain.business.syncing;

import com.lorlarix.footprints.infrastructure.utility.common.BeanPropertiesUtils;

import java.lang.reflect.InvocationTargetException;

import jec.dto.EWSEventDTO;

public class EwsEvent extends EWSEventDTO {
    private static final long serialVersionUID = 692020890434192760L;
    private SyncItemStatus _status = SyncItemStatus.CREATED;

    public SyncItemStatus getStatus() {
        return _status;
    }

    public void setStatus(SyncItemStatus status) {
        _status = status;
    }

    public EwsEvent() {
    }

    public EwsEvent(EWSEventDTO event) throws IllegalAccessException, InvocationTargetException {
        this();
        BeanPropertiesUtils.copyProperties(this, event);
    }

    public EwsEvent(EWSEventDTO event, SyncItemStatus status) throws IllegalAccessException, InvocationTargetException {
        this(event);
        // The status is assigned after the property copy, so the passed value is the one kept.
        this._status = status;
    }
}
