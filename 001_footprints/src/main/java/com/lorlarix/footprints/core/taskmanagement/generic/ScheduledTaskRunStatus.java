/*
 * Lists the states of a task run. Each carries a string id, an English label and a translation
 * key, and NO_STATUS, with id "-1", serves as the fallback.
 */
package com.lorlarix.footprints.core.taskmanagement.generic;

import com.lorlarix.footprints.core.translation.EnumTranslationId;
import com.lorlarix.footprints.core.translation.TranslatableEnum;

public enum ScheduledTaskRunStatus implements TranslatableEnum
{
    @EnumTranslationId("scheduledtaskrunstatus.scheduled")
    SCHEDULED("0", "Scheduled"),
    @EnumTranslationId("scheduledtaskrunstatus.running")
    RUNNING("1", "Running"),
    @EnumTranslationId("scheduledtaskrunstatus.error")
    ERROR("2", "Error"),
    @EnumTranslationId("scheduledtaskrunstatus.done")
    DONE("3", "Done"),
    /**
     * The label is "Resetting", which differs from the constant name RESET_NEXT_RUN.
     */
    @EnumTranslationId("scheduledtaskrunstatus.resetting")
    RESET_NEXT_RUN("4", "Resetting"),
    @EnumTranslationId("scheduledtaskrunstatus.nostatus")
    NO_STATUS("-1", "No Status");
    
    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public String getId()
    {
        return _id;
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        return _label;
    }
    
    /**
     * An unknown or null id returns NO_STATUS instead of null, so callers always get a constant.
     * Example: getById("3") gives DONE, while getById("7") gives NO_STATUS.
     */
    public static ScheduledTaskRunStatus getById(String id)
    {
        for (ScheduledTaskRunStatus status:values())
        {
            if (status.getId().equals(id))
            {
                return status;
            }
        }
        
        return NO_STATUS;
    }

    ScheduledTaskRunStatus(String id, String name)
    {
        _id = id;
        _label = name;
    }
    
    private String _id; //unique identifier
    private String _label; //human readable label
}
