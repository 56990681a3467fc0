/*
 * Administers authentication methods stored as configuration objects, reading and writing them
 * through the configurable-object service. The default method's id is kept on the tenant
 * partition, reached through the optional definition-version DAO. Changes pass LDAP field
 * validation, then the store, then a synchronous notification of every registered listener. The
 * migration add path and the default setter store without notifying. Without a partition setting
 * the default is the first internal method, and removal refuses the default.
 */
package com.lorlarix.footprints.core.security.authentication;

import com.lorlarix.footprints.core.dataaccess.dao.DefinitionVersionDao;
import com.lorlarix.footprints.core.domain.business.TenantPartitionDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.authentication.AuthenticationMethod;
import com.lorlarix.footprints.core.domain.core.authentication.AuthenticationMethodType;
import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.systemconfiguration.SystemConfigurableObjectService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Authentication methods are configuration objects of type AUTHENTICATION_METHOD; the default
 * method is the tenant partition's setting, else the internal method. Each change is told to the
 * registered {@link AuthenticationConfigurationListener}s.
 */
@Service
@Transactional
public class DefaultSecurityAuthenticationAdministrationService implements SecurityAuthenticationAdministrationService {

    @Autowired
    private SystemConfigurableObjectService _configurableObjectService;

    /**
     * Optional. When no DAO bean exists this stays null, so getTenantPartition returns null, the
     * default falls back to the internal method and setting a default is refused.
     */
    @Autowired(required = false)
    private DefinitionVersionDao _definitionVersionDao;

    /**
     * Injected as a lazy proxy, so the user management bean is resolved only on first call, which
     * here is the association check during removal.
     */
    @Autowired
    @Lazy
    private UserManagementService _userManagementService;

    /**
     * Copy-on-write, so fire iterates over a snapshot. Listeners may add or remove themselves
     * while being notified without a ConcurrentModificationException.
     */
    private final List<AuthenticationConfigurationListener> _listeners =
            new CopyOnWriteArrayList<AuthenticationConfigurationListener>();

    @Override
    @Transactional(readOnly = true)
    public AuthenticationMethod retrieveFirstAuthenticationMethod(AuthenticationMethodType methodType) {
        // Scans in the order the store returns the methods and stops at the first of the type;
        // null when there is none.
        for (AuthenticationMethod method : getAuthenticationMethods()) {
            if (method.isMethodType(methodType)) {
                return method;
            }
        }
        return null;
    }

    @Override
    @Transactional(readOnly = true)
    public List<AuthenticationMethod> getAuthenticationMethods() {
        // Offset 0 with Integer.MAX_VALUE as the limit asks for every stored method; the store
        // keeps only rows that are AuthenticationMethod instances.
        return _configurableObjectService.findByType(ConfigurationObjectType.AUTHENTICATION_METHOD, AuthenticationMethod.class,
                0, Integer.MAX_VALUE);
    }

    @Override
    @Transactional(readOnly = true)
    public AuthenticationMethod getAuthenticationMethodById(Long id) {
        // Guards the store, whose findById rejects a null id. Callers that need a method then see
        // null and refuse.
        if (id == null) {
            return null;
        }
        return _configurableObjectService.findById(id, AuthenticationMethod.class);
    }

    @Override
    public AuthenticationMethod addLdapAuthenticationMethod(AuthenticationMethod method) {
        // Validation and saving are shared with the migration variant; only this path notifies
        // listeners, after the save, with the saved instance.
        AuthenticationMethod added = addLdapAuthenticationMethodForMigration(method);
        fire(added, AuthenticationConfigurationEventType.CREATION);
        return added;
    }

    @Override
    public AuthenticationMethod addLdapAuthenticationMethodForMigration(AuthenticationMethod method) {
        // Only LDAP methods can be added here. Any other type is refused before validation, with a
        // different error code from that of a bad LDAP field.
        if (!method.isMethodType(AuthenticationMethodType.LDAP)) {
            throw new SecurityAuthenticationAdministrationServiceException(
                    SecurityAuthenticationAdministrationServiceErrorCode.INCORRECT_CONFIGURATION_PARAMETERS);
        }
        validateLdapParameters(method);
        return _configurableObjectService.save(method);
    }

    @Override
    public AuthenticationMethod updateAuthenticationMethod(AuthenticationMethod method) {
        if (method.isMethodType(AuthenticationMethodType.LDAP)) {
            validateLdapParameters(method);
        }
        AuthenticationMethod updated = _configurableObjectService.update(method);
        fire(updated, AuthenticationConfigurationEventType.MODIFICATION);
        return updated;
    }

    @Override
    public void updateBasicAuthenticationMethodAttributes(AuthenticationMethod method) {
        // Loads the stored method and copies just the name, enabled flag and password policy onto
        // it, so any other field changed on the argument is ignored. A null or unknown id is
        // refused.
        AuthenticationMethod stored = getAuthenticationMethodById(method.getId());
        if (stored == null) {
            throw new SecurityAuthenticationAdministrationServiceException(
                    SecurityAuthenticationAdministrationServiceErrorCode.INCORRECT_CONFIGURATION_PARAMETERS);
        }
        stored.setName(method.getName());
        stored.setEnabled(method.isEnabled());
        stored.setPasswordPolicy(method.getPasswordPolicy());
        AuthenticationMethod updated = _configurableObjectService.update(stored);
        fire(updated, AuthenticationConfigurationEventType.MODIFICATION);
    }

