/*
 * Pairs fields of a source definition with compatible fields of a target definition, and collects
 * the source fields left without a partner. Both public entry points run the private match loop
 * several times, each time with a different FieldCompatibilityMatcher rule. Each pass sees only
 * the source fields that earlier passes left unmatched and merges its pairs into one map. The base
 * pass pairs fields of the same classification; later passes let builtin and custom fields pair on
 * type and case-insensitive external name, and reportingMatch adds one more pass for reporting
 * attribute roles. buildIncompatibleDynamicFields then turns a set of unmatched fields into a map
 * of their values keyed by external name.
 */
package com.lorlarix.footprints.business.container.dynamicitem.copy;

import com.google.common.base.Predicate;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.core.domain.business.FieldClassification;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.infrastructure.utility.common.Pair;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Component;

@Component
public class FieldMatcher {
    /**
     * The base pass checks these roles on the source field when either side of a pair is an
     * ATTRIBUTE field.
     */
    private static final Set<FieldRole> PERMITED_ATTRIBUTE_FIELD_ROLES = EnumSet.of(FieldRole.IS_GLOBAL);
    /**
     * The reporting pass accepts ATTRIBUTE pairs only for these roles; as in the base pass, only
     * the source field's role is checked.
     */
    private static final Set<FieldRole> PERMITED_REPORTING_ATTRIBUTE_FIELD_ROLES = EnumSet.of(
            FieldRole.ATTRIBUTE_CREATED_BY,
            FieldRole.ATTRIBUTE_CREATED_ON,
            FieldRole.ATTRIBUTE_UPDATED_BY,
            FieldRole.ATTRIBUTE_UPDATED_ON
    );

    /**
     * Returns the merged source-to-target pairs and the unmatched source fields that are not
     * attributes. The order of passes matters: a source matched in an early pass never reaches a
     * later one, so same-classification matches win over builtin/custom cross matches. A target is
     * not removed once used, so one target may end up paired with several sources.
     */
    public Pair<Map<FieldDefinitionVersion,FieldDefinitionVersion>, Set<FieldDefinitionVersion>> match (Set<FieldDefinitionVersion> sourceFields,
                                                                                                       Set<FieldDefinitionVersion> targetFields) {
        Map<FieldDefinitionVersion, FieldDefinitionVersion> matchedFieldPairs = match(
                sourceFields,
                targetFields,
                new BaseFieldCompatibilityMatcher()
        );
        // Sets.difference gives a Guava view over sourceFields and the map's key set, not a copy.
        // It is recomputed after each putAll so the next pass sees only what is still unmatched.
        Set<FieldDefinitionVersion> unmatchedFieldVersions = Sets.difference(sourceFields, matchedFieldPairs.keySet());

        Map<FieldDefinitionVersion, FieldDefinitionVersion> matchedBuiltinWithCustom = match(
                unmatchedFieldVersions,
                targetFields,
                new UnmatchedBuiltinFieldWithCustomFieldCompatibilityMatcher()
        );
        matchedFieldPairs.putAll(matchedBuiltinWithCustom);
        unmatchedFieldVersions = Sets.difference(sourceFields, matchedFieldPairs.keySet());

        Map<FieldDefinitionVersion, FieldDefinitionVersion> matchedCustomWithBuiltin = match(
                unmatchedFieldVersions,
                targetFields,
                new UnmatchedCustomFieldWithBuiltinFieldCompatibilityMatcher()
        );
        matchedFieldPairs.putAll(matchedCustomWithBuiltin);
        unmatchedFieldVersions = Sets.difference(sourceFields, matchedFieldPairs.keySet());

        // Null entries and unmatched ATTRIBUTE fields are dropped and never appear in the returned
        // set. The result is a live Guava view, so later changes to sourceFields or to the
        // returned map also change it.
        Set<FieldDefinitionVersion> filteredUnmatchedFieldVersions = Sets.filter(unmatchedFieldVersions, new Predicate<FieldDefinitionVersion>() {
            @Override
            public boolean apply(FieldDefinitionVersion input) {
                if (input != null) {
                    FieldClassification fieldClassification = input.getFieldClassification();
                    return (FieldClassification.ATTRIBUTE != fieldClassification);
                }
                return false;
            }
        });
        return new Pair<>(matchedFieldPairs, filteredUnmatchedFieldVersions);
    }

