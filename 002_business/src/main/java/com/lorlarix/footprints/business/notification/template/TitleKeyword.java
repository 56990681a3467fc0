/*
 * Supplies an item's title to templates from the field with the TITLE role, read through the
 * administration helper. The HTML form passes that text through a private escaper identical to the
 * status keyword's, so characters such as < or & in a title show as text.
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

@Component("TitleKeyword")
public class TitleKeyword extends BaseKeyword {

	private static final String LABEL = "Title";
	
	private static final KeywordCategory CATEGORY = KeywordCategory.ALL_ITEM_TYPES;

	@Autowired
	private NotificationAdministrationHelper _notificationHelper;
	
	public TitleKeyword() {
		super(LABEL, CATEGORY);
	}

	@Override
	public KeywordValueResolveType getKeywordValueResolveType() {
		return KeywordValueResolveType.INTERNAL_WITH_DYNAMIC_ITEM;
	}

	@Override
	public String resolveValue(AggregateDynamicItem dynamicItem, ApplicationUser user, Map<String, Object> keywordsWorkingCache) {
		NopUtils.unused(user, keywordsWorkingCache);
		// Only the item matters; the user and cache are ignored.
		return _notificationHelper.getFieldValueByFieldRole(FieldRole.TITLE, dynamicItem);
	}
		
	@Override
	public String resolveValueAsHtml(AggregateDynamicItem dynamicItem, ApplicationUser user, Map<String, Object> keywordsWorkingCache) {
		// A null from the helper stays null after escaping.
		return escapeHtml(resolveValue(dynamicItem, user, keywordsWorkingCache));
	}

	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder escaped = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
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
