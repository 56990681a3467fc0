/*
 * Kinds of work schedule entry. Every kind except WEEK counts as a holiday.
 */
package com.lorlarix.footprints.core.domain.business.calendar.schedule;

public enum WorkScheduleType {
  WEEK, DAY_OFF, DATE_RANGE, PARTIAL_DAY;
  /**
   * Upper-cases the input first, so "day_off" gives DAY_OFF. Null or an unknown name gives null
   * instead of an exception.
   */
  public static WorkScheduleType valueOfIgnoreCase(String name) {
    if (name != null)
      try {
        return WorkScheduleType.valueOf(name.toUpperCase());
      } catch (IllegalArgumentException iae) {
        return null;
      }
    return null;
  }
  
  public static WorkScheduleType[] getHolidayTypes() {
    // Builds a new array on each call, so changing it does not affect later calls.
    return new WorkScheduleType[]{DAY_OFF, PARTIAL_DAY, DATE_RANGE};
  }
  
  public static boolean isHoliday(WorkScheduleType type) {
    for (WorkScheduleType st : getHolidayTypes())
      if (st == type)
        return true;
    return false;
  }
}
