/*
 * Contract for a value paired with an optional predicate string.
 */
package com.lorlarix.footprints.core.search.query;

public interface CriteriaArgumentValue {
	Object getValue();

	void setValue(Object value);

	String getPredicate();

	void setPredicate(String predicate);
}
