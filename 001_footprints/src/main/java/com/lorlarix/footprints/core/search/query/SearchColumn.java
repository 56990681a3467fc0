/*
 * Holds the settings of one search result column, mapped for JAXB as the searchColumn element. It
 * stores the name, position, alias, sort and grouping flags with their orders, and up to two
 * filters, each a text value paired with a GridFilterType condition. Each filter condition can be
 * read and written either as the enum or in its integer form, converted through GridFilterType.
 * Columns order by sequence, compare equal by reflective field comparison, and are copied through
 * clone.
 */
package com.lorlarix.footprints.core.search.query;

import com.lorlarix.footprints.core.search.OrderType;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

@XmlRootElement(name = "searchColumn")
public class SearchColumn extends AbstractDomainObject implements Comparable<SearchColumn>, Cloneable
{
	private static final long serialVersionUID = -1089558144426301828L;
	private static final Log LOG = LogFactory.getLog();

	private Long _id;
	private String _name;
	private Long _sequence;
	/**
	 * The flag fields start as false rather than null, so a column built with the no-argument
	 * constructor reads as not ascending, not filtered, not grouped, not sorted and not automatic.
	 */
	private Boolean _isAscending = false;
	private Boolean _isFilteredField = false;
	private String _firstFilter;
	private String _secondFilter;
	private GridFilterType _firstFilterCondition;
	private GridFilterType _secondFilterCondition;
	private Boolean _isGroupField = false;
	private Boolean _isSortField = false;
	private OrderType _groupOrder;
	private OrderType _sortOrder;
	private String _alias;
	private Boolean _automatic = false;

	public Boolean getAutomatic()
	{
		return _automatic;
	}

	public void setAutomatic(Boolean automatic)
	{
		this._automatic = automatic;
	}

	public String getAlias()
	{
		return _alias;
	}

	public void setAlias(String alias)
	{
		this._alias = alias;
	}

	public String getFirstFilter()
	{
		return _firstFilter;
	}

	public void setFirstFilter(String firstFilter)
	{
		this._firstFilter = firstFilter;
	}

	public String getSecondFilter()
	{
		return _secondFilter;
	}

	public void setSecondFilter(String secondFilter)
	{
		this._secondFilter = secondFilter;
	}

	public GridFilterType getFirstFilterCondition()
	{
		return _firstFilterCondition;
	}

	public void setFirstFilterCondition(GridFilterType firstFilterCondition)
	{
		this._firstFilterCondition = firstFilterCondition;
	}

	public GridFilterType getSecondFilterCondition()
	{
		return _secondFilterCondition;
	}

	public void setSecondFilterCondition(GridFilterType secondFilterCondition)
	{
		this._secondFilterCondition = secondFilterCondition;
	}

	/**
	 * Stores whatever GridFilterType.parse returns for the integer, replacing any condition
	 * already set; the second-filter setter below works the same way.
	 */
	public void setFirstFilterConditionAsInt(Integer firstFilterConditionIntValue)
	{
		this._firstFilterCondition = GridFilterType.parse(firstFilterConditionIntValue);
	}

	/**
	 * Returns null when no condition is set, otherwise the condition's integer form, so a value
	 * written through the setter above can be read back as an integer.
	 */
	public Integer getFirstFilterConditionAsInt()
	{
		if (_firstFilterCondition != null)
		{
			return _firstFilterCondition.getIntValue();
		}

		return null;
	}

	public void setSecondFilterConditionAsInt(Integer secondFilterConditionIntValue)
	{
		this._secondFilterCondition = GridFilterType.parse(secondFilterConditionIntValue);
	}

	public Integer getSecondFilterConditionAsInt()
	{
		if (_secondFilterCondition != null)
		{
			return _secondFilterCondition.getIntValue();
		}

		return null;
	}

	public Boolean getIsFilteredField()
	{
		return _isFilteredField;
	}

	public void setIsFilteredField(Boolean isFilteredField)
	{
		this._isFilteredField = isFilteredField;
	}

	public Long getSequence()
	{
		return _sequence;
	}

	public void setSequence(Long sequence)
	{
		this._sequence = sequence;
	}

	/**
	 * The id is left out of the XML mapping.
	 */
	@XmlTransient
	public Long getId()
	{
		return _id;
	}

	public void setId(Long id)
	{
		this._id = id;
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		this._name = name;
	}

	public Boolean getIsAscending()
	{
		return _isAscending;
	}

	public void setIsAscending(Boolean isAscending)
	{
		this._isAscending = isAscending;
	}

	public Boolean getIsGroupField()
	{
		return _isGroupField;
	}

	public void setIsGroupField(Boolean isGroupField)
	{
		this._isGroupField = isGroupField;
	}

	public Boolean getIsSortField()
	{
		return _isSortField;
	}

	public void setIsSortField(Boolean isSortField)
	{
		this._isSortField = isSortField;
	}

	public OrderType getGroupOrder()
	{
		return _groupOrder;
	}

	public void setGroupOrder(OrderType groupOrder)
	{
		this._groupOrder = groupOrder;
	}

	public OrderType getSortOrder()
	{
		return _sortOrder;
	}

	public void setSortOrder(OrderType sortOrder)
	{
		this._sortOrder = sortOrder;
	}

	public SearchColumn()
	{
	}

	public SearchColumn(String name, Boolean isAscending)
	{
		this._name = name;
		this._isAscending = isAscending;
	}

	/**
	 * Orders by sequence, so 3 comes before 7. When either column has no sequence the result is 0,
	 * so such a column compares equal to every other.
	 */
	public int compareTo(SearchColumn o)
	{
		if (getSequence() != null && o.getSequence() != null)
		{
			return getSequence().compareTo(o.getSequence());
		}
		return 0;
	}

	@Override
	public int hashCode()
	{
		// Built by reflection over the object's fields, like equals below, so the two stay
		// consistent. Every setter changes a compared field, so a column changed while stored in a
		// hash-based collection may no longer be found.
		return HashCodeBuilder.reflectionHashCode(this);
	}

	@Override
	public boolean equals(Object obj)
	{
		return EqualsBuilder.reflectionEquals(this, obj);
	}

	/**
	 * Copies through the superclass clone. If that throws CloneNotSupportedException, the
	 * exception is logged at debug level and null is returned, so callers get either a copy or
	 * null.
	 */
	@Override
	public SearchColumn clone()
	{
		SearchColumn searchColumn = null;

		try
		{
			searchColumn = (SearchColumn) super.clone();
		}
		catch (CloneNotSupportedException ex)
		{
			LOG.debug("clone not supported");
		}

		return searchColumn;
	}
}
