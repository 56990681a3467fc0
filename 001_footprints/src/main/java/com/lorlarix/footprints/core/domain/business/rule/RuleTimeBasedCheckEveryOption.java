/*
 * Defines six fixed "check every N minutes" options. Each option carries a numeric id, a display
 * label, a shared group label and an interval in minutes. Callers turn a stored id back into a
 * constant with getOptionById, read the label with getName and read the minute count with
 * getInterval.
 */
package com.lorlarix.footprints.core.domain.business.rule;

import com.lorlarix.footprints.core.translation.EnumTranslationId;
import com.lorlarix.footprints.core.translation.TranslatableEnum;

public enum RuleTimeBasedCheckEveryOption implements TranslatableEnum, IndexedEnumeration {

	@EnumTranslationId("rules.ruletimebasedcheckeveryoption.checkminutes1")
	CHECK_MINUTES_1(1, "Check every 1 minute",
			"Check every minutes", 1),

	@EnumTranslationId("rules.ruletimebasedcheckeveryoption.checkminutes5")
	CHECK_MINUTES_5(2, "Check every 5 minutes",
			"Check every minutes", 5),

	@EnumTranslationId("rules.ruletimebasedcheckeveryoption.checkminutes10")
	CHECK_MINUTES_10(3, "Check every 10 minutes",
			"Check every minutes", 10),

	@EnumTranslationId("rules.ruletimebasedcheckeveryoption.checkminutes15")
	CHECK_MINUTES_15(4, "Check every 15 minutes",
			"Check every minutes", 15),

	@EnumTranslationId("rules.ruletimebasedcheckeveryoption.checkminutes20")
	CHECK_MINUTES_20(5, "Check every 20 minutes",
			"Check every minutes", 20),

	@EnumTranslationId("rules.ruletimebasedcheckeveryoption.checkminutes30")
	CHECK_MINUTES_30(6, "Check every 30 minutes",
			"Check every minutes", 30),


	;

	/**
	 * Lookup key for getOptionById; ids run 1 to 6 in declaration order, independent of the
	 * interval values.
	 */
	private final Integer _id;
	private final String _displayName;
	private final String _groupName;
	/**
	 * Minutes between checks, matching the number in the constant name: CHECK_MINUTES_15 holds 15.
	 */
	private final int _interval;

	static {
		// Runs IndexedEnumerationHelper.checkForDuplicates on this enum during class
		// initialisation, which happens only after all six constants are built.
		IndexedEnumerationHelper.checkForDuplicates(RuleTimeBasedCheckEveryOption.class);
	}

	private RuleTimeBasedCheckEveryOption(Integer id, String displayName, String groupName, int interval) {
		this._id = id;
		this._displayName = displayName;
		this._groupName = groupName;
		this._interval = interval;
	}

	public int getInterval() {
		return _interval;
	}

	/**
	 * Scans the constants in declaration order and returns the first whose id equals the argument,
	 * so getOptionById(3) gives CHECK_MINUTES_10. A null id throws IllegalArgumentException, and
	 * an id outside 1..6, such as 7, throws IllegalStateException instead of returning null.
	 */
	public static RuleTimeBasedCheckEveryOption getOptionById(Integer ruleOptionId) {
		if (ruleOptionId == null)
			throw new IllegalArgumentException("RuleTimeBasedCheckEveryOption's id must be not null.");
		for (RuleTimeBasedCheckEveryOption ruleTrigger : RuleTimeBasedCheckEveryOption.values()) {
			if (ruleTrigger.getId().equals(ruleOptionId)) {
				return ruleTrigger;
			}
		}
		throw new IllegalStateException("Could not find RuleTimeBasedCheckEveryOption by specified id: " + ruleOptionId);
	}

	/**
	 * Fully qualified name for RuleTimeBasedCheckEveryOption
	 */
	public String getFullyQualifiedName() {
		// Example:
		// "com.lorlarix.footprints.core.domain.business.rule.RuleTimeBasedCheckEveryOption.CHECK_MINUTES_5",
		// because toString is not overridden and gives the constant name.
		return getDeclaringClass().getName() + "." + toString();
	}

	@Override
	public Integer getId() {
		return _id;
	}

	@Override
	public String getName() {
		return _displayName;

	}
}
