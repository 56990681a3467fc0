/*
 * Rule action that writes a value into the field with the color role of the item being processed.
 * The constructor registers the action code and translatable label with the base class and sets
 * its place in the rule execution order. run checks the arguments, finds the color field and the
 * calling rule's definition id from its guid, and hands the write to the simple field processor,
 * logging at debug level when that reports success. getGroupDefaultValueMap maps both the general
 * and approval groups to false.
 */
package com.lorlarix.footprints.business.rule.operation.action;

import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.rule.AggregateDynamicItemRuleContext;
import com.lorlarix.footprints.core.rule.operation.RuleActionGroup;
import com.lorlarix.footprints.core.rule.operation.RuleOperationArgument;
import com.lorlarix.footprints.core.rule.operation.RuleOperationOrder;
import com.lorlarix.footprints.core.rule.operation.action.BaseRuleAction;
import com.lorlarix.footprints.core.rule.operation.argument.DroolsContextArgument;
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
public class SetColor extends BaseRuleAction {
    private static final Log LOG = LogFactory.getLog();
    private static final String RULE_OPERATION_CODE = "setColor";
    /**
     * The label is registered for translation in the rules namespace under the action code; {0} is
     * a message placeholder.
     */
    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_CODE, usageType = StringUsageType.LABEL)
    private static final String RULE_OPERATION_NAME = "Set color of {0}";
    /**
     * Positions within the run arguments, in the order of RULE_OPERATION_ARGUMENTS: field value
     * first, rule guid second; the third, the Drools context, is not read by run.
     */
    private static final int COLOR_FIELD_VALUE_INDEX = 0;
    private static final int RULE_GUID_INDEX = 1;
    /**
     * Declares the three arguments run expects; its length is the exact argument count that run
     * validates.
     */
    private static final RuleOperationArgument[] RULE_OPERATION_ARGUMENTS = {
        new FieldValueArgument(),
        new RuleDefinitionGuidArgument(),
        new DroolsContextArgument()
    };
    /**
     * The qualifier picks the bean named simpleFieldProcessor when several SimpleFieldProcessor
     * beans exist.
     */
    @Autowired
    @Qualifier("simpleFieldProcessor")
    private SimpleFieldProcessor _simpleFieldProcessor;

    public SetColor() {
        super(RULE_OPERATION_CODE, RULE_OPERATION_NAME);
        // The order constant places this action relative to the other rule actions.
        setOrder(RuleOperationOrder.SET_COLOR);
    }

    @Override
    public RuleOperationArgument[] getAllArguments() {
        // Returns a copy so callers cannot replace entries in the shared static array; the
        // argument objects themselves are shared.
        return Arrays.copyOf(RULE_OPERATION_ARGUMENTS, RULE_OPERATION_ARGUMENTS.length);
    }

    public void run(AggregateDynamicItemRuleContext versionedDynamicItemRuleContext, Object[] argumentsValues) {
        final AggregateDynamicItem dynamicItem = versionedDynamicItemRuleContext.getNewDynamicItem();
        // Fails fast with an exception if the context has no new item, or if the argument array is
        // missing or does not hold exactly three values.
        Validate.notNull(dynamicItem);
        Validate.notNull(argumentsValues);
        Validate.isTrue(argumentsValues.length == RULE_OPERATION_ARGUMENTS.length);
        final ItemDefinitionVersion item = versionedDynamicItemRuleContext.getItemDefinitionVersion();
        // The target field is found by role, not by name, so the rule needs no field reference.
        FieldDefinitionVersion fieldDefinitionVersion = item.findFieldByFieldRole(FieldRole.COLOR);
        if (fieldDefinitionVersion != null) {
            final Object value = argumentsValues[COLOR_FIELD_VALUE_INDEX];
            String ruleGuid = (String) argumentsValues[RULE_GUID_INDEX];
            // The rule's guid is resolved to its definition id within this item definition and
            // passed to the processor along with the value.
            final Long ruleDefinitionId = item.findRuleDefinitionIdByDefinitionGuid(ruleGuid);
            // The debug message is written only when setFieldValue returns true.
            if (_simpleFieldProcessor.setFieldValue(versionedDynamicItemRuleContext, ruleDefinitionId, fieldDefinitionVersion.getInternalName(), value)) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("SetColor. For dynamic item with definitionId = {0}, id = {1} with color = {2}",
                        dynamicItem.getDefinitionId(),
                        dynamicItem.getId(),
                        value);
                }
            }
        } else {
            // An item definition without a color field is logged as an error and left unchanged
            // instead of throwing.
            LOG.error("Color field in item is not found.");
        }
    }

    /**
     * Builds a new map on each call, so callers may modify it without affecting other callers.
     */
    public Map<RuleActionGroup, Boolean> getGroupDefaultValueMap() {
        Map<RuleActionGroup, Boolean> result = new HashMap<RuleActionGroup, Boolean>();
        result.put(RuleActionGroup.GENERAL, false);
        result.put(RuleActionGroup.APPROVAL, false);
        return result;
    }
}
