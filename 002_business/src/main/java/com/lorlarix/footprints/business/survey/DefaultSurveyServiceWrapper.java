/*
 * Bridges rule actions to the survey and notification services. On startup it places itself in the
 * external-service holder qualified as sendSurvey, which is how the rule layer reaches it. Its
 * main job, sendSurveyNotification, sends one survey e-mail per recipient user. When an entry
 * point is given, it first writes a personalized survey link into the shared extraValues map. The
 * remaining methods pass lookups of sent-survey records, definition versions and recipients
 * through to other services, and expose the map keys and keyword labels that callers use when
 * filling extraValues.
 */
package com.lorlarix.footprints.business.survey;

import com.google.common.collect.Multimap;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.history.HistoryEventType;
import com.lorlarix.footprints.business.notification.NotificationService;
import com.lorlarix.footprints.business.notification.administration.NotificationAdministrationHelper;
import com.lorlarix.footprints.business.notification.template.Keyword;
import com.lorlarix.footprints.business.url.UrlService;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.usermanagement.Role;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserType;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.SurveySent;
import com.lorlarix.footprints.core.rule.operation.action.ExternalServiceHolder;
import com.lorlarix.footprints.core.rule.operation.action.NotificationServiceWrapper;
import com.lorlarix.footprints.core.rule.operation.action.SurveyServiceWrapper;
import com.lorlarix.footprints.core.usermanagement.role.UserManagementRoleService;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.MessageFormatUtils;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class DefaultSurveyServiceWrapper implements SurveyServiceWrapper {

    /**
     * Keys read from extraValues for the survey link's entry point and template; callers obtain
     * them through getSurveyEntrypoint and getLocalizedSurveyUrlTemplate, so both sides use the
     * same text.
     */
    private final static String LOCALIZED_SURVEY_URL_TEMPLATE = "Localized survey URL template";
    private final static String SURVEY_ENTRYPOINT = "Survey entrypoint";

    private final static Log LOG = LogFactory.getLog();

    @Autowired
    private SurveyService _surveyService;
    @Autowired
    private NotificationService _notificationService;
    @Autowired
    private NotificationAdministrationHelper _notificationAdministrationHelper;
    @Autowired
    private ContainerDefinitionService _containerDefinitionService;
    @Autowired
    private UrlService _urlService;

    /**
     * Holder for the survey wrapper; this class sets its service only in initialize.
     */
    @Autowired
    @Qualifier("sendSurvey")
    private ExternalServiceHolder<SurveyServiceWrapper> _externalServiceHolder;

    /**
     * Keyword beans injected by name; only their labels are used here, and the URL label doubles
     * as the extraValues key for the formatted survey link.
     */
    @Resource(name = "UrlKeyword")
    private Keyword _urlKeyWord;

    @Resource(name = "ReplyEmailKeyword")
    private Keyword _replyEmailKeyWord;

    @Autowired
    private UserManagementRoleService _userManagementRoleService;

    /**
     * Runs once after injection completes, handing this bean to the holder so code that only sees
     * the holder can call it.
     */
    @PostConstruct
    public void initialize() {
        _externalServiceHolder.setService(this);
    }

    @Override
    public SurveySent getByEmailAndRuleAction(String email,
                                     long ruleActionId) {
        return _surveyService.getByEmailAndRuleAction(email,
                                                      ruleActionId);
    }

    /**
     * Nothing is sent when notifications are disabled; only a warning is logged.
     */
    @Override
    public void sendSurveyNotification(AggregateDynamicItem dynamicItem,
                                    ItemDefinitionVersion itemDefinitionVersion,
                                    Map<String, Object> extraValues,
                                    long templateDefinitionId,
                                    NotificationServiceWrapper.EmailImportance emailImportance,
                                    Multimap<ApplicationUser, String> emailsByUsers,
                                    NotificationServiceWrapper.EmailTypeForSendingToAssignees[] emailTypeForSendingToAssignees,
                                    List<String> ccRecipients,
                                    List<String> attachments,
                                    boolean async,
                                    Long ruleDefinitionId) {
        NopUtils.unused(emailTypeForSendingToAssignees);

        if (_notificationService.isNotificationEnabled()) {
            // Each user key of the multimap yields one notification to all of that user's
            // addresses; a null key is sent under a guest role instead of a user.
            for (Map.Entry<ApplicationUser, Collection<String>> entry : emailsByUsers.asMap().entrySet()) {
                ApplicationUser user = entry.getKey();
                Collection<String> userEmails = entry.getValue();
                // The link is rebuilt for each user and written into the same extraValues map, so
                // each send sees the link for its own user and the caller's map keeps the last one
                // afterwards; the map must therefore be mutable.
                if (extraValues.containsKey(getSurveyEntrypoint())) {
                    fillUrlForExternalValues(extraValues, user);
                }

                if (user == null) {
                    // For a null user, the notification goes out under the first GUEST role of the
                    // container definition owning this item definition version; an empty role list
                    // makes get(0) throw IndexOutOfBoundsException and ends the loop.
                    Long containerId = itemDefinitionVersion.getContainerDefinitionVersion().getDefinition().getId();
                    List<Role> roles = _userManagementRoleService.findRolesByDefinitionIdAndType(containerId, UserType.GUEST);
                    _notificationService.sendNotification(dynamicItem,
                                                                   extraValues,
                                                                   templateDefinitionId,
                                                                   userEmails,
                                                                   ccRecipients,
                                                                   attachments,
                                                                   async,
                                                                   emailImportance,
                                                                   roles.get(0),
                                                                   HistoryEventType.SURVEY,
                                                                   ruleDefinitionId);
                } else {
                    // Known users are passed directly; both branches record the send as a SURVEY
                    // history event with the rule definition id.
                    _notificationService.sendNotification(dynamicItem,
                                                                   extraValues,
                                                                   templateDefinitionId,
                                                                   userEmails,
                                                                   ccRecipients,
                                                                   attachments,
                                                                   async,
                                                                   emailImportance,
                                                                   user,
                                                                   HistoryEventType.SURVEY,
                                                                   ruleDefinitionId);
                }
            }
        } else {
            LOG.warn("Cannot send Survey notification. Notifications are currently disabled.");
        }
    }

    /**
     * Builds the per-user survey link: it resolves the entry point to a full URL for the user,
     * inserts that URL into the localized template, and stores the result under the URL keyword
     * label. Example: with extraValues holding entry point e and template t, the key
     * getUrlKeyword() ends up mapped to MessageFormatUtils.format(t, URL for e and the user).
     */
    private void fillUrlForExternalValues(Map<String, Object> extraValues,
                                          ApplicationUser user) {
        // Both values are cast to String, so a non-String value under either key throws
        // ClassCastException; a missing template passes null to the formatter.
        String entryPoint = (String)extraValues.get(getSurveyEntrypoint());
        String fullSurveyUrl = _urlService.getUrlWithEntryPoint(entryPoint,
                                                                              user);
        String htmlTemplate = (String)extraValues.get(getLocalizedSurveyUrlTemplate());
        String formattedUrl = MessageFormatUtils.format(htmlTemplate,
                                                        fullSurveyUrl);
        extraValues.put(getUrlKeyword(),
                        formattedUrl);
    }

    /**
     * Record persistence passes straight through to SurveyService, which hands it to the DAO.
     */
    @Override
    public SurveySent addSurveySent(SurveySent surveySent) {
        return _surveyService.addSurveySent(surveySent);
    }

    @Override
    public void updateSurveySent(SurveySent surveySent) {
        _surveyService.updateSurveySent(surveySent);
    }

    /**
     * The definition lookups below delegate to ContainerDefinitionService without extra checks.
     */
    @Override
    public ItemDefinitionVersion getItemDefinitionVersionById(long itemDefinitionVersionId) {
        return _containerDefinitionService.getItemDefinitionVersionById(itemDefinitionVersionId);
    }

    @Override
    public DefinitionVersion findActiveVersionByDefinitionId(long definitionId) {
        return _containerDefinitionService.findActiveVersionByDefinitionId(definitionId);
    }

    /**
     * The labels come from the injected keyword beans rather than from constants in this class.
     */
    @Override
    public String getUrlKeyword() {
        return _urlKeyWord.getLabel();
    }

    @Override
    public String getReplyEmailKeyword() {
        return _replyEmailKeyWord.getLabel();
    }

    /**
     * Returns the extraValues key constants that sendSurveyNotification reads.
     */
    @Override
    public String getLocalizedSurveyUrlTemplate() {
        return LOCALIZED_SURVEY_URL_TEMPLATE;
    }

    @Override
    public String getSurveyEntrypoint() {
        return SURVEY_ENTRYPOINT;
    }

    /**
     * Casts the generic active version to ItemDefinitionVersion; if the active version for that id
     * is of another kind, the cast throws ClassCastException.
     */
    @Override
    public ItemDefinitionVersion findActiveItemDefinitionVersionByItemDefinitionId(Long itemDefinitionId) {
        return (ItemDefinitionVersion)_containerDefinitionService.findActiveVersionByDefinitionId(itemDefinitionId);
    }

    /**
     * Unlike the method above, asks the service for an ACTIVE version of the ItemDefinitionVersion
     * class directly, so no cast is needed.
     */
    @Override
    public ItemDefinitionVersion findActiveItemDefinitionVersionByDefinitionId(Long definitionId) {
        return _containerDefinitionService.findDefinitionVersionByDefinitionIdAndStatus(definitionId,
                                                                                        ItemDefinitionVersion.class,
                                                                                        DefinitionVersionStatus.ACTIVE);
    }

    /**
     * Returns the recipients the helper keeps after filtering against the system and the given
     * workspace.
     */
    @Override
    public List<String> validateRecipientsOnSystemAndWorkspace(Collection<String> recipients,
                                                               long workspaceId) {
        return _notificationAdministrationHelper.filterRecipientsOnSystemAndWorkspace(recipients,
                                                                                      workspaceId);
    }

    /**
     * Maps a draft notification template version id back to its definition id.
     */
    @Override
    public Long findNotificationTemplateDefinitionIdByDraftDefinitionVersionId(Long draftNotificationTemplateDefinitionVersionId) {
        return _containerDefinitionService.findDefinitionIdByDefinitionVersionId(draftNotificationTemplateDefinitionVersionId);
    }
}
