/*
 * Holds the description of an Asset Core error code in one language. All three values are fixed by
 * the constructor, and there are no setters.
 */
package com.lorlarix.footprints.core.domain.business.assetmgmt;

import java.io.Serializable;

/**
 * The text of an Asset Core error code in a language.
 */
public class ErrorTranslation implements Serializable {

    private static final long serialVersionUID = 2356821819221474522L;

    private String _errorCode;
    private String _description;
    private String _language;

    /**
     * The constructor stores the arguments as given, with no null checks.
     */
    public ErrorTranslation(String errorCode, String description, String language) {
        _errorCode = errorCode;
        _description = description;
        _language = language;
    }

    public String getErrorCode() {
        return _errorCode;
    }

    public String getDescription() {
        return _description;
    }

    public String getLanguage() {
        return _language;
    }
}
