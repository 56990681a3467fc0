/*
 * Contract for a named operation applied to a list of criteria arguments.
 */
package com.lorlarix.footprints.core.search.query;

import java.util.List;

public interface CriteriaCondition<T extends CriteriaArgument> {
	String getOperation();

	void setOperation(String operation);

	List<T> getArguments();

	void setArguments(List<T> arguments);
}
