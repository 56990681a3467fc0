/*
 * Looks up an application user by login name.
 */
package com.lorlarix.footprints.core.security.authentication;

import com.lorlarix.footprints.core.domain.core.ApplicationUser;

public interface UserDataSource {

    ApplicationUser getUserByLogin(String login);

}
