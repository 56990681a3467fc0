/*
 * Rule action that writes one field of the dynamic item held in the rule context, either from an
 * immediate value or by copying from another field or from a linked item. The caller passes a
 * positional argument array laid out like RULE_OPERATION_ARGUMENTS. run validates that array,
 * picks one of four injected SetFieldValueBaseOperation beans by the action type, and hands the
 * actual write to it. When the delegate reports a change, the context is flagged for recalculation
 * and state change, and workflow-bound fields are added to the context's locked set so later runs
 * against the same context skip them.
 */
package com.lorlarix.footprints.business.rule.operation.action;

import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.rule.AggregateDynamicItemRuleContext;
import com.lorlarix.footprints.core.rule.operation.RuleActionGroup;
import com.lorlarix.footprints.core.rule.operation.RuleOperationArgument;
import com.lorlarix.footprints.core.rule.operation.RuleOperationOrder;
import com.lorlarix.footprints.core.rule.operation.action.BaseRuleAction;
import com.lorlarix.footprints.core.rule.operation.action.SetFieldValueActionType;
import com.lorlarix.footprints.core.rule.operation.action.SetFieldValueAssignmentCopyType;
import com.lorlarix.footprints.core.rule.operation.argument.DroolsContextArgument;
import com.lorlarix.footprints.core.rule.operation.argument.EnumArgument;
import com.lorlarix.footprints.core.rule.operation.argument.FieldNameArgument;
import com.lorlarix.footprints.core.rule.operation.argument.FieldValueArgument;
import com.lorlarix.footprints.core.rule.operation.argument.RuleDefinitionGuidArgument;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class SetFieldValue extends BaseRuleAction {
    
    private static final Log LOG = LogFactory.getLog();
    
    /**
     * Positions into the argument array passed to run, following the order of
     * RULE_OPERATION_ARGUMENTS: ACTION_TYPE_INDEX is 0, FIELD_INDEX 1, VALUE_INDEX 2,
     * COPY_FROM_FIELD_INDEX 3, COPY_TYPE_INDEX 4 and RULE_GUID_INDEX 5. Reordering that array
     * without these constants would make run read the wrong slots.
     */
    public static final int ACTION_TYPE_INDEX = 0;
    public static final int FIELD_INDEX = ACTION_TYPE_INDEX + 1;
    public static final int VALUE_INDEX = FIELD_INDEX + 1;
    public static final int COPY_FROM_FIELD_INDEX = VALUE_INDEX + 1;
    public static final int COPY_TYPE_INDEX = COPY_FROM_FIELD_INDEX + 1;
    public static final int RULE_GUID_INDEX = COPY_TYPE_INDEX + 1;

    public static final String RULE_OPERATION_CODE = "setFieldValue";
    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = "setFieldValue", usageType = StringUsageType.LABEL)
    private final static String RULE_OPERATION_NAME = "Set field value";

    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = "RULE_OPERATION_ARGUMENT_METHOD", usageType = StringUsageType.LABEL)
    private final static String RULE_OPERATION_ARGUMENT_METHOD = "Method";
    /**
     * Argument key matching the element of the translatable label above; the EnumArgument below is
     * built with this key, not with the label text.
     */
    private final static String RULE_OPERATION_ARGUMENT_METHOD_KEY = "RULE_OPERATION_ARGUMENT_METHOD";

    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = "RULE_OPERATION_ARGUMENT_COPY_FROM_FIELD", usageType = StringUsageType.LABEL)
    private final static String RULE_OPERATION_ARGUMENT_COPY_FROM_FIELD = "Copy from field";
    private final static String RULE_OPERATION_ARGUMENT_COPY_FROM_FIELD_KEY = "RULE_OPERATION_ARGUMENT_COPY_FROM_FIELD";

    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = "RULE_OPERATION_ARGUMENT_COPY_TYPE", usageType = StringUsageType.LABEL)
    private final static String RULE_OPERATION_ARGUMENT_COPY_TYPE = "Copy type";
    private final static String RULE_OPERATION_ARGUMENT_COPY_TYPE_KEY = "RULE_OPERATION_ARGUMENT_COPY_TYPE";

    /**
     * Argument descriptors in the order run reads them. The seventh entry, DroolsContextArgument,
     * has no index constant and is not read by run, but it still counts toward the length check
     * there.
     */
    private final static RuleOperationArgument[] RULE_OPERATION_ARGUMENTS = { 
        new EnumArgument(RULE_OPERATION_ARGUMENT_METHOD_KEY, SetFieldValueActionType.class),
        new FieldNameArgument(),
        new FieldValueArgument(),
        new FieldNameArgument(RULE_OPERATION_ARGUMENT_COPY_FROM_FIELD_KEY, true),
        new EnumArgument(RULE_OPERATION_ARGUMENT_COPY_TYPE_KEY, SetFieldValueAssignmentCopyType.class),
        new RuleDefinitionGuidArgument(),
        new DroolsContextArgument()
    };

    @Autowired
    private SetFieldValueSetImmediateValueOperation _setFieldOperation;
    @Autowired
    private SetFieldValueCopyFieldOperation _copyFieldOperation;
    /**
     * The qualifier is needed because SetFieldValueCopyAllLinkedFieldOperation extends this type,
     * so two beans match it; the name selects the single-field linked copy.
     */
    @Autowired
    @Qualifier("copyLinkedFieldOperation")
    private SetFieldValueCopyLinkedFieldOperation _copyLinkedFieldOperation;
    @Autowired
    private SetFieldValueCopyAllLinkedFieldOperation _allLinkedFieldOperation;
    
    public SetFieldValue() {
        super(RULE_OPERATION_CODE, RULE_OPERATION_NAME);
        setOrder(RuleOperationOrder.SET_FIELD_VALUE);
    }

    /**
     * Lets subclasses register under their own code and name. Unlike the public constructor it
     * does not set the order, so subclasses must call setOrder themselves.
     */
    SetFieldValue(String code, String name) {
        super(code, name);
    }
    
    @Override
    public RuleOperationArgument[] getAllArguments() {
        // Returns a new array on each call so callers cannot rearrange the shared static one; the
        // argument objects inside are the same instances.
        return Arrays.copyOf(RULE_OPERATION_ARGUMENTS, RULE_OPERATION_ARGUMENTS.length);
    }
    
    public void run(AggregateDynamicItemRuleContext context, Object[] argumentsValues) {
        Validate.notNull(context.getNewDynamicItem());
        Validate.notNull(argumentsValues);
        // The array must have exactly seven entries, one per descriptor; Validate throws
        // IllegalArgumentException otherwise.
        Validate.isTrue(argumentsValues.length == RULE_OPERATION_ARGUMENTS.length);

        Validate.notNull(argumentsValues[ACTION_TYPE_INDEX]);
        Validate.isTrue(SetFieldValueActionType.class.isInstance(argumentsValues[ACTION_TYPE_INDEX]));

        SetFieldValueBaseOperation fieldOperation = selectFieldOperation((SetFieldValueActionType) argumentsValues[ACTION_TYPE_INDEX]);
        
        // isInstance is false for null, so a missing target field name also fails here.
        Validate.isTrue(String.class.isInstance(argumentsValues[FIELD_INDEX]));
        String copyToField = (String) argumentsValues[FIELD_INDEX];
        
        Object value = argumentsValues[VALUE_INDEX];
        boolean isDirty = false;
        // Locked fields are left unchanged. The copy type is only validated when a write is
        // attempted, so for a locked field any copy type passes.
        if (!context.getLockedWorkflowFields().contains(copyToField)) {
            String copyFromField = (String)argumentsValues[COPY_FROM_FIELD_INDEX];
            
            Validate.isTrue(SetFieldValueAssignmentCopyType.class.isInstance(argumentsValues[COPY_TYPE_INDEX]));
            SetFieldValueAssignmentCopyType assignmentCopyType = (SetFieldValueAssignmentCopyType) argumentsValues[COPY_TYPE_INDEX];
            
            String ruleGuid = (String) argumentsValues[RULE_GUID_INDEX];

            isDirty = fieldOperation.run(context, copyToField, value, copyFromField, ruleGuid, assignmentCopyType);
            
            if (isDirty) {
                // Both flags are raised only when the delegate reports a change; an unchanged
                // field triggers neither.
                context.getIsRecalcNeeded().set(true);
                context.markStateChanged();
                
                // The target field is locked only if its definition has at least one workflow
                // definition version; fields without workflows may be written again by later rule
                // runs against the same context.
                if ( !(context.getItemDefinitionVersion().findFieldByInternalName(copyToField).findWorkflowDefinitionVersions()).isEmpty() )
                    context.getLockedWorkflowFields().add(copyToField);
            }
        } else {
            LOG.debug("Field " + copyToField + " is locked. SetFieldValue action skiped for this loop. Tried to set value: " + value);
        }
    }

    /**
     * Maps each action type to its delegate bean; any enum constant not listed throws
     * IllegalStateException.
     */
    private SetFieldValueBaseOperation selectFieldOperation(SetFieldValueActionType actionType) {
        switch (actionType) {
            case IMM_VALUE:
                return _setFieldOperation;
            case COPY:
                return _copyFieldOperation;
            case COPY_LINKED:
                return _copyLinkedFieldOperation;
            case ALL_LINKED:
                return _allLinkedFieldOperation;
            default:
            throw new IllegalStateException("Action type[" + actionType + "] is not yet supported!");
        }
    }
    
    /**
     * Builds a fresh map on each call covering six groups, where only MOVE_COPY defaults to true.
     */
    public Map<RuleActionGroup, Boolean> getGroupDefaultValueMap() {
        Map<RuleActionGroup, Boolean> result = new HashMap<>();
        
        result.put(RuleActionGroup.CLIENT, false);
        result.put(RuleActionGroup.GENERAL, false);
        result.put(RuleActionGroup.ESCALATE_TO, false);
        result.put(RuleActionGroup.MOVE_COPY, true);
        result.put(RuleActionGroup.SLM, false);
        result.put(RuleActionGroup.APPROVAL, false);
        
        return result;
    }
}
