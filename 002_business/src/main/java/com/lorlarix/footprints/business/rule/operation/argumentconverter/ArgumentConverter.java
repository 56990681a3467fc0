/*
 * Reports the target classes, primitive and boxed, that a converter produces.
 */
package com.lorlarix.footprints.business.rule.operation.argumentconverter;

public interface ArgumentConverter {

	public Class[] getSupportedClasses();
}
