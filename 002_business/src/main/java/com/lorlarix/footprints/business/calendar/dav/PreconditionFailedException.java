/*
 * Fixes the status of a DAV failure to 412, leaving only the message to the caller.
 */
package com.lorlarix.footprints.business.calendar.dav;

/**
 * 412 Precondition Failed.
 */
public class PreconditionFailedException extends DavException {

    private static final long serialVersionUID = 1L;

    public PreconditionFailedException(String message) {
        // 412 is passed as the DAV error code, so any handler of the base exception sees the
        // status unchanged.
        super(412, message);
    }
}
