package com.lorlarix.footprints.core.domain.business.calendar.model;

/**
 * How an item belongs to a parent collection: it is owned there, or it is there as an invitee.
 */
public enum RelationType {
    OWNER, INVITEE
}
