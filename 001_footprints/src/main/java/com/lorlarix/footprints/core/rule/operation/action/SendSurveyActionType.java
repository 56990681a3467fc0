/*
 * Lists the two ways a send-survey action can choose recipients. Each constant has a non-null
 * display string, checked by Validate in the constructor, and a translation key in its annotation.
 */
package com.lorlarix.footprints.core.rule.operation.action;

import com.lorlarix.footprints.core.translation.EnumTranslationId;
import com.lorlarix.footprints.core.translation.TranslatableEnum;

import org.apache.commons.lang3.Validate;

/**
 * Action types of the send survey action.
 */
public enum SendSurveyActionType implements TranslatableEnum{
	@EnumTranslationId("rules.sendsurveyactiontype.specifiedemailaddresses") SPECIFIED_EMAIL_ADDRESSES("Specified Email Address"), 
	@EnumTranslationId("rules.sendsurveyactiontype.contact") CONTACT("Contact");

	private String _name;
	
	private SendSurveyActionType(String name) {
		Validate.notNull(name);
		_name = name;
	}
	
	/**
	 * Compares against the display string, not the constant name, so "Contact" finds CONTACT but
	 * "CONTACT" does not. An unknown or null name falls through the loop and returns null.
	 */
	public static SendSurveyActionType getByName(String name) {
		for (SendSurveyActionType type: values()) {
			if (type.getName().equals(name)) {
				return type;
			}
		}
		return null;
	}

	@Override
	public String getId() {
		return name();
	}

	@Override
	public String getName() {
		return _name;
	}
}
