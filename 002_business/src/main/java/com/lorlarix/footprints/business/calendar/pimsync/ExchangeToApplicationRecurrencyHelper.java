/*
 * Converts an Exchange Web Services recurrence XML fragment into an ical4j Recur. generateDocument
 * parses the string, then generateEventStampForRecurrencies walks the root element's direct
 * children in document order. A daily, weekly or absolute monthly pattern element creates a fresh
 * Recur and fills its interval, weekdays or month days. A numbered or end-date range element then
 * sets the count or until date on that Recur. findNodeByName does every child lookup by exact,
 * prefixed element name, and the class keeps no state between calls.
 */
package com.lorlarix.footprints.business.calendar.pimsync;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.fortuna.ical4j.model.Date;
import net.fortuna.ical4j.model.Recur;
import net.fortuna.ical4j.model.WeekDay;

import org.joda.time.DateTime;
import org.springframework.stereotype.Component;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

@Component
public class ExchangeToApplicationRecurrencyHelper {

    private static final String DAILY = "DAILY";                    // $NON-NLS-1$
    private static final String WEEKLY = "WEEKLY";                  // $NON-NLS-1$
    private static final String MONTHLY = "MONTHLY";                // $NON-NLS-1$

    // Schedule
    private static final String DAYS_OF_WEEK_START_TAG = "t:DaysOfWeek";                                                                // $NON-NLS-1$
    private static final String ABSOLUTE_MONTHLY_RECURRENCE_START_TAG = "t:AbsoluteMonthlyRecurrence"; // $NON-NLS-1$
    private static final String DAY_OF_MONTH_START_TAG = "t:DayOfMonth";                            // $NON-NLS-1$

    // Recurrence Range
    private static final String NUMBER_OF_OCCURRENCES_START_TAG = "t:NumberOfOccurrences";          // $NON-NLS-1$
    private static final String NUMBERED_RECURRENCE_START_TAG = "t:NumberedRecurrence";              // $NON-NLS-1$
    private static final String END_DATE_START_TAG = "t:EndDate";                                    // $NON-NLS-1$
    private static final String END_DATE_RECURRENCE_START_TAG = "t:EndDateRecurrence";              // $NON-NLS-1$
    private static final String NO_END_RECURRENCE_START_TAG = "t:NoEndRecurrence";                  // $NON-NLS-1$

    private static final String DAILY_RECURRENCE_START_TAG = "t:DailyRecurrence";                   // $NON-NLS-1$
    private static final String WEEKLY_RECURRENCE_START_TAG = "t:WeeklyRecurrence";                 // $NON-NLS-1$
    private static final String INTERVAL_START_TAG = "t:Interval";                                  // $NON-NLS-1$

    private static final String MONDAY = "Monday";                  // $NON-NLS-1$
    private static final String TUESDAY = "Tuesday";                // $NON-NLS-1$
    private static final String WEDNESDAY = "Wednesday";            // $NON-NLS-1$
    private static final String THURSDAY = "Thursday";              // $NON-NLS-1$
    private static final String FRIDAY = "Friday";                  // $NON-NLS-1$
    private static final String SATURDAY = "Saturday";              // $NON-NLS-1$
    private static final String SUNDAY = "Sunday";                  // $NON-NLS-1$

    /**
     * Date part of the pattern used to parse the EWS end date; a Z pattern letter is appended when
     * parsing.
     */
    private static final String EXCHANGE_DATE_FORMAT = "yyyy-MM-dd";    // $NON-NLS-1$

