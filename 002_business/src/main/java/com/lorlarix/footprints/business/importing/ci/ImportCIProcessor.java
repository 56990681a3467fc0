/*
 * Turns one import data record into a CI (configuration item) ready to be saved, or into a wrapper
 * with no item. doProcess picks the active item definition and looks up a persisted CI by the
 * record's "update_id" column. It builds an item from the source values and fills in status and
 * extra info, then either keeps that new item (CREATE) or merges its values into a clone of the
 * persisted CI (UPDATE or UNCHANGED). Next it clears the device ID, adds contact links from the
 * address book mapping, merges assignments and runs rules, and several of these steps can raise
 * the result to UPDATE. Only the last occurrence of a primary key in the import yields a non-null
 * item, and every step reads the step-scoped operation from getImportOperation.
 */
package com.lorlarix.footprints.business.importing.ci;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.business.container.dynamicitem.LinkedDynamicItemsFinder;
import com.lorlarix.footprints.business.importing.AbstractImportAssignmentHelper;
import com.lorlarix.footprints.business.importing.AbstractImportItemProcessor;
import com.lorlarix.footprints.business.importing.ImportBusinessHelper;
import com.lorlarix.footprints.business.importing.ImportDefinitionHelper;
import com.lorlarix.footprints.business.importing.ImportDynamicItemHelper;
import com.lorlarix.footprints.business.importing.ImportDynamicItemWrapper;
import com.lorlarix.footprints.business.importing.ImportLinkingHelper;
import com.lorlarix.footprints.business.importing.ImportLoggingHelper;
import com.lorlarix.footprints.business.importing.ImportResultOperationType;
import com.lorlarix.footprints.business.importing.ImportSearchHelper;
import com.lorlarix.footprints.business.importing.ImportingServiceErrorCode;
import com.lorlarix.footprints.business.importing.ImportingServiceException;
import com.lorlarix.footprints.core.definition.LinkTypeNameEnum;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.DynamicItemLink;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersionUtils;
import com.lorlarix.footprints.core.domain.business.LinksInfo;
import com.lorlarix.footprints.core.domain.business.ShareGroupDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.importing.ImportCIOperation;
import com.lorlarix.footprints.core.domain.business.importing.ImportSource;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.core.domain.core.ImportDataRecord;
import com.lorlarix.footprints.core.domain.core.ImportValueHolder;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * The processor process one line of the file. If a ci definition is found, and
 * a ci was successfully created then the ci is sent to the
 * <code>ItemWriter</code>.
 *
 */
@Component("importCIProcessor2")
@Scope("step")
public class ImportCIProcessor extends AbstractImportItemProcessor<ImportCIOperation> {
    /**
     * Source column read for the DEVICE_ID field when the import comes from ASSET_CORE;
     * updateAssetId also checks it before clearing that field.
     */
    private static final String DEVICE_ID_SOURCE_COLUMN_NAME = "DEVICEID";
    @Autowired
    private ImportDefinitionHelper _definitionHelper;
    @Autowired
    private ImportLinkingHelper _linkingHelper;
    @Autowired
    private ImportSearchHelper _searchHelper;
    @Autowired
    private ImportDynamicItemHelper _dynamicItemHelper;
    @Autowired
    private ImportBusinessHelper _importHelper;
    @Autowired
    private LinkedDynamicItemsFinder _linkedDynamicItemsFinder;
    @Autowired
    private ContainerDynamicItemService _containerDynamicItemService;
    @Autowired
    private ImportLoggingHelper _importLoggingHelper;
    /**
     * The qualifier selects the CI-specific assignment helper, which updateAssignments uses to
     * read assignments from the record.
     */
    @Qualifier("importCIAssignmentHelper")
    @Autowired
    private AbstractImportAssignmentHelper _importAssignmentHelper;

