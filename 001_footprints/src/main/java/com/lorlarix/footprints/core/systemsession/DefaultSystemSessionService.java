/*
 * Keeps the live sessions in a token-keyed map and binds one session to the current thread in
 * SystemSessionContext. The same session is also set as Spring Security's authentication. User
 * sessions also get a persisted SystemSession row, which is removed again when the session ends.
 * Guest and impersonation sessions are kept in the map only. Component and on-behalf-of sessions
 * are temporary: they are bound only for the duration of a callback, and the previously bound
 * session is then restored. Ending any session removes it from the map, releases its locks and
 * invalidates it. The session manager calls terminateExpiredSessions to sweep expired entries.
 */
package com.lorlarix.footprints.core.systemsession;

import com.lorlarix.footprints.core.dataaccess.DataAccessService;
import com.lorlarix.footprints.core.dataaccess.QueryExecutionCriteria;
import com.lorlarix.footprints.core.dataaccess.SkipTransactionalAdvice;
import com.lorlarix.footprints.core.dataaccess.lock.LockService;
import com.lorlarix.footprints.core.domain.business.usermanagement.Role;
import com.lorlarix.footprints.core.domain.business.usermanagement.SystemProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.security.SecurityTokenUtils;
import com.lorlarix.footprints.core.systemconfiguration.OwnerId;
import com.lorlarix.footprints.core.systemconfiguration.SystemConfigurableObjectService;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.infrastructure.utility.common.BootstrapUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.joda.time.DateTime;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * System sessions: the live sessions by token (user, guest, impersonation), the thread's bound session in
 * {@link SystemSessionContext}, and a {@link SystemSession} row for each user session.
 */
@Service
public class DefaultSystemSessionService implements SystemSessionService {

    /** Milliseconds per minute (the configured timeouts are in minutes). */
    private static final long MILLIS_PER_MINUTE = 60000L;

    /** Live sessions by token. */
    private final Map<String, SystemSessionInfo> _sessions = new ConcurrentHashMap<>();

    @Autowired
    private DataAccessService _dataAccessService;

    @Autowired
    private SystemTimeService _systemTimeService;

    @Autowired
    private SystemConfigurableObjectService _systemConfigurableObjectService;

    /**
     * Resolved through ObjectProvider at each call instead of injected directly, so these services
     * are fetched only when first used.
     */
    @Autowired
    private ObjectProvider<UserManagementService> _userManagementService;

    @Autowired
    private ObjectProvider<LockService> _lockService;

    /**
     * Refuses to start over any valid session already bound to the thread, with an error code
     * chosen by that session's type. An invalid bound session is simply replaced.
     */
    @Override
    @Transactional
    public SystemSessionInfo createUserSession(final ApplicationUser permissionsPublicUser) {
        Validate.notNull(permissionsPublicUser, "user is null");
        final SystemSessionInfo current = SystemSessionContext.getSessionInfoForValidation();
        if (current != null && current.isValid()) {
            switch (current.getSessionType()) {
            case GUEST_USER:
                throw new SystemSessionServiceException(SystemSessionServiceErrorCode.CREATE_USER_SESSION_OVER_EXISTING_GUEST_SESSION);
            case USER:
                throw new SystemSessionServiceException(SystemSessionServiceErrorCode.CREATE_USER_SESSION_OVER_EXISTING_USER_SESSION);
            case IMPERSONATION:
                throw new SystemSessionServiceException(SystemSessionServiceErrorCode.CREATE_USER_SESSION_OVER_EXISTING_IMPERSONATION_SESSION);
            default:
                throw new SystemSessionServiceException(SystemSessionServiceErrorCode.CREATE_USER_SESSION_OVER_EXISTING_COMPONENT_SESSION);
            }
        }
        final DateTime now = _systemTimeService.getCurrentUtcDateTime();
        final String token = newToken();
        final SystemSessionInfo info = new SystemSessionInfo(token, now, SystemSessionType.USER,
                toMillis(getConfigurationInfo().getUserSessionTimeout()));
        info.setPrimaryIdentity(createUserIdentity(permissionsPublicUser.getId(), token));
        // Only user sessions get a database row. The invalidate methods delete that row by token
        // or by user id.
        _dataAccessService.persist(new SystemSession(permissionsPublicUser, token, now));
        _sessions.put(token, info);
        // Binding last means the thread only sees the session once it is registered in the map.
        bind(info);
        return info;
    }

