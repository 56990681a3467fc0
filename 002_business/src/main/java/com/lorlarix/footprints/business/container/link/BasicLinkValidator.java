package com.lorlarix.footprints.business.container.link;

import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.core.dataaccess.dao.DefinitionVersionDao;
import com.lorlarix.footprints.core.definition.LinkTypeHelper;
import com.lorlarix.footprints.core.definition.LinkTypeNameEnum;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DependencyFilter;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.DynamicItemLink;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;
import com.lorlarix.footprints.infrastructure.utility.common.MessageFormatUtils;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Basis for all common validation methods.
 *
 */
public abstract class BasicLinkValidator implements LinkValidator {

	/** Service providing dynamic items. */
	@Autowired
	private ContainerDynamicItemService _dynamicItemService;

	/** Definitions DAO. */
	@Autowired
	private DefinitionVersionDao _definitionVersionDao;

	/** Link type helper. */
	@Autowired
	private LinkTypeHelper _linkTypeHelper;

	/**
	 * @param link
	 *            the link data
	 * @return true if source dynamic item exist or false otherwise.
	 */
	protected boolean isSourceDynamicItemPersistent(DynamicItemLink link) {
		// A null source id means the source item is not saved yet, so callers skip looking it up.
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
	protected void validateDynamicItem(ItemDefinitionVersion itemDefinitionVersion, Long dynamicItemId, String directionName) {
		// The NO filter loads the item without dependencies, since only its existence is checked.
		AggregateDynamicItem item = getDynamicItem(itemDefinitionVersion, dynamicItemId, DynamicItemDependencies.NO.getFilter());
		Validate.notNull(item, MessageFormatUtils.format("The {0} linked object not found by id {1}", new Object[] {directionName, dynamicItemId}));
	}

	/**
	 * Find dynamic item (using item definition and id).
	 *
	 * @param iv
	 *            item version
	 * @param dynamicItemId
	 *            dynamci item
	 * @param dynamicItemDependencies
	 *            dependencies
	 * @return found dynamic item
	 */
	protected AggregateDynamicItem getDynamicItem(ItemDefinitionVersion iv, Long dynamicItemId, DependencyFilter dynamicItemDependencies) {
		// Validate.notNull throws NullPointerException with this message when the service finds
		// nothing, so callers never get null back.
		AggregateDynamicItem item = _dynamicItemService.getById(iv.getId(), dynamicItemId, dynamicItemDependencies);
		Validate.notNull(item, MessageFormatUtils.format("Can't find Dynamic Item with id[{0}] and definition id[{1}]", new Object[] {dynamicItemId, iv.getId()}));
		return item;
	}

	/** @return item definition version */
	protected ItemDefinitionVersion getItemVersion(Long itemDefinitionId) {
		// The cast expects the active version to be an ItemDefinitionVersion; any other kind
		// throws ClassCastException.
		return (ItemDefinitionVersion)_definitionVersionDao.findActiveVersionByDefinitionId(itemDefinitionId);
	}

	/** @return link type version */
	protected LinkTypeDefinitionVersion getLinkType(Long linkTypeId) {
		// The id from the link is looked up as a link type version id.
		return _linkTypeHelper.getLinkTypeVersionByVersionId(linkTypeId);
	}

	/**
     * Check validation for given true or false expression.
     *
     * @param expression
     *            the expression
     * @param errorCode
     *            the error code of the thrown exception.
     */
	protected void isTrue(boolean expression, ValidationErrorCode errorCode) {
		// Throws the application ValidationException carrying the error code, unlike the Validate
		// checks, which throw NullPointerException or IllegalArgumentException.
		if (!expression) {
			throw new ValidationException(errorCode);
		}
	}

	/** @return true if the link type has the internal name of the given link */
	protected boolean properLinkType(LinkTypeDefinitionVersion linkType, LinkTypeNameEnum link) {
		// Matches by internal name. Calling equals on the enum side gives false for a null
		// internal name, but a null linkType throws.
		return link.getInternalName().equals(linkType.getInternalName());
	}
}
