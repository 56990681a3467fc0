/*
 * A composite argument with code "ALL" that accepts a value if any of its member arguments accepts
 * it. It renders the value with the first member that does.
 */
package com.lorlarix.footprints.core.rule.operation.argument;

import com.lorlarix.footprints.core.rule.operation.RuleOperationArgument;

/**
 * Represents any possible arguments as "special argument to indicate 'any argument'".
 */
public class AllArgument extends CompositeArgument {
    private static final String OPERATION_ARGUMENT_CODE = "ALL";
    private static final String ERROR_WRONG_VALUE_TYPE = "Wrong argument value type: expected String|Text|Long|Integer|Short|Byte|BigDecimal|DateTime|LocalDate|Boolean, but got: %1$s.";

    public AllArgument() {
        // The null name gives this argument no localizable label. The member order matters,
        // because CompositeArgument renders a value with the first member whose isAcceptableValue
        // returns true.
        super(
            null,
            new RuleOperationArgument[] {
                new StringArgument(), new TextArgument(), new IntegerArgument(), new BigDecimalArgument(), new DateArgument(), new LocalDateArgument(), new BooleanArgument(),
                },
            ERROR_WRONG_VALUE_TYPE
        );
    }

    @Override
    public String getCode() {
        return OPERATION_ARGUMENT_CODE;
    }
}
