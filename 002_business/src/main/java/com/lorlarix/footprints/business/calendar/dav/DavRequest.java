package com.lorlarix.footprints.business.calendar.dav;

import org.apache.jackrabbit.webdav.WebdavRequest;

/**
 * A request to the calendar DAV space.
 */
public interface DavRequest extends WebdavRequest {
}