    /**
     * Result rules: a new CI on its last primary key occurrence gives CREATE, a persisted CI gives
     * UPDATE or UNCHANGED, and earlier occurrences of a primary key give a null item (UPDATE when
     * nothing is persisted, otherwise UNCHANGED).
     */
    @Override
    protected ImportDynamicItemWrapper doProcess(ImportDataRecord dataRecord) throws Exception {
        ImportCIOperation importCIOperation = getImportOperation();
        _importLoggingHelper.debug(importCIOperation, dataRecord, "Started processing CI");
        // Stays null for a persisted CI until updateItemIfNeeded sets it, so buildDynamicItem
        // receives null in that case.
        ImportResultOperationType resultOperationType = null;
        AggregateDynamicItem itemToSave = null;
        // getItemDefinitionId prefers the record's own definition over the operation's default
        // one.
        ItemDefinitionVersion itemDefinitionVersion = _definitionHelper.getActiveItemDefinitionVersion(
                getItemDefinitionId(dataRecord));
        _importLoggingHelper.debug(importCIOperation, dataRecord, "Item definition for CI: {0}",
                itemDefinitionVersion.getExternalName());
        AggregateDynamicItem persistedDynamicItem = searchPersistedCI(itemDefinitionVersion, dataRecord);
        if (persistedDynamicItem == null) {
            // Earlier duplicates of a new CI return at once with a null item and skip building and
            // rules, so only the last row with that key creates the CI.
            if (!_importHelper.isLastOccurrenceOfPrimaryKey(importCIOperation, dataRecord)) {
                resultOperationType = ImportResultOperationType.UPDATE;
                return new ImportDynamicItemWrapper(itemDefinitionVersion, itemToSave, resultOperationType, dataRecord);
            }
            _importLoggingHelper.debug(importCIOperation, dataRecord, "The CI does not exist and has to be created");
            resultOperationType = ImportResultOperationType.CREATE;
        }
        AggregateDynamicItem itemFromSource = buildDynamicItem(dataRecord, itemDefinitionVersion, resultOperationType);
        _importLoggingHelper.debug(importCIOperation, dataRecord, "Processing the CI's status");
        // The persisted CI is passed so that a blank source status can fall back to the stored
        // one.
        processStatus(itemFromSource, persistedDynamicItem);
        _importLoggingHelper.debug(importCIOperation, dataRecord, "Processing Created By, Created On and Item Number");
        processAdditionalInfo(itemFromSource, persistedDynamicItem);
        // At this point a missing persisted CI always means CREATE, because the non-last case has
        // already returned; otherwise the persisted clone is updated from the source values.
        if (resultOperationType == ImportResultOperationType.CREATE) {
            itemToSave = itemFromSource;
        } else if (persistedDynamicItem != null) {
            itemToSave = persistedDynamicItem;
            resultOperationType = updateItemIfNeeded(dataRecord, importCIOperation, itemToSave, itemDefinitionVersion,
                    persistedDynamicItem, itemFromSource);
        }
        // itemToSave is non-null here in both branches, so the device ID can be cleared before the
        // duplicate check below discards anything.
        updateAssetId(dataRecord, itemToSave, itemDefinitionVersion);
        // Repeats the primary key check for persisted CIs: the merged clone is thrown away and the
        // record counts as UNCHANGED unless it is the last row with that key.
        if (!_importHelper.isLastOccurrenceOfPrimaryKey(importCIOperation, dataRecord)) {
            itemToSave = null;
            resultOperationType = ImportResultOperationType.UNCHANGED;
        }
        // Links are resolved before assignments; each of these steps may only raise the result to
        // UPDATE and only runs when an item will be saved.
        if (itemToSave != null) {
            resultOperationType = updateImportIfLinksWereCreated(itemDefinitionVersion, itemToSave,
                    resultOperationType, dataRecord);
        }
        if (itemToSave != null) {
            resultOperationType = updateAssignments(itemToSave, itemFromSource, dataRecord, persistedDynamicItem,
                    resultOperationType);
        }
        ImportDynamicItemWrapper itemWrapper = new ImportDynamicItemWrapper(itemDefinitionVersion, itemToSave,
                resultOperationType, dataRecord);
        _importLoggingHelper.debug(importCIOperation, dataRecord, "Processing rules for the CI before saving");
        // Rules run on the wrapper even when its item is null.
        processRules(itemWrapper, dataRecord);
        _importLoggingHelper.debug(importCIOperation, dataRecord, "Finished processing CI");
        return itemWrapper;
    }

