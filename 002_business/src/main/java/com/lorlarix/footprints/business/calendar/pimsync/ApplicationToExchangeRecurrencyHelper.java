/*
 * Converts the first ical4j Recur rule of an EventStamp into a t:Recurrence XML string by
 * appending literal tags to one StringBuilder that each helper receives in turn. The entry method
 * first writes a pattern element chosen by frequency (daily, weekly, or absolute or relative
 * monthly), then a range element chosen by count, until date or neither. Every range element also
 * carries the event's start date. Because output is produced purely by appending, the order of
 * helper calls is the element order of the result, so the pattern must be written before the
 * range.
 */
package com.lorlarix.footprints.business.calendar.pimsync;

import com.lorlarix.footprints.core.domain.business.calendar.model.EventStamp;
import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;

import java.util.Iterator;

import net.fortuna.ical4j.model.Date;
import net.fortuna.ical4j.model.Recur;
import net.fortuna.ical4j.model.WeekDay;

import org.apache.commons.collections4.CollectionUtils;
import org.joda.time.DateTime;
import org.springframework.stereotype.Component;

/**
 * Spring bean with no mutable fields; each call builds into its own local StringBuilder, so one
 * instance can serve every caller.
 */
@Component
public class ApplicationToExchangeRecurrencyHelper {

	/**
	 * These match the FREQ strings returned by Recur.getFrequency; any other frequency gets no
	 * pattern element.
	 */
	private static final String DAILY = "DAILY";
	private static final String WEEKLY = "WEEKLY";
	private static final String MONTHLY = "MONTHLY";
	private static final String DAY_OF_WEEK_INDEX_START_TAG = "<t:DayOfWeekIndex>";
	private static final String DAY_OF_WEEK_INDEX_END_TAG = "</t:DayOfWeekIndex>";
	private static final String DAYS_OF_WEEK_START_TAG = "<t:DaysOfWeek>";
	private static final String DAYS_OF_WEEK_END_TAG = "</t:DaysOfWeek>";
	private static final String RELATIVE_MONTHLY_RECURRENCE_START_TAG = "<t:RelativeMonthlyRecurrence>";
	private static final String RELATIVE_MONTHLY_RECURRENCE_END_TAG = "</t:RelativeMonthlyRecurrence>";
	private static final String ABSOLUTE_MONTHLY_RECURRENCE_START_TAG = "<t:AbsoluteMonthlyRecurrence>";
	private static final String ABSOLUTE_MONTHLY_RECURRENCE_END_TAG = "</t:AbsoluteMonthlyRecurrence>";
	private static final String DAY_OF_MONTH_START_TAG = "<t:DayOfMonth>";
	private static final String DAY_OF_MONTH_END_TAG = "</t:DayOfMonth>";
	private static final String START_DATE_START_TAG = "<t:StartDate>";
	private static final String START_DATE_END_TAG = "</t:StartDate>";
	private static final String NUMBER_OF_OCCURRENCES_START_TAG = "<t:NumberOfOccurrences>";
	private static final String NUMBER_OF_OCCURRENCES_END_TAG = "</t:NumberOfOccurrences>";
	private static final String NUMBERED_RECURRENCE_START_TAG = "<t:NumberedRecurrence>";
	private static final String NUMBERED_RECURRENCE_END_TAG = "</t:NumberedRecurrence>";
	private static final String END_DATE_START_TAG = "<t:EndDate>";
	private static final String END_DATE_END_TAG = "</t:EndDate>";
	private static final String END_DATE_RECURRENCE_START_TAG = "<t:EndDateRecurrence>";
	private static final String END_DATE_RECURRENCE_END_TAG = "</t:EndDateRecurrence>";
	private static final String NO_END_RECURRENCE_START_TAG = "<t:NoEndRecurrence>";
	private static final String NO_END_RECURRENCE_END_TAG = "</t:NoEndRecurrence>";
	private static final String RECURRENCE_START_TAG = "<t:Recurrence>";
	private static final String RECURRENCE_END_TAG = "</t:Recurrence>";
	private static final Object DAILY_RECURRENCE_START_TAG = "<t:DailyRecurrence>";
	private static final Object DAILY_RECURRENCE_END_TAG = "</t:DailyRecurrence>";
	private static final Object WEEKLY_RECURRENCE_START_TAG = "<t:WeeklyRecurrence>";
	private static final String WEEKLY_RECURRENCE_END_TAG = "</t:WeeklyRecurrence>";
	private static final Object INTERVAL_START_TAG = "<t:Interval>";
	private static final Object INTERVAL_END_TAG = "</t:Interval>";
	/**
	 * Full day names written as element text; getDayName maps the two-letter iCalendar codes onto
	 * them.
	 */
	private static final String MONDAY = "Monday";
	private static final String TUESDAY = "Tuesday";
	private static final String WEDNESDAY = "Wednesday";
	private static final String THURSDAY = "Thursday";
	private static final String FRIDAY = "Friday";
	private static final String SATURDAY = "Saturday";
	private static final String SUNDAY = "Sunday";
	/**
	 * Ordinal words for the numeric week offsets of a monthly BYDAY entry, chosen in
	 * getDayOfWeekIndex.
	 */
	private static final String FIRST = "First";
	private static final String SECOND = "Second";
	private static final String THIRD = "Third";
	private static final String FOURTH = "Fourth";
	private static final String LAST = "Last";
	private static final String EXCHANGE_DATE_FORMAT = "yyyy-MM-dd";

