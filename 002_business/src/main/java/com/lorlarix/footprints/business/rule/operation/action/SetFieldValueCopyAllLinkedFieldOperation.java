/*
 * Copies every eligible field from a linked item into the context's item in one pass, matching
 * fields by external name rather than by a target field chosen in the rule. It reuses the
 * linked-item lookup, the active-definition lookup and the copy-eligibility maps from
 * SetFieldValueCopyLinkedFieldOperation. The source field's processor then copies each shared
 * field. The result is true when at least one field changed.
 */
package com.lorlarix.footprints.business.rule.operation.action;

import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.rule.AggregateDynamicItemRuleContext;
import com.lorlarix.footprints.core.rule.operation.action.SetFieldValueAssignmentCopyType;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Component;

@Component("copyAllLinkedFieldOperation")
public class SetFieldValueCopyAllLinkedFieldOperation extends SetFieldValueCopyLinkedFieldOperation {
    
    private static final Log LOG = LogFactory.getLog();

    @Override
    boolean run(AggregateDynamicItemRuleContext context, String destField, Object value, String sourceField, String ruleGuid, SetFieldValueAssignmentCopyType assignmentCopyType) {
        // Destination, value, source field and the requested copy type are ignored; each copy
        // below uses RE_ASSIGN instead.
        NopUtils.unused(destField, value, sourceField, assignmentCopyType);

        boolean isDirty = false;
        
        AggregateDynamicItem linkedDynamicItem = getLinkedDynamicItemForOperation(context);
        // With no linked item nothing is copied and the action reports no change.
        if (linkedDynamicItem == null) {
            LOG.warn("Attempted to copy fields from linked item but there were no linked items. Skipping execution of rule with name: {0}", context.getItemDefinitionVersion().getExternalName());
            return false;
        }
        
        ItemDefinitionVersion linkedDefinitionVersion = findActiveItemDefinitionVersion(linkedDynamicItem);
        ItemDefinitionVersion itemDefinitionVersion = context.getItemDefinitionVersion();
        
        Map<String, String> destDynamicItemMap = createInternalToExternalMap(itemDefinitionVersion);
        Map<String, String> linkedDynamicItemMap = createInternalToExternalMap(linkedDefinitionVersion);
        
        // Keeps only the external names present in both items (also trims the destination map)
        Set<String> sharedExternalNames = destDynamicItemMap.keySet();
        sharedExternalNames.retainAll(linkedDynamicItemMap.keySet());
        
        // Example: if the destination's eligible external names are A, B and C and the linked
        // item's are B, C and D, the loop copies B and C only.
        for (String externalName : sharedExternalNames) {
            String copyToField = destDynamicItemMap.get(externalName);
            String copyFromField = linkedDynamicItemMap.get(externalName);
            // The processor is chosen from the linked item's field definition. It performs the
            // copy and receives the destination field's processor as toField.
            FieldProcessor fromField = getFieldProcessor(linkedDefinitionVersion.findFieldByExternalName(externalName));
            FieldProcessor toField = getFieldProcessor(itemDefinitionVersion.findFieldByExternalName(externalName));
            
            Long ruleDefinitionId = itemDefinitionVersion.findRuleDefinitionIdByDefinitionGuid(ruleGuid);
            
            boolean isModified = fromField.copyFieldValueFromLinkedItem(
                context, ruleDefinitionId,
                itemDefinitionVersion, linkedDefinitionVersion,
                linkedDynamicItem,
                externalName,
                copyFromField,copyToField, toField,
                SetFieldValueAssignmentCopyType.RE_ASSIGN
                );
            
            // The non-short-circuit OR keeps copying the remaining fields after one reports a
            // change, and the result is true if any of them did.
            isDirty |= isModified;
        }
        return isDirty;
    }

}
