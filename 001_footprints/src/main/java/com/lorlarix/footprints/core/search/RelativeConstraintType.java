/*
 * Maps each relative time constraint to the length of one time unit in milliseconds. Searches use
 * this length to turn a count such as "3 days" into a time span. There are six families (during
 * previous, occurred at least, occurred exactly, occurs exactly, within next, occurs at least),
 * and each has minutes, hours, days, weeks, months and years. Months are a fixed 30 days and years
 * a fixed 365 days, so the lengths ignore calendar variation. The static family getters pick
 * members by constant-name prefix, so renaming a constant can move it into another family or drop
 * it from all of them.
 */
package com.lorlarix.footprints.core.search;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * Enumeration to define range relative restrictions.
 */
public enum RelativeConstraintType {
	/**
	 * One minute is 60,000 ms. The leading 1L makes the whole product long arithmetic.
	 */
	RELATIVE_DURING_PREVIOUS_MINUTES(ConstraintType.RELATIVE_DURING_PREVIOUS_MINUTES, 1L * 60 * 1000),
	RELATIVE_DURING_PREVIOUS_HOURS(ConstraintType.RELATIVE_DURING_PREVIOUS_HOURS, 1L * 60 * 60 * 1000),
	/**
	 * One day is 86,400,000 ms.
	 */
	RELATIVE_DURING_PREVIOUS_DAYS(ConstraintType.RELATIVE_DURING_PREVIOUS_DAYS, 1L * 24 * 60 * 60 * 1000),
	/**
	 * One week is 604,800,000 ms.
	 */
	RELATIVE_DURING_PREVIOUS_WEEKS(ConstraintType.RELATIVE_DURING_PREVIOUS_WEEKS, 7L * 24 * 60 * 60 * 1000),
	/**
	 * 30 days is 2,592,000,000 ms, which is above the int maximum of 2,147,483,647. The L suffix
	 * on the first factor keeps this product from overflowing.
	 */
	RELATIVE_DURING_PREVIOUS_MONTHS(ConstraintType.RELATIVE_DURING_PREVIOUS_MONTHS, 30L * 24 * 60 * 60 * 1000),
	/**
	 * 365 days is 31,536,000,000 ms.
	 */
	RELATIVE_DURING_PREVIOUS_YEARS(ConstraintType.RELATIVE_DURING_PREVIOUS_YEARS, 365L * 24 * 60 * 60 * 1000),
	
	RELATIVE_OCCURRED_AT_LEAST_MINUTES(ConstraintType.RELATIVE_OCCURRED_AT_LEAST_MINUTES, 1L * 60 * 1000),
    RELATIVE_OCCURRED_AT_LEAST_HOURS(ConstraintType.RELATIVE_OCCURRED_AT_LEAST_HOURS, 1L * 60 * 60 * 1000),
    RELATIVE_OCCURRED_AT_LEAST_DAYS(ConstraintType.RELATIVE_OCCURRED_AT_LEAST_DAYS, 1L * 24 * 60 * 60 * 1000),
    RELATIVE_OCCURRED_AT_LEAST_WEEKS(ConstraintType.RELATIVE_OCCURRED_AT_LEAST_WEEKS, 7L * 24 * 60 * 60 * 1000),
    RELATIVE_OCCURRED_AT_LEAST_MONTHS(ConstraintType.RELATIVE_OCCURRED_AT_LEAST_MONTHS, 30L * 24 * 60 * 60 * 1000),
    RELATIVE_OCCURRED_AT_LEAST_YEARS(ConstraintType.RELATIVE_OCCURRED_AT_LEAST_YEARS, 365L * 24 * 60 * 60 * 1000),
    
    RELATIVE_OCCURRED_EXACTLY_MINUTES(ConstraintType.RELATIVE_OCCURRED_EXACTLY_MINUTES, 1L * 60 * 1000),
    RELATIVE_OCCURRED_EXACTLY_HOURS(ConstraintType.RELATIVE_OCCURRED_EXACTLY_HOURS, 1L * 60 * 60 * 1000),
    RELATIVE_OCCURRED_EXACTLY_DAYS(ConstraintType.RELATIVE_OCCURRED_EXACTLY_DAYS, 1L * 24 * 60 * 60 * 1000),
    RELATIVE_OCCURRED_EXACTLY_WEEKS(ConstraintType.RELATIVE_OCCURRED_EXACTLY_WEEKS, 7L * 24 * 60 * 60 * 1000),
    RELATIVE_OCCURRED_EXACTLY_MONTHS(ConstraintType.RELATIVE_OCCURRED_EXACTLY_MONTHS, 30L * 24 * 60 * 60 * 1000),
    RELATIVE_OCCURRED_EXACTLY_YEARS(ConstraintType.RELATIVE_OCCURRED_EXACTLY_YEARS, 365L * 24 * 60 * 60 * 1000),
    