    /**
     * If the device ID of a ci is deleted then the deviceId field value for the
     * ci must be set null.
     */
    private void updateAssetId(ImportDataRecord dataRecord, AggregateDynamicItem itemToSave,
            ItemDefinitionVersion itemDefinitionVersion) {
        // The field is cleared only when the definition has a DEVICE_ID field and both the
        // DEVICEID column and the field's own GUID column are empty or null; for example, with
        // DEVICEID "" and no GUID value, the field is set to null.
        FieldDefinitionVersion deviceIdField = itemDefinitionVersion.findFieldByFieldRole(FieldRole.DEVICE_ID);
        if (deviceIdField != null && StringUtils.isEmpty(dataRecord.getValue(DEVICE_ID_SOURCE_COLUMN_NAME))
                && StringUtils.isEmpty(dataRecord.getValue(deviceIdField.getDefinitionGuid()))) {
            itemToSave.setDynamicFieldValue(deviceIdField.getInternalName(), null);
        }
    }

    /**
     * The result operation can be either <code>UPDATE</code> or
     * <code>UNCHANGED</code>
     */
    private ImportResultOperationType updateItemIfNeeded(ImportDataRecord dataRecord,
            ImportCIOperation importCIOperation, AggregateDynamicItem itemToSave,
            ItemDefinitionVersion itemDefinitionVersion, AggregateDynamicItem persistedDynamicItem,
            AggregateDynamicItem itemFromSource) {
        _importLoggingHelper.debug(importCIOperation, dataRecord, "Comparing CI from source with persisted CI");
        // Audit and identity roles (created/updated by and on, icon, item number) are excluded, so
        // differences only in those fields still count as equal.
        boolean areItemsEqual = _importHelper.areDynamicItemsEqual(itemFromSource, persistedDynamicItem, Arrays.asList(
                FieldRole.ATTRIBUTE_CREATED_BY, FieldRole.ATTRIBUTE_CREATED_ON, FieldRole.ICON_NAME,
                FieldRole.ITEM_NUMBER, FieldRole.ATTRIBUTE_UPDATED_ON, FieldRole.ATTRIBUTE_UPDATED_BY), null,
                itemDefinitionVersion);
        ImportResultOperationType resultOperationType;
        if (areItemsEqual) {
            _importLoggingHelper.debug(importCIOperation, dataRecord,
                    "The CI from the source is equal to the already existing CI");
            resultOperationType = ImportResultOperationType.UNCHANGED;
        } else {
            resultOperationType = updateCI(dataRecord, importCIOperation, itemToSave, itemDefinitionVersion,
                    itemFromSource);
        }
        return resultOperationType;
    }

    /**
     * Copies source values onto itemToSave and always reports UPDATE. A non-empty value always
     * overwrites, while an empty value overwrites only when the record maps the field, so unmapped
     * fields keep their persisted value.
     */
    private ImportResultOperationType updateCI(ImportDataRecord dataRecord, ImportCIOperation importCIOperation,
            AggregateDynamicItem itemToSave, ItemDefinitionVersion itemDefinitionVersion,
            AggregateDynamicItem itemFromSource) {
        _importLoggingHelper.debug(importCIOperation, dataRecord,
                "The CI from the import is different from the persisted one. The persisted CI needs to be updated");
        ImportResultOperationType resultOperationType = ImportResultOperationType.UPDATE;
        for (Map.Entry<String, Object> entryFromSource : itemFromSource.getDynamicFieldValuesByFieldName().entrySet()) {
            FieldDefinitionVersion fieldDefinitionVersion = itemDefinitionVersion
                    .findFieldByInternalName(entryFromSource.getKey());
            // Keys that are not fields of the definition are logged and skipped instead of failing
            // the record.
            if (fieldDefinitionVersion == null) {
                _importLoggingHelper.warn("CI import data contains a field identifier ("
                        + entryFromSource.getKey()
                        + ") that could not be found in the list of fields for the CI definition version ("
                        + itemDefinitionVersion.getExternalName() + ").");
                continue;
            }
            // Example: a mapped text field with source value "  " is written as the field's empty
            // value, while the same blank value in an unmapped field leaves the persisted value
            // untouched.
            if (!isEmpty(fieldDefinitionVersion, entryFromSource.getValue())) {
                itemToSave.setDynamicFieldValue(entryFromSource.getKey(), entryFromSource.getValue());
            } else if (hasValueMappingInSource(dataRecord, fieldDefinitionVersion)) {
                // in this case, the null attribute should be present in the
                // itemToSave
                itemToSave.setDynamicFieldValue(entryFromSource.getKey(),
                        ItemDefinitionVersionUtils.getEmptyValueForField(fieldDefinitionVersion));
            }
        }
        return resultOperationType;
    }

