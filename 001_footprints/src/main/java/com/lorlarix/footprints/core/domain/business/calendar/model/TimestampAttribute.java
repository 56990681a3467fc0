package com.lorlarix.footprints.core.domain.business.calendar.model;

import org.joda.time.DateTime;

/**
 * An attribute holding a timestamp.
 */
public interface TimestampAttribute extends Attribute {

    DateTime getValue();

    void setValue(DateTime value);
}
