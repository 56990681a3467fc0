package com.lorlarix.footprints.core.rule;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.core.dataaccess.DataAccessService;
import com.lorlarix.footprints.core.dataaccess.DynamicResultObject;
import com.lorlarix.footprints.core.dataaccess.criteria.CriteriaBuilder;
import com.lorlarix.footprints.core.dataaccess.criteria.DataAccessSelectCriteria;
import com.lorlarix.footprints.core.dataaccess.criteria.Restrictions;
import com.lorlarix.footprints.core.dataaccess.criteria.expression.Condition;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Column;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Table;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.JournalNote;
import com.lorlarix.footprints.core.domain.business.rule.RuleTrigger;
import com.lorlarix.footprints.core.rule.operation.action.MultiselectOption;
import com.lorlarix.footprints.core.search.query.ReservedFieldName;
import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;
import com.lorlarix.footprints.infrastructure.utility.common.TypeConvertionUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.joda.time.DateTime;

/**
 * Wrap AggregateDynamicItem in order to implement Map interface.
 * The map contains the field values of the dynamic item and all additional fields
 * added with method {@link #addAdditionalFields(Map)}.
 */
public class MapAccessibleAggregateDynamicItem implements Map<String, Object> {

    /**
     * This class does not implement Serializable, so this constant has no effect on how instances
     * are written.
     */
    private static final long serialVersionUID = 7880997991025068197L;

    private static final String CN_EVENT_DATETYPE = "event_datetime";
    private static final String CN_ITEM_ID = "item_id";
    private static final String CN_LC_EVENT_ID = "life_cycle_event_id";

    /**
     * Appended to the item definition's internal name to name the event summary table. An internal
     * name of "tickets" gives "tickets_event_sum".
     */
    private static final String TN_TICKET_EVENT_SUM = "_event_sum";

    private AggregateDynamicItem _dynamicItem;

    /**
     * Fields that rules can read but that are not stored on the dynamic item. put, putAll, remove
     * and clear never change this map.
     */
    private Map<String, Object> _additionalFields = new HashMap<String, Object>();

    private RuleOperationStorage _ruleOperationStorage;

    private AggregateDynamicItemRuleContext _aggregateDynamicItemRuleContext;

    private DataAccessService _dataAccessService;

    public void setDataAccessService(DataAccessService dataAccessService) {
        this._dataAccessService = dataAccessService;
    }

    /**
     * Get AggregateDynamicItem wrapped in MapAccessibleAggregateDynamicItem object.
     */
    public AggregateDynamicItem getDynamicItem() {
        return _dynamicItem;
    }

    /**
     * Create MapAccessibleAggregateDynamicItem from rule execution context.
     */
    public MapAccessibleAggregateDynamicItem(AggregateDynamicItem dynamicItem, RuleOperationStorage ruleOperationStorage,
                                             AggregateDynamicItemRuleContext aggregateDynamicItemRuleContext) {
        // The data access service is not set here. setDataAccessService must be called before
        // get() is asked for a lifecycle date name, because that lookup queries the database.
        this._dynamicItem = dynamicItem;
        this._ruleOperationStorage = ruleOperationStorage;
        this._aggregateDynamicItemRuleContext = aggregateDynamicItemRuleContext;
    }

    /**
     * Remove all fields from dynamic item.
     */
    @Override
    public void clear() {
        // Only the dynamic item's values are cleared. Additional fields survive, so isEmpty() can
        // still be false afterwards.
        _dynamicItem.getDynamicFieldValuesByFieldName().clear();
    }

    /**
     * Reports every key as present.
     */
    @Override
    public boolean containsKey(Object key) {
        // Callers must not use this to decide whether get() will return a value. get() returns
        // null for a key that neither map holds.
        NopUtils.unused(key);
        return true;
    }

    /**
     * Check is field value exist in map.
     */
    @Override
    public boolean containsValue(Object value) {
        boolean containsInDynamicItem = _dynamicItem.getDynamicFieldValuesByFieldName().containsValue(value);
        if (containsInDynamicItem) {
            return true;
        } else {
            // Checking in additional map.
            return _additionalFields.containsValue(value);
        }
    }

