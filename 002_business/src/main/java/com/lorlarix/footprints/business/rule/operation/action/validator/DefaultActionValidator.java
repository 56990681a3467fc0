/*
 * Default validator for every action operation except "searchAndLink" and "sendEmail", which
 * hasActionValidator excludes. It walks the operation's declared arguments alongside the action's
 * stored arguments sorted by sequence. Custom-view arguments are checked by their view name as a
 * link type, a record type or a quick template, and field-name arguments are checked against the
 * parent item's fields. The template-to-value errors it collects are turned into publishing errors
 * by ActionValidator.
 */
package com.lorlarix.footprints.business.rule.operation.action.validator;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.QuickTemplateDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleActionDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleArgumentDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleArgumentValueDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleOrderableDefinitionVersion;
import com.lorlarix.footprints.core.rule.operation.RuleOperation;
import com.lorlarix.footprints.core.rule.operation.RuleOperationArgument;
import com.lorlarix.footprints.core.rule.operation.argument.CustomViewArgument;
import com.lorlarix.footprints.core.rule.operation.argument.FieldNameArgument;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * Allows to validate action operations.
 */
@Component
public class DefaultActionValidator extends ActionValidator {

    /**
     * Operation codes for which this class performs no checks at all.
     */
    private static List<String> _CustomRuleOperationValidators = Lists.newArrayList(
    // search and link
            "searchAndLink",
            // send email action
            "sendEmail");

    @Override
    protected Multimap<String, String> validateInternal(List<String> convertedActionArguments, RuleActionDefinitionVersion action) {
        // The flattened list from the base class is ignored here, because each check needs the
        // declared type of the argument the value came from.
        NopUtils.unused(convertedActionArguments);
        // HashMultimap keeps each value only once per key, so the same bad value used twice is
        // reported once.
        Multimap<String, String> errors = HashMultimap.create();

        RuleOperation ruleOperation = getRuleOperation(action);
        RuleOperationArgument[] storageArguments = ruleOperation.getArguments();

        List<RuleOrderableDefinitionVersion> arguments = action.findRuleArgumentDefinitionVersionsSortedBySequence();
        // Index i pairs the i-th declared argument with the i-th stored argument; stored arguments
        // beyond the declared count are never looked at.
        for (int i = 0; i < storageArguments.length; ++i) {
            RuleOperationArgument storageArgument = storageArguments[i];
            RuleArgumentDefinitionVersion ruleArgumentVersion = (RuleArgumentDefinitionVersion) arguments.get(i);

            //checking not only definitions but values also
            if (storageArgument instanceof CustomViewArgument) {

                for (RuleArgumentValueDefinitionVersion ruleArgumentValueDefinitionVersion : ruleArgumentVersion.getRuleArgumentValueDefinitionVersions()) {

                    String rawValue = ruleArgumentValueDefinitionVersion.getValue();
                    if (StringUtils.isNotBlank(rawValue)) {

                        // The "viewName" property picks the check; values whose view is none of
                        // the three below are accepted unchecked.
                        String viewPropertyValue = storageArgument.getArgumentProperties().get("viewName");
                        switch (viewPropertyValue) {
                        // link
                        case "FP.view.rulebuilder.ItemLinkTypeSelector":
                            validateLink(rawValue, action.getContainerDefinitionVersion(), errors);
                            break;
                        case "FP.view.rulebuilder.actions.ItemDefinitionArgument":
                            validateItem(rawValue, errors);
                            break;
                        case "FP.view.rulebuilder.actions.QuickTemplateArgument":
                            // The raw value is read as the quick template's definition id, and
                            // either an active or a draft version satisfies the check.
                            Long templateDefId = Long.parseLong(rawValue);
                            if (!isDefinitionVersionExists(templateDefId, QuickTemplateDefinitionVersion.class)) {
                                errors.put(ActionValidator.RULE_INVALID_QUICK_TEMPLATE, rawValue);
                            }
                            break;
                        }
                    }
                }
            } else if (storageArgument instanceof FieldNameArgument) {
                // field names used by the action must exist in the rule's parent item:
                RuleDefinitionVersion rule = action.findParentRuleDefinitionVersion();
                ItemDefinitionVersion item = rule.getParentItemDefinitionVersion();

                // Blank values are skipped; each non-blank value must be an internal field name of
                // the rule's parent item.
                for (RuleArgumentValueDefinitionVersion ruleArgumentValueDefinitionVersion : ruleArgumentVersion.getRuleArgumentValueDefinitionVersions()) {
                    String fieldInternalName = ruleArgumentValueDefinitionVersion.getValue();
                    if (StringUtils.isNotBlank(fieldInternalName) && item.findFieldByInternalName(fieldInternalName) == null) {
                        errors.put(ActionValidator.RULE_INVALID_FIELD_IN_ACTION, fieldInternalName);
                    }
                }
            }
        }

        return errors;
    }

    @Override
    protected boolean hasActionValidator(RuleActionDefinitionVersion action) {
        String ruleOperation = action.getRuleOperation();
        return !_CustomRuleOperationValidators.contains(ruleOperation);
    }
}
