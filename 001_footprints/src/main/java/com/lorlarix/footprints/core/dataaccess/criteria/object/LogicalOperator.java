package com.lorlarix.footprints.core.dataaccess.criteria.object;

import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

/**
 * Presents logical operators
 */
public enum LogicalOperator implements Operator {

    AND("AND"), 
    OR("OR"), 
	NOT("NOT"), 
	OR_NOT("OR NOT");

	private String _operator;
	
	LogicalOperator(String operator) {
		_operator = operator;
	}
	
	@Override
	public String getOperator(DatabaseVendorType vendor) { //vendor not used
		NopUtils.unused(vendor);
		return _operator;
	}
	
	/**
	 * Util method, delegates to {@link #getOperator(DatabaseVendorType)} with
	 * null vendor {@link DatabaseVendorType}.
	 */
	public String getOperator() {
		return getOperator(null);
	}
}
