/*
 * Holds one source row for the staging writer: its row number, its values keyed by source column
 * name, and optionally the complete CSV line.
 */
package com.lorlarix.footprints.business.importing.staging;

import java.util.Map;

import org.apache.commons.lang3.Validate;

/**
 * Models a register read from the source and being written into the staging area.
 */
public class ImportSourceRegister {

  private long _rowNumber;
  private Map<String, Object> _valuesByColumnName;

  private String _completeCsvLine;

  public long getRowNumber() {
    return _rowNumber;
  }

  public void setRowNumber(final long rowNumber) {
    _rowNumber = rowNumber;
  }

  public Map<String, Object> getValuesByColumnName() {
    return _valuesByColumnName;
  }

  /**
   * getValue and addValue throw until a map has been set; addValue returns the value it replaced,
   * or null.
   */
  public Object getValue(final String column) {
    Validate.notNull(_valuesByColumnName, "data has not been initialized.");
    return _valuesByColumnName.get(column);
  }

  public Object addValue(final String column, final Object value) {
    Validate.notNull(_valuesByColumnName, "data has not been initialized.");
    return _valuesByColumnName.put(column, value);
  }

  /**
   * Keeps the given map itself, so addValue changes show through the caller's reference.
   */
  public void setValuesByColumnName(final Map<String, Object> valuesByColumnName) {
    _valuesByColumnName = valuesByColumnName;
  }

  public String getCompleteCsvLine() {
    return _completeCsvLine;
  }

  public void setCompleteCsvLine(final String completeCsvLine) {
    _completeCsvLine = completeCsvLine;
  }
}
