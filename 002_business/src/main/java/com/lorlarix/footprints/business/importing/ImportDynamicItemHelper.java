/*
 * Builds an AggregateDynamicItem from the field values of one import record, normalizes those
 * values, and validates the item with import rules. createDynamicItem runs a fixed sequence:
 * build, initialize, set the definition id, escape text areas, fill criticality, then resolve
 * category tree paths. Any DynamicItemServiceException raised on the way is rethrown as an
 * ImportingServiceException that carries the offending column index. evaluateRules is a separate
 * step that throws when any rule message is produced. The other public methods are independent
 * helpers for dates, journal notes, cloning, blank checks and raw string conversion, and the class
 * keeps no per-record state of its own.
 */
package com.lorlarix.footprints.business.importing;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.dynamicitem.AggregateDynamicItemBuilder;
import com.lorlarix.footprints.business.container.dynamicitem.DynamicItemServiceException;
import com.lorlarix.footprints.business.container.dynamicitem.DynamicItemValuesInitializer;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.CategoryTreeNodeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.JournalFieldValueUtils;
import com.lorlarix.footprints.core.domain.business.JournalNote;
import com.lorlarix.footprints.core.domain.business.ValueDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleExecutionScope;
import com.lorlarix.footprints.core.domain.business.rule.RuleTrigger;
import com.lorlarix.footprints.core.domain.core.ImportDataRecord;
import com.lorlarix.footprints.core.domain.core.ImportOperation;
import com.lorlarix.footprints.core.rule.AggregateDynamicItemRuleContext;
import com.lorlarix.footprints.core.rule.RuleExecutionMessage;
import com.lorlarix.footprints.core.rule.RuleService;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemtime.DateTimeFieldHelper;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.math.NumberUtils;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.util.HtmlUtils;

/**
 * Class in charge of creating the dynamic item and evaluate the item rules
 */
@Component
public class ImportDynamicItemHelper {

    /**
     * Fallback for a blank criticality value when none of the criticality field's possible values
     * is flagged as default.
     */
    private static final String DEFAULT_CRITICALITY_VALUE = "Medium";

    /**
     * The injected collaborators are the only fields besides the constant, so nothing in this
     * class carries over from one record to the next.
     */
    @Autowired private RuleService _ruleService;
    @Autowired private DynamicItemValuesInitializer _dynamicItemInitializer;
    @Autowired private ImportDefinitionHelper _definitionHelper;
    @Autowired private SystemTimeService _systemTimeService;
    @Autowired private ImportBusinessHelper _importHelper;
    @Autowired private DateTimeFieldHelper _dateTimeFieldHelper;
    @Autowired private ContainerDefinitionService _containerDefinitionService;
    @Autowired private ImportLoggingHelper _importLoggingHelper;

    /**
     * Fires the IMPORTS_VALIDATION rules for the single given trigger, in the agenda group derived
     * from the item's definition id. It returns normally only when no message at all comes back;
     * otherwise it throws FAILED_RULES_EVALUATION with every collected message.
     */
    public void evaluateRules(AggregateDynamicItem item, RuleTrigger trigger, ItemDefinitionVersion itemDefinitionVersion,
                              ImportOperation importOperation, ImportDataRecord dataRecord) {

        // Evaluate rules for the imported item; any rule message makes the record invalid

        _importLoggingHelper.debug(importOperation, dataRecord, "Evaluating rules for the dynamic item");
        // The context holds the item and its definition version, an empty list and an empty map, a
        // false flag, and the acting user or component id taken from the system session context.
        AggregateDynamicItemRuleContext ruleContext = AggregateDynamicItemRuleContext.build(item, null, Lists.newArrayList(),
                                                                        Maps.newHashMap(), null, itemDefinitionVersion,
                                                                        false, null, SystemSessionContext.getUserIdOrComponentId());

        // Collect the errors, info and warnings
        Collection<RuleExecutionMessage> ruleExecutionMessages = _ruleService.fireRulesAndGetMessages(
                RuleExecutionScope.IMPORTS_VALIDATION,
                Collections.singleton(trigger),
                _ruleService.generateAgendaGroup(item.getDefinitionId()),
                Collections.singletonList(ruleContext),
                false).getMessages();

        // Returns when the collection is null or empty. A single message of any kind, info and
        // warnings included, leads to the throw below.
        if (!CollectionUtils.isNotEmpty(ruleExecutionMessages)) {
            return;
        }

        String definitionName = itemDefinitionVersion.getDefinition().getName();
        _importLoggingHelper.debug(importOperation, dataRecord, "Could not import record, {0} details are invalid.", definitionName);
        // All messages go into the exception so the caller can report every rule outcome, not just
        // the first one.
        throw new ImportingServiceRuleException(ImportingServiceErrorCode.FAILED_RULES_EVALUATION, ruleExecutionMessages);
    }

