/*
 * Holds the state of one system session: its token, type, identities, roles, administrator flags,
 * timing and validity, plus a link to a parent session it may wrap. The constructor sets the fixed
 * values, and package-level and protected setters fill in the rest. setPrimaryIdentity derives the
 * roles list, login name and administrator flags from the identity it is given. The user-facing
 * accessors choose an identity by session type: the primary identity for user and impersonation
 * sessions, otherwise the secondary (on-behalf-of) identity. invalidate clears validity and then
 * disposes; after that the identity, parent and role accessors throw IllegalStateException, and
 * isExpired reports true.
 */
package com.lorlarix.footprints.core.systemsession;

import com.lorlarix.footprints.core.domain.business.usermanagement.RoleInfo;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.OwnerId;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

public class SystemSessionInfo implements Serializable {
   private static final Log LOG = LogFactory.getLog();
   /**
    * Returned by getUserNameInSystemProfile when no user identity applies, for example a guest or
    * component session with no secondary identity.
    */
   public static final String DEFAULT_USER_SYSTEM_PROFILE_NAME = "System";
   private static final long serialVersionUID = -2270711126508776066L;
   private final String _token;
   private SystemSessionType _sessionType;
   private boolean _isValid;
   private String _primaryIdentityName;
   private SystemComponent _systemComponent;
   private boolean _isDisposed;
   private boolean _arePermissionsStale;
   private DateTime _creationTime;
   /**
    * Milliseconds, starting at creationTime.getMillis() and moved on by setLastAccessedTime;
    * isExpired counts the timeout from this value.
    */
   private Long _lastAccessTime;
   private SessionIdentity _primaryIdentity;
   private SessionIdentity _secondaryIdentity;
   private SessionAuditDetail _sessionAuditDetail;
   private boolean _isUserSystemAdministrator;
   private boolean _isUserContainerAdministrator;
   private boolean _isUserAgentAdministrator;
   private boolean _isBackgroundProcess;
   /**
    * Uses the same unit as _lastAccessTime, since isExpired adds the two together; null, zero or a
    * negative value means the session never times out.
    */
   private final Long _sessionTimeOut;
   private SystemSessionInfo _parentSessionInfo;
   /**
    * Taken from the primary identity in setPrimaryIdentity; dispose empties it and then drops the
    * reference.
    */
   private List<RoleInfo> _rolesInfo;

   public String getToken() {
      return _token;
   }

   public SystemSessionType getSessionType() {
      return _sessionType;
   }

   protected void setSessionType(SystemSessionType type) {
      _sessionType = type;
   }

   public boolean isValid() {
      return _isValid;
   }

   /**
    * The order matters: dispose throws while _isValid is still true, so the flag has to be cleared
    * first.
    */
   protected void invalidate() {
      _isValid = false;
      dispose();
   }

   public String getPrimaryIdentityName() {
      return _primaryIdentityName;
   }

   public SystemComponent getComponent() {
      return _systemComponent;
   }

   /**
    * Runs only after invalidation and releases the identities, parent and roles;
    * _primaryIdentityName and _sessionType are kept so the error messages in validateDisposedState
    * can still name them.
    */
   private void dispose() {
      if (_isValid) {
         throw new IllegalStateException(" Cannot dispose of a session that has not been invalidated. Type="
               + _sessionType.toString() + " Principal=" + _primaryIdentityName);
      }

      _isDisposed = true;
      _primaryIdentity = null;
      _secondaryIdentity = null;
      _parentSessionInfo = null;

      if (_rolesInfo != null) {
         // clear() acts on the list object itself, so anyone else holding that same object also
         // sees it emptied.
         _rolesInfo.clear();
      }

      _rolesInfo = null;
   }

   public boolean arePermissionsStale() {
      return _arePermissionsStale;
   }

   void setPermissionsAsStale(boolean arePermissionsStale) {
      _arePermissionsStale = arePermissionsStale;
   }

   public DateTime getCreationTime() {
      return _creationTime;
   }

   public Long getLastAccessTime() {
      return _lastAccessTime;
   }

   void setLastAccessedTime(Long lastAccessedTime) {
      _lastAccessTime = lastAccessedTime;
   }

   public SessionIdentity getPrimaryIdentity() {
      validateDisposedState();
      return _primaryIdentity;
   }

