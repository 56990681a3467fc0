package com.lorlarix.footprints.core.domain.business;

/**
 * Cardinality type for setting definition attributes. 
 */
public enum CardinalityType {
	
	/**
	 * Defines whether a definition attribute instance can have just a single value (1 - 1)
	 */
	SINGLE,
	
	/**
	 * Defines whether a definition attribute instance can have multiple values (1 - n)
	 */
	MULTIPLE;
}
