/*
 * One row read during an import: value holders keyed by source column name, plus a row number and
 * the Definition to use. Lookups by name go straight to the map, while lookups by field name or
 * column index scan all holders.
 */
package com.lorlarix.footprints.core.domain.core;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.core.domain.business.Definition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImportDataRecord extends BaseImportReaderResult implements Serializable {

	private static final long serialVersionUID = -6808429915101181943L;

	private Map<String, ImportValueHolder> _valuesBySourceColumnName = new HashMap<String, ImportValueHolder>();

	private Long _rowNumber;

	private Definition _definitionToUse;

	public Map<String, ImportValueHolder> getValuesBySourceColumnName() {
		return _valuesBySourceColumnName;
	}

	public void setValuesBySourceColumnName(Map<String, ImportValueHolder> valuesBySourceColumnName) {
		// Replaces the map itself, so later addValueHolder calls write into the map passed here.
		_valuesBySourceColumnName = valuesBySourceColumnName;
	}

	public Long getRowNumber() {
		return _rowNumber;
	}

	public void setRowNumber(Long rowNumber) {
		_rowNumber = rowNumber;
	}

	public Definition getDefinitionToUse() {
		return _definitionToUse;
	}

	public void setDefinitionToUse(Definition definitionToUse) {
		_definitionToUse = definitionToUse;
	}

	public void addValueHolder(String columnName, ImportValueHolder valueHolder) {
		// A second holder for the same column name replaces the first.
		_valuesBySourceColumnName.put(columnName, valueHolder);
	}

	public ImportValueHolder getValueHolder(String columnName) {
		return _valuesBySourceColumnName.get(columnName);
	}

	public String getValue(String columnName) {
		ImportValueHolder valueHolder = getValueHolder(columnName);
		String value = null;
		if (valueHolder != null) {
			value = valueHolder.getValue();
		}
		return value;
	}

	public List<ImportValueHolder> getValueHolders() {
		// Returns a new list, so changing the list does not change the record. Its order follows
		// HashMap iteration.
		return Lists.newArrayList(_valuesBySourceColumnName.values());
	}

	public int getColumnIndexByName(String columnName) {
		ImportValueHolder valueHolder = _valuesBySourceColumnName.get(columnName);
		if (valueHolder != null) {
			return valueHolder.getColumnIndex();
		}
		// A return value of -1 means no holder exists for the name.
		return -1;
	}

	public List<ImportValueHolder> getHoldersByFieldNameInSource(String fieldNameInSource) {
		List<ImportValueHolder> result = new ArrayList<ImportValueHolder>();
		for (ImportValueHolder holder : _valuesBySourceColumnName.values()) {
			// fieldNameInSource must be non-null, since equals is called on it. Holders with a
			// null field name never match.
			if (fieldNameInSource.equals(holder.getFieldNameInSource())) {
				result.add(holder);
			}
		}
		return result;
	}

	public ImportValueHolder getHolderByColumnIndex(int columnIndex) {
		for (ImportValueHolder holder : _valuesBySourceColumnName.values()) {
			// Returns the first match in HashMap order, so if two holders share an index, which
			// one comes back is not fixed. Returns null when none matches.
			if (columnIndex == holder.getColumnIndex()) {
				return holder;
			}
		}
		return null;
	}
}
