/*
 * Holds comparison operators as their SQL text, which is the same for every vendor.
 */
package com.lorlarix.footprints.core.dataaccess.criteria.object;

import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

/**
 * Presents SQL operators for one or two items with operator symbol between them.
 */
public enum SimpleOperator implements Operator {

    EQUALS("="),
	GREATER(">"),
	GREATEREQUAL(">="),
	LESS("<"),
	LESSEQUAL("<="),
	LIKE("LIKE"),
	NOT_LIKE("NOT LIKE"),
	NOTEQUAL("<>"),
	IN("IN"),
	NOTCONTAIN(""),
	NOT_IN("NOT IN");

	private String _operator;
	
	SimpleOperator(String operator) {
		this._operator = operator;
	}

	@Override
	public String getOperator(DatabaseVendorType vendor) {
		NopUtils.unused(vendor);
		return _operator;
	}
	
	/**
	 * toString returns the SQL symbol rather than the constant name, so EQUALS prints as = and
	 * NOTCONTAIN as an empty string.
	 */
	@Override
	public String toString(){
		return getOperator(null);
	}

}