    /**
     * Get a fields from map.
     */
    @Override
    public Set<Map.Entry<String, Object>> entrySet() {
        Set<Map.Entry<String, Object>> result = new HashSet<Map.Entry<String, Object>>(
                _dynamicItem.getDynamicFieldValuesByFieldName().entrySet());
        for (Map.Entry<String, Object> value : _additionalFields.entrySet()) {
            result.add(value);
        }
        return result;
    }

    /**
     * Get a field value from dynamic item.
     */
    @Override
    public Object get(Object key) {
        // Lookup order is lifecycle date names, then "id", then the dynamic item's values, then
        // the additional fields. A null key throws here because of toString().
        if (ReservedFieldName.getLifeCycleDates().contains(key.toString())) {
            ReservedFieldName field = ReservedFieldName.valueOf(key.toString());
            return lifecycleDateHandler(field);
        }
        if ("id".equals(key)) {
            return _dynamicItem.getId();
        }
        // A key mapped to null on the dynamic item falls through to the additional fields. A
        // non-null dynamic value hides an additional field with the same key.
        Object fieldValueInDynamicItem = _dynamicItem.getDynamicFieldValuesByFieldName().get(key);
        if (fieldValueInDynamicItem != null) {
            return fieldValueInDynamicItem;
        }
        // Checking additional map.
        return _additionalFields.get(key);
    }

    /**
     * Runs a database query on every call, and nothing is cached. Only the first column of the
     * first row is read.
     */
    protected Object lifecycleDateHandler(ReservedFieldName field) {
        DataAccessSelectCriteria select = createLifecycleDateSelectCriteria(field);
        DynamicResultObject dynamicResultObject = _dataAccessService.executeCriteriaQuery(select);
        // Returns null when no row came back, the row has no columns, or the first column is not a
        // Timestamp, so a missing event reads as an absent date.
        if (dynamicResultObject.getRowsData().isEmpty() || dynamicResultObject.getRowsData().get(0).length == 0
                || !(dynamicResultObject.getRowsData().get(0)[0] instanceof Timestamp)) {
            return null;
        }
        Timestamp lifecycleTimestamp = (Timestamp) dynamicResultObject.getRowsData().get(0)[0];
        // The instant is kept and only expressed in UTC. The timestamp's epoch milliseconds are
        // passed through unchanged.
        return DateTimeZoneUtils.convertMillisecondsToUtcDateTime(lifecycleTimestamp.getTime());
    }

    protected DataAccessSelectCriteria createLifecycleDateSelectCriteria(ReservedFieldName field) {
        ItemDefinitionVersion itemDefinitionVersion = getAggregateDynamicItemRuleContext().getItemDefinitionVersion();
        // Selects the event date from the event summary table in the item definition's schema,
        // filtered to this item and this lifecycle event.
        DataAccessSelectCriteria select = CriteriaBuilder.createSelect()
                .select(new Column(CN_EVENT_DATETYPE))
                .from(new Table(itemDefinitionVersion.getSchemaName(), itemDefinitionVersion.getInternalName() + TN_TICKET_EVENT_SUM));
        // The item must already have an id. longValue() on a null id throws before any query is
        // built.
        Condition itemIdCondition = Restrictions.eq(new Column(CN_ITEM_ID), _dynamicItem.getId().longValue());
        // the database id of the reserved field identifies the lifecycle event
        Condition lifecycleEventCondition = Restrictions.eq(new Column(CN_LC_EVENT_ID), field.getDatabaseId().intValue());
        select.where(itemIdCondition).where(lifecycleEventCondition);
        return select;
    }

    /**
     * Check does map object is empty.
     */
    @Override
    public boolean isEmpty() {
        return _dynamicItem.getDynamicFieldValuesByFieldName().isEmpty() && _additionalFields.isEmpty();
    }

