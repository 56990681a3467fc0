/*
 * Direct action request that adds three int paging fields, count, offset and index, to the
 * inherited session and device fields.
 */
package com.lorlarix.footprints.core.domain.business.assetmgmt;

/**
 *
 * WindowsEventRequest  
 * Request object for list of windows event 
 * 
 */
public class WindowsEventRequest extends DirectActionRequest {

    private static final long serialVersionUID = 4781142650264785267L;

    /**
     * All three default to zero when not set, and no range or sign check is made.
     */
    private int _count;
    private int _offset;
    private int _index;

    public int getOffset() {
        return _offset;
    }

    public void setOffset(int offset) {
        this._offset = offset;
    }

    public int getIndex() {
        return _index;
    }

    public void setIndex(int index) {
        this._index = index;
    }

    public int getCount() {
        return _count;
    }

    public void setCount(int count) {
        this._count = count;
    }

}
