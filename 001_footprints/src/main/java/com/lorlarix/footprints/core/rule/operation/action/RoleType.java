/*
 * Lists the role kinds a rule action can target. Each constant pairs a fixed integer id (0 to 3)
 * with an English display name and carries its translation key in the annotation. Both values are
 * returned through the TranslatableEnum accessors.
 */
package com.lorlarix.footprints.core.rule.operation.action;

import com.lorlarix.footprints.core.translation.EnumTranslationId;
import com.lorlarix.footprints.core.translation.TranslatableEnum;

public enum RoleType implements TranslatableEnum {
	@EnumTranslationId("rules.roletype.all") ALL(0, "All"),
	@EnumTranslationId("rules.roletype.agent") AGENT(1, "Agent"), 
	@EnumTranslationId("rules.roletype.administrator") ADMINISTRATOR(2, "Administrator"),
	@EnumTranslationId("rules.roletype.customer") CUSTOMER(3, "Customer");
	
	private final Integer _id;
	private final String _displayName;
	
	@Override
	public Integer getId() {
		return _id;
	}

	@Override
	public String getName() {
		return _displayName;
	}
	
	private RoleType(Integer id, String displayName) {
		_id = id;
		_displayName = displayName;
	}

}
