package com.lorlarix.footprints.core.systemsession;

import com.lorlarix.footprints.core.CoreSpringContext;

/**
 * Static utility class to perform specific context actions
 */
public final class SessionContextExecutionCallbackUtils {

    private static SystemSessionService _SystemSessionService;

    /**
     * Looked up from the Spring context on first use, unless a service was set beforehand. Not
     * synchronized, so concurrent first calls may each fetch the bean.
     */
    private static SystemSessionService getSessionService() {

        if( _SystemSessionService == null ) {
            _SystemSessionService = CoreSpringContext.getBean( SystemSessionService.class );

        }
        return _SystemSessionService;
    }

    /**
     * Replaces the looked-up service. Once set, the Spring context is no longer consulted.
     */
    public static void setSystemSessionService( SystemSessionService systemSessionService ) {

        _SystemSessionService = systemSessionService;
    }

    private SessionContextExecutionCallbackUtils() {

    }

    /**
     * To execute some action(denoted by callback) under the given System Component context.
     */
    public static <T> T executeWithComponentContext( SystemComponent component,
            SessionContextExecutionCallback<T> callback ) {

        return getSessionService().executeWithComponentContext( component, callback );
    }

    /**
     * To execute some action(denoted by callback) on the behalf of the onBehalfOf Session.
     */
    public static <T> T executeWithOnBehalfOfContext( Long onBehalfOfUserId,
            SessionContextExecutionCallback<T> callback ) {

        return getSessionService().executeWithOnBehalfOfContext( onBehalfOfUserId, callback );
    }

    /**
     * Same as the two-argument form, but it also records the component that initiated the
     * on-behalf-of work.
     */
    public static <T> T executeWithOnBehalfOfContext( SystemComponent initiatingComponent, Long onBehalfOfUserId,
            SessionContextExecutionCallback<T> callback ) {

        return getSessionService().executeWithOnBehalfOfContext( initiatingComponent, onBehalfOfUserId, callback );
    }

    /**
     * To execute some action(denoted by callback) under impersonation session.
     */
    public static <T> T executeWithImpersonationContext( Long userIdBeingImpersonated,
            SessionContextExecutionCallback<T> callback ) {

        return getSessionService().executeWithImpersonationContext( userIdBeingImpersonated, callback );
    }

    /**
     * To execute some action(denoted by callback) under impersonation session.
     * Allows to add audit details(i.e. executing system component)
     */
    public static <T> T executeWithImpersonationContext( Long userIdBeingImpersonated,
            SessionAuditDetail sessionAuditDetail, SessionContextExecutionCallback<T> callback ) {

        return getSessionService().executeWithImpersonationContext( userIdBeingImpersonated, sessionAuditDetail,
                callback );
    }
}
