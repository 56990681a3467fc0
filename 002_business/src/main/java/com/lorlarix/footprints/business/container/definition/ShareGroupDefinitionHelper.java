/*
 * Keeps the fields that a container's items copy from a share group in step with the share group's
 * own fields. A shared field becomes a derived field by giving it and every descendant fresh GUIDs
 * and storing the GUID it came from as the shared-field owner id, and every lookup here follows
 * that owner id. updateShareGroup loads the stored group, deletes derived fields whose source was
 * removed, and saves the incoming group. It then copies settings and possible values from each
 * shared field onto its derived fields and saves the parent container. getSharedFieldsByContainer
 * goes the other way, from derived fields back to shared fields in the draft container.
 */
package com.lorlarix.footprints.business.container.definition;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.Definition;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ShareGroupDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ValueDefinitionVersion;
import com.lorlarix.footprints.infrastructure.utility.common.Pair;
import com.lorlarix.footprints.infrastructure.utility.common.UuidUtils;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ShareGroupDefinitionHelper {
    /**
     * All loading, saving and deleting of definition versions in this helper goes through this
     * service.
     */
    @Autowired
    private ContainerDefinitionService _containerDefinitionService;

    /**
     * The field passed in is changed in place and the same instance is returned, not a copy.
     */
    public FieldDefinitionVersion deriveFieldFromSharedOne(FieldDefinitionVersion sharedField) {
        return deriveSharedField(sharedField);
    }

    /**
     * The owner id always points at the first shared field in a chain: a field that already has an
     * owner keeps it, otherwise its own GUID becomes the owner. The GUID must be read before
     * clearIdAndGuidsRecursively replaces it. Example: a field with GUID A and no owner ends with
     * a new GUID and owner A.
     */
    private FieldDefinitionVersion deriveSharedField(FieldDefinitionVersion sharedFieldDefinitionVersion) {
        String sharedFieldDefinitionVersionGuid = sharedFieldDefinitionVersion.getGuid();
        if (sharedFieldDefinitionVersion.getSharedFieldOwnerId() != null) {
            sharedFieldDefinitionVersionGuid = sharedFieldDefinitionVersion.getSharedFieldOwnerId();
        }
        clearIdAndGuidsRecursively(sharedFieldDefinitionVersion);
        sharedFieldDefinitionVersion.setSharedFieldOwnerId(sharedFieldDefinitionVersionGuid);
        return sharedFieldDefinitionVersion;
    }

    /**
     * Depth-first: each node is cleared before its children from findAllChildren, and the
     * recursion ends at nodes with no children.
     */
    private void clearIdAndGuidsRecursively(DefinitionVersion dv) {
        clearIdAndGuids(dv);
        final Set<DefinitionVersion> children = dv.findAllChildren();
        for (final DefinitionVersion child : children) {
            clearIdAndGuidsRecursively(child);
        }
    }

    /**
     * With ids nulled, the node and its definition have no id and carry new GUIDs, so they are not
     * the source rows. getDefinition must be non-null here.
     */
    private void clearIdAndGuids(DefinitionVersion dv) {
        dv.setId(null);
        dv.setGuid(UuidUtils.generateUuid());
        dv.getDefinition().setId(null);
        dv.setDefinitionGuid(UuidUtils.generateUuid());
    }

    /**
     * The order matters. currentVersion is the stored state before saving. It is compared with the
     * incoming group to find removed fields, whose derived copies are deleted before the update.
     * It is also passed on afterwards so that renamed values can be detected against the previous
     * shared values.
     */
    public ShareGroupDefinitionVersion updateShareGroup(ShareGroupDefinitionVersion shareGroup) {
        final ShareGroupDefinitionVersion currentVersion = _containerDefinitionService.getById(shareGroup.getId(), ShareGroupDefinitionVersion.class);
        final Set<String> removeDerivedFieldGuids = scanRemovedSharedFields(currentVersion, shareGroup);
        deleteDerivedSharedFields(removeDerivedFieldGuids, currentVersion);
        final ShareGroupDefinitionVersion updatedShareGroup = _containerDefinitionService.update(shareGroup, false);
        updateDerivedSharedFields(currentVersion, updatedShareGroup);
        return updatedShareGroup;
    }

    /**
     * Returns an empty set when no container has this id. Derived fields are collected from the
     * given version, but their owners are looked up in the draft version of the same definition,
     * and owners not found there are left out.
     */
    public Set<FieldDefinitionVersion> getSharedFieldsByContainer(long containerDefinitionVersionId) {
        final Set<FieldDefinitionVersion> result = Sets.newHashSet();
        final ContainerDefinitionVersion containerDefinitionVersion = _containerDefinitionService.getContainerDefinitionVersionById(containerDefinitionVersionId);
        if (containerDefinitionVersion != null) {
            ContainerDefinitionVersion draftContainer = containerDefinitionVersion;
            // A published or other non-draft version is redirected to the draft of the same
            // definition for the owner search.
            if (!containerDefinitionVersion.getDefinitionVersionStatus().equals(DefinitionVersionStatus.DRAFT)) {
                draftContainer = _containerDefinitionService.getDefinitionVersionByDefinitionIdAndStatus(containerDefinitionVersion.getDefinition().getId(), ContainerDefinitionVersion.class, DefinitionVersionStatus.DRAFT);
            }
            final Set<FieldDefinitionVersion> derivedSharedFields = lookupDerivedSharedFieldInItem(containerDefinitionVersion);
            for (FieldDefinitionVersion fieldDefinitionVersion : derivedSharedFields) {
                final FieldDefinitionVersion sharedField = findMainSharedField(fieldDefinitionVersion, draftContainer);
                if (sharedField != null) {
                    result.add(sharedField);
                }
            }
        }
        return result;
    }

    /**
     * The container is taken from the stored share group. For each removed shared GUID, every
     * derived field in that container's items is set to DRAFT status and then deleted by id
     * through the service.
     */
    private void deleteDerivedSharedFields(Set<String> sharedFieldsGuids, ShareGroupDefinitionVersion shareGroup) {
        ContainerDefinitionVersion container = shareGroup.findFromDefinitionVersion(ContainerDefinitionVersion.class);
        for (final String fieldGuid : sharedFieldsGuids) {
            final Set<FieldDefinitionVersion> derivedFields = lookupDerivedSharedFieldInItem(fieldGuid, container);
            for (FieldDefinitionVersion field : derivedFields) {
                field.setDefinitionVersionStatus(DefinitionVersionStatus.DRAFT);
                _containerDefinitionService.delete(field.getId());
            }
        }
    }

    /**
     * As updateShareGroup calls it, the first argument is the stored group and the second is the
     * incoming one. The method returns the GUIDs of stored fields that the incoming group no
     * longer contains, using FieldDefinitionVersion equality. Example: stored {A, B} and incoming
     * {A} give {GUID of B}.
     */
    private Set<String> scanRemovedSharedFields(
            ShareGroupDefinitionVersion currentShareGroup,
            ShareGroupDefinitionVersion oldShareGroup
    ) {
        final Set<String> removedFieldIds = Sets.newHashSet();
        for (FieldDefinitionVersion currentField : currentShareGroup.findFieldDefinitionVersions()) {
            if (!oldShareGroup.findFieldDefinitionVersions().contains(currentField)) {
                removedFieldIds.add(currentField.getGuid());
            }
        }
        return removedFieldIds;
    }

    /**
     * Each derived field of each shared field in the saved group gets the shared settings and then
     * a value reconciliation against the previous version of that shared field. The parent
     * container is saved once, and only when at least one derived field was touched.
     */
    private void updateDerivedSharedFields(
            ShareGroupDefinitionVersion prevShareGroup,
            ShareGroupDefinitionVersion updatedShareGroup
    ) {
        boolean isDerivedfieldChanged = false;
        final Map<FieldDefinitionVersion, Collection<FieldDefinitionVersion>> allDerivedFields = findAllDerivedSharedFields(updatedShareGroup);
        for (final Map.Entry<FieldDefinitionVersion, Collection<FieldDefinitionVersion>> entry : allDerivedFields.entrySet()) {
            final FieldDefinitionVersion sharedField = entry.getKey();
            final Collection<FieldDefinitionVersion> derivedFields = entry.getValue();
            for (FieldDefinitionVersion field : derivedFields) {
                // The previous version is matched by definition GUID. It is null when the shared
                // field is new to the group, and then value renames are not propagated.
                FieldDefinitionVersion prevField = findSameFieldFromSharedFroup(prevShareGroup, sharedField);
                updateFieldSettings(field, sharedField);
                updateFieldValues(prevField, sharedField, field);
                isDerivedfieldChanged = true;
            }
        }
        if (isDerivedfieldChanged) {
            ContainerDefinitionVersion parentContainer = updatedShareGroup.getContainerDefinitionVersion();
            _containerDefinitionService.update(parentContainer, false);
        }
    }

    /**
     * The derived field takes the shared field's configuration, but its owner link, dependency
     * parent, lookup options, field-mapper sort fields and orders, multiline append flag,
     * system-managed values flag and org-unit flag are saved first and written back afterwards.
     * Keeping the owner id keeps the field findable as derived from the same shared field.
     */
    private void updateFieldSettings(FieldDefinitionVersion derivedField, FieldDefinitionVersion sharedField) {
        final String fieldOwnerId = derivedField.getSharedFieldOwnerId();
        final String dependencyParentGuid = derivedField.getDependencyParentGuid();
        final Boolean isLookupField = derivedField.getIsLookupField();
        final Boolean triggerLookupWhenSaving = derivedField.getTriggerLookupWhenSaving();
        final Boolean triggerLookupRecursively = derivedField.getTriggerLookupRecursively();
        final String lookupPermission = derivedField.getLookupPermission();
        final Boolean triggerLookupWhenSelectingContact = derivedField.getTriggerLookupWhenSelectingContact();
        final String fieldMapperFirstSortField = derivedField.getFieldMapperFirstSortField();
        final String fieldMapperFirstSortOrder = derivedField.getFieldMapperFirstSortOrder();
        final String fieldMapperSecondSortField = derivedField.getFieldMapperSecondSortField();
        final String fieldMapperSecondSortOrder = derivedField.getFieldMapperSecondSortOrder();
        final Integer lookupOrder = derivedField.getLookupOrder();
        final Boolean appendDataInMultilineFields = derivedField.getAppendDataInMultilineFields();
        final Boolean valuesSystemManaged = derivedField.getValuesSystemManaged();
        final Boolean orgUnit = derivedField.isOrgUnit();

        // This overwrites all settings with the shared field's. The locals captured above are
        // restored below.
        derivedField.updateValues(sharedField.getConfigurationSettingValues());

        derivedField.setSharedFieldOwnerId(fieldOwnerId);
        derivedField.setDependencyParentGuid(dependencyParentGuid);
        derivedField.setIsLookupField(isLookupField);
        derivedField.setTriggerLookupWhenSaving(triggerLookupWhenSaving);
        derivedField.setTriggerLookupRecursively(triggerLookupRecursively);
        derivedField.setLookupPermission(lookupPermission);
        derivedField.setLookupOrder(lookupOrder);
        derivedField.setTriggerLookupWhenSelectingContact(triggerLookupWhenSelectingContact);
        derivedField.setFieldMapperFirstSortField(fieldMapperFirstSortField);
        derivedField.setFieldMapperFirstSortOrder(fieldMapperFirstSortOrder);
        derivedField.setFieldMapperSecondSortField(fieldMapperSecondSortField);
        derivedField.setFieldMapperSecondSortOrder(fieldMapperSecondSortOrder);
        derivedField.setAppendDataInMultilineFields(appendDataInMultilineFields);
        derivedField.setValuesSystemManaged(valuesSystemManaged);
        derivedField.setOrgUnit(orgUnit);
    }

    /**
     * Maps each shared field of the group to the derived fields in the group's container whose
     * owner id equals its GUID. Derived fields owned by another group are skipped, and shared
     * fields with no derived fields do not appear as keys.
     */
    private Map<FieldDefinitionVersion, Collection<FieldDefinitionVersion>> findAllDerivedSharedFields(ShareGroupDefinitionVersion shareGroup) {
        final Multimap<FieldDefinitionVersion, FieldDefinitionVersion> derivedFields = HashMultimap.create();
        final Map<String, FieldDefinitionVersion> sharedFields = Maps.newHashMap();
        for (FieldDefinitionVersion sharedField : shareGroup.findFieldDefinitionVersions()) {
            sharedFields.put(sharedField.getGuid(), sharedField);
        }
        final ContainerDefinitionVersion container = shareGroup.getContainerDefinitionVersion();
        for (ItemDefinitionVersion item : container.findItemDefinitionVersions()) {
            for (FieldDefinitionVersion field : item.findFieldDefinitionVersions()) {
                if (field.isDerivedFromSharedField()) {
                    FieldDefinitionVersion sharedField = sharedFields.get(field.getSharedFieldOwnerId());
                    if (sharedField != null) {
                        derivedFields.put(sharedField, field);
                    }
                }
            }
        }
        return derivedFields.asMap();
    }

    /**
     * Checkbox fields are left untouched. Otherwise there are three steps: renamed shared values
     * are carried onto matching derived values, then derived values with no equal shared value are
     * removed, then shared values missing from the field are added as fresh copies. Example:
     * previous shared {Red}, new shared {Crimson} with the same definition GUID, and derived
     * {Red}. Step one turns the derived Red into Crimson, so step two keeps it and step three adds
     * nothing.
     */
    private void updateFieldValues(FieldDefinitionVersion prevSharedFieldVersion, FieldDefinitionVersion sharedField, FieldDefinitionVersion field) {
        if (field.getFieldType().equals(FieldType.CHECKBOX)) {
            return;
        }
        final Set<ValueDefinitionVersion> sharedValues = sharedField.getPossibleValues();
        final Set<ValueDefinitionVersion> fieldValues = field.getPossibleValues();
        if (prevSharedFieldVersion != null) {
            processChangedValues(prevSharedFieldVersion.getPossibleValues(), sharedValues, fieldValues);
        }
        for (ValueDefinitionVersion value : fieldValues) {
            if (!isSameValueExist(value, sharedValues)) {
                value.remove();
            }
        }
        for (ValueDefinitionVersion value : sharedValues) {
            if (!isSameValueExist(value, fieldValues)) {
                field.addValueDefinitionVersion(deriveValueDefinitionVersion(value));
            }
        }
    }

    /**
     * Returns the first field in the group whose definition GUID equals the given field's, or
     * null.
     */
    private FieldDefinitionVersion findSameFieldFromSharedFroup(ShareGroupDefinitionVersion shareGroupVersion, FieldDefinitionVersion originalField) {
        for (FieldDefinitionVersion field : shareGroupVersion.findFieldDefinitionVersions()) {
            if (field.getDefinitionGuid().equals(originalField.getDefinitionGuid())) {
                return field;
            }
        }
        return null;
    }

    /**
     * Derived values carry their own GUIDs, so they are matched to the old shared value by value
     * text. A match takes the new shared settings but keeps its own field dependencies.
     */
    private void processChangedValues(Set<ValueDefinitionVersion> prevValues, Set<ValueDefinitionVersion> sharedValues, Set<ValueDefinitionVersion> fieldValues) {
        for (Pair<ValueDefinitionVersion, ValueDefinitionVersion> changes : findChangedValues(prevValues, sharedValues)) {
            ValueDefinitionVersion oldSharedValue = changes.getFirstElement();
            ValueDefinitionVersion newSharedValue = changes.getSecondElement();
            for (ValueDefinitionVersion value : fieldValues) {
                if (oldSharedValue.getValue().equals(value.getValue())) {
                    String fieldDependencies = value.getFieldDependencies();
                    value.updateValues(newSharedValue.getConfigurationSettingValues());
                    value.setFieldDependencies(fieldDependencies);
                }
            }
        }
    }

    /**
     * Pairs each new value with the first old value that has the same definition GUID. Unchanged
     * values are paired too, and values present on only one side get no pair.
     */
    private Set<Pair<ValueDefinitionVersion, ValueDefinitionVersion>> findChangedValues(Set<ValueDefinitionVersion> oldValues, Set<ValueDefinitionVersion> newValues) {
        final Set<Pair<ValueDefinitionVersion, ValueDefinitionVersion>> changedValues = Sets.newHashSet();
        for (ValueDefinitionVersion value : newValues) {
            for (ValueDefinitionVersion old : oldValues) {
                if (value.getDefinitionGuid().equals(old.getDefinitionGuid())) {
                    changedValues.add(new Pair<ValueDefinitionVersion, ValueDefinitionVersion>(old, value));
                    break;
                }
            }
        }
        return changedValues;
    }

    /**
     * A match needs equal value text and equal internal names, and two null internal names count
     * as equal. A null on only one side is no match.
     */
    private boolean isSameValueExist(ValueDefinitionVersion value, Set<ValueDefinitionVersion> otherValues) {
        for (ValueDefinitionVersion otherValue : otherValues) {
            if (value.getValue().equals(otherValue.getValue()) &&
                    (value.getInternalName() != null && value.getInternalName().equals(otherValue.getInternalName()) ||
                            value.getInternalName() == null && otherValue.getInternalName() == null)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The copy gets fresh GUIDs for itself and its definition and has no id. It copies the
     * definition type and subtype, the configuration settings and the internal name.
     */
    private ValueDefinitionVersion deriveValueDefinitionVersion(ValueDefinitionVersion originalValue) {
        final ValueDefinitionVersion value = new ValueDefinitionVersion();
        value.setGuid(UuidUtils.generateUuid());
        final Definition valueDefintion = new Definition();
        valueDefintion.setGuid(UuidUtils.generateUuid());
        valueDefintion.setDefinitionType(originalValue.getDefinition().getDefinitionType());
        valueDefintion.setDefinitionSubtype(originalValue.getDefinition().getDefinitionSubtype());
        value.setDefinition(valueDefintion);
        value.updateValues(originalValue.getConfigurationSettingValues());
        value.setInternalName(originalValue.getInternalName());
        return value;
    }

    /**
     * Finds the container through the field's share group and then searches it by the field's
     * GUID.
     */
    private Set<FieldDefinitionVersion> lookupDerivedSharedFieldInItem(FieldDefinitionVersion sharedField) {
        ShareGroupDefinitionVersion shareGroup = sharedField.findFromDefinitionVersion(ShareGroupDefinitionVersion.class);
        ContainerDefinitionVersion container = shareGroup.findFromDefinitionVersion(ContainerDefinitionVersion.class);
        return lookupDerivedSharedFieldInItem(sharedField.getGuid(), container);
    }

    /**
     * Scans every item in the container for derived fields whose owner id equals the given GUID.
     */
    private Set<FieldDefinitionVersion> lookupDerivedSharedFieldInItem(String sharedFieldGuid, ContainerDefinitionVersion container) {
        final Set<FieldDefinitionVersion> result = Sets.newHashSet();
        final Collection<ItemDefinitionVersion> items = container.findItemDefinitionVersions();
        for (ItemDefinitionVersion item : items) {
            for (FieldDefinitionVersion field : item.findFieldDefinitionVersions()) {
                if (field.isDerivedFromSharedField() && field.getSharedFieldOwnerId().equals(sharedFieldGuid)) {
                    result.add(field);
                }
            }
        }
        return result;
    }

    /**
     * Collects every derived field in the container's items, whatever its owner.
     */
    private Set<FieldDefinitionVersion> lookupDerivedSharedFieldInItem(ContainerDefinitionVersion container) {
        final Set<FieldDefinitionVersion> result = Sets.newHashSet();
        final Collection<ItemDefinitionVersion> items = container.findItemDefinitionVersions();
        for (ItemDefinitionVersion item : items) {
            for (FieldDefinitionVersion field : item.findFieldDefinitionVersions()) {
                if (field.isDerivedFromSharedField()) {
                    result.add(field);
                }
            }
        }
        return result;
    }

    /**
     * Returns the shared field whose GUID equals the derived field's owner id, or null when no
     * share group in the container has it. The set of shared fields is rebuilt on each call.
     */
    private FieldDefinitionVersion findMainSharedField(FieldDefinitionVersion derivedField, ContainerDefinitionVersion container) {
        final Set<FieldDefinitionVersion> sharedFields = findSharedFieldsFromDerivedField(container);
        for (FieldDefinitionVersion field : sharedFields) {
            if (field.getGuid().equals(derivedField.getSharedFieldOwnerId())) {
                return field;
            }
        }
        return null;
    }

    /**
     * Combines the fields of all share groups in the container into one set.
     */
    private Set<FieldDefinitionVersion> findSharedFieldsFromDerivedField(ContainerDefinitionVersion container) {
        final Set<FieldDefinitionVersion> fields = Sets.newHashSet();
        for (ShareGroupDefinitionVersion shareGroup : container.findShareGroupDefinitionVersions()) {
            fields.addAll(shareGroup.findFieldDefinitionVersions());
        }
        return fields;
    }
}
