/*
 * Abstract base for search criteria nodes, holding an id, an index and a depth, and ordering nodes
 * by index.
 */
package com.lorlarix.footprints.core.search.query;

import com.lorlarix.footprints.core.domain.DomainObject;

public abstract class SearchCriteriaBase implements DomainObject, CriteriaBase,
        Comparable<SearchCriteriaBase>
{
    private static final long  serialVersionUID = -4729054436599386241L;

    private Long            _index;
    private Long            _depth;
    private Long            _id;

    public Long getId()
    {
        return _id;
    }

    public void setId(Long id)
    {
        this._id = id;
    }

    public Long getIndex()
    {
        return _index;
    }

    public void setIndex(Long index)
    {
        _index = index;
    }

    public Long getDepth()
    {
        return _depth;
    }

    public void setDepth(Long depth)
    {
        this._depth = depth;
    }

    /**
     * Both indexes must be set, because a null index on either side throws NullPointerException.
     * Example: index 2 sorts before 5.
     */
    public int compareTo(SearchCriteriaBase o)
    {
        return this.getIndex().compareTo(o.getIndex());
    }
}
