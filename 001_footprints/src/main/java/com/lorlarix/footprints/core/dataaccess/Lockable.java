package com.lorlarix.footprints.core.dataaccess;

import com.lorlarix.footprints.core.domain.DomainObjectLock;

/**
 * Optimistic locking resource type.
 */
public interface Lockable {

    /**
     * Return <b>DomainObjectLock</b> object associated with given resource.
     * @return Resource lock object.
     */
    public DomainObjectLock getLockObject();
}
