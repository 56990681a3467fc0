/*
 * Lists the period units, months or days, for a send-survey probability setting. Each constant is
 * backed by a non-null display string that getName returns.
 */
package com.lorlarix.footprints.core.rule.operation.action;

import com.lorlarix.footprints.core.translation.EnumTranslationId;
import com.lorlarix.footprints.core.translation.TranslatableEnum;

import org.apache.commons.lang3.Validate;

public enum SendSurveyProbabilityPeriodType implements TranslatableEnum{
	@EnumTranslationId("rules.sendsurveyprobabilityperiodtype.months") MONTHS("Months"), 
	@EnumTranslationId("rules.sendsurveyprobabilityperiodtype.days") DAYS("Days");
	
	private String _type;
	private SendSurveyProbabilityPeriodType(String type){
		Validate.notNull(type);
		_type = type;
	}
	
	public static SendSurveyProbabilityPeriodType getByName(String name) {
		// Matches the display string exactly and is case-sensitive, so "Days" returns DAYS but
		// "days" or null returns null.
		for (SendSurveyProbabilityPeriodType period: values()) {
			if (period.getName().equals(name)) {
				return period;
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
