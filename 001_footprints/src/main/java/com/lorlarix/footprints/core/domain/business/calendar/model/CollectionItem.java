package com.lorlarix.footprints.core.domain.business.calendar.model;

import java.util.Set;

/**
 * An item that holds other items.
 */
public interface CollectionItem extends Item {

    Set<Item> getChildren();
}
