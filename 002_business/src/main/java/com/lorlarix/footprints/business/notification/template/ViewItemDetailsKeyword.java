/*
 * Builds a link for viewing an item in a browser. Both forms look up the active version of the
 * item's definition and ask the URL service for the record's VIEW URL; plain resolution returns
 * that URL alone. HTML resolution wraps it in an anchor whose text is a message translated into
 * the user's profile language, with the definition's external name filling the {0} slot. Either
 * form returns an empty string when the definition has no active version.
 */
package com.lorlarix.footprints.business.notification.template;

import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.url.UrlService;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.usermanagement.SystemProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.rule.operation.action.UrlRecordOperationType;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.translation.Translatable;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationHelper;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.infrastructure.utility.common.MessageFormatUtils;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("ViewItemDetailsKeyword")
public class ViewItemDetailsKeyword extends BaseKeyword implements Translatable {

	private static final String LABEL = "View Item Details";

	private static final KeywordCategory CATEGORY = KeywordCategory.ALL_ITEM_TYPES;

	/**
	 * The annotation registers this format for translation in the notification constants
	 * namespace; the same string is also the key passed to TranslationHelper.
	 */
	@TranslatableSpecification(namespace = TranslationNamespace.NOTIFICATION_CONSTANTS, element = "Click here to view {0} in Browser", usageType = StringUsageType.LABEL)
	private static final String CLICK_TO_VIEW_ITEM_FORMAT = "Click here to view {0} in Browser";

	@Autowired
	private UrlService _urlService;

	@Autowired
	private ContainerDefinitionService _containerDefinitionService;

	@Autowired
	private UserManagementService _userManagementService;

	public ViewItemDetailsKeyword() {
		super(LABEL, CATEGORY);
	}

	@Override
	public KeywordValueResolveType getKeywordValueResolveType() {
		return KeywordValueResolveType.INTERNAL_WITH_DYNAMIC_ITEM;
	}

	@Override
	public String resolveValue(AggregateDynamicItem dynamicItem, ApplicationUser user, Map<String, Object> keywordsWorkingCache) {
		// The user is still passed on to the URL service below; the cache is not read.
		NopUtils.unused(user, keywordsWorkingCache);
		ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService.findDefinitionVersionByDefinitionIdAndStatus(
				dynamicItem.getDefinitionId(), ItemDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);

		// No URL can be built without an active definition version, so the keyword yields empty
		// text.
		if (itemDefinitionVersion != null) {
			return _urlService.getRecordUrl(itemDefinitionVersion, dynamicItem.getId(), UrlRecordOperationType.VIEW, user);
		}

		return "";
	}

	@Override
	public String resolveValueAsHtml(AggregateDynamicItem dynamicItem, ApplicationUser user, Map<String, Object> keywordsWorkingCache) {
		NopUtils.unused(user, keywordsWorkingCache);

		ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService.findDefinitionVersionByDefinitionIdAndStatus(
				dynamicItem.getDefinitionId(), ItemDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);

		if (itemDefinitionVersion != null) {
			String url = _urlService.getRecordUrl(itemDefinitionVersion, dynamicItem.getId(), UrlRecordOperationType.VIEW, user);
			// The locale is looked up only after an active version is found, so the profile lookup
			// is skipped when there is none.
			String localeCode = getLocaleCodeByApplicationUser(user);

			String clickToViewItemFormat = TranslationHelper.getTranslatedLabel(TranslationNamespace.NOTIFICATION_CONSTANTS, CLICK_TO_VIEW_ITEM_FORMAT, localeCode);
			// With the format "Click here to view {0} in Browser" and a definition named Incident,
			// the message becomes "Click here to view Incident in Browser".
			String clickToViewItemMessage = MessageFormatUtils.format(clickToViewItemFormat, itemDefinitionVersion.getExternalName());

			// The URL goes into a double-quoted href attribute and the message becomes the link
			// text.
			return "<a href=\"" + url + "\">" + clickToViewItemMessage + "</a>";
		}

		return "";
	}

	// Falls back to the system locale when there is no user or no profile
	private String getLocaleCodeByApplicationUser(ApplicationUser appUser) {
		// The profile's language value is used directly as the locale code.
		String localeCode;

		if (appUser == null) {
			localeCode = SystemSessionContext.getSystemLocaleCode();
		} else {
			SystemProfile systemProfile = _userManagementService.findUserSystemProfile(appUser);
			if (systemProfile == null) {
				localeCode = SystemSessionContext.getSystemLocaleCode();
			} else {
				localeCode = systemProfile.getLanguage();
			}
		}

		return localeCode;
	}
}
