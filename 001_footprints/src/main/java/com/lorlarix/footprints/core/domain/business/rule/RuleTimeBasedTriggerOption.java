/*
 * Lists five time-based trigger schedules and builds a seven-field cron string for each from up to
 * five caller-supplied values. getCronExpression fills gaps from
 * RuleTimeBasedJobsConstants.CRON_DEFAULT_VALUES, then places the values in fields according to
 * the constant it is called on. Each constant also carries a TriggerType, a frequency of 1 and
 * sub-menu elements naming the time units it uses, and getSubMenuElements hands these out as a
 * copy.
 */
package com.lorlarix.footprints.core.domain.business.rule;

import com.lorlarix.footprints.core.domain.core.TriggerType;
import com.lorlarix.footprints.core.translation.EnumTranslationId;
import com.lorlarix.footprints.core.translation.TranslatableEnum;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

/**
 * Trigger option for rule based on time
 */
public enum RuleTimeBasedTriggerOption implements TranslatableEnum, RecursiveDisplayableEnumeration {

	@EnumTranslationId("rules.ruletimebasedtriggeroption.minutely")
	MINUTELY(1, "Check every x minutes", 1, TriggerType.MINUTELY, RuleTimeBasedJobsConstants.TRIGGER_OPTION_MINUTE),

	@EnumTranslationId("rules.ruletimebasedtriggeroption.hourly")
	HOURLY(5, "Hourly", 1, TriggerType.HOURLY, RuleTimeBasedJobsConstants.TRIGGER_OPTION_HOUR, RuleTimeBasedJobsConstants.TRIGGER_OPTION_MINUTE),

	@EnumTranslationId("rules.ruletimebasedtriggeroption.daily")
	DAILY(6, "Daily", 1, TriggerType.DAILY, RuleTimeBasedJobsConstants.TRIGGER_OPTION_DAY, RuleTimeBasedJobsConstants.TRIGGER_OPTION_HOUR, RuleTimeBasedJobsConstants.TRIGGER_OPTION_MINUTE),

	@EnumTranslationId("rules.ruletimebasedtriggeroption.weekly")
	WEEKLY(7, "Weekly", 1, TriggerType.WEEKLY, RuleTimeBasedJobsConstants.TRIGGER_OPTION_WEEK, RuleTimeBasedJobsConstants.TRIGGER_OPTION_DAY, RuleTimeBasedJobsConstants.TRIGGER_OPTION_HOUR, RuleTimeBasedJobsConstants.TRIGGER_OPTION_MINUTE),

	@EnumTranslationId("rules.ruletimebasedtriggeroption.monthly")
	MONTHLY(8, "Monthly", 1, TriggerType.MONTHLY, RuleTimeBasedJobsConstants.TRIGGER_OPTION_MONTH, RuleTimeBasedJobsConstants.TRIGGER_OPTION_DAY, RuleTimeBasedJobsConstants.TRIGGER_OPTION_HOUR, RuleTimeBasedJobsConstants.TRIGGER_OPTION_MINUTE),

	;

	private final Integer _id;
	private final String _displayName;
	/**
	 * Time-unit strings from RuleTimeBasedJobsConstants, widest unit first; for example, MONTHLY
	 * lists months, day, hours and minutes.
	 */
	private final Object[] _subMenuElements;
	/**
	 * Not final, but every constant passes 1.
	 */
	private Integer _frequency;
	private final TriggerType _triggerType;

	static {
		IndexedEnumerationHelper.checkForDuplicates(RuleTimeBasedTriggerOption.class);
	}

	private RuleTimeBasedTriggerOption(Integer id, String displayName, Integer frequency, TriggerType triggerType, Object... subMenuElements) {
		this._id = id;
		this._displayName = displayName;
		this._subMenuElements = subMenuElements;
		this._frequency = frequency;
		this._triggerType = triggerType;
	}

	@Override
	public Object[] getSubMenuElements() {
		// Returns a fresh copy, so a caller that changes the array does not change the constant;
		// returns an empty array when the field is null.
		if (_subMenuElements != null)
			return Arrays.copyOf(_subMenuElements, _subMenuElements.length);
		return new Object[0];
	}


	@Override
	public Integer getId() {
		return _id;
	}

	@Override
	public String getName() {
		return _displayName;
	}

	public Integer getFrequency() {
		return _frequency;
	}

	public TriggerType getTriggerType() {
		return _triggerType;
	}



	/**
	 * Ids are 1, 5, 6, 7 and 8, so an id such as 2 throws IllegalStateException; a null id throws
	 * IllegalArgumentException.
	 */
	public static RuleTimeBasedTriggerOption getOptionById(Integer ruleOptionId) {
		if (ruleOptionId == null)
			throw new IllegalArgumentException("RuleTimeBasedTriggerOptions's id must be not null.");
		for (RuleTimeBasedTriggerOption ruleTrigger : RuleTimeBasedTriggerOption.values()) {
			if (ruleTrigger.getId().equals(ruleOptionId)) {
				return ruleTrigger;
			}
		}
		throw new IllegalStateException("Could not find RuleTimeBasedTriggerOptions by specified id: " + ruleOptionId);
	}

	/**
	 * Fully qualified name for RuleTimeBasedTriggerOptions
	 */
	public String getFullyQualifiedName() {
		return getDeclaringClass().getName() + "." + toString();
	}

	/**
	 * @param params param0 minute param1 hours param2 day param3 month param4 week
	 * @return the value for cron expression that will run on the value specified for ruleTimeBasedTriggerOption
	 */
	public String getCronExpression(String... params) {
		// Seven space-separated fields: seconds fixed at 0, then minute, hour, day of month,
		// month, day of week, and a final * field.
		String cronValue = "0 %s %s %s %s %s *";
		String[] values = new String[5];
		// A missing or blank param (null, empty or whitespace) takes the default at the same
		// index, so minute and hour default to "0" and day, month and week default to "1"; params
		// past the fifth are ignored.
		for (int i = 0; i < values.length; i++) {
			if (i < params.length) {
				values[i] = StringUtils.defaultIfBlank(params[i], RuleTimeBasedJobsConstants.CRON_DEFAULT_VALUES[i]);
			} else {
				values[i] = RuleTimeBasedJobsConstants.CRON_DEFAULT_VALUES[i];
			}
		}
		int i = 0;
		String minute = values[i++];
		String hour = values[i++];
		String day = values[i++];
		String month = values[i++];
		String week = values[i++];

		switch (this) {
			case MINUTELY:
				cronValue = String.format(cronValue, "*/" + minute, "*", "*", "*", "?");
				break;
			case HOURLY:
				// getCronExpression("15", "2") gives "0 15 0/2 * * ? *": minute 15 of every second
				// hour, starting from hour 0.
				cronValue = String.format(cronValue, minute, "0/" + hour, "*", "*", "?");
				break;
			case DAILY:
				cronValue = String.format(cronValue, minute, hour, "*/" + day, "*", "?");
				break;
			case WEEKLY:
				// Day of month is "?", and the day value goes into the day-of-week field with the
				// week value as its step: getCronExpression("0", "9", "2", null, "1") gives "0 0 9
				// ? * 2/1 *".
				cronValue = String.format(cronValue, minute, hour, "?", "*", day + "/" + week);
				break;
			case MONTHLY:
				cronValue = String.format(cronValue, minute, hour, day, "*/" + month, "?");
				break;
			default:
				break;
		}

		return cronValue;

	}
}
