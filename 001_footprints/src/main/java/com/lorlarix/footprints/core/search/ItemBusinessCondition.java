/*
 * Carries Boolean permission and relationship flags for an item, each starting at false and
 * exposed through plain getters and setters. Equality and hashing compare six of the eight flags
 * and leave out _allowedAll and _isOrgUnit. Two conditions that differ only in those two flags are
 * therefore equal and hash alike.
 */
package com.lorlarix.footprints.core.search;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ItemBusinessCondition implements BusinessCondition
{
	public Boolean getAllowedAll() {
        return _allowedAll;
    }
	
	public void setAllowedAll(Boolean allowedAll) {
        _allowedAll = allowedAll;
    }
	
	public Boolean getAllowedToSeeGlobal() {
        return _allowedToSeeGlobal;
    }
	
	public void setAllowedToSeeGlobal(Boolean allowedToSeeGlobal) {
        this._allowedToSeeGlobal = allowedToSeeGlobal;
    }
	
	public Boolean getAssignedToTheUser() {
		return _assignedToTheUser;
	}

	public void setAssignedToTheUser(Boolean assignedToTheUser) {
		_assignedToTheUser = assignedToTheUser;
	}

	public Boolean getAssignedToTheTeam() {
		return _assignedToTheTeam;
	}

	public void setAssignedToTheTeam(Boolean assignedToTheTeam) {
		_assignedToTheTeam = assignedToTheTeam;
	}

	public Boolean getLinkedToContact() {
		return _linkedToContact;
	}

	public void setLinkedToContact(Boolean linkedToContact) {
		_linkedToContact = linkedToContact;
	}

	/**
	 * Returns the org-unit flag as a boxed Boolean, so it gives back null if null was set.
	 */
	public Boolean isOrgUnit() {
		return _isOrgUnit;
	}

	public void setOrgUnit(Boolean isOrgUnit) {
		_isOrgUnit = isOrgUnit;
	}

	public Boolean getSubmitted() {
        return _submitted;
    }
	
	public void setSubmitted(Boolean submitted) {
		_submitted = submitted;
	}
	
	public Boolean getApprover() {
        return _approver;
    }
	
	public void setApprover(Boolean approver) {
        this._approver = approver;
    }

	/**
	 * Uses the same six fields as the private equals. A flag added to one must be added to the
	 * other, or equal objects may hash differently.
	 */
	@Override
	public int hashCode()
    {
		return new HashCodeBuilder().
			append(_assignedToTheUser).
	    	append(_approver).
   	    	append(_assignedToTheTeam).
   	    	append(_linkedToContact).
   	    	append(_submitted).
   	    	append(_allowedToSeeGlobal).
   	    	toHashCode();
    }

	@Override
	public boolean equals(Object obj)
	{
		// && binds tighter than ||, so this returns true for the same reference, or for an
		// ItemBusinessCondition whose flags match. The cast selects the private overload, so the
		// call does not recurse into this method.
		return this == obj || obj instanceof ItemBusinessCondition && equals((ItemBusinessCondition) obj);
	}
    
	/**
	 * Compares the six flags pairwise. A null flag equals only another null, so a flag set to null
	 * does not match one left at false.
	 */
	private boolean equals(ItemBusinessCondition condition)
	{
		return new EqualsBuilder().
			append(_assignedToTheUser, condition._assignedToTheUser).
			append(_approver, condition._approver).
			append(_assignedToTheTeam, condition._assignedToTheTeam).
			append(_linkedToContact, condition._linkedToContact).
			append(_submitted, condition._submitted).
			append(_allowedToSeeGlobal, condition._allowedToSeeGlobal).
			isEquals();
	}

	/**
	 * The fields start at false, but the setters accept null and the getters return it unchanged.
	 */
	private Boolean _allowedAll = false;
	private Boolean _assignedToTheUser = false;
	private Boolean _assignedToTheTeam = false;
	private Boolean _linkedToContact = false;
	private Boolean _isOrgUnit = false;

	private Boolean _submitted = false;
	private Boolean _approver = false;
	private Boolean _allowedToSeeGlobal = false;



}
