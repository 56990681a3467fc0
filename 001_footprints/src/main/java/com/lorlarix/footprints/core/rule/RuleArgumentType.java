/*
 * Classifies a rule operation argument as an operation, field, value or service reference by
 * matching the argument's code against the enum constant names.
 */
package com.lorlarix.footprints.core.rule;

import com.lorlarix.footprints.core.rule.operation.RuleOperationArgument;

import org.apache.commons.lang3.StringUtils;

/**
 * Enum to define Rule Argument types based on operation argument code
 */
public enum RuleArgumentType
{
    OPERATION ("operation"),
    FIELD ("field"),
    VALUE ("value"),
    SERVICE("service");

    private String _name;

    RuleArgumentType(String name)
    {
        _name = name;
    }

    public String getName()
    {
        return _name;
    }

    /**
     * Prints the lower-case name, not the upper-case constant name.
     */
    @Override
    public String toString()
    {
        return _name;
    }

    /**
     * Return RuleArgumentType enum by RuleOperationArgument
     * @param ruleOperationArgument RuleOperationArgument
     * @return RuleArgumentType RuleArgumentType
     */
    public static RuleArgumentType getRuleArgumentType(RuleOperationArgument ruleOperationArgument) {
        if (ruleOperationArgument == null){
            return VALUE;
        }
        // The check compares against name(), the upper-case constant such as FIELD, and is
        // case-sensitive, so a code of "field" falls through to VALUE.
        if (StringUtils.equals(FIELD.name(), ruleOperationArgument.getCode())){
            return FIELD;
        }
        if (StringUtils.equals(OPERATION.name(), ruleOperationArgument.getCode())){
            return OPERATION;
        }
        if (StringUtils.equals(SERVICE.name(), ruleOperationArgument.getCode())){
            return SERVICE;
        }
        // Any other code, including a null code, defaults to VALUE.
        return VALUE;
    }
}
