/*
 * Mutable container for one search response: columns, rows, the definitions involved, external
 * objects, a total, a count of rows the user may not see, UI state, and an error message. The list
 * fields start empty. The setters and constructors replace references without copying.
 */
package com.lorlarix.footprints.core.search;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.core.domain.business.usermanagement.UiComponentStateDto;

import java.util.List;

/**
 * Holds the search's results. Have a logic set of columns, the actually query data
 * and the forbidden rows count.
 */
public class SearchResult {
	/**
	 * Defaults to empty lists, so a result built with the no-arg or message constructor is safe to
	 * iterate.
	 */
	private List<SearchResultColumn> _columns = Lists.newArrayList();
    private List<RowData> _rowsData = Lists.newArrayList();
    private List<Long> _definitionIds = Lists.newArrayList();
    private List<ExternalObjectData> _externalObjects = Lists.newArrayList();
    /**
     * Kept separate from the row list, so it can differ from the number of rows held.
     */
    private long _total;
    private int _forbiddenCount;
    private UiComponentStateDto _state;
    private String _exceptionMessage;
    private boolean _isConnectedToExternalSource;


    public String getExceptionMessage() {
        return _exceptionMessage;
    }

    public void setExceptionMessage(String exceptionMessage) {
        this._exceptionMessage = exceptionMessage;
    }
	
	public List<SearchResultColumn> getColumns() {
		return _columns;
	}

	public long getTotal() {
		return _total;
	}

	public void setTotal(long total) {
        _total = total;
    }

    public UiComponentStateDto getState() {
        return _state;
    }

    public void setState(UiComponentStateDto state) {
        this._state = state;
    }

    public void setColumns(List<SearchResultColumn> columns) {
        _columns = columns;
    }

    public List<RowData> getRowsData() {
        return _rowsData;
    }

    public void setRowsData(List<RowData> rowsData) {
        _rowsData = rowsData;
    }

    public int getForbiddenCount() {
        return _forbiddenCount;
    }

    public void setForbiddenCount(int forbiddenCount) {
        _forbiddenCount = forbiddenCount;
    }

    public boolean getIsConnectedToExternalSource() {
		return _isConnectedToExternalSource;
	}

	public void setIsConnectedToExternalSource(boolean isConnectedToExternalSource) {
		this._isConnectedToExternalSource = isConnectedToExternalSource;
	}

	public List<ExternalObjectData> getExternalObjects() {
		return _externalObjects;
	}

	public void setExternalObjects(List<ExternalObjectData> externalObjects) {
		this._externalObjects = externalObjects;
	}

	public List<Long> getDefinitionIds() {
		return _definitionIds;
	}

	public void setDefinitionIds(List<Long> definitionIds) {
		this._definitionIds = definitionIds;
	}

	public SearchResult() {

    }

    /**
     * Builds an error result. The lists stay empty and the total stays 0.
     */
    public SearchResult(String exceptionMessage) {
        this._exceptionMessage = exceptionMessage;
    }

    /**
     * Sets only columns, rows and the forbidden count. The total stays 0 and the definition id and
     * external object lists stay empty until set.
     */
    public SearchResult(List<SearchResultColumn> columns, List<RowData> rowsData, int forbidenCount) {
        _columns = columns;
        _rowsData = rowsData;
        _forbiddenCount = forbidenCount;
    }
}
