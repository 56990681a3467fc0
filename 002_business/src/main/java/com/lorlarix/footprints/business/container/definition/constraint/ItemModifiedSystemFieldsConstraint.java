/*
 * Blocks changes to the value lists of fields whose values are system managed in the current item
 * definition. Fields are paired by role rather than name: each current field with a role and a
 * true system-managed flag is indexed by role, and every edited field with that role must keep the
 * same number of possible values and contain each current value. The external names of offending
 * edited fields are gathered and reported together in one security service exception; non-item
 * definitions are not checked.
 */
package com.lorlarix.footprints.business.container.definition.constraint;

import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ValueDefinitionVersion;
import com.lorlarix.footprints.core.security.SecurityServiceErrorCode;
import com.lorlarix.footprints.core.security.SecurityServiceException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class ItemModifiedSystemFieldsConstraint implements DefinitionConstraint {

    @Override
    public void apply(final DefinitionVersion editedDefinition, final DefinitionVersion currentDefinition) {
        if (DefinitionType.ITEM == editedDefinition.getDefinition().getDefinitionType()) {
            // The current version is cast to an item version as well, so it must be an item
            // definition whenever the edited one is.
            List<String> itemModifiedSystemFields = getItemModifiedSystemFields((ItemDefinitionVersion) editedDefinition, (ItemDefinitionVersion) currentDefinition);
            if (itemModifiedSystemFields.size() > 0) {
                throw new SecurityServiceException(SecurityServiceErrorCode.OPTIONS_CANT_BE_CHANGED, itemModifiedSystemFields);
            }
        }
    }

    private List<String> getItemModifiedSystemFields(final ItemDefinitionVersion updatedItemDefinitionVersion, final ItemDefinitionVersion activeItemDefinitionVersion) {
        List<String> result = new ArrayList<>();

        Map<FieldRole, FieldDefinitionVersion> unmodifiableFieldsByRole = getSystemManagedFieldsByRoleMap(activeItemDefinitionVersion);
        
        for (FieldDefinitionVersion updatedFieldVersion : updatedItemDefinitionVersion.findFieldDefinitionVersions()) {
            FieldDefinitionVersion activeFieldVersionFound = unmodifiableFieldsByRole.get(updatedFieldVersion.getFieldRole());

            if (activeFieldVersionFound != null && Boolean.TRUE.equals(activeFieldVersionFound.getValuesSystemManaged())) {

                // A count mismatch alone marks the field and skips the value comparison.
                if(activeFieldVersionFound.getPossibleValues().size() != updatedFieldVersion.getPossibleValues().size()) {
                    result.add(updatedFieldVersion.getExternalName());
                    continue;
                }

                // Values are matched by equality regardless of order: current {A, B} against
                // edited {B, A} passes, while against {A, C} the field is added once for B. A
                // field gains one entry per missing current value.
                for(ValueDefinitionVersion fieldValue :  activeFieldVersionFound.getPossibleValues()) {
                    boolean foundIt = false;
                    for(ValueDefinitionVersion updatedValue : updatedFieldVersion.getPossibleValues()) {
                        if(updatedValue.getValue().equals(fieldValue.getValue())) {
                            foundIt = true;
                        }
                    }
                    if(!foundIt) {
                        result.add(updatedFieldVersion.getExternalName());
                    }
                }

            }
        }
        return result;
    }

    private Map<FieldRole, FieldDefinitionVersion> getSystemManagedFieldsByRoleMap(ItemDefinitionVersion itemDefinitionVersion) {
        // Two system-managed fields sharing a role make toMap throw an IllegalStateException for
        // the duplicate key.
        return itemDefinitionVersion.findFieldDefinitionVersions()
                .stream()
                .filter(f -> f.getFieldRole() != null)
                .filter(f -> f.getValuesSystemManaged() != null)
                .filter(f -> f.getValuesSystemManaged())
                .collect(Collectors.toMap(FieldDefinitionVersion::getFieldRole, v -> v));
    }

}
