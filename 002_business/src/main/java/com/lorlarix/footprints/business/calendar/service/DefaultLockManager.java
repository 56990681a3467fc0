package com.lorlarix.footprints.business.calendar.service;

import com.lorlarix.footprints.core.domain.business.calendar.model.CollectionItem;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.springframework.stereotype.Component;

/**
 * Collection locks of this server, by collection uid. A thread may take a lock it holds again.
 */
@Component
public class DefaultLockManager implements LockManager {

    private final ConcurrentMap<String, ReentrantLock> _locks = new ConcurrentHashMap<String, ReentrantLock>();

    @Override
    public void lockCollection(CollectionItem folder) {
        lockOf(folder).lock();
    }

    /**
     * Waits at most timeout milliseconds (0: does not wait) and tells whether the lock was taken.
     */
    @Override
    public boolean lockCollection(CollectionItem folder, long timeout) {
        try {
            return lockOf(folder).tryLock(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    @Override
    public void unlockCollection(CollectionItem folder) {
        ReentrantLock lock = _locks.get(folder.getUid());
        if (lock != null && lock.isHeldByCurrentThread()) {
            lock.unlock();
        }
    }

    private ReentrantLock lockOf(CollectionItem folder) {
        ReentrantLock lock = _locks.get(folder.getUid());
        if (lock == null) {
            _locks.putIfAbsent(folder.getUid(), new ReentrantLock());
            lock = _locks.get(folder.getUid());
        }
        return lock;
    }
}
