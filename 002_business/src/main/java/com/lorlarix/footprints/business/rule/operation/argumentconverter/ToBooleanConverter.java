/*
 * Converts a rule argument value to Boolean for boolean and Boolean targets, and can be used as a
 * Guava Function.
 */
package com.lorlarix.footprints.business.rule.operation.argumentconverter;

import com.google.common.base.Function;

import org.apache.commons.lang3.BooleanUtils;
import org.springframework.stereotype.Component;

@Component
public class ToBooleanConverter implements ArgumentConverter, Function<Object, Boolean> {

	@Override
	public Boolean apply(Object from) {
		// Null gives false, never null.
		if (from == null) {
			return false;
		} else if (from instanceof Boolean) {
			return (Boolean) from;
		} else if (from instanceof String) {
			// Strings such as "true", "yes" or "on" give true regardless of case; any other string
			// gives false.
			return BooleanUtils.toBoolean((String) from);
		} else {
			throw new IllegalArgumentException("Cant convert to boolean from type: " + from.getClass().toString());
		}
	}

	@Override
	public Class[] getSupportedClasses() {
		return new Class[]{boolean.class, Boolean.class};
	}
}
