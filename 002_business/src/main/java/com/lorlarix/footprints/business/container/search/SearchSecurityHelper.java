package com.lorlarix.footprints.business.container.search;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.search.BusinessCondition;
import com.lorlarix.footprints.core.search.query.ItemQuery;
import com.lorlarix.footprints.core.search.query.PersistableQueryCondition;
import com.lorlarix.footprints.core.search.query.SearchQuery;
import com.lorlarix.footprints.core.security.SecurityUtils;
import com.lorlarix.footprints.core.security.permission.ItemPermission;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * What the current user may see in searches: item definitions, their fields, and the business
 * conditions that limit the visible records.
 */
@Component
public class SearchSecurityHelper {

	@Autowired
	private ContainerDefinitionService _containerDefinitionService;

	@Autowired
	private DefaultBusinessPermissionsSearchQuery _businessPermissionsSearchQuery;

	/**
	 * Whether the current user may view records of the item definition version.
	 */
	public boolean hasViewingPermission(DefinitionVersion itemDefinitionVersion) {
		return SecurityUtils.hasItemDefinitionPermission(ItemPermission.VIEWING, (ItemDefinitionVersion) itemDefinitionVersion);
	}

	/**
	 * Whether the current user may view every internal item the query searches.
	 */
	public boolean hasViewingPermission(SearchQuery searchQuery) {
		for (ItemQuery itemQuery : searchQuery.getItemQueries()) {
			DefinitionVersion version = _containerDefinitionService.findActiveVersionByDefinitionId(itemQuery.getDefinitionId());
			if (version instanceof ItemDefinitionVersion && !hasViewingPermission(version)) {
				return false;
			}
		}
		return true;
	}

	public List<ItemDefinitionVersion> filterItemsByViewingPermissions(Collection<ItemDefinitionVersion> items) {
		List<ItemDefinitionVersion> result = Lists.newArrayList();
		for (ItemDefinitionVersion item : items) {
			if (hasViewingPermission(item)) {
				result.add(item);
			}
		}
		return result;
	}

	public List<ItemDefinitionVersion> filterItemsByViewingPermissions(ContainerDefinitionVersion container) {
		return filterItemsByViewingPermissions(container.findItemDefinitionVersions());
	}

	public Set<FieldDefinitionVersion> filterFieldsByViewingPermissions(ItemDefinitionVersion item) {
		return SecurityUtils.filterFieldsByViewingPermissions(item);
	}

	/**
	 * Definition ids of the active items the current user may view.
	 */
	public Set<Long> getAccessibleItemDefinitionIds() {
		Set<Long> result = Sets.newHashSet();
		List<ContainerDefinitionVersion> containers = _containerDefinitionService.findByTypeAndStatus(DefinitionType.CONTAINER,
				DefinitionVersionStatus.ACTIVE, 0, -1);
		for (ContainerDefinitionVersion container : containers) {
			for (ItemDefinitionVersion item : filterItemsByViewingPermissions(container)) {
				result.add(item.getDefinition().getId());
			}
		}
		return result;
	}

	/**
	 * The condition that limits the item's records to those the current user may view; null when
	 * nothing limits them.
	 */
	public PersistableQueryCondition getBusinessConditions(ItemDefinitionVersion item) {
		return getBusinessConditions(item, null, ItemPermission.VIEWING);
	}

	/**
	 * The condition that limits the given records (all records when dynamicItemIds is null) of the
	 * item to those the current user holds the permission on; null when nothing limits them.
	 */
	public PersistableQueryCondition getBusinessConditions(ItemDefinitionVersion item, List<Long> dynamicItemIds, ItemPermission permission) {
		List<BusinessCondition> businessConditions = SecurityUtils.getItemBusinessConditions(
				item.getContainerDefinitionVersion().getDefinition().getId(), item, permission);
		return _businessPermissionsSearchQuery.getBusinessConditions(businessConditions, dynamicItemIds, item);
	}

}
