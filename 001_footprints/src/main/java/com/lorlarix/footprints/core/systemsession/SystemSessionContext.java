package com.lorlarix.footprints.core.systemsession;

import com.lorlarix.footprints.core.CoreSpringContext;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.security.SecurityTokenUtils;
import com.lorlarix.footprints.core.systempreference.SystemPreferences;
import com.lorlarix.footprints.core.systempreference.SystemPreferencesService;
import com.lorlarix.footprints.infrastructure.utility.common.BootstrapUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.StackUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Provides access to {@link SystemSession} information of current user
 */
public final class SystemSessionContext {

    private static final Log LOG = LogFactory.getLog();

    /**
     * One session per thread. bindSession and unbindSession must be paired, or a reused thread
     * keeps the previous session.
     */
    private static final ThreadLocal<SystemSessionInfo> SESSIONS = new ThreadLocal<>();

    private static SystemSessionService _SystemSessionService;

    /**
     * Looked up from the Spring context on first use unless set beforehand; not synchronized.
     */
    private static SystemSessionService getSystemSessionService() {

        if( _SystemSessionService == null ) {
            _SystemSessionService = CoreSpringContext.getBean( SystemSessionService.class );

        }
        return _SystemSessionService;
    }

    private static SystemPreferencesService _SystemPreferencesService;

    /**
     * Has no setter, so it always comes from the Spring context.
     */
    private static SystemPreferencesService getSystemPreferencesService() {

        if( _SystemPreferencesService == null ) {
            _SystemPreferencesService = CoreSpringContext.getBean( SystemPreferencesService.class );

        }
        return _SystemPreferencesService;
    }

    public static void setSystemSessionService( SystemSessionService systemSessionService ) {

        _SystemSessionService = systemSessionService;
    }

    private SystemSessionContext() {

    }

    /**
     * Returns the current user SystemSession
     *
     * @return the current user SystemSession
     */
    public static SystemSessionInfo getSessionInfo() {

        // Throws rather than returning null. Use hasValidSession or getSessionInfoForValidation
        // when a session may be absent.
        final SystemSessionInfo sessionInfo = SESSIONS.get();

        if( sessionInfo == null ) {
            throw new SystemSessionServiceException( SystemSessionServiceErrorCode.UNITIALIZED_SESSION_CONTEXT );
        }
        return sessionInfo;
    }

    /**
     * @return the current user SystemSession, or null if none is bound
     */
    protected static SystemSessionInfo getSessionInfoForValidation() {

        return SESSIONS.get();
    }

    public static void unbindSession() {

        SESSIONS.remove();
    }

    public static void bindSession( SystemSessionInfo systemSessionInfo ) {

        SESSIONS.set( systemSessionInfo );
    }

    /**
     * Clears the security context and unbinds the current session.
     */
    public static void clearSecurityContext() {

        // Clears Spring Security's context for this thread as well as the bound session.
        SecurityContextHolder.clearContext();
        SystemSessionContext.unbindSession();
    }

    public static void invalidateSession() {

        // Does nothing when no session is bound on this thread.
        final SystemSessionInfo currentSessionInfo = getSessionInfoForValidation();
        if( currentSessionInfo != null ) {
            getSystemSessionService().invalidateSessionAndClearContext( currentSessionInfo );
        }
    }

    public static void invalidateSessionByUserId( final Long userId ) {

        getSystemSessionService().invalidateSessionByUserId( userId );
    }

    public static void invalidateSessionByToken( final String token ) {

        getSystemSessionService().invalidateSessionByToken( token );
    }

    public static void keepSessionActive() {

        getSystemSessionService().keepCurrentSessionActive();
    }

    /**
     * Returns the system locale code.
     *
     * @return the system locale code.
     */
    public static String getSystemLocaleCode() {

        return BootstrapUtils.getSystemLocaleCode();
    }

    /**
     * Returns the users locale code. If the user is not in session, then the system locale code is returned.
     *
     * @return the users locale code, otherwise the system locale code.
     */
    public static String getLocaleCode() {

        final String localeCode;
        // Falls back to the system locale, so messages can still be resolved outside a session.
        if( getSessionInfoForValidation() == null ) {
            LOG.debug( "Could not determine the session locale because session information does not exist." );
            localeCode = getSystemLocaleCode();
        } else {
            localeCode = getSessionInfoForValidation().getLocaleCode();
        }
        return localeCode;
    }

    /**
     * @return returns the date format
     */
    public static String getDateFormat() {

        // getSessionInfo throws when no session is bound. The preferences fallback applies only to
        // a bound session without a user identity.
        final SessionIdentity sessionIdentity = getSessionInfo().getUserIdentity();
        if( sessionIdentity != null ) {
            return sessionIdentity.getDateFormat();
        }

        final SystemPreferences systemPreferences = getSystemPreferencesService().getGeneralPreferences();
        if( systemPreferences != null ) {
            return systemPreferences.getDateFormat();
        }

        return null;

    }

    /**
     * @return the id of the portal being accessed
     */
    public static Long getUserPortalId() {

        final SessionIdentity sessionIdentity = getSessionInfo().getUserIdentity();
        if( sessionIdentity != null ) {
            return sessionIdentity.getPortalId();
        }
        return null;
    }

