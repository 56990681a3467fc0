/*
 * Static helpers used while building container definitions: one checks that each built-in field
 * has an item field with the same role, and the other lists the internal names of definition
 * versions, leaving out one of them.
 */
package com.lorlarix.footprints.business.container.builder;

import com.lorlarix.footprints.business.container.definition.DefinitionServiceErrorCode;
import com.lorlarix.footprints.business.container.definition.DefinitionServiceException;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldClassification;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.Validate;

public final class ContainerDefinitionUtils {
    
    private ContainerDefinitionUtils() {}
       
    /**
     * Only fields classified BUILTIN are checked; others in builtInFields are skipped. Roles are
     * compared by enum name, ignoring case. The first built-in field with no match raises
     * BUILTIN_FIELD_REQUIRED with its external name. An empty builtInFields passes, and an empty
     * itemFields fails on the first built-in field.
     */
    protected static void validateAgainstBuiltinFields(Set<FieldDefinitionVersion> builtInFields, Set<FieldDefinitionVersion> itemFields) {
        for (FieldDefinitionVersion builtInField : builtInFields) {
            boolean found = false;
            if (!builtInField.getFieldClassification().equals(FieldClassification.BUILTIN)) {
                continue;
            }
            Validate.isTrue(builtInField.getFieldRole() != null, "The field role of a built-in field cannot be null: " + builtInField.getExternalName());
            String builtInFieldRoleName = builtInField.getFieldRole().name();
            for (FieldDefinitionVersion itemField : itemFields) {
                // Each item field is checked for a role on every pass, so one null role throws
                // IllegalArgumentException from Validate even when another item field matches.
                Validate.isTrue(itemField.getFieldRole() != null, "The field role of a built-in field cannot be null: " + itemField.getExternalName());
                if (builtInFieldRoleName.equalsIgnoreCase(itemField.getFieldRole().name())) {
                    found = true;
                }

            }
            if (!found) {
                throw new DefinitionServiceException(DefinitionServiceErrorCode.BUILTIN_FIELD_REQUIRED,
                        builtInField.getExternalName());
            }
        }
    }
    
    /**
     * Keeps input order and duplicates. Matching uses equals on internal name, so every element
     * that shares excludeElement's internal name is dropped, not just excludeElement. A null
     * internal name on an element throws NullPointerException.
     */
    protected static List<String> extractInternalNamesFrom(Collection<? extends DefinitionVersion> input, DefinitionVersion excludeElement) {
        List<String> output = new ArrayList<>();
        for (DefinitionVersion definitionVersion : input) {
            if (!definitionVersion.getInternalName().equals(excludeElement.getInternalName())) {
                output.add(definitionVersion.getInternalName());
            }
        }
        return output;
    }

}
