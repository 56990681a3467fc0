/*
 * Checks the arguments of a set-field-value rule action: the target field, an optional copy-from
 * field, and for immediate values on combo or multiselect fields, that the configured value is
 * among the field's possible values. Fields are resolved by internal name on the item that owns
 * the action's parent rule. Errors are collected as message templates with their values in
 * insertion order.
 */
package com.lorlarix.footprints.business.rule.operation.action.validator;

import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.business.rule.operation.action.SetFieldValue;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ValueDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleActionDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleDefinitionVersion;
import com.lorlarix.footprints.core.rule.operation.action.SetFieldValueActionType;

import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class SetFieldValueActionValidator extends ActionValidator {

    @Override
    protected Multimap<String, String> validateInternal(List<String> convertedActionArguments,
            RuleActionDefinitionVersion action) {
        Multimap<String, String> errors = LinkedListMultimap.create();

        // Field definitions come from the item that owns the action's parent rule.
        RuleDefinitionVersion rule = action.findParentRuleDefinitionVersion();
        ItemDefinitionVersion item = rule.getParentItemDefinitionVersion();

        String currentFieldName = convertedActionArguments.get(SetFieldValue.FIELD_INDEX);
        validateField(action, currentFieldName, errors);

        //validate field value
        FieldDefinitionVersion field = item.findFieldByInternalName(currentFieldName);
        // valueOf needs the stored text to match an enum constant name exactly.
        SetFieldValueActionType actionType = SetFieldValueActionType.valueOf(convertedActionArguments.get(SetFieldValue.ACTION_TYPE_INDEX));
        // Only immediate values are compared against possible values, and only when the field name
        // resolved to a field on the item.
        if (actionType.equals(SetFieldValueActionType.IMM_VALUE) && field != null) {
            String currentFieldValue = convertedActionArguments.get(SetFieldValue.VALUE_INDEX);
            // The three workflow-state markers are accepted as values without a lookup.
            if (StringUtils.isNotBlank(currentFieldValue) && isComboField(field) && !isWorkflowState(currentFieldValue)) {
                validateComboFieldValue(errors, field, currentFieldValue);
            }
        }

        String copyFromFieldInternalName = convertedActionArguments.get(SetFieldValue.COPY_FROM_FIELD_INDEX);
        if (StringUtils.isNotBlank(copyFromFieldInternalName)) {
            validateField(action, copyFromFieldInternalName, errors);
        }

        return errors;
    }

    private void validateComboFieldValue(Multimap<String, String> errors, FieldDefinitionVersion field,
                                         String configuredValue) {
        // The set holds the string form of each possible value, and null entries are skipped.
        Set<String> allFieldValues = Sets.newHashSet();
            for(ValueDefinitionVersion value : field.getPossibleValues()) {
                if(value != null) {
                    allFieldValues.add(value.getValue().toString());
                }
            }
        // The value is rejected only if both checks fail: the multiselect choices converted from
        // it are not all known, and the whole value taken as one choice is not known either. For
        // example, with possible values {"A","B"}, "A" passes on the second check.
        if (!allFieldValues.containsAll(FieldDefinitionVersion.convertMultiselectValueToChoices(configuredValue))
        		&&!allFieldValues.containsAll(Sets.newHashSet(configuredValue))) {
            // Two values go under the same key, in order: the configured value for [1], then the
            // field's external name for [2].
            errors.put("An Action [{0}] uses Combo Field Value [{1}], which does not exist for Field [{2}].",
                    configuredValue);
            errors.put("An Action [{0}] uses Combo Field Value [{1}], which does not exist for Field [{2}].",
                    field.getExternalName());
        }
    }

    private boolean isComboField(FieldDefinitionVersion field) {
        FieldType fieldType = field.getFieldType();
        // Only MULTISELECT and COMBO fields have a fixed value list to check against.
        return FieldType.MULTISELECT.equals(fieldType) || FieldType.COMBO.equals(fieldType);
    }

    private boolean isWorkflowState(String fieldValue) {
        if (fieldValue.equals("_$#APPROVAL_STATE#$_")
                || fieldValue.equals("_$#REJECTION_STATE#$_")
                || fieldValue.equals("_$#EXPIRATION_STATE#$_")) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean hasActionValidator(RuleActionDefinitionVersion action) {
        String ruleOperation = action.getRuleOperation();
        // This validator applies only to the "setFieldValue" operation.
        return "setFieldValue".equals(ruleOperation);
    }
}
