/*
 * Lists how often a task recurs. Each constant carries a numeric id, a display order, an English
 * label and a translation key. Ids run from 0 to 3 and orders from 1 to 4, so each order is its id
 * plus one.
 */
package com.lorlarix.footprints.core.taskmanagement.generic;

import com.lorlarix.footprints.core.translation.EnumTranslationId;
import com.lorlarix.footprints.core.translation.TranslatableEnum;

public enum RecurrencePeriodType implements TranslatableEnum
{
    @EnumTranslationId("recurrencetype.daily")
    DAILY(Integer.valueOf(0), Integer.valueOf(1), "Daily"),
    @EnumTranslationId("recurrencetype.weekly")
    WEEKLY(Integer.valueOf(1), Integer.valueOf(2), "Weekly"),
    @EnumTranslationId("recurrencetype.monthly")
    MONTHLY(Integer.valueOf(2), Integer.valueOf(3), "Monthly"),
    @EnumTranslationId("recurrencetype.no_recur")
    NO_RECUR(Integer.valueOf(3), Integer.valueOf(4), "No Recurrence");

    RecurrencePeriodType(Integer id, Integer order, String name)
    {
        _id = id;
        _order = order;
        _label = name;
    }

    /**
     * Linear scan over values(); an unknown or null id matches nothing and returns null. Example:
     * getById(2) gives MONTHLY.
     */
    public static RecurrencePeriodType getById(Integer id)
    {
        for (RecurrencePeriodType r : values())
        {
            if ( r.getId().equals( id ) )
            {
                return r;
            }
        }

        return null;
    }

    /**
     * Matches the constant name, such as "NO_RECUR", not the label "No Recurrence"; no match,
     * including null, returns null.
     */
    public static RecurrencePeriodType getByName(String nm)
    {
        for (RecurrencePeriodType r : values())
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

    /**
     * Returns the label, not name(); the two differ, for example NO_RECUR versus "No Recurrence".
     */
    @Override
    public String getName()
    {
        return _label;
    }

    private Integer _id;
    private Integer _order;
    private String _label;
}