    @Override
    public void removeLdapAuthenticationMethod(Long methodId) {
        AuthenticationMethod method = getAuthenticationMethodById(methodId);
        // Refused when the method is missing, is not LDAP, is the current default or is still
        // linked to users. The || chain short-circuits, so the user association query runs only
        // for an existing non-default LDAP method.
        if (method == null || !method.isMethodType(AuthenticationMethodType.LDAP) || isDefault(methodId)
                || _userManagementService.hasAssociationsWithAuthenticationMethod(methodId)) {
            throw new SecurityAuthenticationAdministrationServiceException(
                    SecurityAuthenticationAdministrationServiceErrorCode.INCORRECT_CONFIGURATION_PARAMETERS);
        }
        // Deletes first and notifies after, so listeners receive the already deleted instance.
        _configurableObjectService.delete(method);
        fire(method, AuthenticationConfigurationEventType.DELETION);
    }

    @Override
    public void addAuthenticationConfigurationListener(AuthenticationConfigurationListener listener) {
        _listeners.add(listener);
    }

    @Override
    public void removeAuthenticationConfigurationListener(AuthenticationConfigurationListener listener) {
        _listeners.remove(listener);
    }

    @Override
    public void setAuthenticationMethodAsDefault(Long authenticationMethodId) {
        AuthenticationMethod method = getAuthenticationMethodById(authenticationMethodId);
        TenantPartitionDefinitionVersion tenantPartition = getTenantPartition();
        // Both the method and a tenant partition are required; with no DAO the partition is null
        // and every call is refused. No event is fired for a change of default.
        if (method == null || tenantPartition == null) {
            throw new SecurityAuthenticationAdministrationServiceException(
                    SecurityAuthenticationAdministrationServiceErrorCode.INCORRECT_CONFIGURATION_PARAMETERS);
        }
        tenantPartition.setDefaultAuthenticationMethodId(authenticationMethodId);
        _definitionVersionDao.update(tenantPartition);
    }

    @Override
    @Transactional(readOnly = true)
    public Long getDefaultAuthenticationMethodId() {
        TenantPartitionDefinitionVersion tenantPartition = getTenantPartition();
        // The partition's explicit setting wins: a partition holding 12 gives 12 even when an
        // internal method with id 3 exists. Without a setting the result is 3, or null when no
        // internal method is stored.
        if (tenantPartition != null && tenantPartition.getDefaultAuthenticationMethodId() != null) {
            return tenantPartition.getDefaultAuthenticationMethodId();
        }
        AuthenticationMethod internal = getInternalAuthenticationMethod();
        return internal == null ? null : internal.getId();
    }

    @Override
    @Transactional(readOnly = true)
    public boolean isDefault(Long methodId) {
        // A null id is never the default, and a null default makes every id non-default.
        return methodId != null && methodId.equals(getDefaultAuthenticationMethodId());
    }

    @Override
    @Transactional(readOnly = true)
    public boolean isAuthenticationMethodEnabled(Long methodId) {
        AuthenticationMethod method = getAuthenticationMethodById(methodId);
        return method != null && Boolean.TRUE.equals(method.isEnabled());
    }

    @Override
    @Transactional(readOnly = true)
    public AuthenticationMethod getInternalAuthenticationMethod() {
        return retrieveFirstAuthenticationMethod(AuthenticationMethodType.INTERNAL);
    }

    private TenantPartitionDefinitionVersion getTenantPartition() {
        return _definitionVersionDao == null ? null : _definitionVersionDao.getTenantPartitionDefinitionVersion();
    }

    private static void validateLdapParameters(AuthenticationMethod method) {
        // Address, port and authentication attribute are checked before the base DN. So a method
        // with port 0 and a blank base DN gets INVALID_CONFIGURATION_PARAMETERS, not
        // INVALID_LDAP_BASE_DN. A port must be present and at least 1.
        if (StringUtils.isBlank(method.getLdapServerAddress()) || method.getLdapServerPort() == null
                || method.getLdapServerPort() <= 0 || StringUtils.isBlank(method.getLdapAuthenticationAttribute())) {
            throw new SecurityAuthenticationAdministrationServiceException(
                    SecurityAuthenticationAdministrationServiceErrorCode.INVALID_CONFIGURATION_PARAMETERS);
        }
        if (StringUtils.isBlank(method.getLdapBaseDn())) {
            throw new SecurityAuthenticationAdministrationServiceException(
                    SecurityAuthenticationAdministrationServiceErrorCode.INVALID_LDAP_BASE_DN);
        }
    }

    private void fire(AuthenticationMethod method, AuthenticationConfigurationEventType type) {
        // One event object is shared by all listeners, which run synchronously in the caller's
        // thread. An exception from one propagates to the caller and leaves later listeners
        // unnotified.
        ConfigurationEvent event = new ConfigurationEvent(method, type);
        for (AuthenticationConfigurationListener listener : _listeners) {
            listener.configurationUpdated(event);
        }
    }

    /** An event about one authentication method. */
    private static final class ConfigurationEvent extends AuthenticationConfigurationEvent {

        private static final long serialVersionUID = 4139651817463624331L;

        private final AuthenticationConfigurationEventType _type;

        ConfigurationEvent(AuthenticationMethod authenticationMethod, AuthenticationConfigurationEventType type) {
            super(authenticationMethod);
            _type = type;
        }

        @Override
        public AuthenticationConfigurationEventType getType() {
            return _type;
        }
    }
}