    /**
     * Get map keys set.
     */
    @Override
    public Set<String> keySet() {
        Set<String> result = new HashSet<String>(_dynamicItem.getDynamicFieldValuesByFieldName().keySet());
        result.addAll(_additionalFields.keySet());
        return result;
    }

    /**
     * Put item and its value to dynamic item.
     */
    @Override
    public Object put(String key, Object value) {
        // Writes go only to the dynamic item's values. A non-null value put here hides an
        // additional field with the same key in get().
        return _dynamicItem.getDynamicFieldValuesByFieldName().put(key, value);
    }

    /**
     * Put all items and its values to dynamic item.
     */
    @Override
    public void putAll(Map<? extends String, ? extends Object> m) {
        _dynamicItem.getDynamicFieldValuesByFieldName().putAll(m);
    }

    /**
     * Remove item by key.
     */
    @Override
    public Object remove(Object key) {
        return _dynamicItem.getDynamicFieldValuesByFieldName().remove(key);
    }

    /**
     * Get a map size.
     */
    @Override
    public int size() {
        return _dynamicItem.getDynamicFieldValuesByFieldName().size() + _additionalFields.size();
    }

    /**
     * Get values from map.
     */
    @Override
    public Collection<Object> values() {
        Collection<Object> result = new ArrayList<Object>(_dynamicItem.getDynamicFieldValuesByFieldName().values());
        result.addAll(_additionalFields.values());
        return result;
    }

    /**
     * Get a AggregateDynamicItemRuleContext.
     */
    public AggregateDynamicItemRuleContext getAggregateDynamicItemRuleContext() {
        return _aggregateDynamicItemRuleContext;
    }

    /**
     * Merges into the existing additional fields. Later calls overwrite values for keys already
     * present and never remove keys.
     */
    public void addAdditionalFields(Map<String, Object> newAdditionalFields) {
        this._additionalFields.putAll(newAdditionalFields);
    }

    /**
     * Compares multiselect field values with comma separated test values.
     *
     * @param fieldValue
     *     the collection of field values.
     * @param testValue
     *     comma separated values to test.
     * @param option
     *     whether any or all test values must match.
     *
     * @return true if the values match according to the option, otherwise false.
     */
    public boolean isEqualsMultiselect(Object fieldValue, String testValue, MultiselectOption option) {
        // Copy field values, as collection is going to be changed.
        Collection<String> originalValuesCopy = new ArrayList((Collection<String>) fieldValue);
        // Parse values, as testValue is string.
        Collection<String> testValues = convertToCollection(testValue);
        // An empty field is treated as one empty value. A test value of "" splits to [""], so an
        // empty field then matches under both ANY and ALL.
        if (originalValuesCopy.isEmpty()) {
            originalValuesCopy.add("");
        }
        // Example: field {"a","b"} with test "b, c" is true for ANY, since "b" is shared, and
        // false for ALL, since "c" is absent.
        switch (option) {
            case ANY:
                originalValuesCopy.retainAll(testValues);
                return originalValuesCopy.size() > 0;
            case ALL:
                return originalValuesCopy.containsAll(testValues);
            default:
                return false;
        }
    }

    /**
     * Compares two values.
     *
     * @param one        the first value.
     * @param two        the second value.
     * @param comparator the symbol to use when comparing values.
     *
     * @return true if the comparison holds, otherwise false.
     */
    public boolean compareValues(Object one, Object two, String comparator) {
        EqualityOperation op = EqualityOperation.getOperation(comparator);
        return op.compareValues(one, two);
    }

    /**
     * Tests to see if the specified parameter is a string and surrounded with a envelop braces.
     * If it is, this method assumes the parameter is a field reference and returns the field name.
     *
     * @param object the parameter to test.
     *
     * @return the field name if the specified value is a field reference, otherwise <code>null</code>.
     */
    private String getReferencedFieldName(Object object) {
        // The value is trimmed before the bracket check, so " [Status] " yields "Status". "[]"
        // yields an empty name.
        if (String.class.isInstance(object)) {
            String value = ((String) object).trim();
            if (value.startsWith("[") && value.endsWith("]")) {
                return value.substring(1, value.length() - 1);
            }
        }
        return null;
    }

