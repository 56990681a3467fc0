package com.lorlarix.footprints.core.domain.business.rule;

/**
 * Constants used for time based jobs
 */
public class RuleTimeBasedJobsConstants {

	public static final String JOB_NAME_PREFIX = "TimeBasedRuleJob-RuleId_";
	public static final String GROUP_NAME_PREFIX = "TimeBasedRules-ContainerDefinition_";
	public static final String OLD_JOB_NAME_PREFIX = "ScheduleNextRunJob_";
	public static final String OLD_GROUP_NAME_PREFIX = "ScheduleNextRunGroup_";


	public static final String JOB_CLASS = "com.lorlarix.footprints.business.rule.TimeBasedRulesJob";

	/** Used for check every */
	public static final String TRIGGER_OPTION_MINUTE = "minutes";
	public static final String TRIGGER_OPTION_HOUR = "hours";
	public static final String TRIGGER_OPTION_DAY = "day";
	public static final String TRIGGER_OPTION_WEEK = "weeks";
	public static final String TRIGGER_OPTION_MONTH = "months";

	/** Values to be used in cron if some of them is missing */
	public static final String[] CRON_DEFAULT_VALUES = {"0", "0", "1", "1", "1"};


	/** Prevent instantiation */
	protected RuleTimeBasedJobsConstants() {

	}
}
