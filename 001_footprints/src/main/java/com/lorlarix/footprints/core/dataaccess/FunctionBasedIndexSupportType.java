/*
 * Ways a database provider can support function-based indexes.
 */
package com.lorlarix.footprints.core.dataaccess;

public enum FunctionBasedIndexSupportType {
	NO_SUPPORT, FUNCTION, COMPUTED_COLUMN
}
