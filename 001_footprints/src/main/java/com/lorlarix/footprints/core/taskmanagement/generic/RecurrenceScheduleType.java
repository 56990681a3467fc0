/*
 * Lists when a task is run: immediately, once at a scheduled time, or only by hand. Each constant
 * carries a numeric id, a display order, an English label and a translation key. Ids run from 0 to
 * 2 and orders from 1 to 3.
 */
package com.lorlarix.footprints.core.taskmanagement.generic;

import com.lorlarix.footprints.core.translation.EnumTranslationId;
import com.lorlarix.footprints.core.translation.TranslatableEnum;

public enum RecurrenceScheduleType implements TranslatableEnum
{
    @EnumTranslationId("scheduletype.immediately")
    IMMEDIATELY(Integer.valueOf(0), Integer.valueOf(1), "Immediately"),
    @EnumTranslationId("scheduletype.scheduled_once")
    SCHEDULED_ONCE(Integer.valueOf(1), Integer.valueOf(2), "Scheduled Once"),
    @EnumTranslationId("scheduletype.manual_only")
    MANUAL_ONLY(Integer.valueOf(2), Integer.valueOf(3), "Manual Only");

    RecurrenceScheduleType(Integer id, Integer order, String name)
    {
        _id = id;
        _order = order;
        _label = name;
    }

    /**
     * Scans values() for an equal id; an unknown or null id returns null. Example: getById(1)
     * gives SCHEDULED_ONCE.
     */
    public static RecurrenceScheduleType getById(Integer id)
    {
        for (RecurrenceScheduleType r : values())
        {
            if ( r.getId().equals( id ) )
            {
                return r;
            }
        }

        return null;
    }

    /**
     * Compares against name(), for example "MANUAL_ONLY"; the label "Manual Only" does not match
     * and yields null.
     */
    public static RecurrenceScheduleType getByName(String nm)
    {
        for (RecurrenceScheduleType r : values())
        {
            if ( r.name().equals( nm ) )
            {
                return r;
            }
        }

        return null;
    }

    @Override
    public Integer getId()
    {
        return _id;
    }

    public Integer getOrder()
    {
        return _order;
    }

    @Override
    public String getName()
    {
        return _label;
    }

    private Integer _id;
    private Integer _order;
    private String _label;
}
