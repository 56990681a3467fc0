/*
 * Carries one cell read from an import source: its column index and name, its row number, its text
 * value and the field name it had in the source. Only index, row and value can be set through a
 * constructor.
 */
package com.lorlarix.footprints.core.domain.core;

import java.io.Serializable;

public class ImportValueHolder implements Serializable {

    private static final long serialVersionUID = -1463910283372606012L;

    /**
     * Index of this value as located in the input file.
     */
    private int _columnIndex;

    private String _columnName;

    private int _rowNumber;

    private String _value;

    private String _fieldNameInSource;

    public int getColumnIndex() {
        return this._columnIndex;
    }

    public void setColumnIndex(int index) {
        this._columnIndex = index;
    }

    public String getColumnName() {
        return this._columnName;
    }

    public void setColumnName(String columnName) {
        this._columnName = columnName;
    }

    public int getRowNumber() {
        return this._rowNumber;
    }

    public void setRowNumber(int rowNumber) {
        this._rowNumber = rowNumber;
    }

    public String getValue() {
        return this._value;
    }

    public void setValue(String value) {
        this._value = value;
    }

    public String getFieldNameInSource() {
		return this._fieldNameInSource;
	}

	public void setFieldNameInSource(String fieldNameInSource) {
		this._fieldNameInSource = fieldNameInSource;
	}

	public ImportValueHolder(int columnIndex, int rowNumber, String value) {
        this._columnIndex = columnIndex;
        this._rowNumber = rowNumber;
        this._value = value;
    }

    /**
     * Copies index, row and value from the argument; column name and source field name are not
     * carried over and stay null until set again.
     */
    public ImportValueHolder(ImportValueHolder importValue) {
        this(importValue.getColumnIndex(), importValue.getRowNumber(), importValue.getValue());
    }

    public ImportValueHolder() {
    }

    @Override
    public String toString() {
        // Only index and value are shown, e.g. index 3 and value "abc" give "[Index = 3, Value =
        // abc]"; a null value prints as "null".
        StringBuilder sValue = new StringBuilder("[");
        sValue.append("Index = ").append(this._columnIndex).append(", ");
        sValue.append("Value = ").append(this._value).append("]");
        return sValue.toString();
    }
}
