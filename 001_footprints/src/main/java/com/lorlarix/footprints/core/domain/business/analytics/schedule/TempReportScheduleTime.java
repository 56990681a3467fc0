/*
 * Translatable enum of the hour at which a report schedule runs: one HOURLY option plus one
 * constant for each hour of the day. Each constant holds an id, a display order, a clock-style
 * label and an hour shift, and its annotation gives a translation key. getById maps a stored id
 * back to a constant.
 */
package com.lorlarix.footprints.core.domain.business.analytics.schedule;

import com.lorlarix.footprints.core.translation.EnumTranslationId;
import com.lorlarix.footprints.core.translation.TranslatableEnum;

public  enum TempReportScheduleTime implements TranslatableEnum {	
	@EnumTranslationId(value = "TempReportScheduleTime.hourly")
	HOURLY(24,1,"Hourly",null),
	@EnumTranslationId(value = "TempReportScheduleTime.am12")
	AM12(0,2,"12:00 AM",0),
	@EnumTranslationId(value = "TempReportScheduleTime.am1")
	AM1(1,3,"1:00 AM",1),
	@EnumTranslationId(value = "TempReportScheduleTime.am2")
	AM2(2,4,"2:00 AM",2),
	@EnumTranslationId(value = "TempReportScheduleTime.am3")
	AM3(3,5,"3:00 AM",3),
	@EnumTranslationId(value = "TempReportScheduleTime.am4")
	AM4(4,6,"4:00 AM",4),
	@EnumTranslationId(value = "TempReportScheduleTime.am5")
	AM5(5,7,"5:00 AM",5),
	@EnumTranslationId(value = "TempReportScheduleTime.am6")
	AM6(6,8,"6:00 AM",6),
	@EnumTranslationId(value = "TempReportScheduleTime.am7")
	AM7(7,9,"7:00 AM",7),
	@EnumTranslationId(value = "TempReportScheduleTime.am8")
	AM8(8,10,"8:00 AM",8),
	@EnumTranslationId(value = "TempReportScheduleTime.am9")
	AM9(9,11,"9:00 AM",9),
	@EnumTranslationId(value = "TempReportScheduleTime.am10")
	AM10(10,12,"10:00 AM",10),
	@EnumTranslationId(value = "TempReportScheduleTime.am11")
	AM11(11,13,"11:00 AM",11),
	@EnumTranslationId(value = "TempReportScheduleTime.pm12")
	PM12(12,14,"12:00 PM",12),
	@EnumTranslationId(value = "TempReportScheduleTime.pm1")
	PM1(13,15,"1:00 PM",13),
	@EnumTranslationId(value = "TempReportScheduleTime.pm2")
	PM2(14,16,"2:00 PM",14),
	@EnumTranslationId(value = "TempReportScheduleTime.pm3")
	PM3(15,17,"3:00 PM",15),
	@EnumTranslationId(value = "TempReportScheduleTime.pm4")
	PM4(16,18,"4:00 PM",16),
	@EnumTranslationId(value = "TempReportScheduleTime.pm5")
	PM5(17,19,"5:00 PM",17),
	@EnumTranslationId(value = "TempReportScheduleTime.pm6")
	PM6(18,20,"6:00 PM",18),
	@EnumTranslationId(value = "TempReportScheduleTime.pm7")
	PM7(19,21,"7:00 PM",19),
	@EnumTranslationId(value = "TempReportScheduleTime.pm8")
	PM8(20,22,"8:00 PM",20),
	@EnumTranslationId(value = "TempReportScheduleTime.pm9")
	PM9(21,23,"9:00 PM",21),
	@EnumTranslationId(value = "TempReportScheduleTime.pm10")
	PM10(22,24,"10:00 PM",22),
	@EnumTranslationId(value = "TempReportScheduleTime.pm11")
	PM11(23,25,"11:00 PM",23);
	
	private Integer _id;
	private Integer _order;
	private String _label;
	private Integer _hourShift;
	
	private TempReportScheduleTime(Integer id, Integer order, String label, Integer hourShift) {
		_id = id;
		_order = order;
		_label = label;
		_hourShift = hourShift;
	}
	
	/**
	 * Linear search over values(); getById(24) gives HOURLY, while getById(25) or getById(null)
	 * gives null, because equals is called on the constant's id.
	 */
	public static TempReportScheduleTime getById(Integer id) {
		for (TempReportScheduleTime reportScheduleTime : values()) {
			if (reportScheduleTime.getId().equals(id)) {
				return reportScheduleTime;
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
	@Override
	public String getName() {
		return _label;
	}
	/**
	 * Null only for HOURLY and 0 to 23 for every other constant, so callers must handle null
	 * before doing hour arithmetic with it.
	 */
	public Integer getHourShift() {
		return _hourShift;
	}
}