    @Override
    public SystemSessionInfo createGuestSession(final SystemComponent component) {
        Validate.notNull(component, "component is null");
        if (component.getSessionType() != SystemSessionType.GUEST_USER) {
            throw new SystemSessionServiceException(SystemSessionServiceErrorCode.INVALID_GUEST_COMPONENT);
        }
        final SystemSessionInfo current = SystemSessionContext.getSessionInfoForValidation();
        if (current != null && current.isValid()) {
            switch (current.getSessionType()) {
            case GUEST_USER:
                throw new SystemSessionServiceException(SystemSessionServiceErrorCode.CREATE_GUEST_SESSION_OVER_EXISTING_GUEST_SESSION);
            case USER:
                throw new SystemSessionServiceException(SystemSessionServiceErrorCode.CREATE_GUEST_SESSION_OVER_EXISTING_USER_SESSION);
            case IMPERSONATION:
                throw new SystemSessionServiceException(SystemSessionServiceErrorCode.CREATE_GUEST_SESSION_OVER_EXISTING_IMPERSONATION_SESSION);
            default:
                throw new SystemSessionServiceException(SystemSessionServiceErrorCode.CREATE_GUEST_SESSION_OVER_EXISTING_COMPONENT_SESSION);
            }
        }
        final String token = newToken();
        final SystemSessionInfo info = new SystemSessionInfo(token, _systemTimeService.getCurrentUtcDateTime(),
                SystemSessionType.GUEST_USER, toMillis(getConfigurationInfo().getGuestUserSessionTimeout()));
        info.setPrimaryIdentity(new SessionIdentity(component, Collections.<Role>emptyList(),
                BootstrapUtils.getSystemLocaleCode(), token));
        _sessions.put(token, info);
        bind(info);
        return info;
    }

    @Override
    public SystemSessionInfo createImpersonationSession(final Long userId) {
        return createImpersonationSession(userId, null);
    }

    /**
     * Unlike user and guest sessions, this may start over a valid component session (the default
     * branch only breaks). In that case the component session becomes the parent. A bound session
     * is linked as parent even when it is already invalid. No timeout is given to the session.
     */
    @Override
    public SystemSessionInfo createImpersonationSession(final Long userId, final SessionAuditDetail sessionAuditDetail) {
        Validate.notNull(userId, "userId is null");
        final SystemSessionInfo current = SystemSessionContext.getSessionInfoForValidation();
        if (current != null && current.isValid()) {
            switch (current.getSessionType()) {
            case GUEST_USER:
                throw new SystemSessionServiceException(SystemSessionServiceErrorCode.CREATE_IMPERSONATION_SESSION_OVER_EXISTING_GUEST_SESSION);
            case USER:
                throw new SystemSessionServiceException(SystemSessionServiceErrorCode.CREATE_IMPERSONATION_SESSION_OVER_EXISTING_USER_SESSION);
            case IMPERSONATION:
                throw new SystemSessionServiceException(SystemSessionServiceErrorCode.CREATE_IMPERSONATION_SESSION_OVER_EXISTING_IMPERSONATION_SESSION);
            default:
                break;
            }
        }
        final String token = newToken();
        final SystemSessionInfo info = new SystemSessionInfo(token, _systemTimeService.getCurrentUtcDateTime(),
                SystemSessionType.IMPERSONATION, null);
        info.setPrimaryIdentity(createUserIdentity(userId, token));
        info.setSessionAuditDetail(sessionAuditDetail);
        if (current != null) {
            info.setParentSessionInfo(current);
        }
        _sessions.put(token, info);
        bind(info);
        return info;
    }

    @Override
    public void keepCurrentSessionActive() {
        final SystemSessionInfo current = SystemSessionContext.getSessionInfo();
        validate(current);
        current.setLastAccessedTime(Long.valueOf(_systemTimeService.getTimeMillis()));
    }

    @Override
    public void markUserSessionsPermissionsAsStale() {
        for (final SystemSessionInfo info : _sessions.values()) {
            if (info.isUserSession() || info.isImpersonationSession()) {
                info.setPermissionsAsStale(true);
            }
        }
    }

    @Override
    public void forceCurrentUserSessionPermissionsUpdate() {
        final SystemSessionInfo current = SystemSessionContext.getSessionInfo();
        final SessionIdentity userIdentity = current.getUserIdentity();
        if (userIdentity != null) {
            current.setPrimaryIdentity(createUserIdentity(userIdentity.getPrincipal().getId(), current.getToken()));
            current.setPermissionsAsStale(false);
        }
    }

