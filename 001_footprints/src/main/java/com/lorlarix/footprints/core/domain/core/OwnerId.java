/*
 * Fixed owner ids: SYSTEM maps to 0 and TENANT_PARTITION to 1, available boxed through getId or
 * unboxed through longValue.
 */
package com.lorlarix.footprints.core.domain.core;

public enum OwnerId
{
    SYSTEM(0L),
    TENANT_PARTITION(1L);

    private final Long _id;

    private OwnerId(final Long id)
    {
        _id = id;
    }

    public Long getId()
    {
        return _id;
    }

    public long longValue()
    {
        return _id;
    }
}
