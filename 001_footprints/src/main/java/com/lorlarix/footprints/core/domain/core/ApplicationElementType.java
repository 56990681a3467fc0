/*
 * Four element kinds; only LOCALIZED_COLUMN_VALUE defaults to non-internal.
 */
package com.lorlarix.footprints.core.domain.core;

public enum ApplicationElementType {

	UI_ELEMENT,
	ERROR_CODE,
	LOCALIZED_COLUMN_VALUE,
	CFG_SETTING_ELEMENT
	
}
