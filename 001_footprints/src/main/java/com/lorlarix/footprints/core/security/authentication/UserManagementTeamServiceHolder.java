/*
 * Spring component holding the team delegate that TeamUtils uses for getTeamByIdUnsecured. The
 * delegate is stored by setService in a plain field, and getService returns null until setService
 * has been called.
 */
package com.lorlarix.footprints.core.security.authentication;

import com.lorlarix.footprints.core.rule.operation.action.ExternalServiceHolder;
import com.lorlarix.footprints.core.rule.operation.action.UserManagementTeamServiceDelegate;

import org.springframework.stereotype.Component;

@Component
public class UserManagementTeamServiceHolder implements ExternalServiceHolder<UserManagementTeamServiceDelegate> {

    @Override
    public void setService(final UserManagementTeamServiceDelegate userManagementTeamServiceDelegate) {
        this._userManagementTeamServiceDelegate = userManagementTeamServiceDelegate;
    }

    @Override
    public UserManagementTeamServiceDelegate getService() {
        return _userManagementTeamServiceDelegate;
    }

    private UserManagementTeamServiceDelegate _userManagementTeamServiceDelegate;
}
