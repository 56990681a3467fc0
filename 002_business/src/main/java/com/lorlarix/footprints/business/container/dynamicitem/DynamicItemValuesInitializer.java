/*
 * Turns raw field values into a dynamic item's parsed values, either by building a new DynamicItem
 * from a value map or by rewriting an AggregateDynamicItem's own values in place. Both paths
 * reject null inputs, refuse a superseded definition version, copy a numeric "id" entry to the
 * item id, and parse every value against the version's field definitions, in that order. They can
 * also check enumerated fields. That check swaps each enumerated value for its match from the
 * combo handler and fills every empty field with that field's empty value, so it both validates
 * and normalizes the parsed map.
 */
package com.lorlarix.footprints.business.container.dynamicitem;

import com.lorlarix.footprints.business.container.definition.DefinitionServiceErrorCode;
import com.lorlarix.footprints.business.container.definition.DefinitionServiceException;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItem;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersionUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DynamicItemValuesInitializer {
    private final static Log LOG = LogFactory.getLog();

    @Autowired
    private DefaultDynamicItemValuesParser _dynamicItemParser;

    @Autowired
    private ComboFieldValuesHandler _comboFieldValueHandler;

    /**
     * In this form, validation of enumerated values is always on.
     */
    public DynamicItem buildDynamicItemWithValues(ItemDefinitionVersion definition, Map<String, Object> values) {
        return buildDynamicItemWithValues(definition, values, true);
    }

    /**
     * Initializes aggregate dynamic item
     *
     * @param itemDefinitionVersion Item definition version
     * @param aggregateDynamicItem  Same aggregate dynamic item
     * @param validateComboFieldValues Whether to validate combo field's values
     */
    public void initializeAggregateDynamicItem(ItemDefinitionVersion itemDefinitionVersion,
                                               AggregateDynamicItem aggregateDynamicItem,
                                               boolean validateComboFieldValues) {
        Validate.notNull(itemDefinitionVersion, "item definition version cannot be null");
        Validate.notNull(aggregateDynamicItem, "aggregateDynamicItem cannot be null");

        if (LOG.isDebugEnabled()) {
            LOG.debug("initializeAggregateDynamicItem: by itemDefinitionVersionId = {0}, validateComboFieldValues = {1}",
                    itemDefinitionVersion.getId(), validateComboFieldValues);
        }

        // The status check comes before any parsing, so no values are read for a superseded
        // version.
        if (itemDefinitionVersion.getDefinitionVersionStatus() == DefinitionVersionStatus.SUPERSEDED) {
            LOG.debug("ItemDefinitionVersion with itemDefinitionVersionId = " + itemDefinitionVersion.getId()
                    + " is " + DefinitionVersionStatus.SUPERSEDED);

            throw new DefinitionServiceException(DefinitionServiceErrorCode.DEFINITION_IS_SUPERSEDED);
        }
        Map<String, Object> dynamicFieldValuesByFieldName = aggregateDynamicItem.getDynamicFieldValuesByFieldName();

        // The id must be a Number. Its longValue is used, so 12.9 becomes 12, and any other type
        // raises ClassCastException.
        if (dynamicFieldValuesByFieldName.get("id") != null) {
            aggregateDynamicItem.setId(((Number) dynamicFieldValuesByFieldName.get("id")).longValue());
        }

        Set<FieldDefinitionVersion> fields = itemDefinitionVersion.findFieldDefinitionVersions();

        Map<String, Object> parsedValues = _dynamicItemParser.parseValues(fields, dynamicFieldValuesByFieldName);

        // When validation is off, enumerated values stay as parsed and empty fields are not filled
        // in.
        if (validateComboFieldValues) {
            validateComboFieldValues(parsedValues, fields);
        }
        // The raw map is replaced by the parsed one rather than merged with it.
        aggregateDynamicItem.setDynamicFieldValuesByFieldName(parsedValues);
    }

    public DynamicItem buildDynamicItemWithValues(ItemDefinitionVersion definition, Map<String, Object> values,
                                                  boolean validateComboFieldValues) {

        Validate.notNull(definition, "item definition version cannot be null");
        Validate.notNull(values, "dynamic values cannot be null");

        if (LOG.isDebugEnabled()) {
            LOG.debug("buildDynamicItemWithValues: by itemDefinitionVersionId = {0}, validateComboFieldValues = {1}",
                    definition.getId(), validateComboFieldValues);
        }

        if (definition.getDefinitionVersionStatus() == DefinitionVersionStatus.SUPERSEDED) {
            LOG.debug("ItemDefinitionVersion with itemDefinitionVersionId = " + definition.getId()
                    + " is " + DefinitionVersionStatus.SUPERSEDED);

            throw new DefinitionServiceException(DefinitionServiceErrorCode.DEFINITION_IS_SUPERSEDED);
        }

        // The new item refers to its definition by id, not to the given version.
        DynamicItem dynamicItem = new DynamicItem(definition.getDefinition().getId());

        if (values.get("id") != null) {
            dynamicItem.setId(((Number) values.get("id")).longValue());
        }
        Set<FieldDefinitionVersion> fields = definition.findFieldDefinitionVersions();

        Map<String, Object> parsedValues = _dynamicItemParser.parseValues(fields, values);

        if (validateComboFieldValues) {
            validateComboFieldValues(parsedValues, fields);
        }
        dynamicItem.setDynamicFieldValuesByFieldName(parsedValues);

        return dynamicItem;
    }

    /**
     * The map is changed in place, so it must be mutable. For each field of the version, a value
     * counts as empty when it is null or absent, an empty string, or an empty collection.
     */
    protected void validateComboFieldValues(Map<String, Object> dynamicFieldValues,
                                                     Set<FieldDefinitionVersion> fieldDefinitionVersions) {
        for (FieldDefinitionVersion fieldVersion : fieldDefinitionVersions) {
            Object dynamicFieldValue = dynamicFieldValues.get(fieldVersion.getName());
            boolean emptyValue = dynamicFieldValue == null
                    || (dynamicFieldValue instanceof String && StringUtils.isEmpty((String)dynamicFieldValue))
                    || (dynamicFieldValue instanceof Collection && CollectionUtils.isEmpty((Collection) dynamicFieldValue));
            // A non-empty enumerated value is swapped for the matching value the combo handler
            // finds, with the same field version passed as both source and target.
            if (fieldVersion.isEnumeration() && !emptyValue) {
                Object targetValue = _comboFieldValueHandler.findCorrespondingValueInTarget(
                        dynamicFieldValue, fieldVersion, fieldVersion);

                // No match means the value is not allowed. The exception carries the value, the
                // field's external name and the field definition's GUID.
                if (targetValue == null) {
                    DynamicItemServiceException ex = new DynamicItemServiceException(
                            DynamicItemServiceErrorCode.DYNAMIC_FIELD_VALUE_IS_NOT_ALLOWED,
                            new Object[]{dynamicFieldValue, fieldVersion.getExternalName()}
                    );
                    ex.setFieldDefinitionGuid(fieldVersion.getDefinitionGuid());
                    throw ex;
                }
                dynamicFieldValues.put(fieldVersion.getName(), targetValue);
            }
            // Empty fields get the field's empty value whether or not they are enumerated, so a
            // field that is missing from the map or set to "" ends up with a key after this loop.
            if (emptyValue) {
                dynamicFieldValues.put(fieldVersion.getName(), ItemDefinitionVersionUtils.getEmptyValueForField(fieldVersion));
            }
        }
    }
}
