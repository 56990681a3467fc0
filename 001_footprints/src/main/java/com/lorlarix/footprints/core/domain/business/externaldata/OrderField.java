package com.lorlarix.footprints.core.domain.business.externaldata;

/**
 * Holds Data for every ordered field.
 *
 */
public class OrderField
{
	private String _columnName;

	/**
	 * Stored as given; nothing here restricts it to a known sort direction.
	 */
	private String _sortOrder;

	/**
	 * @return the columnName
	 */
	public String getColumnName()
	{
		return _columnName;
	}

	/**
	 * @param columnName the columnName to set
	 */
	public void setColumnName(String columnName)
	{
		this._columnName = columnName;
	}

	/**
	 * @return the sortOrder
	 */
	public String getSortOrder()
	{
		return _sortOrder;
	}

	/**
	 * @param sortOrder the sortOrder to set
	 */
	public void setSortOrder(String sortOrder)
	{
		this._sortOrder = sortOrder;
	}

	/**
	 * Both arguments are stored as given, and null is not rejected.
	 */
	public OrderField(String columnName, String sortOrder)
	{
		this._columnName = columnName;
		this._sortOrder = sortOrder;
	}

}
