/*
 * Kinds of index a dynamic index specification can declare.
 */
package com.lorlarix.footprints.core.dataaccess;

public enum DynamicIndexType {
	PRIMARY, UNIQUE, FULL_TEXT, REGULAR, REVERSE_KEY, COMPUTED_REVERSE_KEY
}
