/*
 * Map from Long keys to lists of Role objects, adding nothing beyond what HashMap provides.
 */
package com.lorlarix.footprints.core.usermanagement;

import com.lorlarix.footprints.core.domain.business.usermanagement.Role;

import java.util.HashMap;
import java.util.List;

public class DefinitionRoles extends HashMap<Long, List<Role>> 
{
    private static final long serialVersionUID = -527051605183839038L;
}
