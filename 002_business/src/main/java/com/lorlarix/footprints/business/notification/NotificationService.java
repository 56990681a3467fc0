/*
 * Contract for mass e-mails (loaded by id, saved, updated, copied, checked for completeness) and
 * for direct sends built from ready text or from an item and template definition. It also covers
 * URIs for attachments and temporary files, and ticket alerts that are listed while unsent and
 * marked read by id.
 */
package com.lorlarix.footprints.business.notification;

import com.lorlarix.footprints.business.container.history.HistoryEventType;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.usermanagement.Role;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.AttachmentByUri;
import com.lorlarix.footprints.core.domain.core.Notification;
import com.lorlarix.footprints.core.domain.core.NotificationRecipient;
import com.lorlarix.footprints.core.domain.core.TicketAlert;
import com.lorlarix.footprints.core.rule.operation.action.NotificationServiceWrapper.EmailImportance;

import java.net.URI;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.web.multipart.MultipartFile;

/**
 * Queues and sends notification e-mails, mass e-mails and ticket alerts.
 */
public interface NotificationService {

    Notification getNotification(Long id);

    Collection<NotificationRecipient> getNotificationRecipients(Notification notification);

    Notification saveNotification(Notification notification);

    Notification updateNotification(Notification notification);

    /**
     * The two ready-text overloads differ only after emailImportance: this one takes an item
     * definition version, the next a sender name and reply-to address. Their argument counts
     * differ, so calls are never ambiguous.
     */
    void sendNotification(String notificationSubject, String notificationBody, String htmlBody, List<String> toAddresses, List<String> ccAddresses, List<String> attachments, boolean async, EmailImportance emailImportance, ItemDefinitionVersion itemDefinitionVersion);

    void sendNotification(String notificationSubject, String notificationBody, String htmlBody, List<String> toAddresses, List<String> ccAddresses, List<String> attachments, boolean async, EmailImportance emailImportance, String fromName, String replyToAddress);

    /**
     * Unlike the sendNotification overloads, takes the recipients as one String and an explicit
     * sender address.
     */
    void sendPreviewEmail(String notificationSubject, String plainTextBody, String htmlBody, String fromAddress, String replyTo, String toAddresses, List<String> attachments);

    List<String> persistAttachments(List<String> attachments, List<AttachmentByUri> attachmentsByUris);

    /**
     * Takes a prefix, whereas generateTempUri takes only a file name and saveTemporaryFile takes
     * an uploaded multipart file.
     */
    URI generateUri(String prefix, String fileName);

    URI generateTempUri(String fileName);

    Notification copy(Long id);

    URI saveTemporaryFile(MultipartFile file);

    List<TicketAlert> findNotSentTicketAlerts();

    void markAlertsRead(List<Long> ids);

    /**
     * The item-and-template overloads differ only in the ninth argument, Role or ApplicationUser.
     * A literal null there matches both and does not compile without a cast.
     */
    void sendNotification(AggregateDynamicItem dynamicItem, Map<String, Object> extraValues, long templateDefinitionId, Collection<String> toRecipients, Collection<String> ccRecipients, List<String> attachments, boolean async, EmailImportance emailImportance, Role role, HistoryEventType historyEventType, Long ruleDefinitionId);

    void sendNotification(AggregateDynamicItem dynamicItem, Map<String, Object> extraValues, long templateDefinitionId, Collection<String> toRecipients, Collection<String> ccRecipients, List<String> attachments, boolean async, EmailImportance emailImportance, ApplicationUser user, HistoryEventType historyEventType, Long ruleDefinitionId);

    boolean isNotificationEnabled();

    boolean isNotificationComplete(Notification notification);

    String generateBroadcastNotificationMessageForUser(TicketAlert ticketAlert, AggregateDynamicItem dynamicItem);
}
