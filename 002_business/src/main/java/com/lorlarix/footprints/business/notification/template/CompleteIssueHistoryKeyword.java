/*
 * Turns an item's full change history into a notification keyword value, either as plain text or
 * as an HTML table. Both resolve methods go through generateEmailBody. It reads the recipient's
 * date format and time zone and finds the active definition version of the item's definition. It
 * then obtains history events grouped by a date key through getFromCache under the key
 * "DynamicItemHistory", adjusts date-time values in those events, and hands the map to one of two
 * builders. Each builder writes one group per map entry, in the map's iteration order, with one
 * line per event or per field change inside it. Only the HTML builder escapes text, through
 * escapeHtml.
 */
package com.lorlarix.footprints.business.notification.template;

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

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * CompleteIssueHistoryKeyword
 */
@Component("CompleteIssueHistoryKeyword")
public class CompleteIssueHistoryKeyword extends BaseKeyword {

    /**
     * Display label handed to the base keyword together with the category below.
     */
    private static final String LABEL = "Complete Issue History";

    private static final KeywordCategory CATEGORY = KeywordCategory.ALL_ITEM_TYPES;

    @Autowired
    private ContainerHistoryService _historyService;

    @Autowired
    private ContainerDefinitionService _containerDefinitionService;

    @Autowired
    private NotificationEmailHelper _notificationEmailHelper;

    /**
     * The CONSTRUCTOR.
     */
    public CompleteIssueHistoryKeyword() {
        // The base keyword receives the label and category once, at construction.
        super(LABEL, CATEGORY);
    }

    /**
     * getKeywordValueResolveType.
     */
    @Override
    public KeywordValueResolveType getKeywordValueResolveType() {
        return KeywordValueResolveType.INTERNAL_WITH_DYNAMIC_ITEM;
    }

    /**
     * @param dynamicItem
     * @param user
     * @return String
     */
    @Override
    public String resolveValue(AggregateDynamicItem dynamicItem, ApplicationUser user,
            Map<String, Object> keywordsWorkingCache) {
        NopUtils.unused(new Object[] { keywordsWorkingCache });

        // Plain-text variant; the false flag selects generateTextEmailBody further down.
        return generateEmailBody(dynamicItem, false /* not html */, user, keywordsWorkingCache);
    }

    /**
     * @param dynamicItem
     * @param user
     * @return String
     */
    @Override
    public String resolveValueAsHtml(AggregateDynamicItem dynamicItem, ApplicationUser user,
            Map<String, Object> keywordsWorkingCache) {
        NopUtils.unused(new Object[] { keywordsWorkingCache });

        // HTML variant; the same data is rendered as table rows with escaped text.
        return generateEmailBody(dynamicItem, true /* html */, user, keywordsWorkingCache);
    }

    private String generateEmailBody(AggregateDynamicItem dynamicItem, boolean isHtml, ApplicationUser user,
            Map<String, Object> keywordsWorkingCache) {
        // This pattern is used for the date part only; the builders add times separately with a
        // fixed 24-hour "HH:mm:ss" pattern.
        String dateFormat = _notificationEmailHelper.getUserDateFormat(user);
        // The zone is chosen from both the user and the item, so recipients of the same item may
        // see different times.
        DateTimeZone timeZone = _notificationEmailHelper.getUserTimeZone(user, dynamicItem);

        // Combined pattern for date-time values stored inside events, e.g. "dd/MM/yyyy" becomes
        // "dd/MM/yyyy HH:mm:ss".
        String dateFormatForProperties = dateFormat + " HH:mm:ss";

        // The active version serves two purposes: its id keys the history lookup, and the builders
        // use it to map internal field names to external names.
        final ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService
                .findDefinitionVersionByDefinitionIdAndStatus(
                        dynamicItem.getDefinitionId(), ItemDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);

        // first get history information of Dynamic Item
        final Map<DateTime, List<HistoryEvent>> historyEventsByDate = getFromCache("DynamicItemHistory",
                keywordsWorkingCache, new Callable<Map<DateTime, List<HistoryEvent>>>() {

                    @Override
                    public Map<DateTime, List<HistoryEvent>> call() throws Exception {
                        // The loader reads history by the active version's id and the item's id;
                        // getFromCache receives it together with the working cache and the
                        // "DynamicItemHistory" key.
                        return _historyService.getDynamicItemHistory(itemDefinitionVersion.getId(), dynamicItem.getId());
                    }
                });

        // Runs before either builder, on the same map they read, with the combined pattern and the
        // user's zone.
        convertDateTimeFieldValuesToCorrectTimezone(historyEventsByDate, dateFormatForProperties, timeZone);

        String emailBody = "";

        // Only the boolean from the calling resolve method picks the builder; both receive the
        // same map, date format, zone and version.
        if (isHtml) // if generation is for HTML, use html format
            emailBody = generateHtmlEmailBody(historyEventsByDate, dateFormat, timeZone, itemDefinitionVersion);
        else
            emailBody = generateTextEmailBody(historyEventsByDate, dateFormat, timeZone, itemDefinitionVersion);

        return emailBody;
    }

