/*
 * Enumerates the events that can fire a rule. Each event has a numeric id, a display label, an
 * optional enum class offering further options, the kinds of rule element it applies to, and a map
 * from action group to a Boolean default. The maps come from private static factory methods called
 * in each constant's arguments, so every constant gets its own HashMap even when its contents
 * match another constant's. getRuleTriggerById turns a stored id back into a constant. Several
 * constants share a display label such as "On Create", so the id, not the name, identifies a
 * trigger.
 */
package com.lorlarix.footprints.core.domain.business.rule;

import com.google.common.collect.Maps;
import com.lorlarix.footprints.core.rule.operation.RuleActionGroup;
import com.lorlarix.footprints.core.translation.EnumTranslationId;
import com.lorlarix.footprints.core.translation.TranslatableEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * Available {@link Rule} trigger.
 */
public enum RuleTrigger implements TranslatableEnum, IndexedEnumeration {
	
	/**
	 * ON_CREATE, ON_UPDATE and ON_UPDATE_BY_USER share the after-save trigger types and identical
	 * map contents; they differ only in id and label.
	 */
	@EnumTranslationId("rules.ruletrigger.oncreate")
	ON_CREATE(0, "On Create", null, 
			new RuleTriggerType[]{RuleTriggerType.ITEM, RuleTriggerType.AFTER_SAVE_TRIGGERS_GROUP}, getMapAfterSaveOnCreateAndUpdate()),
	@EnumTranslationId("rules.ruletrigger.onupdate")
	ON_UPDATE(1, "On Update By User Or Rule", null, 
			new RuleTriggerType[]{RuleTriggerType.ITEM, RuleTriggerType.AFTER_SAVE_TRIGGERS_GROUP}, getMapAfterSaveOnCreateAndUpdate()),
	@EnumTranslationId("rules.ruletrigger.onupdatebyuser")
	ON_UPDATE_BY_USER(22, "On Update by User Only", null,
			new RuleTriggerType[]{RuleTriggerType.ITEM, RuleTriggerType.AFTER_SAVE_TRIGGERS_GROUP}, getMapAfterSaveOnCreateAndUpdate()),
	/**
	 * The on-screen and on-page-load pairs both target ITEM and CLIENT_TRIGGERS. They differ in
	 * group type and in the second map key, AUTO_ASSIGNMENT versus DEFAULT_ASSIGNMENT.
	 */
	@EnumTranslationId("rules.ruletrigger.onscreencreate")
	ON_SCREEN_CREATE(15, "On Create", null, 
			new RuleTriggerType[]{RuleTriggerType.ITEM, RuleTriggerType.CLIENT_TRIGGERS, RuleTriggerType.ON_SCREEN_TRIGGERS_GROUP}, getMapOnScreenOnCreateAndUpdate()),
	@EnumTranslationId("rules.ruletrigger.onscreenupdate")
	ON_SCREEN_UPDATE(16, "On Update", null, 
			new RuleTriggerType[]{RuleTriggerType.ITEM, RuleTriggerType.CLIENT_TRIGGERS, RuleTriggerType.ON_SCREEN_TRIGGERS_GROUP}, getMapOnScreenOnCreateAndUpdate()),
	@EnumTranslationId("rules.ruletrigger.onpageloadcreate")
	ON_PAGE_LOAD_CREATE(17, "On Create", null,
			new RuleTriggerType[]{RuleTriggerType.ITEM, RuleTriggerType.CLIENT_TRIGGERS, RuleTriggerType.ON_PAGE_LOAD_TRIGGERS_GROUP}, getMapOnPageLoadOnCreateAndUpdate()),
	@EnumTranslationId("rules.ruletrigger.onpageloadupdate")
	ON_PAGE_LOAD_UPDATE(18, "On Update", null,
			new RuleTriggerType[]{RuleTriggerType.ITEM, RuleTriggerType.CLIENT_TRIGGERS, RuleTriggerType.ON_PAGE_LOAD_TRIGGERS_GROUP}, getMapOnPageLoadOnCreateAndUpdate()),
	/**
	 * The three linked-item triggers use RuleLinkedItemChangedTriggerOption for their sub-menu and
	 * apply only to ITEM.
	 */
	@EnumTranslationId("rules.ruletrigger.onlinkedcreate")
	ON_LINKED_CREATE(14, "On Linked Item Create", RuleLinkedItemChangedTriggerOption.class, 
			new RuleTriggerType[]{RuleTriggerType.ITEM}, getMapOnLinkedItemCreateUpdateDelete()),
	@EnumTranslationId("rules.ruletrigger.onlinkedupdate")
	ON_LINKED_UPDATE(19, "On Linked Item Update", RuleLinkedItemChangedTriggerOption.class, 
			new RuleTriggerType[]{RuleTriggerType.ITEM}, getMapOnLinkedItemCreateUpdateDelete()),
	@EnumTranslationId("rules.ruletrigger.onlinkeddelete")
	ON_LINKED_DELETE(20, "On Linked Item Delete", RuleLinkedItemChangedTriggerOption.class, 
			new RuleTriggerType[]{RuleTriggerType.ITEM},getMapOnLinkedItemCreateUpdateDelete()),
	/**
	 * The only trigger whose sub-menu is RuleTimeBasedTriggerOption, and the one with the most
	 * trigger types: five.
	 */
	@EnumTranslationId("rules.ruletrigger.timebased")
	TIME_BASED(3, "Time-based", RuleTimeBasedTriggerOption.class, 
			new RuleTriggerType[]{RuleTriggerType.ITEM, RuleTriggerType.STATE, RuleTriggerType.APPROVAL_STATE, RuleTriggerType.GROUP_OF_STATES, RuleTriggerType.WORKFLOW}, getMapTimeBased()),
	@EnumTranslationId("rules.ruletrigger.onvote")
	ON_VOTE(11, "On Vote", null, 
			new RuleTriggerType[]{RuleTriggerType.APPROVAL_STATE}, getMapVote()),
	@EnumTranslationId("rules.ruletrigger.oncopymove")
	ON_COPY_MOVE(2, "On Create as part of a copy/move", null, 
			new RuleTriggerType[]{RuleTriggerType.ITEM}, getMapOnCopyMove()),
	@EnumTranslationId("rules.ruletrigger.oncopy")
	ON_COPY(12, "Upon Item Copy", null, 
			new RuleTriggerType[]{RuleTriggerType.ITEM}, getMapOnCopyMove()),
	@EnumTranslationId("rules.ruletrigger.onmove")
	ON_MOVE(13, "Upon Item Move", null,
			new RuleTriggerType[]{RuleTriggerType.ITEM}, getMapOnCopyMove()),
	@EnumTranslationId("rules.ruletrigger.onenter")
	ON_ENTER(4, "On Enter", null, 
			new RuleTriggerType[]{RuleTriggerType.STATE, RuleTriggerType.APPROVAL_STATE, RuleTriggerType.GROUP_OF_STATES}, getMapOnEnterExitUpdatedInStateOrGroup()),
	@EnumTranslationId("rules.ruletrigger.onexit")
	ON_EXIT(5, "On Exit", null, 
			new RuleTriggerType[]{RuleTriggerType.STATE, RuleTriggerType.APPROVAL_STATE, RuleTriggerType.GROUP_OF_STATES}, getMapOnEnterExitUpdatedInStateOrGroup()),
	@EnumTranslationId("rules.ruletrigger.onupdateinstateorgroup")
	ON_UPDATE_IN_STATE_OR_GROUP(6, "Updated in State or Group", null,
			new RuleTriggerType[]{RuleTriggerType.STATE, RuleTriggerType.APPROVAL_STATE, RuleTriggerType.GROUP_OF_STATES}, getMapOnEnterExitUpdatedInStateOrGroup()),
	@EnumTranslationId("rules.ruletrigger.ontransition")
	ON_TRANSITION(7, "On Transition", null, 
			new RuleTriggerType[]{RuleTriggerType.TRANSITION}, getMapOnTransitionUpdateInAnyStateOrGroupAnyTransition()),
	@EnumTranslationId("rules.ruletrigger.onupdateinanystate")
	ON_UPDATE_IN_ANY_STATE(8, "Updated in any State", null, 
			new RuleTriggerType[]{RuleTriggerType.WORKFLOW}, getMapOnTransitionUpdateInAnyStateOrGroupAnyTransition()),
	@EnumTranslationId("rules.ruletrigger.onupdateinanygroup")
	ON_UPDATE_IN_ANY_GROUP(9, "Updated in any Group", null, 
			new RuleTriggerType[]{RuleTriggerType.WORKFLOW}, getMapOnTransitionUpdateInAnyStateOrGroupAnyTransition()),
	@EnumTranslationId("rules.ruletrigger.onanytransition")
	ON_ANY_TRANSITION(10, "On any Transition", null, 
			new RuleTriggerType[]{RuleTriggerType.WORKFLOW}, getMapOnTransitionUpdateInAnyStateOrGroupAnyTransition()),

