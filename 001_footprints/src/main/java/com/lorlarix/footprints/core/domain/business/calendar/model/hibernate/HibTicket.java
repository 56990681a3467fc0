/*
 * Plain holder of a ticket: its key, the owner's id, the timeout as text, the creation time and
 * the item it belongs to. HibItem.addTicket sets the item, so a ticket added that way points back
 * at its item.
 */
package com.lorlarix.footprints.core.domain.business.calendar.model.hibernate;

import com.lorlarix.footprints.core.domain.business.calendar.model.Item;
import com.lorlarix.footprints.core.domain.business.calendar.model.Ticket;

import org.joda.time.DateTime;

/**
 * An access key on an item (named query HibTicket.getByKey).
 */
public class HibTicket extends BaseModelObject implements Ticket {

    private static final long serialVersionUID = 1L;
    private String _key;
    private Long _ownerId;
    /**
     * Stored as a string with no parsing or checking here.
     */
    private String _timeout;
    private DateTime _created;
    private Item _item;

    @Override
    public String getKey() {
        return _key;
    }

    @Override
    public void setKey(String key) {
        _key = key;
    }

    @Override
    public Long getOwnerId() {
        return _ownerId;
    }

    @Override
    public void setOwnerId(Long ownerId) {
        _ownerId = ownerId;
    }

    @Override
    public String getTimeout() {
        return _timeout;
    }

    @Override
    public void setTimeout(String timeout) {
        _timeout = timeout;
    }

    @Override
    public DateTime getCreated() {
        return _created;
    }

    @Override
    public void setCreated(DateTime created) {
        _created = created;
    }

    @Override
    public Item getItem() {
        return _item;
    }

    @Override
    public void setItem(Item item) {
        // Only the ticket side changes; the item's ticket set is filled only through addTicket.
        _item = item;
    }
}
