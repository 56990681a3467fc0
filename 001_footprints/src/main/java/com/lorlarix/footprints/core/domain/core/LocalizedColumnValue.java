/*
 * Records one initial string value of a localized column for a single row, keyed by its own id,
 * the owning column's id and the row's primary key id. The public constructor requires all three
 * ids to be non-null and the value to be non-empty. The setters are private, so this class's own
 * code fixes the fields at construction. Equality and hashing use all four fields together.
 */
package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.domain.DomainObject;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public final class LocalizedColumnValue
    implements DomainObject
{
    private static final long serialVersionUID = 70091278909943L;

    private Long _id;

    @Override
    public Long getId()
    {
        return _id;
    }

    private void setId(Long id)
    {
        _id = id;
    }

    private String _initialValue;

    public String getInitialValue()
    {
        return _initialValue;
    }

    private void setInitialValue(String initialValue)
    {
        _initialValue = initialValue;
    }

    private Long _columnId;

    public Long getColumnId()
    {
        return _columnId;
    }

    private void setColumnId(Long columnId)
    {
        _columnId = columnId;
    }

    private Long _primaryKeyId;

    public Long getPrimaryKeyId()
    {
        return _primaryKeyId;
    }

    private void setPrimaryKeyId(Long primaryKeyId)
    {
        _primaryKeyId = primaryKeyId;
    }

    /**
     * The ids are not checked against each other. localizedColumnId is kept as a plain number, so
     * nothing here ties this value to a particular LocalizedColumn object or puts it in that
     * column's set.
     */
    public LocalizedColumnValue(Long applicationElementId, Long localizedColumnId, Long primaryKeyId, String initialValue)
    {
        Validate.notNull(applicationElementId);
        Validate.notNull(localizedColumnId);
        Validate.notNull(primaryKeyId);
        Validate.notEmpty(initialValue);

        this.setId(applicationElementId);
        this.setColumnId(localizedColumnId);
        this.setPrimaryKeyId(primaryKeyId);
        this.setInitialValue(initialValue);
    }

    private LocalizedColumnValue()
    {
    }

    @Override
    public int hashCode()
    {
        // Hashes the same four fields that equals compares, so two values that are equal always
        // land on the same hash code.
        return new HashCodeBuilder().append(_id).append(_initialValue).append(_columnId).append(_primaryKeyId).toHashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        // A null argument fails the instanceof test, so equals(null) returns false.
        return this == obj || obj instanceof LocalizedColumnValue && equals((LocalizedColumnValue)obj);
    }

    private boolean equals(LocalizedColumnValue object)
    {
        return new EqualsBuilder().append(_id, object._id)
            .append(_initialValue, object._initialValue)
            .append(_columnId, object._columnId)
            .append(_primaryKeyId, object._primaryKeyId)
            .isEquals();
    }
}