	/**
	 * Has no trigger types and an empty map, so iterating over either yields nothing for this
	 * constant.
	 */
	@EnumTranslationId("rules.ruletrigger.onsubscribe")
	ON_SUBSCRIBE_TO_GLOBAL(21, "On Subscribe (Internal)", null,
			new RuleTriggerType[0], Maps.<RuleActionGroup, Boolean>newHashMap()),

	;

	private final Integer _id;
	private final String _displayName;
	/**
	 * Null for every constant except the three linked-item triggers and TIME_BASED.
	 */
	private final Class<? extends TranslatableEnum> _subMenuEnumeration;
	private final RuleTriggerType[] _triggerTypes;
	/**
	 * Keys are action groups and each Boolean is fixed by the factory method used; for example,
	 * the after-save triggers map GENERAL to false and MAILING, CUSTOMER_SURVEY, ESCALATE_TO and
	 * SLM to true.
	 */
	private final Map<RuleActionGroup, Boolean> _groupDefaultValueMap;

	static {
		// Runs IndexedEnumerationHelper.checkForDuplicates once at class initialisation, after all
		// constants exist. Ids do not follow declaration order (ON_COPY_MOVE is 2, TIME_BASED is
		// 3), and each value from 0 to 22 is used exactly once.
		IndexedEnumerationHelper.checkForDuplicates(RuleTrigger.class);
	}

