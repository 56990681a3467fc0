package com.lorlarix.footprints.business.notification.template;

/**
 * The group a notification keyword is listed in.
 */
public enum KeywordCategory {
	SYSTEM,
	WORKSPACE,
	ALL_ITEM_TYPES,
	CHANGE_MANAGEMENT
}
