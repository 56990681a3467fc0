package com.lorlarix.footprints.business.calendar.util;

import java.util.List;

/**
 * Represents a list of objects and the criteria that
 * was used to select them.
 * <p>
 * Implementing classes should be Serializable.
 */
public interface PagedList<T, SortType extends Enum> extends List<T> {

    /**
     * Gets the criteria used to select the data in this page.
     */
    public PageCriteria<SortType> getPageCriteria();
   
    /**
     * Sets the criteria used to select this list.
     */
    public void setPageCriteria(PageCriteria<SortType> pageCriteria);
    
    /** Gets the total number of records returned by the page criteria. */
    public int getTotal();
	
    /**
     * Gets the last page number based on the page size provided by
     * the page criteria and the total number of records.
     */
    public int getLastPageNumber();
    
    /** Sets the total number of records returned by the page criteria. */
    public void setTotal(int total);

    /**
     * Returns the actual list of data provided by this PagedList.
     */
	public List<T> getList();
	
	/**
	 * Replaces the actual list of data provided by this PagedList.
	 */
	public void setList(List<T> items);
}
