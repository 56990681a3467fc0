/*
 * Builds and sends email notifications for dynamic items from stored templates, and also handles
 * plain ad-hoc emails, mass-email attachment files, mass emails exposed as scheduled tasks, and
 * ticket-alert broadcast messages. An item notification goes through these steps in order. A
 * public overload reads the active item definition and the created-on value, then formats the item
 * and filters its fields by permission. A private overload then validates and filters recipients
 * and checks the system-wide enable switch. The last step resolves the locale and template, fills
 * keywords in stages in buildNotification, queues or sends the result, and writes an audit entry.
 * The three keyword patterns compiled in afterPropertiesSet are the only state held outside the
 * injected services, and every keyword step needs them.
 */
package com.lorlarix.footprints.business.notification;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.business.container.history.HistoryEventType;
import com.lorlarix.footprints.business.notification.administration.NotificationAdministrationHelper;
import com.lorlarix.footprints.business.notification.administration.NotificationAdministrationService;
import com.lorlarix.footprints.business.notification.broadcast.BroadcastService;
import com.lorlarix.footprints.business.notification.template.KeywordDefinitionType;
import com.lorlarix.footprints.business.notification.template.NotificationTemplateService;
import com.lorlarix.footprints.core.audittrail.AuditTrailService;
import com.lorlarix.footprints.core.dataaccess.dao.NotificationDao;
import com.lorlarix.footprints.core.dataaccess.dao.NotificationRecipientDao;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.audittrail.AuditMessage;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.JournalNote;
import com.lorlarix.footprints.core.domain.business.NotificationTemplateDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.settings.ItemNotificationConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.settings.NotificationConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.settings.NotificationWorkspaceConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.usermanagement.AdministratorType;
import com.lorlarix.footprints.core.domain.business.usermanagement.Profile;
import com.lorlarix.footprints.core.domain.business.usermanagement.Role;
import com.lorlarix.footprints.core.domain.business.usermanagement.SystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserType;
import com.lorlarix.footprints.core.domain.core.Alert;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.AttachmentByUri;
import com.lorlarix.footprints.core.domain.core.BroadcastMessage;
import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.domain.core.FileInfo;
import com.lorlarix.footprints.core.domain.core.Notification;
import com.lorlarix.footprints.core.domain.core.NotificationRecipient;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.domain.core.TicketAlert;
import com.lorlarix.footprints.core.filestorage.FileStorageService;
import com.lorlarix.footprints.core.rule.operation.action.NotificationServiceWrapper;
import com.lorlarix.footprints.core.rule.operation.action.NotificationServiceWrapper.EmailImportance;
import com.lorlarix.footprints.core.rule.operation.action.RoleType;
import com.lorlarix.footprints.core.security.SecurityUtils;
import com.lorlarix.footprints.core.security.ValidatePermission;
import com.lorlarix.footprints.core.security.permission.SystemPermission;
import com.lorlarix.footprints.core.systemconfiguration.SystemConfigurableObjectService;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemtime.DateTimeFieldHelper;
import com.lorlarix.footprints.core.taskmanagement.original.ScheduledTask;
import com.lorlarix.footprints.core.taskmanagement.original.TaskManagerSource;
import com.lorlarix.footprints.core.translation.Translatable;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationHelper;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.joda.time.DateTime;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * Registered as the Spring bean "notificationService". Implementing InitializingBean makes Spring
 * call afterPropertiesSet after every dependency below is injected, and that call is where the
 * patterns get compiled. Implementing TaskManagerSource lets mass-email notifications be listed
 * and deleted as scheduled tasks.
 */
@Service("notificationService")
public class DefaultNotificationService implements NotificationService, InitializingBean, TaskManagerSource, Translatable {
    private static final Log LOG = LogFactory.getLog();

