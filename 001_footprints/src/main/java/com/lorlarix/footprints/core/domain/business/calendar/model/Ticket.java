/*
 * Declares an access key on an item: the key, its owner id, a timeout kept as text, its creation
 * time and the item it is attached to.
 */
package com.lorlarix.footprints.core.domain.business.calendar.model;

import org.joda.time.DateTime;

/**
 * An access key granted on an item.
 */
public interface Ticket {

    String getKey();

    void setKey(String key);

    Long getOwnerId();

    void setOwnerId(Long ownerId);

    String getTimeout();

    void setTimeout(String timeout);

    DateTime getCreated();

    void setCreated(DateTime created);

    Item getItem();

    void setItem(Item item);
}
