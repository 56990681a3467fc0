package com.lorlarix.footprints.core.dataaccess;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Utilities for working with a JdbcTemplate.
 * 
 * A query returning null yields 0 instead.
 */
public final class JdbcTemplateUtils {

	protected JdbcTemplateUtils() {
	}

	/**
	 * Perform a query for a result that will be cast to {@code Integer}.
	 * 
	 * @param selectSQL
	 *            The sql used for selecting a value
	 * @param params
	 *            The parameters for the query if any
	 * @return The result of the query or 0 if there was no result
	 */
	public static int queryForInt(JdbcTemplate jdbcTemplate, String selectSQL, Object... params) {
		// Only a row whose value is SQL NULL gives 0. With Spring's queryForObject, zero rows or
		// more than one row throw instead.
		Number number = jdbcTemplate.queryForObject(selectSQL, Integer.class, params);
		if (number != null) {
			return number.intValue();
		} else {
			return 0;
		}
	}

	/**
	 * Perform a query for a result that will be cast to {@code Long}.
	 * 
	 * @param selectSQL
	 *            The sql used for selecting a value
	 * @param params
	 *            The parameters for the query if any
	 * @return The result of the query or 0 if there was no result
	 */
	public static long queryForLong(JdbcTemplate jdbcTemplate, String selectSQL, Object... params) {
		// Same rule as queryForInt: a NULL value gives 0, but zero rows or several rows throw.
		Number number = jdbcTemplate.queryForObject(selectSQL, Long.class, params);
		if (number != null) {
			return number.longValue();
		} else {
			return 0;
		}
	}

}
