package com.lorlarix.footprints.core.security;

import com.lorlarix.footprints.core.security.permission.SystemPermission;
import org.springframework.stereotype.Component;

/**
 * A service method of the tests' context guarded as the business services guard theirs: no core
 * service carries @ValidatePermission.
 */
@Component
public class UserAdministrationFixture {

    @ValidatePermission(system = SystemPermission.USER_MANAGEMENT)
    public String openUserAdministration() {
        return "opened";
    }
}