    @Override
    public SystemSessionInfo getSessionInfoByToken(final String token) {
        final SystemSessionInfo info = token == null ? null : _sessions.get(token);
        if (info == null) {
            return null;
        }
        if (info.isExpired(Long.valueOf(_systemTimeService.getTimeMillis()))) {
            invalidateSession(info);
            return null;
        }
        return info;
    }

    @Override
    public SystemSessionInfo getSessionInfoByUserId(final Long userId) {
        for (final SystemSessionInfo info : _sessions.values()) {
            if (info.isUserSession() && info.isValid() && userId != null
                && userId.equals(info.getPrincipal().getId())) {
                return info;
            }
        }
        return null;
    }

    @Override
    public List<SystemSessionInfo> findUserSessions() {
        final List<SystemSessionInfo> userSessions = new ArrayList<>();
        for (final SystemSessionInfo info : _sessions.values()) {
            if (info.isUserSession() && info.isValid()) {
                userSessions.add(info);
            }
        }
        return userSessions;
    }

    @Override
    public List<SystemSessionInfo> getSessions() {
        return new ArrayList<>(_sessions.values());
    }

    @Override
    @Transactional
    public void invalidateSessionByUserId(final Long userId) {
        // Iterates over a copy because dropSession removes entries from the map.
        for (final SystemSessionInfo info : new ArrayList<>(_sessions.values())) {
            if ((info.isUserSession() || info.isImpersonationSession()) && userId.equals(info.getPrincipal().getId())) {
                dropSession(info);
            }
        }
        // Deletes the user's rows even when no live session was found, so stored sessions are
        // removed too.
        _dataAccessService.executeNamedQueryUpdate(SystemSession.DELETE_BY_USER_ID, criteria("userId", userId));
    }

    @Override
    @Transactional
    public void invalidateSessionsByUserIds(final List<Long> userIds) {
        for (final Long userId : userIds) {
            invalidateSessionByUserId(userId);
        }
    }

    @Override
    @Transactional
    public void invalidateSessionByToken(final String sessionToken) {
        // The row delete below runs whether or not a live session had this token.
        final SystemSessionInfo info = _sessions.get(sessionToken);
        if (info != null) {
            dropSession(info);
        }
        _dataAccessService.executeNamedQueryUpdate(SystemSession.DELETE_BY_TOKEN, criteria("token", sessionToken));
    }

    @Override
    @Transactional
    public void invalidateSession(final SystemSessionInfo systemSessionInfo) {
        Validate.notNull(systemSessionInfo, "systemSessionInfo is null");
        final String token = systemSessionInfo.getToken();
        dropSession(systemSessionInfo);
        if (systemSessionInfo.isUserSession()) {
            _dataAccessService.executeNamedQueryUpdate(SystemSession.DELETE_BY_TOKEN, criteria("token", token));
        }
    }

    @Override
    @Transactional
    public void invalidateSessionAndClearContext(final SystemSessionInfo systemSessionInfo) {
        invalidateSession(systemSessionInfo);
        SystemSessionContext.clearSecurityContext();
    }

    @Override
    @Transactional
    public void invalidateSessionAndRestoreParentSession(final SystemSessionInfo systemSessionInfo) {
        // The parent is read before invalidation so it can be rebound afterwards. Without a
        // parent, the thread is left with no session.
        final SystemSessionInfo parent = systemSessionInfo.getParentSessionInfo();
        invalidateSession(systemSessionInfo);
        if (parent != null) {
            bind(parent);
        } else {
            SystemSessionContext.clearSecurityContext();
        }
    }

    @Override
    public SecurityContext loadSystemSession(final HttpServletRequest request, final HttpServletResponse response) {
        final String token = SecurityTokenUtils.getSessionToken(request);
        final SystemSessionInfo info = StringUtils.isBlank(token) ? null : getSessionInfoByToken(token);
        if (info == null) {
            SystemSessionContext.clearSecurityContext();
            if (StringUtils.isNotBlank(token)) {
                SecurityTokenUtils.clearSessionCookie(request, response);
            }
            return SecurityContextHolder.getContext();
        }
        info.setLastAccessedTime(Long.valueOf(_systemTimeService.getTimeMillis()));
        bind(info);
        return SecurityContextHolder.getContext();
    }

