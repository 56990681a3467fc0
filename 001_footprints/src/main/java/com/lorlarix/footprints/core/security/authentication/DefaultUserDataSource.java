/*
 * Looks up an application user by login by delegating directly to the user management service,
 * which is injected as a lazy proxy resolved on first call.
 */
package com.lorlarix.footprints.core.security.authentication;

import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * The application users, by login, from the user management.
 */
@Component
public class DefaultUserDataSource implements UserDataSource {

    @Autowired
    @Lazy
    private UserManagementService _userManagementService;

    @Override
    public ApplicationUser getUserByLogin(String login) {
        // The result for an unknown login is passed through unchanged.
        return _userManagementService.findUserByLogin(login);
    }
}