    /**
     * "OCCURS" differs from "OCCURRED", so the name filters for the exactly families do not
     * overlap.
     */
    RELATIVE_OCCURS_EXACTLY_MINUTES(ConstraintType.RELATIVE_OCCURS_EXACTLY_MINUTES, 1L * 60 * 1000),
    RELATIVE_OCCURS_EXACTLY_HOURS(ConstraintType.RELATIVE_OCCURS_EXACTLY_HOURS, 1L * 60 * 60 * 1000),
    RELATIVE_OCCURS_EXACTLY_DAYS(ConstraintType.RELATIVE_OCCURS_EXACTLY_DAYS, 1L * 24 * 60 * 60 * 1000),
    RELATIVE_OCCURS_EXACTLY_WEEKS(ConstraintType.RELATIVE_OCCURS_EXACTLY_WEEKS, 7L * 24 * 60 * 60 * 1000),
    RELATIVE_OCCURS_EXACTLY_MONTHS(ConstraintType.RELATIVE_OCCURS_EXACTLY_MONTHS, 30L * 24 * 60 * 60 * 1000),
    RELATIVE_OCCURS_EXACTLY_YEARS(ConstraintType.RELATIVE_OCCURS_EXACTLY_YEARS, 365L * 24 * 60 * 60 * 1000),
    
    RELATIVE_WITHIN_NEXT_MINUTES(ConstraintType.RELATIVE_WITHIN_NEXT_MINUTES, 1L * 60 * 1000),
	RELATIVE_WITHIN_NEXT_HOURS(ConstraintType.RELATIVE_WITHIN_NEXT_HOURS, 1L * 60 * 60 * 1000),
	RELATIVE_WITHIN_NEXT_DAYS(ConstraintType.RELATIVE_WITHIN_NEXT_DAYS, 1L * 24 * 60 * 60 * 1000),
	RELATIVE_WITHIN_NEXT_WEEKS(ConstraintType.RELATIVE_WITHIN_NEXT_WEEKS, 7L * 24 * 60 * 60 * 1000),
	RELATIVE_WITHIN_NEXT_MONTHS(ConstraintType.RELATIVE_WITHIN_NEXT_MONTHS, 30L * 24 * 60 * 60 * 1000),
	RELATIVE_WITHIN_NEXT_YEARS(ConstraintType.RELATIVE_WITHIN_NEXT_YEARS, 365L * 24 * 60 * 60 * 1000),

	RELATIVE_OCCURS_AT_LEAST_MINUTES(ConstraintType.RELATIVE_OCCURS_AT_LEAST_MINUTES, 1L * 60 * 1000),
    RELATIVE_OCCURS_AT_LEAST_HOURS(ConstraintType.RELATIVE_OCCURS_AT_LEAST_HOURS, 1L * 60 * 60 * 1000),
    RELATIVE_OCCURS_AT_LEAST_DAYS(ConstraintType.RELATIVE_OCCURS_AT_LEAST_DAYS, 1L * 24 * 60 * 60 * 1000),
    RELATIVE_OCCURS_AT_LEAST_WEEKS(ConstraintType.RELATIVE_OCCURS_AT_LEAST_WEEKS, 7L * 24 * 60 * 60 * 1000),
    RELATIVE_OCCURS_AT_LEAST_MONTHS(ConstraintType.RELATIVE_OCCURS_AT_LEAST_MONTHS, 30L * 24 * 60 * 60 * 1000),
    RELATIVE_OCCURS_AT_LEAST_YEARS(ConstraintType.RELATIVE_OCCURS_AT_LEAST_YEARS, 365L * 24 * 60 * 60 * 1000);

    private ConstraintType _operator;
    /**
     * A fixed per-constant unit length that does not depend on the current date.
     */
    private long _unitInMilliseconds;