    /**
     * Generates the Recur object for the given xml content
     * 
     * @param exchangeFormatXml The xml content
     * @return The recurrence representation
     */
    public Recur generateEventStampForRecurrencies(final String exchangeFormatXml) {

        // Stays null when no pattern element named in the switch is present, and that null is
        // returned.
        Recur recur = null;

        final Document xmlDocument = generateDocument(exchangeFormatXml);
        // First child of the parsed document, taken as the fragment's root; its children are the
        // pattern and range elements.
        final Node childrenNodeList = xmlDocument.getChildNodes().item(0);

        // Children are visited in document order, which matters: range elements update the Recur
        // made by an earlier pattern element, so the pattern element has to come first. Whitespace
        // text nodes are named #text and fall to the default branch.
        for (int i = 0; i < childrenNodeList.getChildNodes().getLength(); i++) {

            final Node propertyNode = childrenNodeList.getChildNodes().item(i);
            final String nodeName = propertyNode.getNodeName();

            // Read all the properties from EWS and load them to a Recur object
            switch (nodeName) {

                // Pattern
                case WEEKLY_RECURRENCE_START_TAG:

                    // Each pattern element builds a new Recur, so if several appear only the last
                    // survives, together with any range applied after it.
                    recur = new Recur(WEEKLY, -1);
                    processWeeklyRecurrence(propertyNode, recur);

                    break;

                case DAILY_RECURRENCE_START_TAG:

                    recur = new Recur(DAILY, -1);
                    processDailyRecurrence(propertyNode, recur);
                    break;

                case ABSOLUTE_MONTHLY_RECURRENCE_START_TAG:

                    recur = new Recur(MONTHLY, -1);
                    processAbsoluteMonthlyRecurrence(propertyNode, recur);
                    break;

                case NUMBERED_RECURRENCE_START_TAG:

                    processNumberOfOcurrences(propertyNode, recur);
                    break;

                case END_DATE_RECURRENCE_START_TAG:

                    processEndDateParameter(propertyNode, recur);
                    break;

                // t:NoEndRecurrence leaves count and until unset, so the rule repeats without end.
                case NO_END_RECURRENCE_START_TAG:
                // There is nothing to do here, the absence of the end date means this
                default:
                    break;

            }

        }

        return recur;
    }

    /**
     * Reads t:EndDate from the range element and stores it as the Recur's until date; any failure
     * while parsing or converting is reported as CANNOT_PARSE_DATE with the original as cause.
     */
    private void processEndDateParameter(final Node propertyNode, final Recur recur) {

        final Node endDateNode = findNodeByName(propertyNode.getChildNodes(), END_DATE_START_TAG);

        if (endDateNode != null) {

            try {

                final String dateFromContext = endDateNode.getTextContent();
                final DateTime dateTimeEndDate = DateTimeZoneUtils.
                    parseDateTimeStringWithoutTimeZone(EXCHANGE_DATE_FORMAT + "Z", dateFromContext); // $NON-NLS-1$
                // The ical4j Date is built from epoch milliseconds, so the instant returned by the
                // parser carries over unchanged.
                final net.fortuna.ical4j.model.Date alternateEndDate = new net.fortuna.ical4j.model.Date(dateTimeEndDate.getMillis());

                final net.fortuna.ical4j.model.Date nativeDate = alternateEndDate;

                recur.setUntil(nativeDate);

            } catch (final Throwable ex) {

                throw new CalendarPimSyncServiceException(CalendarPimSyncServiceErrorCode.CANNOT_PARSE_DATE, ex);

            }
        }

    }

    /**
     * Sets the occurrence count from t:NumberOfOccurrences, e.g. text 10 limits the rule to ten
     * occurrences. A non-integer value throws NumberFormatException, which is not wrapped.
     */
    private void processNumberOfOcurrences(final Node propertyNode, final Recur recur) {

        final Node numberOfOcurrencesNode = findNodeByName(propertyNode.getChildNodes(), NUMBER_OF_OCCURRENCES_START_TAG);

        if (numberOfOcurrencesNode != null) {

            recur.setCount(Integer.parseInt(numberOfOcurrencesNode.getTextContent()));
        }
    }

    /**
     * t:DayOfMonth text is split on single spaces and each part is added to the month-day list,
     * e.g. 15 adds day 15; a non-integer part throws NumberFormatException.
     */
    private void processAbsoluteMonthlyRecurrence(final Node propertyNode, final Recur recur) {

        recur.setFrequency(MONTHLY);

        processInterval(propertyNode.getChildNodes(), recur);

        // Monthly recurrency has also a day of the month parameter
        final Node daysOfMonthNode = findNodeByName(propertyNode.getChildNodes(), DAY_OF_MONTH_START_TAG);

        if (daysOfMonthNode != null) {

            final String[] daysOfMonth = daysOfMonthNode.getTextContent().split(" "); // $NON-NLS-1$

            for (final String dayOfMonth : daysOfMonth) {

                recur.getMonthDayList().add(Integer.parseInt(dayOfMonth));
            }
        }

    }

