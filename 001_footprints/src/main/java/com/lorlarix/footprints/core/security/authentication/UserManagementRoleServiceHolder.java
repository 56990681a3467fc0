/*
 * Spring component holding the user management role delegate, which UserUtils keeps in a static
 * field. The delegate arrives through setService and is stored in a plain field, so getService
 * returns null until it is set.
 */
package com.lorlarix.footprints.core.security.authentication;

import com.lorlarix.footprints.core.rule.operation.action.ExternalServiceHolder;
import com.lorlarix.footprints.core.rule.operation.action.UserManagementRoleServiceDelegate;

import org.springframework.stereotype.Component;

@Component
public class UserManagementRoleServiceHolder implements ExternalServiceHolder<UserManagementRoleServiceDelegate> {

    @Override
    public void setService(final UserManagementRoleServiceDelegate userManagementRoleServiceDelegate) {
        this._userManagementRoleServiceDelegate = userManagementRoleServiceDelegate;
    }

    @Override
    public UserManagementRoleServiceDelegate getService() {
        return _userManagementRoleServiceDelegate;
    }

    private UserManagementRoleServiceDelegate _userManagementRoleServiceDelegate;
}
