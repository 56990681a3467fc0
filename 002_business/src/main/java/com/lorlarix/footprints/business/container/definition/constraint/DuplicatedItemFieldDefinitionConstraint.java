/*
 * Rejects an edited item definition when two of its fields share the same name after surrounding
 * whitespace is removed, throwing a definition service error that names the item and the repeated
 * name; other definition types pass unchecked.
 */
package com.lorlarix.footprints.business.container.definition.constraint;

import com.lorlarix.footprints.business.container.definition.DefinitionServiceErrorCode;
import com.lorlarix.footprints.business.container.definition.DefinitionServiceException;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Collection;
import java.util.HashSet;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * Enforces uniqueness of the trimmed field names within an edited item definition.
 */
@Component
public class DuplicatedItemFieldDefinitionConstraint implements DefinitionConstraint {

    @Override
    public void apply(final DefinitionVersion editedDefinition, final DefinitionVersion currentDefinition) {
        // The current version plays no part in this check; only the edited fields are compared
        // with each other.
        NopUtils.unused(currentDefinition);
        if (DefinitionType.ITEM == editedDefinition.getDefinition().getDefinitionType()) {
            ItemDefinitionVersion itemDefinition = (ItemDefinitionVersion) editedDefinition;
            Collection<String> allNames = new HashSet<>();
            for (FieldDefinitionVersion fieldDefinition : itemDefinition.findFieldDefinitionVersions()) {
                // Trimming makes "Size" and " Size " collide; the comparison stays case-sensitive,
                // and two null names also collide since trim keeps null.
                String externalName = StringUtils.trim(fieldDefinition.getExternalName());
                if (allNames.contains(externalName)) {
                    // Stops at the first repeat, so only one duplicated name is reported.
                    throw new DefinitionServiceException(DefinitionServiceErrorCode.DUPLICATED_FIELD_NAMES, itemDefinition.getExternalName(), externalName);
                }
                allNames.add(externalName);
            }
        }
    }

}