    @Override
    @SkipTransactionalAdvice
    public <T> T executeWithComponentContext(final SystemComponent component,
            final SessionContextExecutionCallback<T> executionCallback) {
        Validate.notNull(component, "component is null");
        final String token = newToken();
        final SystemSessionInfo info = new SystemSessionInfo(token, _systemTimeService.getCurrentUtcDateTime(),
                SystemSessionType.COMPONENT, null);
        info.setPrimaryIdentity(new SessionIdentity(component, Collections.<Role>emptyList(),
                BootstrapUtils.getSystemLocaleCode(), token));
        return executeWithin(info, executionCallback);
    }

    @Override
    public <T> T executeWithOnBehalfOfContext(final Long userId, final SessionContextExecutionCallback<T> executionCallback) {
        final SystemSessionInfo current = SystemSessionContext.getSessionInfoForValidation();
        final SystemComponent component = current != null && current.getComponent() != null ? current.getComponent()
                                                                                              : SystemComponent.SYSTEM;
        return executeWithOnBehalfOfContext(component, userId, executionCallback);
    }

    @Override
    public <T> T executeWithOnBehalfOfContext(final SystemComponent component, final Long userId,
            final SessionContextExecutionCallback<T> executionCallback) {
        Validate.notNull(component, "component is null");
        Validate.notNull(userId, "userId is null");
        final SystemSessionInfo current = SystemSessionContext.getSessionInfoForValidation();
        // Inside a valid bound session, wrapping is allowed only from a component session that is
        // not already on behalf of someone. An invalid or absent bound session is not checked.
        if (current != null && current.isValid()) {
            if (current.isOnBehalfOfSession()) {
                throw new SystemSessionServiceException(SystemSessionServiceErrorCode.CREATE_ON_BEHALF_OF_SESSION_OVER_EXISTING_ON_BEHALF_OF_SESSION);
            }
            if (!current.isComponentSession()) {
                throw new SystemSessionServiceException(SystemSessionServiceErrorCode.ONLY_COMPONENT_SESSION_CAN_WRAP_SESSIONS);
            }
        }
        final String token = newToken();
        final SystemSessionInfo info = new SystemSessionInfo(token, _systemTimeService.getCurrentUtcDateTime(),
                SystemSessionType.COMPONENT, null);
        info.setPrimaryIdentity(new SessionIdentity(component, Collections.<Role>emptyList(),
                BootstrapUtils.getSystemLocaleCode(), token));
        // The component stays the primary identity, and the user is recorded as the secondary
        // identity on whose behalf it acts.
        info.setSecondaryIdentityInfo(createUserIdentity(userId, token));
        return executeWithin(info, executionCallback);
    }

    @Override
    public <T> T executeWithImpersonationContext(final Long userId, final SessionContextExecutionCallback<T> executionCallback) {
        return executeWithImpersonationContext(userId, null, executionCallback);
    }

    @Override
    public <T> T executeWithImpersonationContext(final Long userId, final SessionAuditDetail sessionAuditDetail,
            final SessionContextExecutionCallback<T> executionCallback) {
        // The previous session is captured before createImpersonationSession binds the new one, so
        // that it can be restored afterwards. The impersonation session is dropped even if the
        // callback throws.
        final SystemSessionInfo current = SystemSessionContext.getSessionInfoForValidation();
        final SystemSessionInfo info = createImpersonationSession(userId, sessionAuditDetail);
        try {
            return executionCallback.execute();
        } finally {
            dropSession(info);
            restore(current);
        }
    }

    @Override
    public SystemSessionConfigurationInfo getConfigurationInfo() {
        final SystemSessionConfigurationInfo info = _systemConfigurableObjectService.findSingleObjectByOwnerIdAndType(
                ConfigurationObjectType.SYSTEM_SESSION_CONFIGURATION, SystemSessionConfigurationInfo.class,
                OwnerId.TENANT_PARTITION.longValue());
        return info == null ? new SystemSessionConfigurationInfo() : info;
    }

    @Override
    public void saveConfigurationInfo(final SystemSessionConfigurationInfo configurationInfo) {
        if (configurationInfo.getId() == null) {
            _systemConfigurableObjectService.save(configurationInfo);
        } else {
            _systemConfigurableObjectService.update(configurationInfo);
        }
    }

