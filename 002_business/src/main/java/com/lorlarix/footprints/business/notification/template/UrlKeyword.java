/*
 * Declares a URL keyword whose value is not produced in this class: it reports EXTERNAL resolution
 * and overrides no resolve method.
 */
package com.lorlarix.footprints.business.notification.template;

import org.springframework.stereotype.Component;

@Component("UrlKeyword")
public class UrlKeyword extends BaseKeyword {

	private static final String LABEL = "URL";
	
	private static final KeywordCategory CATEGORY = KeywordCategory.SYSTEM;

	public UrlKeyword() {
		super(LABEL, CATEGORY);
	}

	@Override
	public KeywordValueResolveType getKeywordValueResolveType() {
		return KeywordValueResolveType.EXTERNAL;
	}
}
