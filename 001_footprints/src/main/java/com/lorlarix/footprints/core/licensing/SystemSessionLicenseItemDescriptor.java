/*
 * Counts logged-in user sessions for licensing, either all of them or only those whose users have
 * a given user type. getAmount normalizes the requested subtypes and reads only the first entry.
 * For "*" it counts the sessions straight from SystemSessionService. For any other entry it
 * collects each session principal's id and asks UserManagementHelper to count those users by
 * system profile type. Both services are fetched from the Spring context on every call.
 */
package com.lorlarix.footprints.core.licensing;

import com.lorlarix.footprints.core.CoreSpringContext;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserType;
import com.lorlarix.footprints.core.systemsession.SystemSessionInfo;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;

import java.util.ArrayList;
import java.util.List;

public class SystemSessionLicenseItemDescriptor extends BaseLicenseItemDescriptor {
	private final LicenseItemHierarchy _hierarchy = new LicenseItemHierarchy();
	
	@Override
	public LicenseItemHierarchy getHierarchy() {
		return _hierarchy;
	}
	
	SystemSessionLicenseItemDescriptor(String sessionSubtype) {
		_hierarchy.addHierarchyPair(LicenseItemType.SYSTEM_SESSION, sessionSubtype);
	}
	
	@Override
	public long getAmount(List<String> subtypes) {
		// normalizeSubtypes is inherited from BaseLicenseItemDescriptor; only element 0 of its
		// result is used below.
		String[] normalized = normalizeSubtypes(subtypes);
		
		// "*" counts all user sessions regardless of user type
		if (normalized[0].equals("*")) {
			return getSystemSessionService().findUserSessions().size();
		}
		
		UserType type = UserType.valueOfIgnoreCase(normalized[0]);
		// Sessions are fetched a second time here, separately from the "*" branch.
		List<Long> loggedInUserIds = getLoggedInUserIds();
				
		return getUserManagementService().countUsersByIdsAndSystemProfileType(loggedInUserIds, type);
	}
	
	UserManagementHelper getUserManagementService() {
		return CoreSpringContext.getApplicationContext().getBean(UserManagementHelper.class);
	}
	
	SystemSessionService getSystemSessionService() {
		return CoreSpringContext.getBean(SystemSessionService.class);
	}
	
	private List<Long> getLoggedInUserIds() {
		List<SystemSessionInfo> userSessions = getSystemSessionService().findUserSessions();
		List<Long> loggedInUsers = new ArrayList<>();
		
		for (SystemSessionInfo session : userSessions) {
			// One id is added per session, so a user with two sessions appears twice in the list.
			loggedInUsers.add(session.getPrincipal().getId());
		}
		
		return loggedInUsers;
	}
	
	
}
