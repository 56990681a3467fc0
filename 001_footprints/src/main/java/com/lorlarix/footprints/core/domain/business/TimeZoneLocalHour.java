/*
 * Holds one row of a time-zone hour table. For a region id it stores the start and end of an hour
 * as Calendar values in both local time and UTC, each paired with a String copy, plus flags for
 * the hours where daylight saving begins or ends. The class only stores and returns values.
 * Nothing here keeps the Calendar and String forms in step or checks that begin precedes end, so
 * callers must set both forms together.
 */
package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.core.domain.DomainObject;

import java.util.Calendar;

public class TimeZoneLocalHour implements DomainObject
{
	private static final long serialVersionUID = 1367239308262026150L;
	
	/**
	 * These are query names qualified with the class name. They are plain String constants, so a
	 * rename here must be matched wherever the same text is looked up.
	 */
	public static final String FIND_BY_BEGIN_DATE_HOUR_LOCAL = "TimeZoneLocalHour.findByBeginDateHourLocal";
	public static final String FIND_BY_BEGIN_DATE_HOUR_UTC = "TimeZoneLocalHour.findByBeginDateHourUtc";
	public static final String FIND_BY_TIME_ZONE_REGION_ID = "TimeZoneLocalHour.findByTimeZoneRegionId";
	public static final String DELETE_ALL_BY_REGION_ID = "TimeZoneLocalHour.deleteAllByRegionId";
	
	private Long _id;
	private Long _timeZoneRegionId;
	/**
	 * Each Calendar field has a String twin with the suffix S. The two are independent fields, so
	 * updating one leaves the other unchanged.
	 */
	private Calendar _beginDateHourLocal;
	private String _beginDateHourLocalS;
	private Calendar _beginDateHourUtc;
	private String _beginDateHourUtcS;
	private Calendar _endDateHourUtc;
	private String _endDateHourUtcS;
	private Calendar _endDateHourLocal;
	private String _endDateHourLocalS;
	/**
	 * There are separate flags for begin and end because one record can mark the start of daylight
	 * saving, its end, or neither. Both default to false.
	 */
	private boolean _isDaylightSavingsBegin;
	private boolean _isDaylightSavingsEnd;


	/**
	 * Private, so code outside this class cannot assign the id and can only read it through getId,
	 * which satisfies DomainObject.
	 */
	private void setId(final Long id) {
		_id = id;
	}

	@Override
	public Long getId() {
		return _id;
	}

	public Long getTimeZoneRegionId() {
		return _timeZoneRegionId;
	}

	public void setTimeZoneRegionId(final Long timeZoneRegionId) {
		_timeZoneRegionId = timeZoneRegionId;
	}

	public Calendar getBeginDateHourLocal() {
		return _beginDateHourLocal;
	}

	public void setBeginDateHourLocal(final Calendar beginDateHourLocal) {
		_beginDateHourLocal = beginDateHourLocal;
	}

	public String getBeginDateHourLocalS() {
		return _beginDateHourLocalS;
	}

	public void setBeginDateHourLocalS(final String beginDateHourLocalS) {
		_beginDateHourLocalS = beginDateHourLocalS;
	}

	public Calendar getBeginDateHourUtc() {
		return _beginDateHourUtc;
	}

	public void setBeginDateHourUtc(final Calendar beginDateHourUtc) {
		_beginDateHourUtc = beginDateHourUtc;
	}

	public String getBeginDateHourUtcS() {
		return _beginDateHourUtcS;
	}

	public void setBeginDateHourUtcS(final String beginDateHourUtcS) {
		_beginDateHourUtcS = beginDateHourUtcS;
	}

	public Calendar getEndDateHourUtc() {
		return _endDateHourUtc;
	}

	public void setEndDateHourUtc(final Calendar endDateHourUtc) {
		_endDateHourUtc = endDateHourUtc;
	}

	public String getEndDateHourUtcS() {
		return _endDateHourUtcS;
	}

	public void setEndDateHourUtcS(final String endDateHourUtcS) {
		_endDateHourUtcS = endDateHourUtcS;
	}

	public Calendar getEndDateHourLocal() {
		return _endDateHourLocal;
	}

	public void setEndDateHourLocal(final Calendar endDateHourLocal) {
		_endDateHourLocal = endDateHourLocal;
	}

	public String getEndDateHourLocalS() {
		return _endDateHourLocalS;
	}

	public void setEndDateHourLocalS(final String endDateHourLocalS) {
		_endDateHourLocalS = endDateHourLocalS;
	}

	public boolean getIsDaylightSavingsBegin() {
		return _isDaylightSavingsBegin;
	}

	public void setIsDaylightSavingsBegin(final boolean isDaylightSavings) {
		_isDaylightSavingsBegin = isDaylightSavings;
	}

	public boolean getIsDaylightSavingsEnd() {
		return _isDaylightSavingsEnd;
	}

	public void setIsDaylightSavingsEnd(final boolean isDaylightSavings) {
		_isDaylightSavingsEnd = isDaylightSavings;
	}
}
