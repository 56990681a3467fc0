/*
 * Supplies the current time from the system time service to templates, without needing an item;
 * plain and HTML forms return identical text.
 */
package com.lorlarix.footprints.business.notification.template;

import com.lorlarix.footprints.core.systemtime.SystemTimeService;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("SystemTimeKeyword")
public class SystemTimeKeyword extends BaseKeyword {

	private static final String LABEL = "System Time";
	
	private static final KeywordCategory CATEGORY = KeywordCategory.SYSTEM;

	@Autowired
	private SystemTimeService _systemTimeService;

	public SystemTimeKeyword() {
		super(LABEL, CATEGORY);
	}

	@Override
	public KeywordValueResolveType getKeywordValueResolveType() {
		return KeywordValueResolveType.INTERNAL_WITHOUT_DYNAMIC_ITEM;
	}

	@Override
	public String resolveValue(Map<String, Object> keywordsWorkingCache) {
		NopUtils.unused(keywordsWorkingCache);
		// No explicit format or time zone is applied here; the text is whatever toString of the
		// converted date produces.
		return _systemTimeService.getCurrentUtcDateTime().toDate().toString();
	}

	@Override
	public String resolveValueAsHtml(Map<String, Object> keywordsWorkingCache) {
		NopUtils.unused(keywordsWorkingCache);
		// Returned unescaped, exactly as the plain form.
		return resolveValue(keywordsWorkingCache);
	}
}
