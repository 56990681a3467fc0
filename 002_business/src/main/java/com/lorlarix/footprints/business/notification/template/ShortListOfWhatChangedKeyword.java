/*
 * Builds the "Short List Of What Changed" keyword from the item's change history. It fetches the
 * history map through the inherited getFromCache under the key "DynamicItemHistory", with a loader
 * that queries the history service for the active definition version. Only the first entry of that
 * map is rendered. Before rendering, Calendar field values in that entry are rewritten in place to
 * strings in the recipient's zone. The result is either a plain-text block ending with
 * HISTORY_SEPARATOR or an HTML table of date, time, user and event lines.
 */
package com.lorlarix.footprints.business.notification.template;

import com.google.common.html.HtmlEscapers;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.history.ContainerHistoryService;
import com.lorlarix.footprints.business.container.history.FieldChange;
import com.lorlarix.footprints.business.container.history.HistoryEvent;
import com.lorlarix.footprints.business.notification.NotificationEmailHelper;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("ShortListOfWhatChangedKeyword")
public class ShortListOfWhatChangedKeyword extends BaseKeyword {

    /**
     * Label the keyword is registered under; its category makes it apply to every item type.
     */
    private static final String LABEL = "Short List Of What Changed";
    private static final KeywordCategory CATEGORY = KeywordCategory.ALL_ITEM_TYPES;

    /**
     * Loads the item's history grouped by date and names the user who started a group of events.
     */
    @Autowired
    private ContainerHistoryService _historyService;
    
    /**
     * Used to find the ACTIVE definition version, which gives the history query's version ID and
     * the external field names.
     */
    @Autowired
    private ContainerDefinitionService _containerDefinitionService;
    
    /**
     * Supplies the recipient's date pattern and time zone.
     */
    @Autowired
    private NotificationEmailHelper _notificationEmailHelper;
    
    public ShortListOfWhatChangedKeyword() {
        super(LABEL, CATEGORY);
    }

    @Override
    public KeywordValueResolveType getKeywordValueResolveType() {
        return KeywordValueResolveType.INTERNAL_WITH_DYNAMIC_ITEM;
    }

    @Override
    public String resolveValue(AggregateDynamicItem dynamicItem, ApplicationUser user, Map<String, Object> keywordsWorkingCache) {
        // The cache is still passed on, because generateEmailBody uses it for the history lookup.
        NopUtils.unused(keywordsWorkingCache);
        return generateEmailBody(dynamicItem, false, user, keywordsWorkingCache);
    }

    @Override
    public String resolveValueAsHtml(AggregateDynamicItem dynamicItem, ApplicationUser user, Map<String, Object> keywordsWorkingCache) {
        NopUtils.unused(keywordsWorkingCache);
        // Same as resolveValue but renders the HTML table, escaping the values taken from history.
        return generateEmailBody(dynamicItem, true, user, keywordsWorkingCache);
    }

    private String generateEmailBody(AggregateDynamicItem dynamicItem, boolean isHtml, ApplicationUser user,
                                     Map<String, Object> keywordsWorkingCache) {
        // Date-only pattern; the renderers add time as a separate "HH:mm:ss" part.
        String dateFormat = _notificationEmailHelper.getUserDateFormat(user);
        DateTimeZone timeZone = _notificationEmailHelper.getUserTimeZone(user, dynamicItem);
        // The changes are read against the ACTIVE version, so a field that is not in that version
        // shows its internal name in the output.
        final ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService.findDefinitionVersionByDefinitionIdAndStatus(
                dynamicItem.getDefinitionId(), ItemDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);
        // Calendar field values are shown with the date pattern followed by 24-hour time with
        // seconds.
        String dateFormatForProperties = dateFormat + " HH:mm:ss";
        // The loader captures the final definition version and the item, and runs the history
        // query only if getFromCache calls it.
        Map<DateTime, List<HistoryEvent>> historyEventsByDate = getFromCache("DynamicItemHistory", keywordsWorkingCache, new Callable<Map<DateTime,
                List<HistoryEvent>>>() {
            @Override
            public Map<DateTime, List<HistoryEvent>> call() throws Exception {
                return _historyService.getDynamicItemHistory(itemDefinitionVersion.getId(), dynamicItem.getId());
            }
        });

        // Only the first entry in the map's iteration order is rendered; an empty history map
        // makes next() throw NoSuchElementException.
        Map.Entry<DateTime, List<HistoryEvent>> mostRecentHistoryEvent = historyEventsByDate.entrySet().iterator().next();

        for (HistoryEvent historyEvent : mostRecentHistoryEvent.getValue()) {
            for (FieldChange fieldChange : historyEvent.getFieldChanges()) {
                // Calendar values are replaced in the FieldChange objects themselves, so both
                // renderers just print the stored value.
                if (fieldChange.getNewValue() instanceof Calendar) {
                    Date date = ((Calendar) fieldChange.getNewValue()).getTime();
                    DateTime dateTime = DateTimeZoneUtils.convertMillisecondsToDateTime(date.getTime(), timeZone);
                    String stamp = DateTimeZoneUtils.convertDateTimeToString(dateFormatForProperties, dateTime);
                    fieldChange.setNewValue(stamp);
                    // The old value is converted only when present, and the cast requires it to be
                    // a Calendar as well.
                    if (fieldChange.getOldValue() != null) {
                        date = ((Calendar) fieldChange.getOldValue()).getTime();
                        dateTime = DateTimeZoneUtils.convertMillisecondsToDateTime(date.getTime(), timeZone);
                        stamp = DateTimeZoneUtils.convertDateTimeToString(dateFormatForProperties, dateTime);
                        fieldChange.setOldValue(stamp);
                    }
                }
            }
        }

        String emailBody = "";

        if (isHtml) {
            // Both renderers receive the date-only pattern, not the one with time appended.
            emailBody = generateHtmlEmailBody(mostRecentHistoryEvent, dateFormat, timeZone, itemDefinitionVersion);
        }
        else {
            emailBody = generateTextEmailBody(mostRecentHistoryEvent, dateFormat, timeZone, itemDefinitionVersion);
        }

        return emailBody;
    }