    /**
     * Get dynamic item value by field name and check does it empty.
     * Null values, blank strings and empty collections are empty.
     */
    public boolean isEmpty(String fieldName) {
        // Goes through get(), so a lifecycle date name triggers a database query. "id" and
        // additional fields are checked too.
        Object value = get(fieldName);
        if (value == null) {
            return true;
        }
        if (String.class.isInstance(value)) {
            return StringUtils.isBlank((String) value);
        }
        if (Collection.class.isInstance(value)) {
            return ((Collection<?>) value).isEmpty();
        }
        return false;
    }

    private Collection<String> convertToCollection(String value) {
        Collection<String> values = Lists.newArrayList();
        // The limit of -1 keeps trailing empty strings. "a, b," gives ["a", "b", ""], which then
        // has to match under ALL. A null value throws.
        String[] originalValues = value.split(",", -1);
        for (String val : originalValues) {
            values.add(val.trim());
        }
        return values;
    }

    /**
     *
     * Journaling condition field methods
     *
     */

    /**
     * Checks condition "equals" for dynamic journal fields.
     *
     * @param fieldName      - journal field name that used in condition
     * @param fieldValue     - journal field value from rule configuration
     * @param stripHtmlTags  - boolean that checks stripping html tags
     *
     * @return boolean if equals
     */
    public boolean isEqualsJournalingField(String fieldName, String fieldValue, boolean stripHtmlTags) {
        return JournalingConditionHelper.isEqualsJournalField(getAllJournalNotesValues(fieldName), fieldValue, stripHtmlTags);
    }

    /**
     * Checks condition "does not equals" for dynamic journal fields.
     *
     * @param fieldName      - journal field name that used in condition
     * @param fieldValue     - journal field value from rule configuration
     * @param stripHtmlTags  - boolean that checks stripping html tags
     *
     * @return boolean if does not equals
     */
    public boolean isNotEqualsJournalingField(String fieldName, String fieldValue, boolean stripHtmlTags) {
        return JournalingConditionHelper.isNotEqualsJournalField(getAllJournalNotesValues(fieldName), fieldValue, stripHtmlTags);

    }

    /**
     * Checks condition "contains" for dynamic journal fields.
     *
     * @param fieldName      - journal field name that used in condition
     * @param fieldValue     - journal field value from rule configuration
     * @param stripHtmlTags  - boolean that checks stripping html tags
     *
     * @return boolean if contains
     */
    public boolean isContainsJournalingField(String fieldName, String fieldValue, boolean stripHtmlTags) {
        return JournalingConditionHelper.isContainsJournalingField(getAllJournalNotesValues(fieldName), fieldValue,
                stripHtmlTags);
    }

    /**
     * Checks condition "does not contain" for dynamic journal fields.
     *
     * @param fieldName      - journal field name that used in condition
     * @param fieldValue     - journal field value from rule configuration
     * @param stripHtmlTags  - boolean that checks stripping html tags
     *
     * @return boolean if does not contain
     */
    public boolean isDoesNotContainJournalingField(String fieldName, String fieldValue, boolean stripHtmlTags) {
        return JournalingConditionHelper.isDoesNotContainJournalingField(getAllJournalNotesValues(fieldName),
                fieldValue,
                stripHtmlTags);
    }

    /**
     * Checks condition "begins with" for dynamic journal fields.
     *
     * @param fieldName      - journal field name that used in condition
     * @param fieldValue     - journal field value from rule configuration
     * @param stripHtmlTags  - boolean that checks stripping html tags
     *
     * @return boolean if begins with
     */
    public boolean isBeginsWithJournalingField(String fieldName, String fieldValue, boolean stripHtmlTags) {
        return JournalingConditionHelper.isBeginsWithJournalingField(getAllJournalNotesValues(fieldName),
                fieldValue,
                stripHtmlTags);
    }