    /**
     * With no source assignments nothing changes. Otherwise source lists replace persisted lists
     * that are missing or differ, keys found only in the persisted map are kept, and any
     * replacement marks UPDATE.
     */
    private ImportResultOperationType updateAssignments(AggregateDynamicItem itemToSave,
            AggregateDynamicItem itemFromSource, ImportDataRecord dataRecord,
            AggregateDynamicItem persistedDynamicItem, ImportResultOperationType currentResultOperationType) {
        Map<Long, List<Assignment>> assignmentsFromSource = _importAssignmentHelper.getAssignments(itemFromSource,
                getImportOperation(), dataRecord);
        ImportResultOperationType resultOperationType = currentResultOperationType;
        if (MapUtils.isNotEmpty(assignmentsFromSource)) {
            if (persistedDynamicItem != null && MapUtils.isNotEmpty(persistedDynamicItem.getAssignmentsMap())) {
                final Map<Long, List<Assignment>> persistedAssignments = persistedDynamicItem.getAssignmentsMap();
                // The flat assignment list is reset to empty because the merged map set below
                // carries the assignments.
                itemToSave.setAssignments(Lists.<Assignment>newArrayList());
                for (final Map.Entry<Long, List<Assignment>> entry : assignmentsFromSource.entrySet()) {
                    if (persistedAssignments.get(entry.getKey()) == null) {
                        persistedAssignments.put(entry.getKey(), entry.getValue());
                        resultOperationType = ImportResultOperationType.UPDATE;
                    } else if (persistedAssignments.get(entry.getKey()) != null
                            && !isEqualAssignmentList(entry.getValue(), persistedAssignments.get(entry.getKey()))) {
                        persistedAssignments.put(entry.getKey(), entry.getValue());
                        resultOperationType = ImportResultOperationType.UPDATE;
                    }
                }
                itemToSave.setAssignmentsMap(persistedAssignments);
            }
            // Covers a new CI, or a persisted CI with no assignments, by taking the source map as
            // it is; for example, a persisted CI without assignments that gets {5: [user 7]} moves
            // from UNCHANGED to UPDATE, while CREATE is kept.
            if (MapUtils.isEmpty(itemToSave.getAssignmentsMap()) && MapUtils.isNotEmpty(assignmentsFromSource)) {
                itemToSave.setAssignmentsMap(assignmentsFromSource);
                if (!ImportResultOperationType.CREATE.equals(resultOperationType)
                        && MapUtils.isNotEmpty(itemToSave.getAssignmentsMap())) {
                    resultOperationType = ImportResultOperationType.UPDATE;
                }
            }
        }

        return resultOperationType;
    }

    /**
     * <code> assignmentsFromSource</code> contain team and assignee for ci.
     * Assignee of <code>persistedAssignments</code> persisted assignments, It
     * contains assignee for ci, within group of persisted assignments set team
     * id to null. This method check whether persisted and
     * <code> assignmentsFromSource</code> are equal.
     *
     */
    private boolean isEqualAssignmentList(List<Assignment> assignmentsFromSource, List<Assignment> persistedAssignments) {
        // Compares the two lists as multisets, ignoring order, after both are normalized the same
        // way.
        return CollectionUtils.isEqualCollection(prepareAssignments(assignmentsFromSource),
                prepareAssignments(persistedAssignments));
    }

    /**
     * Keeps only the user id when one is present, otherwise only the team id, and drops entries
     * that have neither, so a team that comes paired with a user plays no part in the comparison.
     */
    private List<Assignment> prepareAssignments(List<Assignment> assignments) {
        List<Assignment> resultAssignments = Lists.newArrayList();
        for (Assignment assignment : assignments) {
            if (assignment.getApplicationUserId() != null) {
                resultAssignments.add(new Assignment(assignment.getApplicationUserId(), null));
            } else if (assignment.getTeamId() != null) {
                resultAssignments.add(new Assignment(null, assignment.getTeamId()));
            }
        }
        return resultAssignments;
    }

