/*
 * Rule action that evaluates an arithmetic expression built from the item's own field values and
 * stores the rounded result in a target field. run validates four string arguments and substitutes
 * each field name in the expression with that field's first-seen numeric value, which is cached in
 * the context's temporary data. It evaluates the text with a JavaScript script engine and rounds
 * the result by the target field's type. The value is written through the simple field processor,
 * and the context is flagged for recalculation only when the value actually changed. Any unknown
 * field, non-numeric field, script error or non-finite result is reported as a rule error against
 * the target field, and the field is left unchanged.
 */
package com.lorlarix.footprints.business.rule.operation.action;

import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.rule.AggregateDynamicItemRuleContext;
import com.lorlarix.footprints.core.rule.operation.RuleActionGroup;
import com.lorlarix.footprints.core.rule.operation.RuleOperationArgument;
import com.lorlarix.footprints.core.rule.operation.RuleOperationOrder;
import com.lorlarix.footprints.core.rule.operation.argument.FieldNameArgument;
import com.lorlarix.footprints.core.rule.operation.argument.RuleDefinitionGuidArgument;
import com.lorlarix.footprints.core.rule.operation.argument.RuleSpecificationExternalNameArgument;
import com.lorlarix.footprints.core.rule.operation.argument.StringArgument;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Rule action for calculating the value of given field and setting it's value to evaluated result.
 */

@Component
public class CalculateFieldValue extends FieldValueBasedAction{
    /**
     * Processor that writes the rounded result; its boolean return decides whether the recalc and
     * state-changed flags are raised.
     */
    @Autowired
    @Qualifier(value="simpleFieldProcessor")
    private SimpleFieldProcessor _simpleFieldProcessor;

    private static final Log LOG = LogFactory.getLog();

    /**
     * Key in the context's rule temporary data under which the map of first-seen field values is
     * kept, shared by every call that uses the same context.
     */
    private static final String SET_FIELD_VALUE_VARIABLES_BACKUP = "CalculateFieldValue_VariablesBackup";

    private static final String ERROR_CODE_EVALUATION_ERROR = "Evaluation error";
    private static final String ERROR_MESSAGE_TEMPLATE = "Unable to evaluate the expression of Calculate Field Value action: %1$s. Please review business rule \"%2$s\"";
    private static final String ERROR_MESSAGE_SUBSTITUTE = "Cannot substitute unexisted fields %1$s. Please review business rule \"%2$s\"";
    private static final String ERROR_MESSAGE_CONVERTION = "Cannot convert values in fields %1$s to numeric value. Please review business rule \"%2$s\"";
    private static final String ERROR_MESSAGE_NAN = "Result of calculation is NAN of infinity. Probably it's because of Divide by Zero. Please review business rule \"%1$s\"";

