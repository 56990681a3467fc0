package com.lorlarix.footprints.business.calendar.service;

import com.lorlarix.footprints.core.domain.business.calendar.model.CollectionItem;

/**
 * Manages locks on collections
 *
 */
public interface LockManager 
{
    /**
     * Placed a global lock on the collection. 
     * @param folder
     */
    void lockCollection(CollectionItem folder);
    
    /**
     * Tries to place a lock on a collection
     * @param folder folder to try and lock
     * @param timeout
     * @return true if a lock was placed or false if the wait timed out
     */
    boolean lockCollection(CollectionItem folder, long timeout);
    
    /**
     * Releases the lock on the collection
     * @param folder
     */
    void unlockCollection(CollectionItem folder);
}
