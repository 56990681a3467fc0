/*
 * Argument that writes a long unquoted as its decimal digits.
 */
package com.lorlarix.footprints.core.dataaccess.criteria.condition.argument;

public class IntegerArgument extends CommonArgument {

	public IntegerArgument(long argumentValue) {
		super(argumentValue);
	}
}
