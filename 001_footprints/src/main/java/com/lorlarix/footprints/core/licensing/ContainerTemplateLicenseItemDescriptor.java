package com.lorlarix.footprints.core.licensing;

public class ContainerTemplateLicenseItemDescriptor extends BaseLicenseItemDescriptor {
	private LicenseItemHierarchy _hierarchy = new LicenseItemHierarchy();

	@Override
	public LicenseItemHierarchy getHierarchy() {
		return _hierarchy;
	}

	/* @param operation: Name of the template operation
	 * @param containerSubtype: Name of container subtype
	 */
	ContainerTemplateLicenseItemDescriptor(final String operation, final String containerSubtype) {
		_hierarchy.addHierarchyPair(LicenseItemType.CONTAINER_TEMPLATE, operation);
		_hierarchy.addHierarchyPair(LicenseItemType.CONTAINER_TEMPLATE.getParent(), containerSubtype);
	}	
}
