/*
 * Entity holding one local date-hour value as a Calendar, plus the names of the queries for its
 * minimum and maximum.
 */
package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.core.domain.DomainObject;

import java.util.Calendar;

/**
 * Time Management Dimension.
 */
public class TimeDimension implements DomainObject {

	private static final long serialVersionUID = 7673417793789098781L;

	//
	// Query names.
	//

	public static final String GET_MIN_DATE_HOUR_LOCAL = "TimeDimension.getMinDateHourLocal";

	public static final String GET_MAX_DATE_HOUR_LOCAL = "TimeDimension.getMaxDateHourLocal";

	//
	// Time Dimension entity fields.
	//

	private Calendar _dateHourLocal;

	//
	// Public methods.
	//

	public Calendar getDateHourLocal() {
		return _dateHourLocal;
	}

	public void setDateHourLocal(Calendar dateHourLocal) {
		_dateHourLocal = dateHourLocal;
	}

	@Override
	public Long getId() {
		// Always null: this entity carries no identifier of its own, only its date-hour value.
		return null;
	}
}