    /**
     * The annotation declares this default text for translation under the AUDIT_TRAIL namespace.
     * Audit entries themselves carry only the key on the next-but-one line and the joined
     * recipient list.
     */
    @TranslatableSpecification(namespace = TranslationNamespace.AUDIT_TRAIL, element = "NOTIFICATION_EMAIL_HISTORY_MESSAGE", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String NOTIFICATION_EMAIL_HISTORY_MESSAGE = "Notification email sent to {0}";
    /**
     * Message key that persistAuditBusinessEvent uses for every history event type other than
     * SURVEY.
     */
    private static final String NOTIFICATION_EMAIL_HISTORY_MESSAGE_KEY = "NOTIFICATION_EMAIL_HISTORY_MESSAGE";
    @TranslatableSpecification(namespace = TranslationNamespace.AUDIT_TRAIL, element = "SURVEY_EMAIL_HISTORY_MESSAGE", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String SURVEY_EMAIL_HISTORY_MESSAGE = "Survey email sent to {0}";
    /**
     * Message key that persistAuditBusinessEvent uses only for SURVEY events.
     */
    private static final String SURVEY_EMAIL_HISTORY_MESSAGE_KEY = "SURVEY_EMAIL_HISTORY_MESSAGE";

    /**
     * Passed as the expiry argument only when saveTemporaryFile stores an upload under the Temp
     * prefix. Permanent saves in persistAttachments and copy pass null instead.
     */
    private final long _expirationTime = 7200000;

    /**
     * These three fields stay null until afterPropertiesSet runs. Any keyword replacement
     * attempted before Spring finishes initialising the bean would hand null patterns to the
     * template service.
     */
    private Pattern _labelPattern;
    private Pattern _pairPattern;
    private Pattern _keywordPattern;

    private ContainerDefinitionService _containerDefinitionService;
    private NotificationDao _notificationDao;
    private NotificationAdministrationService _notificationAdministrationService;
    private NotificationTemplateService _notificationTemplateService;

    @Autowired
    private FileStorageService _fileStorageService;

    @Autowired
    private NotificationAdministrationHelper _notificationAdministrationHelper;

    @Autowired
    private BroadcastService _broadcastService;

    @Autowired
    private UserManagementService _userManagementService;

    @Autowired
    private NotificationEmailHelper _notificationEmailHelper;

    @Autowired
    private NotificationRecipientDao _notificationRecipientDao;

    @Autowired
    private AuditTrailService _auditTrailService;

    @Autowired
    private ContainerDynamicItemService _containerDynamicItemService;

    @Autowired
    private SystemConfigurableObjectService _configurableObjectService;

    @Autowired
    public void setNotificationConfigurationService(NotificationAdministrationService notificationConfigurationService) {
        _notificationAdministrationService = notificationConfigurationService;
    }

    @Autowired
    public void setNotificationDao(NotificationDao notificationDao) {
        _notificationDao = notificationDao;
    }

    @Autowired
    public void setContainerDefinitionService(ContainerDefinitionService containerDefinitionService) {
        _containerDefinitionService = containerDefinitionService;
    }

    @Autowired
    public void setNotificationTemplateService(NotificationTemplateService notificationTemplateService) {
        _notificationTemplateService = notificationTemplateService;
    }

    /**
     * Compiles the patterns once per bean, so each later call reuses them instead of compiling on
     * every notification.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        // Regular expressions to replace Label and Pair keywords
        _labelPattern = Pattern.compile("(\\[|%5B)(([A-Z0-9-_\\s]|%20|%5F)+)_LABEL(\\]|%5D)", Pattern.CASE_INSENSITIVE);
        // Same shape as the label pattern but ending in _PAIR. For example, "[Status_PAIR]"
        // matches with group 2 "Status". The separator passed alongside it to
        // removeIdentifiersFromKeywords is the template's character between labels.
        _pairPattern = Pattern.compile("(\\[|%5B)(([A-Z0-9-_\\s]|%20|%5F)+)_PAIR(\\]|%5D)", Pattern.CASE_INSENSITIVE);
        // Matches any bracketed name, so it also matches the _LABEL and _PAIR forms. The order in
        // which callers apply the three patterns therefore decides which step handles those tokens
        // first.
        _keywordPattern = Pattern.compile("(\\[|%5B)(([A-Z0-9-_\\s]|%20|%5F)+)(\\]|%5D)", Pattern.CASE_INSENSITIVE);
    }

    @Override
    public Notification getNotification(Long id) {
        return _notificationDao.findById(id);
    }

    @Override
    public Collection<NotificationRecipient> getNotificationRecipients(Notification notification) {
        // A null notification returns null rather than an empty collection, so callers must check
        // for null before iterating.
        if (notification != null) {
            // Only the recipients that the DAO reports as still to be processed are returned, not
            // every recipient of the notification.
            return _notificationRecipientDao.findRecipientsToProcessByNotificationId(notification.getId());
        } else {
            return null;
        }

    }

    @Override
    public Notification saveNotification(Notification notification) {
        return _notificationDao.add(notification);
    }

    @Override
    public Notification updateNotification(Notification notification) {
        return _notificationDao.update(notification);
    }

    /**
     * Resolves the sender display name and reply-to address from the item definition's
     * notification configuration, then delegates to the overload that takes them directly.
     */
    @Override
    public void sendNotification(String notificationSubject, String notificationBody, String htmlBody, List<String> toAddresses, List<String> ccAddresses, List<String> attachments, boolean async, EmailImportance emailImportance, ItemDefinitionVersion itemDefinitionVersion) {
        String replyTo = null;
        String from = null;
        // With no definition version, both values stay null and the next overload receives nulls
        // for the from name and reply-to.
        if (itemDefinitionVersion != null) {
            // The configuration is keyed by the definition id, not the version id. Its result is
            // dereferenced right away, so a configuration object must exist for that definition.
            ItemNotificationConfigurationInfo workspaceNotificationConfigurationInfo = _configurableObjectService.findSingleObjectByOwnerIdAndType(ConfigurationObjectType.ITEM_NOTIFICATION_CONFIGURATION, ItemNotificationConfigurationInfo.class, itemDefinitionVersion.getDefinition().getId());
            replyTo = workspaceNotificationConfigurationInfo.getReplyToAddress();
            from = workspaceNotificationConfigurationInfo.getDisplayInFromField();
        }
        sendNotification(notificationSubject, notificationBody, htmlBody, toAddresses, ccAddresses, attachments, async, emailImportance, from, replyTo);
    }

    /**
     * Sends a notification built from raw text rather than a template. It validates the input,
     * checks the system-wide switch, creates the Notification through the helper, and then either
     * persists it or sends it at once.
     */
    @Override
    public void sendNotification(String notificationSubject, String notificationBody, String htmlBody, List<String> toAddresses, List<String> ccAddresses, List<String> attachments, boolean async, EmailImportance emailImportance, String fromName, String replyToAddress) {

        NopUtils.unused(async);
        NopUtils.unused(ccAddresses);

        // Subject, plain body and a non-empty recipient list are required, and a null or empty
        // list makes Validate throw. The htmlBody and attachments are not checked here and go
        // straight to createNotification.
        Validate.notNull(notificationSubject);
        Validate.notNull(notificationBody);
        Validate.notNull(toAddresses);
        Validate.notEmpty(toAddresses);

        NotificationConfigurationInfo notificationConfigurationInfo;

        notificationConfigurationInfo = _notificationAdministrationService.getSystemConfigurationInfo();

        // When notifications are disabled system-wide, nothing is created or stored. The call logs
        // a warning and throws NOTIFICATION_SENDING_DISABLED.
        if (notificationConfigurationInfo.isNotificationEnabled()) {
            Notification notification = _notificationEmailHelper.createNotification(notificationSubject, notificationBody, htmlBody, toAddresses, attachments, notificationConfigurationInfo, emailImportance, null, replyToAddress, fromName);

            // On the async path the notification is only persisted through queueNotification, and
            // no sending happens during this call. On the other path the sender's call() runs in
            // the current thread.
            if (async) {
                queueNotification(notification);

            } else {
                NotificationEmailSender notificationEmailSender = _notificationEmailHelper.getEmailSender(notification);
                notificationEmailSender.call();
                LOG.debug("Sent ''direct'' notification with subject={0}", notification.getSubject());
            }
        } else {
            LOG.warn(NotificationServiceErrorCode.NOTIFICATION_SENDING_DISABLED.getDefaultMessage());
            throw new NotificationServiceException(NotificationServiceErrorCode.NOTIFICATION_SENDING_DISABLED);
        }
    }

    /**
     * Queueing amounts to saving the notification through the DAO. The debug line logs the
     * recipients that createNotification attached to it.
     */
    private void queueNotification(Notification notification) {
        _notificationDao.add(notification);
        LOG.debug("Scheduled notification with subject={0}  -  Recipients={1}", notification.getSubject(), notification.getNotificationRecipients());

    }

    /**
     * Guards the template path. It validates the arguments, loads the active item definition,
     * normalises line breaks in text fields, filters recipients by system and workspace rules, and
     * checks the global switch before handing on.
     */
    private void sendNotification(AggregateDynamicItem dynamicItem, Map<String, Object> extraValues, long templateDefinitionId, Collection<String> toRecipients, List<String> attachments, boolean async, EmailImportance emailImportance, DateTime createdOn, ApplicationUser user, HistoryEventType historyEventType, Long ruleDefinitionId) {

        Validate.notNull(templateDefinitionId);
        Validate.notNull(dynamicItem);
        // Non-emptiness is checked both before and after filtering. For example, three addresses
        // that are all rejected by filterRecipientsOnSystemAndWorkspace pass the first check but
        // fail the second with the same message.
        Validate.notEmpty(toRecipients, "No valid recipients in the list to send the notification");

        // The active version is dereferenced at the container lookup below, so the item's
        // definition must have an active version.
        ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService.findDefinitionVersionByDefinitionIdAndStatus(dynamicItem.getDefinitionId(), ItemDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);

        // Mutates the item passed in. From the public overloads, that item is the formatted,
        // permission-filtered one, so the keyword values drawn from it already carry the converted
        // line breaks.
        replaceNewLineCharactersAndExtraLineSpacing(dynamicItem, itemDefinitionVersion);

        // The container definition id drives three things: recipient filtering, the workspace
        // configuration lookup, and the security code.
        Long containerId = itemDefinitionVersion.getContainerDefinitionVersion().getDefinition().getId();
        List<String> filteredRecipients = _notificationAdministrationHelper.filterRecipientsOnSystemAndWorkspace(toRecipients, containerId);
        Validate.notEmpty(filteredRecipients, "No valid recipients in the list to send the notification");

        NotificationConfigurationInfo notificationConfigurationInfo;
        // The switch is read only after recipient validation, so a call with no valid recipients
        // fails on Validate even while notifications are disabled.
        notificationConfigurationInfo = _notificationAdministrationService.getSystemConfigurationInfo();

        if (notificationConfigurationInfo.isNotificationEnabled()) {
            sendNotification(dynamicItem, extraValues, templateDefinitionId, attachments, async, emailImportance, createdOn, user, itemDefinitionVersion, containerId, filteredRecipients, historyEventType, ruleDefinitionId);
        } else {
            LOG.warn(NotificationServiceErrorCode.NOTIFICATION_SENDING_DISABLED.getDefaultMessage());
            throw new NotificationServiceException(NotificationServiceErrorCode.NOTIFICATION_SENDING_DISABLED);
        }
    }

    /**
     * Resolves the locale and template, builds the notification, delivers it by queue or direct
     * send, then writes the audit entry.
     */
    private void sendNotification(AggregateDynamicItem dynamicItem, Map<String, Object> extraValues, long templateDefinitionId, List<String> attachments, boolean async, EmailImportance emailImportance, DateTime createdOn, ApplicationUser user, ItemDefinitionVersion itemDefinitionVersion, Long containerId, List<String> filteredRecipients, HistoryEventType historyEventType, Long ruleDefinitionId) {
        // Uses the user's profile language, or the system locale when no user is given, as in the
        // Role overload.
        String localeCode = getLocaleCode(user);
        // Only an ACTIVE template version in the resolved locale is accepted. A miss throws
        // TEMPLATE_DEFINITION_NOT_FOUND carrying both the template id and the locale code.
        NotificationTemplateDefinitionVersion templateDefinitionVersion = _notificationTemplateService.findByIdAndLocale(templateDefinitionId, localeCode, DefinitionVersionStatus.ACTIVE);
        if (templateDefinitionVersion == null) {
            throw new NotificationServiceException(NotificationServiceErrorCode.TEMPLATE_DEFINITION_NOT_FOUND, templateDefinitionId, localeCode);
        }

        Notification notification = buildNotification(dynamicItem, extraValues, attachments, emailImportance, createdOn, user, itemDefinitionVersion, containerId, filteredRecipients, localeCode, templateDefinitionVersion, historyEventType);
        // Same delivery choice as the plain-text overload: async only persists, otherwise the
        // sender runs here.
        if (async) {
            queueNotification(notification);
        } else {
            NotificationEmailSender notificationEmailSender = _notificationEmailHelper.getEmailSender(notification);
            notificationEmailSender.call();
        }

        // The audit entry is written on both the queued and the direct path, and only after
        // delivery. If the direct sender throws, no audit entry is recorded.
        persistAuditBusinessEvent(historyEventType, filteredRecipients, dynamicItem, ruleDefinitionId);

        LOG.debug("Notification was sent to recipients={0}, subject={1}, dynamicItemId={2}, itemDefinitionVersionId={3}", filteredRecipients, notification.getSubject(), dynamicItem.getId(), itemDefinitionVersion.getId());
    }

    /**
     * Fills a template in a fixed order. The steps are: special keywords, then the delimiter
     * prefix, then workflow keywords in bracket and then percent-encoded form, then extra values,
     * then removal of unparsed keywords. After that come general keywords, labels and pairs, and
     * finally the security token.
     */
    private Notification buildNotification(AggregateDynamicItem dynamicItem, Map<String, Object> extraValues, List<String> attachments, EmailImportance emailImportance, DateTime createdOn, ApplicationUser user, ItemDefinitionVersion itemDefinitionVersion, Long containerId, List<String> filteredRecipients, String localeCode, NotificationTemplateDefinitionVersion templateDefinitionVersion, HistoryEventType historyEventType) {
        // The system configuration is read again here rather than passed in, and it supplies the
        // values that createNotification needs.
        NotificationConfigurationInfo notificationConfigurationInfo = _notificationAdministrationService.getSystemConfigurationInfo();
        //Parse Special Keywords
        NotificationTemplateDefinitionVersion templateDefinitionWithParceToTheSpecialKeywords = buildTemplateDefinitionWithParceToTheSpecialKeywords(templateDefinitionVersion, dynamicItem);

        String htmlBody;
        String plainTextBody;
        // Survey templates are used as they stand. Every other event type gets the translated
        // OLD_TEXT_DELIMITER and a rule line in front. For example, with delimiter "D" the HTML
        // body becomes "D<br>" followed by the underscores, "<br>" and then the template.
        if (historyEventType == HistoryEventType.SURVEY) {
            htmlBody = templateDefinitionWithParceToTheSpecialKeywords.getHtmlTemplate();
            plainTextBody = templateDefinitionWithParceToTheSpecialKeywords.getTextTemplate();
        } else {
            String oldTextDelimiter = TranslationHelper.getTranslatedLabel(TranslationNamespace.NOTIFICATION_CONSTANTS, "OLD_TEXT_DELIMITER", localeCode);
            htmlBody = oldTextDelimiter + "<br>________________________________________<br>" + templateDefinitionWithParceToTheSpecialKeywords.getHtmlTemplate();
            plainTextBody = oldTextDelimiter + "\n________________________________________\n" + templateDefinitionWithParceToTheSpecialKeywords.getTextTemplate();
        }

        // The subject comes from the parsed copy, so any special keywords in it are already
        // resolved.
        String subject = templateDefinitionWithParceToTheSpecialKeywords.getSubjectTemplate();
        // The keys "htmlBody", "plainTextBody" and "subject" must match what
        // replaceKeywordsOnAllTemplates returns, because they are read back by the same names
        // further down.
        Map<String, String> templates = new HashMap<>();
        templates.put("htmlBody", htmlBody);
        templates.put("plainTextBody", plainTextBody);
        templates.put("subject", subject);
        // Repalce workflow keywords first (Pattern ([ ])
        templates = _notificationTemplateService.replaceKeywordsOnAllTemplates(templates, dynamicItem, null, itemDefinitionVersion, localeCode, user, KeywordDefinitionType.CHAR_BRACKETS);
        // Replcae workflow keywords (Pattern %5B %5D)
        templates = _notificationTemplateService.replaceKeywordsOnAllTemplates(templates, dynamicItem, null, itemDefinitionVersion, localeCode, user, KeywordDefinitionType.HEX_BRACKETS);
        // Replace extra options
        if (extraValues != null) {
            // Extra values are applied only after both workflow passes, and only in the
            // literal-bracket form. A null map skips this step entirely.
            templates = _notificationTemplateService.replaceKeywordsOnAllTemplates(templates, dynamicItem, extraValues, itemDefinitionVersion, localeCode, user, KeywordDefinitionType.CHAR_BRACKETS);
        }

        // Remove not parsed keywords
        templates = _notificationTemplateService.replaceEmptyKeywordsOnAllTemplates(templates, itemDefinitionVersion, localeCode, KeywordDefinitionType.CHAR_BRACKETS);
        // The values read back here have already had every unmatched keyword removed, so the steps
        // below work on the cleaned text.
        htmlBody = templates.get("htmlBody");
        plainTextBody = templates.get("plainTextBody");
        subject = templates.get("subject");

        // A custom separator takes precedence over the template's standard one. The parsed copy
        // carries the same two values, so reading them from the original gives the same result.
        String characterBetweenLabels = null;
        if (templateDefinitionVersion.getCustomCharacterBetweenLabels() != null) {
            characterBetweenLabels = templateDefinitionVersion.getCustomCharacterBetweenLabels();
        } else {
            characterBetweenLabels = templateDefinitionVersion.getCharacterBetweenLabels();
        }

        NotificationWorkspaceConfigurationInfo notificationWorkspaceConfigurationInfo = _notificationAdministrationService.getWorkspaceConfigurationInfo(containerId);
        // The workspace configuration for this container is dereferenced directly, so it must
        // exist.
        boolean isSecurityCodeEnabled = notificationWorkspaceConfigurationInfo.isSecurityCodeRequired();
        // An empty code tells removeIdentifiersAndReplaceGeneralKeywords to append no token at
        // all.
        String securityCode = "";
        // The security code is appended to the bodies when the workspace requires it
        if (isSecurityCodeEnabled) {
            // The access id passed to the generator is an empty string on every call from this
            // method.
            String accessId = "";
            // Derived from the item id, the container id, the empty access id and the createdOn
            // text, so createdOn must be non-null when the workspace requires a code. Eight dashes
            // are then appended, turning a code "abc" into "abc--------".
            securityCode = _notificationAdministrationHelper.generateSecurityCode(dynamicItem.getId().toString(), containerId.toString(), accessId, createdOn.toString());
            securityCode += "--------";
        }

        // One map is handed to all three replaceGeneralKeywords calls of this notification, so
        // whatever the template service stores in it is shared between the HTML body, the plain
        // body and the subject.
        Map<String, Object> keywordsWorkingCache = new HashMap<>();

        // Blank bodies are skipped, so no security token is ever appended to an empty body.
        if (StringUtils.isNotBlank(htmlBody)) {
            htmlBody = removeIdentifiersAndReplaceGeneralKeywords(dynamicItem, htmlBody, characterBetweenLabels, securityCode, true, user, keywordsWorkingCache);
        }
        if (StringUtils.isNotBlank(plainTextBody)) {
            plainTextBody = removeIdentifiersAndReplaceGeneralKeywords(dynamicItem, plainTextBody, characterBetweenLabels, securityCode, false, user, keywordsWorkingCache);
        }

        // Remove general keywords
        subject = _notificationTemplateService.replaceGeneralKeywords(_keywordPattern, subject, dynamicItem, false, user, keywordsWorkingCache);
        // Remove labels
        subject = _notificationTemplateService.removeIdentifiersFromKeywords(_labelPattern, subject, null);
        // Remove pairs
        subject = _notificationTemplateService.removeIdentifiersFromKeywords(_pairPattern, subject, characterBetweenLabels);

        // The item definition id is passed to createNotification as the notification's item
        // definition reference.
        long itemDefinitionId = itemDefinitionVersion.getDefinition().getId();

        // With the template's include flag off, an empty list is sent. With it on, the caller's
        // list is passed through unchanged, even when it is null.
        List<String> attachmentsToSend = Lists.newArrayList();
        if (templateDefinitionVersion.getIncludeAttachments()) {
            attachmentsToSend = attachments;
        }

        LOG.debug("Creating notification for dynamicItemId={0} itemDefinitionVersionId={1} templateId={3} templateName={4} with subject={2}", dynamicItem.getId(), itemDefinitionVersion.getId(), subject, templateDefinitionVersion.getId(), templateDefinitionVersion.getTemplateName());

        // This is the same ITEM_NOTIFICATION_CONFIGURATION lookup used by the public plain-text
        // overload, and it supplies the reply-to and from values below.
        ItemNotificationConfigurationInfo workspaceNotificationConfigurationInfo = _configurableObjectService.findSingleObjectByOwnerIdAndType(ConfigurationObjectType.ITEM_NOTIFICATION_CONFIGURATION, ItemNotificationConfigurationInfo.class, itemDefinitionVersion.getDefinition().getId());

        // Tags are stripped only after keyword replacement, because keyword values, including the
        // converted TEXTAREA line breaks, can bring markup into the plain body.
        plainTextBody = _notificationEmailHelper.removeHtmlTags(plainTextBody);

        return _notificationEmailHelper.createNotification(subject, plainTextBody, htmlBody, filteredRecipients, attachmentsToSend, notificationConfigurationInfo, emailImportance, itemDefinitionId, workspaceNotificationConfigurationInfo.getReplyToAddress(), workspaceNotificationConfigurationInfo.getDisplayInFromField());
    }

    private String getReplyToAddress(Map<String, Object> extraValues) {
        if (extraValues.get("Reply Email") != null) {
            return extraValues.get("Reply Email").toString();
        } else {
            return null;
        }
    }

    /**
     * Copies only the three templates and the two separator fields into a new object, so that
     * parseSpecialKeywords changes the copy and not the stored template version.
     */
    private NotificationTemplateDefinitionVersion buildTemplateDefinitionWithParceToTheSpecialKeywords(NotificationTemplateDefinitionVersion templateDefinitionVersion, AggregateDynamicItem dynamicItem) {
        NotificationTemplateDefinitionVersion parceTemplateDefinitionVersion = new NotificationTemplateDefinitionVersion();

        parceTemplateDefinitionVersion.setHtmlTemplate(templateDefinitionVersion.getHtmlTemplate());
        parceTemplateDefinitionVersion.setTextTemplate(templateDefinitionVersion.getTextTemplate());
        parceTemplateDefinitionVersion.setSubjectTemplate(templateDefinitionVersion.getSubjectTemplate());
        parceTemplateDefinitionVersion.setCustomCharacterBetweenLabels(templateDefinitionVersion.getCustomCharacterBetweenLabels());
        parceTemplateDefinitionVersion.setCharacterBetweenLabels(templateDefinitionVersion.getCharacterBetweenLabels());

        // Works on the copy in place. The caller reads the results back through the copy's
        // getters.
        _notificationTemplateService.parseSpecialKeywords(parceTemplateDefinitionVersion, dynamicItem);

        return parceTemplateDefinitionVersion;
    }

    /**
     * Returns the system locale when there is no user. Otherwise it returns the language of the
     * user's system profile, read inside the SYSTEM component context.
     */
    private String getLocaleCode(ApplicationUser user) {
        String localeCode = null;
        if (user == null) {
            localeCode = SystemSessionContext.getSystemLocaleCode();
        } else {
            localeCode = SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.SYSTEM, new SessionContextExecutionCallback<String>() {
                @Override
                public String execute() {
                    return _userManagementService.findUserSystemProfile(user).getLanguage();
                }
            });
        }
        return localeCode;
    }

    /**
     * Sends a preview of mass-email content. Only the first address of a semicolon-separated list
     * is used: "a@x;b@y" sends to "a@x" alone. The preview is always queued with NORMAL
     * importance.
     */
    @Override
    public void sendPreviewEmail(String notificationSubject, String plainTextBody, String htmlBody, String fromAddress, String replyTo, String toAddresses, List<String> attachments) {
        // fromAddress must be non-null but may be blank. A blank value is replaced by the
        // formatted default from name in the system configuration.
        Validate.notNull(toAddresses);
        Validate.notNull(fromAddress);

        NotificationConfigurationInfo notificationConfigurationInfo;

        notificationConfigurationInfo = _notificationAdministrationService.getSystemConfigurationInfo();
        String defaultFromName = fromAddress;
        if (StringUtils.isBlank(defaultFromName)) {
            defaultFromName = notificationConfigurationInfo.getDefaultFromName();
            defaultFromName = _notificationEmailHelper.formatAddress(defaultFromName, notificationConfigurationInfo);
        }
        String[] toAddress = toAddresses.split(";");

        String emailAddress = toAddress[0];
        // The chosen address is formatted with the system configuration before it becomes the
        // single recipient.
        emailAddress = _notificationEmailHelper.formatAddress(emailAddress, notificationConfigurationInfo);

        List<String> recipients = new ArrayList<>();
        recipients.add(emailAddress);

        sendNotification(notificationSubject, plainTextBody, htmlBody, recipients, null, attachments, true, NotificationServiceWrapper.EmailImportance.NORMAL, defaultFromName, replyTo);
    }

    @Override
    public List<String> persistAttachments(List<String> attachments, List<AttachmentByUri> attachmentsByUris) {

        List<String> attachmentsToSave = new ArrayList<>();

        if (attachmentsByUris != null) {
            // Delete removed attachments
            for (AttachmentByUri attachmentByUri : attachmentsByUris) {
                // The kept URI is removed from the caller's list, so the second loop sees only new
                // entries. The list must therefore be non-null and mutable.
                if (attachments.contains(attachmentByUri.getUri())) {
                    attachments.remove(attachmentByUri.getUri());
                    attachmentsToSave.add(attachmentByUri.getUri());
                } else {
                    try {
                        // A stored URI that cannot be parsed is reported as FILE_NOT_FOUND.
                        FileInfo resultInfo = _fileStorageService.deleteFile(new URI(attachmentByUri.getUri()));
                        NopUtils.unused(resultInfo);
                    } catch (URISyntaxException ex) {
                        throw new NotificationServiceException(NotificationServiceErrorCode.FILE_NOT_FOUND, ex);
                    }
                }
            }
        }

        // Save attachments to massEmail folder
        // If attachment does not exist in the notification attachments list, it means that it is a new one.
        // The new ones is in a temporal folder and needs to be moved to the massEmail folder.

        for (String attachment : attachments) {
            // Blank entries are ignored instead of failing URI parsing.
            if (StringUtils.isNotBlank(attachment)) {
                URI uri = null;
                URI fileUri = null;
                try {
                    uri = new URI(attachment);
                } catch (URISyntaxException ex) {
                    throw new NotificationServiceException(NotificationServiceErrorCode.FILE_NOT_FOUND, ex);
                }

                // Retrieve file
                FileInfo tempFileInfo = _fileStorageService.getFileInfo(uri);
                // A missing file info or stream makes Validate throw with the given message,
                // before anything is saved or deleted.
                Validate.notNull(tempFileInfo, "Attachment is not available from the File Storage");
                InputStream inputStream = _fileStorageService.getFile(tempFileInfo);
                Validate.notNull(inputStream, "Attachment file is not available from the File Storage");

                // Save
                String file = _notificationEmailHelper.extractFileName(attachment);

                // A fresh UUID query makes the target URI differ on every save, even for equal
                // file names.
                fileUri = generateUri("massEmail/attachments/", file);
                FileInfo savedFileInfo;
                try {
                    // The stream is closed in finally even if the save throws. A null expiry is
                    // passed, unlike saveTemporaryFile.
                    savedFileInfo = _fileStorageService.saveFileWithoutOverridingExisting(fileUri, null, inputStream);
                } finally {
                    IOUtils.closeQuietly(inputStream);
                }
                NopUtils.unused(savedFileInfo);

                // New URIs are added after the kept ones, so the result lists kept attachments
                // first, in the stored order.
                attachmentsToSave.add(fileUri.toString());

                // Delete temp file
                FileInfo resultInfo = _fileStorageService.deleteFile(tempFileInfo);
                NopUtils.unused(resultInfo);
            }
        }

        return attachmentsToSave;
    }

    @Override
    public URI generateUri(String prefix, String fileName) {
        try {
            return new URI(prefix + fileName + "?" + UUID.randomUUID());
        } catch (URISyntaxException ex) {
            throw new NotificationServiceException(NotificationServiceErrorCode.FILE_NOT_FOUND, ex);
        }
    }

    @Override
    public URI generateTempUri(String fileName) {
        return generateUri("massEmail/attachments/Temp/", fileName);
    }

    @Override
    public List<ScheduledTask> getScheduledTasks() {
        List<ScheduledTask> scheduledTasks = new ArrayList<>();
        for (Notification task : _notificationDao.findAllMassEmails()) {
            scheduledTasks.add(task);
        }
        return scheduledTasks;
    }


    /**
     * Needs the SYSTEM_CONFIGURATION permission. The notification must exist, because its
     * attachments are read right away. Each attachment file is deleted before the notification
     * itself is removed, and true is returned whenever no exception occurs.
     */
    @ValidatePermission(system = SystemPermission.SYSTEM_CONFIGURATION)
    @Override
    public boolean deleteScheduledTask(Long id) {
        Notification scheduledTask = _notificationDao.findById(id);

        // Remove files
        for (AttachmentByUri attachmentByUri : scheduledTask.getAttachmentsByUri()) {

            FileInfo resultInfo = _fileStorageService.deleteFile(URI.create(attachmentByUri.getUri()));
            NopUtils.unused(resultInfo);
        }

        // Remove Reference
        _notificationDao.remove(scheduledTask);

        return true;
    }

    /**
     * Ignores the id and returns true without touching any stored state.
     */
    @Override
    public Boolean cancelNextTaskExecution(Long id) {
        NopUtils.unused(id);
        return true;
    }

    /**
     * Returns an unsaved copy of a notification whose attachments point to newly written file
     * copies, so the copy and the original never share files.
     */
    @Override
    public Notification copy(Long id) {
        Notification notification = _notificationDao.findById(id);

        // Create new Notification copying properties
        Notification notificationCopy = _notificationAdministrationHelper.copyNotificationProperties(notification);

        // Duplicate files
        String fileName = null;
        String uri = null;
        List<AttachmentByUri> attachmentsByUris = new ArrayList<>();
        for (AttachmentByUri attachmentByUri : notification.getAttachmentsByUri()) {
            AttachmentByUri cloneAttachmentByUri = new AttachmentByUri();

            // Retrieve existing file
            uri = attachmentByUri.getUri();

            ByteArrayInputStream clonedFile = null;
            FileInfo fileInfo = _fileStorageService.getFileInfo(URI.create(uri));
            InputStream file = _fileStorageService.getFile(fileInfo);

            // Generate Uri
            fileName = _notificationEmailHelper.extractFileName(uri);
            // Copies are written under the Temp prefix, like fresh uploads, each with its own UUID
            // query.
            URI newUri = generateTempUri(fileName);

            // Clone file
            try {
                // The whole file is read into memory and the source stream is closed in finally.
                // An IOException becomes CANNOT_COPY_MASS_EMAIL carrying the notification name.
                clonedFile = new ByteArrayInputStream(IOUtils.toByteArray(file));
            } catch (IOException ex) {
                throw new NotificationServiceException(NotificationServiceErrorCode.CANNOT_COPY_MASS_EMAIL, new Object[]{notification.getName()}, ex);
            } finally {
                IOUtils.closeQuietly(file);
            }

            // Save new file
            FileInfo savedFileInfo = _fileStorageService.saveFileWithoutOverridingExisting(newUri, null, clonedFile);
            NopUtils.unused(savedFileInfo);

            cloneAttachmentByUri.setUri(newUri.toString());
            // Each cloned attachment points back to the copy, which the copy's attachment list
            // below relies on.
            cloneAttachmentByUri.setNotification(notificationCopy);
            attachmentsByUris.add(cloneAttachmentByUri);
        }
        notificationCopy.setAttachmentsByUri(attachmentsByUris);

        return notificationCopy;
    }

    @Override
    public URI saveTemporaryFile(MultipartFile file) {
        // Save as temporal attachment
        URI uri = this.generateTempUri(FilenameUtils.getBaseName(file.getOriginalFilename()) + "." + FilenameUtils.getExtension(file.getOriginalFilename()));
        try {
            FileInfo savedFileInfo = _fileStorageService.saveFileWithoutOverridingExisting(uri, _expirationTime, file.getInputStream());
            NopUtils.unused(savedFileInfo);
            return uri;
        } catch (IOException ex) {
            // Failing to open the upload stream is reported as UNEXPECTED_ERROR.
            throw new NotificationServiceException(NotificationServiceErrorCode.UNEXPECTED_ERROR, ex);
        }
    }

    @Override
    public Boolean runTask(Long id) {
        NopUtils.unused(id);
        return true;
    }

    @Override
    public List<TicketAlert> findNotSentTicketAlerts() {
        ApplicationUser applicationUser = getCurrentUser();
        if (applicationUser == null) {
            return Lists.newArrayList();
        }

        List<TicketAlert> ticketAlerts = _broadcastService.findNotSentTicketAlerts(applicationUser.getId());

        // filter alerts by user profiles
        Map<Long, Role> userRoles = _broadcastService.getProfiles(applicationUser.getId()).stream()
                .collect(Collectors.toMap(Profile::getDefinitionId, Profile::getRole));

        return ticketAlerts.stream()
                .filter(i -> isUserGranted(i, userRoles))
                .collect(Collectors.toList());
    }

    /**
     * Looks up the user's role for the alert's workspace, and no role there means false. ALL
     * grants any role. ADMINISTRATOR requires the CONTAINER admin type, while AGENT and CUSTOMER
     * compare user types. For example, an AGENT alert in a workspace where the user is a customer
     * returns false.
     */
    private boolean isUserGranted(TicketAlert ticketAlert, Map<Long, Role> userRoles) {
        RoleType roleType = ticketAlert.getRoleType();
        Long workspaceId = ticketAlert.getWorkspaceId();

        Role workspaceRole = userRoles.get(workspaceId);
        if (workspaceRole == null) {
            return false;
        }

        switch (roleType) {
            case ALL:
                return true;
            case ADMINISTRATOR:
                return workspaceRole.getAdminType() == AdministratorType.CONTAINER;
            case AGENT:
                return workspaceRole.getType() == UserType.AGENT;
            case CUSTOMER:
                return workspaceRole.getType() == UserType.CUSTOMER;
            default:
                return false;
        }
    }

    @Override
    public void markAlertsRead(List<Long> ids) {
        ApplicationUser applicationUser = getCurrentUser();

        List<TicketAlert> ticketAlerts = _broadcastService.findTicketAlertsByIds(ids);

        List<Alert> broadcastAlerts = ticketAlerts.stream()
                .map(i -> new Alert(applicationUser, i))
                .collect(Collectors.toList());

        _broadcastService.addAllAlerts(broadcastAlerts);
    }

    /**
     * Role-based entry point. It reads created-on from the unformatted item, formats data with no
     * date format or time zone, filters fields by the role's permissions, and passes a null user.
     * The null user makes the locale fall back to the system locale.
     */
    @Override
    public void sendNotification(AggregateDynamicItem dynamicItem, Map<String, Object> extraValues, long templateDefinitionId, Collection<String> toRecipients, Collection<String> ccRecipients, List<String> attachments, boolean async, EmailImportance emailImportance, Role role, HistoryEventType historyEventType, Long ruleDefinitionId) {

        Validate.notNull(role);
        NopUtils.unused(ccRecipients);

        // Get the create on date time.
        ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService.findDefinitionVersionByDefinitionIdAndStatus(dynamicItem.getDefinitionId(), ItemDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);

        // The active item definition must have a field with the ATTRIBUTE_CREATED_ON role, because
        // it is dereferenced on the next line.
        FieldDefinitionVersion createOnFieldDefVersion = itemDefinitionVersion.findFieldByFieldRole(FieldRole.ATTRIBUTE_CREATED_ON);

        DateTime createdOn = dynamicItem.getDateTimeValueByName(createOnFieldDefVersion.getInternalName());

        // Format data
        AggregateDynamicItem filteredDynamiItem = _notificationEmailHelper.formatData(dynamicItem, null, null);
        filteredDynamiItem = filterData(itemDefinitionVersion, filteredDynamiItem, role);

        // Send notification
        sendNotification(filteredDynamiItem, extraValues, templateDefinitionId, toRecipients, attachments, async, emailImportance, createdOn, null, historyEventType, ruleDefinitionId);
    }

    /**
     * User-based entry point. It formats data with the user's date format and local time zone,
     * filters fields by the user's own permissions, and passes the user on for locale and keyword
     * resolution.
     */
    @Override
    public void sendNotification(AggregateDynamicItem dynamicItem, Map<String, Object> extraValues, long templateDefinitionId, Collection<String> toRecipients, Collection<String> ccRecipients, List<String> attachments, boolean async, EmailImportance emailImportance, ApplicationUser user, HistoryEventType historyEventType, Long ruleDefinitionId) {

        Validate.notNull(user);
        NopUtils.unused(ccRecipients);

        // Get the create on date time.
        ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService.findDefinitionVersionByDefinitionIdAndStatus(dynamicItem.getDefinitionId(), ItemDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);

        FieldDefinitionVersion createOnFieldDefVersion = itemDefinitionVersion.findFieldByFieldRole(FieldRole.ATTRIBUTE_CREATED_ON);

        DateTime createdOn = dynamicItem.getDateTimeValueByName(createOnFieldDefVersion.getInternalName());


        // Get the date format and time zone
        SystemProfile profile = SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.SYSTEM, new SessionContextExecutionCallback<SystemProfile>() {
            @Override
            public SystemProfile execute() {
                return _userManagementService.getSystemProfileByUserId(user.getId());
            }
        });
        String dateFormat = profile.getDateFormat();

        // Format data
        AggregateDynamicItem filteredDynamiItem = _notificationEmailHelper.formatData(dynamicItem, dateFormat, profile.getLocalTimeZone());
        filteredDynamiItem = filterData(itemDefinitionVersion, filteredDynamiItem, user.getId());

        // Send notification
        sendNotification(filteredDynamiItem, extraValues, templateDefinitionId, toRecipients, attachments, async, emailImportance, createdOn, user, historyEventType, ruleDefinitionId);

    }

