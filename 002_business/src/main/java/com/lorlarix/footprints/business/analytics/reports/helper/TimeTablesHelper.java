/*
 * Maps report time-period codes to column names of a time dimension table. Start, end and partial
 * columns come from fixed switches; previous and second-previous columns come from two nested
 * EnumMap tables keyed first by the reported period and then by the comparison period. Each public
 * method resolves its code through TimePeriod.getByCode and stops with Validate.notNull before any
 * lookup. The tables are filled once in the static blocks, and the methods here only read them.
 */
package com.lorlarix.footprints.business.analytics.reports.helper;

import com.lorlarix.footprints.business.analytics.reports.constants.TimePeriod;

import java.util.EnumMap;

import org.apache.commons.lang3.Validate;

public final class TimeTablesHelper {
	/**
	 * Format arguments are the reported period's code, then the comparison period's code; both
	 * previous-field lookups use this message.
	 */
	private static final String ILLEGAL_COMPARISON_PERIOD = "Time period '%s' cannot be compared with time period '%s'.";
	// Time table fields
	private static final String TIME_DIM_DAY = "day_date";
	private static final String TIME_DIM_WEEK = "start_of_week_date";
	private static final String TIME_DIM_MONTH = "start_of_month_date";
	private static final String TIME_DIM_QUARTER = "start_of_quarter_date";
	private static final String TIME_DIM_YEAR = "start_of_year_date";
	
	/**
	 * Each end column pairs with the start column of the same period above and is returned by
	 * getEndOfTimeDimField.
	 */
	private static final String END_TIME_DIM_DAY = "end_of_day_date";
	private static final String END_TIME_DIM_WEEK = "end_of_week_date";
	private static final String END_TIME_DIM_MONTH = "end_of_month_date";
	private static final String END_TIME_DIM_QUARTER = "end_of_quarter_date";
	private static final String END_TIME_DIM_YEAR = "end_of_year_date";
		
	/**
	 * These are the entries a period maps to under its own key, used when no comparison period is
	 * given.
	 */
	private static final String PREVIOUS_DAY = "prev_day";
	private static final String PREVIOUS_WEEK = "prev_week";
	private static final String PREVIOUS_MONTH = "prev_month";
	private static final String PREVIOUS_QUARTER = "prev_quarter";
	private static final String PREVIOUS_YEAR = "prev_year";
	
	private static final String SECOND_PREVIOUS_DAY = "second_prev_day";
	private static final String SECOND_PREVIOUS_WEEK = "second_prev_week";
	private static final String SECOND_PREVIOUS_MONTH = "second_prev_month";
	private static final String SECOND_PREVIOUS_QUARTER = "second_prev_quarter";
	private static final String SECOND_PREVIOUS_YEAR = "second_prev_year";
	
	/**
	 * These names describe a finer period compared within a coarser one, for example DAY compared
	 * by WEEK gives "prev_day_of_week".
	 */
	private static final String PREVIOUS_DAY_BY_WEEK = "prev_day_of_week";
	private static final String PREVIOUS_DAY_BY_MONTH = "prev_day_of_month";
	private static final String PREVIOUS_DAY_BY_QUARTER = "prev_day_of_quarter";
	private static final String PREVIOUS_DAY_BY_YEAR = "prev_day_of_year";
	
	private static final String PREVIOUS_WEEK_BY_MONTH = "prev_week_of_month";
	private static final String PREVIOUS_WEEK_BY_QUARTER = "prev_week_of_quarter";
	private static final String PREVIOUS_WEEK_BY_YEAR = "prev_week_of_year";
	
	private static final String PREVIOUS_MONTH_BY_QUARTER = "prev_month_of_quarter";
	private static final String PREVIOUS_MONTH_BY_YEAR = "prev_month_of_year";
	
	private static final String PREVIOUS_QUARTER_BY_YEAR = "prev_quarter_of_year";
	
	private static final String SECOND_PREVIOUS_DAY_BY_WEEK = "second_prev_day_of_week";
	private static final String SECOND_PREVIOUS_DAY_BY_MONTH = "second_prev_day_of_month";
	private static final String SECOND_PREVIOUS_DAY_BY_QUARTER = "second_prev_day_of_quarter";
	private static final String SECOND_PREVIOUS_DAY_BY_YEAR = "second_prev_day_of_year";
	
