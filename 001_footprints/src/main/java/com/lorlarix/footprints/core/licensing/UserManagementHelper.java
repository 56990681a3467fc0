/*
 * Spring component that runs user-management queries inside the SYSTEM component's session
 * context. Every public method wraps one UserManagementService call in an anonymous
 * SessionContextExecutionCallback and returns what executeWithComponentContext yields from it. The
 * licensing descriptors fetch this helper from the Spring context instead of calling the service
 * directly.
 */
package com.lorlarix.footprints.core.licensing;

import com.lorlarix.footprints.core.domain.business.usermanagement.SystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserType;
import com.lorlarix.footprints.core.domain.core.LicenseType;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;

import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
class UserManagementHelper {
	/**
	 * Every callback here runs under this one component context.
	 */
	private static final SystemComponent COMPONENT = SystemComponent.SYSTEM;
	
	/**
	 * required=false lets the context start without a UserManagementService bean; the field is
	 * then null, and every callback dereferences it.
	 */
	@Autowired(required=false)
	private UserManagementService _userManagementService;
	
	/**
	 * Parameters are final so the anonymous callback can capture them.
	 */
	public SystemProfile getSystemProfileByUserId(final Long id) {
		return SessionContextExecutionCallbackUtils.executeWithComponentContext(COMPONENT, 
				new SessionContextExecutionCallback<SystemProfile>() {
			@Override
			public SystemProfile execute() {
				return _userManagementService.getSystemProfileByUserId(id);
			}
		});
	}
	
	/**
	 * The Integer returned by the callback is unboxed to the int return type; the same holds for
	 * each count method below.
	 */
	public int countUsersByIdsAndSystemProfileType(final List<Long> userIds, final UserType systemProfileType) {
		return SessionContextExecutionCallbackUtils.executeWithComponentContext(COMPONENT, 
				new SessionContextExecutionCallback<Integer>() {
			@Override
			public Integer execute() {
				return _userManagementService.countUsersByIdsAndSystemProfileType(userIds, systemProfileType);
			}
		});
	}
	
	public int countAll() {
		return SessionContextExecutionCallbackUtils.executeWithComponentContext(COMPONENT, 
				new SessionContextExecutionCallback<Integer>() {
					@Override
					public Integer execute() {
						return _userManagementService.countAll();
					}
				});
	}
	
	public int countCustomers() {
		return SessionContextExecutionCallbackUtils.executeWithComponentContext(COMPONENT, 
				new SessionContextExecutionCallback<Integer>() {
					@Override
					public Integer execute() {
						return _userManagementService.countCustomers();
					}
		});
	}
	
	/**
	 * The name is parsed inside the callback, so the lookup also runs in the system context. The
	 * count is the size of the returned id list, not a dedicated count query.
	 */
	public int countAgentsByLicenseType(final String licenseTypeName) {
		return SessionContextExecutionCallbackUtils.executeWithComponentContext(COMPONENT,
				new SessionContextExecutionCallback<Integer>() {
					@Override
					public Integer execute() {
						LicenseType licenseType = LicenseType.valueOfIgnoreCase(licenseTypeName);
						int count = _userManagementService.findUserIdsByLicenseType(licenseType).size();
						
						return count;
					}
				});
	}
	
	/**
	 * The definition ids are handed to the service as workspace ids.
	 */
	public int countAgentsByDefinitionIds(final Set<Long> definitionIds) {
		return SessionContextExecutionCallbackUtils.executeWithComponentContext(COMPONENT,
				new SessionContextExecutionCallback<Integer>() {
					@Override
					public Integer execute() {
						return _userManagementService.countAgentsByWorkspaceIds(definitionIds);
					}
				});
	}
	
	/**
	 * UserLicenseItemDescriptor calls this with "License_CMDB" and true.
	 */
	public int countProfilesByBooleanConfigurationSettingValue(final String cfgSetting, final boolean value) {
		return SessionContextExecutionCallbackUtils.executeWithComponentContext(COMPONENT, 
				new SessionContextExecutionCallback<Integer>() {
					@Override
					public Integer execute() {
						return _userManagementService.countProfilesByBooleanConfigurationSettingValue(cfgSetting, value);
					}
				});
	}
	
	public int countUsersByIdsAndLicenseType(final List<Long> userIds, final LicenseType licenseType) {
		return SessionContextExecutionCallbackUtils.executeWithComponentContext(COMPONENT, 
				new SessionContextExecutionCallback<Integer>() {
					@Override
					public Integer execute() {
						return _userManagementService.countUsersByIdsAndLicenseType(userIds, licenseType);
					}
				});
	}
}
