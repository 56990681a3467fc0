/*
 * Declares the session service's operations. These create user, guest and impersonation sessions,
 * look sessions up by token or user id, and invalidate them singly, in bulk or with the context
 * cleared or the parent restored. Others keep the current session active, mark or force permission
 * updates, load a session from an HTTP request into a Spring SecurityContext, run callbacks under
 * a component, on-behalf-of or impersonation context, and read or save configuration.
 */
package com.lorlarix.footprints.core.systemsession;

import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.infrastructure.framework.component.ApplicationService;
import com.lorlarix.footprints.infrastructure.framework.error.DefaultServiceException;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.context.SecurityContext;

/**
 * The exception class is named as a string, so this value must change if that class is moved or
 * renamed.
 */
@DefaultServiceException("com.lorlarix.footprints.core.systemsession.SystemSessionServiceException")
public interface SystemSessionService extends ApplicationService {
   /**
    * Interface fields are implicitly public static final, so every implementation shares this one
    * value.
    */
   final String USER_SESSION_CREATE_CODE = "__USER_SESSION__";

   SystemSessionInfo createUserSession(ApplicationUser permissionsPublicUser);

   SystemSessionInfo createGuestSession(SystemComponent component);

   SystemSessionInfo createImpersonationSession(Long userId);

   /**
    * The overload without a SessionAuditDetail takes only the user id, so any audit detail has to
    * be passed through this variant.
    */
   SystemSessionInfo createImpersonationSession(Long userId, SessionAuditDetail sessionAuditDetail);

   void keepCurrentSessionActive();

   void markUserSessionsPermissionsAsStale();

   void forceCurrentUserSessionPermissionsUpdate();

   SystemSessionInfo getSessionInfoByToken(String token);

   SystemSessionInfo getSessionInfoByUserId(Long userId);

   List<SystemSessionInfo> findUserSessions();

   List<SystemSessionInfo> getSessions();

   void invalidateSessionByUserId(Long userId);

   void invalidateSessionsByUserIds(List<Long> userIds);

   void invalidateSessionByToken(String sessionToken);

   void invalidateSession(SystemSessionInfo systemSessionInfo);

   void invalidateSessionAndClearContext(SystemSessionInfo systemSessionInfo);

   /**
    * Pairs with SystemSessionInfo.hasParentSession and getParentSessionInfo, which expose the
    * session that a wrapping session points to.
    */
   void invalidateSessionAndRestoreParentSession(SystemSessionInfo systemSessionInfo);

   SecurityContext loadSystemSession(HttpServletRequest request, HttpServletResponse response);

   <T> T executeWithComponentContext(SystemComponent component, SessionContextExecutionCallback<T> executionCallback);

   <T> T executeWithOnBehalfOfContext(Long userId, SessionContextExecutionCallback<T> executionCallback);

   <T> T executeWithOnBehalfOfContext(SystemComponent component, Long userId,
         SessionContextExecutionCallback<T> executionCallback);

   <T> T executeWithImpersonationContext(Long userId, SessionContextExecutionCallback<T> executionCallback);

   <T> T executeWithImpersonationContext(Long userId, SessionAuditDetail sessionAuditDetail,
         SessionContextExecutionCallback<T> executionCallback);

   /**
    * Pairs with saveConfigurationInfo below, which takes the same SystemSessionConfigurationInfo
    * type.
    */
   SystemSessionConfigurationInfo getConfigurationInfo();

   void saveConfigurationInfo(SystemSessionConfigurationInfo configurationInfo);
}
