/*
 * A mutable bean describing one link between an owner side and a related side, each given as a
 * container definition version and an item definition version, plus the owner's role name and the
 * link's name, type name, type id and definition id. Setters store values without checks, so
 * nothing ties the fields together: ids and names may disagree, and every field is null until set.
 */
package com.lorlarix.footprints.business.container;

import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;

/**
 * A link-type relationship between an owner container (and item) and a related container (and item).
 */
public class RelationshipInfo {

	private ContainerDefinitionVersion _ownerContainerDefinitionVersion;

	private ItemDefinitionVersion _ownerItemDefinitionVersion;

	/**
	 * The related side mirrors the owner pair; each side's item version is held apart from its
	 * container version, with no check that the item belongs to that container.
	 */
	private ContainerDefinitionVersion _relatedContainerDefinitionVersion;

	private ItemDefinitionVersion _relatedItemDefinitionVersion;

	private String _ownerRoleName;

	private String _linkName;

	private String _linkTypeName;

	/**
	 * Boxed Long, so null means not set, not zero.
	 */
	private Long _linkTypeId;

	/**
	 * Kept apart from the link type id; a link definition and its type are two separate ids here.
	 */
	private Long _linkDefinitionId;

	public ContainerDefinitionVersion getOwnerContainerDefinitionVersion() {
		return _ownerContainerDefinitionVersion;
	}

	public void setOwnerContainerDefinitionVersion(ContainerDefinitionVersion ownerContainerDefinitionVersion) {
		_ownerContainerDefinitionVersion = ownerContainerDefinitionVersion;
	}

	public ItemDefinitionVersion getOwnerItemDefinitionVersion() {
		return _ownerItemDefinitionVersion;
	}

	public void setOwnerItemDefinitionVersion(ItemDefinitionVersion ownerItemDefinitionVersion) {
		_ownerItemDefinitionVersion = ownerItemDefinitionVersion;
	}

	public ContainerDefinitionVersion getRelatedContainerDefinitionVersion() {
		return _relatedContainerDefinitionVersion;
	}

	public void setRelatedContainerDefinitionVersion(ContainerDefinitionVersion relatedContainerDefinitionVersion) {
		_relatedContainerDefinitionVersion = relatedContainerDefinitionVersion;
	}

	public ItemDefinitionVersion getRelatedItemDefinitionVersion() {
		return _relatedItemDefinitionVersion;
	}

	public void setRelatedItemDefinitionVersion(ItemDefinitionVersion relatedItemDefinitionVersion) {
		_relatedItemDefinitionVersion = relatedItemDefinitionVersion;
	}

	public String getOwnerRoleName() {
		return _ownerRoleName;
	}

	public void setOwnerRoleName(String ownerRoleName) {
		_ownerRoleName = ownerRoleName;
	}

	public String getLinkName() {
		return _linkName;
	}

	public void setLinkName(String linkName) {
		_linkName = linkName;
	}

	public String getLinkTypeName() {
		return _linkTypeName;
	}

	public void setLinkTypeName(String linkTypeName) {
		_linkTypeName = linkTypeName;
	}

	public Long getLinkTypeId() {
		return _linkTypeId;
	}

	public void setLinkTypeId(Long linkTypeId) {
		_linkTypeId = linkTypeId;
	}

	public Long getLinkDefinitionId() {
		return _linkDefinitionId;
	}

	public void setLinkDefinitionId(Long linkDefinitionId) {
		_linkDefinitionId = linkDefinitionId;
	}

}