    /**
     * Transform dates to utc
     */
    public void transformDatesToUTC(AggregateDynamicItem dynamicItem) {
        // Each DateTime entry is replaced through Map.Entry.setValue, which writes into the map
        // returned by the item. Values that are null or not a DateTime are left as they are.
        Collection<Map.Entry<String, Object>> entries = dynamicItem.getDynamicFieldValuesByFieldName().entrySet();
        for (Map.Entry<String, Object> entry : entries) {
            if (entry.getValue() instanceof DateTime) {
                DateTime utcDate = convertDateTimeToUTC((DateTime) entry.getValue());
                entry.setValue(utcDate);
            }
        }
    }


    /**
     * Delegates to DateTimeZoneUtils with the UTC zone. transformDatesToUTC calls it once for each
     * date value.
     */
    public DateTime convertDateTimeToUTC(DateTime date) {
        // Transform the date to UTC
        return DateTimeZoneUtils.convertDateTimeTimeZone(date, DateTimeZoneUtils.getUtcTimeZone());
    }

    /**
     * This method creates the dynamic item
     */
    public AggregateDynamicItem createDynamicItem(ItemDefinitionVersion itemDefinitionVersion,
                                                  Map<String, Object> valueMap, ImportDataRecord dataRecord,
                                                  ImportOperation importOperation) {
        // The steps below run in a fixed order. The definition id is set only after
        // initialization, and criticality and category tree handling read values that the builder
        // and initializer have already placed.
        _importLoggingHelper.debug(importOperation, dataRecord, "Creating the dynamic item");

        AggregateDynamicItem dynamicItem = null;
        try {

            // Builds the dynamic item
            AggregateDynamicItemBuilder builder = new AggregateDynamicItemBuilder();
            // The builder creates the item from the definition version and the raw value map,
            // which is keyed by field name.
            dynamicItem = builder.build(itemDefinitionVersion, valueMap, true);

            // Initialize the values in the dynamic item
            _dynamicItemInitializer.initializeAggregateDynamicItem(itemDefinitionVersion, dynamicItem, true);
            // Taken from the definition rather than the version, so items built from different
            // versions of one definition share this id.
            dynamicItem.setDefinitionId(itemDefinitionVersion.getDefinition().getId());

            // Escape HTML in text area values
            escapeHTML(itemDefinitionVersion, dynamicItem);

            // Runs after initialization, so a default produced by the initializer counts as
            // present and is not overwritten.
            addCriticalityValueIfMissingAndMandatory(itemDefinitionVersion, dynamicItem, importOperation, dataRecord);

            // Replaces each category path string with a node definition id, or throws when a path
            // matches no node. This makes it the last step that can reject the record.
            processCategoryTreeValues(itemDefinitionVersion, dynamicItem, dataRecord, importOperation);

        } catch (DynamicItemServiceException ex) {
            // This call always throws, so the return below is reached only on success and never
            // returns a null item.
            handleDynamicItemServiceException(ex, dataRecord);
        }
        return dynamicItem;
    }

