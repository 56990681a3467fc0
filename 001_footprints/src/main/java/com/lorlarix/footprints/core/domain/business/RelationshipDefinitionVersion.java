/*
 * Models a relationship definition version that sits under item or container definition versions
 * and links to related definitions and to a link type through typed associations. Ownership is
 * recorded on the item side, and the owner lookups and isContainerLevel scan findAllParents. Every
 * association goes through the overridden associateWithDefinitionVersion, which admits only
 * container, item and link type targets. compareTo orders by external name, falling back to guid.
 */
package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.core.domain.business.settings.RelationshipConfigurationSettings;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

public class RelationshipDefinitionVersion extends DefinitionVersion implements Comparable<RelationshipDefinitionVersion> {
	
	private static final long serialVersionUID = -3142627604622494836L;

	public Directionality getDirectionality() {
		return this.getRequiredValue("directionality", Directionality.class);
	}
	
	public void setDirectionality(Directionality directionality) {
		this.updateValue("directionality", directionality);
	}
	
	/**
	 * Nothing is stored here; the item records this as a child, and later lookups see it through
	 * findAllParents.
	 */
	public void setOwnerDefinitionVersion(ItemDefinitionVersion itemDefinitionVersion) {
		itemDefinitionVersion.addChildDefinitionVersion(this);
	}
	
	/**
	 * True when no parent is an ItemDefinitionVersion, including when there are no parents at all.
	 * A single item parent makes it false.
	 */
	public boolean isContainerLevel() {
		Set<DefinitionVersion> parentDefinitionVersions = this.findAllParents();
		boolean isContainerLevel = true;
		
		for (DefinitionVersion parent : parentDefinitionVersions) {
			if (parent instanceof ItemDefinitionVersion) {
				isContainerLevel = false;
			}
		}
		
		return isContainerLevel;
	}
	
	/**
	 * Keeps the last item parent met while iterating the set, so with several item parents the
	 * result depends on set order. Returns null when there is none.
	 */
	public ItemDefinitionVersion findOwnerItemDefinitionVersion() {
		ItemDefinitionVersion itemDefinitionVersion = null;
		
		Set<DefinitionVersion> parentDefinitionVersions = this.findAllParents();
		for (DefinitionVersion parentDefinitionVersion : parentDefinitionVersions) {
			if (parentDefinitionVersion instanceof ItemDefinitionVersion) {
				itemDefinitionVersion = (ItemDefinitionVersion)parentDefinitionVersion;
			}
		}
		
		return itemDefinitionVersion;
	}
	
	/**
	 * Same scan as findOwnerItemDefinitionVersion, but for container parents; null when there is
	 * none.
	 */
	public ContainerDefinitionVersion findOwnerContainerDefinitionVersion() {
		ContainerDefinitionVersion containerDefinitionVersion = null;
		
		Set<DefinitionVersion> parentDefinitionVersions = this.findAllParents();
		for (DefinitionVersion parentDefinitionVersion : parentDefinitionVersions) {
			if (parentDefinitionVersion instanceof ContainerDefinitionVersion) {
				containerDefinitionVersion = (ContainerDefinitionVersion)parentDefinitionVersion;
			}
		}
		
		return containerDefinitionVersion;
	}
	
	/**
	 * Reads only the first LINK_TYPE association and returns its target id; null when there is
	 * none.
	 */
	public Long getLinkTypeDefinitionVersionId() {
		Set<Association> associationL = this.findAllAssociatedByType(AssociationType.LINK_TYPE);
		
		if (CollectionUtils.isEmpty(associationL)) {
			return null;
		}
		
		return associationL.iterator().next().getToDefinitionVersionId();
	}
	
	/**
	 * Setting the link type that is already current does nothing. Otherwise the old LINK_TYPE
	 * association is removed by its target id before the new one is added.
	 */
	public void setLinkType(LinkTypeDefinitionVersion linkTypeDefinitionVersion) {
		Long currentLinkTypeDefinitionVersionId = this.getLinkTypeDefinitionVersionId();
		
		if (currentLinkTypeDefinitionVersionId != null) {
			if (currentLinkTypeDefinitionVersionId.equals(linkTypeDefinitionVersion.getId())) {
				return;
			}
			
			this.removeAssociation(currentLinkTypeDefinitionVersionId);
		}
		
		this.associateWithDefinitionVersion(linkTypeDefinitionVersion, AssociationType.LINK_TYPE);
	}
	
	/**
	 * Item targets get ITEM_LEVEL_LINK and everything else gets CONTAINER_LEVEL_LINK. The override
	 * below still rejects targets other than container, item and link type.
	 */
	public void addRelatedDefinitionVersion(DefinitionVersion relatedDefinitionVersion) {
		AssociationType associationType = AssociationType.CONTAINER_LEVEL_LINK;			
		if (relatedDefinitionVersion instanceof ItemDefinitionVersion) {
			associationType = AssociationType.ITEM_LEVEL_LINK;
		}

		this.associateWithDefinitionVersion(relatedDefinitionVersion, associationType);
	}
	
	@Override
	public <T extends DefinitionVersion> void associateWithDefinitionVersion(T definitionVersion, AssociationType associationType) {
		// A null argument fails every instanceof test, so it also raises IllegalArgumentException.
		if ( ! (definitionVersion instanceof ContainerDefinitionVersion) &&
			 ! (definitionVersion instanceof ItemDefinitionVersion) &&
			 ! (definitionVersion instanceof LinkTypeDefinitionVersion) ) {
			throw new IllegalArgumentException("Relationship definition version can be associated only with ContainerDefinitionVersion, ItemDefinitionVersion and LinkTypeDefinitionVersion");
		}
		
		super.associateWithDefinitionVersion(definitionVersion, associationType);
	}
	
	@Override
	public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass() {
		return RelationshipConfigurationSettings.class;
	}

	@Override
	public int compareTo(RelationshipDefinitionVersion otherObj) {
		// If either name is blank, each guid must be non-empty, or Validate throws. A blank name
		// sorts after any non-blank name, and two blank names compare by guid.
		if (StringUtils.isBlank(this.getExternalName()) || StringUtils.isBlank(otherObj.getExternalName())) {
			String viewNameErrorMessage = "A Relationship Name or its versionGuid must be specified in order to be able to sort a relations Collection";
			
			Validate.notEmpty(this.getGuid(), viewNameErrorMessage);
			Validate.notEmpty(otherObj.getGuid(), viewNameErrorMessage);
			
			// Handles the case where exactly one name is blank. For example, this one blank
			// against "Orders" returns 1, so the blank one sorts last.
			if (StringUtils.isBlank(this.getExternalName()) != StringUtils.isBlank(otherObj.getExternalName())) {
				return StringUtils.isBlank(this.getExternalName()) ? 1 : -1;
			}
			
			return this.getGuid().compareTo(otherObj.getGuid());
		}
		
		// With both names present, String.compareTo compares by character code, so uppercase sorts
		// first: "Zone" comes before "alpha".
		return this.getExternalName().compareTo(otherObj.getExternalName());
	}
}
