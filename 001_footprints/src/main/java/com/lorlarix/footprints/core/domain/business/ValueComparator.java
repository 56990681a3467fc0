/*
 * Orders ValueDefinitionVersion objects by their option value, ascending or descending, or by
 * stored sort order for any other SortType.
 */
package com.lorlarix.footprints.core.domain.business;

import java.io.Serializable;
import java.util.Comparator;

import org.apache.commons.lang3.math.NumberUtils;

public class ValueComparator
implements Serializable, Comparator<ValueDefinitionVersion>
{
	private static final long serialVersionUID = -9150268078030749410L;
	
	private SortType _sortType;
	
	public ValueComparator(final SortType sortType) {
		_sortType = sortType;
	}

	@Override
	public int compare(final ValueDefinitionVersion value1, final ValueDefinitionVersion value2)
	{
		// For ASC and DESC, getValue() must be non-null because toString is called on it. DESC
		// swaps the arguments rather than negating the result.
		if (SortType.ASC == _sortType) {
			return compareStringOrNumericValues(value1.getValue().toString(), value2.getValue().toString());
		} else if (SortType.DESC == _sortType) {
			return compareStringOrNumericValues(value2.getValue().toString(), value1.getValue().toString());
		} else {
			return value1.getSortOrder().compareTo(value2.getSortOrder());
		}
	}

	private int compareStringOrNumericValues(final String value1, final String value2) {
		// When both are numeric they compare as doubles, so "9" precedes "10". Otherwise String
		// order puts "10" before "9".
		if (NumberUtils.isCreatable(value1) && NumberUtils.isCreatable(value2)) {
			return Double.compare(Double.parseDouble(value1), Double.parseDouble(value2));
		} else {
			return value1.compareTo(value2);
		}
	}
}
