package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.business.usermanagement.AdministratorType;
import com.lorlarix.footprints.core.domain.business.usermanagement.Role;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserType;

import java.util.List;

public interface RoleDao extends BaseDao<Role> {

	List<Role> findRolesByType(UserType userTypeId);
	
	List<Role> findByDefinitionId(Long definitionId);

	List<Role> findByTemplateId(long templateId);

	List<Role> findAdminRolesByDefinitionId(Long definitionId, AdministratorType adminType);
	
	/**
	 * Returns one role, so the name plus the definition id select at most one.
	 */
	Role findByNameAndDefinitionId(String name, Long definitionId);
	
	/**
	 * Note the argument order: the paging arguments come before the definition ids.
	 */
	List<Role> findAllByDefinitions(int firstResult, int maxResults, List<Long> itemDefIds);
	
	/**
	 * Count companion to findAllByDefinitions; it returns a boxed Long.
	 */
	Long countAllByDefinitionIds(List<Long> itemDefIds);
	
	/**
	 * Find the role templates associated to the given definition subtype
	 * @param definitionSubtypeId
	 */
	List<Role> findRoleTemplatesByDefinitionSubtypeId(Integer definitionSubtypeId);

	/**
	 * Find the roles of the given definition and user type
	 * @param definitionId
	 * @param userType
	 */
	List<Role> findByDefinitionAndType(Long definitionId, UserType userType);

	/**
	 * Unpaged; returns all roles.
	 */
	List<Role> findAll();
	
}
