/*
 * Adapts an attendee DTO to the SyncAttendee interface by forwarding each property to the wrapped
 * DTO, held by reference so setters change the caller's object; the attendee type is translated
 * between the DTO's integer code and AttendeeType.
 */
package com.lorlarix.footprints.core.domain.business.syncing;

import jec.dto.ExchangeEventAttendeeDTO;

public class ExchangeAttendee extends ExchangeItem implements SyncAttendee {
    private ExchangeEventAttendeeDTO _attendee;

    public ExchangeEventAttendeeDTO getAttendee() {
        return _attendee;
    }

    public ExchangeAttendee(ExchangeEventAttendeeDTO attendee) {
        _attendee = attendee;
    }

    @Override
    public String getDisplayName() {
        return _attendee.getDisplayName();
    }

    @Override
    public String getDisplayNameAndEmailStr() {
        return _attendee.getDisplayNameAndEmailStr();
    }

    @Override
    public String getEmailAddr() {
        return _attendee.getEmailAddr();
    }

    @Override
    public String getResponseType() {
        return _attendee.getResponseType();
    }

    @Override
    public AttendeeType getType() {
        // Maps the integer code, e.g. 2 gives ORGANIZER and 4 gives RESOURCE; codes outside 1 to 4
        // give null.
        return AttendeeType.getAttendeeTypeByEwsId(_attendee.getType());
    }

    @Override
    public void setDisplayName(String diplayName) {
        _attendee.setDisplayName(diplayName);
    }

    @Override
    public void setDisplayNameAndEmailStr(String displayNameAndEmail) {
        _attendee.setDisplayNameAndEmailStr(displayNameAndEmail);
    }

    @Override
    public void setEmailAddress(String emailAddress) {
        _attendee.setEmailAddr(emailAddress);
    }

    @Override
    public void setResponseType(String responseType) {
        _attendee.setResponseType(responseType);
    }

    @Override
    public void setType(AttendeeType type) {
        // Stores the code, e.g. OPTIONAL becomes 3; a null type throws NullPointerException.
        _attendee.setType(type.getEwsId());
    }
}
