/*
 * Argument that writes a double unquoted in Double.toString form, such as 1.5.
 */
package com.lorlarix.footprints.core.dataaccess.criteria.condition.argument;

public class FloatArgument extends CommonArgument {

	public FloatArgument(double argumentValue) {
		super(argumentValue);
	}
}
