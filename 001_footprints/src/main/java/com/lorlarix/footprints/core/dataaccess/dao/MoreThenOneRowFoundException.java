/*
 * Unchecked Spring data access exception for a query that expected at most one row.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import org.springframework.dao.DataAccessException;

/**
 * Utility exception class
 */

public class MoreThenOneRowFoundException extends DataAccessException {

	/** Auto-generated serialVersionUID field */
	private static final long serialVersionUID = -1697429766325515182L;

	/**
	 * The query text is added to the message, so logs show which query matched several rows.
	 */
	public MoreThenOneRowFoundException(String query) {
		super("More then one row found, expect - single or none. Query: " + query);

	}

}
