package com.lorlarix.footprints.core.search.query;

import org.joda.time.DateTime;

/**
 * In memory container for the search view and saved search queries<br>
 */
public class SearchQueryView
    extends SearchQuery
{
    /**
     * Serial version UID
     */
    private static final long serialVersionUID = 1658065455902006299L;

    //
    // Private attributes
    //
    private String _searchViewName;
    /**
     * Flattens one search view's fields onto a SearchQuery. Creator and updater are user ids, not
     * user objects, and every Boolean stays null until set.
     */
    private DateTime _dateCreated;
    /**
     * Only the id is held here, so resolving the user is left to the caller.
     */
    private Long _creator;
    private DateTime _dateUpdated;
    private Long _updater;
    /**
     * Nothing defaults these flags. Reading them as boolean while unset throws
     * NullPointerException.
     */
    private Boolean _isShared;
    private Boolean _showInQuickMenu;
    private Boolean _isDefaultView;
    private String _searchViewDescription;
    /**
     * This context belongs to this subclass only; SearchQuery itself has none.
     */
    private String _context;
    private Boolean _orFiltering;

    /**
     * Gets the name of the saved search query
     */
    public String getSearchViewName()
    {
        return _searchViewName;
    }

    /**
     * Sets the name of the saved search query
     *
     */
    public void setSearchViewName(String searchViewName)
    {
        this._searchViewName = searchViewName;
    }

    /**
     * Gets the date on which the search view was created
     */
    public DateTime getDateCreated()
    {
        return _dateCreated;
    }

    /**
     * Sets the date the search view was created
     *
     */
    public void setDateCreated(DateTime dateCreated)
    {

        this._dateCreated = dateCreated;
    }

    /**
     * Gets REFERENCE to the user who created the search view
     */
    public Long getCreator()
    {
        return _creator;
    }

    /**
     * Sets the user who created the search view
     *
     */
    public void setCreator(Long creator)
    {
        this._creator = creator;
    }

    /**
     * Gets the date when the search view was modified
     */
    public DateTime getDateUpdated()
    {
        return _dateUpdated;
    }

    /**
     * Sets the date when the search view was modified
     *
     */
    public void setDateUpdated(DateTime dateUpdated)
    {
        this._dateUpdated = dateUpdated;
    }

    /**
     * Gets REFERENCE to the user who modified the search view
     */
    public Long getUpdater()
    {
        return _updater;
    }

    /**
     * Sets the user who modified the search view
     *
     */
    public void setUpdater(Long updater)
    {
        this._updater = updater;
    }

    /**
     * Gets the flag if the search view is shared or private
     */
    public Boolean getIsShared()
    {
        return _isShared;
    }

    /**
     * Sets the flag if the search view is shared or private
     *
     */
    public void setIsShared(Boolean isShared)
    {
        this._isShared = isShared;
    }

    /**
     * Gets the flag if the search view is shown in the quick links menu
     */
    public Boolean getShowInQuickMenu()
    {
        return _showInQuickMenu;
    }

    /**
     * Sets the flag if the search view is shown in the quick links menu
     *
     */
    public void setShowInQuickMenu(Boolean showInQuickMenu)
    {
        this._showInQuickMenu = showInQuickMenu;
    }

    /**
     * Gets the flag if the search view is default view on the results list.
     */
    public Boolean getIsDefaultView()
    {
        return _isDefaultView;
    }

    /**
     * Sets the flag if the search view is default view on the results list.
     *
     */
    public void setIsDefaultView(Boolean isDefaultView)
    {
        this._isDefaultView = isDefaultView;
    }

    /**
     * Gets the description (e.g. of the search view)
     */
    public String getSearchViewDescription()
    {
        return _searchViewDescription;
    }

    /**
     * Sets the description (e.g. of the search view)
     *
     */
    public void setSearchViewDescription(String searchViewDescription)
    {
        this._searchViewDescription = searchViewDescription;
    }

    /**
     * Gets the context of the saved search query
     */
    public String getContext()
    {
        return _context;
    }

    /**
     * Sets the context of the saved search query
     *
     */
    public void setContext(String context)
    {
        this._context = context;
    }

    public Boolean getOrFiltering()
    {
        return _orFiltering;
    }

    public void setOrFiltering(Boolean orFiltering)
    {
        _orFiltering = orFiltering;
    }
}
