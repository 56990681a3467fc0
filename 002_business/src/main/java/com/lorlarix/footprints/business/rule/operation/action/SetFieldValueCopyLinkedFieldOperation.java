/*
 * Copies a single field from an item linked to the context's item, matching the target field to
 * the linked item's field by their shared external name. run picks the linked item and loads its
 * active item definition version. It then builds, for both definitions, a bidirectional map of
 * external to internal names restricted to copyable fields, and lets the source field's processor
 * copy the value. The protected helpers are reused by SetFieldValueCopyAllLinkedFieldOperation,
 * which copies every shared field instead of one.
 */
package com.lorlarix.footprints.business.rule.operation.action;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.FieldClassification;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.rule.AggregateDynamicItemRuleContext;
import com.lorlarix.footprints.core.rule.operation.action.SetFieldValueAssignmentCopyType;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("copyLinkedFieldOperation")
public class SetFieldValueCopyLinkedFieldOperation extends SetFieldValueBaseOperation {
    private static final Log LOG = LogFactory.getLog();

    /**
     * Fields with any of these roles are left out of the copy maps, so they are never matched for
     * linked copying.
     */
    private static final Set<FieldRole> FORBIDDEN_ROLES;
    static {
        FORBIDDEN_ROLES = new HashSet<>();
        FORBIDDEN_ROLES.add(FieldRole.ITEM_NUMBER);
        FORBIDDEN_ROLES.add(FieldRole.COLOR);
        FORBIDDEN_ROLES.add(FieldRole.DEVICE_ID);
        FORBIDDEN_ROLES.add(FieldRole.ICON_NAME);
        FORBIDDEN_ROLES.add(FieldRole.IS_GLOBAL);
    }

    @Autowired
    private ContainerDefinitionService _containerDefinitionService;

    @Override
    boolean run(AggregateDynamicItemRuleContext context, String copyToField, Object value, String copyFromField, String ruleGuid, SetFieldValueAssignmentCopyType assignmentCopyType) {
        // copyFromField is not read because the source is found through the target's external name
        // in the linked item.
        NopUtils.unused(copyFromField, value, ruleGuid);

        AggregateDynamicItem linkedDynamicItem = getLinkedDynamicItemForOperation(context);
        if (linkedDynamicItem == null) {
            LOG.warn("Attempted to copy fields from linked item but there were no linked items. Skipping execution of rule with name: {0}", context.getItemDefinitionVersion().getExternalName());
            return false;
        }

        ItemDefinitionVersion linkedDefinitionVersion = findActiveItemDefinitionVersion(linkedDynamicItem);
        ItemDefinitionVersion itemDefinitionVersion = context.getItemDefinitionVersion();

        BiMap<String, String> destDynamicItemMap = createInternalToExternalMap(itemDefinitionVersion);
        BiMap<String, String> linkedDynamicItemMap = createInternalToExternalMap(linkedDefinitionVersion);
        
        // The inverse view turns the target's internal name into its external name. Example: if
        // the destination map holds Priority to f_12 and copyToField is f_12, externalName is
        // Priority; a linked map holding Priority to f_7 then gives f_7 as the linked field passed
        // below.
        String externalName = destDynamicItemMap.inverse().get(copyToField);

        FieldProcessor fromField = getFieldProcessor(linkedDefinitionVersion.findFieldByExternalName(externalName));
        FieldProcessor toField = getFieldProcessor(itemDefinitionVersion.findFieldByExternalName(externalName));
        
        // This is the linked item's internal name for the field, passed in the source-field
        // position of the copy call.
        String destField = linkedDynamicItemMap.get(externalName);
        Long ruleDefinitionId = itemDefinitionVersion.findRuleDefinitionIdByDefinitionGuid(ruleGuid);
        return fromField.copyFieldValueFromLinkedItem(
            context, ruleDefinitionId,
            itemDefinitionVersion, linkedDefinitionVersion,
            linkedDynamicItem,
            externalName,
            destField,
            copyToField, toField,
            assignmentCopyType
        );
    }

    /**
     * Maps the external names of the fields available for copy to their
     * internal names.
     */
    protected BiMap<String, String> createInternalToExternalMap(ItemDefinitionVersion sourceDefinitionVersion) {
        BiMap<String, String> map = HashBiMap.create();

        // With HashBiMap a repeated external name replaces the earlier entry, while two external
        // names sharing one internal name make put throw IllegalArgumentException.
        for (FieldDefinitionVersion field : sourceDefinitionVersion.findFieldDefinitionVersions()) {
            if (isAvailableForCopy(field)) {
                map.put(field.getExternalName(), field.getInternalName());
            }
        }

        return map;
    }

    private boolean isAvailableForCopy(FieldDefinitionVersion field) {
        // A field qualifies only if all three hold: it is not an ATTRIBUTE, its role is not in
        // FORBIDDEN_ROLES and it is not shared.
        return field.getFieldClassification() != FieldClassification.ATTRIBUTE &&
                !FORBIDDEN_ROLES.contains(field.getFieldRole()) &&
                !field.isShared();
    }

    protected ItemDefinitionVersion findActiveItemDefinitionVersion(AggregateDynamicItem newDynamicItem) {
        // Resolves the active version of the given item's definition by its definition id; the
        // cast fails with ClassCastException if the service returns another kind of version.
        return (ItemDefinitionVersion) _containerDefinitionService.findActiveVersionByDefinitionId(newDynamicItem.getDefinitionId());
    }

    protected AggregateDynamicItem getLinkedDynamicItemForOperation(AggregateDynamicItemRuleContext context) {
        // An explicit linked item on the context wins. Otherwise the first item yielded by the
        // linked collection's iterator is used, which for several linked items depends on that
        // collection's order.
        AggregateDynamicItem linkedItem = context.getLinkedItem();
        if (linkedItem != null) {
            return linkedItem;
        }

        Collection<AggregateDynamicItem> linkedItems = context.getAllLinkedDynamicItem();
        if (CollectionUtils.isNotEmpty(linkedItems)) {
            return linkedItems.iterator().next();
        }

        // Null when there is neither a linked item nor a non-empty collection;
        // CollectionUtils.isNotEmpty also treats a null collection as empty.
        return null;
    }

}
