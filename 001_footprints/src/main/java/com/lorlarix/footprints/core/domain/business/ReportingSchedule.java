/*
 * Mutable record of a reporting schedule: name, time zone region, local-time flag, calendar type,
 * user id, maximum date and a list of schedule ids. It also has two constant strings naming
 * lookups by region name and by schedule collection id.
 */
package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.core.domain.DomainObject;
import com.lorlarix.footprints.core.domain.business.calendar.model.hibernate.CalType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class ReportingSchedule implements DomainObject {

	private static final long serialVersionUID = -7048773245563252136L;

	public static final String FIND_BY_TIME_ZONE_REGION_NAME = "ReportingSchedule.findByTimeZoneRegionName";
	public static final String FIND_BY_SCHEDULE_COLLECTION_ID = "ReportingSchedule.findByScheduleCollectionId";

	private Long _id;

	private String _name;

	private String _timeZoneRegionName;

	@Override
	public Long getId() {
		return _id;
	}

	public void setId(Long id) {
		this._id = id;
	}

	public String getName() {
		return _name;
	}

	public void setName(String scheduleName) {
		this._name = scheduleName;
	}

	public String getTimeZoneRegionName() {
		return _timeZoneRegionName;
	}

	public void setTimeZoneRegionName(String timeZoneRegionName) {
		this._timeZoneRegionName = timeZoneRegionName;
	}

	public Boolean getUseLocalTime() {
		return _useLocalTime;
	}

	public void setUseLocalTime(Boolean useLocalTime) {
		this._useLocalTime = useLocalTime;
	}

	public CalType getType() {
		return _type;
	}

	public void setType(CalType type) {
		this._type = type;
	}

	public Long getUserId() {
		return _userId;
	}

	public void setUserId(Long userId) {
		this._userId = userId;
	}

	public Calendar getMaxDateValue() {
		return _maxDateValue;
	}

	public void setMaxDateValue(Calendar maxDateValue) {
		this._maxDateValue = maxDateValue;
	}

	/**
	 * Private, so outside code reaches the list only through getScheduleId and setScheduleId,
	 * which use position 0 alone.
	 */
	private List<Long> getSchedules() {
		return _schedules;
	}

	private void setSchedules(List<Long> schedules) {
		this._schedules = schedules;
	}
	
	public Long getScheduleId() {
		if (CollectionUtils.isNotEmpty(this._schedules)) {
			return this._schedules.get(0);
		}
		return null;
	}

	/**
	 * Creates the list on first use and otherwise clears it in place. The list always ends with
	 * exactly this one id, even when the id is null.
	 */
	public void setScheduleId(Long scheduleId) {
		if (this._schedules == null) {
			this._schedules = new ArrayList<Long>();
		} else {
			this._schedules.clear();
		}
		this._schedules.add(scheduleId);
	}

	/**
	 * Defaults to true until a setter changes it.
	 */
	private Boolean _useLocalTime = true;
	private CalType _type;

	private Long _userId;
	private Calendar _maxDateValue;
	private List<Long> _schedules;
}
