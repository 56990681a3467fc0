/*
 * Holds one search definition as a mutable, XML-bindable object: its item queries, criteria
 * conditions, saved views, paging and limit values, source, and display flags. toSql joins each
 * item query's SQL in list order. The default view is the first view flagged as default, and the
 * delete and disable checks build on it together with the current session's administrator status,
 * so a default view must exist before they are called. clone and cloneWithNullIds start from the
 * shallow Object.clone copy and then swap in per-element copies of item queries and views.
 * cloneWithNullIds also copies the conditions and clears their ids.
 */
package com.lorlarix.footprints.core.search.query;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.core.domain.DomainObject;
import com.lorlarix.footprints.core.search.ConstraintType;
import com.lorlarix.footprints.core.search.ExternalObjectData;
import com.lorlarix.footprints.core.search.OrderType;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * JAXB writes this class under the root element "searchQuery" from its getter and setter
 * properties. Getters marked XmlTransient are left out of the XML.
 */
@XmlRootElement ( name = "searchQuery" )
public class SearchQuery
    implements DomainObject, Cloneable
{

    //
    // Building queries
    //
    public static final String GET_DEFINITION_VERSION_BY_ID           = "DefinitionVersion.findDefinitionByIdAndStatus"; //$NON-NLS-1$
    // Each constant is a query name written as Entity.name. No code in this class reads these
    // constants.
    public static final String GET_SAVED_VIEWS_BY_CREATOR             = "SearchView.findSearchViewsByCreator"; //$NON-NLS-1$
    public static final String GET_SHARED_SAVED_VIEWS                 = "SearchView.findSharedSearchViews"; //$NON-NLS-1$
    public static final String GET_SEARCH_QUERIES_FOR_USER            = "SearchQuery.findAccessibleForUser"; //$NON-NLS-1$
    public static final String GET_COUNT_SEARCH_QUERIES_FOR_USER      = "SearchQuery.countAccessibleForUser"; //$NON-NLS-1$
    public static final String GET_SEARCH_QUERIES_BY_RETURN_TYPE_ID   = "SearchQuery.findByReturnType"; //$NON-NLS-1$
    public static final String GET_SEARCH_QUERIES_BY_RETURN_TYPE_AND_USER_ID   = "SearchQuery.findByReturnTypeAndUserId"; //$NON-NLS-1$
    public static final String GET_ALL_SEARCH_QUERIES_BY_DEFINITION_SUBTYPE_AND_USER_ID = "SearchQuery.findAccessibleForUserByDefinitionSubtypeId"; //$NON-NLS-1$

    public static final String GET_SAVED_SEARCH_BY_NAME               = "SearchQuery.findByName"; //$NON-NLS-1$

    //
    // Used by native SQL
    //
    public static final String SEARCH_QUERY_RESULT_MAPPING_FOR_SERVICE_ANALYTICS   = "SearchQuery.resultSetMappingForServiceAnalytics"; //$NON-NLS-1$
    // These two values name result set mappings rather than queries. They sit beside FIND_* names
    // that are meant for native SQL.
    public static final String SEARCH_QUERY_RESULT_MAPPING   = "SearchQuery.resultSetMapping"; //$NON-NLS-1$
    public static final String FIND_SEARCH_QUERY              = "SearchQuery.findSearchQuery"; //$NON-NLS-1$
    public static final String FIND_SEARCH_QUERY_FOR_SERVICE_ANALYTICS = "SearchQuery.findSearchQueryForServiceAnalytics"; //$NON-NLS-1$

    //
    // Logger
    //
    private static final Log LOG = LogFactory.getLog();

    //
    // Serial version UID
    //
    private static final long serialVersionUID = -4232577919595681822L;

    //
    // Fields
    //
    private Long _id;
    // A TreeSet sorts its elements and tests membership by comparison, not equals. Both clone
    // methods replace it with a HashSet, so a copy has no sorted order.
    private Set<SearchView> _searchViews = new TreeSet<SearchView>();
    private Boolean _searchInAllItems = false;
    // List order is kept and sets the order of the statements in toSql.
    private List<ItemQuery> _itemQueries = Lists.newArrayList();

    private List<SearchCriteriaCondition> _conditions = Lists.newArrayList();

    // A new query searches the internal database until the source is changed.
    private SearchSource _searchSource = SearchSource.INTERNAL_DATABASE;
    // Paging starts at offset 0 and page 1. Nothing here keeps the two values consistent with each
    // other.
    private Long _startFrom = 0L;
    private Long _page = 1L;

    // Long.MAX_VALUE works as "no limit" until a caller sets a real cap.
    private Long _limit = Long.MAX_VALUE;

    // Null until it is set, and no unit is fixed in this class.
    private Integer _timeout;

    private String _parentContainerName;
    private String _notes;
    private String _description;
    // The no-argument constructor leaves this placeholder name in place.
    private String _name = "name"; //$NON-NLS-1$
    private String _tab;
    private String _queryType;
    private Boolean _includeInQuickSearches = false;

    private Boolean _includeInServiceAnalytics = false;

    private Boolean _includeInMobile = false;
    private Boolean _isSubQuery = false;
    private Boolean _isForLinkedItems = false;
    // Both keepsForbidden flags are unboxed inside isDisabled, so setting either one to null can
    // throw NullPointerException there.
    private Boolean _keepsForbiddenItems = false;
    private Boolean _keepsForbiddenConditions = false;

    private String _guid;

    // The sort and group maps stay null until a setter is called. The filtered map is created
    // lazily by addFilteredColumn.
    private Map<String, OrderType> _sortColumns;
    private Map<String, OrderType> _groupColumns;
    private Map<String, Object[]> _filteredColumns;
    private List<ExternalObjectData> _externalObjects = Lists.newArrayList();

    public SearchQuery()
    {
        // Default constructor
    }

    // A primitive boolean is passed and then autoboxed into the Boolean field. All other fields
    // keep their default values.
    public SearchQuery(String name, boolean isSubQuery)
    {
        _name = name;
        _isSubQuery = isSubQuery;
    }

    /**
     * (Transient): Search for linked items
     */
    public Boolean getIsForLinkedItems()
    {
        return _isForLinkedItems;
    }

    public void setIsForLinkedItems(Boolean isForLinkedItems)
    {
        this._isForLinkedItems = isForLinkedItems;
    }

    /**
     * (Transient): A search query with forbidden items the user is not allowed to query
     */
    @XmlTransient
    public Boolean getKeepsForbiddenItems()
    {
        return _keepsForbiddenItems;
    }

    public void setKeepsForbiddenItems(Boolean keepsForbiddenItems)
    {
        _keepsForbiddenItems = keepsForbiddenItems;
    }

    /**
     * (Transient): A search query with conditions making it forbidden for the user to modify it
     */
    @XmlTransient
    public Boolean getKeepsForbiddenConditions()
    {
        return _keepsForbiddenConditions;
    }

    public void setKeepsForbiddenConditions(Boolean keepsForbiddenConditions)
    {
        _keepsForbiddenConditions = keepsForbiddenConditions;
    }

    @XmlElementWrapper ( name = "conditionList" )
    @XmlElement ( name = "searchCriteriaCondition" )
    public List<SearchCriteriaCondition> getConditions()
    {
        // This returns the live list, so changes a caller makes to it change this query.
        return _conditions;
    }

    public void setConditions(List<SearchCriteriaCondition> conditions)
    {
        this._conditions = conditions;
    }

    public Boolean getIncludeInMobile()
    {
        return _includeInMobile;
    }

    public void setIncludeInMobile(Boolean includeInMobile)
    {
        _includeInMobile = includeInMobile;
    }

    @XmlElementWrapper ( name = "viewList" )
    @XmlElement ( name = "searchView" )
    public Set<SearchView> getSearchViews()
    {
        // This is the live set. Calls to getDefaultSearchView and setDefaultSearchView read and
        // change exactly this instance.
        return _searchViews;
    }

    public void setSearchViews(Set<SearchView> searchViews)
    {
        _searchViews = searchViews;
    }

    public String getQueryType()
    {
        return _queryType;
    }

    public void setQueryType(String queryType)
    {
        this._queryType = queryType;
    }

    public Boolean getIsSubQuery()
    {
        return _isSubQuery;
    }

    public void setIsSubQuery(Boolean isSubQuery)
    {
        this._isSubQuery = isSubQuery;
    }

    public Boolean getIncludeInQuickSearches()
    {
        return _includeInQuickSearches;
    }

    public void setIncludeInQuickSearches(Boolean includeInQuickSearches)
    {
        this._includeInQuickSearches = includeInQuickSearches;
    }

    public Boolean getIncludeInServiceAnalytics()
    {
        return _includeInServiceAnalytics;
    }

    public void setIncludeInServiceAnalytics(Boolean includeInServiceAnalytics)
    {
        this._includeInServiceAnalytics = includeInServiceAnalytics;
    }

    public String getNotes()
    {
        return _notes;
    }

    public void setNotes(String notes)
    {
        this._notes = notes;
    }

    public String getDescription()
    {
        return _description;
    }

    public void setDescription(String description)
    {
        this._description = description;
    }

    public String getTab()
    {
        return _tab;
    }

    public void setTab(String tab)
    {
        this._tab = tab;
    }

    public String getName()
    {
        return _name;
    }

    public void setName(String name)
    {
        this._name = name;
    }

    @XmlTransient
    @Override
    public Long getId()
    {
        return _id;
    }

    public void setId(Long id)
    {
        this._id = id;
    }

    @XmlElementWrapper ( name = "itemQueriesList" )
    @XmlElement ( name = "itemQuery" )
    public List<ItemQuery> getItemQueries()
    {
        return _itemQueries;
    }

    public void setItemQueries(List<ItemQuery> itemQueries)
    {
        this._itemQueries = itemQueries;
    }

    public SearchSource getSearchSource()
    {
        return _searchSource;
    }

    public Integer getSearchSourceAsInt()
    {
        // A null source gives null instead of a number. For example, LDAP gives 2 and
        // INTERNAL_DATABASE gives 1.
        if (_searchSource != null) {
            return _searchSource.getIntValue();
        }
        return null;
    }

    public void setSearchSource(SearchSource searchSource)
    {
        this._searchSource = searchSource;
    }

    public void setSearchSourceAsInt(Integer searchSourceIntValue)
    {
        // parse takes an int, so a null Integer throws NullPointerException when it is unboxed. A
        // value with no matching constant, such as 9, sets the source to null.
        _searchSource = SearchSource.parse(searchSourceIntValue);
    }

    public Long getStartFrom()
    {
        return _startFrom;
    }

    public void setStartFrom(Long startFrom)
    {
        this._startFrom = startFrom;
    }

    public Long getLimit()
    {
        return _limit;
    }

    public void setLimit(Long limit)
    {
        this._limit = limit;
    }

    public Integer getTimeout()
    {
        return _timeout;
    }

    public void setTimeout(Integer timeout)
    {
        this._timeout = timeout;
    }

    @XmlTransient
    public Object getParentContainerName()
    {
        // The return type is declared as Object, but the value is always the stored String.
        return _parentContainerName;
    }

    public void setParentContainerName(String parentContainerName)
    {
        _parentContainerName = parentContainerName;
    }

    public Boolean getSearchInAllItems()
    {
        return _searchInAllItems;
    }

    public void setSearchInAllItems(Boolean searchInAllItems)
    {
        _searchInAllItems = searchInAllItems;
    }

    @XmlTransient
    public Map<String, OrderType> getSortColumns()
    {
        return _sortColumns;
    }

    public void setSortColumns(Map<String, OrderType> sortColumns)
    {
        _sortColumns = sortColumns;
    }

    @XmlTransient
    public Map<String, OrderType> getGroupColumns()
    {
        return _groupColumns;
    }

    @SuppressWarnings ( "boxing" )
    public void addFilteredColumn(SearchColumn searchColumn)
    {
        // The map is created on the first filter, so getFilteredColumns returns null until then.
        if (_filteredColumns == null) {
            _filteredColumns = Maps.newHashMap();
        }
        // Filters are keyed by column name, so a second filter on the same column replaces the
        // first one. Each entry pairs EQUALS with only the column's first filter value.
        _filteredColumns.put(searchColumn.getName(), new Object []
            {ConstraintType.EQUALS, searchColumn.getFirstFilter()});
    }

    @XmlTransient
    public Map<String, Object[]> getFilteredColumns()
    {
        return _filteredColumns;
    }

    public void setGroupColumns(Map<String, OrderType> groupColumns)
    {
        _groupColumns = groupColumns;
    }

    public Long getPage()
    {
        return _page;
    }

    public void setPage(Long page)
    {
        this._page = page;
    }

    public String getGuid()
    {
        return _guid;
    }

    public void setGuid(String guid)
    {
        this._guid = guid;
    }

    @XmlTransient
    public List<ExternalObjectData> getExternalObjects()
    {
        return _externalObjects;
    }

    public void setExternalObjects(List<ExternalObjectData> externalObjects)
    {
        this._externalObjects = externalObjects;
    }

    /**
     * Add item query.
     *
     * @param itemQuery
     */
    public SearchQuery add(ItemQuery itemQuery)
    {
        _itemQueries.add(itemQuery);
        // Returning this allows chaining, for example build().add(a).add(b).
        return this;
    }

    /**
     * Gets the default SearchView which can be temporary one or one selected from saved ones
     *
     * @return first SearchView to ensure other SearchViews with isDefaultView attribute set on other than default are ignored
     */
    @XmlTransient
    public SearchView getDefaultSearchView()
    {
        // The result is the first flagged view in the set's iteration order: sorted order in the
        // original, hash order after a clone. If no view is flagged, the result is null.
        for (SearchView sv : getSearchViews()) {
            if (sv.getIsDefaultView()) {
                return sv;
            }
        }
        return null;
    }

    /**
     * sets the Default Search View
     */
    public void setDefaultSearchView(SearchView searchView)
    {
        // The flags are cleared before the new default is flagged. If the order were reversed, a
        // view already in the set would lose the flag it had just been given.
        for (SearchView sv : getSearchViews()) {
            sv.setIsDefaultView(false);
        }
        searchView.setIsDefaultView(true);

        // The view is added only when the set does not already hold it, so passing an existing
        // view only moves the flag.
        if (!this.getSearchViews().contains(searchView)) {
            this.getSearchViews().add(searchView);
        }
    }

    /**
     * Add item queries list.
     *
     * @param itemQueries
     */
    public void add(List<ItemQuery> itemQueries)
    {
        // Unlike add(ItemQuery), this returns nothing. A null list throws NullPointerException
        // from addAll.
        _itemQueries.addAll(itemQueries);
    }

    /**
     * Render expression as SQL.
     */
    public String toSql()
    {
        // With no item queries the result is this placeholder text, not SQL.
        if (_itemQueries.isEmpty()) {
            return "[Empty search query]"; //$NON-NLS-1$
        }

        StringBuilder stringBuilder = new StringBuilder();
        // A newline goes only between entries. For example, two item queries give "A\nB" with no
        // trailing newline.
        for (Iterator<ItemQuery> iterator = _itemQueries.iterator(); iterator
            .hasNext();) {
            ItemQuery item = iterator.next();
            stringBuilder.append(item.toSql());
            if (iterator.hasNext()) {
                stringBuilder.append("\n");
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Checks whether the search query has limited privileges
     *
     * (e.g. hide/delete/share)
     *
     * @param userId
     * @return true if the search query cannot be deleted and/or hidden
     */
    public boolean isDisabled(Long userId)
    {
        // Step 1: check whether user is allowed delete the search view
        return isNotAllowedToBeDeleted(userId) && (_keepsForbiddenConditions || _keepsForbiddenItems);
    }

    /**
     * Does not allow to delete a search view:
     *  (a) when it is a shared search view and
     *  (b) search view's creator ≠ logged in user and
     *  (c) system user is not an administrator
     *
     * @param userId
     */
    public boolean isNotAllowedToBeDeleted(Long userId)
    {
        // A default view is required here. With none, the next line throws NullPointerException.
        SearchView defaultView = getDefaultSearchView();
        // A view with no creator counts as not created by the requester. A null userId never
        // equals the creator's id, so it also fails this test.
        boolean requestorWasTheCreator = defaultView.getCreator() != null && defaultView.getCreator().getId().equals(userId);
        // The result is true only if all three hold. For example, a shared view created by user 5,
        // checked with userId 7 by a non-administrator, gives true.
        return defaultView.getIsShared() && !requestorWasTheCreator && !SystemSessionContext.isUserSystemAdministrator();
    }

    /**
     * Builder pattern
     */
    public static SearchQuery build()
    {
        return new SearchQuery();
    }

    /**
     * Clone this instance
     */
    @Override
    public SearchQuery clone()
    {
        // If CloneNotSupportedException is caught, only a debug line is logged and null is
        // returned.
        SearchQuery searchQuery = null;
        try
        {
            // Object.clone copies field references. The conditions, the sort, group and filtered
            // maps, and the external objects stay shared with the original.
            searchQuery = (SearchQuery) super.clone();

            // A new list of item clones lets the copy add or remove item queries without touching
            // the original's list.
            List<ItemQuery> itemQueries = Lists.newArrayList();
            for (ItemQuery item : getItemQueries())
            {
                itemQueries.add(item.clone());
            }
            searchQuery.setItemQueries(itemQueries);

            //
            // Clone the search views
            //
            Set<SearchView> searchViews = Sets.newHashSet();
            // Each view copy is pointed back at the new query, so the copy's views do not refer to
            // the original.
            for (SearchView searchView : getSearchViews())
            {
                SearchView searchClone = searchView.clone();
                searchClone.setSearchQuery(searchQuery);
                searchViews.add(searchClone);
            }
            searchQuery.setSearchViews(searchViews);
        }
        catch (CloneNotSupportedException ex)
        {
            LOG.debug("clone not supported");
        }
        return searchQuery;
    }

    /**
     * Cloning helper ensuring a null id
     * (+ for sub-entities)
     */
    public SearchQuery cloneWithNullIds()
    {
        SearchQuery searchQuery = null;
        try
        {
            // The id is cleared so the copy is seen as a new record. Item and view copies below
            // get the same treatment.
            searchQuery = (SearchQuery) super.clone();
            searchQuery.setId(null);
            List<ItemQuery> itemQueries = Lists.newArrayList();
            for (ItemQuery item : getItemQueries())
            {
                ItemQuery itemClone = item.clone();
                itemClone.setId(null);
                itemQueries.add(itemClone);
            }
            searchQuery.setItemQueries(itemQueries);

            //
            // Here we clone search views and override their IDs
            //
            Set<SearchView> searchViews = Sets.newHashSet();
            // At this point searchQuery still shares the original's view set from the shallow
            // copy, so this loop reads the original views.
            for (SearchView searchView : searchQuery.getSearchViews())
            {
                SearchView searchViewClone = searchView.cloneWithNullIds();
                searchViewClone.setSearchQuery(searchQuery);
                searchViews.add(searchViewClone);
            }
            searchQuery.setSearchViews(searchViews);

            List<SearchCriteriaCondition> conditions = Lists.newArrayList();
            // Unlike clone, this method replaces the shared condition list with copies whose ids
            // are cleared. The maps and external objects remain shared.
            for (SearchCriteriaCondition searchCondition : searchQuery.getConditions())
            {
                conditions.add(searchCondition.cloneWithNullId());
            }
            searchQuery.setConditions(conditions);
        }
        catch (CloneNotSupportedException ex)
        {
            LOG.debug("clone not supported");
        }
        return searchQuery;
    }
}