    /**
     * Example output: "\nDate: <date> Time: 14:05:09 User: userB Event: \nSet Status to Closed |
     * userB | <date> 14:05:09\n" followed by HISTORY_SEPARATOR and a newline.
     */
    private String generateTextEmailBody(Map.Entry<DateTime, List<HistoryEvent>> mostRecentHistoryEvent,
                                         String dateFormat,
                                         DateTimeZone timeZone,
                                         ItemDefinitionVersion itemDefinitionVersion) {
        StringBuilder body = new StringBuilder();
        body.append("\n");
        body.append("Date: ");
        // One zone-shifted DateTime gives both the header's date part and its time part.
        DateTime dateFormated = DateTimeZoneUtils.convertDateTimeTimeZone(mostRecentHistoryEvent.getKey(), timeZone);
        String datePart = DateTimeZoneUtils.convertDateTimeToString(dateFormat, dateFormated);
        body.append(datePart);
        body.append(" ");
        body.append("Time: ");
        String timePart = DateTimeZoneUtils.convertDateTimeToString("HH:mm:ss", dateFormated);
        body.append(timePart);
        body.append(" ");
        body.append("User: ");
        // The header user is the group's starter as reported by the history service, which can
        // differ from each event's own user shown on the lines below.
        String username = _historyService.getEventStarterForDate(mostRecentHistoryEvent.getValue());
        body.append(username);
        body.append(" ");
        body.append("Event: ");
        body.append("\n");

        for (HistoryEvent historyEvent : mostRecentHistoryEvent.getValue()) {
            // An event with no field changes becomes one line built from its action; otherwise
            // each field change gets its own "Set ... to ..." line.
            if (historyEvent.getFieldChanges().isEmpty()) {
                body.append(historyEvent.getAction());
                body.append(" | ");
                body.append(historyEvent.getUser());
                body.append(" | ");
                DateTime eventDateFormated =
                        DateTimeZoneUtils.convertDateTimeTimeZone(historyEvent.getCreationDate(), timeZone);
                String eventDatePart = DateTimeZoneUtils.convertDateTimeToString(dateFormat, eventDateFormated);
                body.append(eventDatePart);
                body.append(" ");
                String eventTimePart = DateTimeZoneUtils.convertDateTimeToString("HH:mm:ss", eventDateFormated);
                body.append(eventTimePart);
                body.append("\n");
            }
            else {
                // Only the new value is printed; old values, even when converted above, do not
                // appear in the text.
                for (FieldChange fieldChange : historyEvent.getFieldChanges()) {
                    body.append("Set ");
                    // A changed field missing from the active definition version is shown by its
                    // internal name.
                    body.append(itemDefinitionVersion.findFieldByInternalName(fieldChange.getFieldName()) != null
                            ? itemDefinitionVersion.findFieldByInternalName(fieldChange.getFieldName()).getExternalName()
                            : fieldChange.getFieldName());
                    body.append(" to ");
                    body.append(fieldChange.getNewValue());
                    body.append(" | ");
                    body.append(historyEvent.getUser());
                    body.append(" | ");
                    DateTime eventDateFormated =
                            DateTimeZoneUtils.convertDateTimeTimeZone(historyEvent.getCreationDate(), timeZone);
                    String eventDatePart = DateTimeZoneUtils.convertDateTimeToString(dateFormat, eventDateFormated);
                    body.append(eventDatePart);
                    body.append(" ");
                    String eventTimePart = DateTimeZoneUtils.convertDateTimeToString("HH:mm:ss", eventDateFormated);
                    body.append(eventTimePart);
                    body.append("\n");
                }
            }
        }
        // HISTORY_SEPARATOR is inherited from BaseKeyword and closes the text block.
        body.append(HISTORY_SEPARATOR);
        body.append("\n");
        return body.toString();
    }

