/*
 * Spring component holding the user management delegate that UserUtils uses for its user, profile
 * and name lookups. setService stores it in a plain field, and getService returns null until that
 * call.
 */
package com.lorlarix.footprints.core.security.authentication;

import com.lorlarix.footprints.core.rule.operation.action.ExternalServiceHolder;
import com.lorlarix.footprints.core.rule.operation.action.UserManagementServiceDelegate;

import org.springframework.stereotype.Component;

@Component
public class UserManagementServiceHolder implements ExternalServiceHolder<UserManagementServiceDelegate> {

    @Override
    public void setService(final UserManagementServiceDelegate userManagementServiceDelegate) {
        this._userManagementServiceDelegate = userManagementServiceDelegate;
    }

    @Override
    public UserManagementServiceDelegate getService() {
        return _userManagementServiceDelegate;
    }

    private UserManagementServiceDelegate _userManagementServiceDelegate;
}