    /**
     * Protected, so a subclass can replace the role-based field filter without touching the send
     * path.
     */
    protected AggregateDynamicItem filterData(ItemDefinitionVersion itemDefinitionVersion, AggregateDynamicItem filteredDynamiItem, Role role) {
        return SecurityUtils.validateFieldPermissionsOnGet(itemDefinitionVersion, filteredDynamiItem, role);
    }

    /**
     * The primitive id is boxed before being passed to the user-id variant of the permission
     * check.
     */
    protected AggregateDynamicItem filterData(ItemDefinitionVersion itemDefinitionVersion, AggregateDynamicItem filteredDynamiItem, long userId) {
        return SecurityUtils.validateFieldPermissionsOnGet(itemDefinitionVersion, filteredDynamiItem, Long.valueOf(userId));
    }

    /**
     * Applies general keywords, then label identifiers, then pair identifiers, then the token.
     * With code "abc--------", HTML body "Hi" becomes "Hi<br><br>SECURITY_TOKEN=abc--------", and
     * the plain version uses two "\n" instead.
     */
    private String removeIdentifiersAndReplaceGeneralKeywords(AggregateDynamicItem dynamicItem, String bodyText, String characterBetweenLabels, String securityCode, boolean isHtml, ApplicationUser user, Map<String, Object> keywordsWorkingCache) {
        String newBodyText = _notificationTemplateService.replaceGeneralKeywords(_keywordPattern, bodyText, dynamicItem, isHtml, user, keywordsWorkingCache);

        // Remove labels
        newBodyText = _notificationTemplateService.removeIdentifiersFromKeywords(_labelPattern, newBodyText, null);

        // Remove pairs
        newBodyText = _notificationTemplateService.removeIdentifiersFromKeywords(_pairPattern, newBodyText, characterBetweenLabels);

        StringBuilder stringBuilder = new StringBuilder(newBodyText);
        // A null or empty code leaves the text exactly as the keyword steps returned it.
        if (securityCode != null && !securityCode.isEmpty()) {
            if (isHtml) {
                stringBuilder.append("<br>");
                stringBuilder.append("<br>");
            } else {
                stringBuilder.append("\n");
                stringBuilder.append("\n");
            }

            stringBuilder.append("SECURITY_TOKEN");
            stringBuilder.append("=");
            stringBuilder.append(securityCode);
        }
        newBodyText = stringBuilder.toString();
        return newBodyText;
    }

