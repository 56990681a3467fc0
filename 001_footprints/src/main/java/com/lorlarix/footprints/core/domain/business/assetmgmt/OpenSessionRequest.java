/*
 * Carries a user name and password on top of a DirectActionRequest, with plain getters and
 * setters.
 */
package com.lorlarix.footprints.core.domain.business.assetmgmt;

public class OpenSessionRequest extends DirectActionRequest {

    private static final long serialVersionUID = 2432141723506781537L;

    private String _user;
    private String _password;

    public String getUser() {
        return _user;
    }

    public void setUser(String user) {
        _user = user;
    }

    public String getPassword() {
        return _password;
    }

    public void setPassword(String password) {
        _password = password;
    }
}
