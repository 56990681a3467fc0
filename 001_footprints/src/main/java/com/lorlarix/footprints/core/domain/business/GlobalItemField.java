package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.core.domain.DynamicItem;
import com.lorlarix.footprints.core.domain.business.helper.FieldsDefinitionHelper;

/**
 * The global flag of an item: the field with role {@link FieldRole#IS_GLOBAL} holds "Yes" for a
 * global item and "" otherwise.
 */
public final class GlobalItemField {

	public static final String GLOBAL_VALUE = "Yes";

	public static final String NOT_GLOBAL_VALUE = "";

	private GlobalItemField() {
	}

	/**
	 * The internal name of the item's global field, or null when it has none.
	 */
	public static String getGlobalFieldInternalName(ItemDefinitionVersion itemDefinitionVersion) {
		return FieldsDefinitionHelper.getFieldInternalNameByRole(itemDefinitionVersion, FieldRole.IS_GLOBAL);
	}

	public static boolean isItemGlobal(DynamicItem item, ItemDefinitionVersion itemDefinitionVersion) {
		String internalName = getGlobalFieldInternalName(itemDefinitionVersion);
		return internalName != null && GLOBAL_VALUE.equals(item.getDynamicFieldValue(internalName));
	}

	public static Object getValue(boolean global) {
		return global ? GLOBAL_VALUE : NOT_GLOBAL_VALUE;
	}
}
