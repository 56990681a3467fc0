/*
 * Implements the DAV methods for one kind of collection: it holds a resource factory and a domain
 * entity factory for subclasses, leaves POST to them, and builds input contexts that can parse the
 * body as a calendar.
 */
package com.lorlarix.footprints.business.calendar.dav.provider;

import com.lorlarix.footprints.business.calendar.dav.DavException;
import com.lorlarix.footprints.business.calendar.dav.DavRequest;
import com.lorlarix.footprints.business.calendar.dav.DavResource;
import com.lorlarix.footprints.business.calendar.dav.DavResourceFactory;
import com.lorlarix.footprints.business.calendar.dav.DavResponse;
import com.lorlarix.footprints.business.calendar.dav.io.DavInputContext;
import com.lorlarix.footprints.core.domain.business.calendar.model.EntityFactory;

import java.io.IOException;

import org.apache.jackrabbit.webdav.io.InputContext;

/**
 * Handles the DAV methods on one kind of collection.
 */
public abstract class CollectionProvider {

    /**
     * Both factories are set once at construction and exposed read-only to subclasses and callers.
     */
    private final DavResourceFactory _resourceFactory;
    private final EntityFactory _entityFactory;

    protected CollectionProvider(DavResourceFactory resourceFactory, EntityFactory entityFactory) {
        _resourceFactory = resourceFactory;
        _entityFactory = entityFactory;
    }

    public DavResourceFactory getResourceFactory() {
        return _resourceFactory;
    }

    public EntityFactory getEntityFactory() {
        return _entityFactory;
    }

    /**
     * Each subclass decides what a POST means for its collection and reports failures as
     * DavException.
     */
    public abstract void post(DavRequest request, DavResponse response, DavResource resource)
        throws DavException, IOException;

    /**
     * The returned object is a DavInputContext, so a subclass may cast it to call getCalendar.
     */
    protected InputContext createInputContext(DavRequest request) throws IOException {
        // The request is itself a servlet request, so it can be passed as the input context's
        // request, with its body stream as the input.
        return new DavInputContext(request, request.getInputStream());
    }
}
