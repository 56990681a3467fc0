package com.lorlarix.footprints.business.calendar.dav;

/**
 * A DAV request failed with the given HTTP status.
 */
public class DavException extends org.apache.jackrabbit.webdav.DavException {

    private static final long serialVersionUID = 1L;

    public DavException(int errorCode, String message) {
        super(errorCode, message);
    }
}
