/*
 * Resolves a per-item keyword to the journal history of the item's description field, formatted
 * for the recipient. createEmailBody reads the user's date pattern and time zone and the active
 * definition's DESCRIPTION field. It then takes the journal notes already on the item, or loads
 * them through JournalManager. generateEmailBody writes one entry per note with its local
 * timestamp, author name and text, escaping names and text and adding "<br>" and "<hr>" markup for
 * HTML. Unlike sibling keywords, the user argument is used here.
 */
package com.lorlarix.footprints.business.notification.template;

import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.notification.NotificationEmailHelper;
import com.lorlarix.footprints.business.notification.administration.NotificationAdministrationHelper;
import com.lorlarix.footprints.core.dataaccess.JournalManager;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.JournalNote;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.usermanagement.UserUtils;
import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("AllDescriptionsKeyword")
public class AllDescriptionsKeyword extends BaseKeyword {
	private static final String LABEL = "All Descriptions";
	private static final KeywordCategory CATEGORY = KeywordCategory.ALL_ITEM_TYPES;

	@Autowired
	private ContainerDefinitionService _containerDefinitionService;
	@Autowired
	private JournalManager _journalManager;
	@Autowired
	private NotificationEmailHelper _notificationEmailHelper;
	@Autowired
	private NotificationAdministrationHelper _notificationHelper;

	public AllDescriptionsKeyword() {
		super(LABEL, CATEGORY);
	}

	@Override
	public KeywordValueResolveType getKeywordValueResolveType() {
		return KeywordValueResolveType.INTERNAL_WITH_DYNAMIC_ITEM;
	}

	@Override
	public String resolveValue(AggregateDynamicItem dynamicItem, ApplicationUser user,
			Map<String, Object> keywordsWorkingCache) {
		// The user is kept, unlike the cache, because it decides the date pattern and time zone of
		// each entry.
		NopUtils.unused(keywordsWorkingCache);

		return createEmailBody(dynamicItem, false, user);
	}

	@Override
	public String resolveValueAsHtml(AggregateDynamicItem dynamicItem, ApplicationUser user,
			Map<String, Object> keywordsWorkingCache) {
		NopUtils.unused(keywordsWorkingCache);

		return createEmailBody(dynamicItem, true, user);
	}

	/**
	 * Returns "" in two cases: the helper finds no description value on the item, or the active
	 * definition has no DESCRIPTION-role field.
	 */
	private String createEmailBody(AggregateDynamicItem dynamicItem, boolean isHtml, ApplicationUser user) {
		Object descriptionField = _notificationHelper.getDynamicItemFieldByFieldRole(FieldRole.DESCRIPTION, dynamicItem);
		if (descriptionField == null) {
			return "";
		}
		// The user's date pattern gets a time suffix. For example, "MM/dd/yyyy" becomes
		// "MM/dd/yyyy hh:mm a".
		String dateFormat = _notificationEmailHelper.getUserDateFormat(user) + " hh:mm a";
		// The time zone is chosen by the helper from both the user and the item, and every note's
		// creation time is converted into it.
		DateTimeZone timeZone = _notificationEmailHelper.getUserTimeZone(user, dynamicItem);
		ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService
				.findDefinitionVersionByDefinitionIdAndStatus(dynamicItem.getDefinitionId(),
						ItemDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);
		FieldDefinitionVersion fieldDefinitionVersion = itemDefinitionVersion
				.findFieldByFieldRole(FieldRole.DESCRIPTION);
		List<JournalNote> journalValues = null;

		if (fieldDefinitionVersion != null) {
			// Use the journals already on the item only when all of them were loaded (no limit)
			if (dynamicItem.getDependencyFilter() != null
					&& dynamicItem.getDependencyFilter().isLoadingJournalingFields()
					&& dynamicItem.getDependencyFilter().getJournalingLimit() == -1) {
				// Notes on the item are keyed by the field's definition id, reached through
				// getDefinition(), not by the field version's id.
				journalValues = dynamicItem.getJournalNotesByField(fieldDefinitionVersion.getDefinition().getId());
			} else {
				// Loads from storage whenever the item's notes may be absent or partial. That
				// covers a null filter, a filter that skips journaling fields, or any limit other
				// than -1, such as 5.
				journalValues = _journalManager.loadJournals(itemDefinitionVersion, dynamicItem.getId(),
						fieldDefinitionVersion);
			}

			return generateEmailBody(journalValues, dateFormat, timeZone, isHtml);
		}

		return "";
	}

	/**
	 * Each note becomes "<date> | <name>: ", the break, the note text and two breaks. HTML adds
	 * "<hr>" after every note. Example: author "jsmith" with text "Fixed" gives "<date> | jsmith:
	 * \nFixed\n\n". An empty collection gives "". The date string itself is not escaped.
	 */
	private String generateEmailBody(Collection<JournalNote> journalValues, String dateFormat, DateTimeZone timeZone,
			boolean isHtml) {
		String newLine = "\n";
		if (isHtml) {
			newLine = "<br>";
		}

		StringBuilder emailBody = new StringBuilder();
		for (JournalNote journalNote : journalValues) {
			// The creation time is moved into the recipient's zone before formatting, so the
			// "hh:mm a" part shows their local time.
			DateTime dateTime = DateTimeZoneUtils.convertDateTimeTimeZone(journalNote.getCreationDate(), timeZone);
			String dateString = DateTimeZoneUtils.convertDateTimeToString(dateFormat, dateTime);
			// The author name comes from the note's stored user id, so it reflects the user record
			// at send time, not at note creation.
			String username = UserUtils.getAnyUserNameByIdUnsecured(journalNote.getUserId());
			emailBody.append(dateString).append(" | ").append(encode(username, isHtml)).append(": ")
					.append(newLine).append(encode(journalNote.getValue(), isHtml))
					.append(newLine).append(newLine);

			if (isHtml) {
				emailBody.append("<hr>");
			}
		}

		return emailBody.toString();
	}

	/**
	 * This escapes the author name and note text only when HTML is requested.
	 */
	private static String encode(String value, boolean isHtml) {
		return isHtml ? StringEscapeUtils.escapeHtml4(value) : value;
	}
}
