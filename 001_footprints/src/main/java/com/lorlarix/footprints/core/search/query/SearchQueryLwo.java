package com.lorlarix.footprints.core.search.query;

import com.google.common.collect.Sets;
import com.lorlarix.footprints.core.domain.DomainObject;

import java.util.Set;

/**
 * Domain object to hold lightweight search query (only the fields accessed by various services)
 */
public class SearchQueryLwo
implements DomainObject
{
    /**
     * Holds only the fields some services read, not a full SearchQuery.
     */
    private static final long serialVersionUID = -2700379017510281435L;

    //
    // Private fields
    //
    private Long _id;
    /**
     * A primitive, so it reads 0 until set, never null.
     */
    private long _count;
    private String _description;
    private String _name;
    private String _context;
    private String _type;

    /**
     * No setter exists, so callers fill this set through getSearchViews(). The returned set is the
     * live field.
     */
    private Set<SearchView> _searchViews = Sets.newHashSet();

    /**
     * The context of the application where this query used
     */
    public String getContext()
    {
        return _context;
    }

    /**
     * @return the type
     */
    public String getType()
    {
        return _type;
    }

    /**
     * @param context the context to set
     */
    public void setContext(String context)
    {
        this._context = context;
    }

    /**
     * @param type the type to set
     */
    public void setType(String type)
    {
        this._type = type;
    }

    /**
     * (non-Javadoc)
     *
     * @see com.lorlarix.footprints.core.domain.DomainObject#getId()
     */
    @Override
    public Long getId()
    {
        return _id;
    }

    /**
     * @return the searchViews
     */
    public Set<SearchView> getSearchViews()
    {
        return _searchViews;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(Long id)
    {
        this._id = id;
    }

    /**
     * @return the count
     */
    public long getCount()
    {
        return _count;
    }

    /**
     * @param count
     *            the count to set
     */
    public void setCount(long count)
    {
        this._count = count;
    }

    /**
     * @return the name
     */
    public String getName()
    {
        return _name;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name)
    {
        this._name = name;
    }

    /**
     * @return the description
     */
    public String getDescription()
    {
        return _description;
    }

    /**
     * @param description
     *            the description to set
     */
    public void setDescription(String description)
    {
        this._description = description;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // Shows only id and name, for example "Lightweight search query(7): name = 'Open'".
        return "Lightweight search query(" + _id + "): name = '" + _name + "'"; //$NON-NLS-1$
    }

    /**
     * Builder pattern
     */
    public static SearchQueryLwo build()
    {
        return new SearchQueryLwo();
    }
}