    /**
     * Leaves the item unchanged when the definition has no CRITICALITY field or its value is
     * non-blank. Otherwise it sets the external name of the first possible value flagged as
     * default, or "Medium" when none is flagged. The current value is read as a String.
     */
    private void addCriticalityValueIfMissingAndMandatory(ItemDefinitionVersion itemDefinitionVersion,
                                        AggregateDynamicItem dynamicItem, ImportOperation importOperation, ImportDataRecord dataRecord) {
        String itemTypeToProcess = itemDefinitionVersion.getDefinition().getDefinitionSubtype().getName();
        _importLoggingHelper.debug(importOperation, dataRecord,
                "Begin processing criticality field for {0} item with itemDefinitionVersionId: {1}.",
                itemTypeToProcess, itemDefinitionVersion.getId());

        FieldDefinitionVersion criticalityField = itemDefinitionVersion.findFieldByFieldRole(FieldRole.CRITICALITY);
        if (criticalityField == null) {
            _importLoggingHelper.debug(importOperation, dataRecord,
                                        "There is no criticality field for {0} item with itemDefinitionVersionId: {1}. Value does not need to be added.",
                                        itemTypeToProcess, itemDefinitionVersion.getId());
            return;
        }

        String criticalityFieldInternalName = criticalityField.getInternalName();
        String criticalityFieldvalue = (String) dynamicItem.getDynamicFieldValue(criticalityField.getInternalName());
        if (StringUtils.isNotBlank(criticalityFieldvalue)) {
            _importLoggingHelper.debug(importOperation, dataRecord,
                    "Criticality field value is not missing.");
            return;
        }

        _importLoggingHelper.debug(importOperation, dataRecord,
                                "Criticality field value is missing, loading possible values");
        // When several values are flagged as default, the first one in the iteration order of
        // getPossibleValues wins.
        for (ValueDefinitionVersion value : criticalityField.getPossibleValues()) {
            if (value.isDefault()) {
                _importLoggingHelper.debug(importOperation, dataRecord,
                        "A default value for criticality field has been found, setting the default value to criticality field");
                dynamicItem.setDynamicFieldValue(criticalityFieldInternalName, value.getExternalName());
                return;
            }
        }

        _importLoggingHelper.debug(importOperation, dataRecord,
                "There is no default value for criticality field, setting \"{0}\" as criticality field value.", DEFAULT_CRITICALITY_VALUE);
        dynamicItem.setDynamicFieldValue(criticalityFieldInternalName, DEFAULT_CRITICALITY_VALUE);
    }

    /**
     * Resolves each CATEGORYTREEFIELD value, read as a path string, against the active version of
     * the tree named by the field's category tree guid. On a match the field is overwritten with
     * the node's definition id, a long. Blank values and trees with no active version are skipped
     * without error, and a path that matches no node throws DYNAMIC_FIELD_VALUE_IS_NOT_VALID.
     */
    private void processCategoryTreeValues(ItemDefinitionVersion itemDefinitionVersion,
            AggregateDynamicItem dynamicItem, ImportDataRecord dataRecord, ImportOperation importOperation) {
        String itemTypeToProcess = itemDefinitionVersion.getDefinition().getDefinitionSubtype().getName();
        _importLoggingHelper.debug(importOperation, dataRecord,
                "Begin processing category tree fields for {0} item with itemDefinitionVersionId: {1}.",
                itemTypeToProcess, itemDefinitionVersion.getId());

        Collection<FieldDefinitionVersion> categoryTreeFields = itemDefinitionVersion.findFieldsByFieldType(FieldType.CATEGORYTREEFIELD);
        for (FieldDefinitionVersion categoryTreeField : categoryTreeFields) {

            String categoryFieldInternalName = categoryTreeField.getInternalName();
            String categoryNodePathToProcess = (String) dynamicItem.getDynamicFieldValue(categoryFieldInternalName);
            _importLoggingHelper.debug(importOperation, dataRecord,
                    "Processing source value: {0} for category tree field with internalName:{1}.",
                    categoryNodePathToProcess, categoryFieldInternalName);

            if (StringUtils.isBlank(categoryNodePathToProcess)) {
                _importLoggingHelper.debug(importOperation, dataRecord,
                        "Source value: {0} is null or blank, then category tree value is not processed for field with internalName: {1}.",
                        categoryNodePathToProcess, categoryFieldInternalName);
                continue;
            }

            // Remove extra spaces from the > in path
            categoryNodePathToProcess = categoryNodePathToProcess.replaceAll("(( )*>( )*)+", " > ").trim();

            String categoryTreeDefinitionGuid = categoryTreeField.getCategoryTreeValue();
            _importLoggingHelper.debug(importOperation, dataRecord,
                    "Loading Active CategoryTreeNodeDefinitionVersion by Guid: {0} for category tree field with internalName: {1}.",
                    categoryTreeDefinitionGuid, categoryFieldInternalName);

            // The cast assumes that the version stored under this guid is a category tree node.
            CategoryTreeNodeDefinitionVersion rootCategory = (CategoryTreeNodeDefinitionVersion) _containerDefinitionService.findDefinitionVersionByDefinitionGuidAndStatus
                    (categoryTreeDefinitionGuid, DefinitionVersionStatus.ACTIVE);
            if (rootCategory == null) {
                _importLoggingHelper.debug(importOperation, dataRecord,
                        "Active CategoryTreeNodeDefinitionVersion could not be found by Guid: {0} for category tree field with internalName: {1}.",
                        categoryTreeDefinitionGuid, categoryFieldInternalName);
                continue;
            }

            CategoryTreeNodeDefinitionVersion targetTreeNode = getCategoryTreeNode(rootCategory, categoryNodePathToProcess);
            if (targetTreeNode != null) {
                long categoryTreeNodeDefinitionId = targetTreeNode.getDefinition().getId();
                _importLoggingHelper.debug(importOperation, dataRecord,
                        "A categoryNode has been found, setting field value: {0} for category tree field: {1}. Field value was resolved by source value: {2}",
                        categoryTreeNodeDefinitionId, categoryFieldInternalName, categoryNodePathToProcess);
                dynamicItem.setDynamicFieldValue(categoryFieldInternalName, categoryTreeNodeDefinitionId);
            } else {
                // The error points at the record column named after the field's internal name, and
                // the message parameters are the normalized path and the field's external name.
                int columnIndex = dataRecord.getColumnIndexByName(categoryTreeField.getInternalName());
                ImportingServiceException importingEx =
                        new ImportingServiceException(ImportingServiceErrorCode.DYNAMIC_FIELD_VALUE_IS_NOT_VALID,
                                new Object[]{categoryNodePathToProcess, categoryTreeField.getExternalName()});
                importingEx.setErrorValueIndex(new Integer[]{columnIndex});
                throw importingEx;
            }
        }
    }

