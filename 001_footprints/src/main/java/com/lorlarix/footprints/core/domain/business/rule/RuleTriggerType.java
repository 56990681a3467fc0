package com.lorlarix.footprints.core.domain.business.rule;

/**
 * Type of trigger that a rule can have
 */
public enum RuleTriggerType {
	/**
	 * Declaration order sets the ordinals, while RuleTrigger names these constants directly.
	 */
	ITEM,
	WORKFLOW,
	STATE,
	APPROVAL_STATE,
	GROUP_OF_STATES,
	TRANSITION,
	DEFINING_CRITERIA,
	CLIENT_TRIGGERS,
	TIME_BASED,
	AFTER_SAVE_TRIGGERS_GROUP,
	ON_SCREEN_TRIGGERS_GROUP,
	ON_PAGE_LOAD_TRIGGERS_GROUP;
}
