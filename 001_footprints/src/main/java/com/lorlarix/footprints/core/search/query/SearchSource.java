package com.lorlarix.footprints.core.search.query;

/**
 * Represents the source of the found information<br>
 */
public enum SearchSource
{
    /** Information found in the internal database. */
    INTERNAL_DATABASE(1),

    /** Information found in LDAP */
    LDAP(2),

    /**
     * Information found in an external database.
     */
    EXTERNAL_DATABASE(3),

    /** Information found in Salesforce. */
    SALESFORCE(4),

    /**
     * Information found via the Asset Core.
     */
    ASSET_CORE(5);

    //
    // Private attributes
    //
    /** The value, which the specific object holds */
    private int _intValue;

    /**
     * Returns the object's IntValue.<br>
     * @return The IntValue
     */
    public int getIntValue()
    {
        return _intValue;
    }

    /**
     * Create a SearchSource enum instance
     * @param intValue The value, which the specific object holds
     */
    SearchSource(int intValue)
    {
        // Each number must stay unique, because parse returns the first constant whose number
        // matches.
        _intValue = intValue;
    }

    /**
     * Parse a SearchSource from the passed integer value.
     * @param intValue The numeric representation.
     * @return Instance representing the same semantic as the <code>_intValue</code>.
     */
    public static SearchSource parse(int intValue)
    {
        // Linear scan over all constants. A number with no constant, such as 0 or 6, gives null,
        // and SearchQuery stores that null as its source.
        for (SearchSource source : SearchSource.values()) {
            if (source.getIntValue() == intValue) {
                return source;
            }
        }
        return null;
    }
}
