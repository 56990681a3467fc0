/*
 * Lists the six time granularities, from year down to hour, that an activity report can be grouped
 * by. Each constant has a code that matches its name, a display caption and a translation id
 * annotation. getByCode maps a stored code back to its constant.
 */
package com.lorlarix.footprints.business.analytics.reports;

import com.lorlarix.footprints.core.translation.EnumTranslationId;
import com.lorlarix.footprints.core.translation.TranslatableEnum;

/**
 * <p>
 * Activity report Time granularity
 * </p>
 */
public enum ActivityReportTimeGranularity implements TranslatableEnum {
  @EnumTranslationId("analytics.activityreporttimegranularity.year")
  YEAR("YEAR", "Year"),
  @EnumTranslationId("analytics.activityreporttimegranularity.quarter")
  QUARTER("QUARTER", "Quarter"),
  @EnumTranslationId("analytics.activityreporttimegranularity.month")
  MONTH("MONTH", "Month"),
  @EnumTranslationId("analytics.activityreporttimegranularity.week")
  WEEK("WEEK", "Week"),
  @EnumTranslationId("analytics.activityreporttimegranularity.day")
  DAY("DAY", "Day"),
  @EnumTranslationId("analytics.activityreporttimegranularity.hour")
  HOUR("HOUR", "Hour");

  private String _code;
  private String _caption;

  ActivityReportTimeGranularity(String code, String caption) {
    _code = code;
    _caption = caption;
  }

  /**
   * Get the ActivityReportTimeGranularity by code
   * 
   * @param code
   * @return ActivityReportTimeGranularity, or null if no value has this code
   */
  public static ActivityReportTimeGranularity getByCode(String code) {
    // Linear scan over all six constants. A null or unknown code matches none of them and gives
    // null, so callers must handle a null result.
    for (ActivityReportTimeGranularity granularity : values()) {
      if (granularity.getCode().equals(code)) {
        return granularity;
      }
    }
    return null;
  }

  /**
   * @return the _code
   */
  public String getCode() {
    return _code;
  }

  public String getCaption() {
    return _caption;
  }

  @Override
  public Object getId() {
    // The identifier exposed through TranslatableEnum is the code, and getName returns the
    // caption.
    return _code;
  }

  public String getName() {
    return _caption;
  }
}
