/*
 * Supplies an item's number to templates by reading the field with the ITEM_NUMBER role through
 * the administration helper. Unlike the status and title keywords, the HTML form returns this text
 * without escaping.
 */
package com.lorlarix.footprints.business.notification.template;

import com.lorlarix.footprints.business.notification.administration.NotificationAdministrationHelper;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("TicketNumberKeyword")
public class TicketNumberKeyword extends BaseKeyword {

	/**
	 * This label uses an underscore, unlike the spaced labels of the other keywords.
	 */
	private static final String LABEL = "Ticket_Number";
	
	private static final KeywordCategory CATEGORY = KeywordCategory.ALL_ITEM_TYPES;

	@Autowired
	private NotificationAdministrationHelper _notificationHelper;
	
	public TicketNumberKeyword() {
		super(LABEL, CATEGORY);
	}

	@Override
	public KeywordValueResolveType getKeywordValueResolveType() {
		return KeywordValueResolveType.INTERNAL_WITH_DYNAMIC_ITEM;
	}

	@Override
	public String resolveValue(AggregateDynamicItem dynamicItem, ApplicationUser user, Map<String, Object> keywordsWorkingCache) {
		NopUtils.unused(user, keywordsWorkingCache);
		// Depends only on the item; the user and working cache are ignored.
		return _notificationHelper.getFieldValueByFieldRole(FieldRole.ITEM_NUMBER, dynamicItem);
	}
		
	@Override
	public String resolveValueAsHtml(AggregateDynamicItem dynamicItem, ApplicationUser user, Map<String, Object> keywordsWorkingCache) {
		// Delegates to the plain form, so the value is inserted into HTML exactly as it is.
		return resolveValue(dynamicItem, user, keywordsWorkingCache);
	}
}
