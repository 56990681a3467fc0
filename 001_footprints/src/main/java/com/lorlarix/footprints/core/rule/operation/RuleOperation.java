package com.lorlarix.footprints.core.rule.operation;

import com.lorlarix.footprints.core.domain.business.rule.RuleTrigger;
import com.lorlarix.footprints.core.rule.RuleOperationMetadata;

/**
 * Specifies basic interface for operations that can be performed on rule trigger.
 *
 * It both provides the definition for operations and provides the execution logic for them.
 */
public interface RuleOperation {

    //----- Operation metadata -----//

    String getCode();

    String getName();

    String getLocalizedName();

    RuleOperationOrder getOrder();

    /**
     * In BaseRuleOperation this excludes autosubstituted arguments. It may be null when
     * getAllArguments returns null.
     */
    RuleOperationArgument[] getArguments();

    boolean isVisibleOnUi();

    boolean isNestedOperation();

    RuleTrigger[] getAllowedTriggers();

    //-----

    /**
     * Builds the drools string for this operation.
     *
     * @param argumentsValues arguments of operation
     * @param newElementFactAlias target element of the operation
     * @param metadata metadata for operation
     * @return string representation of rule operation
     */
    String createDroolsString(Object[] argumentsValues, TargetElement newElementFactAlias, RuleOperationMetadata metadata);

    /**
     * The default in BaseRuleOperation ignores both arrays and returns true.
     */
    boolean run(Object[] facts, Object[] argumentsValues);
}