    /**
     * Ends the sessions that have run past their timeout (their rows too); run by the session manager.
     */
    @Transactional
    public void terminateExpiredSessions() {
        // One clock reading is used for the whole sweep. The rows of all expired user sessions are
        // deleted with one query at the end, and only if there are any.
        final Long now = Long.valueOf(_systemTimeService.getTimeMillis());
        final List<String> tokens = new ArrayList<>();
        // Iterates over a copy because dropSession removes entries while the loop runs.
        for (final SystemSessionInfo info : new ArrayList<>(_sessions.values())) {
            if (info.isExpired(now)) {
                if (info.isUserSession()) {
                    tokens.add(info.getToken());
                }
                dropSession(info);
            }
        }
        if (!tokens.isEmpty()) {
            _dataAccessService.executeNamedQueryUpdate(SystemSession.DELETE_SESSION_BY_TOKENS, criteria("tokens", tokens));
        }
    }

    /**
     * Runs the callback with the session bound, then puts back the session that was bound before.
     */
    private <T> T executeWithin(final SystemSessionInfo info, final SessionContextExecutionCallback<T> executionCallback) {
        // The finally block invalidates the temporary session and releases its locks even if the
        // callback throws. It does not touch the map, because executeWithComponentContext and
        // executeWithOnBehalfOfContext never add the session there. It then rebinds the previous
        // session, or unbinds the thread if there was none.
        final SystemSessionInfo current = SystemSessionContext.getSessionInfoForValidation();
        if (current != null) {
            info.setParentSessionInfo(current);
        }
        bind(info);
        try {
            return executionCallback.execute();
        } finally {
            info.invalidate();
            _lockService.getObject().clearLocksBySessionToken(info.getToken());
            restore(current);
        }
    }

    private void restore(final SystemSessionInfo previous) {
        if (previous != null) {
            bind(previous);
        } else {
            SystemSessionContext.clearSecurityContext();
        }
    }

    /**
     * Binds the session in SystemSessionContext and sets Spring Security's authentication for it:
     * the principal, the token as credentials, and an empty authority list.
     */
    private void bind(final SystemSessionInfo info) {
        SystemSessionContext.bindSession(info);
        final SessionPrincipal principal = info.getPrincipal();
        SecurityContextHolder.getContext().setAuthentication(
                new UsernamePasswordAuthenticationToken(principal, info.getToken(), Collections.emptyList()));
    }

    /**
     * Forgets the session and releases the locks it still holds.
     */
    private void dropSession(final SystemSessionInfo info) {
        // Safe to call on a session that was already dropped. The removal and lock release then
        // find nothing, and a session that is already invalid is not invalidated again.
        _sessions.remove(info.getToken());
        _lockService.getObject().clearLocksBySessionToken(info.getToken());
        if (info.isValid()) {
            info.invalidate();
        }
    }

    /**
     * The invalid check comes first, so an invalidated session reports EXISTING_SESSION_IS_INVALID
     * even if it has also expired.
     */
    private void validate(final SystemSessionInfo info) {
        if (!info.isValid()) {
            throw new SystemSessionServiceException(SystemSessionServiceErrorCode.EXISTING_SESSION_IS_INVALID);
        }
        if (info.isExpired(Long.valueOf(_systemTimeService.getTimeMillis()))) {
            throw new SystemSessionServiceException(SystemSessionServiceErrorCode.SESSION_EXPIRED);
        }
    }

    /**
     * The identity of a user: the user, its roles and its system profile from user management.
     */
    private SessionIdentity createUserIdentity(final Long userId, final String token) {
        final UserManagementService userManagementService = _userManagementService.getObject();
        final ApplicationUser user = userManagementService.findUserById(userId.longValue());
        Validate.notNull(user, "user not found by id " + userId);
        final List<Role> roles = userManagementService.findUserRolesById(userId.longValue());
        final SystemProfile systemProfile = userManagementService.getSystemProfileByUserId(userId.longValue());
        return new SessionIdentity(user, roles == null ? Collections.<Role>emptyList() : roles, systemProfile, token);
    }

    /**
     * For example, 30 minutes becomes 30 * 60000 = 1800000 ms. Null stays null.
     */
    private static Long toMillis(final Long minutes) {
        return minutes == null ? null : Long.valueOf(minutes.longValue() * MILLIS_PER_MINUTE);
    }

    /**
     * A random UUID with its dashes removed, which gives 32 hexadecimal characters.
     */
    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Builds criteria with a single named parameter for the named delete queries above.
     */
    private static QueryExecutionCriteria criteria(final String name, final Object value) {
        final QueryExecutionCriteria criteria = new QueryExecutionCriteria(false);
        criteria.addQueryParameter(name, value);
        return criteria;
    }
}
