/*
 * Declares a template keyword with a label, a localized label, a category and a resolve type, and
 * four resolvers giving plain or HTML text. Each resolver takes a working cache map, and one plain
 * and HTML pair also takes the item and the user.
 */
package com.lorlarix.footprints.business.notification.template;

import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;

import java.util.Map;

/**
 * A keyword of notification templates and the value it resolves to.
 */
public interface Keyword {

	String getLabel();

	String getLocalizedLabel();

	KeywordCategory getCategory();

	KeywordValueResolveType getKeywordValueResolveType();

	String resolveValue(Map<String, Object> keywordsWorkingCache);

	String resolveValueAsHtml(Map<String, Object> keywordsWorkingCache);

	String resolveValue(AggregateDynamicItem dynamicItem, ApplicationUser user, Map<String, Object> keywordsWorkingCache);

	String resolveValueAsHtml(AggregateDynamicItem dynamicItem, ApplicationUser user, Map<String, Object> keywordsWorkingCache);
}
