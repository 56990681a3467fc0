package com.lorlarix.footprints.core.search.query;

/**
 * There are 4 types of query condition argument.
 */
public enum ArgumentType {
	FIELD, VALUE, ITEM, OPERATION;

	/**
	 * Prints the lower-case name, so FIELD prints as "field".
	 */
	@Override
	public String toString() {
		return name().toLowerCase();
	}
}