    private ImportResultOperationType updateImportIfLinksWereCreated(ItemDefinitionVersion itemDefinitionVersion,
            AggregateDynamicItem aggregateDynamicItem, ImportResultOperationType currentResultOperationType,
            ImportDataRecord dataRecord) {
        // Null when address book linking is off, when the LINK column is blank or when the mapped
        // field cannot be loaded.
        LinksInfo linkDelta = getContactLink(aggregateDynamicItem, itemDefinitionVersion.getItemDefinitionId(),
                dataRecord);
        if (linkDelta != null && !CollectionUtils.isEmpty(linkDelta.getCreatedLinks())) {
            // Only links that resolveNewLinksToCreate returns are appended to the item's created
            // links.
            List<DynamicItemLink> newLinksToCreate = _linkedDynamicItemsFinder.resolveNewLinksToCreate(
                    itemDefinitionVersion.getDefinition().getId(), aggregateDynamicItem.getId(),
                    linkDelta.getCreatedLinks());
            aggregateDynamicItem.getLinks().getCreatedLinks().addAll(newLinksToCreate);
            // UPDATE is reported only for an item that already has an id and really gets new
            // links; otherwise the current result is kept even though links were appended.
            if (aggregateDynamicItem.getId() != null && CollectionUtils.isNotEmpty(newLinksToCreate)) {
                _importLoggingHelper.debug(getImportOperation(), dataRecord,
                        "New links need to be created for the CI");
                return ImportResultOperationType.UPDATE;
            }
            return currentResultOperationType;
        }
        return currentResultOperationType;
    }

    private Long getItemDefinitionId(ImportDataRecord dataRecord) {
        // A definition set on the record overrides the operation's item definition, so one import
        // can hold several CI definitions.
        if (dataRecord.getDefinitionToUse() != null) {
            return dataRecord.getDefinitionToUse().getId();
        }
        return getImportOperation().getItemDefinition().getId();
    }

    /**
     * Finds the contact named in the LINK column and builds a CONTACT_TO_CI link delta between
     * that contact and the CI.
     */
    private LinksInfo getContactLink(AggregateDynamicItem ci, Long itemDefinitionId, ImportDataRecord dataRecord) {
        if (!isAddressBookLinkingEnabled()) {
            return null;
        }
        ImportCIOperation importCIOperation = getImportOperation();
        _importLoggingHelper.debug(importCIOperation, dataRecord, "Finding linked contact, if any");
        // Once linking is enabled the mapping column key is required, and without it the record
        // fails.
        if (importCIOperation.getAddressBookMappingColumnKey() == null) {
            throw new ImportingServiceException(ImportingServiceErrorCode.ADDRESS_BOOK_COLUMN_INDEX_NOT_SET);
        }
        ImportValueHolder valueHolder = dataRecord.getValueHolder("LINK");
        if (valueHolder == null || StringUtils.isBlank(valueHolder.getValue())) {
            return null;
        }
        // Get the field in the CI definition version the user selected the
        // mapping to the address book
        String addressBookFieldUuid = importCIOperation.getAddressBookMappingFieldGuid();
        FieldDefinitionVersion contactFieldDefinitionVersion = _definitionHelper
                .findActiveFieldDefinitionVersionByFieldDefinitionGuid(addressBookFieldUuid);
        if (contactFieldDefinitionVersion == null) {
            _importLoggingHelper.warn(importCIOperation, dataRecord,
                    "Could not load \"To this Address Book Field:\" {0} of Import configuration. Please check if the correct Address Book Field is mapped and update configuration.",
                    addressBookFieldUuid);
            return null;
        }

        // The holder is renamed to the address book field's name before it is used as the search
        // criterion, and this rename stays on the record's holder.
        valueHolder.setColumnName(contactFieldDefinitionVersion.getName());
        ItemDefinitionVersion contactDefinitionVersion = _definitionHelper
                .getActiveItemDefinitionVersion(contactFieldDefinitionVersion.getItemDefinitionId());
        AggregateDynamicItem contact = _searchHelper.searchAndGetTheFirstDynamicItem(contactDefinitionVersion,
                Arrays.asList(valueHolder), DynamicItemDependencies.RULES.getFilter(), importCIOperation, dataRecord);

        String value = valueHolder.getValue();
        value = value.substring(value.lastIndexOf("\\") + 1);
        // The second search happens only when stripping changed the text, and it leaves the
        // stripped value in the holder.
        if (contact == null && !value.equalsIgnoreCase(valueHolder.getValue())) {
            valueHolder.setValue(value);
            contact = _searchHelper.searchAndGetTheFirstDynamicItem(contactDefinitionVersion,
                    Arrays.asList(valueHolder), DynamicItemDependencies.RULES.getFilter(), importCIOperation,
                    dataRecord);
        }

        // A LINK value that matches no contact fails the record and reports the LINK column index.
        if (contact == null) {
            throw new ImportingServiceException(ImportingServiceErrorCode.CONTACT_SEARCH_VALUE_DOESNT_EXIST,
                    Integer.valueOf(dataRecord.getColumnIndexByName("LINK")));
        }

        // The CI id may still be null for a CI that is not yet saved.
        return _linkingHelper.buildLinkMap(contactDefinitionVersion.getItemDefinitionId(), itemDefinitionId,
                ci.getId(), contact.getId(), LinkTypeNameEnum.CONTACT_TO_CI);
    }