	/**
	 * Stores the given array and map as they are, without copying them.
	 */
	private RuleTrigger(Integer id, String displayName,
			Class<? extends TranslatableEnum> subMenuEnumeration, RuleTriggerType[] triggerTypes, Map<RuleActionGroup, Boolean> groupDefaultValueMap) {
		this._id = id;
		this._displayName = displayName;
		this._subMenuEnumeration = subMenuEnumeration;
		this._triggerTypes = triggerTypes;
		this._groupDefaultValueMap = groupDefaultValueMap;
	}

	@Override
	public Integer getId() {
		return _id;
	}

	@Override
	public String getName() {
		return _displayName;
	}
	
	public Class<? extends TranslatableEnum> getSubMenuEnumeration() {
		return _subMenuEnumeration;
	}
	
	/**
	 * Callers receive the array held by the constant itself.
	 */
	public RuleTriggerType[] getTriggerTypes() {
		return _triggerTypes;
	}
	
	/**
	 * Callers receive the constant's own HashMap; because each constant built its map separately,
	 * a change made through ON_CREATE's map does not appear in ON_UPDATE's.
	 */
	public Map<RuleActionGroup, Boolean> getGroupDefaultValueMap() {
		return _groupDefaultValueMap;
	}

	/**
	 * Scans all constants linearly, so getRuleTriggerById(3) returns TIME_BASED. A null id throws
	 * IllegalArgumentException, and an id outside 0..22 throws IllegalStateException.
	 */
	public static RuleTrigger getRuleTriggerById(Integer ruleTriggerId) {
		if (ruleTriggerId == null)
			throw new IllegalArgumentException("RuleTrigger's id must be not null.");
		for (RuleTrigger ruleTrigger : RuleTrigger.values()) {
			if (ruleTrigger.getId().equals(ruleTriggerId)) {
				return ruleTrigger;
			}
		}
		throw new IllegalStateException("Could not find RuleTrigger by specified id: " + ruleTriggerId);	
	}
	
	/**
	 * Fully qualified name for RuleTrigger
	 */
	public String getFullyQualifiedName() {
		// Because toString is not overridden, ON_VOTE gives
		// "com.lorlarix.footprints.core.domain.business.rule.RuleTrigger.ON_VOTE".
		return (getDeclaringClass().getName() + "." + toString());
	}

	/**
	 * These factories run while the enum constants are being built, so they may use only local
	 * maps and other classes such as RuleActionGroup, not static fields of RuleTrigger, which are
	 * not yet set.
	 */
	private static Map<RuleActionGroup, Boolean> getMapAfterSaveOnCreateAndUpdate() {
		Map<RuleActionGroup, Boolean> result = new HashMap<RuleActionGroup, Boolean>();
		result.put(RuleActionGroup.GENERAL, false);
		result.put(RuleActionGroup.MAILING, true);
		result.put(RuleActionGroup.CUSTOMER_SURVEY, true);
		result.put(RuleActionGroup.ESCALATE_TO, true);
		result.put(RuleActionGroup.SLM, true);
		return result;
	}

