/*
 * Maps Joda DateTime values for Hibernate through the Jadira PersistentDateTime type with its Java
 * zone pinned to UTC. setParameterValues forces the javaZone parameter before handing the settings
 * to the parent. nullSafeGet first reads the value the parent way; under an HSQL dialect only, it
 * then re-reads the raw timestamp and reads its printed wall-clock text as UTC.
 */
package com.lorlarix.footprints.core.domain;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Properties;

import org.hibernate.dialect.Dialect;
import org.hibernate.dialect.HSQLDialect;
import org.hibernate.engine.spi.SessionImplementor;
import org.jadira.usertype.dateandtime.joda.PersistentDateTime;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;

/**
 * Overrides {@link PersistentDateTime} so the java zone is always UTC and HSQL timestamps are read as UTC.
 */
public class UtcPersistentDateTime extends PersistentDateTime {

	private static final long serialVersionUID = 4769809504458201015L;

	/**
	 * The fraction of a second after the dot may have from no digits up to nine, the nanosecond
	 * precision a Timestamp prints.
	 */
	private static final int MIN_DIGITS = 0;
	private static final int MAX_DIGITS = 9;


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setParameterValues(Properties parameters) {
		Properties overridenParameters;

		if (parameters == null) {
			overridenParameters = new Properties();
		} else {
			// The caller's properties become defaults of a new object, so the javaZone entry put
			// below leaves the passed-in instance unchanged.
			overridenParameters = new Properties(parameters);
		}

		overridenParameters.put("javaZone", "UTC");
		super.setParameterValues(overridenParameters);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public DateTime nullSafeGet(ResultSet resultSet, String[] names, SessionImplementor session, Object owner) throws SQLException {
		// Requires a session whose factory exposes its dialect.
		Dialect dialect = session.getFactory().getDialect();
		
		// Here we are coping with the different semantics of the HSQL database
		DateTime dateTime = super.nullSafeGet(resultSet, names, session, owner);
		if (dialect instanceof HSQLDialect) {
			Timestamp timestamp = super.doNullSafeGet(resultSet, names, session, owner);
			// A null column keeps the parent's result; otherwise a printed time such as 10:20:30.5
			// is parsed as 10:20:30.500 in UTC.
			if (timestamp != null) {
				DateTimeFormatter formatter = new DateTimeFormatterBuilder().
						appendPattern("yyyy-MM-dd HH:mm:ss'.'").
						appendFractionOfSecond(MIN_DIGITS, MAX_DIGITS).
						toFormatter();
				DateTimeZone dateTimeZone = DateTimeZone.UTC;
	            dateTime = formatter.withZone(dateTimeZone).parseDateTime(timestamp.toString());
			}
		}
		
		return dateTime;
	}
}