    @Override
    public boolean isNotificationEnabled() {
        NotificationConfigurationInfo notificationConfigurationInfo = _notificationAdministrationService.getSystemConfigurationInfo();
        return notificationConfigurationInfo.isNotificationEnabled();
    }

    @Override
    public boolean isNotificationComplete(Notification notification) {
        boolean isComplete = false;

        long pendingRecipientCount = _notificationRecipientDao.countPendingRecipientsByNotificationId(notification.getId());

        if (pendingRecipientCount == 0L) {
            isComplete = true;
        }

        return isComplete;
    }

    /**
     * Joins recipients with ", ", so ["a@x", "b@y"] gives "a@x, b@y". SURVEY selects the survey
     * key and every other type the notification key. A null event type makes the switch throw
     * NullPointerException.
     */
    private void persistAuditBusinessEvent(HistoryEventType historyEventType, List<String> filteredRecipients, AggregateDynamicItem dynamicItem, Long ruleDefinitionId) {
        String recipients = StringUtils.join(filteredRecipients, ", ");
        String messageKey;
        switch (historyEventType) {
            case SURVEY:
                messageKey = SURVEY_EMAIL_HISTORY_MESSAGE_KEY;
                break;
            default:
                messageKey = NOTIFICATION_EMAIL_HISTORY_MESSAGE_KEY;
        }
        _auditTrailService.auditBusinessEvent(new AuditMessage(messageKey, recipients), dynamicItem, ruleDefinitionId);
    }

