/*
 * Supplies shared checks for import processing: it resolves the application user a record names,
 * decides whether an incoming dynamic item differs from the stored one, maps an error code to the
 * same-named constant of another error code type, and tells whether a data record is the final row
 * for its primary key. The user lookups and the item comparison both turn a field role into a
 * field name through the definition helper, then read that field from the item. Item comparison
 * walks the stored item's fields and hands each pair of values to a private equality check, which
 * treats dates and collections specially. The bean holds no state of its own beyond its injected
 * collaborators.
 */
package com.lorlarix.footprints.business.importing;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersionUtils;
import com.lorlarix.footprints.core.domain.business.importing.ImportCIOperation;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.ImportContactOperation;
import com.lorlarix.footprints.core.domain.core.ImportDataRecord;
import com.lorlarix.footprints.core.domain.core.ImportItemOperation;
import com.lorlarix.footprints.core.domain.core.ImportOperation;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.utility.common.TypeConvertionUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ImportBusinessHelper {

    @Autowired
    private ImportDefinitionHelper _definitionHelper;

    @Autowired
    private UserManagementService _userManagementService;
    @Autowired
    private ImportLoggingHelper _importLoggingHelper;

    /**
     * Find application user by user name from the field when the field role
     * corresponds with the given field role.
     * 
     * @param importItemOperation
     * @param item
     * @param fieldRole
     * @return
     */
    public ApplicationUser findValidApplicationUserFromUserName(ImportItemOperation importItemOperation, AggregateDynamicItem item, FieldRole fieldRole) {
        // The role is mapped to a field name through the definition helper using this item; the
        // value read from that field is cast to String, so a non-String value there raises
        // ClassCastException.
        String fieldName = _definitionHelper.findFieldNameByFieldRole(item, fieldRole);
        String userName = (String) item.getDynamicFieldValue(fieldName);
        // Fallback order is the field's user name, then the record submitter, then the user who
        // created the import operation. StringUtils.isEmpty treats null and "" alike, so either
        // one falls through to the next source.
        if (StringUtils.isEmpty(userName)) {
            userName = importItemOperation.getRecordSubmitter();
            if (StringUtils.isEmpty(userName)) {
                // If there is no record submitter login name for the record,
                // the default user running the import is used.
                Long createdBy = importItemOperation.getCreatedBy();
                return _userManagementService.getUserById(createdBy);
            }
        }
        return findApplicationUserFromUserName(userName);
    }

    /**
     * Find application user by id from the field when the field role corresponds with the given field role
     * 
     * @param importItemOperation
     * @param item
     * @param fieldRole
     * @return
     */
    public ApplicationUser findValidApplicationUserFromUserId(ImportItemOperation importItemOperation, AggregateDynamicItem item, FieldRole fieldRole) {
        String fieldName = _definitionHelper.findFieldNameByFieldRole(item, fieldRole);
        // The field value is cast to Long, and zero is treated the same as null, meaning no user
        // was set on the item.
        Long userId = (Long) item.getDynamicFieldValue(fieldName);
        if (userId == null || userId.longValue() == 0) {
            String submitter = importItemOperation.getRecordSubmitter();
            if (StringUtils.isEmpty(submitter)) {
                // If there is no record submitter login name for the record,
                // the default user running the import is used
                Long createdBy = importItemOperation.getCreatedBy();
                return _userManagementService.getUserById(createdBy);
            }
            // Unlike the id that came from the field, the submitter is looked up by login name,
            // not by id.
            return findApplicationUserFromUserName(submitter);
        }
        return findApplicationUserFromUserId(userId);
    }

    /**
     * Get application user by given user name
     * 
     * @param userName
     * @return
     */
    public ApplicationUser findApplicationUserFromUserName(String userName) {
        return _userManagementService.findUserByLogin(userName);
    }

    /**
     * Get application user by id
     * 
     * @param userId
     * @return
     */
    private ApplicationUser findApplicationUserFromUserId(Long userId) {
        return _userManagementService.findUserById(userId);
    }

    /**
     * Determines if the new value for a field is equal to the persisted value
     * 
     * @param newDynamicFieldValue
     * @param persistedDynamicFieldValue
     * @param role
     * @return
     */
    private boolean areEqualFieldValues(Object newDynamicFieldValue, Object persistedDynamicFieldValue, FieldRole role) {
        Object newValue = newDynamicFieldValue;
        Object persistedValue = persistedDynamicFieldValue;
        // Created-by and updated-by values on both sides go through
        // TypeConvertionUtils.toLongValueOrNull, so they are compared in the same converted form
        // rather than in their raw types.
        if (FieldRole.ATTRIBUTE_CREATED_BY == role || FieldRole.ATTRIBUTE_UPDATED_BY == role) {
            newValue = TypeConvertionUtils.toLongValueOrNull(newDynamicFieldValue);
            persistedValue = TypeConvertionUtils.toLongValueOrNull(persistedDynamicFieldValue);
        }
        // Together the three null checks mean the later branches run only when both values are
        // non-null.
        if (newValue == null && persistedValue == null) {
            return true;
        }
        if (newValue == null && persistedValue != null) {
            return false;
        }
        if (newValue != null && persistedValue == null) {
            return false;
        }
        // A stored Date is compared by millisecond time, so two Date objects with the same instant
        // match even if they are different subclasses. A new value that is not a Date makes the
        // cast fail, and the pair counts as different.
        if (persistedValue instanceof Date) {
            Date persistedDate = (Date) persistedValue;
            try {
                Date newDate = (Date) newValue;
                if (newDate == null) {
                    return false;
                }
                return persistedDate.getTime() == newDate.getTime();
            } catch (ClassCastException ex) {
                return false;
            }
        } else if (persistedValue instanceof Collection && newValue instanceof Collection) {
            return areEqualedCollections((Collection) newValue, (Collection) persistedValue);
        } else {
            return newValue.equals(persistedValue);
        }
    }

    /**
     * Tries an exact match of elements and their counts, ignoring order, and if that fails
     * lower-cases every element and compares again. For example, ["A","b"] and ["a","B"] fail the
     * first test but pass the second.
     */
    private boolean areEqualedCollections(Collection newValue, Collection persistedValue) {
        if (CollectionUtils.isEqualCollection(persistedValue, newValue)) {
            return true;
        } else {
            // lower case and check for equality
            List<String> lowerCasedNewValues = Lists.newArrayList();
            Iterator newValueIterator = newValue.iterator();
            while (newValueIterator.hasNext()) {
                // Neither failure is caught, so a non-String element raises ClassCastException
                // here and a null element raises NullPointerException.
                String value = (String) newValueIterator.next();
                lowerCasedNewValues.add(value.toLowerCase());
            }
            List<String> lowerCasedPersistedValues = Lists.newArrayList();
            Iterator persistedValuIterator = persistedValue.iterator();
            while (persistedValuIterator.hasNext()) {
                String value = (String) persistedValuIterator.next();
                lowerCasedPersistedValues.add(value.toLowerCase());
            }
            Collections.sort(lowerCasedPersistedValues);
            Collections.sort(lowerCasedNewValues);
            if (CollectionUtils.isEqualCollection(lowerCasedPersistedValues, lowerCasedNewValues)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Compare two dynamic items verifying if dynamic values are equal for all
     * fields disregarding fields marked for exclusion
     * 
     * @param newDynamicItem
     * @param persistedDynamicItem
     * @param fieldRolesToExclude
     * @param fieldNamesToExclude
     * @param itemDefinitionVersion
     * @return
     */
    public boolean areDynamicItemsEqual(AggregateDynamicItem newDynamicItem, AggregateDynamicItem persistedDynamicItem, List<FieldRole> fieldRolesToExclude, List<String> fieldNamesToExclude, ItemDefinitionVersion itemDefinitionVersion) {
        // Collects the names to skip from both the excluded roles and the explicit names.
        // Duplicates do no harm because the list is only used for contains checks.
        List<String> excludedFieldNames = new ArrayList<>();
        // prepare the field names on which the comparison will not take effect
        // the field names for the excluded field roles are fetched
        if (CollectionUtils.isNotEmpty(fieldRolesToExclude)) {
            for (FieldRole role : fieldRolesToExclude) {
                // Each role is resolved against the new item, and the name found there is the one
                // skipped when walking the stored item.
                excludedFieldNames.add(_definitionHelper.findFieldNameByFieldRole(newDynamicItem, role));
            }
        }
        // the fields names to exclude are directly added in the list 
        if (CollectionUtils.isNotEmpty(fieldNamesToExclude)) {
            excludedFieldNames.addAll(fieldNamesToExclude);
        }

        // Only the stored item's field names are walked, so a field present only in the new item
        // is never compared and cannot make the items unequal.
        for (String fieldName : persistedDynamicItem.getDynamicFieldValuesByFieldName().keySet()) {
            if (excludedFieldNames.contains(fieldName)) {
                continue;
            }
            // The lookup may return null for a name the definition does not know. That field is
            // then still compared, with a null role.
            FieldDefinitionVersion fieldDefinitionVersion = itemDefinitionVersion.findFieldByInternalName(fieldName);
            if (fieldDefinitionVersion != null && FieldType.ASSIGNMENTFIELD.equals(fieldDefinitionVersion.getFieldType())) {
                // assignment fields are not compared
                continue;
            }

            Object emptyValueForField = ItemDefinitionVersionUtils.getEmptyValueForField(fieldDefinitionVersion);

            FieldRole fieldRole = null;
            if (fieldDefinitionVersion != null) {
                fieldRole = fieldDefinitionVersion.getFieldRole();
            }

            Object newDynamicFieldValue = newDynamicItem.getDynamicFieldValue(fieldName);
            Object persistedDynamicFieldValue = persistedDynamicItem.getDynamicFieldValue(fieldName);

            // When the new item has no value but the stored value equals the field's empty value,
            // the new side takes that empty value. A missing value and a stored empty value
            // therefore compare as equal.
            if (newDynamicFieldValue == null && emptyValueForField != null && emptyValueForField.equals(persistedDynamicFieldValue)) {
                newDynamicFieldValue = emptyValueForField;
            }
            // The first differing field ends the walk with false. True comes back only when every
            // field that is neither excluded nor an assignment field matched.
            if (!areEqualFieldValues(newDynamicFieldValue, persistedDynamicFieldValue, fieldRole)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Finds the name of the public static field on the source code's class that holds an error
     * code equal to fromErrorCode, then returns the destination type's static field of that same
     * name. For example, if the source constant X equals fromErrorCode, the destination's X is
     * returned. Null comes back when no constant matches, and also when anything throws, such as
     * the destination having no field X; in that case the failure is logged first.
     */
    @SuppressWarnings("unchecked")
    public <T extends ErrorCode> T transformErrorCodes(ErrorCode fromErrorCode, Class<T> destinationErrorCodeType) {
        try {
            // getDeclaredFields covers only the runtime class itself, so constants declared on a
            // superclass are not searched.
            Field[] fields = fromErrorCode.getClass().getDeclaredFields();
            String errorName = null;
            for (Field field : fields) {
                int modifiers = field.getModifiers();
                if (Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers)) {
                    // A public static field of another type makes this cast throw, which ends the
                    // whole search and goes to the catch below.
                    ErrorCode value = (ErrorCode) field.get(null);
                    if (value != null && value.equals(fromErrorCode)) {
                        errorName = field.getName();
                        break;
                    }
                }
            }
            if (errorName != null) {
                Field importingError = destinationErrorCodeType.getDeclaredField(errorName);
                return (T) importingError.get(null);
            }
        } catch (Throwable ex) {
            _importLoggingHelper.error(ex, "Could not transform error codes.");
        }
        return null;
    }

    /**
     * Only CI and contact imports track repeats of a primary key, and any other operation type
     * treats every record as the last occurrence. For those two types, the record is last only
     * when its row number as text equals max_row_id: row 12 with max_row_id "12" gives true, row 9
     * gives false, and a missing or empty max_row_id gives false.
     */
    public boolean isLastOccurrenceOfPrimaryKey(ImportOperation importOperation, ImportDataRecord dataRecord) {
        if (importOperation instanceof ImportCIOperation || importOperation instanceof ImportContactOperation) {
            String maxIdForPrimaryKey = dataRecord.getValue("max_row_id");
            if (StringUtils.isNotEmpty(maxIdForPrimaryKey)) {
                String rowId = String.valueOf(dataRecord.getRowNumber());
                if (rowId.equals(maxIdForPrimaryKey)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }
}
