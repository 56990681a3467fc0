/*
 * Lists the four modes of a set-field-value action: set a literal value, copy from another field,
 * copy one field from a linked record, or copy all fields from a linked record. Each mode has a
 * fixed integer id and an English label.
 */
package com.lorlarix.footprints.core.rule.operation.action;

import com.lorlarix.footprints.core.translation.EnumTranslationId;
import com.lorlarix.footprints.core.translation.TranslatableEnum;

public enum SetFieldValueActionType implements TranslatableEnum{
	/**
	 * The ids run 0 to 3 in declaration order, and the labels are the strings getByName matches.
	 */
	@EnumTranslationId("rules.setfieldvalueactiontype.immvalue") IMM_VALUE(0, "Set field value"),
	@EnumTranslationId("rules.setfieldvalueactiontype.copy") COPY(1, "Copy from another field"),
	@EnumTranslationId("rules.setfieldvalueactiontype.copylinked") COPY_LINKED(2, "Copy field value from linked"),
	@EnumTranslationId("rules.setfieldvalueactiontype.alllinked") ALL_LINKED(3, "Copy all fields from linked");

	private final Integer _id;
	private final String _name;
	
	private SetFieldValueActionType(Integer id, String name){
		_id = id;
		_name = name;
	}

	@Override
	public Integer getId() {
		return _id;
	}

	@Override
	public String getName() {
		return _name;
	}
	
	public static SetFieldValueActionType getByName(String name) {
		// Finds a mode by its full English label, so "Copy from another field" gives COPY. Any
		// other string, including null, returns null.
		for (SetFieldValueActionType actionType: values()) {
			if (actionType.getName().equals(name)) {
				return actionType;
			}
		}
		return null;
	}
}