    /**
     * Builds a table whose header cells are Date, Time, User and Event, followed by one row. The
     * Event cell holds every event or change line, each ending in "<br>".
     */
    private String generateHtmlEmailBody(Map.Entry<DateTime, List<HistoryEvent>> mostRecentHistoryEvent,
                                         String dateFormat,
                                         DateTimeZone timeZone,
                                         ItemDefinitionVersion itemDefinitionVersion) {
        StringBuilder body = new StringBuilder();
        body.append("<br>");
        body.append("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=2>"
                + "<TD ALIGN=LEFT><FONT face='Verdana, Arial, Helvetica, sans-serif' size=3><B>Date</B></FONT></TD>"
                + "<TD ALIGN=TOP><FONT face='Verdana, Arial, Helvetica, sans-serif' size=3><B>Time</B></FONT></TD>"
                + "<TD ALIGN=TOP><FONT face='Verdana, Arial, Helvetica, sans-serif' size=3><B>User</B></FONT></TD>"
                + "<TD ALIGN=TOP><FONT face='Verdana, Arial, Helvetica, sans-serif' size=3><B>Event</B></FONT></TD>");
        body.append("<tr>");
        body.append("<TD ALIGN=LEFT VALIGN=TOP>");
        // Same zone conversion and date/time split as the text body.
        DateTime dateFormated = DateTimeZoneUtils.convertDateTimeTimeZone(mostRecentHistoryEvent.getKey(), timeZone);
        String datePart = DateTimeZoneUtils.convertDateTimeToString(dateFormat, dateFormated);
        body.append(datePart);
        body.append("</td>");
        body.append("<TD ALIGN=LEFT VALIGN=TOP>");
        String timePart = DateTimeZoneUtils.convertDateTimeToString("HH:mm:ss", dateFormated);
        body.append(timePart);
        body.append("</td>");
        body.append("<TD ALIGN=LEFT VALIGN=TOP>");
        String username = _historyService.getEventStarterForDate(mostRecentHistoryEvent.getValue());
        // Values taken from history (starter, action, user, field name, new value) are escaped;
        // the date and time strings are not.
        body.append(escapeHtml(username));
        body.append("</td>");
        body.append("<TD ALIGN=LEFT VALIGN=TOP>");

        for (HistoryEvent historyEvent : mostRecentHistoryEvent.getValue()) {
            if (historyEvent.getFieldChanges().isEmpty()) {
                body.append(escapeHtml(historyEvent.getAction()));
                body.append(" | ");
                body.append(escapeHtml(historyEvent.getUser()));
                body.append(" | ");
                DateTime eventDateFormated =
                        DateTimeZoneUtils.convertDateTimeTimeZone(historyEvent.getCreationDate(), timeZone);
                String eventDatePart = DateTimeZoneUtils.convertDateTimeToString(dateFormat, eventDateFormated);
                body.append(eventDatePart);
                body.append(" ");
                String eventTimePart = DateTimeZoneUtils.convertDateTimeToString("HH:mm:ss", eventDateFormated);
                body.append(eventTimePart);
                body.append("<br>");
            }
            else {
                for (FieldChange fieldChange : historyEvent.getFieldChanges()) {
                    body.append("Set ");
                    // The field name is resolved the same way as in the text body, falling back to
                    // the internal name, and escaped.
                    body.append(escapeHtml(itemDefinitionVersion.findFieldByInternalName(fieldChange.getFieldName()) != null
                            ? itemDefinitionVersion.findFieldByInternalName(fieldChange.getFieldName()).getExternalName()
                            : fieldChange.getFieldName()));
                    body.append(" to ");
                    // A null new value is printed as "null", because escapeHtml goes through
                    // String.valueOf.
                    body.append(escapeHtml(fieldChange.getNewValue()));
                    body.append(" | ");
                    body.append(escapeHtml(historyEvent.getUser()));
                    body.append(" | ");
                    DateTime eventDateFormated =
                            DateTimeZoneUtils.convertDateTimeTimeZone(historyEvent.getCreationDate(), timeZone);
                    String eventDatePart = DateTimeZoneUtils.convertDateTimeToString(dateFormat, eventDateFormated);
                    body.append(eventDatePart);
                    body.append(" ");
                    String eventTimePart = DateTimeZoneUtils.convertDateTimeToString("HH:mm:ss", eventDateFormated);
                    body.append(eventTimePart);
                    body.append("<br>");
                }
            }
        }
        // Closes the Event cell, the single row and the table.
        body.append("</td>");
        body.append("</tr>");
        body.append("</table>");
        return body.toString();
    }

    private static String escapeHtml(Object value) {
        return HtmlEscapers.htmlEscaper().escape(String.valueOf(value));
    }

}
