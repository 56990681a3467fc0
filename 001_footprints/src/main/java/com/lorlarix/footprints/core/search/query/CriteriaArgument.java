/*
 * Contract for an argument carrying a typed list of values and a string argument type.
 */
package com.lorlarix.footprints.core.search.query;

import java.util.List;

public interface CriteriaArgument<T extends CriteriaArgumentValue> {

	List<T> getValues();

	void setValues(List<T> values);

	String getArgumentType();

	void setArgumentType(String argumentType);
}
