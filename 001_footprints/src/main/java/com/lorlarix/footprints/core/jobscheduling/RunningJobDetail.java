/*
 * Serializable snapshot of one running job: its name, group, timing and whether it is recovering.
 * Setters are package-private, so only classes in this package can fill it. Getters are public for
 * any reader.
 */
package com.lorlarix.footprints.core.jobscheduling;

import java.io.Serializable;
import java.util.Date;

public class RunningJobDetail implements Serializable
{

    /** Serial version UID */
    private static final long serialVersionUID = 3773405208554301887L;
    private String _name;
    private String _groupName;
    /**
     * A primitive long, so it reads 0 until set, unlike the Date fields, which stay null.
     */
    private long _runTime;
    private Date _startTime;
    /**
     * The previous, next and scheduled start times are stored apart from the actual start time,
     * and any of them stays null if never set.
     */
    private Date _previousStartTime;
    private Date _nextStartTime;
    private Date _scheduledStartTime;
    /**
     * Defaults to false and is read back through getIsRecovering rather than an is-prefixed
     * getter.
     */
    private boolean _isRecovering;

    void setName(String name)
    {
        _name = name;
    }

    public String getName()
    {
        return _name;
    }

    void setGroupName(String groupName)
    {
        _groupName = groupName;
    }

    public String getGroupName()
    {
        return _groupName;
    }

    void setRunTime(long runTime)
    {
        _runTime = runTime;
    }

    public long getRunTime()
    {
        return _runTime;
    }

    void setStartTime(Date startTime)
    {
        _startTime = startTime;
    }

    public Date getStartTime()
    {
        return _startTime;
    }

    void setPreviousStartTime(Date previousStartTime)
    {
        _previousStartTime = previousStartTime;
    }

    public Date getPreviousStartTime()
    {
        return _previousStartTime;
    }

    void setNextStartTime(Date nextStartTime)
    {
        _nextStartTime = nextStartTime;
    }

    public Date getNextStartTime()
    {
        return _nextStartTime;
    }

    void setScheduledStartTime(Date scheduledStartTime)
    {
        _scheduledStartTime = scheduledStartTime;
    }

    public Date getScheduledStartTime()
    {
        return _scheduledStartTime;
    }

    void setIsRecovering(boolean isRecovering)
    {
        _isRecovering = isRecovering;
    }

    public boolean getIsRecovering()
    {
        return _isRecovering;
    }
}
