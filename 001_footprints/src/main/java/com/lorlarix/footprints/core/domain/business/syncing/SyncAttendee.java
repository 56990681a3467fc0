/*
 * Package-private contract for one attendee: display name, email, a combined name-and-email
 * string, response type and attendee type. The email is set through setEmailAddress and read
 * through getEmailAddr.
 */
package com.lorlarix.footprints.core.domain.business.syncing;

interface SyncAttendee {
	void setDisplayName(String displayName) ;
	void setDisplayNameAndEmailStr(String displayNameAndEmailStr) ;
	void setEmailAddress(String emailAddress) ;
	void setResponseType(String responseType);
	String getDisplayNameAndEmailStr() ;
	String getDisplayName();
	String getEmailAddr() ;
	String getResponseType();
	AttendeeType getType();
	void setType(AttendeeType attendeeType);
}
