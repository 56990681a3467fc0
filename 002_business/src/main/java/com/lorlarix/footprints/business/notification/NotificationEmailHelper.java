/*
 * Builds outgoing email Notification records and supplies formatting helpers for notification
 * content. createNotification assembles a notification with queued recipients, attachments,
 * reply-to and sender name. It resolves each value in turn from the caller's argument, the item
 * definition's notification settings and the system defaults, and adds the default domain to bare
 * addresses. The date helpers copy a dynamic item and render its date-valued fields as strings.
 * The time zone comes from the user, the item's container work schedule, the default system work
 * schedule, or else UTC. Other helpers pick history events and a user's voting process, and turn
 * HTML bodies into plain text.
 */
package com.lorlarix.footprints.business.notification;

import com.lorlarix.footprints.business.calendar.schedule.WorkScheduleManager;
import com.lorlarix.footprints.business.changemgmt.DynamicItemVotingService;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.history.HistoryEvent;
import com.lorlarix.footprints.business.notification.administration.NotificationAdministrationService;
import com.lorlarix.footprints.business.rule.operation.action.UserNotificationsHelper;
import com.lorlarix.footprints.core.dataaccess.dao.NotificationDao;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.calendar.model.ScheduleCollectionItem;
import com.lorlarix.footprints.core.domain.business.notification.NotificationRecipientStatusType;
import com.lorlarix.footprints.core.domain.business.notification.NotificationType;
import com.lorlarix.footprints.core.domain.business.rule.VotingMetadataDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.settings.ItemNotificationConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.settings.NotificationConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.usermanagement.SystemProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.AttachmentByUri;
import com.lorlarix.footprints.core.domain.core.Notification;
import com.lorlarix.footprints.core.domain.core.NotificationRecipient;
import com.lorlarix.footprints.core.messaging.ProtocolType;
import com.lorlarix.footprints.core.rule.VotingProcess;
import com.lorlarix.footprints.core.rule.VotingState;
import com.lorlarix.footprints.core.rule.operation.action.NotificationServiceWrapper;
import com.lorlarix.footprints.core.systempreference.SystemPreferences;
import com.lorlarix.footprints.core.systempreference.SystemPreferencesService;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;
import com.lorlarix.footprints.core.usermanagement.UserUtils;
import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.jsoup.Jsoup;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NotificationEmailHelper {

    /**
     * Marker token that holds the place of line breaks while Jsoup flattens the HTML; every
     * occurrence in the body, including any already in the input, ends up as a newline.
     */
    private static final String TEMP_NEWLINE_REPLACEMENT = "brpnbpsnl2nl";

    @Autowired
    private NotificationAdministrationService _notificationConfigurationService;

    @Autowired
    private SystemPreferencesService _systemPreferencesService;

    @Autowired
    private NotificationDao _notificationDao;

    @Autowired
    private SystemTimeService _systemTimeService;

    @Autowired
    private ContainerDefinitionService _containerDefinitionService;

    @Autowired
    private WorkScheduleManager _workScheduleManager;

    @Autowired
    private DynamicItemVotingService _dynamicItemVotingService;

    @Autowired
    private NotificationExternalParametersHelper _notificationExternalParametersHelper;

    @Autowired
    private UserNotificationsHelper _userNotificationHelper;

    /**
     * Fills reply-to and sender name from the item definition's notification settings, but only
     * where the notification has none yet, so values already set are kept. It does nothing when
     * the item definition has no such settings. The reply-to goes through formatAddress, while the
     * sender name is copied as is.
     */
    public void setDefaulItemNotificationValues(Notification notification,
                                                long itemDefinitionId,
                                                NotificationConfigurationInfo notificationConfigurationInfo) {
        ItemNotificationConfigurationInfo configurationInfo = _notificationConfigurationService.getItemNotificationConfigurationInfo(itemDefinitionId);
        if (configurationInfo == null) {
            return;
        }

        if ((notification.getReplyTo() == null || notification.getReplyTo().isEmpty()) &&
                configurationInfo.getReplyToAddress() != null && !configurationInfo.getReplyToAddress().isEmpty()) {
            notification.setReplyTo(formatAddress(configurationInfo.getReplyToAddress(), notificationConfigurationInfo));
        }

        if ((notification.getFromName() == null || notification.getFromName().isEmpty()) &&
                configurationInfo.getDisplayInFromField() != null && !configurationInfo.getDisplayInFromField().isEmpty()) {
            notification.setFromName(configurationInfo.getDisplayInFromField());
        }
    }

    /**
     * Appends '@' and the configured default domain to an address that lacks '@', so 'helpdesk'
     * becomes 'helpdesk@' followed by that domain; addresses that already contain '@' are returned
     * unchanged, and so is null.
     */
    public String formatAddress(String emailAddress,
                                 NotificationConfigurationInfo notificationConfigurationInfo) {

        if (emailAddress != null && (emailAddress.indexOf("@") == -1)) {
            return (emailAddress + "@" + notificationConfigurationInfo.getDefaultDomainName());
        }

        return emailAddress;
    }

    /**
     * Builds an unsaved notification stamped with the current UTC time. Reply-to takes a non-blank
     * replyToAddress first, then the item definition's setting, then the system default, and each
     * later step only fills an empty value. toAddresses and emailImportance must be non-null, and
     * a null itemDefinitionId skips the item settings.
     */
    protected Notification createNotification(String subject,
                                              String plainTextBody,
                                              String htmlBody,
                                              List<String> toAddresses,
                                              List<String> attachments,
                                              NotificationConfigurationInfo notificationConfigurationInfo,
                                              NotificationServiceWrapper.EmailImportance emailImportance,
                                              Long itemDefinitionId,
                                              String replyToAddress,
                                              String fromName) {

        Notification notification = new Notification();

        DateTime currentTime = _systemTimeService.getCurrentUtcDateTime();
        notification.setCreationDate(currentTime);

        setReplyToAddress(replyToAddress, notification);

        // Each URI becomes an AttachmentByUri linked back to the notification; with null or empty
        // attachments the notification's attachment list is never set.
        if (attachments != null && attachments.size() > 0) {
            List<AttachmentByUri> attachmentsByUri = new ArrayList<>();

            for (String attachmentUri : attachments) {
                AttachmentByUri attachment = new AttachmentByUri();
                attachment.setUri(attachmentUri);
                attachmentsByUri.add(attachment);
                attachment.setNotification(notification);
            }

            notification.setAttachmentsByUri(attachmentsByUri);
        }

        // Recipients take the creation instant as their scheduled date.
        setNotificationRecipients(toAddresses, currentTime, notification, notificationConfigurationInfo);


        if (itemDefinitionId != null) {
            setDefaulItemNotificationValues(notification, itemDefinitionId, notificationConfigurationInfo);
        }

        // The system default reply-to is used only when neither the caller nor the item settings
        // supplied one, and it too gets the default domain if it lacks '@'.
        if (notification.getReplyTo() == null || notification.getReplyTo().isEmpty()) {
            notification.setReplyTo(formatAddress(notificationConfigurationInfo.getDefaultReplyToAddress(),
                    notificationConfigurationInfo));
        }

        // This runs after the item defaults, so an explicit sender name replaces one taken from the
        // item configuration, and the default applies only when neither is set.
        if (StringUtils.isEmpty(fromName)) {
            if (StringUtils.isEmpty(notification.getFromName())) {
                notification.setFromName(notificationConfigurationInfo.getDefaultFromName());
            }
        } else {
            notification.setFromName(fromName);
        }

        notification.setSubject(subject);


        // Null bodies are skipped, leaving whatever a new Notification holds for that body.
        if (plainTextBody != null) {
            notification.setPlainTextBody(plainTextBody);
        }

        if (htmlBody != null) {
            notification.setHtmlBody(htmlBody);
        }

        // Importance maps to the stored priority code, so a null emailImportance fails here with a
        // NullPointerException.
        notification.setPriority(emailImportance.getPriorityCode());

        notification.setProtocol(ProtocolType.EMAIL);
        notification.setNotificationType(NotificationType.NOTIFICATION);

        return notification;
    }


    /**
     * Creates one QUEUED recipient per address, in list order, with no completed date. Duplicate
     * addresses are not merged, so an address listed twice yields two recipients.
     */
    private void setNotificationRecipients(List<String> toAddresses,
                                           DateTime scheduledDate,
                                           Notification notification,
                                           NotificationConfigurationInfo notificationConfigurationInfo) {

        List<NotificationRecipient> recipients = new ArrayList<>();


        for (String toAddress : toAddresses) {
            NotificationRecipient recipient = new NotificationRecipient();
            recipient.setCompletedDate(null);
            recipient.setNotification(notification);
            recipient.setRecipientContact(formatAddress(toAddress, notificationConfigurationInfo));
            // The retry count comes from an external parameter string parsed once per recipient; a
            // non-numeric value makes Integer.parseInt throw NumberFormatException, and no
            // notification is returned.
            recipient.setRetriesCount(Integer.parseInt(_notificationExternalParametersHelper.getNotificationEmailSenderJobMaxNumberOfRetries()));
            recipient.setScheduledDate(scheduledDate);
            recipient.setStatus(NotificationRecipientStatusType.QUEUED);
            recipients.add(recipient);
        }

        notification.setNotificationRecipients(recipients);
    }

    /**
     * Whitespace-only values count as absent, but a non-blank value is stored untrimmed.
     */
    private void setReplyToAddress(String replyToAddress, Notification notification) {
        if (replyToAddress != null && !replyToAddress.trim().isEmpty()) {
            notification.setReplyTo(replyToAddress);
        }
    }


    /**
     * Each call wraps the notification in a new sender; nothing is cached.
     */
    public NotificationEmailSender getEmailSender(Notification notification) {
        return new NotificationEmailSender(notification);
    }

    /**
     * Returns the text between the last '/' and the first '?', e.g. 'files/report.pdf?v=2' gives
     * 'report.pdf'; the input needs a '?' after its last '/'.
     */
    protected String extractFileName(String attachment) {
        return attachment.substring(attachment.lastIndexOf("/") + 1, attachment.indexOf("?"));
    }


    /**
     * Every recipient is followed by ';', including the last: ['a@x', 'b@x'] gives 'a@x;b@x;', and
     * an empty list gives an empty string.
     */
    protected String getSemicolonSeparatedRecipients(List<String> recipients) {
        StringBuilder addresses = new StringBuilder();

        for (String recipient : recipients) {
            addresses.append(recipient);
            addresses.append(";");

        }

        return addresses.toString();
    }

    /**
     * Renders date-valued fields with the given date pattern followed by ' HH:mm:ss'; a null
     * pattern becomes the system date format plus that time part.
     */
    public AggregateDynamicItem formatData(AggregateDynamicItem dynamicItem, String dateFormat, String timeZoneId) {
        return formatDateTimeInDynamicItem(dynamicItem, dateFormat, timeZoneId, "HH:mm:ss");
    }

    /**
     * Renders date-valued fields with the given pattern as the whole format; the empty time part
     * leaves only a trailing space after it.
     */
    public AggregateDynamicItem formatDateTime(AggregateDynamicItem dynamicItem, String dateTimeFormat, String timeZoneId) {
        return formatDateTimeInDynamicItem(dynamicItem, dateTimeFormat, timeZoneId, "");
    }

    /**
     * Returns a clone of the item whose field map holds strings in place of java.util.Date, Joda
     * DateTime and Joda LocalDate values; other values are copied unchanged. The input item keeps
     * its own map, because the clone gets a fresh copy. Date and DateTime fields use the date
     * pattern plus the time part, while LocalDate fields use only the date pattern.
     */
    private AggregateDynamicItem formatDateTimeInDynamicItem(AggregateDynamicItem dynamicItem, String dateFormat, String timeZoneId, String timeFormat) {
        String dateFormatToUse = dateFormat;
        AggregateDynamicItem filteredDynamiItem = dynamicItem.clone();
        Map<String, Object> formatedFieldvalues = new HashMap<String, Object>();
        formatedFieldvalues.putAll(dynamicItem.getDynamicFieldValuesByFieldName());
        DateTimeZone timeZone = getTimeZone(timeZoneId, dynamicItem);

        // A null pattern falls back to the system-wide date format, not the user's.
        if (dateFormat == null) {
            SystemPreferences prefs = _systemPreferencesService.getAllPreferences();
            dateFormatToUse = prefs.getDateFormat();
        }
        String dateTimeFormatToUse = dateFormatToUse + " " + timeFormat;

        // Replacing the value of a key already in the HashMap is not a structural change, so
        // writing back into the map while iterating over it does not break the loop.
        for (Map.Entry<String, Object> entry : formatedFieldvalues.entrySet()) {
            if (entry.getValue() instanceof Date) {

                long dateTimeMillis = ((Date) entry.getValue()).getTime();
                String dateFormated;
                // Date values are converted from epoch milliseconds, and without a zone they are
                // shown in UTC.
                if (timeZone != null) {
                    DateTime dateTime = DateTimeZoneUtils.convertMillisecondsToDateTime(dateTimeMillis, timeZone);
                    dateFormated = DateTimeZoneUtils.convertDateTimeToString(dateTimeFormatToUse, dateTime);
                } else {
                    DateTime dateTime = DateTimeZoneUtils.convertMillisecondsToDateTime(dateTimeMillis, DateTimeZoneUtils.getUtcTimeZone());
                    dateFormated = DateTimeZoneUtils.convertDateTimeToString(dateTimeFormatToUse, dateTime);
                }
                formatedFieldvalues.put(entry.getKey(), dateFormated);
            }


            // Values whose class is DateTime are moved into the resolved zone before formatting.
            if (entry.getValue() != null && entry.getValue().getClass().isAssignableFrom(DateTime.class)) {
                formatDateTime(dateTimeFormatToUse, formatedFieldvalues, timeZone, entry);
            }

            if (entry.getValue() != null && entry.getValue().getClass().isAssignableFrom(LocalDate.class)) {
                formatLocalDate(dateFormatToUse, formatedFieldvalues, entry);
            }

        }

        filteredDynamiItem.setDynamicFieldValuesByFieldName(formatedFieldvalues);
        return filteredDynamiItem;
    }

    /**
     * Shifts the instant into the given zone, or into Joda's default zone when none is given, and
     * writes the formatted string back under the same key.
     */
    private void formatDateTime(String dateFormatToUse, Map<String, Object> formatedFieldvalues, DateTimeZone timeZone, Map.Entry<String, Object> entry) {
        String dateFormated;
        if (timeZone != null) {
            dateFormated = ((DateTime) entry.getValue()).toDateTime(timeZone).toString(dateFormatToUse);
        } else {
            dateFormated = ((DateTime) entry.getValue()).toDateTime().toString(dateFormatToUse);
        }
        formatedFieldvalues.put(entry.getKey(), dateFormated);
    }

    /**
     * LocalDate carries no time or zone, so only the date pattern is applied and no zone
     * conversion happens.
     */
    private void formatLocalDate(String dateFormatToUse, Map<String, Object> formatedFieldvalues, Map.Entry<String, Object> entry) {
        String dateFormated;
        dateFormated = ((LocalDate) entry.getValue()).toString(dateFormatToUse);
        formatedFieldvalues.put(entry.getKey(), dateFormated);
    }

    /**
     * Uses the user's profile date format, and falls back to the system preference when there is
     * no user or the profile has none.
     */
    public String getUserDateFormat(ApplicationUser user) {
        String dateFormat = null;
        if (user != null) {
            SystemProfile profile = UserUtils.getUserSystemProfileUnsecured(user.getId());
            dateFormat = profile.getDateFormat();
        }

        if (dateFormat == null) {
            SystemPreferences prefs = _systemPreferencesService.getAllPreferences();
            dateFormat = prefs.getDateFormat();
        }
        return dateFormat;
    }

    /**
     * Takes the zone from the user's profile; a missing user or an empty zone id falls through
     * getTimeZone to the item's work schedule and then to UTC.
     */
    public DateTimeZone getUserTimeZone(ApplicationUser user, AggregateDynamicItem dynamicItem) {
        String timeZoneId = null;
        if (user != null) {
            SystemProfile profile = UserUtils.getUserSystemProfileUnsecured(user.getId());
            timeZoneId = profile.getLocalTimeZone();
        }

        return getTimeZone(timeZoneId, dynamicItem);
    }

    /**
     * Returns null for an empty list. Because isAfter is strict, among events with equal creation
     * dates the one earliest in the list is kept.
     */
    public HistoryEvent getMostRecentHistory(List<HistoryEvent> historyEvents) {
        // Retrieving the most recent of items according to creation dates
        HistoryEvent recentHistoryEvent = null;
        if (historyEvents.size() > 0) {
            recentHistoryEvent = historyEvents.get(0);

            for (HistoryEvent historyEvent : historyEvents) {
                if (historyEvent.getCreationDate().isAfter(recentHistoryEvent.getCreationDate())) {
                    recentHistoryEvent = historyEvent;
                }
            }
        }
        return recentHistoryEvent;
    }

    /**
     * Returns the earliest creation date; duplicates collapse in the set without changing the
     * minimum. An empty list gives the epoch instant DateTime(0) rather than null.
     */
    public DateTime getMinimumDateFromHistoryList(List<HistoryEvent> historyList) {
        DateTime datetimeMinimum;
        if (!historyList.isEmpty()) {
            Set<DateTime> dateTimeSet = new HashSet<DateTime>();
            for (HistoryEvent historyEvent : historyList) {
                dateTimeSet.add(historyEvent.getCreationDate());
            }
            datetimeMinimum = Collections.min(dateTimeSet);
        } else {
            datetimeMinimum = new DateTime(0L);
        }

        return datetimeMinimum;
    }


    /**
     * Resolves a zone in this order: a non-empty explicit id; otherwise the time zone of the work
     * schedule of the container that owns the item's active definition version, or of the default
     * system work schedule; otherwise UTC. For example, no id and an item whose definition has no
     * active version gives UTC.
     */
    private DateTimeZone getTimeZone(String timeZoneId, AggregateDynamicItem dynamicItem) {
        if (timeZoneId != null && !timeZoneId.isEmpty()) {
            return DateTimeZoneUtils.getDateTimeZone(timeZoneId);
        } else if (dynamicItem != null) {
            Long containerId = getContainerDefinitionId(dynamicItem.getDefinitionId());
            if (containerId != null) {
                String workScheduleTimeZoneId = getWorkScheduleTimeZoneId(containerId);
                if (workScheduleTimeZoneId != null) {
                    return DateTimeZoneUtils.getDateTimeZone(workScheduleTimeZoneId);
                }
            }
        }

        return DateTimeZoneUtils.getUtcTimeZone();
    }

    /**
     * A container without its own work schedule uses the default system schedule's zone; the
     * result is null only when neither schedule exists.
     */
    private String getWorkScheduleTimeZoneId(Long containerId) {
        ScheduleCollectionItem workScheduleForContainer = _workScheduleManager.getWorkScheduleForContainer(containerId);

        if (workScheduleForContainer != null) {
            return workScheduleForContainer.getTimeZoneId();
        }

        ScheduleCollectionItem defaultWorkScheduleForContainer = _workScheduleManager.getDefaultSystemWorkSchedule();

        if (defaultWorkScheduleForContainer != null) {
            return defaultWorkScheduleForContainer.getTimeZoneId();
        }

        return null;
    }

    /**
     * Maps an item definition to its container definition id through the active item definition
     * version; the result is null if there is no active version or that version has no container
     * version.
     */
    private Long getContainerDefinitionId(Long itemDefinitionId) {
        ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService.findDefinitionVersionByDefinitionIdAndStatus(itemDefinitionId,
                ItemDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);
        if (itemDefinitionVersion != null) {
            ContainerDefinitionVersion containerDefinitionVersion = itemDefinitionVersion.getContainerDefinitionVersion();
            if (containerDefinitionVersion != null) {
                return containerDefinitionVersion.getDefinition().getId();
            }
        }

        return null;
    }

    /**
     * @param isHtml is used to determine the correct way of displaying a new line.
     * @return a newline character if body is plain text or the line break tag if body is HTML.
     */
    public String getNewLine(boolean isHtml) {
        if (isHtml) {
            return "<br>";
        }

        return "\n";
    }

    /**
     * @param dynamicItem for which to fetch the corresponding voting process
     * @param userId of the user to check if its an approver
     * @return the voting process in progress for specific user, otherwise the most recent voting process,
     *         or null if there is none
     */
    public VotingProcess getCurrentVotingProcess(AggregateDynamicItem dynamicItem, Long userId) {
        // Ascending order lets the last element serve as the most recent process when the user is
        // not an approver in any running one.
        List<VotingProcess> votes = findVotingProcessOrderedByDateTime(dynamicItem);
        VotingProcess votingProcessInProgress = getVotingProcessInProgressForUser(votes, userId, dynamicItem);
        if (votingProcessInProgress != null) {
            return votingProcessInProgress;
        } else if (CollectionUtils.isNotEmpty(votes)) {
            return votes.get(votes.size() - 1);
        }
        return null;
    }

    /**
     * @param bodyHtml is the string where html tags will be removed
     * @return string without html tags
     */
    public String removeHtmlTags(String bodyHtml) {
        // Blank input yields null, not an empty string.
        if (StringUtils.isBlank(bodyHtml)) {
            return null;
        }

        // Line breaks, paragraph starts, non-breaking spaces and newlines are swapped for the
        // marker because Jsoup's text() drops tags and collapses whitespace. Turning the marker
        // back afterwards keeps them as newlines, e.g. 'a<br>b' becomes 'a\nb'. Non-breaking
        // spaces therefore also become newlines.
        String text = bodyHtml
                .replaceAll("<br>", TEMP_NEWLINE_REPLACEMENT)
                .replaceAll("<p>", TEMP_NEWLINE_REPLACEMENT)
                .replaceAll("\u00a0", TEMP_NEWLINE_REPLACEMENT)
                .replaceAll("\n", TEMP_NEWLINE_REPLACEMENT);

        return Jsoup.parse(text).text().replaceAll(TEMP_NEWLINE_REPLACEMENT, "\n");
    }

    /**
     * @param dynamicItem for which to get the voting process
     * @return a list of voting processes order by date in ascending order
     */
    private List<VotingProcess> findVotingProcessOrderedByDateTime(AggregateDynamicItem dynamicItem) {
        // The service's list is sorted in place by timestamp; a null or empty result becomes a new
        // empty list, so callers can iterate without checks.
        List<VotingProcess> votes = _dynamicItemVotingService.getVotingProcesses(dynamicItem);
        if (CollectionUtils.isNotEmpty(votes)) {
            votes.sort(Comparator.comparing(VotingProcess::getTimestamp));
            return votes;
        }
        return new ArrayList<>();
    }

    /**
     * @param votes is a list of voting processes order by date
     * @param userId of the user to check if its an approver
     * @return the first voting process in progress in which the user is an approver, or null
     */
    private VotingProcess getVotingProcessInProgressForUser(List<VotingProcess> votes, Long userId, AggregateDynamicItem dynamicItem) {
        // Scans in ascending time order, so the earliest in-progress process that lists the user
        // as an approver is the one returned.
        for (VotingProcess vote : votes) {
            if (VotingState.VOTING_IN_PROGRESS.equals(vote.getVotingState()) &&
                    isUserApproverInVotingProcess(vote, userId, dynamicItem)) {
                return vote;
            }
        }

        return null;
    }

    /**
     * Approvers come from the active version of the process's voting metadata definition,
     * evaluated against the item. With no such version, or a null process, the user is not an
     * approver. The lookup runs anew on each call.
     */
    private boolean isUserApproverInVotingProcess(VotingProcess votingProcess, Long userId, AggregateDynamicItem dynamicItem) {
        if (votingProcess != null) {
            VotingMetadataDefinitionVersion votingMetadata = _containerDefinitionService.findDefinitionVersionByDefinitionIdAndStatus(votingProcess.getVotingMetadataId(),
                    VotingMetadataDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);
            if (votingMetadata != null) {
                Set<Long> approvers = _userNotificationHelper.findApprovers(votingMetadata, dynamicItem);
                return approvers.contains(userId);
            }
        }

        return false;
    }
}
