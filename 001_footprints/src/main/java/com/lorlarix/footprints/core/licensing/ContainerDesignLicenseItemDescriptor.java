/*
 * Counts container definitions for one container-design license item. getAmount fills the incoming
 * subtypes in against the constructor's subtype, with blank or "_" keeping it, and hands the
 * one-level hierarchy to the delegate held by ContainerDefinitionHelperHolder.
 */
package com.lorlarix.footprints.core.licensing;

import com.lorlarix.footprints.core.CoreSpringContext;

import java.util.List;

public class ContainerDesignLicenseItemDescriptor extends BaseLicenseItemDescriptor {
	private final LicenseItemHierarchy _hierarchy = new LicenseItemHierarchy();

	@Override
	public LicenseItemHierarchy getHierarchy() {
		return _hierarchy;
	}

	ContainerDesignLicenseItemDescriptor(final String containerSubtype) {
		_hierarchy.addHierarchyPair(LicenseItemType.CONTAINER_DESIGN, containerSubtype);
	}
	
	@Override
	public long getAmount(final List<String> incomingSubtypes) {
		final LicenseItemHierarchy hierarchy = normalizeHierarchy(incomingSubtypes);
		return getContainerDefinitionHelper().getCount(hierarchy);
	}
	ContainerDefinitionHelperDelegate getContainerDefinitionHelper() {
		// Looked up on each call, so whichever delegate was last set on the holder is used.
		return CoreSpringContext.getApplicationContext().getBean(ContainerDefinitionHelperHolder.class).getService();
	}
}
