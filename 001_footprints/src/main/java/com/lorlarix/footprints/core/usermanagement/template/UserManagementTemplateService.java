package com.lorlarix.footprints.core.usermanagement.template;

import com.lorlarix.footprints.core.domain.business.usermanagement.ProfileTemplate;
import com.lorlarix.footprints.core.domain.business.usermanagement.RoleTemplate;
import com.lorlarix.footprints.infrastructure.framework.component.ApplicationService;
import com.lorlarix.footprints.infrastructure.framework.error.DefaultServiceException;

/**
 * The exception class is named by a string, so renaming or moving UserManagementServiceException
 * is not caught at compile time. Container types are passed as a boxed Integer, so null can reach
 * createBuiltInForContainer.
 */
@DefaultServiceException("com.lorlarix.footprints.core.usermanagement.UserManagementServiceException")
public interface UserManagementTemplateService<T> extends ApplicationService {
	/**
	 * Creates the built in roles and profiles for the added container (Workspace, definition or Project).
	 * 
	 * @param containerType
	 *            Container Type: Workspace, Definition or Project.
	 * @param containerId
	 *            One of the container Ids: Workspace, definition or Project.
	 */
	public void createBuiltInForContainer(final Integer containerType, final Long containerId);

	/**
	 * Creates roles and profiles for a container (Workspace, definition or Project) using their attached templates.
	 * 
	 * @param containerId
	 *            The added container Id, Workspace, definition or Project.
	 * @param rolesTemp
	 *            the roles template.
	 * @param profileTemp
	 *            the profile template.
	 */
	public void createBuiltsInFromTemplates(final Long containerId, final RoleTemplate rolesTemp,
			final ProfileTemplate profileTemp);
}