	private static final String SECOND_PREVIOUS_WEEK_BY_MONTH = "second_prev_week_of_month";
	private static final String SECOND_PREVIOUS_WEEK_BY_QUARTER = "second_prev_week_of_quarter";
	private static final String SECOND_PREVIOUS_WEEK_BY_YEAR = "second_prev_week_of_year";
	
	private static final String SECOND_PREVIOUS_MONTH_BY_QUARTER = "second_prev_month_of_quarter";
	private static final String SECOND_PREVIOUS_MONTH_BY_YEAR = "second_prev_month_of_year";
	
	private static final String SECOND_PREVIOUS_QUARTER_BY_YEAR = "second_prev_quarter_of_year";
	
	// Partial periods
	private static final String TIME_DIM_PARTIAL_DAY = "td_hour";
	/**
	 * Each period coarser than DAY uses a day-position column inside that period, while DAY uses
	 * the hour column declared just above.
	 */
	private static final String TIME_DIM_PARTIAL_WEEK = "day_of_week";
	private static final String TIME_DIM_PARTIAL_MONTH = "day_of_month";
	private static final String TIME_DIM_PARTIAL_QUARTER = "day_of_quarter";
	private static final String TIME_DIM_PARTIAL_YEAR = "day_of_year";
		
	// Time dimension field references for previous periods
	//  Time period -> Comparison period -> Reference time dim field
	private static final EnumMap<TimePeriod, EnumMap<TimePeriod, String>> PREVIOUS_FIELDS = new EnumMap<TimePeriod, EnumMap<TimePeriod, String>>(TimePeriod.class);
	/**
	 * This table has the same shape as PREVIOUS_FIELDS but is a blank final, so the second static
	 * block must assign it exactly once. Static blocks run in textual order, so PREVIOUS_FIELDS is
	 * already built by then.
	 */
	private static final EnumMap<TimePeriod, EnumMap<TimePeriod, String>> SECOND_PREVIOUS_FIELDS;
	
	static {
		// Each reported period gets an inner map that holds only itself and coarser periods: DAY
		// has five entries and YEAR has one. Any pair left out here makes getPreviousField throw.
		EnumMap<TimePeriod, String> comparisonPeriods = new EnumMap<TimePeriod, String>(TimePeriod.class);
		comparisonPeriods.put(TimePeriod.DAY, PREVIOUS_DAY);
		comparisonPeriods.put(TimePeriod.WEEK, PREVIOUS_DAY_BY_WEEK);
		comparisonPeriods.put(TimePeriod.MONTH, PREVIOUS_DAY_BY_MONTH);
		comparisonPeriods.put(TimePeriod.QUARTER, PREVIOUS_DAY_BY_QUARTER);
		comparisonPeriods.put(TimePeriod.YEAR, PREVIOUS_DAY_BY_YEAR);		
		PREVIOUS_FIELDS.put(TimePeriod.DAY, comparisonPeriods);
		
		// A new map is created for each period because reusing the previous one would also change
		// the map already stored under DAY.
		comparisonPeriods = new EnumMap<TimePeriod, String>(TimePeriod.class);	
		comparisonPeriods.put(TimePeriod.WEEK, PREVIOUS_WEEK);
		comparisonPeriods.put(TimePeriod.MONTH, PREVIOUS_WEEK_BY_MONTH);
		comparisonPeriods.put(TimePeriod.QUARTER, PREVIOUS_WEEK_BY_QUARTER);
		comparisonPeriods.put(TimePeriod.YEAR, PREVIOUS_WEEK_BY_YEAR);
		PREVIOUS_FIELDS.put(TimePeriod.WEEK, comparisonPeriods);
		
		comparisonPeriods = new EnumMap<TimePeriod, String>(TimePeriod.class);	
		comparisonPeriods.put(TimePeriod.MONTH, PREVIOUS_MONTH);
		comparisonPeriods.put(TimePeriod.QUARTER, PREVIOUS_MONTH_BY_QUARTER);
		comparisonPeriods.put(TimePeriod.YEAR, PREVIOUS_MONTH_BY_YEAR);				
		PREVIOUS_FIELDS.put(TimePeriod.MONTH, comparisonPeriods);
				
		comparisonPeriods = new EnumMap<TimePeriod, String>(TimePeriod.class);	
		comparisonPeriods.put(TimePeriod.QUARTER, PREVIOUS_QUARTER);
		comparisonPeriods.put(TimePeriod.YEAR, PREVIOUS_QUARTER_BY_YEAR);						
		PREVIOUS_FIELDS.put(TimePeriod.QUARTER, comparisonPeriods);
		
		comparisonPeriods = new EnumMap<TimePeriod, String>(TimePeriod.class);	
		comparisonPeriods.put(TimePeriod.YEAR, PREVIOUS_YEAR);								
		PREVIOUS_FIELDS.put(TimePeriod.YEAR, comparisonPeriods);
	}
	
