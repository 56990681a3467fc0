/*
 * Adds a page number and page size to a DirectActionRequest. Both are primitive ints, so they
 * default to 0.
 */
package com.lorlarix.footprints.core.domain.business.assetmgmt;

public class WindowsServiceRequest extends DirectActionRequest {

    private static final long serialVersionUID = -579821887797776269L;

    private int _pageNumber;
    private int _pageSize;

    public int getPageNumber() {
        return _pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        _pageNumber = pageNumber;
    }

    public int getPageSize() {
        return _pageSize;
    }

    public void setPageSize(int pageSize) {
        _pageSize = pageSize;
    }
}
