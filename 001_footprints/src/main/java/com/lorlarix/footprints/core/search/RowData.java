/*
 * Holds one result row: the definition and meta ids that identify its source, the column values in
 * order, and values fetched from external sources keyed by definition GUID.
 */
package com.lorlarix.footprints.core.search;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Used to represent a row from query result.
 * 
 * 
 */
public class RowData {
    private Long _definitionId;
    private Long _metaId;
    /**
     * Starts as an empty list so the no-arg constructor gives a usable row. The setters and the
     * three-argument constructor replace the reference instead of copying.
     */
    private List<Object> _rowValues = new ArrayList<Object>();
    /**
     * The three-argument constructor leaves this empty map in place.
     */
    private Map<String, Object> _externalFieldValuesByDefinitionGuid = new HashMap<String, Object>();

    public Long getMetaId() {
        return _metaId;
    }

    public Long getDefinitionId() {
        return _definitionId;
    }

    public void setDefinitionId(Long definitionId) {
        this._definitionId = definitionId;
    }

    public void setMetaId(Long metaId) {
        this._metaId = metaId;
    }

    public List<Object> getRowValues() {
        return _rowValues;
    }

    public void setRowValues(List<Object> rowValues) {
        _rowValues = rowValues;
    }
    
    public void setExternalFieldValuesByDefinitionGuid(Map<String, Object> externalFieldValuesByDefinitionGuid) {
		this._externalFieldValuesByDefinitionGuid = externalFieldValuesByDefinitionGuid;
	}
    
    public Map<String, Object> getExternalFieldValuesByDefinitionGuid() {
		return _externalFieldValuesByDefinitionGuid;
	}

    public RowData() {

    }

    public RowData(Long definitionId, Long metaId, List<Object> rowValues) {
        this._definitionId = definitionId;
        this._metaId = metaId;
        this._rowValues = rowValues;

    }

}