    /**
     * Depth-first search that matches a node when its trimmed getPathToSearch equals the target
     * path, ignoring case. It descends only into children whose trimmed path is a case-insensitive
     * prefix of the target. For example, with the target "entertainment > music > rock", the root
     * "entertainment" does not match, the child "entertainment > music" is a prefix and is
     * searched, and its child "entertainment > music > rock" is returned. The target itself is not
     * trimmed here; the caller already trimmed it.
     */
    private CategoryTreeNodeDefinitionVersion getCategoryTreeNode(CategoryTreeNodeDefinitionVersion rootCategory, String pathOfNodeToFind) {

        if (rootCategory == null) return null;

        //rootCategory is the node we are searching for return it
        if (rootCategory.getPathToSearch().trim().equalsIgnoreCase(pathOfNodeToFind)) {
            return rootCategory;
        }

        //The root category is not the node we are looking for, so its subcategories must be explored
        List<CategoryTreeNodeDefinitionVersion> subcategories = rootCategory.getChildren();
        // Siblings are tried in list order, and the first subtree that yields a match ends the
        // search.
        for (CategoryTreeNodeDefinitionVersion subcategory : subcategories) {
            String subcategoryPathToSearch = subcategory.getPathToSearch().trim();
            //The subcategory is only explored further if the path of node we are looking for starts with the subcategory path of this node
            //    pathOfNodeToFind = entertainment > music > rock
            //    subcategoryPathToSearch = entertainment > music
            if (pathOfNodeToFind.toLowerCase().startsWith(subcategoryPathToSearch.toLowerCase())) {
                // The prefix test is on raw text, so a child such as "entertainment > mus" would
                // also be descended into. Only the equality test above decides the result.
                CategoryTreeNodeDefinitionVersion subCategoryResult = getCategoryTreeNode(subcategory, pathOfNodeToFind);
                if (subCategoryResult != null) {
                    return subCategoryResult;
                }
            }
        }

        return null;
    }

    /**
     * Returns the node when its external name equals the given name, ignoring case, and null
     * otherwise. It logs through the overload that takes no operation or record.
     */
    private CategoryTreeNodeDefinitionVersion resolveCategoryNodeByCategoryName(CategoryTreeNodeDefinitionVersion categoryNode, String categoryNodeNameToProcess) {
        String categoryNodeName = categoryNode.getExternalName();
        _importLoggingHelper.debug("Resolving categoryNode by source value: {0} for categoryNodeName: {1} and categoryNodeDefinitionVersionId: {2}.", categoryNodeNameToProcess, categoryNodeName, categoryNode.getId());
        if (categoryNodeName.equalsIgnoreCase(categoryNodeNameToProcess)) {
            return categoryNode;
        } else return null;

    }


