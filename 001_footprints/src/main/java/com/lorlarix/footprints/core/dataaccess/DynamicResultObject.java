/*
 * Holds column titles and row arrays from a query. Titles are copied on the way in and out, and an
 * empty array is returned when unset. The row list is returned directly, so callers share and can
 * change it.
 */
package com.lorlarix.footprints.core.dataaccess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DynamicResultObject {
	private String[] _columnTitles;
	private List<Object[]> _rowsData = new ArrayList<Object[]>();

	public String[] getColumnTitles() {
		if (_columnTitles != null) {
			return Arrays.copyOf(_columnTitles, _columnTitles.length);

		} else {
			return new String[0];
		}
	}

	public List<Object[]> getRowsData() {
		return _rowsData;
	}

	public void setRowsData(List<Object[]> rowsData) {
		this._rowsData = rowsData;
	}

	public void setColumnTitles(String[] columnTitles) {
		if (columnTitles != null) {
			this._columnTitles = Arrays.copyOf(columnTitles, columnTitles.length);
		} else {
			this._columnTitles = null;
		}
	}
}
