package com.lorlarix.footprints.business.calendar.util;

/**
 * How a paged list is cut into pages: the page size (-1 for one page with everything), for lists
 * sorted by SortType.
 */
public class PageCriteria<SortType> {

    private int _pageSize = -1;

    public int getPageSize() {
        return _pageSize;
    }

    public void setPageSize(int pageSize) {
        _pageSize = pageSize;
    }
}
