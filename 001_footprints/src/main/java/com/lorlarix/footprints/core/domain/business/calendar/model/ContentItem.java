package com.lorlarix.footprints.core.domain.business.calendar.model;

/**
 * An item that is content (not a collection).
 */
public interface ContentItem extends Item {
}
