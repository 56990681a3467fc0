/*
 * Translatable enum of report schedule frequencies: immediately, every day, every weekday, a named
 * weekday, or the first, fifteenth or last day of each month. Each constant holds an id, a display
 * order and an English label, and its annotation gives a translation key. getById maps a stored id
 * back to a constant.
 */
package com.lorlarix.footprints.core.domain.business.analytics.schedule;

import com.lorlarix.footprints.core.translation.EnumTranslationId;
import com.lorlarix.footprints.core.translation.TranslatableEnum;

public  enum TempReportScheduleDate implements TranslatableEnum {	
	@EnumTranslationId(value = "reportscheduledate.immediately")
	IMMEDIATELY(Integer.valueOf(0), 1, "Immediately"),
	@EnumTranslationId(value = "reportscheduledate.every_day")
	EVERY_DAY(Integer.valueOf(1), 2, "Every Day"),
	@EnumTranslationId(value = "reportscheduledate.every_weekday")
	EVERY_WEEKDAY(Integer.valueOf(2), 3, "Every Weekday"),
	@EnumTranslationId(value = "reportscheduledate.every_sunday")
	EVERY_SUNDAY(Integer.valueOf(3), 4, "Every Sunday"),
	@EnumTranslationId(value = "reportscheduledate.every_monday")
	EVERY_MONDAY(Integer.valueOf(4), 5, "Every Monday"),
	@EnumTranslationId(value = "reportscheduledate.every_tuesday")
	EVERY_TUESDAY(Integer.valueOf(5), 6, "Every Tuesday"),
	@EnumTranslationId(value = "reportscheduledate.every_wednesday")
	EVERY_WEDNESDAY(Integer.valueOf(6), 7, "Every Wednesday"),
	@EnumTranslationId(value = "reportscheduledate.every_thursday")
	EVERY_THURSDAY(Integer.valueOf(7), 8, "Every Thursday"),
	@EnumTranslationId(value = "reportscheduledate.every_friday")
	EVERY_FRIDAY(Integer.valueOf(8), 9, "Every Friday"),
	@EnumTranslationId(value = "reportscheduledate.every_saturday")
	EVERY_SATURDAY(Integer.valueOf(9), 10, "Every Saturday"),
	@EnumTranslationId(value = "reportscheduledate.first_day_of_every_month")
	FIRST_DAY_OF_EVERY_MONTH(Integer.valueOf(10), 11, "First Day of Every Month"),
	@EnumTranslationId(value = "reportscheduledate.fifteenth_day_of_every_month")
	FIFTEENTH_DAY_OF_EVERY_MONTH(Integer.valueOf(11), 12, "Fifteenth Day of Every Month"),
	@EnumTranslationId(value = "reportscheduledate.last_day_of_every_month")
	LAST_DAY_OF_EVERY_MONTH(Integer.valueOf(12), 13, "Last Day of Every Month");
	
	private Integer _id;
	private Integer _order;
	private String _label;
	
	private TempReportScheduleDate(Integer id, Integer order, String label) {
		_id = id;
		_order = order;
		_label = label;
	}
	
	/**
	 * Linear search over values(); for example getById(5) gives EVERY_TUESDAY, while getById(13)
	 * or getById(null) gives null.
	 */
	public static TempReportScheduleDate getById(Integer id) {
		for (TempReportScheduleDate reportScheduleDate : values()) {
			// Calls equals on the constant's id rather than on the argument, so a null argument
			// does not throw.
			if (reportScheduleDate.getId().equals(id)) {
				return reportScheduleDate;
			}
		}
		return null;
	}

	@Override
	public Integer getId() {
		return _id;
	}	
	public Integer getOrder() {
		return _order;
	}
	/**
	 * Returns the English label, not the constant name, so EVERY_DAY.getName() is "Every Day".
	 */
	@Override
	public String getName() {
		return _label;
	}
}