    /**
     * Runs the same pipeline as match, with an extra reporting pass right after the base pass. For
     * example, two ATTRIBUTE fields of equal type whose roles are both ATTRIBUTE_CREATED_ON fail
     * the base pass, because the role is not IS_GLOBAL, but pair in the reporting pass.
     */
    public Pair<Map<FieldDefinitionVersion,FieldDefinitionVersion>, Set<FieldDefinitionVersion>> reportingMatch (Set<FieldDefinitionVersion> sourceFields,
                                                                                                       Set<FieldDefinitionVersion> targetFields) {
        Map<FieldDefinitionVersion, FieldDefinitionVersion> matchedFieldPairs = match(
                sourceFields,
                targetFields,
                new BaseFieldCompatibilityMatcher()
        );

        Set<FieldDefinitionVersion> unmatchedFieldVersions = Sets.difference(sourceFields, matchedFieldPairs.keySet());

        Map<FieldDefinitionVersion, FieldDefinitionVersion> matchedBuiltinForReporting = match(
                unmatchedFieldVersions,
                targetFields,
                new UnmatchedBuiltinFieldForReportingFieldCompatibilityMatcher()
        );
        matchedFieldPairs.putAll(matchedBuiltinForReporting);
        unmatchedFieldVersions = Sets.difference(sourceFields, matchedFieldPairs.keySet());

        Map<FieldDefinitionVersion, FieldDefinitionVersion> matchedBuiltinWithCustom = match(
                unmatchedFieldVersions,
                targetFields,
                new UnmatchedBuiltinFieldWithCustomFieldCompatibilityMatcher()
        );
        matchedFieldPairs.putAll(matchedBuiltinWithCustom);
        unmatchedFieldVersions = Sets.difference(sourceFields, matchedFieldPairs.keySet());

        Map<FieldDefinitionVersion, FieldDefinitionVersion> matchedCustomWithBuiltin = match(
                unmatchedFieldVersions,
                targetFields,
                new UnmatchedCustomFieldWithBuiltinFieldCompatibilityMatcher()
        );
        matchedFieldPairs.putAll(matchedCustomWithBuiltin);
        unmatchedFieldVersions = Sets.difference(sourceFields, matchedFieldPairs.keySet());

        // Same filter as in match: null entries and unmatched attribute fields are left out of the
        // result.
        Set<FieldDefinitionVersion> filteredUnmatchedFieldVersions = Sets.filter(unmatchedFieldVersions, new Predicate<FieldDefinitionVersion>() {
            @Override
            public boolean apply(FieldDefinitionVersion input) {
                if (input != null) {
                    FieldClassification fieldClassification = input.getFieldClassification();
                    return (FieldClassification.ATTRIBUTE != fieldClassification);
                }
                return false;
            }
        });
        return new Pair<>(matchedFieldPairs, filteredUnmatchedFieldVersions);
    }

    /**
     * Tests every source against every target, so cost grows with the product of the two set
     * sizes. When several targets fit, the one kept is whichever the HashSet iterator yields
     * first, which depends on hashing and not on the order of targetFields. A source with no
     * compatible target gets no entry.
     */
    private Map<FieldDefinitionVersion, FieldDefinitionVersion> match (Set<FieldDefinitionVersion> sourceFields,
                                                                       Set<FieldDefinitionVersion> targetFields,
                                                                       FieldCompatibilityMatcher fieldCompatibilityMatcher) {
        Map<FieldDefinitionVersion, FieldDefinitionVersion> matchedFieldPairs = new HashMap<>();
        for (FieldDefinitionVersion sourceField : sourceFields) {
            Set<FieldDefinitionVersion> compatibleTargets = new HashSet<>();
            for (FieldDefinitionVersion targetField : targetFields) {
                if (fieldCompatibilityMatcher.isCompatible(sourceField, targetField)) {
                    compatibleTargets.add(targetField);
                }
            }
            if (!compatibleTargets.isEmpty()) {
                matchedFieldPairs.put(sourceField, compatibleTargets.iterator().next());
            }
        }
        return matchedFieldPairs;
    }