    /*
     * Escapes HTML in the text area values read from the import file.
     */
    private void escapeHTML(ItemDefinitionVersion itemDefinitionVersion, AggregateDynamicItem dynamicItem) {
        // Only TEXTAREA fields are touched. For example, "<b>" is stored as "&lt;b&gt;". A null
        // value is written back as null, and any other value is cast to String before escaping.
        for (FieldDefinitionVersion fieldVersion : itemDefinitionVersion.findFieldDefinitionVersions()) {
            if (fieldVersion.getFieldType().equals(FieldType.TEXTAREA)) {
                Object dynamicFieldValue = dynamicItem.getDynamicFieldValue(fieldVersion.getInternalName());
                if (dynamicFieldValue != null) {
                    dynamicFieldValue = HtmlUtils.htmlEscape((String) dynamicFieldValue);
                }
                dynamicItem.setDynamicFieldValue(fieldVersion.getInternalName(), dynamicFieldValue);
            }
        }
    }

    /**
     * Non-forcing variant: an existing date is kept, after the time zone handling in the overload
     * below, and only a missing one is replaced with the current time.
     */
    public void loadDateField(AggregateDynamicItem item, String localTimeZone, FieldRole fieldRole) {
        loadDateField(item, localTimeZone, fieldRole, false);
    }

    /**
     * The field is located by its role. With force set, or when the field is empty, it receives
     * the current UTC time. Otherwise the existing value is serialized, formatted as text without
     * an offset using a millisecond pattern, and parsed again with localTimeZone.
     */
    public void loadDateField(AggregateDynamicItem item, String localTimeZone, FieldRole fieldRole, boolean force) {
        String dateFieldName = _definitionHelper.findFieldNameByFieldRole(item, fieldRole);
        DateTime dateFieldValue = (DateTime) item.getDynamicFieldValue(dateFieldName);
        if (force || dateFieldValue == null) {
            dateFieldValue = _systemTimeService.getCurrentUtcDateTime();
        } else {
            // Get workSchedule default time zone
            DateTime convertedFromWorkscheduleTimezone = _dateTimeFieldHelper.serializeDateTime(dateFieldValue, true, StringUtils.EMPTY);
            // Parse workSchedule time zone
            dateFieldValue = _dateTimeFieldHelper.deserializeDateTime(convertedFromWorkscheduleTimezone.toString("yyyy-MM-dd'T'HH:mm:ss.SSS"), false, true, false, localTimeZone);
        }
        // Set the field
        item.setDynamicFieldValue(dateFieldName, dateFieldValue);
    }

    /**
     * Loads the active definition version for the item's definition id, not necessarily the
     * version the item was built from. The journal author is the Long in the created-by field, and
     * the journal date is the DateTime in the updated-on field.
     */
    public Collection<JournalNote> buildJournalDependency(AggregateDynamicItem dynamicItem) {
// Get the definitionVersion
        ItemDefinitionVersion itemDefinitionVersion = _definitionHelper.getActiveItemDefinitionVersion(dynamicItem.getDefinitionId());

        String createdBy = _definitionHelper.findFieldNameByFieldRole(dynamicItem, FieldRole.ATTRIBUTE_CREATED_BY);
        String updatedOn = _definitionHelper.findFieldNameByFieldRole(dynamicItem, FieldRole.ATTRIBUTE_UPDATED_ON);

        Long userId = (Long) dynamicItem.getDynamicFieldValue(createdBy);
        DateTime creationDate = (DateTime) dynamicItem.getDynamicFieldValue(updatedOn);

        Set<FieldDefinitionVersion> fields = itemDefinitionVersion.findFieldDefinitionVersions();
        Map<String, Object> values = dynamicItem.getDynamicFieldValuesByFieldName();

        return JournalFieldValueUtils.buildJournalFields(fields, values, userId, creationDate);

    }

    /**
     * The values are copied into a new HashMap, so rebuilding does not hand the source item's own
     * map to the builder; the values inside the map are not copied themselves. The copy goes
     * through the whole createDynamicItem pipeline, and the source's id and definition id are then
     * restored on the clone.
     */
    public AggregateDynamicItem cloneItem(ItemDefinitionVersion itemVersion, AggregateDynamicItem item, ImportDataRecord dataRecord, ImportOperation importOperation) {
        Map<String, Object> clonedValues = new HashMap<>();
        clonedValues.putAll(item.getDynamicFieldValuesByFieldName());
        AggregateDynamicItem clonedItem = createDynamicItem(itemVersion, clonedValues, dataRecord, importOperation);
        clonedItem.setId(item.getId());
        clonedItem.setDefinitionId(item.getDefinitionId());
        return clonedItem;
    }