    /**
     * Text layout: a leading newline, then for each date key a header "Date: d Time: t User: u
     * Event: ", one line per event or field change, and a separator line.
     */
    private String generateTextEmailBody(Map<DateTime, List<HistoryEvent>> historyEventsByDate, String dateFormat,
            DateTimeZone timeZone, ItemDefinitionVersion itemDefinitionVersion) {
        StringBuilder body = new StringBuilder();

        body.append("\n");

        // iterates all date keys
        for (Map.Entry<DateTime, List<HistoryEvent>> entry : historyEventsByDate.entrySet()) {

            // generate and store date format
            body.append("Date: ");
            // The group key is shifted to the user's zone once and reused for both date and time,
            // so a key at 23:30 UTC shown in a zone one hour ahead prints 00:30:00 on the
            // following calendar day.
            DateTime dateFormated = DateTimeZoneUtils.convertDateTimeTimeZone(entry.getKey(), timeZone);
            String datePart = DateTimeZoneUtils.convertDateTimeToString(dateFormat, dateFormated);
            body.append(datePart);
            body.append(" ");

            // generate and store time format
            body.append("Time: ");
            String timePart = DateTimeZoneUtils.convertDateTimeToString("HH:mm:ss", dateFormated);
            body.append(timePart);
            body.append(" ");

            // extract proper user for this date
            body.append("User: ");
            // The header user is derived from the whole event list of the group, while each event
            // line below prints that event's own user.
            String username = _historyService.getEventStarterForDate(entry.getValue());
            body.append(username);
            body.append(" ");

            // generate and store all events related to this date in a list
            body.append("Event: ");
            body.append("\n");
            // Events are written in list order; nothing here sorts them.
            for (HistoryEvent historyEvent : entry.getValue()) {

                // generate additional info about event
                if (historyEvent.getFieldChanges().isEmpty()) { // if list of field changes is empty
                    body.append(historyEvent.getAction());
                    body.append(" | ");
                    body.append(historyEvent.getUser());
                    body.append(" | ");
                    // Each event's own creation date is converted separately, so its time can
                    // differ from the group header time.
                    DateTime eventDateFormated = DateTimeZoneUtils.convertDateTimeTimeZone(historyEvent.getCreationDate(),
                            timeZone);
                    String eventDatePart = DateTimeZoneUtils.convertDateTimeToString(dateFormat, eventDateFormated);
                    body.append(eventDatePart);
                    body.append(" ");
                    String eventTimePart = DateTimeZoneUtils.convertDateTimeToString("HH:mm:ss", eventDateFormated);
                    body.append(eventTimePart);
                    body.append("\n");
                }

                else { // iterate list and generate
                    // An event with N field changes yields N lines, each repeating the event's
                    // user and creation time; for example, two changed fields give two "Set ... to
                    // ..." lines with identical timestamps.
                    for (FieldChange fieldChange : historyEvent.getFieldChanges()) {

                        // Events that are updates, where the change itself should be mentioned
                        body.append("Set ");
                        // Uses the field's external name when the active version knows the
                        // internal name, otherwise the raw internal name, so changes to fields the
                        // active version lacks still appear.
                        body.append(itemDefinitionVersion.findFieldByInternalName(fieldChange.getFieldName()) != null
                                ? itemDefinitionVersion.findFieldByInternalName(fieldChange.getFieldName()).getExternalName()
                                : fieldChange.getFieldName());
                        body.append(" to ");
                        // StringBuilder.append prints a null new value as the text "null".
                        body.append(fieldChange.getNewValue());
                        body.append(" | ");
                        body.append(historyEvent.getUser());
                        body.append(" | ");
                        DateTime eventDateFormated = DateTimeZoneUtils
                                .convertDateTimeTimeZone(historyEvent.getCreationDate(), timeZone);
                        String eventDatePart = DateTimeZoneUtils.convertDateTimeToString(dateFormat, eventDateFormated);
                        body.append(eventDatePart);
                        body.append(" ");
                        String eventTimePart = DateTimeZoneUtils.convertDateTimeToString("HH:mm:ss", eventDateFormated);
                        body.append(eventTimePart);
                        body.append("\n");
                    }
                }
            }
            // each date produces each group, in text format we add the defined separator to separate the string a bit.
            body.append(HISTORY_SEPARATOR);
            // The separator follows every group, including the last.
            body.append("\n");
        }

        return body.toString();
    }