    /**
     * Keys each value by the field's external name but reads it from dynamicFieldValues by
     * internal name, and a field with no stored value maps to null. If two fields share an
     * external name, only one entry is left, from whichever field the set iterates last.
     */
    public Map<String,Object> buildIncompatibleDynamicFields(Set<FieldDefinitionVersion> incompatibleFieldVersions,
                                                             Map<String,Object> dynamicFieldValues) {
        Map<String, Object> incompatibleFieldValues = new HashMap<>();
        for (FieldDefinitionVersion fieldVersion : incompatibleFieldVersions) {
            incompatibleFieldValues.put(
                    fieldVersion.getExternalName(),
                    dynamicFieldValues.get(fieldVersion.getInternalName())
            );
        }
        return incompatibleFieldValues;
    }


    /**
     * Each implementation is the pairing rule for one pass of match; match creates these
     * non-static inner classes fresh on each call.
     */
    interface FieldCompatibilityMatcher {

        boolean isCompatible (FieldDefinitionVersion sourceFieldDefinitionVersion,
                              FieldDefinitionVersion targetFieldDefinitionVersion);

    }

    /**
     * Requires equal classifications. BUILTIN and ATTRIBUTE fields then need an equal type and an
     * equal non-null role; CUSTOM fields need an equal type and external names that are equal
     * ignoring case.
     */
    class BaseFieldCompatibilityMatcher implements FieldCompatibilityMatcher {

        @Override
        public boolean isCompatible(FieldDefinitionVersion sourceField, FieldDefinitionVersion targetField) {
            FieldClassification sourceFieldClassification = sourceField.getFieldClassification();
            FieldClassification targetFieldClassification = targetField.getFieldClassification();

            boolean isSourceOrTargetFieldAttribute = ((FieldClassification.ATTRIBUTE == sourceFieldClassification)
                    || (FieldClassification.ATTRIBUTE == targetFieldClassification));

            // If either side is an attribute, the source must have role IS_GLOBAL. Because the
            // classifications must also match, this pass never pairs a BUILTIN field with an
            // ATTRIBUTE one.
            if (isSourceOrTargetFieldAttribute && !isPermittedAttribute(sourceField)) {
                return false;
            }
            if (sourceFieldClassification != targetFieldClassification) {
                return false;
            }

            boolean equalFieldTypes = sourceField.getFieldType().equals(targetField.getFieldType());
            // A null source role counts as unequal even when the target role is also null, so
            // builtin and attribute fields with no role never pair in this pass.
            boolean equalFieldRoles = (sourceField.getFieldRole() != null) && sourceField.getFieldRole().equals(targetField.getFieldRole());
            switch(sourceFieldClassification) {
                case BUILTIN:
                case ATTRIBUTE:
                    if (equalFieldTypes && equalFieldRoles) {
                        return true;
                    }
                    break;
                case CUSTOM:
                    // If the external names are equal and the types are the same, then really it is only the internal name that
                    // differs. These types of fields are compatible
                    boolean equalExternalNames = sourceField.getExternalName().equalsIgnoreCase(targetField.getExternalName());
                    // The name check ignores case, so CUSTOM fields named Priority and PRIORITY of
                    // the same type count as equal.
                    if (equalFieldTypes && equalExternalNames) {
                        return true;
                    }
                    break;
                default:
                    // Unsupported FieldClassification
                    return false;
            }
            return false;
        }

        private boolean isPermittedAttribute(FieldDefinitionVersion sourceField) {
            if (PERMITED_ATTRIBUTE_FIELD_ROLES.contains(sourceField.getFieldRole())) {
                return true;
            } else {
                return false;
            }
        }

    }

