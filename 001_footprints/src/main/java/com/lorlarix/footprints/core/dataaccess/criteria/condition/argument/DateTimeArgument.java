/*
 * Formats a date-time as yyyy-MM-dd HH:mm:ss.S text, then quotes it as a string argument.
 */
package com.lorlarix.footprints.core.dataaccess.criteria.condition.argument;

import org.joda.time.base.BaseDateTime;

public class DateTimeArgument extends StringArgument {

	public DateTimeArgument(BaseDateTime argumentValue) {
		super(argumentValue.toString("yyyy-MM-dd HH:mm:ss.S"));
	}
}
