package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.business.usermanagement.RoleGroup;

/**
 * Role groups are looked up by name, and the lookup returns a single result.
 */
public interface RoleGroupDao extends BaseDao<RoleGroup> {
	
	/**
	 * Find the role group with the given name
	 * @param name
	 */
	RoleGroup getByName(String name);
	

}
