/*
 * Turns the entries of a notification keyword map into display strings for mail templates.
 * buildKeywordValue sends journaling fields (except the DESCRIPTION role) to a rendering of their
 * journal notes in the recipient's date format and time zone. Every other entry goes to
 * getKeywordValue, which formats timestamps and dates in UTC, swaps created_by/updated_by IDs for
 * user names and builds the global_1 sentence. Assignee lists render each assignment as team.user,
 * user or team, followed by "; ". Both the journal and the assignee paths reuse data already
 * loaded with the item when its dependency filter shows it is there, and otherwise query the
 * services.
 */
package com.lorlarix.footprints.business.notification.template;

import com.google.common.collect.Lists;
import com.google.common.html.HtmlEscapers;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.business.notification.NotificationEmailHelper;
import com.lorlarix.footprints.core.dataaccess.JournalManager;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.JournalNote;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.core.domain.business.usermanagement.Team;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.core.usermanagement.UserUtils;
import com.lorlarix.footprints.core.usermanagement.team.UserManagementTeamService;
import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.RegexpUtils;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NotificationKeywordReplacementHelper {

    /**
     * Used only for the warnings logged when an assignment's user or team cannot be found.
     */
    private static final Log LOG = LogFactory.getLog();

    /**
     * Entry keys compared in getKeywordValue; values under CREATED_BY and UPDATED_BY are user IDs
     * that get replaced by user names.
     */
    private static final String UPDATED_BY = "updated_by";
    private static final String CREATED_BY = "created_by";
    /**
     * Key whose value, when Boolean true or the string "Yes", yields the "This is a Global ..."
     * sentence; any other value yields an empty string.
     */
    private static final String GLOBAL = "global_1";

    @Autowired
    private ContainerDynamicItemService _dynamicItemService;

    @Autowired
    private UserManagementService _userManagementService;

    @Autowired
    private UserManagementTeamService _userManagementTeamService;

    @Autowired
    private JournalManager _journalManager;

    @Autowired
    private NotificationEmailHelper _notificationEmailHelper;

    /**
     * Build keyword value to be replace in mail template
     * @param itemDefinitionVersion Item Definition Version
     * @param dynamicItem Container Item
     * @param entry entry Field
     * @param isHtml Is use for Html
     * @param user entry User Logind
     * @return keywordValue
     */
    public String buildKeywordValue(ItemDefinitionVersion itemDefinitionVersion, AggregateDynamicItem dynamicItem,
                                     Map.Entry<String, Object> entry, boolean isHtml, ApplicationUser user) {

        // The entry key is treated as a field internal name; keys that match no field of the
        // definition give null here and always take the getKeywordValue branch.
        FieldDefinitionVersion fieldDefinitionVersion = itemDefinitionVersion.findFieldByInternalName(entry.getKey());

        String keywordValue;
        // For journaling fields the entry's own value is ignored and the text is built from the
        // field's journal notes; a DESCRIPTION field is excluded and keeps its plain value.
        if (fieldDefinitionVersion != null && fieldDefinitionVersion.getIsJournalingField() && fieldDefinitionVersion.getFieldRole() != FieldRole.DESCRIPTION) {
            keywordValue = getJournalingEnabledKeywordValue(dynamicItem, isHtml, user, fieldDefinitionVersion, itemDefinitionVersion);
        }
        else {
            keywordValue = getKeywordValue(itemDefinitionVersion, entry);
        }
        return keywordValue;
    }

    /**
     * Build list of Assignees
     * @param dynamicItem Container Item
     * @return assigneeNames List of Assignees
     */
    public String getAssignees(AggregateDynamicItem dynamicItem) {
        // use the assignments already loaded with the item when available
        List<Assignment> assignments;
        // Without a dependency filter, or with one that did not load assignments, the item's
        // assignment list cannot be relied on, so the service is queried instead.
        if (dynamicItem.getDependencyFilter() != null && dynamicItem.getDependencyFilter().isLoadingAssignments()) {
            assignments = dynamicItem.getAssignments();
        }
        else {
            // Looks up every assignee of the item by its definition ID and item ID.
            assignments = _dynamicItemService.findAssigneesByItem(dynamicItem.getDefinitionId(), dynamicItem.getId());
        }
        return getAssigneeNamesFromAssignmentList(assignments);
    }

    /**
     * Build list of Assignees for item and field
     * @param dynamicItem Container Item
     * @param fieldDefVersion FieldDefinitionVersion
     * @return assigneeNames List of Assignees
     */
    public String getAssigneesForItemAndField(AggregateDynamicItem dynamicItem, FieldDefinitionVersion fieldDefVersion) {
        // Always queries the service, narrowed to the field's reference ID; it never uses
        // assignments loaded with the item.
        List<Assignment> assignments = _dynamicItemService.findAssigneesByItemAndField(dynamicItem.getDefinitionId(), dynamicItem.getId(),
                fieldDefVersion.getReferenceId());
        return getAssigneeNamesFromAssignmentList(assignments);
    }

    /**
     * Returns "" for a null or empty list. Example: a team-and-user assignment, a user-only one
     * and a team-only one give "TeamA.userB; userB; TeamA; ", with a trailing separator after the
     * last entry.
     */
    private String getAssigneeNamesFromAssignmentList(List<Assignment> assignments) {
        StringBuilder values = new StringBuilder();
        if (CollectionUtils.isNotEmpty(assignments)) {
            for (Assignment assignment : assignments) {
                // Both IDs set: both must resolve, otherwise nothing but the separator is written
                // for this assignment.
                if (assignment.getApplicationUserId() != null && assignment.getTeamId() != null) {
                    ApplicationUser user = findUser(assignment);
                    Team team = findTeam(assignment);
                    if (user != null && team != null) {
                        values.append(team.getName() + "." + UserUtils.getAnyUserNameById(user.getId()));
                    }
                }
                else if (assignment.getApplicationUserId() != null) {
                    ApplicationUser user = findUser(assignment);
                    if (user != null) {
                        values.append(UserUtils.getAnyUserNameById(user.getId()));
                    }
                }
                else if (assignment.getTeamId() != null) {
                    Team team = findTeam(assignment);
                    if (team != null) {
                        values.append(team.getName());
                    }
                }
                // Appended for every assignment, including those whose lookups failed, so an
                // unresolved assignment leaves an empty "; " slot.
                values.append("; ");
            }
        }
        return values.toString();
    }

    /**
     * Reuses the batch light-team lookup with a one-element ID list and takes the first result;
     * returns null and logs a warning when nothing comes back.
     */
    private Team findTeam(Assignment assignment) {
        List<Team> team = _userManagementTeamService.findLightTeamsByTeamIds(Lists.newArrayList(assignment.getTeamId()));
        if (team.isEmpty()) {
            LOG.warn("Cannot find team by team ID=" + assignment.getTeamId());
            return null;
        }
        return team.get(0);
    }

    /**
     * Returns null, after logging a warning, when no user has this ID.
     */
    private ApplicationUser findUser(Assignment assignment) {
        ApplicationUser user = _userManagementService.findUserById(assignment.getApplicationUserId());
        if (user == null) {
            LOG.warn("Cannot find user by user ID=" + assignment.getApplicationUserId());
        }
        return user;
    }


    /**
     * The value must be non-null, since toString is called before any type check; that string is
     * also the fallback result for every key and type not handled below.
     */
    private String getKeywordValue(ItemDefinitionVersion itemDefinitionVersion, Map.Entry<String, Object> entry) {
        String keywordValue = entry.getValue().toString();
        // Special logic to convert timestamp fields to UTC string representation
        if (entry.getValue() instanceof Timestamp) {
            DateTime dateTime = DateTimeZoneUtils.convertMillisecondsToUtcDateTime( ((Date) entry.getValue()).getTime() );
            // Full pattern: date, 24-hour time with seconds, zone name and numeric offset in
            // brackets, all in UTC.
            String dateTimeString = DateTimeZoneUtils.convertDateTimeToString("yyyy-MM-dd HH:mm:ss z'('Z')'", dateTime);
            keywordValue = dateTimeString;
            // The literal marker "%GMT%" is appended right after the formatted value, with no
            // space between.
            keywordValue += "%GMT%";
        }
        // Special logic to convert regular Date fields to UTC date string
        else if (entry.getValue() instanceof java.util.Date) {
            DateTime dateTime = DateTimeZoneUtils.convertMillisecondsToUtcDateTime( ((java.util.Date) entry.getValue()).getTime() );
            // Plain Date values keep only the year-month-day part in UTC.
            String dateTimeString = DateTimeZoneUtils.convertDateTimeToString("yyyy-MM-dd", dateTime);
            keywordValue = dateTimeString;
            keywordValue += "%GMT%";
        }
        // User name is expected, not user ID
        else if (entry.getKey().equals(CREATED_BY) || entry.getKey().equals(UPDATED_BY)) {
            Long userId = null;
            if (entry.getValue() instanceof Long) {
                userId = (Long) entry.getValue();
            }
            else if (entry.getValue() instanceof String) {
                // value may be a String type, not Long
                if (RegexpUtils.isAnyIntNumber((String) entry.getValue())) {
                    userId = Long.parseLong((String) entry.getValue());
                }
                else {
                    keywordValue = (String) entry.getValue();
                }
            }
            if (userId != null) {
                // Resolved through the unsecured lookup, so the name is produced without any check
                // against the recipient.
                keywordValue = UserUtils.getAnyUserNameByIdUnsecured(userId);
            }
        }
        // Require %Global% for notification
        else if(entry.getKey().equals(GLOBAL)){
            // Example: value true and an item type whose external name is "Incident" give "This is
            // a Global Incident".
            keywordValue = "";
            if (entry.getValue().equals(true) || entry.getValue().equals("Yes")){
                keywordValue = "This is a Global ";
                keywordValue += itemDefinitionVersion.getExternalName();
            }
        }
        return keywordValue;
    }

    /**
     * Renders every journal note of one field for the recipient. The date pattern is the user's
     * own date pattern with a 12-hour clock and AM/PM appended.
     */
    private String getJournalingEnabledKeywordValue(AggregateDynamicItem dynamicItem, boolean isHtml,
            ApplicationUser user, FieldDefinitionVersion fieldDefinitionVersion, ItemDefinitionVersion itemDefinitionVersion) {
        // The time part " hh:mm a" is appended to the user's own date pattern. Dates are shown in
        // the user's time zone.
        String dateFormat = _notificationEmailHelper.getUserDateFormat(user) + " hh:mm a";
        // The zone comes from the email helper, which takes both the user and the item.
        DateTimeZone timeZone = _notificationEmailHelper.getUserTimeZone(user, dynamicItem);
        List<JournalNote> journalValues = null;   
        // use the journal notes already loaded with the item when all of them are loaded
        if (dynamicItem.getDependencyFilter() != null && dynamicItem.getDependencyFilter().isLoadingJournalingFields()
                && dynamicItem.getDependencyFilter().getJournalingLimit() == -1) {
            // Notes loaded with the item are reused only when journaling fields were loaded with
            // limit -1 (no limit); a limited load could hold only some notes, so every other case
            // reloads from the journal manager.
            journalValues = dynamicItem.getJournalNotesByField(fieldDefinitionVersion.getDefinition().getId());
        }
        else {
            // Loads the field's journal through the journal manager for this definition version
            // and item ID.
            journalValues = _journalManager.loadJournals(itemDefinitionVersion, dynamicItem.getId(), fieldDefinitionVersion);
        }
        return generateJournalingEnabledFieldValue(journalValues, dateFormat, timeZone, isHtml);
    }

    /**
     * The output opens with one line break; then, per note: "date | user: ", a break, the note
     * text and two breaks, plus "<hr>" in HTML. Plain-text example for one note: "\n<date> |
     * userB: \nHello\n\n". An empty collection gives only the opening break.
     */
    private String generateJournalingEnabledFieldValue(Collection<JournalNote> journalValues, String dateFormat, DateTimeZone timeZone, boolean isHtml) {
        // Line breaks are "\n" for plain text and "<br>" for HTML, and the same string is used
        // throughout the body.
        String newLine = "\n";
        if (isHtml) {
            newLine = "<br>";
        }

        StringBuilder emailBody = new StringBuilder();

        emailBody.append(newLine);

        for (JournalNote journalNote : journalValues) {
            // Each note's creation time is shifted into the recipient's zone before formatting.
            DateTime dateTime = DateTimeZoneUtils.convertDateTimeTimeZone(journalNote.getCreationDate(), timeZone);
            String dateString = DateTimeZoneUtils.convertDateTimeToString(dateFormat, dateTime);
            String username = UserUtils.getAnyUserNameByIdUnsecured(journalNote.getUserId());

            // In HTML mode the user name and the note text are escaped; the date string comes from
            // the format pattern and is not escaped.
            emailBody.append(dateString)
                     .append(" | ")
                     .append(isHtml ? escapeHtml(username) : username)
                     .append(": ")
                     .append(newLine)
                     .append(isHtml ? escapeHtml(journalNote.getValue()) : journalNote.getValue())
                     .append(newLine)
                     .append(newLine);
            
            if (isHtml) {
                emailBody.append("<hr>");
            }
           
        }
        return emailBody.toString();
    }

    /**
     * String.valueOf turns null into "null" before escaping, so a null never reaches the escaper.
     */
    private static String escapeHtml(Object value) {
        return HtmlEscapers.htmlEscaper().escape(String.valueOf(value));
    }

}
