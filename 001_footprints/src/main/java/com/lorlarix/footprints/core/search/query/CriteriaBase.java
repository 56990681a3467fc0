/*
 * Contract for anything that carries a Long index.
 */
package com.lorlarix.footprints.core.search.query;

public interface CriteriaBase {
	Long getIndex();

	void setIndex(Long value);
}
