/*
 * Describes one column of a search result: its display title, the field it reads and that field's
 * type, flags for built-in and grid columns, a column type, an optional width and an optional
 * original custom field name. It is a plain mutable holder. Each constructor fills a fixed subset
 * of the fields, and the setters can change any field afterwards.
 */
package com.lorlarix.footprints.core.search;

public class SearchResultColumn {
    private String _title;
    private String _fieldType;
    private String _fieldName;
    private boolean _isBuiltIn;
    private boolean _isGridColumn;
    private String _columnType;
    /**
     * Boxed so that null can mean no width was given. The six-argument and no-argument
     * constructors leave it null, so callers must check before unboxing.
     */
    private Integer _width;
    /**
     * Only the eight-argument constructor or the setter fills this; otherwise it stays null.
     */
    private String _originalCustomFieldName;

    public String getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        this._title = title;
    }

    public String getFieldType() {
        return _fieldType;
    }

    public void setFieldType(String fieldType) {
        this._fieldType = fieldType;
    }

    public String getFieldName() {
        return _fieldName;
    }

    public void setFieldName(String fieldName) {
        this._fieldName = fieldName;
    }

    public boolean getIsBuiltIn() {
        return _isBuiltIn;
    }

    public void setIsBuiltIn(boolean isBuiltIn) {
        this._isBuiltIn = isBuiltIn;
    }

    public boolean getIsGridColumn() {
        return _isGridColumn;
    }

    public void setIsGridColumn(boolean isGridColumn) {
        this._isGridColumn = isGridColumn;
    }

    public String getColumnType() {
        return _columnType;
    }

    public void setColumnType(String columnType) {
        this._columnType = columnType;
    }

    public Integer getWidth() {
        return _width;
    }

    public void setWidth(Integer width) {
        this._width = width;
    }

    public String getOriginalCustomFieldName() {
        return _originalCustomFieldName;
    }

    public void setOriginalCustomFieldName(String originalCustomFieldName) {
        this._originalCustomFieldName = originalCustomFieldName;
    }

    /**
     * Arguments run title, fieldName, the two flags, columnType, then fieldType, which is not the
     * field declaration order. The Strings are easy to swap unnoticed. Width and original custom
     * field name stay null.
     */
    public SearchResultColumn(String title, String fieldName, boolean isBuiltIn, boolean isGridColumn, String columnType, String fieldType) {
        this._title = title;
        this._fieldName = fieldName;
        this._isBuiltIn = isBuiltIn;
        this._isGridColumn = isGridColumn;
        this._columnType = columnType;
        this._fieldType = fieldType;
    }

    /**
     * Same as the six-argument form plus width; the original custom field name stays null.
     */
    public SearchResultColumn(String title, String fieldName, boolean isBuiltIn, boolean isGridColumn, String columnType, String fieldType, Integer width) {
        this._title = title;
        this._fieldName = fieldName;
        this._isBuiltIn = isBuiltIn;
        this._isGridColumn = isGridColumn;
        this._columnType = columnType;
        this._fieldType = fieldType;
        this._width = width;
    }

    public SearchResultColumn(String title, String fieldName, boolean isBuiltIn, boolean isGridColumn, String columnType, String fieldType, Integer width, String originalCustomFieldName) {
        this._title = title;
        this._fieldName = fieldName;
        this._isBuiltIn = isBuiltIn;
        this._isGridColumn = isGridColumn;
        this._columnType = columnType;
        this._fieldType = fieldType;
        this._width = width;
        this._originalCustomFieldName = originalCustomFieldName;
    }

    /**
     * Leaves every String and the width null and both flags false; the lone semicolon is an empty
     * statement.
     */
    public SearchResultColumn() {
        ;
    }
}
