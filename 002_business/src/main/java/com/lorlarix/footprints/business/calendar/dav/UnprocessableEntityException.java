package com.lorlarix.footprints.business.calendar.dav;

/**
 * 422 Unprocessable Entity: the request body is well formed but cannot be used.
 */
public class UnprocessableEntityException extends DavException {

    private static final long serialVersionUID = 1L;

    public UnprocessableEntityException(String message) {
        super(422, message);
    }
}
