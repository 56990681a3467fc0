/*
 * Maps operators of simple search requests to vendor-specific text and to the matching
 * LogicalOperator, in both directions. Each constant holds one text per vendor plus its
 * LogicalOperator.
 */
package com.lorlarix.footprints.core.dataaccess.criteria.object;

/** 
Presents logical operators, that is used in simple requests
 * This operators are transformed to {@link LogicalOperator}
 */
public enum SearchOperator implements Operator {

	AND("&", "+", "AND", "AND", LogicalOperator.AND), 
	OR("|", "OR", "OR", "OR", LogicalOperator.OR), 
	NOT("!", "NOT", "NOT", "NOT", LogicalOperator.NOT), 
	OR_NOT("| !", "OR NOT", "OR NOT", "OR NOT", LogicalOperator.OR_NOT);

	private String _postgreOperator;
	private String _mySqlOperator;
	private String _msSqlOperator;
	private String _oracleOperator;
	private LogicalOperator _logicalOperator;

	SearchOperator(String postgreOperator, String mySqlOperator, String msSqlOperator, String oracleOperator, LogicalOperator logicalOperator) {
		_postgreOperator = postgreOperator;
		_mySqlOperator = mySqlOperator;
		_msSqlOperator = msSqlOperator;
		_oracleOperator = oracleOperator;
		_logicalOperator = logicalOperator;
	}

	@Override
	public String getOperator(DatabaseVendorType vendor) {
		// PostgreSQL text is the default, used for a null vendor and for any vendor other than
		// MySQL, SQL Server and Oracle; OR under PostgreSQL gives |.
		String operator = _postgreOperator;

		if (vendor != null) {
			if (vendor.equals(DatabaseVendorType.MYSQL)) {
				operator = _mySqlOperator;
			} else if (vendor.equals(DatabaseVendorType.SQLSERVER)) {
				operator = _msSqlOperator;
			} else if (vendor.equals(DatabaseVendorType.ORACLE)) {
				operator = _oracleOperator;
			}
		}

		return operator;
	}
	
	public LogicalOperator getLogicalOperator() {
		return _logicalOperator;
	}
	
	public static SearchOperator getOperator(String operatorString){
		// Only AND, in any letter case, maps to AND. Every other string, including NOT, maps to
		// OR, and a null string throws NullPointerException from toUpperCase.
		String operator = operatorString.toUpperCase();
		SearchOperator searchOperator = OR;
		
		if (operator.equals(AND.toString())) {
			searchOperator = AND;
		}
		
		return searchOperator;
	}
	
	public static SearchOperator getSearchOperator(LogicalOperator operator){
		// Linear reverse lookup. Each constant has a distinct LogicalOperator, so at most one
		// matches, and null is returned when none does.
		for (SearchOperator op : SearchOperator.values()) {
			if (op.getLogicalOperator().equals(operator)) {
				return op;
			}
		}
		return null;
	}

}
