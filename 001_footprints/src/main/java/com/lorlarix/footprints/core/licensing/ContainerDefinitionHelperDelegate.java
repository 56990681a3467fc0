/*
 * Declares the container-definition lookups the licensing code relies on: counts by subtype name
 * or by license hierarchy, resolution of definition versions and subtypes, and container ids per
 * subtype.
 */
package com.lorlarix.footprints.core.licensing;

import com.lorlarix.footprints.core.domain.business.DefinitionSubtype;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;

import java.util.Set;

public interface ContainerDefinitionHelperDelegate {

	long getCount(String subtypeName);

	/**
	 * ContainerDesignLicenseItemDescriptor calls this with a hierarchy that is already normalized.
	 */
	long getCount(final LicenseItemHierarchy licenseItemHierarchy);

	String getSubtypeByDefinitionVersionId(final Long containerId);

	DefinitionVersion getDefinitionVersionByDefinitionVersionId(Long definitionVersionId);

	DefinitionVersion findActiveVersionByDefinitionId(long definitionId);
	
	// Returns all activedefinitionVersionIds of the container active versions 
	Set<Long> findContainerIdsBySubtype(String subtypeName);

	DefinitionSubtype getDefinitionSubtypeByName(String containerSubtypeName);

	Long getPublishedContainerDefinitionId();

	boolean isRevertDraftInProgress(Long isRevertDraftInProgress);
}
