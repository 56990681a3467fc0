package com.lorlarix.footprints.core.licensing;

/**
 * License item descriptor for amount of mobile tool user.
 *
 */
public class MobileLicenseItemDescriptor extends BaseLicenseItemDescriptor {

	private final LicenseItemHierarchy _hierarchy = new LicenseItemHierarchy();


	@Override
	public LicenseItemHierarchy getHierarchy()
	{
		return _hierarchy;
	}


	/**
	 * The only pair is MOBILE mapped to "*". The amount comes from the base class.
	 */
	MobileLicenseItemDescriptor()
	{
		_hierarchy.addHierarchyPair(LicenseItemType.MOBILE, "*");
	}
}
