/*
 * Package-private Spring component that exports Role objects through the default
 * one-document-per-object behaviour.
 */
package com.lorlarix.footprints.business.container.definition.porting;

import com.lorlarix.footprints.core.domain.business.usermanagement.Role;

import org.springframework.stereotype.Component;

@Component
class RoleExportStrategy extends SystemExportStrategy<Role>
{
    RoleExportStrategy()
    {
        super(Role.class);
    }
}
