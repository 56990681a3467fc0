/*
 * Counts users for a change-approval entitlement. getAmount normalizes the incoming subtypes
 * against the constructor's value. Only when the result is the Max-User-Allowed key does it ask
 * the UserManagementHelper bean for profiles with License_ChangeApprover set true.
 */
package com.lorlarix.footprints.core.licensing;

import com.lorlarix.footprints.core.CoreSpringContext;

import java.util.List;

public class ChangeApproveLicenseItemDescriptor extends BaseLicenseItemDescriptor {
	public static final String MAX_USERS_KEY = "Max-User-Allowed";
	private final LicenseItemHierarchy _hierarchy = new LicenseItemHierarchy();

	ChangeApproveLicenseItemDescriptor(final String usersAllowed) {
		_hierarchy.addHierarchyPair(LicenseItemType.CHANGE_APPROVE, usersAllowed);
	}
	
	@Override
	public LicenseItemHierarchy getHierarchy() {
		return _hierarchy;
	}
	
	@Override
	public long getAmount(final List<String> incomingSubtypes) {
		// An empty list or a blank first entry throws IllegalArgumentException. An entry of "_"
		// falls back to the constructor's value.
		final String[] normalized = normalizeSubtypes(incomingSubtypes);
		if (normalized[0].equals(MAX_USERS_KEY)) {
			return getUserManagementService().countProfilesByBooleanConfigurationSettingValue("License_ChangeApprover", true);
		}
		// Any other key gives -1.
		return -1;
	}
	
	private UserManagementHelper getUserManagementService() {
		return CoreSpringContext.getApplicationContext().getBean(UserManagementHelper.class);
	}
}