    /**
     * Returns an entity representing the user which is associated with the user session.
     *
     * @return an entity representing the user which is associated with the user session.
     */
    public static ApplicationUser getUser() {

        final SystemSessionInfo sessionInfo = getSessionInfoForValidation();

        // Returns null for a missing or invalid session instead of throwing.
        if( ( sessionInfo != null ) && sessionInfo.isValid() ) {
            return getSessionInfo().getUser();
        }
        return null;
    }

    /**
     * Returns the user session token.
     *
     * @return the user session token.
     */
    public static String getUserSessionToken() {

        final SystemSessionInfo sessionInfo = getSessionInfoForValidation();

        if( ( sessionInfo != null ) && sessionInfo.isValid() ) {
            return getSessionInfo().getUserSessionToken();
        }
        return null;
    }

    /**
     * @return the user id if associated with a user or the component id if the component
     */
    public static Long getUserIdOrComponentId() {

        final ApplicationUser associatedUser = getUser();
        if( associatedUser != null ) {
            // During impersonation, the audit detail's executing component comes first, then the
            // primary identity's principal, and only then the impersonated user.
            if( isImpersonationSession() ) {
                final SessionAuditDetail auditDetail = getSessionInfo().getSessionAuditDetail();
                if( auditDetail != null ) {
                    return auditDetail.getExecutingComponent().getId();
                }
                final SessionPrincipal principal = getSessionInfo().getPrimaryIdentity().getPrincipal();
                if( principal != null ) {
                    return principal.getId();
                }
            }
            return associatedUser.getId();
        }
        // Without a user, the principal (for example a component) supplies the id. This throws
        // when no session is bound.
        return getSessionInfo().getPrincipal().getId();
    }

    /**
     * @return the login associated with the user or component name if the component
     */
    public static String getUserLoginOrComponentName() {

        final ApplicationUser associatedUser = getUser();
        if( associatedUser != null ) {
            // Unlike getUserIdOrComponentId, the primary identity is not consulted. Without an
            // audit detail, the impersonated user's login is returned.
            if( isImpersonationSession() ) {
                final SessionAuditDetail auditDetail = getSessionInfo().getSessionAuditDetail();
                if( auditDetail != null ) {
                    return auditDetail.getExecutingComponent().getName();
                }
            }
            return associatedUser.getLogin();
        }
        return getSessionInfo().getPrincipal().getLogin();
    }

    /**
     * Checks if the session is associated with a system administrator.
     *
     * @return true if the session is associated with a system administrator
     */
    public static boolean isUserSystemAdministrator() {

        return getSessionInfo().isUserSystemAdministrator();
    }

    /**
     * Checks if the session is associated with a container administrator.
     *
     * @return true if the session is associated with a container administrator
     */
    public static boolean isUserContainerAdministrator() {

        return getSessionInfo().isUserContainerAdministrator();
    }

    /**
     * Checks if the session is associated with an agent administrator.
     *
     * @return true if the session is associated with an agent administrator
     */
    public static boolean isUserAgentAdministrator() {

        return getSessionInfo().isUserAgentAdministrator();
    }

    /**
     * Checks if the session is associated with any type of administrator.
     *
     * @return true if the session is associated with any type of administrator
     */
    public static boolean isUserAnyAdministrator() {

        final SystemSessionInfo sessionInfo = getSessionInfo();
        // True if any one of the three administrator checks holds.
        return sessionInfo.isUserSystemAdministrator() || sessionInfo.isUserContainerAdministrator()
                       || sessionInfo.isUserAgentAdministrator();

    }

    /**
     * Checks is this a mobile user.
     *
     * @return true if the session is associated with a mobile user
     */
    public static boolean isUserMobileUser() {

        return getSessionInfo().isUserMobileUser();
    }

    public static boolean isComponentSession() {

        return getSessionInfo().isComponentSession();
    }

    public static boolean isUserSession() {

        return getSessionInfo().isUserSession();
    }

    public static boolean isBackgroundProcess() {

        return getSessionInfo().isBackgroundProcess();
    }

    public static boolean isGuestUserSession() {

        return getSessionInfo().isGuestUserSession();
    }

    public static boolean isOnBehalfOfSession() {

        return getSessionInfo().isOnBehalfOfSession();
    }

    public static boolean isImpersonationSession() {

        return getSessionInfo().isImpersonationSession();
    }

    /**
     * @return true if there is a valid {@link SystemSession}, false otherwise
     */
    public static boolean hasValidSession() {

        final SystemSessionInfo currentSession = getSessionInfoForValidation();
        return ( currentSession != null ) && currentSession.isValid();
    }

    /**
     * Returns the a System Component, if the System Session is associated with a System Component.
     *
     * @return the a System Component, if the System Session is associated with a System Component.
     */
    public static SystemComponent getComponent() {

        return getSessionInfo().getComponent();
    }

    /**
     * Logout user, invalidating system session
     */
    public static void logout( HttpServletRequest request, HttpServletResponse response ) {

        // Stays "Unknown" in the log if looking up the login fails.
        String userLogin = "Unknown";
        try {
            userLogin = getUserLoginOrComponentName();
            LOG.debug( "Attempting to invalidate System Session for user: {0}", userLogin );
            invalidateSession();
            LOG.debug( "System Session for user {0} was invalidated.", userLogin );
        } catch( final Throwable th ) {
            LOG.debug( "Could not invalidate System Session for user: {0}  - Reason: {1}", userLogin,
                    StackUtils.getStackTrace( th ) );
        }

        SecurityTokenUtils.clearSessionCookie( request, response );
    }
}
