package com.lorlarix.footprints.core.rule.operation.condition;

import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.rule.operation.RuleOperationOrder;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;

import org.springframework.stereotype.Component;

/**
 * The operation to analyse the non equality between the two values.
 */
@Component
public class IsNotEqual extends ComparisonCondition
{
    private static final String RULE_OPERATION_CODE = "isNotEqual";
    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_CODE, usageType = StringUsageType.LABEL)
    private static final String RULE_OPERATION_NAME = "not equal to";
    /**
     * %1$s is the target, %2$s the field and %3$s a millisecond value. The result is true when the
     * field is null, is not a date, or has different millis. A LocalDate is converted to a
     * DateTime before its millis are compared.
     */
    private static final String DROOLS_TEMPLATE_DATE_FOR_IS_NOT_EQUAL = "(" + "%1$s.%2$s == null || "
            + "(%1$s.%2$s.class != DateTime && %1$s.%2$s.class != LocalDate) || "
            + "(%1$s.%2$s.class == DateTime && ((DateTime)%1$s.%2$s).getMillis() != %3$s) || "
            + "(%1$s.%2$s.class == LocalDate && DateTimeZoneUtils.convertLocalDateToDateTime((LocalDate)%1$s.%2$s).getMillis() != %3$s))";

    /**
     * Instantiates a new is not equal.
     */
    public IsNotEqual()
    {
        super(RULE_OPERATION_CODE, RULE_OPERATION_NAME, "!=", true);
        setOrder(RuleOperationOrder.IS_NOT_EQUAL);
    }

    /**
     * For 'not equal to' operation, we have different template for dates in drools, since 'not equal to' operation is using '!='.
     */
    @Override
    protected String getTemplateForDates()
    {
        // Replaces the shared date template, which cannot express "not equal" as a single "!="
        // test.
        return DROOLS_TEMPLATE_DATE_FOR_IS_NOT_EQUAL;
    }
}
