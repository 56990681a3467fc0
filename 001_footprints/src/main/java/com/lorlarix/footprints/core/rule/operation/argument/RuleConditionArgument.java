/*
 * Describes an argument whose value is a nested rule condition, and exposes through
 * NestedConditionsSpecification the condition codes allowed in that position. The list is built
 * once at construction, either from condition classes, each instantiated only to read its code, or
 * from codes given directly. Value checking is unsupported, and rendering ignores the value and
 * emits an empty string literal.
 */
package com.lorlarix.footprints.core.rule.operation.argument;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.core.rule.operation.NestedConditionsSpecification;
import com.lorlarix.footprints.core.rule.operation.RuleCondition;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.List;

import org.apache.commons.lang3.Validate;

public class RuleConditionArgument extends BaseRuleOperationArgument implements NestedConditionsSpecification {

    private static final String OPERATION_ARGUMENT_CODE = "OPERATION";

    private static final Log LOG = LogFactory.getLog();

    private List<String> _allowedRuleConditionsCodes;

    /**
     * Requires a non-empty list. A null entry is kept as a null code.
     */
    public RuleConditionArgument(String name, List<Class<? extends RuleCondition>> allowedRuleConditions) {
        super(name);

        Validate.notNull(allowedRuleConditions);
        Validate.isTrue(allowedRuleConditions.size() > 0);

        _allowedRuleConditionsCodes = getAllowedRuleConditionsCodes(allowedRuleConditions);
    }

    /**
     * The array is copied into a new list. An empty array is allowed here, unlike in the
     * class-based constructor.
     */
    public RuleConditionArgument(String name, String[] allowedRuleConditionsCodes) {
        super(name);

        Validate.notNull(allowedRuleConditionsCodes);

        _allowedRuleConditionsCodes = Lists.newArrayList(allowedRuleConditionsCodes);
    }

    @Override
    public String getCode() {
        return OPERATION_ARGUMENT_CODE;
    }

    @Override
    public boolean isAcceptableValue(Object argumentValue) {
        NopUtils.unused(argumentValue);
        throw new UnsupportedOperationException();
    }

    @Override
    public String createDroolsString(Object argumentValue) {
        NopUtils.unused(argumentValue);
        // Emits an empty Drools string literal whatever value is passed.
        return "\"\"";
    }

    @Override
    public List<String> getAllowedRuleConditionsCodes() {
        // Returns the stored list itself, so changes a caller makes are seen by later calls.
        return _allowedRuleConditionsCodes;
    }

    private List<String> getAllowedRuleConditionsCodes(List<Class<? extends RuleCondition>> allowedRuleConditions) {
        List<String> allowedRuleConditionsCodes = Lists.newArrayList();

        for (Class<? extends RuleCondition> operationClass : allowedRuleConditions) {

            if (operationClass != null) {

                try {
                    // Each class needs an accessible no-argument constructor. An instantiation
                    // failure aborts construction with IllegalStateException, while an access
                    // failure is only logged and that class adds no code, so the result can be
                    // shorter than the input.
                    allowedRuleConditionsCodes.add(operationClass.newInstance().getCode());
                } catch (InstantiationException ex) {
                    throw new IllegalStateException("Cannot instantiate rule class: " + operationClass.getCanonicalName(), ex);
                } catch (IllegalAccessException ex) {
                    LOG.error("Error while getting condition codes", ex);
                }

            } else {
                allowedRuleConditionsCodes.add(null);
            }
        }

        return allowedRuleConditionsCodes;
    }

}
