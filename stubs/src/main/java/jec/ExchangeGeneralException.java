/*
 * Stand-in for the exception of the same name in the "jec" Exchange Web Services client library,
 * which no public registry serves. Written from how this project calls it. The message carries the
 * server's error text (e.g. "ErrorImpersonateUserDenied", "500"), which callers map to error codes.
 */
package jec;

/**
 * A failed Exchange request.
 */
public class ExchangeGeneralException extends Exception {

    private static final long serialVersionUID = 1L;

    public ExchangeGeneralException(String message) {
        super(message);
    }
}
