package com.lorlarix.footprints.core.domain.business.calendar.model.hibernate;

/**
 * The kind of calendar a schedule belongs to.
 */
public enum CalType {
    PERSONAL, WORKSPACE
}
