/*
 * Counts licensed agents for a container subtype. The hierarchy pairs USER with the AGENT user
 * type, then USER's parent with the container subtype. getAmount normalizes the requested subtypes
 * against that hierarchy and reads the container subtype at position 1. "CMDB" counts profiles
 * whose License_CMDB setting is true; any other subtype is resolved to container ids, and the
 * agents in those containers are counted.
 */
package com.lorlarix.footprints.core.licensing;

import com.lorlarix.footprints.core.CoreSpringContext;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserType;

import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

public class UserLicenseItemDescriptor extends BaseLicenseItemDescriptor {
	private final LicenseItemHierarchy _hierarchy = new LicenseItemHierarchy();
	
	@Override
	public LicenseItemHierarchy getHierarchy() {
		return _hierarchy;
	}
	
	UserLicenseItemDescriptor(String containerSubtype) {
		_hierarchy.addHierarchyPair(LicenseItemType.USER, UserType.AGENT.name());
		_hierarchy.addHierarchyPair(LicenseItemType.USER.getParent(), containerSubtype);
	}
	
	@Override
	public long getAmount(List<String> subtypes) {
		LicenseItemHierarchy hierarchy = normalizeHierarchy(subtypes);
		int count = 0;
		String containerSubtype = hierarchy.getSubtypeAtPosition(1);
		
		// String.equals makes this match case-sensitive, so "cmdb" takes the container branch.
		if (containerSubtype.equals("CMDB")) {
			count = getUserManagementService().countProfilesByBooleanConfigurationSettingValue(
						"License_CMDB",
						true);
		} else {	
			Set<Long> containerIds = getContainerDefinitionHelper().findContainerIdsBySubtype(containerSubtype);

			// With no matching containers the count stays zero and the user service is not
			// queried.
			if (CollectionUtils.isNotEmpty(containerIds)) {
				count = getUserManagementService().countAgentsByDefinitionIds(containerIds);
			}
		}
		
		return count;
	}
	
	UserManagementHelper getUserManagementService() {
		return CoreSpringContext.getApplicationContext().getBean(UserManagementHelper.class);
	}
	
	ContainerDefinitionHelperDelegate getContainerDefinitionHelper() {
		return CoreSpringContext.getApplicationContext().getBean(ContainerDefinitionHelperHolder.class).getService();
	}

	
}
