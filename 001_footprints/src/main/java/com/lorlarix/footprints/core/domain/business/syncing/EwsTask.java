/*
 * Extends the library task DTO with a sync status that starts as CREATED, read and written through
 * getCalendarStatus and setCalendarStatus. The copying constructors fill a new instance from an
 * existing DTO through BeanPropertiesUtils, and reflective failures escape as the declared checked
 * exceptions.
 */
package com.lorlarix.footprints.core.domain.business.syncing;

import com.lorlarix.footprints.infrastructure.utility.common.BeanPropertiesUtils;

import java.lang.reflect.InvocationTargetException;

import jec.dto.EWSTaskDTO;

public class EwsTask extends jec.dto.EWSTaskDTO {
    private static final long serialVersionUID = -6130933152953174314L;
    private SyncItemStatus _stat = SyncItemStatus.CREATED;

    public SyncItemStatus getCalendarStatus() {
        return _stat;
    }

    public void setCalendarStatus(SyncItemStatus stat) {
        _stat = stat;
    }

    public EwsTask() {
    }

    public EwsTask(EWSTaskDTO task) throws IllegalAccessException, InvocationTargetException {
        this();
        BeanPropertiesUtils.copyProperties(this, task);
    }

    public EwsTask(EWSTaskDTO task, SyncItemStatus stat) throws IllegalAccessException, InvocationTargetException {
        this(task);
        // The status is assigned after the property copy, so the passed value is the one kept.
        this._stat = stat;
    }
}