    private boolean isAddressBookLinkingEnabled() {
        String addressBookFieldUuid = getImportOperation().getAddressBookMappingFieldGuid();
        // Linking counts as enabled exactly when an address book field GUID is configured.
        if (StringUtils.isBlank(addressBookFieldUuid)) {
            return false;
        }

        return true;
    }

    private AggregateDynamicItem searchPersistedCI(ItemDefinitionVersion ciDefinitionVersion,
            ImportDataRecord dataRecord) {
        ImportCIOperation importCIOperation = getImportOperation();
        _importLoggingHelper.debug(importCIOperation, dataRecord, "Searching for the CI in the database");
        // An empty "update_id" means the record describes a new CI; a non-numeric value makes
        // Long.parseLong throw NumberFormatException.
        if (StringUtils.isEmpty(dataRecord.getValue("update_id"))) {
            return null;
        }
        AggregateDynamicItem persistedCi = _containerDynamicItemService.getById(ciDefinitionVersion.getId(),
                Long.parseLong(dataRecord.getValue("update_id")), DynamicItemDependencies.RULES.getFilter());
        if (persistedCi != null) {
            // Assignments are read before cloning and set on the clone, so comparison and merging
            // work on a copy that still carries the persisted assignments.
            List<Assignment> persistedAssignments = persistedCi.getAssignments();
            persistedCi = _dynamicItemHelper.cloneItem(ciDefinitionVersion, persistedCi, dataRecord, importCIOperation);
            persistedCi.setAssignments(persistedAssignments);
        }
        return persistedCi;
    }

    private ImportValueHolder filterHolderByItemDefinition(List<ImportValueHolder> valueHolderList,
            ItemDefinitionVersion ciDefinitionVersion) {
        // Returns the first holder whose column name is a field GUID of the definition, or null
        // when none matches.
        for (ImportValueHolder valueHolder : valueHolderList) {
            if (ciDefinitionVersion.findFieldByDefinitionGuid(valueHolder.getColumnName()) != null) {
                return valueHolder;
            }
        }
        return null;
    }

    private void processStatus(AggregateDynamicItem item, AggregateDynamicItem persistedItem) {
        String statusFieldName = null;
        ImportCIOperation importCIOperation = getImportOperation();
        String defaultStatus = importCIOperation.getStatusForDefaultType();
        // Status rules: a non-blank source status is kept, while a blank one becomes the
        // operation's default for a new CI, or for an existing CI when
        // getUpdateStatusForExistingCis is TRUE; otherwise the persisted status is copied.
        statusFieldName = _definitionHelper.findFieldNameByFieldRole(item, FieldRole.STATUS);
        if (!_dynamicItemHelper.hasBlankValue(item, statusFieldName)) {
            return;
        } else if (persistedItem == null) {
            item.setDynamicFieldValue(statusFieldName, defaultStatus);
            return;
        } else {
            Boolean updateStatusForExistingCI = importCIOperation.getUpdateStatusForExistingCis();
            // A null flag counts as false, so the persisted status is kept.
            if (Boolean.TRUE.equals(updateStatusForExistingCI)) {
                item.setDynamicFieldValue(statusFieldName, defaultStatus);
                return;
            }
        }
        item.setDynamicFieldValue(statusFieldName, persistedItem.getDynamicFieldValue(statusFieldName));
    }