    private static final String RULE_OPERATION_CODE = "calculateFieldValue";

    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_CODE, usageType = StringUsageType.LABEL)
    private static final String RULE_OPERATION_NAME = "Calculate field value";

    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = "RULE_OPERATION_ARGUMENT_VALUE", usageType = StringUsageType.LABEL)
    private static final String RULE_OPERATION_ARGUMENT_VALUE = "Value";
    private static final String RULE_OPERATION_ARGUMENT_VALUE_KEY = "RULE_OPERATION_ARGUMENT_VALUE";

    /**
     * Positions in argumentsValues. They must match the order of RULE_OPERATION_ARGUMENTS: target
     * field, expression, rule external name, rule GUID.
     */
    private static final int FIELD_NAME_INDEX = 0;
    private static final int EXPRESSION_FOR_EVALUATING_INDEX = 1;
    private static final int RULE_EXTERNAL_NAME_INDEX = 2;
    private static final int RULE_GUID_INDEX = 3;

    private static final RuleOperationArgument[] RULE_OPERATION_ARGUMENTS =
            new RuleOperationArgument[]{new FieldNameArgument(), new StringArgument(RULE_OPERATION_ARGUMENT_VALUE_KEY), 
                    new RuleSpecificationExternalNameArgument(), new RuleDefinitionGuidArgument()};

    public CalculateFieldValue() {
        super(RULE_OPERATION_CODE, RULE_OPERATION_NAME);
        // Places this action in rule operation ordering at
        // RuleOperationOrder.CALCULATE_FIELD_VALUE.
        setOrder(RuleOperationOrder.CALCULATE_FIELD_VALUE);
    }


    @Override
    public RuleOperationArgument[] getAllArguments() {
        return Arrays.copyOf(RULE_OPERATION_ARGUMENTS, RULE_OPERATION_ARGUMENTS.length);
    }

    @Override
    public void run(AggregateDynamicItemRuleContext versionedDynamicItemRuleContext, Object[] argumentsValues) {
        // All four arguments must be non-null Strings; otherwise Validate throws before the item
        // is touched.
        Validate.notNull(argumentsValues);
        Validate.isTrue(argumentsValues.length == RULE_OPERATION_ARGUMENTS.length);
        Validate.notNull(argumentsValues[FIELD_NAME_INDEX]);
        Validate.isTrue(String.class.isInstance(argumentsValues[FIELD_NAME_INDEX]));
        Validate.notNull(argumentsValues[EXPRESSION_FOR_EVALUATING_INDEX]);
        Validate.isTrue(String.class.isInstance(argumentsValues[EXPRESSION_FOR_EVALUATING_INDEX]));
        Validate.notNull(argumentsValues[RULE_EXTERNAL_NAME_INDEX]);
        Validate.isTrue(String.class.isInstance((argumentsValues[RULE_EXTERNAL_NAME_INDEX])));
        Validate.notNull(argumentsValues[RULE_GUID_INDEX]);
        Validate.isTrue(String.class.isInstance((argumentsValues[RULE_GUID_INDEX])));

        AggregateDynamicItem dynamicItem = versionedDynamicItemRuleContext.getNewDynamicItem();
        String field = (String)argumentsValues[FIELD_NAME_INDEX];
        String ruleName = (String)argumentsValues[RULE_EXTERNAL_NAME_INDEX];
        String evaluationString = (String) argumentsValues[EXPRESSION_FOR_EVALUATING_INDEX];
        String ruleGuid = (String)argumentsValues[RULE_GUID_INDEX];
        // Filled by the substitution callback so that every offending field is named in a single
        // error message instead of stopping at the first one.
        final Set<String> fieldsWithoutNumbers = new HashSet<>();
        final Set<String> fieldsUnexisted = new HashSet<>();

        if (LOG.isDebugEnabled()) { LOG.debug("CalculateFieldValue. Calculating field value for field = {0} and ruleName = {1} for dynamic item with id = {2} and definitionId = {3}",
                    field, ruleName, dynamicItem.getId(), dynamicItem.getDefinitionId()); }

        // The callback returns the field's value as text when it parses as a number, or null after
        // recording the name as unknown or non-numeric. For example, a field holding 12.5
        // contributes 12.5, while one holding null or abc lands in fieldsWithoutNumbers.
        evaluationString = replaceFieldNamesWithValues(evaluationString,
                fieldName -> {
                    if (!dynamicItem.getDynamicFieldValuesByFieldName().containsKey(fieldName)) {
                        fieldsUnexisted.add(fieldName);
                        return null;
                    }

                    // Reading through the backup map means a field already changed in the same
                    // context still contributes the value it had when it was first read.
                    Object value = getVariableBackupOrPutIfFirstTime(versionedDynamicItemRuleContext, fieldName);
                    if(value != null && isRealNumber(value.toString())) {
                        return value.toString();
                    }

                        fieldsWithoutNumbers.add(fieldName);
                        return null;
                    }
        );

        // Non-numeric fields are checked before unknown ones, so when both sets are filled only
        // the conversion error is reported. Either error ends the action without changing the
        // field.
        if (!fieldsWithoutNumbers.isEmpty()) {
            generateError(versionedDynamicItemRuleContext, ERROR_CODE_EVALUATION_ERROR, field,
                    String.format(ERROR_MESSAGE_CONVERTION, fieldsWithoutNumbers.toString(), ruleName));
            return;
        }

        if (!fieldsUnexisted.isEmpty()) {
            generateError(versionedDynamicItemRuleContext, ERROR_CODE_EVALUATION_ERROR, field,
                    String.format(ERROR_MESSAGE_SUBSTITUTE, fieldsUnexisted.toString(), ruleName));
            return;
        }

        // Substituting a negative value can produce a double minus. For example, x-y with x = 5
        // and y = -3 becomes 5--3, which JavaScript reads as a decrement; after the replacement it
        // becomes 5+3 = 8.
        evaluationString = normalizeForEvaluation(evaluationString);

        ScriptEngineManager mgr = new ScriptEngineManager();

        // A new engine is created on every run, so no script variables carry over between
        // evaluations.
        ScriptEngine engine = mgr.getEngineByName("JavaScript");
        try {
            Object result = engine.eval(evaluationString);

            if (Number.class.isInstance(result)) {

                Double value = ((Number) result).doubleValue();

                // JavaScript division by zero yields Infinity, or NaN for 0/0, instead of
                // throwing, so this check is what turns it into a rule error rather than a stored
                // value.
                if (Double.isInfinite(value) || Double.isNaN(value)) {
                    generateError(versionedDynamicItemRuleContext, ERROR_CODE_EVALUATION_ERROR, field,
                            String.format(ERROR_MESSAGE_NAN, ruleName));
                    return;
                }

                ItemDefinitionVersion itemDefinitionVersion = versionedDynamicItemRuleContext.getItemDefinitionVersion();
                FieldDefinitionVersion fieldDefinitionVersion = itemDefinitionVersion.findFieldByInternalName(field);
                FieldType fieldType = fieldDefinitionVersion.getFieldType();

                Object roundedValue = getRoundedValue(value, fieldDefinitionVersion, fieldType);
                modifyFieldValue(versionedDynamicItemRuleContext, ruleGuid, dynamicItem, field, roundedValue);

            } else {
                // A non-numeric result is only logged; no rule error is raised and the field stays
                // unchanged.
                LOG.error("Calculated field value is not a number: " + result);
            }
        } catch (ScriptException ex){
            parseException(versionedDynamicItemRuleContext, ex, field, ruleName);
        }
    }

    /**
     * NUMBERFIELD rounds to a long with Math.round, so 2.5 gives 3 and -2.5 gives -2. REALFIELD
     * with a precision rounds half up at that scale; precision 2 turns 1.005 into 1.01 because
     * BigDecimal.valueOf uses the double's decimal text. Any other type, or REALFIELD without
     * precision, keeps the raw Double.
     */
    private Object getRoundedValue(Double value, FieldDefinitionVersion fieldDefinitionVersion, FieldType fieldType) {
        Object roundedValue = value;

        switch(fieldType) {
            case NUMBERFIELD:
                roundedValue = Math.round(value);
                break;
            case REALFIELD:
                if (fieldDefinitionVersion.getPrecision() != null)
                    roundedValue = BigDecimal.valueOf(value).setScale(fieldDefinitionVersion.getPrecision(), RoundingMode.HALF_UP).doubleValue();
                break;
        }
        return roundedValue;
    }

    private void modifyFieldValue(AggregateDynamicItemRuleContext versionedDynamicItemRuleContext, String ruleGuid,
                                  AggregateDynamicItem dynamicItem, String field, Object value) {
        // The rule GUID is mapped to the rule definition id held by the item definition version,
        // which the processor receives with the value.
        Long ruleDefinitionId = versionedDynamicItemRuleContext.getItemDefinitionVersion().findRuleDefinitionIdByDefinitionGuid(ruleGuid);

        // Only a real change sets the recalc flag and marks the context state changed; an
        // unchanged value leaves both alone.
        if(_simpleFieldProcessor.setFieldValue(versionedDynamicItemRuleContext, ruleDefinitionId, field, value)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Field value for field = {0} for dynamic item with id = {1} and definitionId = {2} is set to value = {3}",
                        field, dynamicItem.getId(), dynamicItem.getDefinitionId(), value);
            }
            versionedDynamicItemRuleContext.getIsRecalcNeeded().set(true);
            versionedDynamicItemRuleContext.markStateChanged();
        }
    }

    /**
     * Returns true for any text Double.valueOf accepts, such as 42, -3.5 or 1e3, and false
     * otherwise; the parsed number itself is discarded.
     */
    private static boolean isRealNumber(String s) {
        try {
            Double number = Double.valueOf(s);
            NopUtils.unused(number);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Maps the engine message to a shorter reason by searching it for exception class names. An
     * EcmaError becomes an unknown constant and an EvaluatorException becomes bad grammar; any
     * other message passes through unchanged.
     */
    private void parseException(AggregateDynamicItemRuleContext context, ScriptException ex, String field, String ruleName) {
            if(ex.getMessage().contains(".EcmaError:")) {
                generateAndAddError(context, field, "Unknown constant is used", ruleName);
            } else if(ex.getMessage().contains(".EvaluatorException:")) {
                generateAndAddError(context, field, "Bad grammar", ruleName);
            } else
                generateAndAddError(context, field, ex.getMessage(), ruleName);
    }


    /**
     * Wraps the reason in the template naming the rule and records it against the target field
     * under the evaluation error code.
     */
    private void generateAndAddError(AggregateDynamicItemRuleContext context, String field, String message, String ruleName) {
        generateError(context, ERROR_CODE_EVALUATION_ERROR, field,
                String.format(ERROR_MESSAGE_TEMPLATE, message, ruleName));
    }

    private String normalizeForEvaluation(String evaluationString) {
       return evaluationString.replace("--", "+");
    }

    /**
     * Returns the cached value for the field, or reads the item's current value and caches it on
     * first access. A cached null is also returned, because containsKey tells it apart from an
     * absent entry.
     */
    private Object getVariableBackupOrPutIfFirstTime(AggregateDynamicItemRuleContext context,
                                                     String fieldInternalName) {
        Map<String, Object> map = getSetFieldValueVariablesBackupData(context);
        if (map.containsKey(fieldInternalName))
            return map.get(fieldInternalName);

        Object fieldValue = context.getNewDynamicItem().getDynamicFieldValue(fieldInternalName);
        map.put(fieldInternalName, fieldValue);

        return fieldValue;
    }

    /**
     * Creates the backup map lazily and stores it in the context's temporary data, so later calls
     * with the same context reuse the same map.
     */
    private Map<String, Object> getSetFieldValueVariablesBackupData(
            AggregateDynamicItemRuleContext context) {

        if (context.getRuleTemporaryData().containsKey(SET_FIELD_VALUE_VARIABLES_BACKUP))
            return (Map<String, Object>)context.getRuleTemporaryData().get(SET_FIELD_VALUE_VARIABLES_BACKUP);

        Map<String, Object> map = new HashMap<>();
        context.getRuleTemporaryData().put(SET_FIELD_VALUE_VARIABLES_BACKUP, map);

        return map;
    }

    @Override
    public Map<RuleActionGroup, Boolean> getGroupDefaultValueMap() {
        // Each of the six listed groups defaults to false for this action.
        final Map<RuleActionGroup, Boolean> result = new HashMap<>();
        result.put(RuleActionGroup.CLIENT, false);
        result.put(RuleActionGroup.GENERAL, false);
        result.put(RuleActionGroup.ESCALATE_TO, false);
        result.put(RuleActionGroup.MOVE_COPY, false);
        result.put(RuleActionGroup.SLM, false);
        result.put(RuleActionGroup.APPROVAL, false);

        return result;
    }

}
