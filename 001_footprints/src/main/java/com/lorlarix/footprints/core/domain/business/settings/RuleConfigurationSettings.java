/*
 * Collects twenty-five String keys for business rule definition version settings, each a
 * compile-time constant with category and setting annotations attached. Twenty-four of them sit in
 * the BUSINESS area and BUSINESS_DEFINITION category under "DefinitionVersion Settings".
 * RULES_LAST_UPDATE_TIME is the single exception, placed in the CORE area and CORE_RULES category.
 * The keys fall into three groups. The first is trigger options: a Long option for each of
 * copy-move, copy, move and time-based events, plus String-typed month, week, day, hour and minute
 * parts. The second is six linked-item keys that pair a relation type and a relation side for
 * created, updated and deleted links. The third is rule attributes: enablement, type, schedule,
 * node, workflow, approval and update audit data. No key has a default value annotation, and the
 * class holds no state.
 */
package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.business.settings.commons.RuleCommonConfigurationSettings;
import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;

public final class RuleConfigurationSettings extends RuleCommonConfigurationSettings {

    /**
     * The private constructor of a final class means the keys are reached only statically; the
     * class is never instantiated or extended.
     */
    private RuleConfigurationSettings() {
    }

    /**
     * Key for the trigger option on a copy-move event, typed Long. Copy-move, copy and move are
     * three separate keys, not one combined value.
     */
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            displayName = "DefinitionVersion Settings",
            description = "Category of the Settings for Definition Version")
    @ConfigurationSettingSpecification(
            displayName = "Business Rule Trigger Event Option - OnCopyMove",
            valueTypeCode = ConfigurationValueTypeCode.Long,
            description = "Business Rule Trigger Event Option - OnCopyMove"
    )
    public static final String TRIGGER_OPTION_RULE_ON_COPY_MOVE = "optionForTriggerRuleOnCopyMove";

    /**
     * Key for the copy-only trigger option, typed Long. Its category values match those of the
     * copy-move option above.
     */
    @ConfigurationCategorySpecification(
        area = ConfigurationAreaType.BUSINESS,
    category = ConfigurationCategoryType.BUSINESS_DEFINITION,
    displayName = "DefinitionVersion Settings",
    description = "Category of the Settings for Definition Version")
    @ConfigurationSettingSpecification(
            displayName = "Business Rule Trigger Event Option - OnCopy",
            valueTypeCode = ConfigurationValueTypeCode.Long,
            description = "Business Rule Trigger Event Option - OnCopy"
    )
    public static final String TRIGGER_OPTION_RULE_ON_COPY = "optionForTriggerRuleOnCopy";

    /**
     * Key for the move-only trigger option, typed Long like the copy and copy-move options.
     */
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            displayName = "DefinitionVersion Settings",
            description = "Category of the Settings for Definition Version")
    @ConfigurationSettingSpecification(
            displayName = "Business Rule Trigger Event Option - OnMove",
            valueTypeCode = ConfigurationValueTypeCode.Long,
            description = "Business Rule Trigger Event Option - OnMove"
    )
    public static final String TRIGGER_OPTION_RULE_ON_MOVE = "optionForTriggerRuleOnMove";

    /**
     * Key for the time-based trigger option, typed Long. The five keys after it hold the month,
     * week, day, hour and minute parts of the time-based schedule.
     */
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            displayName = "DefinitionVersion Settings",
            description = "Category of the Settings for Definition Version")
    @ConfigurationSettingSpecification(
            displayName = "Business Rule Trigger Event Option - TimeBased",
            valueTypeCode = ConfigurationValueTypeCode.Long,
            description = "Business Rule Trigger Event Option - TimeBased"
    )
    public static final String TRIGGER_OPTION_RULE_TIME_BASED = "optionForTriggerRuleTimeBased";

    /**
     * Key for the month part of a time-based trigger. It is typed String rather than Long, so it
     * is held as text even though the option key above is numeric.
     */
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            displayName = "DefinitionVersion Settings",
            description = "Category of the Settings for Definition Version")
    @ConfigurationSettingSpecification(
            displayName = "Business Rule Trigger Event Option - TimeBased - Month Value",
            valueTypeCode = ConfigurationValueTypeCode.String,
            description = "Business Rule Trigger Event Option - TimeBased - Month Value"
    )
    public static final String TRIGGER_OPTION_RULE_TIME_BASED_MONTH = "optionForTriggerRuleTimeBasedMonth";

    /**
     * Key for the week part of a time-based trigger, typed String like the month part.
     */
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            displayName = "DefinitionVersion Settings",
            description = "Category of the Settings for Definition Version")
    @ConfigurationSettingSpecification(
            displayName = "Business Rule Trigger Event Option - TimeBased - Week Value",
            valueTypeCode = ConfigurationValueTypeCode.String,
            description = "Business Rule Trigger Event Option - TimeBased - Week Value"
    )
    public static final String TRIGGER_OPTION_RULE_TIME_BASED_WEEK = "optionForTriggerRuleTimeBasedWeek";

    /**
     * Key for the day part of a time-based trigger, typed String like the month and week parts.
     */
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            displayName = "DefinitionVersion Settings",
            description = "Category of the Settings for Definition Version")
    @ConfigurationSettingSpecification(
            displayName = "Business Rule Trigger Event Option - TimeBased - Day Value",
            valueTypeCode = ConfigurationValueTypeCode.String,
            description = "Business Rule Trigger Event Option - TimeBased - Day Value"
    )
    public static final String TRIGGER_OPTION_RULE_TIME_BASED_DAY = "optionForTriggerRuleTimeBasedDay";

    /**
     * Key for the hour part of a time-based trigger, typed String.
     */
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            displayName = "DefinitionVersion Settings",
            description = "Category of the Settings for Definition Version")
    @ConfigurationSettingSpecification(
            displayName = "Business Rule Trigger Event Option - TimeBased - Hour Value",
            valueTypeCode = ConfigurationValueTypeCode.String,
            description = "Business Rule Trigger Event Option - TimeBased - Hour Value"
    )
    public static final String TRIGGER_OPTION_RULE_TIME_BASED_HOUR = "optionForTriggerRuleTimeBasedHour";

    /**
     * Key for the minute part, the last of the five String-typed time-based schedule keys.
     */
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            displayName = "DefinitionVersion Settings",
            description = "Category of the Settings for Definition Version")
    @ConfigurationSettingSpecification(
            displayName = "Business Rule Trigger Event Option - TimeBased - Minute Value",
            valueTypeCode = ConfigurationValueTypeCode.String,
            description = "Business Rule Trigger Event Option - TimeBased - Minute Value"
    )
    public static final String TRIGGER_OPTION_RULE_TIME_BASED_MINUTE = "optionForTriggerRuleTimeBasedMinute";

    /**
     * First of six linked-item keys: the relation type for the linked-item-created trigger, typed
     * Long. All six share the display name "Business Rule Trigger Event Option - Linked Item" and
     * one description. Only the key string tells them apart in their metadata.
     */
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            displayName = "DefinitionVersion Settings",
            description = "Category of the Settings for Definition Version")
    @ConfigurationSettingSpecification(
            displayName = "Business Rule Trigger Event Option - Linked Item",
            valueTypeCode = ConfigurationValueTypeCode.Long,
            description = "Business Rule Trigger Event Option - LinkedItem"
    )
    public static final String TRIGGER_OPTION_RULE_LINKED_ITEM_CREATED_RELATION_TYPE = "optionForTriggerRuleLinkedItemCreatedRelationType";

    /**
     * Relation side for the linked-item-created trigger, typed Long. It pairs with the relation
     * type key above through the shared "Created" part of the key string.
     */
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            displayName = "DefinitionVersion Settings",
            description = "Category of the Settings for Definition Version")
    @ConfigurationSettingSpecification(
            displayName = "Business Rule Trigger Event Option - Linked Item",
            valueTypeCode = ConfigurationValueTypeCode.Long,
            description = "Business Rule Trigger Event Option - LinkedItem"
    )
    public static final String TRIGGER_OPTION_RULE_LINKED_ITEM_CREATED_RELATION_SIDE = "optionForTriggerRuleLinkedItemCreatedRelationSide";

    /**
     * Relation type for the linked-item-updated trigger, typed Long. It follows the same
     * type-then-side pattern as the created keys.
     */
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            displayName = "DefinitionVersion Settings",
            description = "Category of the Settings for Definition Version")
    @ConfigurationSettingSpecification(
            displayName = "Business Rule Trigger Event Option - Linked Item",
            valueTypeCode = ConfigurationValueTypeCode.Long,
            description = "Business Rule Trigger Event Option - LinkedItem"
    )
    public static final String TRIGGER_OPTION_RULE_LINKED_ITEM_UPDATED_RELATION_TYPE = "optionForTriggerRuleLinkedItemUpdatedRelationType";

    /**
     * Relation side for the linked-item-updated trigger, typed Long, paired with the updated
     * relation type above.
     */
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            displayName = "DefinitionVersion Settings",
            description = "Category of the Settings for Definition Version")
    @ConfigurationSettingSpecification(
            displayName = "Business Rule Trigger Event Option - Linked Item",
            valueTypeCode = ConfigurationValueTypeCode.Long,
            description = "Business Rule Trigger Event Option - LinkedItem"
    )
    public static final String TRIGGER_OPTION_RULE_LINKED_ITEM_UPDATED_RELATION_SIDE = "optionForTriggerRuleLinkedItemUpdatedRelationSide";

    /**
     * Relation type for the linked-item-deleted trigger, typed Long.
     */
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            displayName = "DefinitionVersion Settings",
            description = "Category of the Settings for Definition Version")
    @ConfigurationSettingSpecification(
            displayName = "Business Rule Trigger Event Option - Linked Item",
            valueTypeCode = ConfigurationValueTypeCode.Long,
            description = "Business Rule Trigger Event Option - LinkedItem"
    )
    public static final String TRIGGER_OPTION_RULE_LINKED_ITEM_DELETED_RELATION_TYPE = "optionForTriggerRuleLinkedItemDeletedRelationType";

    /**
     * Relation side for the linked-item-deleted trigger, typed Long, the last of the six
     * linked-item keys.
     */
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            displayName = "DefinitionVersion Settings",
            description = "Category of the Settings for Definition Version")
    @ConfigurationSettingSpecification(
            displayName = "Business Rule Trigger Event Option - Linked Item",
            valueTypeCode = ConfigurationValueTypeCode.Long,
            description = "Business Rule Trigger Event Option - LinkedItem"
    )
    public static final String TRIGGER_OPTION_RULE_LINKED_ITEM_DELETED_RELATION_SIDE = "optionForTriggerRuleLinkedItemDeletedRelationSide";

    /**
     * Key for whether the business rule is enabled, the only Boolean-typed key in this class. No
     * default value annotation is attached, so no default is declared here.
     */
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            displayName = "DefinitionVersion Settings",
            description = "Category of the Settings for Definition Version")
    @ConfigurationSettingSpecification(
            displayName = "Is the business rule enabled",
            valueTypeCode = ConfigurationValueTypeCode.Boolean,
            description = "Is the business rule enabled"
    )
    public static final String IS_ENABLED = "isEnabled";

    /**
     * Key "triggers" for the rule's triggers, typed Long. The constant name TRIGGERS_BITSET
     * differs from the key string, so a text search for the key must look for "triggers".
     */
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            displayName = "DefinitionVersion Settings",
            description = "Category of the Settings for Definition Version")
    @ConfigurationSettingSpecification(
            displayName = "Business Rule Triggers",
            valueTypeCode = ConfigurationValueTypeCode.Long,
            description = "Business Rule Triggers"
    )
    public static final String TRIGGERS_BITSET = "triggers";

    /**
     * Key for the business rule type, typed String.
     */
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            displayName = "DefinitionVersion Settings",
            description = "Category of the Settings for Definition Version")
    @ConfigurationSettingSpecification(
            displayName = "Business Rule Type",
            valueTypeCode = ConfigurationValueTypeCode.String,
            description = "Business Rule Type"
    )
    public static final String RULE_TYPE = "ruleType";

    /**
     * Key for the last update time of rules, typed Long, and the only key in the CORE area and
     * CORE_RULES category. It still shares the "DefinitionVersion Settings" display name with the
     * other keys, so the display name alone does not show its category.
     */
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.CORE,
            category = ConfigurationCategoryType.CORE_RULES,
            displayName = "DefinitionVersion Settings",
            description = "Category of the Settings for Definition Version")
    @ConfigurationSettingSpecification(
            displayName = "Rules Last Update Time",
            valueTypeCode = ConfigurationValueTypeCode.Long,
            description = "Store Rules Last Update Time"
    )
    public static final String RULES_LAST_UPDATE_TIME = "rulesLastUpdateTime";

    /**
     * Key for the rule schedule type, typed String. It is separate from the Long time-based
     * trigger option and its String parts above.
     */
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            displayName = "DefinitionVersion Settings",
            description = "Category of the Settings for Definition Version")
    @ConfigurationSettingSpecification(
            displayName = "Business Rule ScheduleType",
            valueTypeCode = ConfigurationValueTypeCode.String,
            description = "Business Rule ScheduleType"
    )
    public static final String RULE_SCHEDULE_TYPE = "ruleScheduleType";

    /**
     * Key for the node associated with the rule, typed String.
     */
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            displayName = "DefinitionVersion Settings",
            description = "Category of the Settings for Definition Version")
    @ConfigurationSettingSpecification(
            displayName = "Business Rule Associated Node",
            valueTypeCode = ConfigurationValueTypeCode.String,
            description = "Business Rule Associated Node"
    )
    public static final String ASSOCIATED_NODE = "associatedNode";

    /**
     * Key for the GUID of the workflow tied to the rule, typed String.
     */
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            displayName = "DefinitionVersion Settings",
            description = "Category of the Settings for Definition Version")
    @ConfigurationSettingSpecification(
            displayName = "Business Rule Workflow Guid",
            valueTypeCode = ConfigurationValueTypeCode.String,
            description = "Business Rule Workflow Guid"
    )
    public static final String WORKFLOW_GUID = "workflowGuid";

    /**
     * Key for the rule approval type, typed String.
     */
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            displayName = "DefinitionVersion Settings",
            description = "Category of the Settings for Definition Version")
    @ConfigurationSettingSpecification(
            displayName = "Business Rule Approval Type",
            valueTypeCode = ConfigurationValueTypeCode.String,
            description = "Business Rule Approval Type"
    )
    public static final String APPROVAL_TYPE = "approvalType";

    /**
     * Key "ruleUpdatedBy" for the updater of the rule, typed Long. The constant is named
     * UPDATED_BY, without the "rule" prefix that the key string has.
     */
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            displayName = "DefinitionVersion Settings",
            description = "Category of the Settings for Definition Version")
    @ConfigurationSettingSpecification(
            displayName = "Rule Updated by",
            valueTypeCode = ConfigurationValueTypeCode.Long,
            description = "Rule Updated by"
    )
    public static final String UPDATED_BY = "ruleUpdatedBy";

    /**
     * Key "ruleUpdatedOn" for when the rule was updated, the only Date-typed key in this class.
     * RULES_LAST_UPDATE_TIME above, by contrast, holds a time under the Long type code.
     */
    @ConfigurationCategorySpecification(
            area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_DEFINITION,
            displayName = "DefinitionVersion Settings",
            description = "Category of the Settings for Definition Version")
    @ConfigurationSettingSpecification(
            displayName = "Rule Updated on",
            valueTypeCode = ConfigurationValueTypeCode.Date,
            description = "Rule Updated on"
    )
    public static final String UPDATED_ON = "ruleUpdatedOn";
}
