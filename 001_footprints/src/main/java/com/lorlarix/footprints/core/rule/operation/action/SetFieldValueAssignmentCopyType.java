/*
 * Lists how a set-field-value action applies selected users to an assignment field. One mode adds
 * the users next to the current assignees, and the other removes all assignees first. Each mode
 * has an integer id and an English sentence as its name.
 */
package com.lorlarix.footprints.core.rule.operation.action;

import com.lorlarix.footprints.core.translation.EnumTranslationId;
import com.lorlarix.footprints.core.translation.TranslatableEnum;

public enum  SetFieldValueAssignmentCopyType implements TranslatableEnum {
	
	@EnumTranslationId("rules.setfieldvalueassignmentcopytype.addselected") ADD_SELECTED(0, "Add selected users as Assignees if they are not already assigned"),
	@EnumTranslationId("rules.setfieldvalueassignmentcopytype.reassign") RE_ASSIGN(1, "Reassign to selected users after unassigning all existing users");
	
	private final Integer _id;
	private final String _name;
	
	private SetFieldValueAssignmentCopyType(Integer id, String name){
		_id = id;
		_name = name;
	}
	
	
	/**
	 * Matches the whole English sentence, so the caller must pass the exact label text. Any other
	 * input, null included, returns null.
	 */
	public static SetFieldValueAssignmentCopyType getByName(String name) {
		for (SetFieldValueAssignmentCopyType colorType: values()) {
			if (colorType.getName().equals(name)) {
				return colorType;
			}
		}
		return null;
	}
	
	@Override
	public Integer getId() {
		return _id;
	}

	@Override
	public String getName() {
		return _name;
	}

}
