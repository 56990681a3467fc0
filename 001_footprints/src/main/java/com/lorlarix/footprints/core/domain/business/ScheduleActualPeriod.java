/*
 * Mutable record of one actual period of a schedule. It holds the schedule id, the begin and end
 * dates both as Calendar and as String, and a work duration and cumulative work duration in
 * minutes. It also has constant strings naming lookups by overlapping range and by schedule id.
 */
package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.core.domain.DomainObject;

import java.util.Calendar;

public class ScheduleActualPeriod implements DomainObject {

	private static final long serialVersionUID = 1320287360028907824L;

	public static final String FIND_BY_OVERLAPPING_RANGE = "ScheduleActualPeriod.findByOverlappingRange";
	public static final String FIND_BY_SCHEDULE_ID = "ScheduleActualPeriod.findByScheduleId";

	@Override
	public Long getId() {
		return _id;
	}

	/**
	 * The id has no public setter; only this class can assign it.
	 */
	@SuppressWarnings("unused")
	private void setId(Long id) {
		this._id = id;
	}

	public Long getScheduleId() {
		return _scheduleId;
	}

	public void setScheduleId(Long scheduleId) {
		this._scheduleId = scheduleId;
	}

	public Calendar getBeginDate() {
		return _beginDate;
	}

	public void setBeginDate(Calendar beginDate) {
		this._beginDate = beginDate;
	}

	/**
	 * The String form is stored apart from the Calendar, and setting one never updates the other.
	 */
	public String getBeginDateS() {
		return _beginDateS;
	}

	public void setBeginDateS(String beginDateS) {
		this._beginDateS = beginDateS;
	}

	public Calendar getEndDate() {
		return _endDate;
	}

	public void setEndDate(Calendar endDate) {
		this._endDate = endDate;
	}

	public String getEndDateS() {
		return _endDateS;
	}

	public void setEndDateS(String endDateS) {
		this._endDateS = endDateS;
	}

	public int getCumulativeWorkDurationInMinutes() {
		return _cumulativeWorkDurationInMinutes;
	}

	public void setCumulativeWorkDurationInMinutes(int cumulativeWorkDurationInMinutes) {
		this._cumulativeWorkDurationInMinutes = cumulativeWorkDurationInMinutes;
	}

	public int getWorkDurationInMinutes() {
		return _workDurationInMinutes;
	}

	public void setWorkDurationInMinutes(int workDurationInMinutes) {
		this._workDurationInMinutes = workDurationInMinutes;
	}

	private Long _id;
	private Long _scheduleId;
	private Calendar _beginDate;

	private String _beginDateS;

	private Calendar _endDate;

	private String _endDateS;

	/**
	 * Both duration ints start at 0 until set.
	 */
	private int _cumulativeWorkDurationInMinutes;

	private int _workDurationInMinutes;
}
