/*
 * Lists the three importance levels a send-survey action can use, each backed by a non-null
 * display string. The constructor enforces that string with Validate, and getType and getName both
 * return it.
 */
package com.lorlarix.footprints.core.rule.operation.action;

import com.lorlarix.footprints.core.translation.EnumTranslationId;
import com.lorlarix.footprints.core.translation.TranslatableEnum;

import org.apache.commons.lang3.Validate;

public enum SendSurveyImportanceLevelType  implements TranslatableEnum{
	@EnumTranslationId("rules.sendsurveyimportanceleveltype.low") LOW("Low"), 
	@EnumTranslationId("rules.sendsurveyimportanceleveltype.normal") NORMAL("Normal"), 
	@EnumTranslationId("rules.sendsurveyimportanceleveltype.high") HIGH("High");
	
	public String getType() {
		return _type;
	}
	private String _type;

	private SendSurveyImportanceLevelType(String type) {
		Validate.notNull(type);
		
		_type = type;
	}
	
	/**
	 * Looks up by the display string returned by getType, so "High" gives HIGH while "HIGH" or
	 * null gives null.
	 */
	public static SendSurveyImportanceLevelType getByName(String name) {
		for (SendSurveyImportanceLevelType level: values()) {
			if (level.getType().equals(name)) {
				return level;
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
		return _type;
	}
}
