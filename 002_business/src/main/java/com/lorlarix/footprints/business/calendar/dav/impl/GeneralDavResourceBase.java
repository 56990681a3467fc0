/*
 * Supplies default answers for most members of the DavResource contract so that concrete calendar
 * DAV resources only override what they support. Locator, factory and session getters return null,
 * and the reference lookup returns an empty array. Lock requests are refused with
 * PreconditionFailedException, while lock queries, spooling, property changes, options and
 * workspace calls throw UnsupportedOperationException.
 */
package com.lorlarix.footprints.business.calendar.dav.impl;

import com.lorlarix.footprints.business.calendar.dav.DavResource;
import com.lorlarix.footprints.business.calendar.dav.PreconditionFailedException;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.io.IOException;
import java.util.List;

import org.apache.jackrabbit.webdav.DavException;
import org.apache.jackrabbit.webdav.DavResourceLocator;
import org.apache.jackrabbit.webdav.DavSession;
import org.apache.jackrabbit.webdav.MultiStatusResponse;
import org.apache.jackrabbit.webdav.io.OutputContext;
import org.apache.jackrabbit.webdav.lock.ActiveLock;
import org.apache.jackrabbit.webdav.lock.LockInfo;
import org.apache.jackrabbit.webdav.lock.LockManager;
import org.apache.jackrabbit.webdav.lock.Scope;
import org.apache.jackrabbit.webdav.property.DavPropertyName;
import org.apache.jackrabbit.webdav.property.PropEntry;
import org.apache.jackrabbit.webdav.version.OptionsInfo;
import org.apache.jackrabbit.webdav.version.OptionsResponse;

/**
 * Abstract base that subclasses extend; every method here may be overridden, and each is used as
 * is unless a subclass replaces it.
 */
public abstract class GeneralDavResourceBase implements DavResource {

    @Override
    public DavResourceLocator getLocator() {
        // Callers get null here, so any code that reads the locator of a subclass that keeps this
        // default must handle null.
        return null;
    }

    @Override
    public void spool(OutputContext outputContext) throws IOException {
        NopUtils.unused(outputContext);
        // Content output is refused outright; a subclass that serves a body must override spool.
        throw new UnsupportedOperationException();
    }

    @Override
    public MultiStatusResponse alterProperties(List<? extends PropEntry> changeList) throws org.apache.jackrabbit.webdav.DavException {
        NopUtils.unused(changeList);
        throw new UnsupportedOperationException("Is not implemented yet");
    }

    //#region lock

    @Override
    public boolean isLockable(org.apache.jackrabbit.webdav.lock.Type type, Scope scope) {
        NopUtils.unused(scope, type);
        // Reporting false for every type and scope matches lock, refreshLock and unlock below,
        // which all reject the request.
        return false;
    }

    @Override
    public boolean hasLock(org.apache.jackrabbit.webdav.lock.Type type, Scope scope) {
        NopUtils.unused(scope, type);
        // Lock queries throw instead of answering false or null, so callers must check isLockable
        // first or catch the unchecked exception.
        throw new UnsupportedOperationException();
    }

    @Override
    public ActiveLock getLock(org.apache.jackrabbit.webdav.lock.Type type, Scope scope) {
        NopUtils.unused(scope, type);
        throw new UnsupportedOperationException();
    }

    @Override
    public ActiveLock[] getLocks() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ActiveLock lock(LockInfo reqLockInfo) throws org.apache.jackrabbit.webdav.DavException {
        NopUtils.unused(reqLockInfo);
        // Lock requests fail with a checked DavException subtype rather than an unchecked one, so
        // the failure travels the normal DAV error path.
        throw new PreconditionFailedException("Resource not lockable");
    }

    @Override
    public ActiveLock refreshLock(LockInfo reqLockInfo, String lockToken) throws org.apache.jackrabbit.webdav.DavException {
        NopUtils.unused(reqLockInfo, lockToken);
        throw new PreconditionFailedException("Resource not lockable");
    }

    @Override
    public void unlock(String lockToken) throws org.apache.jackrabbit.webdav.DavException {
        NopUtils.unused(lockToken);
        throw new PreconditionFailedException("Resource not lockable");
    }

    @Override
    public void addLockManager(LockManager lockmgr) {
        NopUtils.unused(lockmgr);
        // A lock manager cannot be attached, since this resource keeps no lock state.
        throw new UnsupportedOperationException();
    }

    //#endregion

    @Override
    public org.apache.jackrabbit.webdav.DavResourceFactory getFactory() {
        // Like the locator and session getters, this default yields null and is meant to be
        // overridden where a factory exists.
        return null;
    }

    @Override
    public DavSession getSession() {
        return null;
    }

    @Override
    public OptionsResponse getOptionResponse(OptionsInfo optionsInfo) {
        NopUtils.unused(optionsInfo);
        throw new UnsupportedOperationException("Is not implemented yet");
    }

    @Override
    public void addWorkspace(org.apache.jackrabbit.webdav.DavResource workspace) throws org.apache.jackrabbit.webdav.DavException {
        NopUtils.unused(workspace);
        throw new UnsupportedOperationException("Is not implemented yet");
    }

    @Override
    public org.apache.jackrabbit.webdav.DavResource[] getReferenceResources(DavPropertyName hrefPropertyName) throws DavException {
        NopUtils.unused(hrefPropertyName);
        // An empty array, not null, lets callers iterate the result without a null check.
        return new DavResource[0];
    }

}
