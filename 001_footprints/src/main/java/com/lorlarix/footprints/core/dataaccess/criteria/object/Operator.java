package com.lorlarix.footprints.core.dataaccess.criteria.object;

/**
 * Presents abstract SQL operators
 */
public interface Operator {
	
	String getOperator(DatabaseVendorType databaseType);
}
