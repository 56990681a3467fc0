/*
 * Enumerates action groups, each with a display name, a translation key given through
 * EnumTranslationId, and optional subtype and trigger-type restrictions. The shorter constructors
 * chain to the full one and pass null for anything left out. As a result, GENERAL and MAILING have
 * neither restriction, while CUSTOMER_SURVEY and SLM have subtypes but no trigger types. getId
 * gives the constant name and getName the display name.
 */
package com.lorlarix.footprints.core.rule.operation;

import com.lorlarix.footprints.core.domain.business.rule.RuleTriggerType;
import com.lorlarix.footprints.core.translation.EnumTranslationId;
import com.lorlarix.footprints.core.translation.TranslatableEnum;

public enum RuleActionGroup implements TranslatableEnum {
    @EnumTranslationId("rules.ruleactiongroup.client")
    CLIENT("On Screen", null,
            new RuleTriggerType[]{RuleTriggerType.ITEM}),
    @EnumTranslationId("rules.ruleactiongroup.general")
    GENERAL("After Save"),
    @EnumTranslationId("rules.ruleactiongroup.mailing")
    MAILING("Email Notification"),
    @EnumTranslationId("rules.ruleactiongroup.emailreminder")
    EMAIL_REMINDER("Email Reminder", null,
            new RuleTriggerType[]{RuleTriggerType.ITEM, RuleTriggerType.WORKFLOW, RuleTriggerType.STATE,
                    RuleTriggerType.GROUP_OF_STATES, RuleTriggerType.APPROVAL_STATE}),
    /**
     * This is the only group that sets both subtypes and trigger types.
     */
    @EnumTranslationId("rules.ruleactiongroup.slareminder")
    SLA_REMINDER("SLA Reminder", new String[]{"WORK_TARGET"},
            new RuleTriggerType[]{RuleTriggerType.ITEM, RuleTriggerType.WORKFLOW, RuleTriggerType.STATE,
                    RuleTriggerType.GROUP_OF_STATES, RuleTriggerType.APPROVAL_STATE}),
    @EnumTranslationId("rules.ruleactiongroup.customersurvey")
    CUSTOMER_SURVEY("Customer Survey", new String[]{"TICKET"}),
    @EnumTranslationId("rules.ruleactiongroup.defaultassignment")
    DEFAULT_ASSIGNMENT("Default Assignment", null,
            new RuleTriggerType[]{RuleTriggerType.ITEM}),
    @EnumTranslationId("rules.ruleactiongroup.autoassignment")
    AUTO_ASSIGNMENT("Auto Assignment", null,
            new RuleTriggerType[]{RuleTriggerType.ITEM}),
    @EnumTranslationId("rules.ruleactiongroup.escalateto")
    ESCALATE_TO("Escalate To", null,
            new RuleTriggerType[]{RuleTriggerType.ITEM}),
    @EnumTranslationId("rules.ruleactiongroup.movecopy")
    MOVE_COPY("Move/Copy", null,
            new RuleTriggerType[]{RuleTriggerType.ITEM}),
    @EnumTranslationId("rules.ruleactiongroup.definingcriteria")
    DEFINING_CRITERIA("Defining criteria", null,
            new RuleTriggerType[]{RuleTriggerType.DEFINING_CRITERIA}),
    @EnumTranslationId("rules.ruleactiongroup.slm")
    SLM("SLM", new String[]{"TICKET"}),
    @EnumTranslationId("rules.ruleactiongroup.approval")
    APPROVAL("Approval", null,
            new RuleTriggerType[]{RuleTriggerType.APPROVAL_STATE});

    private final String _name;
    /**
     * Null means the group sets no restriction of that kind, so callers of the getters must handle
     * null, not an empty array.
     */
    private final String[] _subTypes;
    private final RuleTriggerType[] _triggerTypes;

    RuleActionGroup(final String name) {

        this(name, null, null);
    }

    RuleActionGroup(final String name, final String[] subTypes) {

        this(name, subTypes, null);
    }

    RuleActionGroup(final String name, final String[] subTypes, final RuleTriggerType[] triggerTypes) {

        this._name = name;
        this._subTypes = subTypes;
        this._triggerTypes = triggerTypes;
    }

    /**
     * Returns the stored array itself, so writing to it changes the constant for every user.
     */
    public String[] getSubTypes() {

        return _subTypes;
    }

    public RuleTriggerType[] getTriggerTypes() {

        return _triggerTypes;
    }

    @Override
    public String getId() {

        // Uses name() rather than the display name, so the id stays MOVE_COPY while the display
        // text is Move/Copy.
        return name();
    }

    @Override
    public String getName() {

        return _name;
    }
}