    /**
     * Public, and used by the alert and broadcast methods, so replacing it changes which user all
     * of them act for.
     */
    public ApplicationUser getCurrentUser() {
        return SystemSessionContext.getUser();
    }

    @Override
    public String generateBroadcastNotificationMessageForUser(TicketAlert ticketAlert, AggregateDynamicItem dynamicItem) {
        Validate.notNull(ticketAlert);
        ApplicationUser user = getCurrentUser();

        SystemProfile systemProfile = getUserSystemProfile(user);
        // The profile's date format is converted to a date-time format before the item is
        // formatted.
        AggregateDynamicItem filteredDynamicItem = _notificationEmailHelper.formatDateTime(dynamicItem, DateTimeFieldHelper.getDateTimeFormatByDateFormat(systemProfile.getDateFormat()), systemProfile.getLocalTimeZone());

        String textMessage = null;
        BroadcastMessage broadcastMessage = ticketAlert.getBroadcastMessage();
        switch (broadcastMessage.getMessageType()) {
            case TEMPLATE:
                textMessage = getTemplateMessage(broadcastMessage.getMessageTemplateId(), filteredDynamicItem);
                break;
            case SIMPLE_TEXT:
                textMessage = getSimpleTextMessage(broadcastMessage.getMessageText(), filteredDynamicItem);
                break;
            default:
                break;
        }
        return textMessage;
    }