   /**
    * Reads the identity back through getPrimaryIdentity, so this throws on a disposed session; it
    * must run before any getter that relies on the roles or the login name.
    */
   protected void setPrimaryIdentity(SessionIdentity primaryIdentity) {
      this._primaryIdentity = primaryIdentity;
      this._rolesInfo = getPrimaryIdentity().getRolesInfo();
      this._primaryIdentityName = this._primaryIdentity.getPrincipal().getLogin();

      // For non-component sessions, each flag turns true if any role carries it; nothing here sets
      // a flag back to false, so calling this again can only add flags.
      if (_sessionType != SystemSessionType.COMPONENT) {
         List<RoleInfo> roles = _primaryIdentity.getRolesInfo();

         for (RoleInfo role : roles) {
            if (role.isSystemAdministrator()) {
               _isUserSystemAdministrator = true;
            }

            if (role.getIsContainerAdministrator()) {
               _isUserContainerAdministrator = true;
            }

            if (role.getIsAgentAdministrator()) {
               _isUserAgentAdministrator = true;
            }

            // All three flags are already set at this point, so the remaining roles cannot change
            // anything.
            if (_isUserSystemAdministrator && _isUserContainerAdministrator && _isUserAgentAdministrator) {
               break;
            }
         }
      } else {
         // A component session always counts as system administrator, and its SystemComponent is
         // looked up by the principal's id; the container and agent flags stay false.
         _isUserSystemAdministrator = true;
         _systemComponent = SystemComponent.getById(this._primaryIdentity.getPrincipal().getId());
      }
   }

   public SessionIdentity getSecondaryIdentity() {
      validateDisposedState();
      return _secondaryIdentity;
   }

   protected void setSessionAuditDetail(SessionAuditDetail sessionAuditDetail) {
      this._sessionAuditDetail = sessionAuditDetail;
   }

   public SessionAuditDetail getSessionAuditDetail() {
      return _sessionAuditDetail;
   }

   public boolean isUserSystemAdministrator() {
      return _isUserSystemAdministrator;
   }

   public boolean isUserContainerAdministrator() {
      return _isUserContainerAdministrator;
   }

   public boolean isUserAgentAdministrator() {
      return _isUserAgentAdministrator;
   }

   public boolean isBackgroundProcess() {
      return _isBackgroundProcess;
   }

   /**
    * Goes through getPrimaryIdentity, so it throws once the session is disposed.
    */
   public boolean isUserMobileUser() {
      return getPrimaryIdentity().isMobileUser();
   }

   protected void setSecondaryIdentityInfo(SessionIdentity secondaryIdentity) {
      this._secondaryIdentity = secondaryIdentity;
   }

   public Long getSessionTimeOut() {
      return _sessionTimeOut;
   }

   public SystemSessionInfo getParentSessionInfo() {
      validateDisposedState();
      return _parentSessionInfo;
   }

   /**
    * Unlike getParentSessionInfo this does not check for disposal; dispose nulls the parent, so
    * afterwards it returns false.
    */
   public boolean hasParentSession() {
      return _parentSessionInfo != null;
   }

   void setParentSessionInfo(SystemSessionInfo wrappedSessionInfo) {
      _parentSessionInfo = wrappedSessionInfo;
   }

   /**
    * Starts valid with fresh permissions, and the last access time equals the creation time.
    * _sessionType is assigned before resolveBackgroundProcessFlag runs, because that method reads
    * it.
    */
   SystemSessionInfo(String token, DateTime creationTime, SystemSessionType sessionType, Long sessionTimeOut) {
      this._token = token;
      this._isValid = true;
      this._arePermissionsStale = false;
      this._sessionType = sessionType;
      this._sessionTimeOut = sessionTimeOut;
      this._creationTime = creationTime;
      this._lastAccessTime = creationTime.getMillis();

      resolveBackgroundProcessFlag();
   }

   public boolean isComponentSession() {
      return _sessionType == SystemSessionType.COMPONENT;
   }

   /**
    * A session counts as on-behalf-of exactly when a secondary identity has been set, whatever its
    * type.
    */
   public boolean isOnBehalfOfSession() {
      validateDisposedState();
      return _secondaryIdentity != null;
   }

   public boolean isGuestUserSession() {
      return _sessionType == SystemSessionType.GUEST_USER;
   }

   public boolean isUserSession() {
      return _sessionType == SystemSessionType.USER;
   }

   public boolean isImpersonationSession() {
      return _sessionType == SystemSessionType.IMPERSONATION;
   }

   public SessionPrincipal getPrincipal() {
      validateDisposedState();
      return _primaryIdentity.getPrincipal();
   }

