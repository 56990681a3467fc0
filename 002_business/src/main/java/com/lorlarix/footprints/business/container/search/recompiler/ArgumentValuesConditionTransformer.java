/*
 * Converts the child values of a search criteria argument into persistable argument values,
 * copying index and predicate and storing each value as a string.
 */
package com.lorlarix.footprints.business.container.search.recompiler;

import com.lorlarix.footprints.core.search.query.ArgumentValue;
import com.lorlarix.footprints.core.search.query.PersistableQueryCondition;
import com.lorlarix.footprints.core.search.query.SearchCriteriaArgument;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class ArgumentValuesConditionTransformer {
	
	/**
	 * Keeps the order of arg.getValues(), and each child argument becomes one ArgumentValue.
	 */
	public List<PersistableQueryCondition> transform(SearchCriteriaArgument arg) {
		List<PersistableQueryCondition> arguments = new ArrayList<>();
		for (SearchCriteriaArgument argument : arg.getValues()) {
			ArgumentValue value = argumentTransform(argument);
			((List) arguments).add(value);
		}
		return arguments;
	}
	
	public ArgumentValue argumentTransform(SearchCriteriaArgument arg) {
		ArgumentValue value = new ArgumentValue();
		value.setIndex(arg.getIndex());
		// A null value is left unset instead of becoming the text null.
		if (arg.getValue() != null) {
			value.setValue(arg.getValue().toString());
		}
		value.setPredicate(arg.getPredicate());
		return value;
	}
}
