/*
 * Counts the currently logged-in users for a login license subtype, by resolving the active
 * sessions and then counting users in the user-management layer. The wildcard counts all sessions,
 * CUSTOMER counts customer-type users, and any other subtype is treated as a license type name.
 */
package com.lorlarix.footprints.core.licensing;

import com.lorlarix.footprints.core.CoreSpringContext;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserType;
import com.lorlarix.footprints.core.domain.core.LicenseType;
import com.lorlarix.footprints.core.systemsession.SystemSessionInfo;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;

import java.util.ArrayList;
import java.util.List;

public class LoginLicenseItemDescriptor extends BaseLicenseItemDescriptor {

	/**
	 * Doubles as the default subtype and is matched case-insensitively.
	 */
	final static String CUSTOMER_LOGIN = "CUSTOMER";

	private final LicenseItemHierarchy _hierarchy;


	@Override
	public LicenseItemHierarchy getHierarchy()
	{
		return _hierarchy;
	}


	LoginLicenseItemDescriptor(String loginSubtype)
	{
		// A null subtype falls back to CUSTOMER, so for example new
		// LoginLicenseItemDescriptor(null) builds the hierarchy LOGIN to CUSTOMER.
		String subtype = loginSubtype != null
				? loginSubtype
				: CUSTOMER_LOGIN;

		_hierarchy = new LicenseItemHierarchy();
		_hierarchy.addHierarchyPair(LicenseItemType.LOGIN, subtype);
	}

	@Override
	public long getAmount(List<String> subtypes)
	{
		String[] normalized = normalizeSubtypes(subtypes);

		List<SystemSessionInfo> userSessions = getSystemSessionService().findUserSessions();

		// Only the first normalized subtype is considered; the wildcard returns the raw number of
		// sessions without any user lookup.
		if (normalized[0].equals("*"))
		{
			return userSessions.size();
		}

		// Collects one principal id per session, so the counting queries below receive the ids of
		// everyone logged in.
		List<Long> loggedInUserIds = new ArrayList<Long>();
		for (SystemSessionInfo session : userSessions)
		{
			loggedInUserIds.add(session.getPrincipal().getId());
		}

		if (normalized[0].equalsIgnoreCase(CUSTOMER_LOGIN))
		{
			return getUserManagementService().countUsersByIdsAndSystemProfileType(loggedInUserIds, UserType.CUSTOMER);
		}
		else
		{
			// Subtypes other than CUSTOMER are resolved case-insensitively to a LicenseType, and
			// the users with that license type are counted.
			LicenseType licenseType = LicenseType.valueOfIgnoreCase(normalized[0]);
			return getUserManagementService().countUsersByIdsAndLicenseType(loggedInUserIds, licenseType);
		}
	}


	UserManagementHelper getUserManagementService()
	{
		return CoreSpringContext.getApplicationContext().getBean(UserManagementHelper.class);
	}

	SystemSessionService getSystemSessionService()
	{
		return CoreSpringContext.getBean(SystemSessionService.class);
	}
}
