/*
 * Describes a service-analytics license item whose hierarchy holds a single pair:
 * SERVICE_ANALYITICS with the subtype given at construction.
 */
package com.lorlarix.footprints.core.licensing;

public class ServiceAnalyticsLicenseItemDescriptor extends BaseLicenseItemDescriptor {
	private final LicenseItemHierarchy _hierarchy = new LicenseItemHierarchy();
	
	@Override
	public LicenseItemHierarchy getHierarchy() {
		return _hierarchy;
	}
	
	ServiceAnalyticsLicenseItemDescriptor(String containerSubtype) {
		_hierarchy.addHierarchyPair(LicenseItemType.SERVICE_ANALYITICS, containerSubtype);
	}
}
