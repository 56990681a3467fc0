/*
 * Turns one import data record into an aggregate dynamic item and prepares it for writing.
 * buildDynamicItem maps each non-empty source value by field internal name and has the helper
 * create the item. It then converts the item's dates to UTC and fills in the created and updated
 * user and date attributes. processAdditionalInfo carries creation data and the item number over
 * from an item that is already persisted. processRules evaluates create or update rules inside a
 * definition-version cache access bracket, and every step reads the import operation cached by the
 * base step.
 */
package com.lorlarix.footprints.business.importing;

import com.google.common.collect.Maps;
import com.lorlarix.footprints.core.dataaccess.dao.ActiveDefinitionVersionCacheAccessManager;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleTrigger;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.ImportDataRecord;
import com.lorlarix.footprints.core.domain.core.ImportItemOperation;
import com.lorlarix.footprints.core.domain.core.ImportValueHolder;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * X narrows the type returned by getImportOperation, and the processed output is always an
 * ImportDynamicItemWrapper.
 */
public abstract class AbstractImportItemProcessor<X extends ImportItemOperation> extends
        AbstractImportProcessor<ImportDataRecord, X, ImportDynamicItemWrapper> {

    @Autowired
    private ImportDefinitionHelper _definitionHelper;

    @Autowired
    private ImportBusinessHelper _importHelper;

    @Autowired
    private ImportDynamicItemHelper _dynamicItemHelper;

    @Autowired
    private UserManagementService _userManagementService;

    @Autowired
    private ImportLoggingHelper _importLoggingHelper;

    /**
     * The steps run in a fixed order: build the value map, create the item, convert dates to UTC,
     * then set the default attributes last. resultOperationType only decides whether creation
     * attributes are filled; update attributes are filled on every call.
     */
    protected AggregateDynamicItem buildDynamicItem(ImportDataRecord dataRecord,
            ItemDefinitionVersion itemDefinitionVersion, ImportResultOperationType resultOperationType) {
        Map<String, Object> valueMap = createDynamicItemValueMap(dataRecord, itemDefinitionVersion);
        AggregateDynamicItem dynamicItem = _dynamicItemHelper.createDynamicItem(itemDefinitionVersion, valueMap,
                dataRecord, getImportOperation());
        _dynamicItemHelper.transformDatesToUTC(dynamicItem);
        setDynamicItemDefaultValues(dynamicItem, dataRecord, resultOperationType);
        return dynamicItem;
    }

    /**
     * A null persistedItem copies nothing. Otherwise the incoming item's created-on, created-by
     * and item-number fields are overwritten with the persisted values, so the imported record
     * cannot change them.
     */
    protected void processAdditionalInfo(AggregateDynamicItem dynamicItem, AggregateDynamicItem persistedItem) {
        if (persistedItem != null) {
            String createdOn = _definitionHelper.findFieldNameByFieldRole(dynamicItem,
                    FieldRole.ATTRIBUTE_CREATED_ON);
            String createdBy = _definitionHelper.findFieldNameByFieldRole(dynamicItem,
                    FieldRole.ATTRIBUTE_CREATED_BY);
            String dynamicItemNumber = _definitionHelper.findFieldNameByFieldRole(dynamicItem, FieldRole.ITEM_NUMBER);
            dynamicItem.setDynamicFieldValue(createdOn, persistedItem.getDynamicFieldValue(createdOn));
            dynamicItem.setDynamicFieldValue(createdBy, persistedItem.getDynamicFieldValue(createdBy));
            dynamicItem.setDynamicFieldValue(dynamicItemNumber, persistedItem.getDynamicFieldValue(dynamicItemNumber));
        }
    }

    protected void processRules(ImportDynamicItemWrapper itemWrapper, ImportDataRecord dataRecord) {
        RuleTrigger trigger = null;

        // UNCHANGED leaves trigger null, so no rules run; every type other than UPDATE and
        // UNCHANGED is treated as a create.
        switch (itemWrapper.getOperationType()) {
            case CREATE:
                trigger = RuleTrigger.ON_CREATE;
                break;
            case UPDATE:
                trigger = RuleTrigger.ON_UPDATE;
                break;
            case UNCHANGED:
                // Don't evaluate rules for unchanged results.
                break;
            default:
                trigger = RuleTrigger.ON_CREATE;
                break;
        }

        // endCacheAccess runs in the finally block even when rule evaluation throws, so each begin
        // is paired with an end.
        if (trigger != null) {
            try {
                ActiveDefinitionVersionCacheAccessManager.beginCacheAccess();
                _dynamicItemHelper.evaluateRules(itemWrapper.getAggregateDynamicItem(), trigger,
                        itemWrapper.getDefinitionVersion(), getImportOperation(), dataRecord);
            } finally {
                ActiveDefinitionVersionCacheAccessManager.endCacheAccess();
            }
        }
    }

    private Map<String, Object> createDynamicItemValueMap(ImportDataRecord dataRecord,
            ItemDefinitionVersion itemDefinitionVersion) {
        _importLoggingHelper.debug(getImportOperation(), dataRecord, "Creating the dynamic item value map");

        // The value map will contain objects keyed by the field's internal name.
        Map<String, Object> valueMap = Maps.newHashMap();

        // A field with a null or empty source value gets no map entry at all; StringUtils.isEmpty
        // is false for whitespace, so a value of "  " is still converted and stored.
        for (FieldDefinitionVersion fieldDefinitionVersion : itemDefinitionVersion.findFieldDefinitionVersions()) {

            // Get the field's value from the source.
            String value = getImportValueFromSource(dataRecord, fieldDefinitionVersion);

            // Do not add blank value to load data
            if (StringUtils.isEmpty(value)) {
                continue;
            }

            // For special cases, we might need to transform some import values (ex: position fields will
            // transform a multi-value string into an object).
            Object convertedValue = _dynamicItemHelper.convertSourceValuesForSpecialFieldTypes(
                    fieldDefinitionVersion, value);

            // Put the field's value in the map by its internal name.
            valueMap.put(fieldDefinitionVersion.getInternalName(), convertedValue);
        }

        return valueMap;
    }

    /**
     * Creation attributes are filled only for CREATE results, while updated-by and updated-on are
     * filled for every result. Each user attribute is set before its date attribute because the
     * date step looks the user up by the id that the user step has just stored in the user field.
     */
    private void setDynamicItemDefaultValues(AggregateDynamicItem dynamicItem, ImportDataRecord dataRecord,
            ImportResultOperationType resultOperationType) {
        _importLoggingHelper.debug(getImportOperation(), dataRecord, "Setting the dynamic item's default values");
        
        if (resultOperationType == ImportResultOperationType.CREATE) {
            setUserAttributeValueByFieldRole(FieldRole.ATTRIBUTE_CREATED_BY, dynamicItem, dataRecord);
            setDateAttributeValueByFieldRole(FieldRole.ATTRIBUTE_CREATED_ON, FieldRole.ATTRIBUTE_CREATED_BY, dynamicItem, dataRecord);
        }

        setUserAttributeValueByFieldRole(FieldRole.ATTRIBUTE_UPDATED_BY, dynamicItem, dataRecord);
        setDateAttributeValueByFieldRole(FieldRole.ATTRIBUTE_UPDATED_ON, FieldRole.ATTRIBUTE_UPDATED_BY, dynamicItem, dataRecord);
    }

    /**
     * Reads a user name from the role's field, resolves it to an application user and replaces the
     * field value with that user's id. An unknown user aborts the record with
     * SUBMITTER_USER_NOT_FOUND. A blank value when the definition has no field name for the role
     * gives FIELD_DEFINITION_NOT_FOUND.
     */
    private void setUserAttributeValueByFieldRole(FieldRole fieldRole, AggregateDynamicItem dynamicItem,
            ImportDataRecord dataRecord) {
        String fieldName = _definitionHelper.findFieldNameByFieldRole(dynamicItem, fieldRole);
        boolean isFieldValueMissingOnSource = _dynamicItemHelper.hasBlankValue(dynamicItem, fieldName);

        // Verify that the user exists in the system.
        ApplicationUser user = _importHelper.findValidApplicationUserFromUserName(getImportOperation(), dynamicItem,
                fieldRole);
        if (user == null) {
            throwUserNotFoundException(dynamicItem, dataRecord, fieldRole);
            return;
        }

        if (isFieldValueMissingOnSource && StringUtils.isEmpty(fieldName)) {
            throw new ImportingServiceException(ImportingServiceErrorCode.FIELD_DEFINITION_NOT_FOUND);
        }

        // Store the user's id in the dynamicItem's field.
        dynamicItem.setDynamicFieldValue(fieldName, user.getId());
    }

    /**
     * Fills the date field only when the item has no value for it, so a date supplied by the
     * source is kept. The time zone used is the local time zone from the system profile of the
     * user whose id sits in the paired user field.
     */
    private void setDateAttributeValueByFieldRole(FieldRole dateFieldRole, FieldRole userFieldRole,
            AggregateDynamicItem dynamicItem, ImportDataRecord dataRecord) {

        String fieldName = _definitionHelper.findFieldNameByFieldRole(dynamicItem, dateFieldRole);
        boolean isFieldValueMissingOnSource = _dynamicItemHelper.hasBlankValue(dynamicItem, fieldName);

        ApplicationUser user = _importHelper.findValidApplicationUserFromUserId(getImportOperation(), dynamicItem,
                userFieldRole);

        // throwUserNotFoundException always throws, so the profile lookup below is never reached
        // with a null user.
        if (user == null) {
            throwUserNotFoundException(dynamicItem, dataRecord, dateFieldRole);
        }

        if (isFieldValueMissingOnSource) {
            if (StringUtils.isEmpty(fieldName)) {
                throw new ImportingServiceException(ImportingServiceErrorCode.FIELD_DEFINITION_NOT_FOUND);
            }

            String userTimeZone = _userManagementService.findUserSystemProfile(user).getLocalTimeZone();
            _dynamicItemHelper.loadDateField(dynamicItem, userTimeZone, dateFieldRole);
        }

    }

    /**
     * Always throws SUBMITTER_USER_NOT_FOUND. The error carries the source column index of the
     * role's field, for example {3} for column 3, or {-1} when the record has no value holder
     * under that field's internal name.
     */
    private void throwUserNotFoundException(AggregateDynamicItem dynamicItem, ImportDataRecord dataRecord,
            FieldRole fieldRole) {
        FieldDefinitionVersion fieldDefinitionVersion = _definitionHelper.findFieldDefinitionVersionByFieldRole(
                dynamicItem, fieldRole);
        ImportValueHolder valueHolder = dataRecord.getValueHolder(fieldDefinitionVersion.getInternalName());
        int index = -1;
        if (valueHolder != null) {
            index = valueHolder.getColumnIndex();
        }

        _importLoggingHelper.debug(getImportOperation(), dataRecord, "User was not found");
        throw new ImportingServiceException(ImportingServiceErrorCode.SUBMITTER_USER_NOT_FOUND,
                new Integer[] { index });
    }

    /**
     * Subclasses may override this to read values differently; the default reads the record's
     * value by the field's internal name.
     */
    protected String getImportValueFromSource(ImportDataRecord dataRecord,
            FieldDefinitionVersion fieldDefinitionVersion) {
        return dataRecord.getValue(fieldDefinitionVersion.getInternalName());
    }

    /**
     * Uses containsKey, so a mapping whose value is blank still counts as present, unlike
     * getImportValueFromSource, which yields the value itself.
     */
    protected boolean hasValueMappingInSource(ImportDataRecord dataRecord,
            FieldDefinitionVersion fieldDefinitionVersion) {
        return dataRecord.getValuesBySourceColumnName().containsKey(fieldDefinitionVersion.getInternalName());
    }
}
