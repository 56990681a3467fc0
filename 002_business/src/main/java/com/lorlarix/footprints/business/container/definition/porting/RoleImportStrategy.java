/*
 * Spring component that imports Role objects using the inherited unmarshall, keyed by the Role
 * class.
 */
package com.lorlarix.footprints.business.container.definition.porting;

import com.lorlarix.footprints.core.domain.business.usermanagement.Role;

import org.springframework.stereotype.Component;

@Component
public class RoleImportStrategy extends SystemImportStrategy<Role>
{
    RoleImportStrategy()
    {
        super(Role.class);
    }
}
