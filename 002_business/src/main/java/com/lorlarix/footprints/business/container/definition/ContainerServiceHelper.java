/*
 * Carries out the user management, permission and calendar work that goes with adding a container
 * definition, adding an item to one, or deleting one. add and addItemToContainer assign item
 * permission roles inside a SYSTEM component context, then force a permission refresh for the
 * current user session unless the caller already runs in a component session. delete removes
 * calendar data, user assignments and roles, all inside the SYSTEM context, and does not refresh
 * permissions.
 */
package com.lorlarix.footprints.business.container.definition;

import com.lorlarix.footprints.business.calendar.CalendarManager;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.Definition;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.core.usermanagement.role.UserManagementRoleService;
import com.lorlarix.footprints.core.usermanagement.template.UserManagementTemplateService;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ContainerServiceHelper {

	@Autowired
	private UserManagementTemplateService _userManagementTemplateService;

	@Autowired
	private CalendarManager _calendarManager;
	
	@Autowired
	private UserManagementRoleService _userManagementRoleService;

	@Autowired
	private UserManagementService _userManagementService;

	@Autowired
	private SystemSessionService _systemSessionService;


	public ContainerDefinitionVersion add( final ContainerDefinitionVersion containerVersion ) {

		// Create built-in user management template.
		final Definition definition = containerVersion.getDefinition();
		final Long definitionSubtypeId = definition.getDefinitionSubtype().getId();
		// The subtype id is narrowed to an int with intValue, so an id above Integer.MAX_VALUE
		// would wrap.
		_userManagementTemplateService.createBuiltInForContainer( definitionSubtypeId.intValue(),
																  definition.getId() );


		// Define permissions roles and assign system administrators to the container.
		final Collection<ItemDefinitionVersion> itemDefinitionVersions = containerVersion.findItemDefinitionVersions();
		// Role assignment and system administrator assignment run under the SYSTEM component
		// context; the item list is read before entering it.
		SessionContextExecutionCallbackUtils.executeWithComponentContext( SystemComponent.SYSTEM, new SessionContextExecutionCallback<Object>() {
			@Override
			public Object execute() {
				_userManagementRoleService.assignDefultItemPermissionsRoles( containerVersion.getDefinition().getId(),
																			 itemDefinitionVersions.toArray(
																				 new ItemDefinitionVersion[ itemDefinitionVersions.size() ] ) );

				// The user passed is whatever SystemSessionContext reports inside the SYSTEM
				// context.
				_userManagementService.assignSysAdminsToContainer( containerVersion,
																   SystemSessionContext.getUser() );

				return null;
			}
		} );

		// Update permissions.
		updatePermissionsIfNeeded();

		// Create calendar.
		_calendarManager.addCalendar( containerVersion );

		// Returns the same instance it was given.
		return containerVersion;
	}


	private void updatePermissionsIfNeeded() {
		// The refresh is forced only outside a component session, and it is called after role
		// assignment so the refreshed permissions include the new roles.
		if ( ! SystemSessionContext.isComponentSession() ) {
			_systemSessionService.forceCurrentUserSessionPermissionsUpdate();
		}
	}


	public void addItemToContainer( final ContainerDefinitionVersion containerDefinitionVersion,
									final ItemDefinitionVersion itemDefinitionVersion ) {
		SessionContextExecutionCallbackUtils.executeWithComponentContext( SystemComponent.SYSTEM, new SessionContextExecutionCallback<Object>() {
			@Override
			public Object execute() {
				_userManagementRoleService.assignDefultItemPermissionsRoles( containerDefinitionVersion.getDefinition().getId(),
																			 new ItemDefinitionVersion[]{ itemDefinitionVersion } );
				return null;
			}
		} );

		// Update permissions.
		updatePermissionsIfNeeded();
	}


	/**
	 * Delete calendar, role and user assignment entries for the container.
	 * @param container The container definition version being deleted.
	 */
	public void delete(final ContainerDefinitionVersion container) {
		// Calendar data goes first, then user assignments, then role records, all keyed by the
		// container's definition id.
		SessionContextExecutionCallbackUtils.executeWithComponentContext( SystemComponent.SYSTEM, new SessionContextExecutionCallback<Void>() {
			@Override
			public Void execute() {
				// Delete all calendar information for the container.
				_calendarManager.removeCalendar(container);

				_userManagementService.removeUserAssignmentToContainer(container.getDefinition().getId());

				// Delete all role records for the container.
				_userManagementRoleService.removeDefinitionRoles(container.getDefinition().getId());

				return null;
			}
		});
	}
	
}
