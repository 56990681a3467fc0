/*
 * Builds an impact-analysis SearchResult whose rows describe items reached through relationships,
 * one row per addRow call. Each row starts with seventeen fixed values, followed by one value per
 * dynamic column registered through addColumns, in registration order. Callers should register all
 * dynamic columns before adding rows, because each row's value list is sized by the columns known
 * at that moment. setItemInfo and getItemInfo keep per-item info keyed by definition id and
 * dynamic id, so callers can pass a parent into later addRow calls. increaseForbiddenCount tallies
 * distinct forbidden items, and build combines columns, rows and that tally.
 */
package com.lorlarix.footprints.business.container.dynamicitem.analysis;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lorlarix.footprints.business.container.assignment.AssignmentHelper;
import com.lorlarix.footprints.business.container.dynamicitem.converter.ObjectToWebValueConverter;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionSubtype;
import com.lorlarix.footprints.core.domain.business.Directionality;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ValueDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.search.RowData;
import com.lorlarix.footprints.core.search.SearchResult;
import com.lorlarix.footprints.core.search.SearchResultColumn;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationHelper;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.infrastructure.utility.common.Pair;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ImpactAnalysisResultBuilder {
	/**
	 * Column names of the two parent-id columns, public so code outside the builder can refer to
	 * those columns by name.
	 */
	public static final String PARENT_DYNAMIC_ID = "parentDynamicId";
	public static final String PARENT_DEFINITION_ID = "parentDefinitionId";

	/**
	 * Maps a definition subtype name to the external name of the field that fills the merged-name
	 * column. That field is also left out of the dynamic columns and its value is removed from the
	 * row's field values.
	 */
	private static final Map<String, String> NAME_FIELD_MAP = Maps.newHashMap();
	static {
		NAME_FIELD_MAP.put("CI", "Name");
		NAME_FIELD_MAP.put("CONTACT", "Email Address");
		NAME_FIELD_MAP.put("SOLUTION", "Problem");
		NAME_FIELD_MAP.put("TICKET", "Title");
		NAME_FIELD_MAP.put("ASSET", "Device Name");
		NAME_FIELD_MAP.put("CONTRACT", "Name");
		NAME_FIELD_MAP.put("SERVICE", "Name");
	}
	
	/**
	 * Translation key for the label written into the direction-type column when the directionality
	 * is NODE1_TO_NODE2.
	 */
	@TranslatableSpecification(namespace = TranslationNamespace.SEARCHING_CONSTANTS, element = "DOWNSTREAM", usageType = StringUsageType.LABEL)
	private static final String RESULT_COLUMN_DOWNSTREAM_KEY = "DOWNSTREAM";
	private static final String DOWNSTREAM = "Downstream";
	
	/**
	 * Translation key for the label used when the directionality is NODE2_TO_NODE1.
	 */
	@TranslatableSpecification(namespace = TranslationNamespace.SEARCHING_CONSTANTS, element = "UPSTREAM", usageType = StringUsageType.LABEL)
	private static final String RESULT_COLUMN_UPSTREAM_KEY = "UPSTREAM";
	private static final String UPSTREAM = "Upstream";
	
	/**
	 * Holds the ItemInfo for each (definition id, dynamic id) pair.
	 */
	private final Map<Pair<Long, Long>, ItemInfo> _map = Maps.newHashMap();

	/**
	 * Keyed by field internal name, with insertion order preserved. The order of the dynamic
	 * columns in build must match the order in which addRow appends their values.
	 */
	private final Map<String, SearchResultColumn> _columns = new LinkedHashMap<String, SearchResultColumn>();
	private final List<RowData> _rowsData = Lists.newArrayList();

	/**
	 * The fixed columns; build lists them in the same order in which addRow writes the first
	 * seventeen values of each row.
	 */
	private final SearchResultColumn _containerTypeColumn;
	private final SearchResultColumn _containerSubTypeColumn;
	private final SearchResultColumn _containerNameColumn;
	private final SearchResultColumn _itemTypeColumn;
	private final SearchResultColumn _itemNameColumn;
	private final SearchResultColumn _externalNameColumn;
	private final SearchResultColumn _directionNameColumn;
	private final SearchResultColumn _directionTypeColumn;
	private final SearchResultColumn _directionCodeColumn;
	private final SearchResultColumn _depthLevelColumn;
	private final SearchResultColumn _parentDefinitionIdColumn;
	private final SearchResultColumn _parentDynamicIdColumn;
	private final SearchResultColumn _linkTypeColumn;
	private final SearchResultColumn _itemNumberColumn;
	private final SearchResultColumn _itemIconColumn;
	private final SearchResultColumn _itemColorColumn;
	private final SearchResultColumn _itemMergedNameColumn;
	
	private final ObjectToWebValueConverter _valueConverter;
	private final AssignmentHelper _assignmentHelper;
	
	//forbidden items map by definitionId: list of dynamicIds
	private final Map<Long, List<Long>> _forbiddenItemMap = Maps.newHashMap();
	/**
	 * Number of distinct (definition id, dynamic id) pairs passed to increaseForbiddenCount.
	 */
	private int _forbiddenItemsCount;

	/**
	 * Resolves every fixed-column title through TranslationHelper once, when the builder is
	 * created.
	 */
	public ImpactAnalysisResultBuilder(ObjectToWebValueConverter valueConverter, AssignmentHelper assignmentHelper) {
		super();
		this._valueConverter = valueConverter;
		this._assignmentHelper = assignmentHelper;
		
		String containerTypeColumnTitle = TranslationHelper.getTranslatedLabel(TranslationNamespace.SEARCHING_CONSTANTS, "RESULT_COLUMN_TITLE_CONTAINER_TYPE");
		String containerSubTypeColumnTitle = TranslationHelper.getTranslatedLabel(TranslationNamespace.SEARCHING_CONSTANTS, "RESULT_COLUMN_TITLE_CONTAINER_SUB_TYPE");
		String containerNameColumnTitle = TranslationHelper.getTranslatedLabel(TranslationNamespace.SEARCHING_CONSTANTS, "RESULT_COLUMN_TITLE_CONTAINER_NAME");
		String itemTypeColumnTitle = TranslationHelper.getTranslatedLabel(TranslationNamespace.SEARCHING_CONSTANTS, "RESULT_COLUMN_TITLE_ITEM_TYPE");
		String itemNameColumnTitle = TranslationHelper.getTranslatedLabel(TranslationNamespace.SEARCHING_CONSTANTS, "RESULT_COLUMN_TITLE_ITEM_NAME");
		String externalNameColumnTitle = TranslationHelper.getTranslatedLabel(TranslationNamespace.SEARCHING_CONSTANTS, "RESULT_COLUMN_TITLE_RELATIONSHIP_TYPE");
		String directionNameColumnTitle = TranslationHelper.getTranslatedLabel(TranslationNamespace.SEARCHING_CONSTANTS, "RESULT_COLUMN_TITLE_DIRECTION_NAME");
		String directionTypeColumnTitle = TranslationHelper.getTranslatedLabel(TranslationNamespace.SEARCHING_CONSTANTS, "RESULT_COLUMN_TITLE_DIRECTION_TYPE");
		String directionCodeColumnTitle = TranslationHelper.getTranslatedLabel(TranslationNamespace.SEARCHING_CONSTANTS, "RESULT_COLUMN_TITLE_DIRECTION_CODE");
		String depthLevelColumnTitle = TranslationHelper.getTranslatedLabel(TranslationNamespace.SEARCHING_CONSTANTS, "RESULT_COLUMN_TITLE_DEPTH");
		String parentDefinitionIdColumnTitle = TranslationHelper.getTranslatedLabel(TranslationNamespace.SEARCHING_CONSTANTS, "RESULT_COLUMN_TITLE_PARENT_DEFINITION_ID");
		String parentDynamicIdColumnTitle = TranslationHelper.getTranslatedLabel(TranslationNamespace.SEARCHING_CONSTANTS, "RESULT_COLUMN_TITLE_PARENT_ID");
		String linkTypeColumnTitle = TranslationHelper.getTranslatedLabel(TranslationNamespace.SEARCHING_CONSTANTS, "RESULT_COLUMN_TITLE_LINK_TYPE_ID");
		String itemNumberColumnTitle = TranslationHelper.getTranslatedLabel(TranslationNamespace.SEARCHING_CONSTANTS, "RESULT_COLUMN_TITLE_ITEM_NUMBER");
		String itemIconColumnTitle = TranslationHelper.getTranslatedLabel(TranslationNamespace.SEARCHING_CONSTANTS, "RESULT_COLUMN_TITLE_ICON_NAME");
		String itemColorColumnTitle = TranslationHelper.getTranslatedLabel(TranslationNamespace.SEARCHING_CONSTANTS, "RESULT_COLUMN_TITLE_COLOR");
		String itemMergedNameColumnTitle = TranslationHelper.getTranslatedLabel(TranslationNamespace.SEARCHING_CONSTANTS, "RESULT_COLUMN_TITLE_NAME");

		// The third argument sets visibility: direction name and code, both parent ids, link type,
		// icon and color are hidden; the others are shown.
		_containerTypeColumn = buildColumn(containerTypeColumnTitle, "containerType", true);
		_containerSubTypeColumn = buildColumn(containerSubTypeColumnTitle, "containerSubType", true);
		_containerNameColumn = buildColumn(containerNameColumnTitle, "containerExternalName", true);
		_itemTypeColumn = buildColumn(itemTypeColumnTitle, "itemType", true);
		_itemNameColumn = buildColumn(itemNameColumnTitle, "itemExternalName", true);
		_externalNameColumn = buildColumn(externalNameColumnTitle, "externalName", true);
		_directionNameColumn = buildColumn(directionNameColumnTitle, "directionName", false);
		_directionTypeColumn = buildColumn(directionTypeColumnTitle, "directionType", true);
		_directionCodeColumn = buildColumn(directionCodeColumnTitle, "directionCode", false);
		_depthLevelColumn = buildColumn(depthLevelColumnTitle, "depthLevel", true);
		_parentDefinitionIdColumn = buildColumn(parentDefinitionIdColumnTitle, PARENT_DEFINITION_ID, false);
		_parentDynamicIdColumn = buildColumn(parentDynamicIdColumnTitle, PARENT_DYNAMIC_ID, false);
		_linkTypeColumn = buildColumn(linkTypeColumnTitle, "linkType", false);
		_itemNumberColumn = buildColumn(itemNumberColumnTitle, "itemNumber", true);
		_itemIconColumn = buildColumn(itemIconColumnTitle, "icon_name", false);
		_itemColorColumn = buildColumn(itemColorColumnTitle, "color", false);
		_itemMergedNameColumn = buildColumn(itemMergedNameColumnTitle, "mergedName", true);
	}


	/**
	 * Every fixed column is typed as a text field, so addRow's assignment check never matches one
	 * of them.
	 */
	private SearchResultColumn buildColumn(String title, String name, boolean visible) {
		return new SearchResultColumn(title, name, false, visible, FieldType.TEXTFIELD.name(), FieldType.TEXTFIELD.name());
	}

	/**
	 * Writes one row in the order containerType, containerSubType, containerName, itemType,
	 * itemName, externalName, directionName, directionType, directionCode, depth,
	 * parentDefinitionId, parentDynamicId, linkType, itemNumber, icon, color, mergedName. Then one
	 * value follows for each dynamic column.
	 */
	public void addRow(ContainerDefinitionVersion container,
		ItemDefinitionVersion item,
		AggregateDynamicItem dynamicItem,
		ItemInfo parent,
		int depthLevel,
		Long linkTypeId,
		String directionName,
		String name,
		Directionality directionality) {

		// The helper methods below call remove on this map for role-bound and name fields.
		Map<String, Object> fieldValues = dynamicItem.getDynamicFieldValuesByFieldName();
		RowDataEx row = new RowDataEx();

		row.setDefinitionId(item.getDefinition().getId());
		row.setMetaId(item.getId());
		row.setDynamicId(dynamicItem.getId());

		List<Object> rowValues = row.getRowValues();

		// The container subtype name is written twice, once for the container-type column and once
		// for the container-sub-type column.
		rowValues.add(container.getDefinition().getDefinitionSubtype().getName());
		rowValues.add(container.getDefinition().getDefinitionSubtype().getName());
		rowValues.add(container.getExternalName());
		rowValues.add(item.getDefinition().getDefinitionSubtype().getName());
		rowValues.add(item.getExternalName());
		rowValues.add(name);
		rowValues.add(directionName);
		
		String directionType = null;
		Integer directionCode = null;
		// NODE1_TO_NODE2 gives the upstream label with code 1, and NODE2_TO_NODE1 gives the
		// downstream label with code 2. Any other value, including null, leaves both cells null.
		if (directionality == Directionality.NODE1_TO_NODE2) {
			directionType = TranslationHelper.getTranslatedLabel(TranslationNamespace.SEARCHING_CONSTANTS, RESULT_COLUMN_UPSTREAM_KEY);
			directionCode = 1;
		} else if (directionality == Directionality.NODE2_TO_NODE1) {
			directionType = TranslationHelper.getTranslatedLabel(TranslationNamespace.SEARCHING_CONSTANTS, RESULT_COLUMN_DOWNSTREAM_KEY);
			directionCode = 2;
		}
		rowValues.add(directionType);
		rowValues.add(directionCode);
		
		// Depth is stored as text, matching the text-typed column; for example, depth 2 becomes
		// "2".
		rowValues.add(String.valueOf(depthLevel));
		
		// A row with no parent still writes three nulls, so later values stay under the right
		// columns.
		if(parent != null) {
			rowValues.add(parent.getItemDefinitionId());
			rowValues.add(parent.getDynamicItemId());
			rowValues.add(linkTypeId);
		} else {
			rowValues.add(null);
			rowValues.add(null);
			rowValues.add(null);			
		}
		// These four calls fill the item number, icon, color and merged-name columns, in that
		// order.
		rowValues.add(getItemNumberValue(fieldValues, item));
		rowValues.add(getValueDefinitionByFieldRole(fieldValues, item, FieldRole.ICON_NAME));
		rowValues.add(getColor(fieldValues, item));
		rowValues.add(getMergedName(fieldValues, item));

		// Assignment-type columns take the item's assignments for that field, looked up by the
		// field's definition id. Every other column takes the converted raw value, which is null
		// when the item has no value under that internal name.
		for(Map.Entry<String, SearchResultColumn> column : _columns.entrySet()){
			String fieldInternalName = column.getKey();
			if(column.getValue().getColumnType().equals(FieldType.ASSIGNMENTFIELD.name())){
				FieldDefinitionVersion field = item.findFieldByInternalName(fieldInternalName);
				// A column registered from another item definition may not exist on this item;
				// writing null keeps the row aligned with the columns.
				if(field == null) {
					rowValues.add(null);
					continue;
				}
				Long fieldId = field.getDefinition().getId();
				rowValues.add(_assignmentHelper.transformAssignments((dynamicItem.getAssignmentsByField(fieldId))));
			} else {
				rowValues.add(_valueConverter.convert(fieldValues.get(fieldInternalName), null));
			}
		}

		_rowsData.add(row);
	}

	/**
	 * Takes the dynamic id first and the definition id second. For example, calls with (5, 10),
	 * (5, 10) and (6, 10) leave the count at 2, because the repeated pair is ignored.
	 */
	public void increaseForbiddenCount(long dynamicId, long itemDefinitionId) {
		List<Long> dynamicIds = _forbiddenItemMap.get(itemDefinitionId);
		if(dynamicIds == null) {
			_forbiddenItemMap.put(itemDefinitionId, Lists.newArrayList(dynamicId));
			_forbiddenItemsCount ++;
		} else {
			if(!dynamicIds.contains(dynamicId)) {
				dynamicIds.add(dynamicId);
				_forbiddenItemsCount ++;
			}			
		}
	}

	/**
	 * Looks up the subtype name in NAME_FIELD_MAP, finds the first field whose external name
	 * matches, and removes and returns that field's value. For example, for subtype TICKET it
	 * takes the value of the field named Title. It returns null when the subtype has no mapping or
	 * no field matches.
	 */
	private String getMergedName(Map<String, Object> fieldValues, ItemDefinitionVersion item) {
		DefinitionSubtype subtype = item.getDefinition().getDefinitionSubtype();
		String fieldName = NAME_FIELD_MAP.get(subtype.getName());
		if(fieldName != null) {
			for (FieldDefinitionVersion fdv : item.findFieldDefinitionVersions()) {
				if(fieldName.equals(fdv.getExternalName())) {
					return (String) fieldValues.remove(fdv.getInternalName());
				}
			}
		}
		
		return null;
	}

	/**
	 * The returned color comes from the item definition, falling back to "000000" when that is
	 * blank. The COLOR-role field's value is only removed from the map and does not affect the
	 * result.
	 */
	private String getColor(Map<String, Object> fieldValues,
		ItemDefinitionVersion item) {
		String color = item.getColor();
		if (StringUtils.isBlank(color)) {
			color = "000000";
		}
		FieldDefinitionVersion colorField = item
			.findFieldByFieldRole(FieldRole.COLOR);
		if (colorField != null) {
			fieldValues.remove(colorField.getInternalName());
		}
		return color;
	}

	/**
	 * When a field with the given role exists and has at least one possible value, the loop
	 * removes the field's entry and returns the first possible value on its first pass. The item's
	 * own stored value is not used. It returns null if there is no such field or the field has no
	 * possible values.
	 */
	private String getValueDefinitionByFieldRole(Map<String, Object> filedValues, ItemDefinitionVersion item, FieldRole role) {
		FieldDefinitionVersion field = item.findFieldByFieldRole(role);
		if (field != null) {
			for (ValueDefinitionVersion vdv : field.getPossibleValues()) {
				filedValues.remove(field.getInternalName());
				return (String) vdv.getValue();
			}
		}
		return null;
	}

	/**
	 * Removes and returns the raw value of the ITEM_NUMBER-role field, so it appears only in the
	 * fixed item-number column; returns null when the item has no such field.
	 */
	private Object getItemNumberValue(Map<String, Object> filedValues, ItemDefinitionVersion item) {
		FieldDefinitionVersion itemNumberField = item.findFieldByFieldRole(FieldRole.ITEM_NUMBER);
		if (itemNumberField != null) {
			return filedValues.remove(itemNumberField.getInternalName());
		}
		return null;
	}
	
	/**
	 * Registers one dynamic column per field of the definition. Fields whose values already go to
	 * fixed columns are skipped: the item-number, color and icon roles, plus the subtype's name
	 * field.
	 */
	public void addColumns(ItemDefinitionVersion itemDefinitionVersion) {
		List<FieldRole> excludedFields = Lists.newArrayList(FieldRole.ITEM_NUMBER,FieldRole.COLOR, FieldRole.ICON_NAME);
		DefinitionSubtype subtype = itemDefinitionVersion.getDefinition().getDefinitionSubtype();
		String exludedInternalName = NAME_FIELD_MAP.get(subtype.getName());

		for (FieldDefinitionVersion fdv : itemDefinitionVersion.findFieldDefinitionVersions()) {
			FieldRole fieldRole = fdv.getFieldRole();
			String internalName = fdv.getInternalName();
			// The name field is matched on its external name, the same match getMergedName uses.
			if(((fieldRole != null) && (excludedFields.contains(fieldRole))) || ((exludedInternalName != null) && exludedInternalName.equals(fdv.getExternalName()))) {
				continue;
			}
			// The column's type is the field's own type, which addRow checks to decide whether to
			// write assignments or a converted value.
			addColumn(internalName, new SearchResultColumn(fdv.getExternalName(), fdv.getName(), 
				(fieldRole != null), false, fdv.getFieldType().name(), FieldType.TEXTFIELD.name()));
		}
	}

	/**
	 * Only the first column registered for an internal name is kept, so definitions that share an
	 * internal name share one column.
	 */
	private void addColumn(String internalName, SearchResultColumn searchResultColumn) {
		if (!_columns.containsKey(internalName)) {
			_columns.put(internalName, searchResultColumn);
		}
	}

	/**
	 * Each call builds a new Pair, so getItemInfo only finds an entry if Pair compares by its two
	 * values.
	 */
	public void setItemInfo(Long defId, Long dynId, ItemInfo item) {
		_map.put(new Pair(defId, dynId), item);
	}

	public ItemInfo getItemInfo(Long defId, Long dynId) {
		return _map.get(new Pair(defId, dynId));		
	}


	/**
	 * Lists the fixed columns first, then the dynamic columns in registration order, so column
	 * positions match the value positions in every row.
	 */
	public SearchResult build() {
		List<SearchResultColumn> list = Lists.newArrayList();

		list.add(_containerTypeColumn);
		list.add(_containerSubTypeColumn);
		list.add(_containerNameColumn);
		list.add(_itemTypeColumn);
		list.add(_itemNameColumn);
		list.add(_externalNameColumn);
		list.add(_directionNameColumn);
		list.add(_directionTypeColumn);
		list.add(_directionCodeColumn);
		list.add(_depthLevelColumn);
		list.add(_parentDefinitionIdColumn);
		list.add(_parentDynamicIdColumn);
		list.add(_linkTypeColumn);
		list.add(_itemNumberColumn);
		list.add(_itemIconColumn);
		list.add(_itemColorColumn);
		list.add(_itemMergedNameColumn);
		list.addAll(_columns.values());

		return new SearchResult(list, _rowsData, _forbiddenItemsCount);
	}

	/**
	 * A RowData that also carries the item's dynamic id. It is an inner, non-static class, so each
	 * instance keeps a reference to its builder.
	 */
	class RowDataEx extends RowData {
		private long _dynamicId;

		public long getDynamicId() {
			return _dynamicId;
		}

		public void setDynamicId(long dynamicId) {
			this._dynamicId = dynamicId;
		}
	}}
