package com.lorlarix.footprints.business.notification.template;

/**
 * What a keyword needs to resolve its value: the item being notified about, nothing, or values
 * supplied from outside.
 */
public enum KeywordValueResolveType {
	INTERNAL_WITH_DYNAMIC_ITEM,
	INTERNAL_WITHOUT_DYNAMIC_ITEM,
	EXTERNAL
}
