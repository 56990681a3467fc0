/*
 * Turns raw search rows into a grid. It adds container and item metadata to each row and decides
 * which columns exist, in what order, and with what visibility, width and type. It also gives
 * every field value a slot in a per-row array. In fillResult, extractRawData reads the viewable
 * fields of each row's item definition version; builtin fields merge into one column per role and
 * custom fields into one column per unique alias, and saved UI state or the columns chosen on the
 * grid can reorder them through sortEntries. The slot map built along the way (db field name to
 * ResultField) is then used by fillRowsDataAndColumns, which loads dynamic item or external-source
 * values, writes them into their slots and drops rows that have none. fillResultWithBuiltinFields
 * is a shorter path that shows one column per builtin role without reordering, and all per-call
 * state lives in local maps passed between the private methods.
 */
package com.lorlarix.footprints.business.container.search;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.business.container.assignment.AssignmentAdditionalField;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.business.container.dynamicitem.converter.ObjectToWebValueConverter;
import com.lorlarix.footprints.business.container.dynamicitem.dependency.AggregateDynamicItemPersistence;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldClassification;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldGuiType;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.usermanagement.StateColumn;
import com.lorlarix.footprints.core.domain.business.usermanagement.UiComponentStateValue;
import com.lorlarix.footprints.core.search.Key;
import com.lorlarix.footprints.core.search.RowData;
import com.lorlarix.footprints.core.search.SearchResult;
import com.lorlarix.footprints.core.search.SearchResultColumn;
import com.lorlarix.footprints.core.search.SearchServiceErrorCode;
import com.lorlarix.footprints.core.search.SearchServiceException;
import com.lorlarix.footprints.core.search.query.ReservedFieldName;
import com.lorlarix.footprints.core.search.query.SearchColumn;
import com.lorlarix.footprints.core.security.SecurityUtils;
import com.lorlarix.footprints.core.translation.EnumTranslationHelper;
import com.lorlarix.footprints.core.translation.TranslationHelper;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SearchResultBuilder {

    /**
     * Count of values each row holds before its field slots when the container and item names are
     * added straight to the row values: the value already at index 0 plus six appended metadata
     * values.
     */
    private static final int NUMBER_OF_COMMON_COLUMNS_7 = 7;
    /**
     * Count used when columns are reordered: the two name columns then get slots in the per-row
     * array, so only the value at index 0 and four metadata values come before the slots.
     */
    private static final int NUMBER_OF_COMMON_COLUMNS_5 = 5;

    /**
     * Used as both title and field name of the leading column, which holds row value 0 in internal
     * searches and the resolved internal item identifier for external-source rows.
     */
    private static final String DEF_VER_ID_NAME = "ID";

    @Autowired
    private CommonSearchQuery _commonSearchQuery;
    @Autowired
    private ObjectToWebValueConverter _objectToWebConverter;
    @Autowired
    private SearchSecurityHelper _securitySearchHelper;
    @Autowired
    private AssignmentAdditionalField _assignmentAdditionalField;
    @Autowired
    private ContainerDefinitionService _containerDefinitionService;
    @Autowired
    private ContainerDynamicItemService _dynamicItemService;
    @Autowired
    private GlobalQueryBuilder _queryBuilder;
    @Autowired
    private AggregateDynamicItemPersistence _aggregateDynamicItemPersistence;

    /**
     * Convenience overloads: an empty chosen-column list means a plain, non-advanced search. A
     * missing state value or reserved-name list is passed as null, and the main overload treats
     * null as empty.
     */
    public SearchResult fillResult(SearchResult result, Collection<ItemDefinitionVersion> items, UiComponentStateValue value) {
        return fillResult(result, new ArrayList<SearchColumn>(), items, value);
    }

    public SearchResult fillResult(SearchResult result, Collection<ItemDefinitionVersion> items, List<ReservedFieldName> additionalFieldNames) {
        return fillResult(result, new ArrayList<SearchColumn>(), items, additionalFieldNames, null);
    }

    public SearchResult fillResult(SearchResult result, Collection<ItemDefinitionVersion> items, List<ReservedFieldName> additionalFieldNames, UiComponentStateValue stateValue) {
        return fillResult(result, new ArrayList<SearchColumn>(), items, additionalFieldNames, stateValue);
    }

    /**
     * Passes null reserved names, so no additional columns are added and no columns are subtracted
     * from the row width.
     */
    public SearchResult fillResult(SearchResult result, List<SearchColumn> chosenColumnsOnGrid, Collection<ItemDefinitionVersion> items, UiComponentStateValue value) {
        return fillResult(result, chosenColumnsOnGrid, items, null, value);
    }

    /**
     * Steps run in a fixed order: common columns, per-row metadata and field discovery, builtin
     * role columns, custom alias columns, optional reordering, the LINKED_ITEMS and
     * SUBSCRIBE_TO_GLOBAL columns, and finally the row values. Each step reads slots assigned by
     * the ones before it, and the result object is modified in place and returned.
     */
    public SearchResult fillResult(SearchResult result, List<SearchColumn> chosenColumnsOnGrid,
                    Collection<ItemDefinitionVersion> items, List<ReservedFieldName> additionalColumnNames, UiComponentStateValue stateValue) {
        boolean isAdvancedSearch = !chosenColumnsOnGrid.isEmpty();
        // Sorts the caller's list in place by SearchColumn's natural order; getColumnNames keeps
        // that order, which later decides the order of chosen columns on the grid.
        Collections.sort(chosenColumnsOnGrid);
        // Saved UI state keyed by column id, in the state's own order; it is empty when no state
        // is given, which keeps the default layout.
        Map<String, StateColumn> stateColumnMap = getStateColumnMap(stateValue);
        Set<String> chosenColumnsNames = getColumnNames(chosenColumnsOnGrid);
        List<SearchResultColumn> columns = new ArrayList<>();
        // A TreeMap keeps role keys in the enum's declaration order; each role collects the names
        // of all fields with that role across every item definition in the result.
        Map<FieldRole, Set<String>> builtinFieldNames = new TreeMap<>();
        Map<FieldRole, Set<String>> builtinFieldNamesOrdered = new LinkedHashMap<>();
        // Sorted, so custom columns are added in alphabetical order of field name.
        Set<String> customFieldNames = new TreeSet<>();
        Map<String, String> titleExternalNames = new HashMap<>();
        Map<String, FieldDefinitionVersion> fieldDefinitionVersionByFieldName = new HashMap<>();
        Map<String, Boolean> gridColumnsVisibilityMap = new HashMap<>();
        // Per definition version id: the item definition version, its viewable fields and their
        // internal names. It is filled once here and read by every later step.
        Map<Long, Object[]> cachedDefinitionVersions = new HashMap<>();
        Map<String, String> gridColumnsTypeMap = new HashMap<>();
        Map<String, String> gridColumnsFieldTypeMap = new HashMap<>();
        // Result column name to the db field names that fill it; sortSearchResult uses this to
        // renumber slots.
        Map<String, Set<String>> resultNameToDbName = new TreeMap<>();
        Map<Long, ItemDefinitionVersion> itemMap = getItemMap(items);
        // Slot map: db field name, or alias for custom fields, to the column name and the index in
        // the per-row result array.
        Map<String, ResultField> resultFieldByDbField = new LinkedHashMap<>();
        addCommonFields(additionalColumnNames, columns, titleExternalNames, isAdvancedSearch, stateColumnMap);
        List<RowData> rowDataToRemove = Lists.newArrayList();
        // With neither chosen columns nor saved state, columns keep their discovery order and the
        // container and item names go straight into the row values, giving 7 common values;
        // otherwise there are 5.
        boolean ifDoesNotNeedSorting = !(isAdvancedSearch || MapUtils.isNotEmpty(stateColumnMap));
        int numberOfCommonColumns = getNumberOfCommonColumns(ifDoesNotNeedSorting);
        extractRawData(result, cachedDefinitionVersions, isAdvancedSearch, itemMap, chosenColumnsNames,
                        gridColumnsVisibilityMap, gridColumnsTypeMap, gridColumnsFieldTypeMap, fieldDefinitionVersionByFieldName,
                        builtinFieldNames, titleExternalNames, rowDataToRemove, customFieldNames, ifDoesNotNeedSorting);
        // Rows whose definition version cannot be found or viewed are dropped before any columns
        // are built from them.
        result.getRowsData().removeAll(rowDataToRemove);
        // Next free slot: builtin role columns take 0, 1, 2 and so on in buildOrderedMap order,
        // and custom columns continue the count.
        int i = 0;
        buildOrderedMap(builtinFieldNames, builtinFieldNamesOrdered, chosenColumnsNames);
        for (Entry<FieldRole, Set<String>> entry : builtinFieldNamesOrdered.entrySet()) {
            String resultFieldName = entry.getKey().name();
            StateColumn column = getColumn(resultFieldName, stateColumnMap);
            boolean isGridColumn = getIsGridColumnValue(isAdvancedSearch, chosenColumnsNames, gridColumnsVisibilityMap, entry,
                            resultFieldName, column);
            // Type of the first db field in the role's sorted name set that has a recorded type.
            String columnType = getColumnType(entry.getValue(), gridColumnsTypeMap);
            String fieldType = getColumnType(entry.getValue(), gridColumnsFieldTypeMap);
            Integer width = null;
            if (column != null) {
                width = column.getWidth();
            }
            // Marked as builtin by the third argument; the title was stored under the role in
            // extractRawData.
            columns.add(new SearchResultColumn(titleExternalNames.get(resultFieldName), resultFieldName, true, isGridColumn,
                            columnType, fieldType, width));
            // Every field that shares the role writes into the same slot i, so status fields of
            // two different item definitions land in one STATUS column.
            for (String dbFieldName : entry.getValue()) {
                FieldDefinitionVersion fieldDefinitionVersion = fieldDefinitionVersionByFieldName.get(dbFieldName);
                resultFieldByDbField.put(dbFieldName, new ResultField(resultFieldName, i, fieldDefinitionVersion));
                Set<String> fieldNames = resultNameToDbName.get(resultFieldName);
                if (CollectionUtils.isEmpty(fieldNames)) {
                    fieldNames = new HashSet<>();
                }
                fieldNames.add(dbFieldName);
                resultNameToDbName.put(resultFieldName, fieldNames);
            }
            i++;
        }
        // extractRawData recorded every custom field name in gridColumnsVisibilityMap, so the
        // lookup below always finds a value.
        for (String dbFieldName : customFieldNames) {
            boolean isGridColumn = gridColumnsVisibilityMap.get(dbFieldName).booleanValue();
            String columnType = gridColumnsTypeMap.get(dbFieldName);
            String fieldType = gridColumnsFieldTypeMap.get(dbFieldName);
            // Alias built from the field's external title and type; two fields from different item
            // definitions with the same title and type give the same alias and share a column.
            String customFieldName = _queryBuilder.getUniqueAlias(titleExternalNames.get(dbFieldName), FieldType.valueOf(fieldType));
            StateColumn column = getColumn(customFieldName, stateColumnMap);
            Integer width = null;
            // Saved state overrides both the width and the field's own visibility.
            if (column != null) {
                width = column.getWidth();
                isGridColumn = !column.getHidden();
            }
            ResultField resultField = resultFieldByDbField.get(customFieldName);
            FieldDefinitionVersion fieldDefinitionVersion = fieldDefinitionVersionByFieldName.get(dbFieldName);
            // The first field with this alias creates the column and takes slot i, then i moves
            // on.
            if (resultField == null) {
                columns.add(new SearchResultColumn(titleExternalNames.get(dbFieldName), customFieldName, false, isGridColumn,
                                columnType, fieldType, width, dbFieldName));
                resultFieldByDbField.put(customFieldName, new ResultField(customFieldName, i++,
                                fieldDefinitionVersion));
                Set<String> fieldNames = new HashSet<>();
                fieldNames.add(customFieldName);
                resultNameToDbName.put(customFieldName, fieldNames);
            } else {
                // The alias already has a column, so this field reuses that slot; the column is
                // made visible if the field that created it was hidden but this one is visible.
                boolean visibility = gridColumnsVisibilityMap.get(resultField.getFieldDefinitionVersion().getInternalName())
                                .booleanValue();
                if (!visibility && isGridColumn) {
                    setColumnVisibilityToTrue(columns, resultField);
                }
            }
        }
        // LINKED_ITEMS is added later by addAutomaticColumns, so it is kept out of the
        // state-driven ordering.
        stateColumnMap.remove(ReservedFieldName.LINKED_ITEMS.name());
        // Returns the number of slots after reordering, or 0 when nothing was reordered.
        int itemNum = sortEntries(isAdvancedSearch, stateColumnMap, chosenColumnsNames, columns, resultNameToDbName,
                        resultFieldByDbField);
        // 0 means the discovery order stands and i is the next free slot; for example, three role
        // columns and two custom columns give i = 5, so SUBSCRIBE_TO_GLOBAL gets slot 5.
        if (itemNum == 0) {
            itemNum = i;
        }
        addAutomaticColumns(resultFieldByDbField, chosenColumnsNames, columns, itemNum);
        // Reserved additional columns have no slot in the per-row array, so they are subtracted
        // from the column count.
        int elementsInRow = calculateElementsInRow(additionalColumnNames, columns);
        fillRowsDataAndColumns(result, resultFieldByDbField, elementsInRow, cachedDefinitionVersions, columns, numberOfCommonColumns);
        return result;
    }

    /**
     * Indexes the columns by field name to find the one behind resultField; Guava's uniqueIndex
     * throws if two columns share a field name.
     */
    private void setColumnVisibilityToTrue(List<SearchResultColumn> columns, ResultField resultField) {
        Map<String, SearchResultColumn> columnMap = Maps.uniqueIndex(columns, new Function<SearchResultColumn, String>() {
            @Override
            public String apply(SearchResultColumn input) {
                if (input != null) {
                    return input.getFieldName();
                }
                return "";
            }
        });
        columnMap.get(resultField.getFieldName()).setIsGridColumn(true);
    }

    private int getNumberOfCommonColumns(boolean ifDoesNotNeedSorting) {
        int numberOfCommonColumns = NUMBER_OF_COMMON_COLUMNS_5;
        if (ifDoesNotNeedSorting) {
            numberOfCommonColumns = NUMBER_OF_COMMON_COLUMNS_7;
        }
        return numberOfCommonColumns;
    }

    /**
     * With saved state, the state ids give the order and the columns whose hidden flag is false
     * are shown. Without state, advanced search uses the chosen columns for both order and
     * visibility. In any other case nothing is reordered and 0 is returned.
     */
    private int sortEntries(boolean isAdvancedSearch, Map<String, StateColumn> stateColumnMap, Set<String> chosenColumnsNames,
                    List<SearchResultColumn> columns, Map<String, Set<String>> resultNameToDbName,
                    Map<String, ResultField> resultFieldByDbField) {
        int i = 0;
        if (MapUtils.isNotEmpty(stateColumnMap)) {
            Set<String> activeStateColumns = Sets.newLinkedHashSet();
            for (Entry<String, StateColumn> column : stateColumnMap.entrySet()) {
                // Boolean.FALSE.equals means a column whose hidden flag is null does not count as
                // active.
                if (Boolean.FALSE.equals(column.getValue().getHidden())) {
                    activeStateColumns.add(column.getKey());
                }
            }
            if (isAdvancedSearch) {
                activeStateColumns.addAll(Sets.difference(chosenColumnsNames, stateColumnMap.keySet()));
            }
            i = sortSearchResult(columns, stateColumnMap.keySet(), activeStateColumns, resultFieldByDbField, resultNameToDbName);
        } else if (isAdvancedSearch) {
            i = sortSearchResult(columns, chosenColumnsNames, chosenColumnsNames, resultFieldByDbField, resultNameToDbName);
        }
        return i;
    }

    private Map<String, StateColumn> getStateColumnMap(UiComponentStateValue stateValue) {
        Map<String, StateColumn> stateColumnMap = new LinkedHashMap<>();
        if (stateValue != null) {
            for (StateColumn column : stateValue.getColumns()) {
                stateColumnMap.put(column.getId(), column);
            }
        }
        return stateColumnMap;
    }

    /**
     * For each row, appends the container subtype name, container id, item definition version id
     * and an external-source flag to the row values, plus the container and item external names
     * when no reordering will happen. It then records type, visibility and definition for every
     * viewable field, grouping fields with a role by role and collecting the rest as custom
     * fields. The maps are keyed by field name, so when several rows share a field name the last
     * row's data wins.
     */
    private void extractRawData(SearchResult result, Map<Long, Object[]> cachedDefinitionVersions, boolean isAdvancedSearch,
                    Map<Long, ItemDefinitionVersion> itemMap, Set<String> chosenColumnsNames,
                    Map<String, Boolean> gridColumnsVisibilityMap, Map<String, String> gridColumnsTypeMap,
                    Map<String, String> gridColumnsFieldTypeMap,
                    Map<String, FieldDefinitionVersion> fieldDefinitionVersionByFieldName,
                    Map<FieldRole, Set<String>> builtinFieldNames, Map<String, String> titleExternalNames,
                    List<RowData> rowDataToRemove, Set<String> customFieldNames, boolean ifDoesNotNeedSorting) {
        for (RowData rowData : result.getRowsData()) {
            Object[] itemData = fetchDefinitionVersionData(rowData.getMetaId(), cachedDefinitionVersions, itemMap);
            if (itemData != null) {
                ItemDefinitionVersion itemDefinitionVersion = (ItemDefinitionVersion) itemData[0];
                ContainerDefinitionVersion container = itemDefinitionVersion.getContainerDefinitionVersion();
                rowData.getRowValues().add(container.getDefinition().getDefinitionSubtype().getName());
                rowData.getRowValues().add(container.getId());
                rowData.getRowValues().add(itemDefinitionVersion.getId());
                // A null external-source flag is stored as false.
                rowData.getRowValues().add(
                                Boolean.valueOf(Boolean.TRUE.equals(itemDefinitionVersion.getIsConnectedToExternalSource())));
                if (ifDoesNotNeedSorting) {
                    rowData.getRowValues().add(container.getExternalName());
                    rowData.getRowValues().add(itemDefinitionVersion.getExternalName());
                }
                Set<FieldDefinitionVersion> fieldDefinitionVersions = (Set<FieldDefinitionVersion>) itemData[1];
                for (FieldDefinitionVersion field : fieldDefinitionVersions) {
                    boolean isVisible = isGridColumn(field);
                    // In advanced search a field is visible only if it was chosen by its name or
                    // as name/item-definition-version-id, whatever its own grid flag says.
                    if (isAdvancedSearch) {
                        isVisible = isAskedToShow(field.getName(), itemDefinitionVersion.getId(), chosenColumnsNames);
                    }
                    fieldDefinitionVersionByFieldName.put(field.getName(), field);
                    gridColumnsVisibilityMap.put(field.getName(), isVisible);
                    gridColumnsTypeMap.put(field.getName(), getUIType(field));
                    gridColumnsFieldTypeMap.put(field.getName(), field.getFieldType().name());
                    FieldRole fieldRole = field.getFieldRole();
                    if (fieldRole != null) {
                        Set<String> fieldNamesForRole = builtinFieldNames.get(fieldRole);
                        if (fieldNamesForRole == null) {
                            fieldNamesForRole = new TreeSet<>();
                            builtinFieldNames.put(fieldRole, fieldNamesForRole);
                        }
                        fieldNamesForRole.add(field.getName());
                        // Role columns are titled with the translated role name, which is the same
                        // for every field with that role.
                        titleExternalNames.put(fieldRole.toString(), EnumTranslationHelper.getTranslatedName(fieldRole));
                    } else {
                        customFieldNames.add(field.getName());
                        titleExternalNames.put(field.getName(), field.getExternalName());
                    }
                }
            } else {
                // Queued rather than removed here because the row list is being iterated.
                rowDataToRemove.add(rowData);
            }
        }
    }

    /**
     * For example, 10 columns with two reserved additional columns give 8.
     */
    private int calculateElementsInRow(List<ReservedFieldName> additionalColumnNames, List<SearchResultColumn> columns) {
        int elementsInRow = columns.size();
        if (CollectionUtils.isNotEmpty(additionalColumnNames)) {
            elementsInRow = elementsInRow - additionalColumnNames.size();
        }
        return elementsInRow;
    }

    /**
     * Adds the leading ID column, one visible column per reserved additional name, and then the
     * six metadata columns in the same order extractRawData appends their values. Of the metadata
     * columns only the two name columns can be visible, and their visibility and all widths come
     * from saved state when it is present.
     */
    private void addCommonFields(List<ReservedFieldName> additionalColumnNames, List<SearchResultColumn> columns,
                    Map<String, String> titleExternalNames, boolean isAdvancedSearch, Map<String, StateColumn> stateColumnMap) {
        columns.add(new SearchResultColumn(DEF_VER_ID_NAME, DEF_VER_ID_NAME, false, false, FieldGuiType.INTEGER.toString()
                        .toLowerCase(), FieldType.NUMBERFIELD.name()));
        boolean ifMapNotEmpty = MapUtils.isNotEmpty(stateColumnMap);
        if (CollectionUtils.isNotEmpty(additionalColumnNames)) {
            for (ReservedFieldName field : additionalColumnNames) {
                columns.add(new SearchResultColumn(EnumTranslationHelper.getTranslatedName(field), field.name(), false, true,
                                field.getFieldType(), field.getFieldType(), getWidth(field.name(), stateColumnMap, ifMapNotEmpty)));
                titleExternalNames.put(field.name(), EnumTranslationHelper.getTranslatedName(field));
            }
        }
        String containerSubtypeTitle = TranslationHelper.getTranslatedLabel(TranslationNamespace.SEARCHING_CONSTANTS,
                        "RESULT_COLUMN_TITLE_CONTAINER_SUBTYPE");
        columns.add(new SearchResultColumn(containerSubtypeTitle, "containerSubType", false, false, FieldGuiType.STRING.toString()
                        .toLowerCase(), FieldType.TEXTFIELD.name(), getWidth("containerSubType", stateColumnMap, ifMapNotEmpty)));
        String containerIdTitle = TranslationHelper.getTranslatedLabel(TranslationNamespace.SEARCHING_CONSTANTS,
                        "RESULT_COLUMN_TITLE_CONTAINER_ID");
        columns.add(new SearchResultColumn(containerIdTitle, "containerId", false, false, FieldGuiType.INTEGER.toString()
                        .toLowerCase(), FieldType.NUMBERFIELD.name(), getWidth("containerId", stateColumnMap, ifMapNotEmpty)));
        String itemIdTitle = TranslationHelper.getTranslatedLabel(TranslationNamespace.SEARCHING_CONSTANTS,
                        "RESULT_COLUMN_TITLE_ITEM_ID");
        columns.add(new SearchResultColumn(itemIdTitle, "itemId", false, false, FieldGuiType.INTEGER.toString().toLowerCase(),
                        FieldType.NUMBERFIELD.name(), getWidth("itemId", stateColumnMap, ifMapNotEmpty)));
        columns.add(new SearchResultColumn("isItemExternal", "isItemExternal", false, false, FieldGuiType.STRING.toString()
                        .toLowerCase(), FieldType.TEXTFIELD.name(), getWidth("isItemExternal", stateColumnMap, ifMapNotEmpty)));
        String containerTitle = TranslationHelper.getTranslatedLabel(TranslationNamespace.SEARCHING_CONSTANTS,
                        "RESULT_COLUMN_TITLE_CONTAINER");
        columns.add(new SearchResultColumn(containerTitle, "containerExternalName", false, getIsGridColumn("containerExternalName",
                        stateColumnMap, ifMapNotEmpty, isAdvancedSearch), FieldGuiType.STRING.toString().toLowerCase(),
                        FieldType.TEXTFIELD.name(), getWidth("containerExternalName", stateColumnMap, ifMapNotEmpty)));
        String itemNameTitle = TranslationHelper.getTranslatedLabel(TranslationNamespace.SEARCHING_CONSTANTS,
                        "RESULT_COLUMN_TITLE_ITEM_NAME");
        columns.add(new SearchResultColumn(itemNameTitle, "itemExternalName", false, getIsGridColumn("itemExternalName",
                        stateColumnMap, ifMapNotEmpty, isAdvancedSearch), FieldGuiType.STRING.toString().toLowerCase(),
                        FieldType.TEXTFIELD.name(), getWidth("itemExternalName", stateColumnMap, ifMapNotEmpty)));
    }

    /**
     * Returns a width only when state exists and has an entry for the name; otherwise null.
     */
    private Integer getWidth(String fieldName, Map<String, StateColumn> stateColumnMap, boolean ifMapNotEmpty) {
        Integer width = null;
        if (ifMapNotEmpty && stateColumnMap.get(fieldName) != null) {
            width = stateColumnMap.get(fieldName).getWidth();
        }
        return width;
    }

    /**
     * Name columns default to visible in a plain search and hidden in advanced search, where the
     * chosen columns decide; saved state overrides either default.
     */
    private boolean getIsGridColumn(String fieldName, Map<String, StateColumn> stateColumnMap, boolean ifMapNotEmpty,
                    boolean isAdvancedSearch) {
        boolean isGridColumn = !isAdvancedSearch;
        if (ifMapNotEmpty && stateColumnMap.get(fieldName) != null) {
            isGridColumn = !stateColumnMap.get(fieldName).getHidden();
        }
        return isGridColumn;
    }

    /**
     * Slots follow the last one assigned. With i = 4, LINKED_ITEMS (if chosen) gets 4 and
     * SUBSCRIBE_TO_GLOBAL gets 5; otherwise SUBSCRIBE_TO_GLOBAL gets 4. SUBSCRIBE_TO_GLOBAL always
     * exists but starts hidden, and processGlobalField shows it once a row carries a global-flag
     * value.
     */
    private void addAutomaticColumns(Map<String, ResultField> resultFieldByDbField, Set<String> chosenColumnsNames,
                    List<SearchResultColumn> columns, int i) {
        int j = i;
        if (chosenColumnsNames.contains(ReservedFieldName.LINKED_ITEMS.name())) {
            resultFieldByDbField.put(ReservedFieldName.LINKED_ITEMS.name(), new ResultField(ReservedFieldName.LINKED_ITEMS.name(),
                            j, null));
            // LINKED_ITEMS is visible whenever it was chosen.
            columns.add(new SearchResultColumn(EnumTranslationHelper.getTranslatedName(ReservedFieldName.LINKED_ITEMS),
                            ReservedFieldName.LINKED_ITEMS.name(), false, true, FieldGuiType.STRING.toString().toLowerCase(),
                            FieldType.TEXTFIELD.name()));
            j++;
        }
        resultFieldByDbField.put(ReservedFieldName.SUBSCRIBE_TO_GLOBAL.name(), new ResultField(
                        ReservedFieldName.SUBSCRIBE_TO_GLOBAL.name(), j, null));
        columns.add(new SearchResultColumn(
                        EnumTranslationHelper.getTranslatedName(ReservedFieldName.SUBSCRIBE_TO_GLOBAL),
                        ReservedFieldName.SUBSCRIBE_TO_GLOBAL.name(), false, false, FieldGuiType.STRING.toString().toLowerCase(),
                        FieldType.TEXTFIELD.name()));
    }

    /**
     * Groups the ids at row value 0 by definition id. Both maps hold the same set object for a
     * definition, and itemDefnVerIdsMap keys it by the version id of the first row seen, so ids
     * from rows of other versions of that definition go into the same set. For external-source
     * results the sets stay empty and only the grouping remains.
     */
    private void extractDefnItemAndDynamicIds(SearchResult result, Map<Long, Set<Long>> itemDefnVerIdsMap,
                    Map<Long, Set<Long>> itemDefnIdsMap) {
        for (RowData rowsData : result.getRowsData()) {
            Long defnId = rowsData.getDefinitionId();
            Long defnVerId = rowsData.getMetaId();
            Set<Long> itemIds = itemDefnIdsMap.get(defnId);
            if (itemIds == null) {
                itemIds = Sets.newHashSet();
                itemDefnIdsMap.put(defnId, itemIds);
                itemDefnVerIdsMap.put(defnVerId, itemIds);
            }
            if (!result.getIsConnectedToExternalSource()) {
                // Value 0 is parsed through its string form, so any numeric type there is
                // accepted.
                itemIds.add(Long.valueOf(rowsData.getRowValues().get(0).toString()));
            }
        }
    }

    /*
     * get all the ids of the entities from all the rows of the search result for a particular
     * Definition Version
     */
    private Map<Long, Set<Long>> extractDefnVerItemAndDynamicIds(SearchResult result) {
        Map<Long, Set<Long>> itemIdsMap = Maps.newHashMap();
        for (RowData rowsData : result.getRowsData()) {
            Long defnVerId = rowsData.getMetaId();
            Set<Long> itemIds = itemIdsMap.get(defnVerId);
            if (itemIds == null) {
                itemIds = Sets.newHashSet();
                itemIdsMap.put(defnVerId, itemIds);
            }
            itemIds.add(Long.valueOf(rowsData.getRowValues().get(0).toString()));
        }
        return itemIdsMap;
    }

    /**
     * Indexes the caller's items by id so rows can find their definition version without a service
     * call; Guava's uniqueIndex throws if two items share an id, and the returned map is
     * immutable.
     */
    private Map<Long, ItemDefinitionVersion> getItemMap(Collection<ItemDefinitionVersion> items) {
        Map<Long, ItemDefinitionVersion> itemMap = Maps.newHashMap();
        if (!CollectionUtils.isEmpty(items)) {
            itemMap = Maps.uniqueIndex(items, new Function<ItemDefinitionVersion, Long>() {
                @Override
                public Long apply(ItemDefinitionVersion item) {
                    if (item != null) {
                        return item.getId();
                    }
                    return 0L;
                }
            });
        }
        return itemMap;
    }

    /**
     * Each role gets one builtin, hidden column named by the lower-case role, in order of first
     * appearance across rows, titled by the first field that created it. Every field with that
     * role maps to that column's slot. No state or chosen columns are involved, so the 7 common
     * values always sit in the row values and the per-row array holds one slot per role column.
     */
    public SearchResult fillResultWithBuiltinFields(SearchResult result, Collection<ItemDefinitionVersion> items) {
        List<SearchResultColumn> columns = new ArrayList<>();
        Map<String, String> titleExternalNames = new HashMap<>();
        Map<String, FieldDefinitionVersion> fieldDefinitionVersionByFieldName = new HashMap<>();
        Map<Long, Object[]> cachedDefinitionVersions = new HashMap<>();
        Map<String, String> gridColumnsTypeMap = new HashMap<>();
        Map<String, String> gridColumnsFieldTypeMap = new HashMap<>();
        Map<Long, ItemDefinitionVersion> itemMap = getItemMap(items);
        Map<String, ResultField> resultFieldByRoleMap = new HashMap<>();
        Map<String, ResultField> resultFieldByDbField = new HashMap<>();
        // A null state map is accepted because getWidth and getIsGridColumn check for emptiness
        // first, so every width is null and the name columns are visible.
        addCommonFields(Lists.<ReservedFieldName> newArrayList(), columns, titleExternalNames, false, null);
        int i = 0;
        List<RowData> rowDataToRemove = Lists.newArrayList();
        for (RowData rowData : result.getRowsData()) {
            Object[] itemData = fetchDefinitionVersionData(rowData.getMetaId(), cachedDefinitionVersions, itemMap);
            if ((itemData == null) || !(itemData.length > 1)) {
                rowDataToRemove.add(rowData);
                continue;
            }
            ItemDefinitionVersion item = (ItemDefinitionVersion) itemData[0];
            ContainerDefinitionVersion container = item.getContainerDefinitionVersion();
            rowData.getRowValues().add(container.getDefinition().getDefinitionSubtype().getName());
            rowData.getRowValues().add(container.getId());
            rowData.getRowValues().add(item.getId());
            rowData.getRowValues().add(Boolean.valueOf(Boolean.TRUE.equals(item.getIsConnectedToExternalSource())));
            rowData.getRowValues().add(container.getExternalName());
            rowData.getRowValues().add(item.getExternalName());
            Set<FieldDefinitionVersion> fieldDefinitionVersions = (Set<FieldDefinitionVersion>) itemData[1];
            for (FieldDefinitionVersion field : fieldDefinitionVersions) {
                // A field with a role qualifies when it is BUILTIN, when its classification is
                // anything but CUSTOM, or when its role is ITEM_NUMBER.
                if (field.getFieldRole() != null && (field.getFieldClassification() == FieldClassification.BUILTIN
                                || field.getFieldClassification() != FieldClassification.CUSTOM
                                || field.getFieldRole() == FieldRole.ITEM_NUMBER)) {
                    String fieldRole = field.getFieldRole().toString().toLowerCase();
                    String fieldName = field.getName();
                    ResultField resultField = resultFieldByRoleMap.get(fieldRole);
                    fieldDefinitionVersionByFieldName.put(fieldName, field);
                    gridColumnsTypeMap.put(fieldName, getUIType(field));
                    gridColumnsFieldTypeMap.put(fieldName, field.getFieldType().name());
                    titleExternalNames.put(fieldName, field.getExternalName());
                    // The first field of a role creates the column and takes slot i; later fields
                    // with that role, in this row or others, reuse it.
                    if (resultField == null) {
                        FieldDefinitionVersion fieldDefinitionVersion = fieldDefinitionVersionByFieldName.get(fieldName);
                        resultField = new ResultField(fieldRole, i, fieldDefinitionVersion);
                        i++;
                        resultFieldByRoleMap.put(fieldRole, resultField);
                        String columnType = gridColumnsTypeMap.get(fieldName);
                        String fieldType = gridColumnsFieldTypeMap.get(fieldName);
                        columns.add(new SearchResultColumn(titleExternalNames.get(fieldName), resultField.getFieldName(), true,
                                        false, columnType, fieldType));
                    }
                    resultFieldByDbField.put(fieldName, resultField);
                }
            }
        }
        result.getRowsData().removeAll(rowDataToRemove);
        // Every column counts here because no additional reserved columns are added; for example,
        // 7 common columns plus 3 role columns leave 3 slots per row.
        fillRowsDataAndColumns(result, resultFieldByDbField, columns.size(), cachedDefinitionVersions, columns,
                        NUMBER_OF_COMMON_COLUMNS_7);
        return result;
    }

    /**
     * Saved state decides first. In advanced search the role name must have been chosen as is, and
     * the id 0 only matches a chosen ROLE/0. Otherwise the column is visible if any field with the
     * role is a grid column.
     */
    private boolean getIsGridColumnValue(boolean isAdvancedSearch, Set<String> chosenColumnsNames,
                    Map<String, Boolean> gridColumnsVisibilityMap, Entry<FieldRole, Set<String>> entry,
                    String resultFieldName, StateColumn column) {
        boolean isGridColumn = false;
        if (column != null) {
            isGridColumn = !column.getHidden();
        } else if (isAdvancedSearch) {
            isGridColumn = isAskedToShow(resultFieldName, Long.valueOf(0), chosenColumnsNames);
        } else {
            isGridColumn = haveGridColumns(entry.getValue(), gridColumnsVisibilityMap);
        }
        return isGridColumn;
    }

    /**
     * Returns null when there is no state or no entry for the name.
     */
    private StateColumn getColumn(String resultFieldName, Map<String, StateColumn> stateColumnMap) {
        StateColumn column = null;
        if (MapUtils.isNotEmpty(stateColumnMap) && stateColumnMap.get(resultFieldName) != null) {
            column = stateColumnMap.get(resultFieldName);
        }
        return column;
    }

    /**
     * Rebuilds the column list and the slot map: the reserved leading columns come first, then the
     * chosen names in order, then all remaining columns in their earlier order. Slots are
     * renumbered from 0 in that order: every chosen column found moves the counter on, while among
     * the remaining columns only those with db fields do. Returns the number of slots given.
     */
    private int sortSearchResult(List<SearchResultColumn> columns, Set<String> chosenColumnsNames,
                    Set<String> activeColumnsNames, Map<String, ResultField> resultFieldByDbField,
                    Map<String, Set<String>> resultNameToDbName) {
        Map<String, SearchResultColumn> columnMap = new LinkedHashMap<>();
        Map<String, ResultField> fieldByDbField = new LinkedHashMap<>();
        for (SearchResultColumn searchColumn : columns) {
            columnMap.put(searchColumn.getFieldName(), searchColumn);
        }
        int i = 0;
        Set<SearchResultColumn> orderedColumns = new LinkedHashSet<>();
        // The five leading reserved columns always come first; the two name columns are listed
        // here only when the map lacks them.
        List<String> commonColumns = createCommonColumns(columnMap);
        for (String column : commonColumns) {
            orderedColumns.add(columnMap.get(column));
            columnMap.remove(column);
        }
        // Unless they were chosen already, the container and item name columns lead the chosen
        // ones, so with TITLE and STATUS chosen the slots are containerExternalName 0,
        // itemExternalName 1, TITLE 2 and STATUS 3.
        Set<String> chosenColumns = getChosenColumns(chosenColumnsNames);
        for (String columnName : chosenColumns) {
            // Chosen names may take the form name/id, and only the part before the slash names the
            // column; a second name with the same prefix finds the column already removed and is
            // skipped.
            String cName = columnName.split("/")[0];
            SearchResultColumn column = columnMap.get(cName);
            if (column != null) {
                orderedColumns.add(column);
                // The name columns have no db fields, so they get a slot under their own field
                // name, which updateRowResult later fills.
                if (column.getFieldName().equals("containerExternalName")) {
                    fieldByDbField.put("containerExternalName", new ResultField("containerExternalName", i, null));
                } else if (column.getFieldName().equals("itemExternalName")) {
                    fieldByDbField.put("itemExternalName", new ResultField("itemExternalName", i, null));
                } else {
                    Set<String> dbNames = resultNameToDbName.get(column.getFieldName());
                    if (CollectionUtils.isNotEmpty(dbNames)) {
                        // All db fields behind one column share the new slot.
                        for (String dbName : dbNames) {
                            ResultField resultField = resultFieldByDbField.get(dbName);
                            fieldByDbField.put(dbName, new ResultField(resultField.getFieldName(), i, resultField
                                            .getFieldDefinitionVersion()));
                        }
                    }
                }
                resolveGridColumnValue(activeColumnsNames, column, cName);
                i++;
                columnMap.remove(cName);
            }
        }
        // Leftover columns keep their earlier order and visibility; only those with db fields take
        // a slot.
        for (Entry<String, SearchResultColumn> hiddenColumn : columnMap.entrySet()) {
            orderedColumns.add(hiddenColumn.getValue());
            Set<String> dbNames = resultNameToDbName.get(hiddenColumn.getValue().getFieldName());
            if (!CollectionUtils.isEmpty(dbNames)) {
                for (String dbName : dbNames) {
                    ResultField resultField = resultFieldByDbField.get(dbName);
                    fieldByDbField.put(dbName, new ResultField(resultField.getFieldName(), i, resultField
                                    .getFieldDefinitionVersion()));
                }
                i++;
            }
        }
        // The caller's list and map are refilled rather than replaced, so fillResult sees the new
        // order and slots.
        columns.clear();
        resultFieldByDbField.clear();
        columns.addAll(orderedColumns);
        resultFieldByDbField.putAll(fieldByDbField);
        return i;
    }

    private void resolveGridColumnValue(Set<String> activeColumnsNames, SearchResultColumn column, String cName) {
        if (activeColumnsNames.contains(cName)) {
            column.setIsGridColumn(true);
        } else {
            column.setIsGridColumn(false);
        }
    }

    private Set<String> getChosenColumns(Set<String> chosenColumnsNames) {
        Set<String> chosenColumns = Sets.newLinkedHashSet();
        if (!chosenColumnsNames.contains("containerExternalName")) {
            chosenColumns.add("containerExternalName");
        }
        if (!chosenColumnsNames.contains("itemExternalName")) {
            chosenColumns.add("itemExternalName");
        }
        chosenColumns.addAll(chosenColumnsNames);
        return chosenColumns;
    }

    private List<String> createCommonColumns(Map<String, SearchResultColumn> columnMap) {
        List<String> commonColumns = Lists.newArrayList(new String[] { DEF_VER_ID_NAME, "containerSubType", "containerId",
                        "itemId", "isItemExternal" });
        if (!columnMap.containsKey("containerExternalName")) {
            commonColumns.add("containerExternalName");
        }
        if (!columnMap.containsKey("itemExternalName")) {
            commonColumns.add("itemExternalName");
        }
        return commonColumns;
    }

    /**
     * Both a column's name and its alias count as chosen, so a lookup by either form matches.
     */
    private Set<String> getColumnNames(List<SearchColumn> searchColumns) {
        Set<String> columnNames = new LinkedHashSet<>();
        for (SearchColumn searchColumn : searchColumns) {
            columnNames.add(searchColumn.getName());
            if (searchColumn.getAlias() != null) {
                columnNames.add(searchColumn.getAlias());
            }
        }
        return columnNames;
    }

    /**
     * An empty choice shows everything. Otherwise the field matches by plain name or by name/id;
     * for example, field Cost of definition version 12 matches Cost or Cost/12.
     */
    private boolean isAskedToShow(String fieldName, Long id, Set<String> columnsToShow) {
        if (columnsToShow.isEmpty()) {
            return true;
        }
        String name = fieldName + "/" + id;
        return columnsToShow.contains(fieldName) || columnsToShow.contains(name);
    }

    /**
     * Without chosen columns, ITEM_NUMBER, TITLE, PRIORITY and STATUS lead when present, followed
     * by the other roles in enum order. With chosen columns the enum order is kept as is, and
     * sortSearchResult reorders afterwards.
     */
    private void buildOrderedMap(Map<FieldRole, Set<String>> builtinFieldNames,
                    Map<FieldRole, Set<String>> builtinFieldNamesOrdered, Set<String> chosenColumnsNames) {
        if (chosenColumnsNames.isEmpty()) {
            List<FieldRole> fieldRoles = Arrays.asList(new FieldRole[] { FieldRole.ITEM_NUMBER, FieldRole.TITLE,
                            FieldRole.PRIORITY, FieldRole.STATUS });
            for (FieldRole role : fieldRoles) {
                if (builtinFieldNames.containsKey(role)) {
                    builtinFieldNamesOrdered.put(role, builtinFieldNames.get(role));
                }
            }
            for (Entry<FieldRole, Set<String>> entry : builtinFieldNames.entrySet()) {
                if (!fieldRoles.contains(entry.getKey())) {
                    builtinFieldNamesOrdered.put(entry.getKey(), entry.getValue());
                }
            }
        } else {
            builtinFieldNamesOrdered.putAll(builtinFieldNames);
        }
    }

    /**
     * Returns the lower-case GUI type name for the type of the given field.
     */
    @SuppressWarnings("unchecked")
    public String getUIType(FieldDefinitionVersion field) {
        return FieldGuiType.getType(field.getFieldType()).name().toLowerCase();
    }

    /*
     * Returns new Object[] {ItemDefinitionVersion, Set<FieldDefinitionVersion>, List<String> internal
     * field names}, cached by definition version id; null when the item definition version is not
     * found or not viewable.
     */
    private Object[] fetchDefinitionVersionData(Long definitionVersionId, Map<Long, Object[]> cachedDefinitionVersions,
                    Map<Long, ItemDefinitionVersion> itemMap) {
        // Only versions that are found get cached, so a missing or unviewable id is looked up
        // again for each row that carries it.
        Object[] itemData = cachedDefinitionVersions.get(definitionVersionId);
        if ((itemData == null || itemData.length < 2)) {
            ItemDefinitionVersion itemDefinitionVersion = getItemDefinition(definitionVersionId, itemMap);
            if (itemDefinitionVersion != null) {
                // Only fields the current user may view are kept, so other fields never get
                // columns or values.
                Set<FieldDefinitionVersion> fields = _securitySearchHelper.filterFieldsByViewingPermissions(itemDefinitionVersion);
                // These internal names later filter the dynamic item values in
                // getDynamicItemFields.
                List<String> fieldNames = getFieldNames(fields);
                itemData = new Object[] { itemDefinitionVersion, fields, fieldNames };
                cachedDefinitionVersions.put(definitionVersionId, itemData);
            }
        }
        return itemData;
    }

    /**
     * Versions from the caller's collection are used as given. Only versions loaded through the
     * service are checked for viewing permission, and null is returned when that check fails or
     * nothing is found.
     */
    private ItemDefinitionVersion getItemDefinition(Long definitionVersionId, Map<Long, ItemDefinitionVersion> itemMap) {
        ItemDefinitionVersion itemDefinitionVersion = null;
        if (MapUtils.isNotEmpty(itemMap)) {
            itemDefinitionVersion = itemMap.get(definitionVersionId);
        }
        if (itemDefinitionVersion == null) {
            itemDefinitionVersion = _containerDefinitionService.getById(definitionVersionId,
                            ItemDefinitionVersion.class);
            if (itemDefinitionVersion == null || !_securitySearchHelper.hasViewingPermission(itemDefinitionVersion)) {
                return null;
            }
        }
        return itemDefinitionVersion;
    }

    private List<String> getFieldNames(Set<FieldDefinitionVersion> fields) {
        List<String> fieldNames = Lists.newArrayList();
        for (FieldDefinitionVersion field : fields) {
            fieldNames.add(field.getInternalName());
        }
        return fieldNames;
    }

    /**
     * The field's own grid flag, used as its default visibility outside advanced search.
     */
    public boolean isGridColumn(FieldDefinitionVersion field) {
        return field.getIsGridColumn();
    }

    /**
     * True if at least one db field with the role is marked visible; a field without an entry
     * counts as hidden.
     */
    private boolean haveGridColumns(Set<String> dbColumnNames, Map<String, Boolean> gridColumnsVisibilityMap) {
        for (String columnName : dbColumnNames) {
            if (Boolean.TRUE.equals(gridColumnsVisibilityMap.get(columnName))) {
                return true;
            }
        }
        return false;
    }

    /**
     * First non-null type in the set's iteration order, or null when none of the fields has a
     * recorded type.
     */
    private String getColumnType(Set<String> dbColumnNames, Map<String, String> gridColumnsTypeMap) {
        for (String columnName : dbColumnNames) {
            String type = gridColumnsTypeMap.get(columnName);
            if (type != null) {
                return type;
            }
        }
        return null;
    }

    /**
     * Loads values for all rows in bulk, then writes each value into a per-row array at its slot
     * and attaches the array to the row. Rows without matching values are dropped, and the
     * LINKED_ITEMS column is dropped as well if no rows remain. It must run after the slot map is
     * final, since slots index the array directly.
     */
    private void fillRowsDataAndColumns(SearchResult result, Map<String, ResultField> resultFieldByDbField, int elementsInRow,
                    Map<Long, Object[]> cachedDefinitionVersions, List<SearchResultColumn> columns, int numberOfCommonColumns) {
        // Guava's uniqueIndex throws if two columns share a field name.
        Map<String, SearchResultColumn> searchResultColumnMap = generateSearchResultColumnMap(columns);
        boolean automaticColumns = checkForAutomaticColumn(searchResultColumnMap, ReservedFieldName.LINKED_ITEMS);
        Map<Long, Set<Long>> itemDefnVerIdsMap = Maps.newHashMap();
        Map<Long, Set<Long>> itemDefnIdsMap = Maps.newHashMap();
        extractDefnItemAndDynamicIds(result, itemDefnVerIdsMap, itemDefnIdsMap);
        Map<Key, AggregateDynamicItem> dynamicItemMap = getDynamicItems(cachedDefinitionVersions, itemDefnVerIdsMap);
        Map<Key, Long> linkedInfoMap = Maps.newHashMap();
        // Linked counts are queried only when the LINKED_ITEMS column exists and the result has
        // rows.
        if (automaticColumns && MapUtils.isNotEmpty(itemDefnIdsMap)) {
            linkedInfoMap.putAll(_commonSearchQuery.searchCountsForLinkedItemsToTheMap(itemDefnIdsMap));
        }
        // Runs before the row loop because it reads external values by definition GUID, and
        // setExternalDataValuesByField re-keys them to field names inside the loop.
        Map<ItemDefinitionVersion, Map<String, BigInteger>> itemDefinitionVersionToMapOfPrimaryKeyValueToInternalItemId = collectInternalItemIdentifiers(result, cachedDefinitionVersions);
        List<RowData> deletedRowData = new ArrayList<>();
        for (RowData rowData : result.getRowsData()) {
            // For example, 12 columns with 5 common values give 7 slots, numbered as assigned in
            // the slot map.
            Object[] rowResult = new Object[elementsInRow - numberOfCommonColumns];
            // Every remaining row has a cache entry, since rows without definition data were
            // removed in an earlier step.
            Object[] itemData = cachedDefinitionVersions.get(rowData.getMetaId());
            ItemDefinitionVersion item = (ItemDefinitionVersion) itemData[0];
            Map<String, Object> externalDataValuesByField = rowData.getExternalFieldValuesByDefinitionGuid();
            Long foundItemId = null;
            if (!result.getIsConnectedToExternalSource()) {
                // For internal results, value 0 is the dynamic item id used to find its stored
                // values and its linked count.
                foundItemId = (Long) rowData.getRowValues().get(0);
            } else {
                // External rows carry no item id, so their definition id is set here and their
                // values come from the external map.
                rowData.setDefinitionId(item.getDefinition().getId());
                setExternalDataValuesByField(item, externalDataValuesByField);
            }
            List<String> fieldNames = (List<String>) itemData[2];
            Long definitionId = item.getDefinition().getId();
            Map<String, Object> filteredFields = getDynamicItemFields(foundItemId, fieldNames, item, externalDataValuesByField, dynamicItemMap);
            // An empty map means this row has neither a dynamic item nor external values, so the
            // row is removed.
            if (MapUtils.isNotEmpty(filteredFields)) {
                setFieldValues(resultFieldByDbField, rowResult, item, filteredFields);
                if (automaticColumns) {
                    ResultField resultField = resultFieldByDbField.get(ReservedFieldName.LINKED_ITEMS.name());
                    // The count is null when the linked query returned nothing for this definition
                    // and item.
                    rowResult[resultField.getOrder()] = linkedInfoMap.get(new Key(definitionId, foundItemId));
                }
                processGlobalField(filteredFields, resultFieldByDbField, columns, rowResult, item);
                // Name values go into the array only when reordering gave these columns slots;
                // otherwise they were already appended as row values.
                updateRowResult(resultFieldByDbField, searchResultColumnMap, rowResult, "containerExternalName", item
                                .getContainerDefinitionVersion().getExternalName());
                updateRowResult(resultFieldByDbField, searchResultColumnMap, rowResult, "itemExternalName",
                                item.getExternalName());
                if (!result.getIsConnectedToExternalSource()) {
                    // Internal rows keep their common values and gain the slot values after them.
                    rowData.getRowValues().addAll(Arrays.asList(rowResult));
                } else {
                    List<Object> externalSourceRowValues = buildExternalSourceRowValues(rowResult, item, resultFieldByDbField,
                                    searchResultColumnMap,
                                    itemDefinitionVersionToMapOfPrimaryKeyValueToInternalItemId);
                    rowData.setRowValues(externalSourceRowValues);
                }
            } else {
                deletedRowData.add(rowData);
            }
        }
        result.getRowsData().removeAll(deletedRowData);
        if (CollectionUtils.isEmpty(result.getRowsData()) && automaticColumns) {
            removeAutomaticColumns(searchResultColumnMap, columns);
        }
        result.setColumns(columns);
    }

    /**
     * For external-source results, collects each item definition version's primary key values from
     * the rows, read by the key field's definition GUID. It then makes one lookup per version to
     * map those values, as strings, to internal item identifiers. Rows without a key value are
     * left out, and the map stays empty for internal results.
     */
    private Map<ItemDefinitionVersion, Map<String, BigInteger>> collectInternalItemIdentifiers(SearchResult result, Map<Long, Object[]> cachedDefinitionVersions) {
        Map<ItemDefinitionVersion, Map<String, BigInteger>> itemDefinitionVersionToMapOfPrimaryKeyValueToInternalItemId = new HashMap<>();
        if (result.getIsConnectedToExternalSource()) {
            // HashMultimap drops repeated key values within one version.
            Multimap<ItemDefinitionVersion, String> map = HashMultimap.create();
            for (RowData rowData : result.getRowsData()) {
                Object[] itemData = cachedDefinitionVersions.get(rowData.getMetaId());
                ItemDefinitionVersion itemDefinitionVersion = (ItemDefinitionVersion) itemData[0];
                FieldDefinitionVersion primaryKeyField = itemDefinitionVersion.getPrimaryKeyField();
                String primaryKeyFieldDefinitionGuid = primaryKeyField.getDefinition().getGuid();
                Map<String, Object> externalFieldValuesByDefinitionGuid = rowData.getExternalFieldValuesByDefinitionGuid();
                Object value = externalFieldValuesByDefinitionGuid.get(primaryKeyFieldDefinitionGuid);
                if (value != null) {
                    map.put(itemDefinitionVersion, value.toString());
                }
            }
            Map<ItemDefinitionVersion, Collection<String>> itemDefinitionVersionCollectionMap = map.asMap();
            for (Map.Entry<ItemDefinitionVersion, Collection<String>> entry : itemDefinitionVersionCollectionMap.entrySet()) {
                ItemDefinitionVersion itemDefinitionVersion = entry.getKey();
                Collection<String> primaryKeyFieldValues = entry.getValue();
                Map<String, BigInteger> primaryKeyValueToItemIdentifier = _aggregateDynamicItemPersistence.findInternalContactIdentifiersByPrimaryKeyValues(itemDefinitionVersion, itemDefinitionVersion.getPrimaryKeyField().getInternalName(), primaryKeyFieldValues);
                itemDefinitionVersionToMapOfPrimaryKeyValueToInternalItemId.put(itemDefinitionVersion, primaryKeyValueToItemIdentifier);
            }
        }
        return itemDefinitionVersionToMapOfPrimaryKeyValueToInternalItemId;
    }

    /**
     * Values are keyed by internal name: builtin fields are found directly and custom fields
     * through their unique alias. Null values and the id entry are skipped, which leaves their
     * slots null.
     */
    private void setFieldValues(Map<String, ResultField> resultFieldByDbField, Object[] rowResult, ItemDefinitionVersion item,
                    Map<String, Object> filteredFields) {
        for (Map.Entry<String, Object> fieldValue : filteredFields.entrySet()) {
            ResultField resultField = resultFieldByDbField.get(fieldValue.getKey());
            if (resultField == null) {
                resultField = resultFieldByDbField.get(_queryBuilder.getUniqueAlias(item.findFieldByInternalName(fieldValue.getKey())));
            }
            if (resultField != null && (fieldValue.getValue() != null) && !fieldValue.getKey().equals("id")) {
                rowResult[resultField.getOrder()] = convertOldValue(fieldValue.getValue(), resultField.getFieldDefinitionVersion());
            }
        }
    }

    /**
     * When a value belongs to the IS_GLOBAL role column, the SUBSCRIBE_TO_GLOBAL column becomes
     * visible for the whole grid. This row's subscribe slot then gets the subscription text, or
     * null when the value is not Yes.
     */
    private void processGlobalField(Map<String, Object> filteredFields, Map<String, ResultField> resultFieldByDbField,
                    List<SearchResultColumn> columns, Object[] rowResult, ItemDefinitionVersion itemVersion) {
        for (Map.Entry<String, Object> fieldValue : filteredFields.entrySet()) {
            ResultField globalField = resultFieldByDbField.get(fieldValue.getKey());
            if (globalField != null && (fieldValue.getValue() != null)
                            && globalField.getFieldName().equals(FieldRole.IS_GLOBAL.name())) {
                SearchResultColumn subscribeColumn = getSubscriptionColumn(columns);
                subscribeColumn.setIsGridColumn(true);
                ResultField resultField = resultFieldByDbField.get(ReservedFieldName.SUBSCRIBE_TO_GLOBAL.name());
                rowResult[resultField.getOrder()] = getGlobalSubscriptionText(fieldValue.getValue().toString(),
                                itemVersion);
            }
        }
    }

    private SearchResultColumn getSubscriptionColumn(List<SearchResultColumn> columns) {
        for (SearchResultColumn column : columns) {
            if (StringUtils.equals(ReservedFieldName.SUBSCRIBE_TO_GLOBAL.name(), column.getFieldName())) {
                return column;
            }
        }
        return null;
    }

    /**
     * Loads all dynamic items for the grouped ids in one call with the GRID dependency filter, and
     * indexes them by definition id and item id, the same Key that getDynamicItemFields builds.
     */
    private Map<Key, AggregateDynamicItem> getDynamicItems(Map<Long, Object[]> cachedDefinitionVersions,
                    Map<Long, Set<Long>> itemDefnVerIdsMap) {
        Map<ItemDefinitionVersion, Set<Long>> itemDefnDynItemIds = Maps.newHashMap();
        ItemDefinitionVersion item = null;
        for (Entry<Long, Set<Long>> entry : itemDefnVerIdsMap.entrySet()) {
            // Each key here came from a row whose definition data is cached, so the lookup finds
            // an entry.
            item = (ItemDefinitionVersion) cachedDefinitionVersions.get(entry.getKey())[0];
            itemDefnDynItemIds.put(item, entry.getValue());
        }
        List<AggregateDynamicItem> dynamicItems = _dynamicItemService.findByItemDefnsAndIds(itemDefnDynItemIds,
                        DynamicItemDependencies.GRID.getFilter());
        Map<Key, AggregateDynamicItem> map = Maps.uniqueIndex(dynamicItems, new Function<AggregateDynamicItem, Key>() {
            @Override
            public Key apply(AggregateDynamicItem input) {
                if (input != null) {
                    return new Key(input.getDefinitionId(), input.getId());
                }
                return null;
            }
        });
        return map;
    }

    /**
     * Writes only when the name has both a column and a slot; otherwise the array is left
     * unchanged.
     */
    private void updateRowResult(Map<String, ResultField> resultFieldByDbField,
                    Map<String, SearchResultColumn> searchResultColumnMap, Object[] rowResult, String fieldName, String result) {
        SearchResultColumn field = searchResultColumnMap.get(fieldName);
        if (field != null) {
            ResultField resultField = resultFieldByDbField.get(fieldName);
            if (resultField != null) {
                rowResult[resultField.getOrder()] = result;
            }
        }
    }

    private Object convertOldValue(Object oldValue, FieldDefinitionVersion fieldDefinitionVersion) {
        NopUtils.unused(fieldDefinitionVersion);
        return _objectToWebConverter.convert(oldValue, null);
    }

    /**
     * Rebuilds the row from scratch in column order: each of the seven common values is added only
     * if its column exists and has no slot, followed by all slot values. The ID value is the
     * internal identifier resolved from the primary key, and isItemExternal is always true.
     */
    private List<Object> buildExternalSourceRowValues(Object[] rowResult, ItemDefinitionVersion item,
                    Map<String, ResultField> resultFieldByDbField, Map<String, SearchResultColumn> searchResultColumnMap,
                    Map<ItemDefinitionVersion, Map<String, BigInteger>> itemDefinitionVersionToMapOfPrimaryKeyValueToInternalItemId)
    {
        ContainerDefinitionVersion container = item.getContainerDefinitionVersion();
        List<Object> externalSourceRowValues = new ArrayList<>();
        BigInteger internalItemIdentifier = getInternalItemIdentifier(item, rowResult, resultFieldByDbField, itemDefinitionVersionToMapOfPrimaryKeyValueToInternalItemId);
        updateExternalSourceRowValues(resultFieldByDbField, searchResultColumnMap, externalSourceRowValues, DEF_VER_ID_NAME, internalItemIdentifier);
        updateExternalSourceRowValues(resultFieldByDbField, searchResultColumnMap, externalSourceRowValues, "containerSubType", container.getDefinition().getDefinitionSubtype().getName());
        updateExternalSourceRowValues(resultFieldByDbField, searchResultColumnMap, externalSourceRowValues, "containerId", container.getId());
        updateExternalSourceRowValues(resultFieldByDbField, searchResultColumnMap, externalSourceRowValues, "itemId", item.getId());
        updateExternalSourceRowValues(resultFieldByDbField, searchResultColumnMap, externalSourceRowValues, "isItemExternal", true);
        updateExternalSourceRowValues(resultFieldByDbField, searchResultColumnMap, externalSourceRowValues, "containerExternalName", container.getExternalName());
        updateExternalSourceRowValues(resultFieldByDbField, searchResultColumnMap, externalSourceRowValues, "itemExternalName", item.getExternalName());
        externalSourceRowValues.addAll(Arrays.asList(rowResult));
        return externalSourceRowValues;
    }

    /**
     * The primary key's slot is taken from its entry in resultFieldByDbField. A null or unknown
     * key value gives 0. A key field with no slot throws SEARCHED_ITEM_NOT_FOUND.
     */
    private BigInteger getInternalItemIdentifier(ItemDefinitionVersion item, Object[] rowResult, Map<String, ResultField> resultFieldByDbField, Map<ItemDefinitionVersion, Map<String, BigInteger>> itemDefinitionVersionToMapOfPrimaryKeyValueToInternalItemId) {
        // Builtin fields are keyed by internal name, while custom fields are keyed by the unique
        // alias of their external name and type, hence the second lookup.
        int indexOfPrimaryKeyField = getSlot(resultFieldByDbField, item.getPrimaryKeyFieldInternalName());
        if (indexOfPrimaryKeyField == -1) {
            FieldDefinitionVersion primaryKeyField = item.getPrimaryKeyField();
            indexOfPrimaryKeyField = getSlot(resultFieldByDbField, _queryBuilder.getUniqueAlias(primaryKeyField.getExternalName(), primaryKeyField.getFieldType()));
        }
        if (indexOfPrimaryKeyField > -1 && indexOfPrimaryKeyField < rowResult.length) {
            Object primaryKeyValue = rowResult[indexOfPrimaryKeyField];
            if (primaryKeyValue == null) {
                return BigInteger.valueOf(0);
            }
            Map<String, BigInteger> primaryKeyValueToInternalItemIdentifier = itemDefinitionVersionToMapOfPrimaryKeyValueToInternalItemId.get(item);
            BigInteger internalItemIdentifier = primaryKeyValueToInternalItemIdentifier.get(primaryKeyValue.toString());
            if (internalItemIdentifier == null) {
                internalItemIdentifier = BigInteger.valueOf(0);
            }
            return internalItemIdentifier;
        }
        throw new SearchServiceException(SearchServiceErrorCode.SEARCHED_ITEM_NOT_FOUND, item.getPrimaryKeyFieldInternalName());
    }

    private int getSlot(Map<String, ResultField> resultFieldByDbField, String fieldName) {
        ResultField resultField = resultFieldByDbField.get(fieldName);
        return resultField == null ? -1 : resultField.getOrder();
    }

    /**
     * Adds the value only for a column that exists and has no slot, so slotted columns such as
     * reordered name columns are not written twice.
     */
    private void updateExternalSourceRowValues(Map<String, ResultField> resultFieldByDbField, Map<String, SearchResultColumn> searchResultColumnMap, List<Object> externalSourceRowValues, String fieldName, Object valueToUpdate) {
        SearchResultColumn itemSearchResultColumn = searchResultColumnMap.get(fieldName);
        if(itemSearchResultColumn != null) {
            ResultField itemResultField = resultFieldByDbField.get(fieldName);
            if(itemResultField == null) {
                externalSourceRowValues.add(valueToUpdate);
            }
        }
    }

    /**
     * Re-keys the row's external values in place from field definition GUID to field name, so they
     * can be matched like dynamic item values; GUIDs of fields not on the item stay as they are.
     */
    private void setExternalDataValuesByField(ItemDefinitionVersion item, Map<String, Object> externalDataValuesByField) {
        Set<FieldDefinitionVersion> fields = item.findFieldDefinitionVersions();
        for (FieldDefinitionVersion field : fields) {
            if (externalDataValuesByField.containsKey(field.getDefinition().getGuid())) {
                Object value = externalDataValuesByField.get(field.getDefinition().getGuid());
                externalDataValuesByField.remove(field.getDefinition().getGuid());
                externalDataValuesByField.put(field.getName(), value);
            }
        }
    }

    /**
     * Called only when no rows remain, so the empty LINKED_ITEMS column is not shown.
     */
    private void removeAutomaticColumns(Map<String, SearchResultColumn> searchResultColumnMap,
                    List<SearchResultColumn> columns) {
        SearchResultColumn linkedItems = searchResultColumnMap.get(ReservedFieldName.LINKED_ITEMS.name());
        columns.remove(linkedItems);
    }

    private Map<String, SearchResultColumn> generateSearchResultColumnMap(List<SearchResultColumn> columns) {
        Map<String, SearchResultColumn> searchResultColumnMap = Maps.uniqueIndex(columns,
                        new Function<SearchResultColumn, String>() {
                            @Override
                            public String apply(SearchResultColumn from) {
                                if (from != null) {
                                    return from.getFieldName();
                                }
                                return "";
                            }
                        });
        return searchResultColumnMap;
    }

    private boolean checkForAutomaticColumn(Map<String, SearchResultColumn> searchResultColumnMap, ReservedFieldName field) {
        return searchResultColumnMap.containsKey(field.name());
    }

    /**
     * Non-empty external values take precedence. Otherwise the row's dynamic item is found by
     * definition id and item id, and its values are merged with the assignment additional fields
     * in the map the item returned. The result keeps only the id entry and keys listed in
     * fieldNames, so fields the user may not view drop out, and it is empty when neither source
     * has values.
     */
    private Map<String, Object> getDynamicItemFields(Long foundItemId, final List<String> fieldNames, ItemDefinitionVersion itemVersion, Map<String, Object> externalDataValuesByField, Map<Key, AggregateDynamicItem> dynamicItemsMap) {
        AggregateDynamicItem dynamicItem = null;
        Map<String, Object> dynamicFieldValuesByFieldName = null;
        if(externalDataValuesByField != null && !externalDataValuesByField.isEmpty()) {
            dynamicFieldValuesByFieldName = externalDataValuesByField;
        }
        else {
            dynamicItem = dynamicItemsMap.get(new Key(itemVersion.getDefinition().getId(), foundItemId));
            if (dynamicItem != null) {
                dynamicFieldValuesByFieldName = dynamicItem.getDynamicFieldValuesByFieldName();
                dynamicFieldValuesByFieldName.putAll(_assignmentAdditionalField.getFieldValue(itemVersion, dynamicItem));
            }
        }
        Map<String, Object> filteredFields = Maps.newHashMap();
        if (MapUtils.isNotEmpty(dynamicFieldValuesByFieldName)) {
            // Maps.filterEntries returns a live filtered view of the source map, not a copy.
            filteredFields = Maps.filterEntries(dynamicFieldValuesByFieldName,
                            new Predicate<Map.Entry<String, Object>>() {
                                @Override
                                public boolean apply(Entry<String, Object> input) {
                                    if (input != null) {
                                        return input.getKey().equals("id") || fieldNames.contains(input.getKey());
                                    }
                                    return false;
                                }
                            });
        }
        return filteredFields;
    }

    /**
     * Groups the Long at row value 0 of each row by the row's definition id; repeated ids collapse
     * in the set.
     */
    public Map<Long, Set<Long>> parseResult(SearchResult result) {
        Map<Long, Set<Long>> map = new HashMap<>();
        for (RowData rowData : result.getRowsData()) {
            if (!map.containsKey(rowData.getDefinitionId())) {
                map.put(rowData.getDefinitionId(), new HashSet<Long>());
            }
            map.get(rowData.getDefinitionId()).add((Long) rowData.getRowValues().get(0));
        }
        return map;
    }

    /**
     * Only the exact string Yes yields text; any other value, including other letter casing, gives
     * null.
     */
    private String getGlobalSubscriptionText(String globalValue, ItemDefinitionVersion globalItem) {
        if (StringUtils.equals("Yes", globalValue)) {
            return SecurityUtils.getSubscribeToGlobalText(globalItem);
        } else {
            return null;
        }
    }
}
