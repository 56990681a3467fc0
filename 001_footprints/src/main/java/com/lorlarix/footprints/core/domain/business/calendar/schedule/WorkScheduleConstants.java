/*
 * Holds shared keys and default values for work schedules and availability. The namespaces are
 * fully qualified class names. The attribute names are string keys. The defaults are a 24-hour
 * work day and a 5-day work week. The two special schedule ids are "0" and "-1", kept as strings.
 */
package com.lorlarix.footprints.core.domain.business.calendar.schedule;

import com.lorlarix.footprints.core.domain.business.calendar.model.AvailabilityItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.ScheduleCollectionItem;

public final class WorkScheduleConstants {

	public static final String AVAILABILITY_NAMESPACE = AvailabilityItem.class.getName();
	public static final String ORDER_ATTRIBUTE = "order";
	public static final String TYPE_ATTRIBUTE = "type";
	public static final String SCHEDULE_NAMESPACE = ScheduleCollectionItem.class.getName();
	public static final String SCHEDULE_DEFAULT_ATTRIBUTE = "default";
	public static final String SCHEDULE_TIME_ZONE_ID_ATTRIBUTE = "timeZoneId";
	public static final String SCHEDULE_DESCRIPTION_ATTRIBUTE = "description";
	public static final String HOURS_IN_WORK_DAY_ATTRIBUTE = "hoursInWorkDay";
	public static final String DAYS_IN_WORK_WEEK_ATTRIBUTE = "daysInWorkWeek";

	public static final int DEFAULT_HOURS_IN_WORK_DAY = 24;
	public static final int DEFAULT_DAYS_IN_WORK_WEEK = 5;

	public static final String DEFAULT_SYSTEM_WORKSCHEDULE = "0";
	public static final String NO_WORKSCHEDULE = "-1";

	/**
	 * A private constructor, so the class cannot be instantiated.
	 */
	private WorkScheduleConstants() {

	}
}
