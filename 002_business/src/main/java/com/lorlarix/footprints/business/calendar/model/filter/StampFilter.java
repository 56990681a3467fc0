package com.lorlarix.footprints.business.calendar.model.filter;

import com.lorlarix.footprints.core.domain.business.calendar.model.Stamp;

/**
 * Matches items that carry a stamp of the given type.
 */
public class StampFilter {

    private final Class<? extends Stamp> _stampClass;

    public StampFilter(Class<? extends Stamp> stampClass) {
        _stampClass = stampClass;
    }

    public Class<? extends Stamp> getStampClass() {
        return _stampClass;
    }
}
