package com.lorlarix.footprints.infrastructure.framework.error;

/**
 * Supplies the locale code that error handling uses for the context of an error.
 */
public interface ErrorContextProvider
{
    /**
     * Returns the locale code for the context of the error.
     */
    public String getErrorContextLocaleCode();
}
