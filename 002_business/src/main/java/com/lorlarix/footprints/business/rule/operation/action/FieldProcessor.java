/*
 * Contract for the field handlers that rule actions use to set, copy and read values on the item
 * in a rule context. The copy methods take the target field's own processor, so a value read by
 * one processor is written under the rules of another.
 */
package com.lorlarix.footprints.business.rule.operation.action;

import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.rule.AggregateDynamicItemRuleContext;
import com.lorlarix.footprints.core.rule.operation.action.SetFieldValueAssignmentCopyType;

public interface FieldProcessor {
    boolean setFieldValue(AggregateDynamicItemRuleContext context, Long itemDefinitionId, String fieldInternalName, Object value);

    boolean setFieldValue(AggregateDynamicItemRuleContext context, Long itemDefinitionId, String fieldInternalName, Object value, boolean crossValuesCheck);

    boolean copyFieldTo(AggregateDynamicItemRuleContext context, Long itemDefinitionId, String copyFromField, String copyToField, FieldProcessor toField, SetFieldValueAssignmentCopyType assignmentCopyType);

    boolean copyFieldValueFromLinkedItem(AggregateDynamicItemRuleContext context, Long definitionId, ItemDefinitionVersion itemDefinitionVersion, ItemDefinitionVersion linkedDefinitionVersion, AggregateDynamicItem linkedDynamicItem, String externalName, String copyFromField, final String copyToField, final FieldProcessor toField, final SetFieldValueAssignmentCopyType assignmentCopyType);

    /**
     * The implementations in this package return an empty string, not null, when the field has no
     * value.
     */
    String getStringFieldValue(AggregateDynamicItemRuleContext context, String fieldInternalName);
}
