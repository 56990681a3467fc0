/*
 * Adapts the platform's user management and security services to the analytics layer's User record
 * and permission string. The constructor registers the instance with ServiceProvider so analytics
 * code can reach it. Every user and profile lookup runs as a callback inside
 * SessionContextExecutionCallbackUtils.executeWithComponentContext for SystemComponent.SYSTEM.
 * Loaded users are mapped by createUser, which falls back to placeholder values for deleted users
 * or missing profiles. getRolePermissions flattens a role's report group, report type and
 * shared-report permissions into one pipe-delimited string.
 */
package com.lorlarix.footprints.business.analytics.impl;

import com.lorlarix.footprints.analytics.AnalyticsUserPreferencesService;
import com.lorlarix.footprints.analytics.pojo.User;
import com.lorlarix.footprints.analytics.provider.ServiceProvider;
import com.lorlarix.footprints.business.analytics.impl.helper.AnalyticsServicesHelper;
import com.lorlarix.footprints.core.domain.business.usermanagement.SystemProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.security.SecurityService;
import com.lorlarix.footprints.core.security.permission.DefinitionPermissionStates;
import com.lorlarix.footprints.core.security.permission.Permission;
import com.lorlarix.footprints.core.security.permission.PermissionStates;
import com.lorlarix.footprints.core.security.permission.PermissionType;
import com.lorlarix.footprints.core.security.permission.PermissionTypeStates;
import com.lorlarix.footprints.core.security.permission.ReportTypePermission;
import com.lorlarix.footprints.core.security.permission.ServiceAnalyticsPermission;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SessionPrincipal;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionInfo;
import com.lorlarix.footprints.core.usermanagement.UserManagementErrorCode;
import com.lorlarix.footprints.core.usermanagement.UserManagementServiceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DefaultAnalyticsUserPreferencesService implements AnalyticsUserPreferencesService {
	
	@Autowired
	private AnalyticsServicesHelper _servicesHelper;
	@Autowired
	private SecurityService _securityService;

	public DefaultAnalyticsUserPreferencesService() {
		// Registration happens during construction, so ServiceProvider holds this instance before
		// Spring injects the autowired fields below; a call routed through the provider before
		// injection completes would meet null fields.
		ServiceProvider.getInstance().setUserPreferences(this);
	}

	@Override
	public User getUserById(final Long userId) {
		
		User user=null;
		
		try {
			
			user = findUserProfileByIdAsComponent(userId);
			
		} catch (UserManagementServiceException ex) {
			
			// Only a not-found error becomes a null result; every other user-management error is
			// rethrown to the caller.
			if(ex.getErrorCode() == UserManagementErrorCode.USER_NOT_FOUND) {				
				return null;
			} else {
				throw ex;
			}
			
		}
		
		return user;
		
	}

	/**
	 * Loads the user by id and then its system profile inside one SYSTEM-component callback, and
	 * maps both with createUser; getUserById and getCurrentUserFromImpersonateSession both go
	 * through here.
	 */
	private User findUserProfileByIdAsComponent(final Long userId) {
		
		SessionContextExecutionCallback<User> callBack = new SessionContextExecutionCallback<User>() {
			@Override
			public User execute() {
				
				ApplicationUser applicationUser = _servicesHelper.getUserManagementService().getAnyUserById(userId);
				
				SystemProfile systemProfile = _servicesHelper.getUserManagementService().findUserSystemProfile(applicationUser);
				
				return createUser(applicationUser, systemProfile);
				
			}
			
		};
		
		
		return SessionContextExecutionCallbackUtils.executeWithComponentContext(
				SystemComponent.SYSTEM,
				callBack
		);
		
	}
	
	/**
	 * Same mapping as findUserProfileByIdAsComponent, but starts from an ApplicationUser already
	 * in hand, so only the profile is fetched.
	 */
	private User findUserProfileByUserAsComponent(final ApplicationUser applicationUser) {
		
		SessionContextExecutionCallback<User> callBack = new SessionContextExecutionCallback<User>() {
			@Override
			public User execute() {
				
				SystemProfile systemProfile = _servicesHelper.getUserManagementService().findUserSystemProfile(applicationUser);
				
				return createUser(applicationUser, systemProfile);
				
			}
			
		};
		
		
		return SessionContextExecutionCallbackUtils.executeWithComponentContext(
				SystemComponent.SYSTEM,
				callBack
		);
		
	}

	@Override
	public User getCurrentUser() {
		
		ApplicationUser applicationUser = SystemSessionContext.getUser();
		
		// Validate.notNull throws NullPointerException when no user is bound to the session, so
		// this method never returns null.
		Validate.notNull(applicationUser, "Cannot get Application User");
		
		return findUserProfileByUserAsComponent(applicationUser);
		
	}

	@Override
	public User getCurrentUserFromImpersonateSession() {
		
		SystemSessionInfo sessionInfo = SystemSessionContext.getSessionInfo();
		// Looks the user up by the session principal's id; the result is null when there is no
		// session info or no principal.
		if (sessionInfo != null) {
			SessionPrincipal principal=sessionInfo.getPrincipal();
			if (principal!=null) {
				return findUserProfileByIdAsComponent(principal.getId());				
			}
		}
		
		return null;
		
	}

	@Override
	public void keepSessionActive() {
		
		SystemSessionContext.keepSessionActive();
		
	}
	
	@Override
	public Boolean isImpersonateSession() {
		
		return SystemSessionContext.isImpersonationSession();
		
	}
	
	
	private User createUser(ApplicationUser applicationUser, SystemProfile systemProfile) {
		
		User user = new User();
		
		user.setId(applicationUser.getId());
		user.setLogin(applicationUser.getLogin());
		
		// A user with a delete date, or without a profile, gets the literal name "deleted" and
		// fixed patterns; the date pattern keeps a trailing space and the time patterns a leading
		// one, exactly as written.
		if (applicationUser.getDeleteDate() == null && systemProfile != null) {
			user.setName(systemProfile.getUsername());
			user.setDateFormat(systemProfile.getDateFormat());
			user.setTimeFormat(systemProfile.getTimeFormat());
			user.setShortTimeFormat(systemProfile.getShortTimeFormat());
		} else {
			user.setName("deleted");
			user.setDateFormat("yyyy-MM-dd ");
			user.setTimeFormat(" HH:mm:ss");
			user.setShortTimeFormat(" HH:mm:ss");
		}
		
		return user;
		
	}
	
	/**
	 * Fetches the profile by user id under the SYSTEM component context; used only by
	 * getRolePermissions.
	 */
	private SystemProfile getCurrentUserProfileByIdAsComponent(final Long userId) {
		
		SessionContextExecutionCallback<SystemProfile> callBack = new SessionContextExecutionCallback<SystemProfile>() {
			@Override
			public SystemProfile execute() {
				
				return _servicesHelper.getUserManagementService().getSystemProfileByUserId(userId);
				
			}
			
		};
		
		
		return SessionContextExecutionCallbackUtils.executeWithComponentContext(
				SystemComponent.SYSTEM,
				callBack
		);
		
	}
	
	@Override
	public String getRolePermissions(Long userId) {
		
		SystemProfile systemProfile = getCurrentUserProfileByIdAsComponent(userId);
		
		// The profile and its role are dereferenced directly, so a null profile or role throws
		// NullPointerException here.
		List<PermissionStates<Permission>> reportPermissions =  _securityService.findRolePermissions(systemProfile.getRole().getId());
		List<String> rptGrpNoAccess = new ArrayList<String>();
		List<String> noAccessReports = new ArrayList<String>();
		// Shared-report access starts as TRUE and only flips when the SERVICE_ANALYTICS permission
		// set holds an explicit false.
		String sharedRptAcess = "|TRUE";
		
		for(PermissionStates<Permission> roleState: reportPermissions) {
			
			if(roleState instanceof DefinitionPermissionStates) {
				@SuppressWarnings("unchecked")
				DefinitionPermissionStates<Permission> definitionState = (DefinitionPermissionStates<Permission>)roleState;
			
				if(definitionState.getPermissionType() == PermissionType.REPORT_GROUP) {
					
					
					// The group id is added once per permission that is false, so a group with two
					// denied permissions appears twice in the result.
					for(Permission permission : definitionState.getPermissions().keySet()) {
						
						Boolean permissionState = definitionState.getPermissions().get(permission);
						
						if(Boolean.FALSE.equals(permissionState)) {
							
							rptGrpNoAccess.add(definitionState.getDefinitionId().toString());
							
						}
					}
					
				} else if(definitionState.getPermissionType() == PermissionType.REPORT_TYPE) {
					
					// Both flags start true and absent permissions leave them so; a report type is
					// listed only when VIEW and MANAGE are both present and explicitly false.
					Boolean hasViewPerms = true;
					Boolean hasManagePerms = true;
					
					
					for(Permission permission : definitionState.getPermissions().keySet()) {
						Boolean permissionState = definitionState.getPermissions().get(permission);
						
							if(permission == ReportTypePermission.VIEW) {
								
								if(Boolean.FALSE.equals(permissionState)) {
									
									hasViewPerms = false;
								}
							}
							
							if(permission == ReportTypePermission.MANAGE) {
								
								if(Boolean.FALSE.equals(permissionState)) {
									
									hasManagePerms = false;
								}
							}
							
							
								
					}
					
					if(hasManagePerms==false && hasViewPerms==false) {
						
						noAccessReports.add(definitionState.getDefinitionId().toString());
						
					}
					
				}
				
			} else if (roleState instanceof PermissionTypeStates<?>) {
				
				if(roleState.getPermissionType() == PermissionType.SERVICE_ANALYTICS) {
					
					Map<Permission, Boolean> roleStatePermissions = new HashMap<>(roleState.getPermissions());
					
					if(roleStatePermissions.containsKey(ServiceAnalyticsPermission.SHARED_REPORTS_ACCESS)) {
						
						// The stored Boolean is compared as text, ignoring case; a key mapped to
						// null would throw NullPointerException on toString.
						String rptAccess = roleStatePermissions.get(ServiceAnalyticsPermission.SHARED_REPORTS_ACCESS).toString();
						
						if(rptAccess.equalsIgnoreCase("false")) {
							
							sharedRptAcess = "|FALSE";
					
						}
						
					}
					
				}
				
			}
			
		}
		
		
		/* 
		 * Result format: <no-access group ids>|<shared reports access>|<no-access report type ids>
		 * */
		
		String accessResultStr = String.join(",", rptGrpNoAccess) +  sharedRptAcess + "|" + String.join(",", noAccessReports);
		
		// Example: groups 4 and 7 denied, shared access false and report type 12 denied give
		// "4,7|FALSE|12"; with nothing denied the result is "|TRUE|".
		return accessResultStr;
		
	}

	
}
