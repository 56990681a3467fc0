package com.lorlarix.footprints.business.analytics.reports.constants;

/**
 * The periods a report can group or compare by; the code is the value of the report parameter.
 */
public enum TimePeriod {
  DAY("DAY"),
  WEEK("WEEK"),
  MONTH("MONTH"),
  QUARTER("QUARTER"),
  YEAR("YEAR");

  private String _code;

  TimePeriod(String code) {
    _code = code;
  }

  /**
   * The period with the code, or null.
   */
  public static TimePeriod getByCode(String code) {
    for (TimePeriod period : values()) {
      if (period.getCode().equals(code)) {
        return period;
      }
    }
    return null;
  }

  public String getCode() {
    return _code;
  }
}
