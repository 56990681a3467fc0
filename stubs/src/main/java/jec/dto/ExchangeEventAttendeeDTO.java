/*
 * Stand-in for the class of the same name in the "jec" Exchange Web Services client library,
 * which no public registry serves. Written from how this project calls it: only those members.
 */
package jec.dto;

import java.io.Serializable;

public class ExchangeEventAttendeeDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String _displayName;
    private String _displayNameAndEmailStr;
    private String _emailAddr;
    private String _responseType;
    /** EWS attendee kind: 1 required, 2 organizer, 3 optional, 4 resource. */
    private int _type;

    public String getDisplayName() {
        return _displayName;
    }

    public void setDisplayName(String value) {
        _displayName = value;
    }

    public String getDisplayNameAndEmailStr() {
        return _displayNameAndEmailStr;
    }

    public void setDisplayNameAndEmailStr(String value) {
        _displayNameAndEmailStr = value;
    }

    public String getEmailAddr() {
        return _emailAddr;
    }

    public void setEmailAddr(String value) {
        _emailAddr = value;
    }

    public String getResponseType() {
        return _responseType;
    }

    public void setResponseType(String value) {
        _responseType = value;
    }

    public int getType() {
        return _type;
    }

    public void setType(int value) {
        _type = value;
    }
}
