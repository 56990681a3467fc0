package com.lorlarix.footprints.core.licensing;

import com.lorlarix.footprints.core.CoreSpringContext;

import java.util.List;

/**
 * Specifies how many total mobile users have been purchased and that the amount of
 * active mobile users can never exceed that quantity.
 *
 */
public class MobileUserLicenseItemDescriptor extends BaseLicenseItemDescriptor {

	private final LicenseItemHierarchy _hierarchy = new LicenseItemHierarchy();


	@Override
	public LicenseItemHierarchy getHierarchy()
	{
		return _hierarchy;
	}


	MobileUserLicenseItemDescriptor()
	{
		// Registers the item first and then its parent, both with "*".
		_hierarchy.addHierarchyPair(LicenseItemType.MOBILE_USER, "*");
		_hierarchy.addHierarchyPair(LicenseItemType.MOBILE_USER.getParent(), "*");
	}


	@Override
	public long getAmount(List<String> subtypes)
	{
		String[] normalized = normalizeSubtypes(subtypes);

		// Any subtype other than "*" gives 0. The setting name must match the stored key exactly,
		// including case.
		int count = 0;
		if (normalized[0].equals("*"))
		{
			count = getUserManagementService().countProfilesByBooleanConfigurationSettingValue(
					"License_UseMobileAllowed", true);
		}

		return count;
	}


	UserManagementHelper getUserManagementService()
	{
		return CoreSpringContext.getApplicationContext().getBean(UserManagementHelper.class);
	}
}
