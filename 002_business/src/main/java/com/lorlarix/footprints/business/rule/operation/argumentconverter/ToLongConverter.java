/*
 * Converts a rule argument value to Long for long and Long targets, and can be used as a Guava
 * Function.
 */
package com.lorlarix.footprints.business.rule.operation.argumentconverter;

import com.google.common.base.Function;
import com.lorlarix.footprints.infrastructure.utility.common.TypeConvertionUtils;

import org.springframework.stereotype.Component;

@Component
public class ToLongConverter implements ArgumentConverter, Function<Object, Long> {

	@Override
	public Long apply(Object fieldValue) {
		// The conversion rules live in TypeConvertionUtils; this method only delegates to it.
		return TypeConvertionUtils.toLongValueOrNull(fieldValue);
	}

	@Override
	public Class[] getSupportedClasses() {
		return new Class[]{long.class, Long.class};
	}
}
