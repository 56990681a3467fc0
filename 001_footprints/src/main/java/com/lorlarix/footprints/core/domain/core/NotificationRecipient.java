/*
 * Mutable record of one recipient contact for a Notification, with a retry count, scheduled and
 * completed times, and a status. Every field has a public getter and setter and no validation. The
 * class does not override equals or hashCode, so two instances are equal only when they are the
 * same object.
 */
package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.domain.DomainObject;
import com.lorlarix.footprints.core.domain.business.notification.NotificationRecipientStatusType;

import org.joda.time.DateTime;

public class NotificationRecipient
    implements DomainObject
{
    private static final long serialVersionUID = 5173715544641747797L;

    private Long _id;

    @Override
    public Long getId()
    {
        return _id;
    }

    /**
     * Takes a primitive long, which is boxed into the Long field. A caller can set an id through
     * this method but cannot reset it to null; getId returns null until this is called.
     */
    public void setId(long id)
    {
        _id = id;
    }

    private Notification _notification;

    public Notification getNotification()
    {
        return _notification;
    }

    public void setNotification(Notification notification)
    {
        _notification = notification;
    }

    private String _recipientContact;

    public String getRecipientContact()
    {
        return _recipientContact;
    }

    public void setRecipientContact(String recipientContact)
    {
        _recipientContact = recipientContact;
    }

    /**
     * Starts at 0 and changes only through setRetriesCount.
     */
    private int _retriesCount;

    public int getRetriesCount()
    {
        return _retriesCount;
    }

    public void setRetriesCount(int retriesCount)
    {
        _retriesCount = retriesCount;
    }

    private DateTime _scheduledDate;

    public DateTime getScheduledDate()
    {
        return _scheduledDate;
    }

    public void setScheduledDate(DateTime scheduledDate)
    {
        _scheduledDate = scheduledDate;
    }

    /**
     * Stays null until setCompletedDate is called. Nothing here links it to the status field.
     */
    private DateTime _completedDate;

    public DateTime getCompletedDate()
    {
        return _completedDate;
    }

    public void setCompletedDate(DateTime completedDate)
    {
        _completedDate = completedDate;
    }

    private NotificationRecipientStatusType _status;

    public NotificationRecipientStatusType getStatus()
    {
        return _status;
    }

    public void setStatus(NotificationRecipientStatusType status)
    {
        _status = status;
    }
}
