package com.lorlarix.footprints.core.search;

/**
 * Enumeration to define range time restriction.
 */
public enum RangeConstraintType {
    /**
     * The three day entries share 5 as the first value and differ only in the second: 0, -1 or -2.
     */
    YESTERDAY_RANGE(ConstraintType.YESTERDAY_RANGE, 5, -1, Range.RANGE_DAY),
    TODAY_RANGE(ConstraintType.TODAY_RANGE, 5, 0, Range.RANGE_DAY),
    DAY_BEFORE_YESTERDAY_RANGE(ConstraintType.DAY_BEFORE_YESTERDAY_RANGE, 5, -2, Range.RANGE_DAY),

    /**
     * For week and month entries, both values hold the same offset: 0, -1 or -2.
     */
    THIS_WEEK_RANGE(ConstraintType.THIS_WEEK_RANGE, 0, 0, Range.RANGE_WEEK),
    LAST_WEEK_RANGE(ConstraintType.LAST_WEEK_RANGE, -1, -1, Range.RANGE_WEEK),
    WEEK_BEFORE_LAST_WEEK_RANGE(ConstraintType.WEEK_BEFORE_LAST_WEEK_RANGE, -2, -2, Range.RANGE_WEEK),

    /**
     * For week-day entries, the first value runs 1 to 7 in Monday-to-Sunday name order. The second
     * is 0 for this week and -1 for last week.
     */
    THIS_WEEKS_MONDAY_RANGE(ConstraintType.THIS_WEEKS_MONDAY_RANGE, 1, 0, Range.RANGE_WEEKS_DAY),
    THIS_WEEKS_TUESDAY_RANGE(ConstraintType.THIS_WEEKS_TUESDAY_RANGE, 2, 0, Range.RANGE_WEEKS_DAY),
    THIS_WEEKS_WEDNESDAY_RANGE(ConstraintType.THIS_WEEKS_WEDNESDAY_RANGE, 3, 0, Range.RANGE_WEEKS_DAY),
    THIS_WEEKS_THURSDAY_RANGE(ConstraintType.THIS_WEEKS_THURSDAY_RANGE, 4, 0, Range.RANGE_WEEKS_DAY),
    THIS_WEEKS_FRIDAY_RANGE(ConstraintType.THIS_WEEKS_FRIDAY_RANGE, 5, 0, Range.RANGE_WEEKS_DAY),
    THIS_WEEKS_SATURDAY_RANGE(ConstraintType.THIS_WEEKS_SATURDAY_RANGE, 6, 0, Range.RANGE_WEEKS_DAY),
    THIS_WEEKS_SUNDAY_RANGE(ConstraintType.THIS_WEEKS_SUNDAY_RANGE, 7, 0, Range.RANGE_WEEKS_DAY),

    /**
     * The LAST_WEEKS entries reuse the THIS_WEEKS operators. Only the second value of -1 separates
     * them from the matching THIS_WEEKS entry.
     */
    LAST_WEEKS_MONDAY_RANGE(ConstraintType.THIS_WEEKS_MONDAY_RANGE, 1, -1, Range.RANGE_WEEKS_DAY),
    LAST_WEEKS_TUESDAY_RANGE(ConstraintType.THIS_WEEKS_TUESDAY_RANGE , 2, -1, Range.RANGE_WEEKS_DAY),
    LAST_WEEKS_WEDNESDAY_RANGE(ConstraintType.THIS_WEEKS_WEDNESDAY_RANGE, 3, -1, Range.RANGE_WEEKS_DAY),
    LAST_WEEKS_THURSDAY_RANGE(ConstraintType.THIS_WEEKS_THURSDAY_RANGE, 4, -1, Range.RANGE_WEEKS_DAY),
    LAST_WEEKS_FRIDAY_RANGE(ConstraintType.THIS_WEEKS_FRIDAY_RANGE, 5, -1, Range.RANGE_WEEKS_DAY),
    LAST_WEEKS_SATURDAY_RANGE(ConstraintType.THIS_WEEKS_SATURDAY_RANGE, 6, -1, Range.RANGE_WEEKS_DAY),
    LAST_WEEKS_SUNDAY_RANGE(ConstraintType.THIS_WEEKS_SUNDAY_RANGE, 7, -1, Range.RANGE_WEEKS_DAY),

    THIS_MONTH_RANGE(ConstraintType.THIS_MONTH_RANGE, 0, 0, Range.RANGE_MONTH),
    MONTH_BEFORE_LAST_MONTH_RANGE(ConstraintType.MONTH_BEFORE_LAST_MONTH_RANGE, -2, -2, Range.RANGE_MONTH),
    LAST_MONTH_RANGE(ConstraintType.LAST_MONTH_RANGE, -1, -1, Range.RANGE_MONTH);

    private ConstraintType _operator;
    private int _day;
    private int _dayOrWeekOrMonthValue;
    private Range _range;

    /**
     * Instantiates a new range constraint type.
     * 
     * @param operator
     *            the operator, the type of the range
     * @param day
     *            the 1st value of the range
     * @param dayOrWeekOrMonth
     *            the 2nd value of the range
     * @param range
     *            the range of time
     */
    RangeConstraintType(final ConstraintType operator, final int day, final int dayOrWeekOrMonth, final Range range) {
        _operator = operator;
        _day = day;
        _dayOrWeekOrMonthValue = dayOrWeekOrMonth;
        _range = range;
    }

    /**
     * Several entries share one operator, so going from a ConstraintType back to an entry does not
     * give a single result.
     */
    public ConstraintType getOperator() {
        return _operator;
    }

    /**
     * Gets the day.
     * 
     * @return the day
     */
    public int getDay() {
        return _day;
    }

    /**
     * Gets the day, week or month value.
     * 
     * @return the day, week or month value
     */
    public int getDayOrWeekOrMonthValue() {
        return _dayOrWeekOrMonthValue;
    }

    /**
     * Gets the range.
     * 
     * @return the range
     */
    public Range getRange() {
        return _range;
    }

}
