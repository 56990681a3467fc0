/*
 * Describes one recipient of a scheduled task's output and points back to the GenericScheduledTask
 * that owns it. The recipient is given by whichever of its fields are set: user, team,
 * address-book entry, contact item, all-contacts flag or raw e-mail. Nothing here checks that only
 * one of them is set. Equality and hashing use just those six fields, so the task's notification
 * set holds each distinct recipient once.
 */
package com.lorlarix.footprints.core.taskmanagement.generic;

import com.lorlarix.footprints.core.domain.DomainObject;
import com.lorlarix.footprints.core.domain.business.usermanagement.Team;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Class is used to describe a receiver of the report 
 * This can be a user, Team, contact item or one time off e-mail
 * 
 */
public class ScheduledTaskNotification implements DomainObject
{

    private static final long serialVersionUID = 104091033948674227L;
    
    private Long _id; // identifier
    /**
     * Left out of equals and hashCode, so comparing or hashing a notification never calls into the
     * owning task.
     */
    private GenericScheduledTask _scheduledTask; // back pointer to the owning task
    private ApplicationUser _user; // receiving user
    private Team _team; // receiving team 
    private Long _addressBookDefnId; // receiving addressbook entry
    private Long _contactItemId; // receiving contact item for addressbook entry 
    /**
     * Starts as FALSE rather than null, but the setter accepts null, and equals treats null and
     * FALSE as different.
     */
    private Boolean _allContactsFlag = Boolean.FALSE; // indicates that all contact items should receive report
    private String _emailAddress; // raw e-mail address that is not in an addressbook or team
    /**
     * Not part of equals or hashCode, so two notifications that differ only here count as the same
     * recipient.
     */
    private String _contactEmail;

    @Override
    public Long getId()
    {
        return _id;
    }

    public GenericScheduledTask getScheduledTask()
    {
        return _scheduledTask;
    }

    public void setScheduledTask(GenericScheduledTask scheduledTask)
    {
        this._scheduledTask = scheduledTask;
    }

    public Long getAddressBookDefnId()
    {
        return _addressBookDefnId;
    }

    public void setAddressBookDefnId(Long addressBookDefnId)
    {
        this._addressBookDefnId = addressBookDefnId;
    }

    public ApplicationUser getUser()
    {
        return _user;
    }

    public void setUser(ApplicationUser user)
    {
        this._user = user;
    }

    public Team getTeam()
    {
        return _team;
    }

    public void setTeam(Team team)
    {
        this._team = team;
    }

    public Long getContactItemId()
    {
        return _contactItemId;
    }

    public void setContactItemId(Long contactItemId)
    {
        this._contactItemId = contactItemId;
    }

    public Boolean getAllContactsFlag()
    {
        return _allContactsFlag;
    }

    public void setAllContactsFlag(Boolean allContactsFlag)
    {
        this._allContactsFlag = allContactsFlag;
    }

    public String getEmailAddress()
    {
        return _emailAddress;
    }

    public void setEmailAddress(String emailAddress)
    {
        this._emailAddress = emailAddress;
    }
    
    public String getContactEmail()
    {
        return _contactEmail;
    }

    public void setContactEmail(String contactEmails)
    {
        this._contactEmail = contactEmails;
    }
    
    public void setId(Long id)
    {
        _id = id;
    }
    
    @Override
    public int hashCode()
    {
        // Hashes the same six fields that isEquals compares; _id, the back pointer and
        // _contactEmail stay out. These fields are mutable, so changing one while the notification
        // is in a task's HashSet leaves it filed under its old hash.
        HashCodeBuilder hashCode = new HashCodeBuilder();
        hashCode.append( _user )
                .append( _team )
                .append( _addressBookDefnId )
                .append( _contactItemId )
                .append( _allContactsFlag )
                .append( _emailAddress );

        return hashCode.toHashCode();    
    }
    
    @Override
    public boolean equals(Object o)
    {
        if ( o == null )
        {
            return false;
        }
        if ( this == o )
        {
            return true;
        }
        else
        {
            final Class<?> other = o.getClass(); 
            // Exact class match, so an instance of a subclass never equals a plain
            // ScheduledTaskNotification.
            if ( other.equals( getClass() ) )
            {
                ScheduledTaskNotification casted = (ScheduledTaskNotification)o;
                return this.isEquals( casted );
            }
            else
            {
                return false;
            }
        }
    }
    
    private boolean isEquals(ScheduledTaskNotification other)
    {
        EqualsBuilder builder = new EqualsBuilder();
        // User and team are compared through their own equals methods, whatever those test.
        builder.append( getUser(), other.getUser() )
               .append( getTeam(), other.getTeam() )               
               .append( getAddressBookDefnId(), other.getAddressBookDefnId() )
               .append( getContactItemId(), other.getContactItemId() )
               .append( getAllContactsFlag(), other.getAllContactsFlag() )
               .append( getEmailAddress(), other.getEmailAddress() );
        return builder.isEquals();
    }
}
