package com.lorlarix.footprints.core.systemsession;

import com.lorlarix.footprints.core.domain.DomainObject;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;

import org.joda.time.DateTime;

/**
 * Entity representing system session of some subject(i.e. agent user,customer user, component)
 */
public class SystemSession
        implements DomainObject {

    /** Generated Serial Version UID */
    private static final long serialVersionUID = 4973209269297799726L;

    /** Delete by session token. */
    public static final String DELETE_BY_TOKEN = "SystemSession.deleteSessionByToken";

    /** Delete by user id. */
    public static final String DELETE_BY_USER_ID = "SystemSession.deleteSessionByUserId";

    /** Delete sessions. */
    public static final String DELETE_SESSIONS = "SystemSession.deleteSessions";

    /** Delete list of sessions by tokens. */
    public static final String DELETE_SESSION_BY_TOKENS = "SystemSession.deleteSessionsByTokens";

    /** The Session id. */
    private Long _id;

    /** The Session token. */
    private String _token;

    /** The application user for which session is generated(applicable for USER session). */
    private ApplicationUser _applicationUser;

    /** Indicates whether the session user is logged in or not. */
    private boolean _isLoggedIn;

    /** System session create time. */
    private DateTime _createTime;

    /** System session last accessed time. */
    private DateTime _lastAccessedTime;

    /** The system session type(user,component,service ticket, user on behalf of etc). */
    private SystemSessionType _sessionType;

    @Override
    public Long getId() {

        return _id;
    }

    /**
     * @param id
     *            the sessionId to set
     */
    void setId( Long id ) {

        // Setters are package-private, so session state changes only from within this package.
        this._id = id;
    }

    /**
     * @return the token
     */
    public String getToken() {

        return _token;
    }

    /**
     * Sets the token
     * 
     * @param token
     *            the token to set
     */
    void setToken( String token ) {

        this._token = token;

    }

    /**
     * @return the application user
     */
    public ApplicationUser getApplicationUser() {

        return _applicationUser;
    }

    void setApplicationUser( ApplicationUser user ) {

        this._applicationUser = user;
    }

    void setLoggedIn( boolean isLoggedIn ) {

        this._isLoggedIn = isLoggedIn;
    }

    /**
     * @return the isLoggedIn
     */
    public boolean isLoggedIn() {

        return _isLoggedIn;
    }

    /**
     * @return the createTime
     */
    public DateTime getCreateTime() {

        return _createTime;
    }

    /**
     * @param createTime
     *            the createTime to set
     */
    void setCreateTime( DateTime createTime ) {

        this._createTime = createTime;
    }

    /**
     * @return the lastAccessedTime
     */
    public DateTime getLastAccessedTime() {

        return _lastAccessedTime;
    }

    /**
     * @param lastAccessedTime
     *            The lastAccessedTime to set
     */
    void setLastAccessedTime( DateTime lastAccessedTime ) {

        this._lastAccessedTime = lastAccessedTime;
    }

    /**
     * @return the sessionType
     */
    public SystemSessionType getSessionType() {

        return _sessionType;
    }

    /**
     * Sets the session type
     * 
     * @param sessionType
     *            the sessionType
     */
    void setSessionType( SystemSessionType sessionType ) {

        this._sessionType = sessionType;
    }

    /**
     * @param token
     * @param applicationUser
     *            the application user
     * @param createTime
     * @param sessionType
     */
    SystemSession( String token, ApplicationUser applicationUser, DateTime createTime,
            SystemSessionType sessionType ) {

        // Only USER sessions require an application user. Component and other session types may
        // pass null.
        if( applicationUser == null && sessionType == SystemSessionType.USER ) {
            throw new IllegalArgumentException( "ApplicationUser is not specified for SystemSessionType.USER!" );
        }
        this._token = token;
        this._applicationUser = applicationUser;
        // A new session starts logged in.
        this._isLoggedIn = true;

        this._createTime = createTime;
        // The last access time starts equal to the creation time.
        this._lastAccessedTime = createTime;

        this._sessionType = sessionType;
    }

    /**
     * @param user
     *            the ApplicationUser for which the user is created
     * @param token
     *            the session token
     * @param createTime
     *            when System Session is created
     */
    SystemSession( ApplicationUser user, String token, DateTime createTime ) {

        // Shortcut for a USER session, so user must be non-null or the delegated check throws.
        this( token, user, createTime, SystemSessionType.USER );
    }

    /**
     * Leaves every field unset: not logged in, with null token, times and session type.
     */
    SystemSession() {

    }
}
