/*
 * Declares what a send-survey rule action needs from the wider system. It covers sending the
 * survey notification and storing or finding records of surveys already sent. It also covers
 * resolving item and definition versions, reading the keywords and URL pieces used to build survey
 * links, and checking recipients against the system and workspace.
 */
package com.lorlarix.footprints.core.rule.operation.action;

import com.google.common.collect.Multimap;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.SurveySent;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface SurveyServiceWrapper {
	/**
	 * Takes the item being processed and the row returned by the action's precondition SQL as a
	 * column-to-value map. It also takes the importance, an assignee multimap of users to strings,
	 * explicit to and cc lists, a flag for adding the current user, and a notification template
	 * id. The template id is a boxed Long.
	 */
	public void sendSurveyNotification(AggregateDynamicItem aggregateDynamicItem, ItemDefinitionVersion definitionVersion,
	           									Map<String, Object> resultFromPreconditionSQL, long actionDefinitionVersionId,
	           									NotificationServiceWrapper.EmailImportance importance, Multimap<ApplicationUser, String> assigneesField,
	           									NotificationServiceWrapper.EmailTypeForSendingToAssignees[] fieldsToUpdateForSendingEmailTo,
	           									List<String> recipients, List<String> ccRecipients, boolean includeCurrentUser, Long notificationTemplateId);

	/**
	 * Keyed on the pair of recipient email and rule action id, so a caller can look for an earlier
	 * send to the same address by the same action. It can then decide between addSurveySent and
	 * updateSurveySent.
	 */
	public SurveySent getByEmailAndRuleAction(String email, long ruleActionId);

	public SurveySent addSurveySent(SurveySent surveySent);

	public void updateSurveySent(SurveySent surveySent);

	public ItemDefinitionVersion getItemDefinitionVersionById(long itemDefinitionId);
	
	public DefinitionVersion findActiveVersionByDefinitionId(long itemDefinitionId);

	public String getUrlKeyword();

	public String getReplyEmailKeyword();

	public String getLocalizedSurveyUrlTemplate();

	public String getSurveyEntrypoint();

	/**
	 * This lookup and the one below both return an active ItemDefinitionVersion. They differ in
	 * whether the key is an item definition id or a definition id.
	 */
	public ItemDefinitionVersion findActiveItemDefinitionVersionByItemDefinitionId(Long itemDefinitionId);

	public ItemDefinitionVersion findActiveItemDefinitionVersionByDefinitionId(Long definitionId);

	/**
	 * Takes the recipients that are not registered, together with the tracking item they concern,
	 * and returns a list of strings.
	 */
	public List<String> validateRecipientsOnSystemAndWorkspace(Collection<String> notRegisteredRecipients, long trackingItemId);

	public Long findNotificationTemplateDefinitionIdByDraftDefinitionVersionId(Long notificationTemplateVersionId);

}
