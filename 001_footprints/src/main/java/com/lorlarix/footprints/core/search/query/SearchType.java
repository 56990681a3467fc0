package com.lorlarix.footprints.core.search.query;

/**
 * Type of search query: shared/private.
 *
 */
public enum SearchType
{
    /**
     * The search is private
     */
    PRIVATE(false),

    /**
     * The search is shared
     */
    SHARED(true);

    //
    // Attributes
    //
    private boolean _isShared;

    /**
     * Constructor.
     *
     * @param isShared Flag to mark as shared query.
     */
    SearchType(Boolean isShared)
    {
        // The Boolean argument is unboxed, so passing null would throw NullPointerException.
        _isShared = isShared;
    }

    /**
     * Check whether the type is shared.
     *
     * @return the isShared
     */
    public boolean getIsShared()
    {
        return _isShared;
    }

    /**
     * Sets whether the type is shared or not.
     *
     * @param isShared
     */
    void setIsShared(boolean isShared)
    {
        // Enum constants are JVM-wide singletons, so changing this flag affects every user of that
        // constant.
        this._isShared = isShared;
    }
}