	public String generateExchangeXMLForRecurrencies(EventStamp eventStamp) {
		StringBuilder recurrencyExchangeXML = new StringBuilder();

		recurrencyExchangeXML.append(RECURRENCE_START_TAG);

		// Only the first rule is read, and the list must be non-empty or get(0) throws.
		@SuppressWarnings("unchecked")
		Recur r = eventStamp.getRecurrenceRules().get(0);
		String frequency = r.getFrequency();

		if (DAILY.equals(frequency)) {

			processDailyFrequency(recurrencyExchangeXML,r);

		} else if (WEEKLY.equals(frequency)) {

			processWeeklyFrequency(recurrencyExchangeXML,r);

		} else if (MONTHLY.equals(frequency)) {

			processMonthlyFrequency(recurrencyExchangeXML,r);

		}

		// A positive count wins over an until date, so a rule carrying both becomes a numbered
		// range; a count of zero or below is treated as absent.
		if (r.getCount() > 0) {

			processFixedOcurrenciesRecurrency(recurrencyExchangeXML, eventStamp,r);

		} else if (r.getUntil() != null) {

			processEndDateBasedRecurrency(recurrencyExchangeXML, eventStamp,r);

		} else {

			processNoEndDateRecurrency(recurrencyExchangeXML, eventStamp);

		}

		recurrencyExchangeXML.append(RECURRENCE_END_TAG);

		return recurrencyExchangeXML.toString();
	}

	/**
	 * Open-ended range: only the start date, used when the rule has neither a positive count nor
	 * an until date.
	 */
	private void processNoEndDateRecurrency(StringBuilder recurrencyExchangeXML, EventStamp eventStamp) {
		recurrencyExchangeXML.append(NO_END_RECURRENCE_START_TAG);

		processStartDate(recurrencyExchangeXML, eventStamp);

		recurrencyExchangeXML.append(NO_END_RECURRENCE_END_TAG);
	}

	private void processEndDateBasedRecurrency(StringBuilder recurrencyExchangeXML, EventStamp eventStamp,
			Recur r) {
		recurrencyExchangeXML.append(END_DATE_RECURRENCE_START_TAG);

		processStartDate(recurrencyExchangeXML, eventStamp);

		recurrencyExchangeXML.append(END_DATE_START_TAG);
		// The until value goes through the same date-only formatting as the start date.
		recurrencyExchangeXML.append(formatDateToExchange(r.getUntil()));
		recurrencyExchangeXML.append(END_DATE_END_TAG);

		recurrencyExchangeXML.append(END_DATE_RECURRENCE_END_TAG);
	}

	private void processFixedOcurrenciesRecurrency(StringBuilder recurrencyExchangeXML, EventStamp eventStamp,
			Recur r) {
		recurrencyExchangeXML.append(NUMBERED_RECURRENCE_START_TAG);

		processStartDate(recurrencyExchangeXML, eventStamp);

		recurrencyExchangeXML.append(NUMBER_OF_OCCURRENCES_START_TAG);
		recurrencyExchangeXML.append(r.getCount());
		recurrencyExchangeXML.append(NUMBER_OF_OCCURRENCES_END_TAG);

		recurrencyExchangeXML.append(NUMBERED_RECURRENCE_END_TAG);
	}

	private void processStartDate(StringBuilder recurrencyExchangeXML,
			EventStamp eventStamp) {
		recurrencyExchangeXML.append(START_DATE_START_TAG);
		recurrencyExchangeXML.append(formatDateToExchange(eventStamp.getStartDate()));
		recurrencyExchangeXML.append(START_DATE_END_TAG);
	}

