/*
 * Serializable reply holding a list of WindowsEvent entries plus a count and a total, both ints
 * that default to zero.
 */
package com.lorlarix.footprints.core.domain.business.assetmgmt;

import java.io.Serializable;
import java.util.List;

/**
 *
 * WindowsEventResponse  
 * Response object for request to list windows events on a running device
 * 
 */
public class WindowsEventResponse implements Serializable {

    private static final long serialVersionUID = 2058620345522285097L;

    private List<WindowsEvent> _events;
    /**
     * Set independently of the list, so neither count nor total is sure to match its size; the
     * list itself is null until set.
     */
    private int _count;
    private int _total;

    public List<WindowsEvent> getEvents() {
        return _events;
    }

    public void setEvents(List<WindowsEvent> events) {
        this._events = events;
    }

    public int getCount() {
        return _count;
    }

    public void setCount(int count) {
        this._count = count;
    }

    public int getTotal() {
        return _total;
    }

    public void setTotal(int total) {
        this._total = total;
    }

}