    /**
     * Instantiates a new relative constraint type.
     * 
     * @param operator
     *            the operator
     * @param unitInMilliseconds
     *            the time unit in milliseconds
     */
    RelativeConstraintType(final ConstraintType operator, final long unitInMilliseconds) {
        _operator = operator;
        _unitInMilliseconds = unitInMilliseconds;
    }

    public ConstraintType getOperator() {
        return _operator;
    }
    
    /**
     * Returns the "during previous" constraint types.
     */
	public static List<RelativeConstraintType> getRelativeDuringPreviousConstraintTypes() {
		// Returns a new mutable list on every call, in declaration order: minutes through years.
		List<RelativeConstraintType> constraintTypes = Lists.newArrayList();
		for (RelativeConstraintType constraintType : values()) {
			// Matches on substring, so any constant whose name contains this prefix lands in the
			// list.
			if(constraintType.name().contains("RELATIVE_DURING_PREVIOUS_")) {
				constraintTypes.add(constraintType);
			}
		}
		return constraintTypes;
	}

	/**
	 * Returns the "occurred at least" constraint types.
	 */ 
	public static List<RelativeConstraintType> getRelativeOccurredAtLeastConstraintTypes() {
		// Builds a new list of the six occurred-at-least constants in declaration order.
		List<RelativeConstraintType> constraintTypes = Lists.newArrayList();
		for (RelativeConstraintType constraintType : values()) {
			if(constraintType.name().contains("RELATIVE_OCCURRED_AT_LEAST_")) {
				constraintTypes.add(constraintType);
			}
		}
		return constraintTypes;
	}
	
	/**
	 * Returns the "occurred exactly" constraint types.
	 */
	public static List<RelativeConstraintType> getRelativeOccurredExactlyConstraintTypes() {
		// Builds a new list of the six occurred-exactly constants. The prefix does not match the
		// occurs-exactly constants.
		List<RelativeConstraintType> constraintTypes = Lists.newArrayList();
		for (RelativeConstraintType constraintType : values()) {
			if(constraintType.name().contains("RELATIVE_OCCURRED_EXACTLY_")) {
				constraintTypes.add(constraintType);
			}
		}
		return constraintTypes;
	}
	
	/**
     * Returns the "occurs in exactly" constraint types.
     */
	public static List<RelativeConstraintType> getRelativeOccursInExactlyConstraintTypes() {
		// Selects by the RELATIVE_OCCURS_EXACTLY_ prefix, so the list holds the six constants from
		// minutes to years.
		List<RelativeConstraintType> constraintTypes = Lists.newArrayList();
		for (RelativeConstraintType constraintType : values()) {
			if(constraintType.name().contains("RELATIVE_OCCURS_EXACTLY_")) {
				constraintTypes.add(constraintType);
			}
		}
		return constraintTypes;
	}
	
	/**
     * Returns the "within the next" constraint types.
     */
	public static List<RelativeConstraintType> getRelativeWithinTheNextConstraintTypes() {
		// Builds a new list of the six within-next constants in declaration order.
		List<RelativeConstraintType> constraintTypes = Lists.newArrayList();
		for (RelativeConstraintType constraintType : values()) {
			if(constraintType.name().contains("RELATIVE_WITHIN_NEXT_")) {
				constraintTypes.add(constraintType);
			}
		}
		return constraintTypes;
	}
	
	/**
     * Returns the "occurs at least" constraint types.
     */
	public static List<RelativeConstraintType> getRelativeOccursAtLeastConstraintTypes() {
		// Builds a new list of the six occurs-at-least constants. Its prefix excludes the
		// OCCURRED_AT_LEAST family.
		List<RelativeConstraintType> constraintTypes = Lists.newArrayList();
		for (RelativeConstraintType constraintType : values()) {
			if(constraintType.name().contains("RELATIVE_OCCURS_AT_LEAST_")) {
				constraintTypes.add(constraintType);
			}
		}
		return constraintTypes;
	}
	
	/**
	 * The number of milliseconds that defines the time unit of the interval of this constraint type.
	 * 
	 * @return the number of milliseconds.
	 */
	public long getUnitInMilliseconds() {
		// To get a duration, multiply a user-supplied count by this value. For example, 3 days is
		// 3 × 86,400,000 = 259,200,000 ms.
		return _unitInMilliseconds;
	}
}