    /**
     * Crosses classifications in one direction: a BUILTIN source pairs with a CUSTOM target of
     * equal type whose external name is equal ignoring case; roles are not compared.
     */
    class UnmatchedBuiltinFieldWithCustomFieldCompatibilityMatcher implements FieldCompatibilityMatcher {

        @Override
        public boolean isCompatible(FieldDefinitionVersion sourceFieldDefinitionVersion, FieldDefinitionVersion targetFieldDefinitionVersion) {
            FieldClassification sourceFieldClassification = sourceFieldDefinitionVersion.getFieldClassification();
            FieldClassification targetFieldClassification = targetFieldDefinitionVersion.getFieldClassification();

            if (FieldClassification.BUILTIN == sourceFieldClassification
                    && FieldClassification.CUSTOM == targetFieldClassification) {
                boolean equalFieldTypes = sourceFieldDefinitionVersion.getFieldType().equals(targetFieldDefinitionVersion.getFieldType());
                boolean equalExternalNames = sourceFieldDefinitionVersion.getExternalName().equalsIgnoreCase(targetFieldDefinitionVersion.getExternalName());
                if (equalFieldTypes && equalExternalNames) {
                    return true;
                }
            }
            return false;
        }

    }

    /**
     * The mirror of the previous rule: a CUSTOM source pairs with a BUILTIN target when the type
     * and the case-insensitive external name agree.
     */
    class UnmatchedCustomFieldWithBuiltinFieldCompatibilityMatcher implements FieldCompatibilityMatcher {

        @Override
        public boolean isCompatible(FieldDefinitionVersion sourceFieldDefinitionVersion, FieldDefinitionVersion targetFieldDefinitionVersion) {
            FieldClassification sourceFieldClassification = sourceFieldDefinitionVersion.getFieldClassification();
            FieldClassification targetFieldClassification = targetFieldDefinitionVersion.getFieldClassification();

            if (FieldClassification.CUSTOM == sourceFieldClassification
                    && FieldClassification.BUILTIN == targetFieldClassification) {
                boolean equalFieldTypes = sourceFieldDefinitionVersion.getFieldType().equals(targetFieldDefinitionVersion.getFieldType());
                boolean equalExternalNames = sourceFieldDefinitionVersion.getExternalName().equalsIgnoreCase(targetFieldDefinitionVersion.getExternalName());
                if (equalFieldTypes && equalExternalNames) {
                    return true;
                }
            }
            return false;
        }

    }

    /**
     * Works like the base rule, with the reporting roles in place of the attribute role set and
     * with no CUSTOM branch: any classification pairs on equal type plus equal non-null role. So a
     * CUSTOM pair with the same role and type but different external names passes here even though
     * it failed the base pass.
     */
    class UnmatchedBuiltinFieldForReportingFieldCompatibilityMatcher implements FieldCompatibilityMatcher{

        @Override
        public boolean isCompatible(FieldDefinitionVersion sourceField, FieldDefinitionVersion targetField) {
            FieldClassification sourceFieldClassification = sourceField.getFieldClassification();
            FieldClassification targetFieldClassification = targetField.getFieldClassification();

            boolean isSourceOrTargetFieldAttribute = (FieldClassification.ATTRIBUTE == sourceFieldClassification)
                    || (FieldClassification.ATTRIBUTE == targetFieldClassification);

            if (isSourceOrTargetFieldAttribute && !isPermittedReportingAttribute(sourceField)) {
                return false;
            }
            if (sourceFieldClassification != targetFieldClassification) {
                return false;
            }

            boolean equalFieldTypes = sourceField.getFieldType().equals(targetField.getFieldType());
            boolean equalFieldRoles = (sourceField.getFieldRole() != null) && sourceField.getFieldRole().equals(targetField.getFieldRole());
            if (equalFieldTypes && equalFieldRoles) {
                return true;
            }
            return false;
        }

        private boolean isPermittedReportingAttribute(FieldDefinitionVersion sourceField) {
            if (PERMITED_REPORTING_ATTRIBUTE_FIELD_ROLES.contains(sourceField.getFieldRole())) {
                return true;
            } else {
                return false;
            }
        }

    }

}
