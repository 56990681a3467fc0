/*
 * Extends the library contact DTO with a sync status that starts as CREATED. The copying
 * constructors fill a new instance from an existing DTO through BeanPropertiesUtils, and
 * reflective failures there escape as the declared checked exceptions.
 */
package com.lorlarix.footprints.core.domain.business.syncing;

import com.lorlarix.footprints.infrastructure.utility.common.BeanPropertiesUtils;

import java.lang.reflect.InvocationTargetException;

import jec.dto.EWSContactDTO;

public class EwsContact extends EWSContactDTO {
    private static final long serialVersionUID = 4406683452064431569L;
    private SyncItemStatus _status = SyncItemStatus.CREATED;

    public SyncItemStatus getStatus() {
        return _status;
    }

    public void setStatus(SyncItemStatus status) {
        _status = status;
    }

    public EwsContact() {
    }

    public EwsContact(EWSContactDTO contact) throws IllegalAccessException, InvocationTargetException {
        this();
        BeanPropertiesUtils.copyProperties(this, contact);
    }

    public EwsContact(EWSContactDTO contact, SyncItemStatus status) throws IllegalAccessException, InvocationTargetException {
        this(contact);
        // The status is assigned after the property copy, so the passed value is the one kept.
        this._status = status;
    }
}