    /**
     * HTML layout: a header of four bold cells, then one row per date key whose last cell lists
     * the events separated by line breaks; an empty map produces only the header and the closing
     * table tag.
     */
    private String generateHtmlEmailBody(Map<DateTime, List<HistoryEvent>> historyEventsByDate, String dateFormat,
            DateTimeZone timeZone, ItemDefinitionVersion itemDefinitionVersion) {
        StringBuilder body = new StringBuilder();

        body.append("<br>");
        body.append(
                "<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=2><TD ALIGN=LEFT><FONT face='Verdana, Arial, Helvetica, sans-serif' size=3><B>"
                        +
                        "Date"
                        + "</B></FONT></TD>" +
                        "<TD ALIGN=TOP><FONT face='Verdana, Arial, Helvetica, sans-serif' size=3><B>"
                        + "Time"
                        + "</B></FONT></TD>" +
                        "<TD ALIGN=TOP><FONT face='Verdana, Arial, Helvetica, sans-serif' size=3><B>"
                        + "User"
                        + "</B></FONT></TD>" +
                        "<TD ALIGN=TOP><FONT face='Verdana, Arial, Helvetica, sans-serif' size=3><B>"
                        + "Event"
                        + "</B></FONT></TD>");

        // iterates all date keys
        for (Map.Entry<DateTime, List<HistoryEvent>> entry : historyEventsByDate.entrySet()) {

            // start a new row
            body.append("<tr>");

            // generate and store date format
            body.append("<TD ALIGN=LEFT VALIGN=TOP>");
            // Same single zone shift as the text builder, reused for the date and time cells.
            DateTime dateFormated = DateTimeZoneUtils.convertDateTimeTimeZone(entry.getKey(), timeZone);
            String datePart = DateTimeZoneUtils.convertDateTimeToString(dateFormat, dateFormated);
            body.append(datePart);
            body.append("</td>");

            // generate and store time format
            body.append("<TD ALIGN=LEFT VALIGN=TOP>");
            String timePart = DateTimeZoneUtils.convertDateTimeToString("HH:mm:ss", dateFormated);
            body.append(timePart);
            body.append("</td>");

            // extract proper user for this date
            body.append("<TD ALIGN=LEFT VALIGN=TOP>");
            String username = _historyService.getEventStarterForDate(entry.getValue());
            // Names, actions, field names and values go through escapeHtml; formatted dates and
            // times are written as produced.
            body.append(escapeHtml(username));
            body.append("</td>");

            // generate and store all events related to this date in a list
            body.append("<TD ALIGN=LEFT VALIGN=TOP>");
            for (HistoryEvent historyEvent : entry.getValue()) {

                // generate additional info about event
                if (historyEvent.getFieldChanges().isEmpty()) { // if list of field changes is empty
                    body.append(escapeHtml(historyEvent.getAction()));
                    body.append(" | ");
                    body.append(escapeHtml(historyEvent.getUser()));
                    body.append(" | ");
                    DateTime eventDateFormated = DateTimeZoneUtils.convertDateTimeTimeZone(historyEvent.getCreationDate(),
                            timeZone);
                    String eventDatePart = DateTimeZoneUtils.convertDateTimeToString(dateFormat, eventDateFormated);
                    body.append(eventDatePart);
                    body.append(" ");
                    String eventTimePart = DateTimeZoneUtils.convertDateTimeToString("HH:mm:ss", eventDateFormated);
                    body.append(eventTimePart);
                    // The line break keeps each event on its own line inside the shared Event
                    // cell.
                    body.append("<br>");
                }

                else { // iterate list and generate
                    for (FieldChange fieldChange : historyEvent.getFieldChanges()) {

                        // Events that are updates, where the change itself should be mentioned
                        body.append("Set ");
                        // Escaping wraps whichever name the lookup chose, external or internal.
                        body.append(escapeHtml(itemDefinitionVersion.findFieldByInternalName(fieldChange.getFieldName()) != null
                                ? itemDefinitionVersion.findFieldByInternalName(fieldChange.getFieldName()).getExternalName()
                                : fieldChange.getFieldName()));
                        body.append(" to ");
                        body.append(escapeHtml(fieldChange.getNewValue()));
                        body.append(" | ");
                        body.append(escapeHtml(historyEvent.getUser()));
                        body.append(" | ");
                        DateTime eventDateFormated = DateTimeZoneUtils
                                .convertDateTimeTimeZone(historyEvent.getCreationDate(), timeZone);
                        String eventDatePart = DateTimeZoneUtils.convertDateTimeToString(dateFormat, eventDateFormated);
                        body.append(eventDatePart);
                        body.append(" ");
                        String eventTimePart = DateTimeZoneUtils.convertDateTimeToString("HH:mm:ss", eventDateFormated);
                        body.append(eventTimePart);
                        body.append("<br>");
                    }
                }
            }
            // The cell closes only after every event of the group is written, so one row holds the
            // whole group.
            body.append("</td>");
            // finish row
            body.append("</tr>");
        }
        body.append("</table>");

        return body.toString();
    }

    /**
     * Converts any value to text with String.valueOf, so null becomes "null", then replaces the
     * five HTML-significant characters, e.g. "a<b & 'c'" becomes "a&lt;b &amp; &#39;c&#39;"; all
     * other characters are copied unchanged.
     */
    private static String escapeHtml(Object value) {
        String text = String.valueOf(value);
        StringBuilder escaped = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '&': escaped.append("&amp;"); break;
            case '<': escaped.append("&lt;"); break;
            case '>': escaped.append("&gt;"); break;
            case '"': escaped.append("&quot;"); break;
            case '\'': escaped.append("&#39;"); break;
            default: escaped.append(c);
            }
        }
        return escaped.toString();
    }
}
