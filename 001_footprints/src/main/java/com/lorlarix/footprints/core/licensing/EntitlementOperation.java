/*
 * Names four kinds of licensed operation: creation, extraction, modification and nested access.
 */
package com.lorlarix.footprints.core.licensing;

public enum EntitlementOperation {
	CREATION, 
	EXTRACTION, 
	MODIFICATION,
	NESTED_ACCESS;
}
