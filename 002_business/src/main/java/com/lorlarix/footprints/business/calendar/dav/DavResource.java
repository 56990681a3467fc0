package com.lorlarix.footprints.business.calendar.dav;

import org.apache.jackrabbit.webdav.version.DeltaVResource;

/**
 * A resource of the calendar DAV space.
 */
public interface DavResource extends DeltaVResource {
}
