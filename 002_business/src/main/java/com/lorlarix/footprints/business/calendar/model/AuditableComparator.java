package com.lorlarix.footprints.business.calendar.model;

import com.lorlarix.footprints.core.domain.business.calendar.model.Item;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders items by modification date (oldest first, or newest first when reversed); items with the
 * same date are ordered by uid, so distinct items never compare equal.
 */
public class AuditableComparator implements Comparator<Item>, Serializable {

    private static final long serialVersionUID = 1L;
    private final boolean _reverse;

    public AuditableComparator() {
        this(false);
    }

    public AuditableComparator(boolean reverse) {
        _reverse = reverse;
    }

    @Override
    public int compare(Item a, Item b) {
        long timeA = a.getModifiedDate() == null ? 0 : a.getModifiedDate().getMillis();
        long timeB = b.getModifiedDate() == null ? 0 : b.getModifiedDate().getMillis();
        int result = Long.compare(timeA, timeB);
        if (result == 0) {
            result = String.valueOf(a.getUid()).compareTo(String.valueOf(b.getUid()));
        }
        return _reverse ? -result : result;
    }
}
