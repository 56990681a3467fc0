/*
 * Declares the application service for administering authentication methods: looking them up by
 * id, by type or as the internal method, adding, updating and removing LDAP methods, tracking
 * which method is the default and whether one is enabled, and registering listeners for
 * configuration changes.
 */
package com.lorlarix.footprints.core.security.authentication;

import com.lorlarix.footprints.core.domain.core.authentication.AuthenticationMethod;
import com.lorlarix.footprints.core.domain.core.authentication.AuthenticationMethodType;
import com.lorlarix.footprints.infrastructure.framework.component.ApplicationService;
import com.lorlarix.footprints.infrastructure.framework.error.DefaultServiceError;
import com.lorlarix.footprints.infrastructure.framework.error.DefaultServiceException;

import java.util.List;

/**
 * These annotations name the exception and error-code classes as text rather than class literals,
 * so renaming or moving either class needs these strings changed to match; errorCodeName must
 * equal a constant field name in that error-code class.
 */
@DefaultServiceException("com.lorlarix.footprints.core.security.authentication.SecurityAuthenticationAdministrationServiceException")
@DefaultServiceError(errorCodeClassName = "com.lorlarix.footprints.core.security.authentication.SecurityAuthenticationAdministrationServiceErrorCode", errorCodeName = "AUTHENTICATION_ERROR")
public interface SecurityAuthenticationAdministrationService extends ApplicationService {

    /**
     * Takes a method type, unlike the id-based lookups below.
     */
    AuthenticationMethod retrieveFirstAuthenticationMethod(AuthenticationMethodType methodType);

    /**
     * Gets a list with all current authentication methods.
     *
     * @return Query result
     */
    List<AuthenticationMethod> getAuthenticationMethods();

    AuthenticationMethod getAuthenticationMethodById(Long id);

    AuthenticationMethod addLdapAuthenticationMethod(AuthenticationMethod method);

    /**
     * A separate entry point from addLdapAuthenticationMethod with the same signature, meant for
     * the migration path.
     */
    AuthenticationMethod addLdapAuthenticationMethodForMigration(AuthenticationMethod method);

    AuthenticationMethod updateAuthenticationMethod(AuthenticationMethod method);

    void updateBasicAuthenticationMethodAttributes(AuthenticationMethod method);

    void removeLdapAuthenticationMethod(Long methodId);

    /**
     * Listeners are added and removed as object references, so the same instance must be passed to
     * remove one.
     */
    void addAuthenticationConfigurationListener(AuthenticationConfigurationListener listener);

    void removeAuthenticationConfigurationListener(AuthenticationConfigurationListener listener);

    void setAuthenticationMethodAsDefault(Long authenticationMethodId);

    Long getDefaultAuthenticationMethodId();

    boolean isDefault(Long methodId);

    boolean isAuthenticationMethodEnabled(Long methodId);

    AuthenticationMethod getInternalAuthenticationMethod();
}
