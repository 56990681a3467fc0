/*
 * Defines ascending and descending sort order, each with an integer code and a SQL keyword, and
 * can look either one up by code or by keyword.
 */
package com.lorlarix.footprints.core.search;

public enum OrderType
{
	ASCENDING(1, "ASC"),
	DESCENDING(2, "DESC");
	
	private int _intValue;
	private String _strValue;
	
	public int getIntValue()
    {
        return _intValue;
    }

	public String getStrValue()
	{
		return _strValue;
	}

	/**
	 * Leaves _strValue null. Neither constant is built with this constructor.
	 */
	OrderType(int value)
	{
		_intValue = value;
	}

	OrderType(int value, String strValue)
	{
		_intValue = value;
		_strValue = strValue;
	}

	public static OrderType parse(Integer value)
	{
		if (value == null)
			return null;

		for (OrderType type : OrderType.values())
		{
			// value is unboxed for the comparison, which is only reached after the null check
			// above.
			if (type.getIntValue() == value)
				return type;
		}

		return null;
	}
	
	/**
	 * The match is exact and case-sensitive, so "asc" returns null.
	 */
	public static OrderType parse(String value)
    {
	    if(value == null) 
	        return null;
	    
	    for (OrderType type : OrderType.values())
        {
            if (type.getStrValue().equals(value))
                return type;
        }

        return null;
    }
}
