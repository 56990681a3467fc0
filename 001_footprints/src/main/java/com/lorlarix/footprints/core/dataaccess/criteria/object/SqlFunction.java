/*
 * Names SQL functions; FunctionCall writes each constant's name verbatim before its arguments.
 */
package com.lorlarix.footprints.core.dataaccess.criteria.object;

/**
 * List of SQL functions
 */
public enum SqlFunction {
	MAX,
	MIN,
	SUM,	
	DIFF,
	PROD,
	QUOT,
        MOD,
	ABS,
	NEG,
	SQRT,
	LOWER,
	UPPER,
	COUNT,
        CONCAT,
        CAST,
        REVERSE
}
