/*
 * Lists the roles a field can play in its item, each with a translation key and an English label.
 * getId returns the constant name, which is how a role is stored. getName returns the label.
 * getTranslatedName passes the constant to EnumTranslationHelper, which sits next to the
 * EnumTranslationId keys in the translation package.
 */
package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.core.translation.EnumTranslationHelper;
import com.lorlarix.footprints.core.translation.EnumTranslationId;
import com.lorlarix.footprints.core.translation.TranslatableEnum;

/**
 * The role a field plays in its item; stored by constant name in the field's "fieldRole" setting.
 */
public enum FieldRole implements TranslatableEnum {
	/**
	 * Each key is "FieldRoleEnum." followed by the constant name, and a new constant needs a
	 * matching key and label.
	 */
	@EnumTranslationId("FieldRoleEnum.ITEM_NUMBER")
	ITEM_NUMBER("Item Number"),
	@EnumTranslationId("FieldRoleEnum.TITLE")
	TITLE("Title"),
	@EnumTranslationId("FieldRoleEnum.DESCRIPTION")
	DESCRIPTION("Description"),
	@EnumTranslationId("FieldRoleEnum.STATUS")
	STATUS("Status"),
	@EnumTranslationId("FieldRoleEnum.PRIORITY")
	PRIORITY("Priority"),
	@EnumTranslationId("FieldRoleEnum.ATTRIBUTE_CREATED_BY")
	ATTRIBUTE_CREATED_BY("Created By"),
	@EnumTranslationId("FieldRoleEnum.ATTRIBUTE_CREATED_ON")
	ATTRIBUTE_CREATED_ON("Created On"),
	@EnumTranslationId("FieldRoleEnum.ATTRIBUTE_UPDATED_BY")
	ATTRIBUTE_UPDATED_BY("Updated By"),
	@EnumTranslationId("FieldRoleEnum.ATTRIBUTE_UPDATED_ON")
	ATTRIBUTE_UPDATED_ON("Updated On"),
	@EnumTranslationId("FieldRoleEnum.ASSIGNMENT")
	ASSIGNMENT("Assignment"),
	@EnumTranslationId("FieldRoleEnum.IS_GLOBAL")
	IS_GLOBAL("Is Global"),
	@EnumTranslationId("FieldRoleEnum.COLOR")
	COLOR("Color"),
	@EnumTranslationId("FieldRoleEnum.ICON_NAME")
	ICON_NAME("Icon Name"),
	@EnumTranslationId("FieldRoleEnum.NAME")
	NAME("Name"),
	@EnumTranslationId("FieldRoleEnum.EMAIL")
	EMAIL("Email"),
	@EnumTranslationId("FieldRoleEnum.DISPLAYNAME_FIRST")
	DISPLAYNAME_FIRST("First Name"),
	@EnumTranslationId("FieldRoleEnum.DISPLAYNAME_LAST")
	DISPLAYNAME_LAST("Last Name"),
	@EnumTranslationId("FieldRoleEnum.DEVICE_ID")
	DEVICE_ID("Device ID"),
	@EnumTranslationId("FieldRoleEnum.ADDED_BY")
	ADDED_BY("Added By"),
	@EnumTranslationId("FieldRoleEnum.DATE_ADDED")
	DATE_ADDED("Date Added"),
	@EnumTranslationId("FieldRoleEnum.CRITICALITY")
	CRITICALITY("Criticality"),
	@EnumTranslationId("FieldRoleEnum.USEFULNESS_POPULARITY")
	USEFULNESS_POPULARITY("Usefulness Popularity"),
	@EnumTranslationId("FieldRoleEnum.QUICK_TEMPLATE")
	QUICK_TEMPLATE("Quick Template"),
	/**
	 * The SERVICE_PORTFOLIO_ roles below follow the same key and label pattern as the roles above.
	 */
	@EnumTranslationId("FieldRoleEnum.SERVICE_PORTFOLIO_TARGET_DATE")
	SERVICE_PORTFOLIO_TARGET_DATE("Service Portfolio Target Date"),
	@EnumTranslationId("FieldRoleEnum.SERVICE_PORTFOLIO_SCHEDULE")
	SERVICE_PORTFOLIO_SCHEDULE("Service Portfolio Schedule"),
	@EnumTranslationId("FieldRoleEnum.SERVICE_PORTFOLIO_TRIGGER_DATE")
	SERVICE_PORTFOLIO_TRIGGER_DATE("Service Portfolio Trigger Date"),
	@EnumTranslationId("FieldRoleEnum.SERVICE_PORTFOLIO_TARGET_VALUE")
	SERVICE_PORTFOLIO_TARGET_VALUE("Service Portfolio Target Value"),
	@EnumTranslationId("FieldRoleEnum.SERVICE_PORTFOLIO_TARGET_UNIT")
	SERVICE_PORTFOLIO_TARGET_UNIT("Service Portfolio Target Unit"),
	@EnumTranslationId("FieldRoleEnum.SERVICE_PORTFOLIO_ON_HOLD_TIME")
	SERVICE_PORTFOLIO_ON_HOLD_TIME("Service Portfolio On Hold Time"),
	@EnumTranslationId("FieldRoleEnum.SERVICE_PORTFOLIO_ON_HOLD_STARTED")
	SERVICE_PORTFOLIO_ON_HOLD_STARTED("Service Portfolio On Hold Started"),
	@EnumTranslationId("FieldRoleEnum.SERVICE_PORTFOLIO_TARGET_TYPE")
	SERVICE_PORTFOLIO_TARGET_TYPE("Service Portfolio Target Type");

	/**
	 * English label fixed per constant; it is distinct from name(), which getId returns.
	 */
	private final String _name;

	FieldRole(final String name) {
		_name = name;
	}

	@Override
	public String getId() {
		// The constant name is the stored id, so renaming a constant changes the id that getId
		// returns.
		return name();
	}

	@Override
	public String getName() {
		// Returns the English label given in the constructor, for example "Created By" for
		// ATTRIBUTE_CREATED_BY.
		return _name;
	}

	public String getTranslatedName() {
		// The lookup is delegated to EnumTranslationHelper with this constant.
		return EnumTranslationHelper.getTranslatedName(this);
	}
}
