/*
 * Holds one database column, named by schema, table and column plus an id, together with the
 * LocalizedColumnValue entries added to it. The public constructor rejects a null id and null or
 * empty names. The setters are private, so this class's own code fixes those four fields at
 * construction. Equality and hashing compare only the id and the three names, so the value set
 * never affects whether two columns are equal.
 */
package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.domain.DomainObject;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public final class LocalizedColumn
    implements DomainObject
{
    // Fields

    private static final long serialVersionUID = 8134558668909943L;

    private java.lang.Long _id;

    @Override
    public java.lang.Long getId()
    {
        return _id;
    }

    private void setId(java.lang.Long id)
    {
        _id = id;
    }

    private java.lang.String _schemaName;

    public java.lang.String getSchemaName()
    {
        return _schemaName;
    }

    private void setSchemaName(java.lang.String schemaName)
    {
        _schemaName = schemaName;
    }

    private java.lang.String _tableName;

    public java.lang.String getTableName()
    {
        return _tableName;
    }

    private void setTableName(java.lang.String tableName)
    {
        _tableName = tableName;
    }

    private java.lang.String _columnName;

    public java.lang.String getColumnName()
    {
        return _columnName;
    }

    private void setColumnName(java.lang.String columnName)
    {
        _columnName = columnName;
    }

    /**
     * Starts as an empty HashSet so addLocalizedColumnValue works on a newly built object.
     * getColumnValues hands out this same set, so a caller that changes the result changes this
     * column's values directly.
     */
    private java.util.Set<LocalizedColumnValue> _columnValues = new java.util.HashSet<LocalizedColumnValue>();

    public java.util.Set<LocalizedColumnValue> getColumnValues()
    {
        return _columnValues;
    }

    private void setColumnValues(java.util.Set<LocalizedColumnValue> columnValues)
    {
        _columnValues = columnValues;
    }

    // Constructors

    /** default constructor */
    private LocalizedColumn()
    {
    }

    /**
     * Each Validate call throws before any field is assigned, so a bad argument produces no object
     * at all. For example, with an empty tableName the third check fails and nothing is set.
     */
    public LocalizedColumn(Long applicationElementId, String schemaName, String tableName, String columnName)
    {
        Validate.notNull(applicationElementId);
        Validate.notEmpty(schemaName);
        Validate.notEmpty(tableName);
        Validate.notEmpty(columnName);

        this.setId(applicationElementId);
        this.setSchemaName(schemaName);
        this.setTableName(tableName);
        this.setColumnName(columnName);
    }

    @Override
    public int hashCode()
    {
        return new HashCodeBuilder().append(_id)
                                    .append(_schemaName)
                                    .append(_tableName)
                                    .append(_columnName)
                                    .toHashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        // The typed private overload does the field comparison. instanceof is false for null, so
        // equals(null) returns false.
        return this == obj || obj instanceof LocalizedColumn && equals((LocalizedColumn)obj);
    }

    private boolean equals(LocalizedColumn object)
    {
        return new EqualsBuilder().append(_id, object._id)
                                  .append(_schemaName, object._schemaName)
                                  .append(_tableName, object._tableName)
                                  .append(_columnName, object._columnName)
                                  .isEquals();
    }

    /**
     * A value whose id, initial value, column id and primary key all match one already present
     * leaves the set unchanged, because LocalizedColumnValue equality uses exactly those four
     * fields.
     */
    public void addLocalizedColumnValue(LocalizedColumnValue columnValue)
    {
        _columnValues.add(columnValue);
    }
}