    /*
    * Transforms the exception thrown in DynamicItemServiceException to ImportingServiceException
    */
    private void handleDynamicItemServiceException(DynamicItemServiceException dynamicItemServiceException, ImportDataRecord dataRecord) {
        // Generate the exception
        ErrorCode importingError = _importHelper.transformErrorCodes(dynamicItemServiceException.getErrorCode(), ImportingServiceErrorCode.class);
        // An error code with no ImportingServiceErrorCode counterpart becomes UNEXPECTED_ERROR.
        if (importingError == null) {
            importingError = ErrorCode.UNEXPECTED_ERROR;
        }

        // Index of the invalid value to show the error message
        FieldDefinitionVersion fieldDefinitionVersion = _definitionHelper.findActiveFieldDefinitionVersionByFieldDefinitionGuid(dynamicItemServiceException.getFieldDefinitionGuid());

        // The column is found through the internal name of the active field version that matches
        // the exception's field guid.
        int columnIndex = dataRecord.getColumnIndexByName(fieldDefinitionVersion.getInternalName());

        ImportingServiceException importingEx =
                new ImportingServiceException(importingError, dynamicItemServiceException.getParameters());
        importingEx.setErrorValueIndex(new Integer[]{columnIndex});
        // Always throws, which createDynamicItem relies on to avoid returning a half-built item.
        throw importingEx;
    }

    /**
     * A value is blank when it is null or when its toString is empty or whitespace. For example, "
     * " is blank, but 0 and false are not.
     */
    public boolean hasBlankValue(AggregateDynamicItem aggregateDynamicItem, String fieldName) {
        Object fieldValue = aggregateDynamicItem.getDynamicFieldValue(fieldName);
        if (fieldValue == null) {
            return true;
        }
        return StringUtils.isBlank(fieldValue.toString());
    }

    /**
     * Converts source value for the "special" field types only.
     */
    public Object convertSourceValuesForSpecialFieldTypes(FieldDefinitionVersion fieldDefinitionVersion, String value) {
        // A null value fails with NullPointerException, while an empty or blank string is
        // accepted.
        Validate.notNull(value);
        Object convertedValue = value;
        switch (fieldDefinitionVersion.getFieldType()) {
            // Numeric text uses 1 for true and 0 for false: "1" gives true and "0" gives false.
            // Another integer such as "2" makes BooleanUtils throw IllegalArgumentException. Text
            // such as "1.5" fails toInt, falls back to 0 and gives false. Non-numeric text is true
            // only for values such as "true", "yes" or "on", ignoring case.
            case CHECKBOX:
                if (NumberUtils.isCreatable(value)) {
                    int numberValue = NumberUtils.toInt(value, 0);
                    convertedValue = BooleanUtils.toBoolean(numberValue, /* trueValue= */ 1, /* falseValue= */ 0);
                } else {
                    convertedValue = BooleanUtils.toBoolean(value);
                }
                break;
            // value is non-null here, so the result is a trimmed non-null string.
            case COMBO:
                // Remove extra spaces from strings.
                convertedValue = StringUtils.trim(value);
                break;
            // Splits on ";" without trimming the pieces: "a; b;" gives ["a", " b"], because split
            // drops trailing empty strings. A blank value gives an empty list, and Arrays.asList
            // returns a fixed-size list.
            case MULTISELECT:
                String[] options = new String[0];
                if (StringUtils.isNotBlank(value)) {
                    options = value.trim().split(";");
                }
                convertedValue = Arrays.asList(options);
                break;
            // Each CRLF, lone CR or lone LF becomes one "<br/>"; for example "a\r\nb" becomes
            // "a<br/>b".
            case HTMLEDITOR:
                convertedValue = value.replaceAll("\r\n?|\n", "<br/>");
                break;
            // Values over 255 characters are cut to their first 255, with a warning. A value of
            // exactly 255 characters passes unchanged.
            case TEXTFIELD:
                if (value.length() > 255) {
                    _importLoggingHelper.warn("Import value truncation warning! "
                                    + "Source string value \"{0}\" for \"{1}\":\"{2}\" field of type {3} is truncated to {4} chars to comply with max length for that type",
                            value, fieldDefinitionVersion.getInternalName(), fieldDefinitionVersion.getExternalName(), fieldDefinitionVersion.getFieldType().name(), Integer.valueOf(255));
                    convertedValue = value.substring(0, Math.min(value.length(), 255));
                }
                break;
            // For all other field types the input string is returned as given.
            default:
                // No conversion for other field types.
                break;
        }
        return convertedValue;
    }
}
