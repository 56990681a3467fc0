/*
 * Supplies a fixed system name to templates; no item, user or cache is needed, and the HTML output
 * equals the plain output.
 */
package com.lorlarix.footprints.business.notification.template;

import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component("SystemNameKeyword")
public class SystemNameKeyword extends BaseKeyword {

	private static final String LABEL = "System Name";
	
	private static final KeywordCategory CATEGORY = KeywordCategory.SYSTEM;

	public SystemNameKeyword() {
		super(LABEL, CATEGORY);
	}
	
	@Override
	public KeywordValueResolveType getKeywordValueResolveType() {
		// Pairs with the cache-only resolve overloads overridden below.
		return KeywordValueResolveType.INTERNAL_WITHOUT_DYNAMIC_ITEM;
	}

	@Override
	public String resolveValue(Map<String, Object> keywordsWorkingCache) {
		NopUtils.unused(keywordsWorkingCache);
		return "Footprints";
	}

	@Override
	public String resolveValueAsHtml(Map<String, Object> keywordsWorkingCache) {
		NopUtils.unused(keywordsWorkingCache);
		// The constant contains no markup characters, so it is returned unescaped.
		return resolveValue(keywordsWorkingCache);
	}
}