    /**
     * Checks condition "ends with" for dynamic journal fields.
     *
     * @param fieldName      - journal field name that used in condition
     * @param fieldValue     - journal field value from rule configuration
     * @param stripHtmlTags  - boolean that checks stripping html tags
     *
     * @return boolean if ends with
     */
    public boolean isEndsWithJournalingField(String fieldName, String fieldValue, boolean stripHtmlTags) {
        return JournalingConditionHelper.isEndsWithJournalingField(getAllJournalNotesValues(fieldName), fieldValue,
                stripHtmlTags);
    }

    /**
     * Checks condition "any value" for dynamic journal fields.
     *
     * @param fieldName - journal field name that used in condition
     *
     * @return boolean if journal field has notes
     */
    public boolean isAnyValueJournalingField(String fieldName) {
        return JournalingConditionHelper.isAnyValueJournalingField(getAllJournalNotesValues(fieldName));
    }

    /**
     * Checks condition "no value" for dynamic journal fields.
     *
     * @param fieldName - journal field name that used in condition
     *
     * @return boolean if journal field has no notes
     */
    public boolean isNoValueJournalingField(String fieldName) {
        return JournalingConditionHelper.isNoValueJournalingField(getAllJournalNotesValues(fieldName));
    }

    /**
     * Checks condition "changed" for dynamic journal fields.
     *
     * @param fieldName - journal field name that used in condition
     *
     * @return boolean if journal field has at least current and prev journal notes not equals
     */
    public boolean isChangedJournalingField(String fieldName) {
        return JournalingConditionHelper.isChangedJournalingField(getJournalNotesDeltaValues(fieldName));
    }

    /**
     * Reads notes only from the new dynamic item and matches them by field definition id. A name
     * with no field definition gives an empty list.
     */
    private List<String> getAllJournalNotesValues(String fieldName) {
        List<String> result = new ArrayList<String>();
        FieldDefinitionVersion fieldDefinition = getAggregateDynamicItemRuleContext().getItemDefinitionVersion()
                .findFieldByInternalName(fieldName);
        if (fieldDefinition != null) {
            Long fieldDefinitionId = fieldDefinition.getDefinition().getId();
            for (JournalNote note : getAggregateDynamicItemRuleContext().getNewDynamicItem().getJournalNotes()) {
                if (fieldDefinitionId.equals(note.getFieldId())) {
                    result.add(note.getValue());
                }
            }
        }
        return result;
    }

    private List<String> getJournalNotesDeltaValues(String fieldName) {
        List<String> deltaResult = new ArrayList<String>();
        FieldDefinitionVersion fieldDefinition = getAggregateDynamicItemRuleContext().getItemDefinitionVersion()
                .findFieldByInternalName(fieldName);
        if (fieldDefinition != null) {
            Long fieldDefinitionId = fieldDefinition.getDefinition().getId();
            // These are copies, so the removeAll below does not change either item's own note
            // list.
            List<JournalNote> notesFromPrevDynamicItem = Lists.newArrayList();
            notesFromPrevDynamicItem.addAll(getAggregateDynamicItemRuleContext().getPrevDynamicItem().getJournalNotes());
            List<JournalNote> notesFromNewDynamicItem = Lists.newArrayList();
            notesFromNewDynamicItem.addAll(getAggregateDynamicItemRuleContext().getNewDynamicItem().getJournalNotes());
            // If rule is on create we don't need to delete duplicates
            Set<RuleTrigger> ruleTriggers = getAggregateDynamicItemRuleContext().getTriggers();
            // Adds an empty marker when the new item has no notes at all but the previous one had
            // some. The check covers all fields, not just this one.
            if (notesFromNewDynamicItem.isEmpty() && !notesFromPrevDynamicItem.isEmpty()) {
                deltaResult.add("");
            }
            // removeAll compares notes with JournalNote.equals. On create every new note for the
            // field counts as changed.
            if (!ruleTriggers.contains(RuleTrigger.ON_CREATE)) {
                notesFromNewDynamicItem.removeAll(notesFromPrevDynamicItem);
            }
            for (JournalNote note : notesFromNewDynamicItem) {
                if (fieldDefinitionId.equals(note.getFieldId())) {
                    deltaResult.add(note.getValue());
                }
            }
        }
        return deltaResult;
    }

