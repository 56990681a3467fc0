/*
 * Supplies shared state and defaults for rule operations: a required code and name, an order that
 * starts as LAST_OPERATION, a localized name looked up in the RULES translation namespace by code,
 * and defaults for visibility, nesting and allowed triggers. Subclasses list every argument in
 * getAllArguments. Both getArguments and validateArguments work on that list with the
 * autosubstituted arguments removed, so the number of values a caller must supply leaves those
 * out. The default run ignores its inputs and returns true.
 */
package com.lorlarix.footprints.core.rule.operation;

import com.lorlarix.footprints.core.domain.business.rule.RuleTrigger;
import com.lorlarix.footprints.core.translation.Translatable;
import com.lorlarix.footprints.core.translation.TranslationHelper;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.Validate;

public abstract class BaseRuleOperation implements RuleOperation, Translatable {

    private static final String ERROR_WRONG_ARGUMENTS_COUNT = "Expected arguments %1$s, but got %2$s.";

    private final String _code;
    private final String _name;
    private RuleOperationOrder _order;

    public BaseRuleOperation(String code, String name) {

        // Validate.notEmpty rejects a null or empty code or name here, so getCode and getName
        // never return an empty value.
        Validate.notEmpty(code);
        Validate.notEmpty(name);

        this._code = code;
        this._name = name;
        this._order = RuleOperationOrder.LAST_OPERATION;
    }

    public abstract RuleOperationArgument[] getAllArguments();

    @Override
    public final RuleOperationArgument[] getArguments() {

        // Being final, this cannot skip the filtering in subclasses; each call builds a new array,
        // or returns null when getAllArguments returns null.
        return this.filterAutosubstitutedRuleOperationArguments();
    }

    @Override
    public boolean isVisibleOnUi() {

        return true;
    }

    @Override
    public boolean isNestedOperation() {

        return false;
    }

    @Override
    public RuleTrigger[] getAllowedTriggers() {

        return RuleTrigger.values();
    }

    @Override
    public String getCode() {

        return _code;
    }

    @Override
    public String getName() {

        return _name;
    }

    @Override
    public String getLocalizedName() {

        return TranslationHelper.getTranslatedLabel(TranslationNamespace.RULES, this.getCode());
    }

    @Override
    public RuleOperationOrder getOrder() {

        return _order;
    }

    protected void setOrder(RuleOperationOrder order) {

        this._order = order;
    }

    /**
     * Only the count is checked, never the values: for example, three declared arguments with one
     * autosubstituted need exactly two values. A count mismatch throws IllegalArgumentException;
     * null values or a null argument list throw NullPointerException.
     */
    public final void validateArguments(Object[] argumentsValues) {

        Validate.notNull(argumentsValues);

        RuleOperationArgument[] arguments = this.filterAutosubstitutedRuleOperationArguments();

        Validate.notNull(arguments);
        Validate.isTrue(arguments.length == argumentsValues.length,
                String.format(ERROR_WRONG_ARGUMENTS_COUNT, Arrays.toString(arguments), Arrays.toString(argumentsValues)));
    }

    private RuleOperationArgument[] filterAutosubstitutedRuleOperationArguments() {

        RuleOperationArgument[] arguments = this.getAllArguments();

        if (arguments == null) {

            return null;
        }

        List<RuleOperationArgument> result = new ArrayList<>();

        for (RuleOperationArgument argument : arguments) {

            // Declared order is kept, and null entries are not instances of the marker, so they
            // stay in the result.
            if (!(argument instanceof AutosubstitutedRuleOperationArgument)) {

                result.add(argument);
            }
        }

        return result.toArray(new RuleOperationArgument[result.size()]);
    }

    @Override
    public boolean run(Object[] facts, Object[] argumentsValues) {

        NopUtils.unused(facts, argumentsValues);

        return true;
    }
}
