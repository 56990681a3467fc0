/*
 * Keeps the internal fields of a current item definition intact in its edited version. Internal
 * fields with a role are indexed by role in both versions; every role present in the current
 * version must still have an internal field in the edited version with the same field type,
 * internal name and definition GUID, or a definition service error naming the field and its role
 * is thrown.
 */
package com.lorlarix.footprints.business.container.definition.constraint;

import com.lorlarix.footprints.business.container.definition.DefinitionServiceErrorCode;
import com.lorlarix.footprints.business.container.definition.DefinitionServiceException;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;

import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class UnmodifiableInternalFieldsConstraint implements DefinitionConstraint {

    @Override
    public void apply(final DefinitionVersion editedDefinition, final DefinitionVersion currentDefinition) {
        // Anything other than two item versions, including a null on either side, passes without
        // checks.
        if (currentDefinition == null || !(currentDefinition instanceof ItemDefinitionVersion)
                || editedDefinition == null || !(editedDefinition instanceof ItemDefinitionVersion)) {
            return;
        }

        Map<FieldRole, FieldDefinitionVersion> originalInternalFields = getInternalFieldsByRoleMap((ItemDefinitionVersion)currentDefinition);
        Map<FieldRole, FieldDefinitionVersion> updatedInternalFields = getInternalFieldsByRoleMap((ItemDefinitionVersion)editedDefinition);

        for (FieldRole role : originalInternalFields.keySet()) {
            FieldDefinitionVersion original = originalInternalFields.get(role);
            if (original != null) {
                FieldDefinitionVersion updated = updatedInternalFields.get(role);

                // A missing role, a field no longer flagged internal, or a changed compared
                // attribute all raise the same error; the external name and other attributes may
                // change freely, and new internal roles in the edited version are not checked
                // here.
                if (updated == null || !fieldAttributesEqual(original, updated)) {
                    throw new DefinitionServiceException(DefinitionServiceErrorCode.INTERNAL_FIELD_MISSING, original.getExternalName(), original.getFieldRole());
                }
            }
        }
    }

    private boolean fieldAttributesEqual(FieldDefinitionVersion one, FieldDefinitionVersion two) {
        return Objects.equals(one.getFieldType(), two.getFieldType())
                && Objects.equals(one.getInternalName(), two.getInternalName())
                && Objects.equals(one.getDefinitionGuid(), two.getDefinitionGuid());
    }

    private Map<FieldRole, FieldDefinitionVersion> getInternalFieldsByRoleMap(ItemDefinitionVersion itemDefinitionVersion) {
        // Two internal fields sharing a role make toMap throw an IllegalStateException.
        return itemDefinitionVersion.findFieldDefinitionVersions()
                .stream()
                .filter(f -> f.getFieldRole() != null)
                .filter(FieldDefinitionVersion::getIsInternal)
                .collect(Collectors.toMap(FieldDefinitionVersion::getFieldRole, v -> v));
    }
}
