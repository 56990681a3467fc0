package com.lorlarix.footprints.infrastructure.framework.error;

/**
 * Translates an ErrorCode into user facing text.
 */
public interface ErrorCodeTranslator {
    /**
     * One overload takes the ErrorCode object, the other its code string; both take the same first
     * argument.
     */
    String getErrorCodeMessage(String COLOCATED_APP_CONTEXT_PATH, ErrorCode errorCode);

    String getErrorCodeMessage(String COLOCATED_APP_CONTEXT_PATH, String errorCode);
}
