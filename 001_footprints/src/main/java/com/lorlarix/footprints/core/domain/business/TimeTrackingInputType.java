package com.lorlarix.footprints.core.domain.business;

/**
 * Ways in which a time entry can be entered.
 */
public enum TimeTrackingInputType {

	/**
	 * Stored on each TimeEntry, and included in its equals and hashCode.
	 */
	AUTOMATIC,
	MANUAL_DURATION,
	MANUAL_RANGE
}