	private void processMonthlyFrequency(StringBuilder stringBuilder, Recur r) {

		// Month days take priority over BYDAY, so a rule with both produces the absolute form.
		if (CollectionUtils.isNotEmpty(r.getMonthDayList())) {

			stringBuilder.append(ABSOLUTE_MONTHLY_RECURRENCE_START_TAG);
			processInterval(stringBuilder, r);

			stringBuilder.append(DAY_OF_MONTH_START_TAG);
			// Days are joined by single spaces, e.g. a month-day list of 1 and 15 yields "1 15".
			Iterator<Object> daysOfMonthIterator = r.getMonthDayList().iterator();

			while (daysOfMonthIterator.hasNext()) {
				String dayOfMonth = daysOfMonthIterator.next().toString();

				stringBuilder.append(dayOfMonth);
				if (daysOfMonthIterator.hasNext()) {
					stringBuilder.append(" ");
				}
			}

			stringBuilder.append(DAY_OF_MONTH_END_TAG);
			stringBuilder.append(ABSOLUTE_MONTHLY_RECURRENCE_END_TAG);

		} else if (CollectionUtils.isNotEmpty(r.getDayList())) {

			// Only the first BYDAY entry is used. Its text is split into the last two characters
			// (day code) and the prefix (offset): "2TU" gives "TU" and "2", so Tuesday and Second;
			// "-1FR" gives Friday and Last. An entry with no offset such as "MO" leaves an empty
			// prefix, which maps to an empty index.
			String dayPattern = r.getDayList().get(0).toString();
			String dayOfWeek = dayPattern.substring(dayPattern.length() - 2,
					dayPattern.length());
			String shortDayOfWeekIndex = dayPattern.substring(0, dayPattern.length() - 2);

			stringBuilder.append(RELATIVE_MONTHLY_RECURRENCE_START_TAG);
			processInterval(stringBuilder, r);
			stringBuilder.append(DAYS_OF_WEEK_START_TAG);
			stringBuilder.append(getDayName(dayOfWeek));
			stringBuilder.append(DAYS_OF_WEEK_END_TAG);
			stringBuilder.append(DAY_OF_WEEK_INDEX_START_TAG);
			stringBuilder.append(getDayOfWeekIndex(shortDayOfWeekIndex));
			stringBuilder.append(DAY_OF_WEEK_INDEX_END_TAG);
			stringBuilder.append(RELATIVE_MONTHLY_RECURRENCE_END_TAG);
		}
	}


	/**
	 * Only offsets 1 to 4 and -1 have a word; anything else, such as "5", "-2" or an empty prefix,
	 * returns an empty string.
	 */
	private String getDayOfWeekIndex(String shortDayOfWeekIndex) {
		switch (shortDayOfWeekIndex) {
		case "1":
			return FIRST;
		case "2":
			return SECOND;
		case "3":
			return THIRD;
		case "4":
			return FOURTH;
		case "-1":
			return LAST;
		default:
			return "";
		}
	}

	private void processDailyFrequency(StringBuilder stringBuilder, Recur r) {
		stringBuilder.append(DAILY_RECURRENCE_START_TAG);
		processInterval(stringBuilder, r);
		stringBuilder.append(DAILY_RECURRENCE_END_TAG);
	}

	private void processWeeklyFrequency(StringBuilder stringBuilder,Recur r) {

		stringBuilder.append(WEEKLY_RECURRENCE_START_TAG);

		processInterval(stringBuilder, r);

		// A weekly rule without BYDAY writes no DaysOfWeek element, only the interval.
		if (CollectionUtils.isNotEmpty(r.getDayList())) {
			processDaysOfWeek(stringBuilder,r);
		}

		stringBuilder.append(WEEKLY_RECURRENCE_END_TAG);
	}

	private void processDaysOfWeek(StringBuilder stringBuilder,Recur r) {
		stringBuilder.append(DAYS_OF_WEEK_START_TAG);
		Iterator<Object> iterator = r.getDayList().iterator();
		while (iterator.hasNext()) {
			Object dayOfWeekObject = iterator.next();
			// The check is for the exact WeekDay class, so entries of any other class add no name.
			// getDay returns the two-letter code without the offset, so an offset such as "1MO"
			// still becomes just Monday.
			if (dayOfWeekObject.getClass().equals(WeekDay.class)) {
				WeekDay dayOfWeek = (WeekDay) dayOfWeekObject;
				stringBuilder.append(getDayName(dayOfWeek.getDay()));
			}

			// A separator is added whenever more entries follow, independent of whether this entry
			// produced a name.
			if (iterator.hasNext()) {
				stringBuilder.append(" ");
			}

		}
		stringBuilder.append(DAYS_OF_WEEK_END_TAG);
	}

	/**
	 * Codes outside the seven two-letter abbreviations return an empty string rather than
	 * throwing.
	 */
	private String getDayName(String shortDayName) {

		switch (shortDayName) {
		case "MO":
			return MONDAY;
		case "TU":
			return TUESDAY;
		case "WE":
			return WEDNESDAY;
		case "TH":
			return THURSDAY;
		case "FR":
			return FRIDAY;
		case "SA":
			return SATURDAY;
		case "SU":
			return SUNDAY;
		default:
			return "";
		}
	}

	private void processInterval(StringBuilder stringBuilder, Recur r) {
		stringBuilder.append(INTERVAL_START_TAG);
		int interval = r.getInterval();
		// The code treats -1 as "no INTERVAL in the rule" and writes 1 in its place; a rule with
		// INTERVAL=3 writes 3.
		if (interval == -1) {
			interval = 1;
		}
		stringBuilder.append(interval);
		stringBuilder.append(INTERVAL_END_TAG);
	}

	private String formatDateToExchange(Date startDate) {
		DateTime dateTime = DateTimeZoneUtils.convertDateToDateTime(startDate);
		// The conversion yields a date-only string in the yyyy-MM-dd pattern with a literal "Z"
		// appended after it; no time part is written.
		return DateTimeZoneUtils.convertDateTimeToString(EXCHANGE_DATE_FORMAT, dateTime) + "Z";
	}

}
