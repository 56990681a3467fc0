/*
 * Argument that writes a Boolean as the unquoted text true or false; the primitive constructor
 * boxes and delegates.
 */
package com.lorlarix.footprints.core.dataaccess.criteria.condition.argument;

public class BooleanArgument extends CommonArgument {

	public BooleanArgument(boolean argumentValue) {
		this(Boolean.valueOf(argumentValue));
	}

	public BooleanArgument(Boolean argumentValue) {
		super(argumentValue);
	}
}