	static {
		// This block repeats the layout of the first block entry for entry, so the same reported
		// and comparison pairs are valid in both lookups.
		SECOND_PREVIOUS_FIELDS = new EnumMap<TimePeriod, EnumMap<TimePeriod, String>>(TimePeriod.class);
		
		EnumMap<TimePeriod, String> comparisonPeriods = new EnumMap<TimePeriod, String>(TimePeriod.class);
		comparisonPeriods.put(TimePeriod.DAY, SECOND_PREVIOUS_DAY);
		comparisonPeriods.put(TimePeriod.WEEK, SECOND_PREVIOUS_DAY_BY_WEEK);
		comparisonPeriods.put(TimePeriod.MONTH, SECOND_PREVIOUS_DAY_BY_MONTH);
		comparisonPeriods.put(TimePeriod.QUARTER, SECOND_PREVIOUS_DAY_BY_QUARTER);
		comparisonPeriods.put(TimePeriod.YEAR, SECOND_PREVIOUS_DAY_BY_YEAR);		
		SECOND_PREVIOUS_FIELDS.put(TimePeriod.DAY, comparisonPeriods);
		
		comparisonPeriods = new EnumMap<TimePeriod, String>(TimePeriod.class);	
		comparisonPeriods.put(TimePeriod.WEEK, SECOND_PREVIOUS_WEEK);
		comparisonPeriods.put(TimePeriod.MONTH, SECOND_PREVIOUS_WEEK_BY_MONTH);
		comparisonPeriods.put(TimePeriod.QUARTER, SECOND_PREVIOUS_WEEK_BY_QUARTER);
		comparisonPeriods.put(TimePeriod.YEAR, SECOND_PREVIOUS_WEEK_BY_YEAR);
		SECOND_PREVIOUS_FIELDS.put(TimePeriod.WEEK, comparisonPeriods);
		
		comparisonPeriods = new EnumMap<TimePeriod, String>(TimePeriod.class);	
		comparisonPeriods.put(TimePeriod.MONTH, SECOND_PREVIOUS_MONTH);
		comparisonPeriods.put(TimePeriod.QUARTER, SECOND_PREVIOUS_MONTH_BY_QUARTER);
		comparisonPeriods.put(TimePeriod.YEAR, SECOND_PREVIOUS_MONTH_BY_YEAR);				
		SECOND_PREVIOUS_FIELDS.put(TimePeriod.MONTH, comparisonPeriods);
				
		comparisonPeriods = new EnumMap<TimePeriod, String>(TimePeriod.class);	
		comparisonPeriods.put(TimePeriod.QUARTER, SECOND_PREVIOUS_QUARTER);
		comparisonPeriods.put(TimePeriod.YEAR, SECOND_PREVIOUS_QUARTER_BY_YEAR);						
		SECOND_PREVIOUS_FIELDS.put(TimePeriod.QUARTER, comparisonPeriods);
		
		comparisonPeriods = new EnumMap<TimePeriod, String>(TimePeriod.class);	
		comparisonPeriods.put(TimePeriod.YEAR, SECOND_PREVIOUS_YEAR);								
		SECOND_PREVIOUS_FIELDS.put(TimePeriod.YEAR, comparisonPeriods);
	}
	
	/**
	 * The class holds only static lookups and is never instantiated.
	 */
	private TimeTablesHelper() {
	}
	
	/**
	 * Returns the column holding the first date of the period that contains a row, for example
	 * WEEK gives "start_of_week_date".
	 */
	public static String getStartOfTimeDimField(String periodCode) {
		String result = null;
		TimePeriod period = TimePeriod.getByCode(periodCode);
		// A code that resolves to no period fails here with NullPointerException, before the
		// switch runs.
		Validate.notNull(period); 
		switch (period) {
			case DAY: result = TIME_DIM_DAY; 
				break;
			case WEEK: result = TIME_DIM_WEEK;
				break;
			case MONTH: result = TIME_DIM_MONTH; 
				break;
			case QUARTER: result = TIME_DIM_QUARTER;
				break;
			case YEAR: result = TIME_DIM_YEAR;
				break;
			// This case can only be reached if TimePeriod has constants beyond the five handled
			// above.
			default:
				throw new IllegalArgumentException("Unknown time period: " + period);
		}
		return result;
	}
		