    /**
     *
     * Rich text condition field methods
     *
     */

    /**
     * Checks condition "equals" for dynamic fields.
     *
     * @param fieldName      - field name that used in condition
     * @param conditionValue - field value from rule configuration
     *
     * @return boolean if equals
     */
    public boolean isEqualRichTextField(String fieldName, String conditionValue) {
        return RichTextConditionHelper.isEqualRichTextField(getRichTextFieldValue(fieldName), conditionValue);
    }

    /**
     * Checks condition "does not equals" for dynamic fields.
     *
     * @param fieldName      - field name that used in condition
     * @param conditionValue - field value from rule configuration
     *
     * @return boolean if does not equals
     */
    public boolean isNotEqualRichTextField(String fieldName, String conditionValue) {
        return RichTextConditionHelper.isNotEqualRichTextField(getRichTextFieldValue(fieldName), conditionValue);
    }

    /**
     * Checks condition "contains" for dynamic fields.
     *
     * @param fieldName      - field name that used in condition
     * @param conditionValue - field value from rule configuration
     *
     * @return boolean if contains
     */
    public boolean isContainsRichTextField(String fieldName, String conditionValue) {
        return RichTextConditionHelper.isContainsRichTextField(getRichTextFieldValue(fieldName), conditionValue);
    }

    /**
     * Checks condition "does not contain" for dynamic fields.
     *
     * @param fieldName      - field name that used in condition
     * @param conditionValue - field value from rule configuration
     *
     * @return boolean if does not contain
     */
    public boolean isDoesNotContainRichTextField(String fieldName, String conditionValue) {
        return RichTextConditionHelper.isDoesNotContainRichTextField(getRichTextFieldValue(fieldName), conditionValue);
    }

    /**
     * Checks condition "begins with" for dynamic fields.
     *
     * @param fieldName      - field name that used in condition
     * @param conditionValue - field value from rule configuration
     *
     * @return boolean if begins with
     */
    public boolean isBeginsWithRichTextField(String fieldName, String conditionValue) {
        return RichTextConditionHelper.isBeginsWithRichTextField(getRichTextFieldValue(fieldName), conditionValue);
    }

    /**
     * Checks condition "ends with" for dynamic fields.
     *
     * @param fieldName      - field name that used in condition
     * @param conditionValue - field value from rule configuration
     *
     * @return boolean if ends with
     */
    public boolean isEndsWithRichTextField(String fieldName, String conditionValue) {
        return RichTextConditionHelper.isEndsWithRichTextField(getRichTextFieldValue(fieldName), conditionValue);
    }

    /**
     * The field value must be a String or null. Any other type throws ClassCastException here.
     */
    private String getRichTextFieldValue(String fieldName) {
        return (String) getDynamicItem().getDynamicFieldValue(fieldName);
    }

    /**
     * Check if field is 'IN' list.
     *
     * @param fieldName   Field name.
     * @param values      Values.
     *
     * @return true if field is in list.
     */
    public boolean in(String fieldName, List<Object> values) {
        NopUtils.unused(fieldName, values);
        Object dynamicItemValue = getDynamicItem().getDynamicFieldValue(fieldName);
        for (Object value : values) {
            // A list entry must be a Long to match, because Integer.equals(Long) is false. If the
            // field value converts to null, no entry matches.
            if (value.equals(TypeConvertionUtils.toLongValueOrNull(dynamicItemValue))) {
                return true;
            }
        }
        return false;
    }

    public boolean run(String actionCode, Object facts, List<Object> actionArguments) {
        // actionCode must not be null. Validate.notNull throws NullPointerException. facts is
        // passed as a one-element array.
        Validate.notNull(actionCode);
        return _ruleOperationStorage.getRuleConditionByCode(actionCode)
                .run(new Object[] { facts }, actionArguments.toArray());
    }
}
