package com.lorlarix.footprints.business.container.link;

import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.core.dataaccess.dao.DefinitionVersionDao;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.DynamicItemLink;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Validates that the linked dynamic items exist.
 *
 */
public class CommonLinkValidator implements LinkValidator {

	/** Service providing dynamic items. */
	@Autowired
	private ContainerDynamicItemService _dynamicItemService;

	/** Definitions DAO. */
	@Autowired
	private DefinitionVersionDao _definitionVersionDao;

	/**
	 * The target must always exist. The source is checked only when it already has an id.
	 */
	@Override
	public void validate(DynamicItemLink link) {

		ItemDefinitionVersion toItemDefinitionVersion = getItemDefinition(link.getToItemDefinitionId());
		validateDynamicItem(toItemDefinitionVersion, link.getToDynamicItemId(), "target");

		// A null source id means the source is new and unsaved, so there is nothing to look up
		// yet.
		if (isSourceDynamicItemPersistent(link)) {
			ItemDefinitionVersion fromItemDefinitionVersion = getItemDefinition(link.getFromItemDefinitionId());
			validateDynamicItem(fromItemDefinitionVersion, link.getFromDynamicItemId(), "source");
		}
	}

	/**
	 * @param link
	 *            the link data
	 * @return true if source dynamic item exist or false otherwise.
	 */
	private boolean isSourceDynamicItemPersistent(DynamicItemLink link) {
		return link.getFromDynamicItemId() != null;
	}

	/**
	 * Validate dynamic item (by definition and id).
	 *
	 * @param itemDefinitionVersion
	 *            the item definition version
	 * @param dynamicItemId
	 *            the dynamic item id
	 * @param directionName
	 *            the direction name (target/ source)
	 */
	private void validateDynamicItem(ItemDefinitionVersion itemDefinitionVersion, Long dynamicItemId, String directionName) {
		// The result is checked here rather than through a shared lookup, so a missing item gets
		// this message naming the direction.
		AggregateDynamicItem item = _dynamicItemService.getById(itemDefinitionVersion.getId(), dynamicItemId, DynamicItemDependencies.NO.getFilter());
		Validate.notNull(item, "The " + directionName + " linked object not found by id " + dynamicItemId);
	}

	/** @return item definition version */
	private ItemDefinitionVersion getItemDefinition(Long itemDefinitionId) {
		// The cast expects the active version to be an ItemDefinitionVersion; any other kind
		// throws ClassCastException.
		return (ItemDefinitionVersion)_definitionVersionDao.findActiveVersionByDefinitionId(itemDefinitionId);
	}

	@Override
	public int getOrder() {
		// This runs at order 1, after the definition check at order 0.
		return 1;
	}

	@Override
	public boolean isForDefinitionsOnly() {
		return false;
	}
}