    /**
     * A value counts as empty when it is null, a blank string after trim, an empty HashSet or
     * equal to the field's empty value.
     */
    private boolean isEmpty(final FieldDefinitionVersion fieldDefinitionVersion, final Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof String) {
            String stringValue = (String) value;
            if (stringValue.trim().equals(StringUtils.EMPTY)) {
                return true;
            }
        }
        if (value instanceof HashSet) {
            if (((HashSet) value).isEmpty()) {
                return true;
            }
        }
        // a value equal to the field's empty value counts as empty
        if (value.equals(ItemDefinitionVersionUtils.getEmptyValueForField(fieldDefinitionVersion))) {
            return true;
        }
        return false;
    }

    /**
     * Reports whether the record has a column for the field at all, not whether that column holds
     * a value, and uses the same column resolution as getImportValueFromSource, so the two must
     * change together.
     */
    @Override
    protected boolean hasValueMappingInSource(ImportDataRecord dataRecord,
            FieldDefinitionVersion fieldDefinitionVersion) {
        ImportCIOperation importOperation = getImportOperation();
        Map<String, ImportValueHolder> valuesByName = dataRecord.getValuesBySourceColumnName();
        // ASSET_CORE device IDs come from the fixed DEVICEID column rather than a field GUID.
        if (importOperation.isFromSource(ImportSource.ASSET_CORE)
                && FieldRole.DEVICE_ID.equals(fieldDefinitionVersion.getFieldRole())) {
            return valuesByName.containsKey(DEVICE_ID_SOURCE_COLUMN_NAME);
        }
        // Fields derived from a shared field are mapped through the owning shared field's GUID,
        // not their own.
        if (fieldDefinitionVersion.isDerivedFromSharedField()) {
            final FieldDefinitionVersion sharedFieldDefinition = findSharedFieldByItemField(fieldDefinitionVersion);
            return valuesByName.containsKey(sharedFieldDefinition.getDefinitionGuid());
        }
        return valuesByName.containsKey(fieldDefinitionVersion.getDefinitionGuid());
    }

    @Override
    protected String getImportValueFromSource(ImportDataRecord dataRecord,
            FieldDefinitionVersion fieldDefinitionVersion) {
        ImportCIOperation importOperation = getImportOperation();
        if (importOperation.isFromSource(ImportSource.ASSET_CORE)
                && FieldRole.DEVICE_ID.equals(fieldDefinitionVersion.getFieldRole())) {
            return dataRecord.getValue(DEVICE_ID_SOURCE_COLUMN_NAME);
        }
        if (fieldDefinitionVersion.isDerivedFromSharedField()) {
            final FieldDefinitionVersion sharedFieldDefinition = findSharedFieldByItemField(fieldDefinitionVersion);
            return dataRecord.getValue(sharedFieldDefinition.getDefinitionGuid());
        }
        return dataRecord.getValue(fieldDefinitionVersion.getDefinitionGuid());
    }

    /**
     * @param fieldDefinitionVersion
     *                                   assumed to derive from a shared field
     */
    private FieldDefinitionVersion findSharedFieldByItemField(FieldDefinitionVersion fieldDefinitionVersion) {
        // Walks every share group of the field's container looking for the field whose GUID equals
        // the owner id; if none matches, an UNEXPECTED_ERROR exception is thrown.
        for (ShareGroupDefinitionVersion shareGroup : fieldDefinitionVersion.getContainerDefinitionVersion()
                .findShareGroupDefinitionVersions()) {
            for (FieldDefinitionVersion sharedFieldDefinitionVersion : shareGroup.findFieldDefinitionVersions()) {
                if (sharedFieldDefinitionVersion.getGuid().equals(fieldDefinitionVersion.getSharedFieldOwnerId())) {
                    return sharedFieldDefinitionVersion;
                }
            }
        }
        throw new ImportingServiceException(ImportingServiceErrorCode.UNEXPECTED_ERROR,
                "SharedField not found for guid=" + fieldDefinitionVersion.getSharedFieldOwnerId());
    }
}
