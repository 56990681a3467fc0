/*
 * Copies one field's value to another field of the same item definition within the rule context,
 * ignoring the immediate value argument.
 */
package com.lorlarix.footprints.business.rule.operation.action;

import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.rule.AggregateDynamicItemRuleContext;
import com.lorlarix.footprints.core.rule.operation.action.SetFieldValueAssignmentCopyType;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import org.apache.commons.lang3.Validate;
import org.springframework.stereotype.Component;

@Component
public class SetFieldValueCopyFieldOperation extends SetFieldValueBaseOperation {
    @Override
    boolean run(AggregateDynamicItemRuleContext context, String copyToField, Object value, String copyFromField, String ruleGuid, SetFieldValueAssignmentCopyType assignmentCopyType) {
        NopUtils.unused(value);
        // A null source field fails here with NullPointerException from Validate, before any
        // lookup.
        Validate.notNull(copyFromField);

        ItemDefinitionVersion itemDefinitionVersion = context.getItemDefinitionVersion();
        FieldProcessor fromField = getFieldProcessor(itemDefinitionVersion.findFieldByInternalName(copyFromField));
        FieldProcessor toField = getFieldProcessor(itemDefinitionVersion.findFieldByInternalName(copyToField));
        Long ruleDefinitionId = itemDefinitionVersion.findRuleDefinitionIdByDefinitionGuid(ruleGuid);
        
        // The source field's processor drives the copy, given the target processor and the copy
        // type. Its return value becomes the dirty flag that SetFieldValue acts on.
        return fromField.copyFieldTo(context, ruleDefinitionId, copyFromField, copyToField, toField, assignmentCopyType);
    }
}