    private void processDailyRecurrence(final Node propertyNode, final Recur recur) {

        processInterval(propertyNode.getChildNodes(), recur);
    }

    /**
     * Interval first, then weekdays; both are read from direct children of the t:WeeklyRecurrence
     * element.
     */
    private void processWeeklyRecurrence(final Node propertyNode, final Recur recur) {

        processInterval(propertyNode.getChildNodes(), recur);

        // Weekly recurrency has also a days of week parameter
        processDaysOfWeek(propertyNode.getChildNodes(), recur);
    }

    /**
     * Maps space-separated day names to WeekDay values in their given order, e.g. Monday Wednesday
     * Friday becomes MO, WE, FR. Names getWeekDay does not know are skipped, so the day list may
     * stay empty.
     */
    private void processDaysOfWeek(final NodeList childNodes, final Recur recur) {

        final Node daysOfWeekNode = findNodeByName(childNodes, DAYS_OF_WEEK_START_TAG);

        if (daysOfWeekNode != null) {

            final String[] daysOfWeek = daysOfWeekNode.getTextContent().split(" "); // $NON-NLS-1$

            for (final String dayOfWeek : daysOfWeek) {

                final WeekDay weekDay = getWeekDay(dayOfWeek);

                if (weekDay != null) {

                    recur.getDayList().add(weekDay);
                }
            }
        }

    }

    /**
     * Exact, case-sensitive match on the seven English day names; anything else, including
     * lower-case monday, returns null.
     */
    private WeekDay getWeekDay(final String dayOfWeek) {

        switch (dayOfWeek) {

            case MONDAY:

                return WeekDay.MO;

            case TUESDAY:

                return WeekDay.TU;

            case WEDNESDAY:

                return WeekDay.WE;

            case THURSDAY:

                return WeekDay.TH;

            case FRIDAY:

                return WeekDay.FR;

            case SATURDAY:

                return WeekDay.SA;

            case SUNDAY:

                return WeekDay.SU;
            default:
                // Unknown day name
                return null;

        }

    }

    /**
     * Copies t:Interval into the Recur, e.g. 2 on a weekly pattern means every second week; when
     * the element is absent the interval is left untouched.
     */
    private void processInterval(final NodeList childNodes, final Recur recur) {

        final Node intervalNode = findNodeByName(childNodes, INTERVAL_START_TAG);

        if (intervalNode != null) {

            recur.setInterval(Integer.parseInt(intervalNode.getTextContent()));

        }

    }

    /**
     * Namespace awareness is off, so element names keep their t: prefix and compare equal to the
     * prefixed constants. DOCTYPE declarations are refused and entity references are not expanded.
     * Any parse or configuration failure becomes UNEXPECTED_ERROR.
     */
    private Document generateDocument(final String exchangeFormatXml) {

        final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

        documentBuilderFactory.setNamespaceAware(false);
        documentBuilderFactory.setXIncludeAware(false);
        documentBuilderFactory.setExpandEntityReferences(false);

        try {

            // Reject DOCTYPE declarations to prevent external entity resolution
            documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); // $NON-NLS-1$

            // The string is encoded as UTF-8 bytes and parsed from a byte stream.
            return documentBuilderFactory.newDocumentBuilder().
                parse(new InputSource(new ByteArrayInputStream(exchangeFormatXml.getBytes("utf-8"))));

        } catch (SAXException | IOException | ParserConfigurationException ex) {

            throw new CalendarPimSyncServiceException(ErrorCode.UNEXPECTED_ERROR, ex);

        }

    }

    /**
     * Finds a node based on its name
     * 
     * @param nodes The xml nodes
     * @param nodeNameToFind The node ame that we are looking for
     * @return the node that the name is found or null if it is not found
     */
    private Node findNodeByName(final NodeList nodes, final String nodeNameToFind) {

        // Only direct children are searched, not deeper descendants; the first match in document
        // order is returned.
        for (int i = 0; i < nodes.getLength(); i++) {

            if (nodes.item(i).getNodeName().equals(nodeNameToFind)) {

                return nodes.item(i);
            }
        }

        return null;
    }
}
