package com.lorlarix.footprints.core.systemsession;

import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.security.authentication.UserAuthenticationDetails;

import java.io.Serializable;

/**
 * Identifies the subject of a session by id and login. For a component these are the component's
 * id and name.
 */
public final class SessionPrincipal
        implements Serializable {

    /** Generated Serial Version UID */
    private static final long serialVersionUID = -7153625588836884138L;

    private final String _login;
    private final Long _id;
    private UserAuthenticationDetails _userAuthenticationDetails;

    public String getLogin() {

        return _login;
    }

    public Long getId() {

        return _id;
    }

    UserAuthenticationDetails getUserAuthenticationDetails() {

        return _userAuthenticationDetails;
    }

    void setUserAuthenticationDetails( UserAuthenticationDetails userAuthenticationDetails ) {

        this._userAuthenticationDetails = userAuthenticationDetails;
    }

    /**
     * Throws NullPointerException while no authentication details are set, as after the
     * two-argument constructor until setUserAuthenticationDetails is called.
     */
    public ApplicationUser getApplicationUser() {

        return _userAuthenticationDetails.getApplicationUser();
    }

    /**
     * Sets the ids and the authentication details.
     *
     * @param id
     *            the principal id
     * @param login
     *            the principal login
     * @param userAuthenticationDetails
     *            the UserAuthenticationDetails
     */
    public SessionPrincipal( Long id, String login, UserAuthenticationDetails userAuthenticationDetails ) {

        this._id = id;
        this._login = login;
        this._userAuthenticationDetails = userAuthenticationDetails;
    }

    /**
     * Sets only the ids.
     *
     * @param id
     *            the principal id
     * @param login
     *            the principal login
     */
    public SessionPrincipal( Long id, String login ) {

        this._id = id;
        this._login = login;
    }
}