    /**
     * Package-private. The profile lookup runs inside the SYSTEM component context.
     */
    SystemProfile getUserSystemProfile(ApplicationUser user) {
        return SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.SYSTEM, () ->
                _userManagementService.findUserSystemProfile(user));
    }

    /**
     * Wraps the text in a throwaway template so that parseSpecialKeywords can run on it. The
     * "stub" HTML and subject are discarded. An empty separator is passed for pair identifiers.
     */
    String getSimpleTextMessage(String messageBody, AggregateDynamicItem filteredDynamicItem) {
        Validate.notNull(messageBody);
        NotificationTemplateDefinitionVersion template = new NotificationTemplateDefinitionVersion();
        template.setTextTemplate(messageBody);
        // set stubs for the unused templates
        template.setHtmlTemplate("stub");
        template.setSubjectTemplate("stub");

        _notificationTemplateService.parseSpecialKeywords(template, filteredDynamicItem);
        return processPlainTextForBroadcastingInSystemContext(template.getTextTemplate(), filteredDynamicItem, "");
    }

    /**
     * Loads the active template version by definition id without any locale, unlike email
     * templates. It parses special keywords on a copy and uses only the plain-text body.
     */
    String getTemplateMessage(Long templateDefinitionId, AggregateDynamicItem dynamicItem) {
        NotificationTemplateDefinitionVersion templateDefinitionVersion = _containerDefinitionService.getDefinitionVersionByDefinitionIdAndStatus(templateDefinitionId, NotificationTemplateDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);
        NotificationTemplateDefinitionVersion parsedTemplateDefinitionVersion = buildTemplateDefinitionWithParceToTheSpecialKeywords(templateDefinitionVersion, dynamicItem); //Parse Special Keywords
        String plainTextBody = parsedTemplateDefinitionVersion.getTextTemplate();

        String characterBetweenLabels = null;
        if (templateDefinitionVersion.getCustomCharacterBetweenLabels() != null) {
            characterBetweenLabels = templateDefinitionVersion.getCustomCharacterBetweenLabels();
        } else {
            characterBetweenLabels = templateDefinitionVersion.getCharacterBetweenLabels();
        }

        return processPlainTextForBroadcastingInSystemContext(plainTextBody, dynamicItem, characterBetweenLabels);
    }

    // Processes the text within the system component context
    private String processPlainTextForBroadcastingInSystemContext(String textBody, AggregateDynamicItem dynamicItem, String characterBetweenLabels) {
        // The whole broadcast keyword pass, including the item-definition lookup, runs inside the
        // SYSTEM component context.
        return SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.SYSTEM, () ->
                processPlainTextForBroadcasting(textBody, dynamicItem, characterBetweenLabels));
    }

    /**
     * Fills keywords in plain text only. The empty HTML and subject entries satisfy the map keys.
     * Locale and user are null, only literal brackets are handled, and unparsed keywords are not
     * removed. Labels and pairs are stripped before general keywords, the reverse of the email
     * body order.
     */
    private String processPlainTextForBroadcasting(String textBody, AggregateDynamicItem dynamicItem, String characterBetweenLabels) {
        ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService.findDefinitionVersionByDefinitionIdAndStatus(dynamicItem.getDefinitionId(), ItemDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);
        Map<String, String> templates = new HashMap<>();
        templates.put("htmlBody", "");
        templates.put("plainTextBody", textBody);
        templates.put("subject", "");

        templates = _notificationTemplateService.replaceKeywordsOnAllTemplates(templates, dynamicItem, null, itemDefinitionVersion, null, null, KeywordDefinitionType.CHAR_BRACKETS);

        String plainTextBody = templates.get("plainTextBody");
        // Text that is blank after workflow replacement is returned as is, skipping the label,
        // pair and general keyword steps.
        if (StringUtils.isNotBlank(plainTextBody)) {
            plainTextBody = _notificationTemplateService.removeIdentifiersFromKeywords(_labelPattern, plainTextBody, null);
            plainTextBody = _notificationTemplateService.removeIdentifiersFromKeywords(_pairPattern, plainTextBody, characterBetweenLabels);
            Map<String, Object> keywordsWorkingCache = new HashMap<>();
            plainTextBody = _notificationTemplateService.replaceGeneralKeywords(_keywordPattern, plainTextBody, dynamicItem, false, null, keywordsWorkingCache);
        }
        return plainTextBody;
    }

    /**
     * Rewrites line breaks in the item before it reaches a template. TEXTAREA values turn "\n"
     * into "<br>", so "a\nb" becomes "a<br>b". HTMLEDITOR values turn "<p>Hi</p>" into
     * "<br>Hi</br>".
     */
    void replaceNewLineCharactersAndExtraLineSpacing(AggregateDynamicItem filteredDynamicItem, ItemDefinitionVersion itemDefinitionVersion) {
        for (FieldDefinitionVersion fieldVersion : itemDefinitionVersion.findFieldDefinitionVersions()) {
            if (FieldType.TEXTAREA.equals(fieldVersion.getFieldType())) {
                replaceCharacters(filteredDynamicItem, fieldVersion, "\n", "<br>");
            }

            if (FieldType.HTMLEDITOR.equals(fieldVersion.getFieldType())) {
                replaceCharacters(filteredDynamicItem, fieldVersion, "<p>", "<br>");
                replaceCharacters(filteredDynamicItem, fieldVersion, "</p>", "</br>");
            }
        }
    }

    /**
     * A null field value leaves both the field and its journal notes untouched. Otherwise each
     * journal note of that field definition is rewritten, then the field value is stored back as a
     * string. replaceAll treats oldValue as a regex, and none of the three values passed contains
     * a metacharacter.
     */
    private void replaceCharacters(AggregateDynamicItem filteredDynamicItem, FieldDefinitionVersion fieldVersion, String oldValue, String newValue) {
        Object fieldValue = filteredDynamicItem.getDynamicFieldValue(fieldVersion.getInternalName());

        if (fieldValue != null) {

            Long fieldId = fieldVersion.getDefinition().getId();

            for (JournalNote journalNote : filteredDynamicItem.getJournalNotesByField(fieldId)) {

                journalNote.setValue(journalNote.getValue().replaceAll(oldValue, newValue));
            }

            filteredDynamicItem.setDynamicFieldValue(fieldVersion.getInternalName(), fieldValue.toString().replaceAll(oldValue, newValue));
        }
    }

}
