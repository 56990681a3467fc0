package com.lorlarix.footprints.core.systemsession;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.core.domain.business.usermanagement.Role;
import com.lorlarix.footprints.core.domain.business.usermanagement.RoleInfo;
import com.lorlarix.footprints.core.domain.business.usermanagement.SystemProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.OwnerId;
import com.lorlarix.footprints.core.security.authentication.UserAuthenticationDetails;

import java.io.Serializable;
import java.util.List;

/**
 * <strong>Abstract Class:</strong> No - <br>
 * <strong>Description:</strong> Hold the identity of the regarding Subject(ApplicationUser, SystemProfile,
 * SystemComponent) and all related Identities details like its roles, preferences. <br>
 */
class SessionIdentity
        implements Serializable {

    /** Generated Serial Version UID */
    private static final long serialVersionUID = -5011868908715226065L;

    /** The {@link SessionPrincipal} of the current session */
    private SessionPrincipal _sessionPrincipal;

    /** Define Roles and its permissions */
    private final List<RoleInfo> _rolesInfo;

    /** Define locale */
    private final String _localeCode;

    /**
     * The portal id specifying the LAST accessed portal. This value is populated ONLY for portal users (Guest or
     * INTERNAL)
     */
    private Long _portalId;

    /** The System Profile username specifying "system profile user" for on behalf of sessions. */
    private String _systemProfileUserName;

    /** System Component who initiated the session */
    private SystemComponent _component;

    /** The user's session token */
    private String _token;

    /** Determines if user is mobile user or not */
    private boolean _isMobileUser;

    /** Shows date format user preference */
    private String _dateFormat;

    /**
     * @return the {@link SessionPrincipal}
     */
    public SessionPrincipal getPrincipal() {

        return this._sessionPrincipal;
    }

    /**
     * @return List of user roles
     */
    public List<RoleInfo> getRolesInfo() {

        // Returns the internal mutable list, so changes made by callers alter this identity's
        // roles.
        return _rolesInfo;
    }

    /**
     * @return the localeCode
     */
    public String getLocaleCode() {

        return _localeCode;
    }

    /**
     * @return the portalId specifying the LAST accessed portal for a PORTAL user. <br>
     *         For non-PORTAL users will return null.
     */
    public Long getPortalId() {

        return _portalId;
    }

    /**
     * @return the {@link SystemProfile#getUsername()} of the system profile associated with any "on behalf of" session.
     *         <br>
     *         Specified value should be used to store system user information.
     */
    public String getSystemProfileUserName() {

        return _systemProfileUserName;
    }

    /**
     * @param portalId
     *            the portalId to set
     */
    public void setPortalId( Long portalId ) {

        this._portalId = portalId;
    }

    /**
     * @return the systemComponent
     */
    public SystemComponent getSystemComponent() {

        return _component;
    }

    /**
     * @return the user session token
     */
    public String getToken() {

        return _token;
    }

    /**
     * @return the isMobileUSer
     */
    public boolean isMobileUser() {

        return _isMobileUser;
    }

    /**
     * @return User date format
     */
    public String getDateFormat() {

        return _dateFormat;
    }

    /**
     * @param user
     *            the ApplicationUser principal
     * @param roles
     *            the list of user assigned roles
     * @param systemProfile
     *            the SystemProfile for which the request is made
     */
    SessionIdentity( ApplicationUser user, List<Role> roles, SystemProfile systemProfile, String token ) {

        // The system profile supplies the locale and the on-behalf-of username. The mobile and
        // date-format preferences are set only here, so component identities keep false and null.
        this( user, null, roles, systemProfile.getLanguage(), systemProfile.getUsername(), token );
        this._isMobileUser = systemProfile.getUseMobileTool();
        this._dateFormat = systemProfile.getDateFormat();
    }

    /**
     * @param component
     *            the System Component initiating the session
     * @param localeCode
     *            the locale code, which all application messages will be loaded against
     */
    SessionIdentity( SystemComponent component, List<Role> roles, String localeCode, String token ) {

        // Component identities have no system profile username.
        this( null, component, roles, localeCode, null, token );
    }

    /**
     * @param user
     *            the application user
     * @param roles
     *            the list of user assigned roles
     * @param localeCode
     *            the locale code, which all application messages will be loaded against
     * @param token
     *            the session token
     */
    private SessionIdentity( ApplicationUser user, SystemComponent component, List<Role> roles, String localeCode,
                            String systemProfileUserName, String token ) {

        // At least one subject is required. Otherwise the principal would stay null and setting
        // its authentication details would fail.
        if( user == null && component == null ) {
            throw new IllegalArgumentException( "user and component parameters cannot be null" );
        }

        UserAuthenticationDetails authenticationDetails = null;
        // If both a user and a component are given, the user wins and the component is ignored.
        if( user != null ) {
            _sessionPrincipal = new SessionPrincipal( user.getId(), user.getLogin() );
            authenticationDetails = new UserAuthenticationDetails( user );
            this._systemProfileUserName = systemProfileUserName;
        } else if( component != null ) {
            _component = component;
            _sessionPrincipal = new SessionPrincipal( component.getId(), component.getName() );
            authenticationDetails = new UserAuthenticationDetails( component.getName() );
        }
        _sessionPrincipal.setUserAuthenticationDetails( authenticationDetails );

        // Loop through the roles and create role permissions
        _rolesInfo = Lists.newArrayList();
        // roles must not be null. An empty list gives no role info and leaves the portal id null.
        for( Role role : roles ) {

            // Create RoleInfo class object
            RoleInfo roleInfo = new RoleInfo( role );
            _rolesInfo.add( roleInfo );

            // If the role definition id is in tenant partition, than the default portal id to is taken from the role
            // entity.
            boolean isSystem = OwnerId.TENANT_PARTITION.getId().equals( role.getDefinitionId() );
            // When several roles are in the tenant partition, the last one in list order sets the
            // portal id, possibly to null.
            if( isSystem ) {

                Long portalId = role.getDefaultPortalId();
                _portalId = portalId;
            }
        }
        this._localeCode = localeCode;
        this._token = token;
    }
}