	/**
	 * Works the same way as getStartOfTimeDimField but returns the matching end-of-period column,
	 * for example MONTH gives "end_of_month_date".
	 */
	public static String getEndOfTimeDimField(String periodCode) {
		String result = null;
		TimePeriod period = TimePeriod.getByCode(periodCode);
		Validate.notNull(period); 
		switch (period) {
			case DAY: result = END_TIME_DIM_DAY; 
				break;
			case WEEK: result = END_TIME_DIM_WEEK;
				break;
			case MONTH: result = END_TIME_DIM_MONTH; 
				break;
			case QUARTER: result = END_TIME_DIM_QUARTER;
				break;
			case YEAR: result = END_TIME_DIM_YEAR;
				break;
			default:
				throw new IllegalArgumentException("Unknown time period: " + period);
		}
		return result;
	}
	
	/**
	 * Returns the column for the preceding period, as seen within the comparison period. For
	 * example, WEEK with a MONTH comparison reads PREVIOUS_FIELDS[WEEK][MONTH] and returns
	 * "prev_week_of_month". Only the reported period is required. The comparison code may resolve
	 * to nothing.
	 */
	public static String getPreviousField(String periodCode, String comparisonPeriodCode) {
		String previousField = null;
		TimePeriod period = TimePeriod.getByCode(periodCode);
		Validate.notNull(period); 
		TimePeriod comparisonPeriod = TimePeriod.getByCode(comparisonPeriodCode);
				
		// With no comparison period, the diagonal entry is used, so WEEK gives "prev_week".
		if (comparisonPeriod == null) {
			previousField = PREVIOUS_FIELDS.get(period).get(period);
		} else {
			previousField = PREVIOUS_FIELDS.get(period).get(comparisonPeriod);
			// A missing entry means the comparison period is finer than the reported one, for
			// example WEEK compared by DAY. That is reported as IllegalStateException rather than
			// returned as null.
			if (previousField == null) {
				throw new IllegalStateException(String.format(ILLEGAL_COMPARISON_PERIOD, period.getCode(), comparisonPeriod.getCode()));
			}
		}
		
		return previousField;
	}
	
	/**
	 * Uses the same rules as getPreviousField but reads SECOND_PREVIOUS_FIELDS. For example, MONTH
	 * with a YEAR comparison returns "second_prev_month_of_year", and MONTH with no comparison
	 * returns "second_prev_month".
	 */
	public static String getSecondPreviousField(String periodCode, String comparisonPeriodCode) {
		String previousField = null;
		TimePeriod period = TimePeriod.getByCode(periodCode);
		Validate.notNull(period); 
		TimePeriod comparisonPeriod = TimePeriod.getByCode(comparisonPeriodCode);
				
		if (comparisonPeriod == null) {
			previousField = SECOND_PREVIOUS_FIELDS.get(period).get(period);
		} else {
			previousField = SECOND_PREVIOUS_FIELDS.get(period).get(comparisonPeriod);
			if (previousField == null) {
				throw new IllegalStateException(String.format(ILLEGAL_COMPARISON_PERIOD, period.getCode(), comparisonPeriod.getCode()));
			}
		}
		
		return previousField;		
	}
	
	/**
	 * Returns the column that places a row inside its period, for example QUARTER gives
	 * "day_of_quarter", and DAY gives the hour column.
	 */
	public static String getPartialTimeDimField(String periodCode) {
		String result = null;
		TimePeriod period = TimePeriod.getByCode(periodCode);
		Validate.notNull(period); 
		switch (period) {
			case DAY: result = TIME_DIM_PARTIAL_DAY; 
				break;
			case WEEK: result = TIME_DIM_PARTIAL_WEEK;
				break;
			case MONTH: result = TIME_DIM_PARTIAL_MONTH; 
				break;
			case QUARTER: result = TIME_DIM_PARTIAL_QUARTER;
				break;
			case YEAR: result = TIME_DIM_PARTIAL_YEAR;
				break;
			default:
				throw new IllegalArgumentException("Unknown time period: " + period);
		}
		return result;
	}
}