   public SessionPrincipal getUserPrincipal() {
      SessionIdentity userSessionIdentity = getUserIdentity();
      if (userSessionIdentity != null) {
         return userSessionIdentity.getPrincipal();
      }
      return null;
   }

   public ApplicationUser getUser() {
      SessionIdentity userIdentity = getUserIdentity();
      if (userIdentity != null) {
         return getUserIdentity().getPrincipal().getApplicationUser();
      }
      return null;
   }

   /**
    * USER and IMPERSONATION return the primary identity. Any other type returns the secondary
    * identity if there is one, or else null; for example, a plain component session yields null.
    */
   public SessionIdentity getUserIdentity() {
      validateDisposedState();
      if (isUserSession() || isImpersonationSession()) {
         return _primaryIdentity;
      } else if (isOnBehalfOfSession()) {
         return _secondaryIdentity;
      }
      return null;
   }

   public String getUserSessionToken() {
      SessionIdentity userIdentity = getUserIdentity();
      if (userIdentity != null) {
         return getUserIdentity().getToken();
      }
      return null;
   }

   public List<RoleInfo> getRolesInfo() {
      validateDisposedState();
      return _rolesInfo;
   }

   public List<RoleInfo> getUserRolesInfo() {
      SessionIdentity userIdentity = getUserIdentity();
      if (userIdentity == null) {
         return null;
      }
      return userIdentity.getRolesInfo();
   }

   /**
    * The secondary identity's code replaces the primary's even when it is blank. Example: primary
    * "en" with a blank secondary code leaves localeCode blank, so the system default is used.
    * isOnBehalfOfSession makes this throw on a disposed session.
    */
   public String getLocaleCode() {
      String localeCode = null;
      if (_primaryIdentity != null) {
         localeCode = _primaryIdentity.getLocaleCode();
      }

      if (isOnBehalfOfSession()) {
         if (_secondaryIdentity != null) {
            localeCode = _secondaryIdentity.getLocaleCode();
         }
      }

      if (StringUtils.isBlank(localeCode)) {
         localeCode = SystemSessionContext.getSystemLocaleCode();
         LOG.debug("System Session did not have a Locale Code. Using system default: {0}", localeCode);
      }
      return localeCode;
   }

   public String getUserNameInSystemProfile() {
      validateDisposedState();
      SessionIdentity userSessionIdentity = getUserIdentity();
      if (userSessionIdentity != null) {
         return userSessionIdentity.getSystemProfileUserName();
      }
      return DEFAULT_USER_SYSTEM_PROFILE_NAME;
   }

   /**
    * Example: last access 1000 and timeout 500 give a limit of 1500, so currentTime 1500 is not
    * expired and 1501 is.
    */
   public boolean isExpired(Long currentTime) {
      if (!_isValid || _isDisposed) {
         return true;
      }

      if (_sessionTimeOut != null && _sessionTimeOut > 0) {
         Long estimatedTimeOut = _lastAccessTime + _sessionTimeOut;
         return currentTime > estimatedTimeOut;
      }
      return false;
   }
   
   /**
    * Returns the first role whose definition id matches OwnerId.TENANT_PARTITION, or null if none
    * does; getRolesInfo makes it throw on a disposed session.
    */
   public RoleInfo getSystemLevelRole(){
      for (RoleInfo roleInfo: getRolesInfo()){
         if (roleInfo.getDefinitionId().equals(OwnerId.TENANT_PARTITION.getId())){
            return roleInfo;
         }
      }
      return null;
   }
   
   private void validateDisposedState() {
      if (_isDisposed) {
         throw new IllegalStateException("Invalid access to disposed system session. Type=" + _sessionType.toString()
               + " Principal=" + _primaryIdentityName);
      }
   }

   /**
    * USER and GUEST_USER sessions are never background processes. Other types copy the flag from
    * the session returned by SystemSessionContext.getSessionInfoForValidation, or count as
    * background when that returns null.
    */
   private void resolveBackgroundProcessFlag() {
      if (isUserSession() || isGuestUserSession()) {
         _isBackgroundProcess = false;
         return;
      }

      SystemSessionInfo existingSessionInfo = SystemSessionContext.getSessionInfoForValidation();

      if (existingSessionInfo == null) {
         _isBackgroundProcess = true;
      } else {
         _isBackgroundProcess = existingSessionInfo.isBackgroundProcess();
      }
   }
}
