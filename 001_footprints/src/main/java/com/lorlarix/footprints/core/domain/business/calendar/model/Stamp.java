package com.lorlarix.footprints.core.domain.business.calendar.model;

/**
 * A set of properties that is attached to an item and stored in its attributes.
 */
public interface Stamp {

    Item getItem();

    void setItem(Item item);
}
