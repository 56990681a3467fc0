/*
 * Checks TimeTablesHelper.getPreviousField: "MONTH" compared within "YEAR" gives
 * "prev_month_of_year", "MONTH" with no comparison period gives "prev_month", and a longer period
 * compared within a shorter one raises IllegalStateException.
 */
package com.lorlarix.footprints.business.analytics.reports.helper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeTablesHelperTest {

	@Test
	public void previousFieldOfAPeriodWithinAndWithoutAComparisonPeriod() {
		assertEquals("prev_month_of_year", TimeTablesHelper.getPreviousField("MONTH", "YEAR"));
		assertEquals("prev_month", TimeTablesHelper.getPreviousField("MONTH", null));
	}

	@Test(expected = IllegalStateException.class)
	public void aPeriodCannotBeComparedWithinAShorterOne() {
		TimeTablesHelper.getPreviousField("YEAR", "MONTH");
	}
}