	/**
	 * Maps CLIENT to false and AUTO_ASSIGNMENT to true for the on-screen create and update
	 * triggers.
	 */
	private static Map<RuleActionGroup, Boolean> getMapOnScreenOnCreateAndUpdate() {
		Map<RuleActionGroup, Boolean> result = new HashMap<RuleActionGroup, Boolean>();
		result.put(RuleActionGroup.CLIENT, false);
		result.put(RuleActionGroup.AUTO_ASSIGNMENT, true);
		return result;
	}

	private static Map<RuleActionGroup, Boolean> getMapOnPageLoadOnCreateAndUpdate() {
		Map<RuleActionGroup, Boolean> result = new HashMap<RuleActionGroup, Boolean>();
		result.put(RuleActionGroup.CLIENT, false);
		result.put(RuleActionGroup.DEFAULT_ASSIGNMENT, true);
		return result;
	}

	/**
	 * Uses the same GENERAL and MAILING keys as the after-save map, but maps both to false and
	 * leaves out the other three groups.
	 */
	private static Map<RuleActionGroup, Boolean> getMapOnLinkedItemCreateUpdateDelete() {
		Map<RuleActionGroup, Boolean> result = new HashMap<RuleActionGroup, Boolean>();
		result.put(RuleActionGroup.GENERAL, false);
		result.put(RuleActionGroup.MAILING, false);
		return result;
	}

	/**
	 * Shared by ON_TRANSITION and the three workflow-wide triggers.
	 */
	private static Map<RuleActionGroup, Boolean> getMapOnTransitionUpdateInAnyStateOrGroupAnyTransition() {
		Map<RuleActionGroup, Boolean> result = new HashMap<RuleActionGroup, Boolean>();
		result.put(RuleActionGroup.GENERAL, false);
		result.put(RuleActionGroup.MAILING, false);
		result.put(RuleActionGroup.CUSTOMER_SURVEY, false);
		result.put(RuleActionGroup.SLM, false);
		return result;
	}

	/**
	 * The transition map plus APPROVAL, used by ON_ENTER, ON_EXIT and ON_UPDATE_IN_STATE_OR_GROUP.
	 */
	private static Map<RuleActionGroup, Boolean> getMapOnEnterExitUpdatedInStateOrGroup() {
		Map<RuleActionGroup, Boolean> result = new HashMap<RuleActionGroup, Boolean>();
		result.put(RuleActionGroup.GENERAL, false);
		result.put(RuleActionGroup.MAILING, false);
		result.put(RuleActionGroup.CUSTOMER_SURVEY, false);
		result.put(RuleActionGroup.SLM, false);
		result.put(RuleActionGroup.APPROVAL, false);
		return result;
	}

	/**
	 * Shared by ON_COPY_MOVE, ON_COPY and ON_MOVE.
	 */
	private static Map<RuleActionGroup, Boolean> getMapOnCopyMove() {
		Map<RuleActionGroup, Boolean> result = new HashMap<RuleActionGroup, Boolean>();
		result.put(RuleActionGroup.GENERAL, false);
		result.put(RuleActionGroup.MOVE_COPY, false);
		return result;
	}

	/**
	 * Used only by ON_VOTE.
	 */
	private static Map<RuleActionGroup, Boolean> getMapVote() {
		Map<RuleActionGroup, Boolean> result = new HashMap<RuleActionGroup, Boolean>();
		result.put(RuleActionGroup.GENERAL, false);
		result.put(RuleActionGroup.APPROVAL, false);
		return result;
	}

	/**
	 * Used only by TIME_BASED: the two reminder groups map to true, and GENERAL and APPROVAL map
	 * to false.
	 */
	private static Map<RuleActionGroup, Boolean> getMapTimeBased() {
		Map<RuleActionGroup, Boolean> result = new HashMap<RuleActionGroup, Boolean>();
		result.put(RuleActionGroup.GENERAL, false);
		result.put(RuleActionGroup.EMAIL_REMINDER, true);
		result.put(RuleActionGroup.SLA_REMINDER, true);
		result.put(RuleActionGroup.APPROVAL, false);
		return result;
	}
}
