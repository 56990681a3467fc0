package com.lorlarix.footprints.core.domain.business;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.lorlarix.footprints.core.dataaccess.Lockable;
import com.lorlarix.footprints.core.domain.DomainObjectLock;
import com.lorlarix.footprints.core.domain.GenericObjectLock;
import com.lorlarix.footprints.core.domain.LockType;
import com.lorlarix.footprints.core.domain.business.settings.ContainerConfigurationSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.joda.time.DateTime;

/**
 * A domain object that represents a version of a container definition.
 * Examples include workspace and address book.
 * 
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "containerDefinitionVersion")
public class ContainerDefinitionVersion extends DefinitionVersion implements RelationshipDefinitionVersionSupportable, Lockable {

	private static final long serialVersionUID = -6446634831769573182L;

	/**
	 * Returns null instead of throwing when the input is some other DefinitionVersion subtype, so
	 * a Guava transform with this function can yield null elements that callers must skip.
	 */
	public static final Function<DefinitionVersion, ContainerDefinitionVersion> CAST_FUNCTION = new Function<DefinitionVersion, ContainerDefinitionVersion>(){
        @Override
        public ContainerDefinitionVersion apply(DefinitionVersion from) {
            if (from instanceof ContainerDefinitionVersion){
                return (ContainerDefinitionVersion) from;
            }
            return null;
        }
    };

    /**
     * Gets the boolean value indicating if this version of the definition is clean or not. 
     * 
     * @return The clean indicator; <code>False</code> when no value is set.
     */
    public Boolean isClean(){
        // Unlike most flags here, this passes an explicit default, so an unset value reads as
        // FALSE rather than null.
        return getValue("clean", Boolean.class, Boolean.FALSE);
    }

    /**
     * Sets the clean indicator value
     * 
     * @param clean the clean indicator value
     */
    public void setClean(final Boolean clean){
        updateValue("clean", clean);
    }

	/**
	 * The value is stored as one comma-separated string. A missing or empty value falls back to
	 * the default value, and if that is empty too, a new mutable empty list is returned.
	 */
	public List<String> getListOfProhibitedFileExtensions()
	{
		String value = getValueOrDefaultValue("prohibitedFileExtensions", String.class);

		if (StringUtils.isNotEmpty(value))
			return getCommaSeparateListAsArray(value);

		return new ArrayList<String>();
	}

	/**
	 * The list is joined into a single comma-separated string under the same key the getter reads.
	 * Because values are split on commas, an extension that itself contains a comma does not
	 * round-trip.
	 */
	public void setListsOfProhibitedFileExtensions(List<String> selectedValues) 
	{
		String filtersAsCommaList = getItemsAsCommaSeparateList(selectedValues);

		updateValue("prohibitedFileExtensions", filtersAsCommaList);

	}

	/**
	 * Set the singular item term.  For example Asset or Service.
	 * @param term The term
	 */
	public void setItemTerm(final String term) {
		updateValue("itemTerm", term);
	}

	/**
	 * Gets the singular item term.  For example Asset or Service.
	 */
	public String getItemTerm() {
		return getValue("itemTerm", String.class);
	}

	/**
	 * Set the item term name.  I.e the singular term for the item is "asset" the item name is any
	 * user designated term that will replace the term "asset"
	 * @param name The item name
	 */
	public void setItemTermName(final String name) {
		updateValue("itemTermName", name);
	}

	/**
	 * Gets the item term defined name.
	 * @return The item term defined name.
	 */
	public String getItemTermName() {
		return getValue("itemTermName", String.class);
	}

	/**
	 * Set the item term plural name.
	 * @param name The term plural name
	 */
	public void setItemTermPluralName(final String name) {
		updateValue("itemTermPluralName",name);
	}

	/**
	 * Gets the item term plural name.
	 * @return The item term plural name
	 */
	public String getItemPluralName() {
		// Reads "itemTermPluralName", the key written by setItemTermPluralName, although this
		// getter's name drops "Term".
		return getValue("itemTermPluralName", String.class);
	}


    /**
     * Sets the capability usefulness is supported flag.
     * @param isSupported TRUE if the capability usefulness is supported
     */
    public void setSupportsCapabilityUsefulness(final Boolean isSupported) {
        updateValue("supportsCapabilityUsefulness", isSupported);
    }

    /**
     * Gets  the capability usefulness is supported flag.
     * @return TRUE if the capability usefulness is supported
     */
    public Boolean isSupportsCapabilityUsefulness() {
        // No default is passed, unlike isClean, so an unset flag is not turned into FALSE here.
        return getValue("supportsCapabilityUsefulness", Boolean.class);
    }
    
    public String getContainerSchemaName(){
        return getRequiredValue("containerSchemaName", String.class);
    }

    public void setContainerSchemaName(final String schemaName){
        updateValue("containerSchemaName", schemaName);
    }
    
    public long getTemporalAttachmentTimeToLive() {
        // The key starts with a capital letter, unlike the others, so the getter and setter must
        // keep the same spelling. The stored Long is unboxed to long, so a value must be present
        // before this is read.
        return getRequiredValue("TemporalAttachmentTimeToLive", Long.class);
    }
    
    public void setTemporalAttachmentTimeToLive(final long ttl) {
        // The primitive is boxed to Long when stored, so this setter never stores null.
        updateValue("TemporalAttachmentTimeToLive", ttl);
    }
    
    /**
	 * {@inheritDoc}
	 */
    @Override
	public Class<ContainerConfigurationSettings> getSettingKeyClass() {
		return ContainerConfigurationSettings.class;
	}

    /**
     * Items, relationships, templates, share groups and web sources are all kept as child
     * definition versions. The find methods separate them again by class.
     */
    public void addItemDefinitionVersion(final ItemDefinitionVersion itemDefinitionVersion){
        this.addChildDefinitionVersion(itemDefinitionVersion);
    }

    public void addItemDefinitionVersions(final Iterable<ItemDefinitionVersion> itemDefinitionVersions){
    	for (ItemDefinitionVersion itemDefinitionVersion: itemDefinitionVersions){
    		addChildDefinitionVersion(itemDefinitionVersion);
    	}
    }

    @Override
    public void addRelationshipDefinitionVersion(final RelationshipDefinitionVersion relationDefinitionVersion){
        this.addChildDefinitionVersion(relationDefinitionVersion);
    }

    public void addRelationshipDefinitionVersions(final Iterable<RelationshipDefinitionVersion> relationDefinitionVersions){
    	for (RelationshipDefinitionVersion relationshipDefinitionVersion: relationDefinitionVersions) {
    		addRelationshipDefinitionVersion(relationshipDefinitionVersion);
    	}
    }


    public void addNotificationTemplateDefinitionVersion(final NotificationTemplateDefinitionVersion definitionVersion){
        this.addChildDefinitionVersion(definitionVersion);
    }

    /**
     * Delegates to add, so this does not itself clear templates that are already attached.
     */
    public void setNotificationTemplateDefinitionVersion(final NotificationTemplateDefinitionVersion definitionVersion){
        addNotificationTemplateDefinitionVersion(definitionVersion);
    }

    /**
     * Adds each element in turn. A null collection throws before anything is added.
     */
    public void setNotificationTemplateDefinitionVersions(final Collection<NotificationTemplateDefinitionVersion> definitionVersions){
        for(final NotificationTemplateDefinitionVersion notificationTemplateDefinitionVersion : definitionVersions){
            addNotificationTemplateDefinitionVersion(notificationTemplateDefinitionVersion);
        }
    }

    public Collection<NotificationTemplateDefinitionVersion> findNotificationTemplateDefinitionVersions(){
        return findToDefinitionVersions(NotificationTemplateDefinitionVersion.class);
    }

    public Collection<NotificationTemplateDefinitionVersion> getNotificationTemplateDefinitionVersions(){
        return findNotificationTemplateDefinitionVersions();
    }

    public Collection<ItemDefinitionVersion> findItemDefinitionVersions(){
        return findToDefinitionVersions(ItemDefinitionVersion.class);
    }

    private Collection<ItemDefinitionVersion> getItemDefinitionVersions() {
		return findItemDefinitionVersions();
	}

    /**
     * Adds each item through the public add path rather than replacing the current children.
     */
    private void setItemDefinitionVersions(final Collection<ItemDefinitionVersion> items){
        for (final ItemDefinitionVersion item: items){
            addItemDefinitionVersion(item);
        }
    }

	public void addShareGroupDefinitionVersion(final ShareGroupDefinitionVersion shareGroupDefinitionVersion ) {
        addChildDefinitionVersion(shareGroupDefinitionVersion);
	}

    public void addExternalWebSourceDefinitionVersion(final ExternalWebSourceDefinitionVersion definitionVersion){
        this.addChildDefinitionVersion(definitionVersion);
    }

	public Collection<ExternalWebSourceDefinitionVersion> findExternalWebSourceDefinitionVersions() {
	    return findToDefinitionVersions(ExternalWebSourceDefinitionVersion.class);
	}

	@Override
	public Collection <RelationshipDefinitionVersion> findRelationshipDefinitionVersions(){
		return findToDefinitionVersions(RelationshipDefinitionVersion.class);
	}

    /**
     * Copies into a new ArrayList, so adding to or removing from the result does not change the
     * stored children.
     */
    private List<RelationshipDefinitionVersion> getRelationshipDefinitionVersions() {
        final List<RelationshipDefinitionVersion> result = new ArrayList<>();
        result.addAll(findRelationshipDefinitionVersions());
        return result;
    }

    private void setRelationshipDefinitionVersions(final List <RelationshipDefinitionVersion> relationDefinitionVersions) {
    	addRelationshipDefinitionVersions(relationDefinitionVersions);
    }

	@Override
	public RelationshipDefinitionVersion findRelationshipDefinitionVersion(final LinkTypeDefinitionVersion linkTypeVersion) {
		final Collection <RelationshipDefinitionVersion> relationships = findRelationshipDefinitionVersions();
		for (final RelationshipDefinitionVersion relationshipDefinitionVersion: relationships){
			if (relationshipDefinitionVersion.getLinkTypeDefinitionVersionId().equals(linkTypeVersion.getId())){
				return relationshipDefinitionVersion;
			}
		}
		return null;
	}

	/**
	 * Returns a string representation of the ContainerDefinitionVersion instance based upon its attributes.
	 */
	@Override
	public String toString() {
		// Lists every non-static, non-transient field of this object and its superclasses by
		// reflection.
		final ReflectionToStringBuilder builder = new ReflectionToStringBuilder(this);
		return builder.toString();
	}

    public Collection<ShareGroupDefinitionVersion> findShareGroupDefinitionVersions(){
        return findToDefinitionVersions(ShareGroupDefinitionVersion.class);
    }

    private Collection<ShareGroupDefinitionVersion> getShareGroupDefinitionVersions() {
        return findShareGroupDefinitionVersions();
    }

    private void setShareGroupDefinitionVersions(final Collection<ShareGroupDefinitionVersion> shareGroups){
        for (final ShareGroupDefinitionVersion shareGroup: shareGroups){
            addShareGroupDefinitionVersion(shareGroup);
        }
    }

    /**
     * Gets whether integration with AssetCore is supported.
     * 
     * @return true if the AssetCore integration is supported.
     */
    public Boolean getIsAssetCoreIntegrationSupported() {
        // Uses getValueOrDefaultValue, so an unset value falls back to the setting's default
        // instead of being read directly.
        return getValueOrDefaultValue("isAssetCoreIntegrationSupported", Boolean.class);
    }

    /**
     * Sets the value for AssetCore Integration support. 
     * @param isAssetCoreIntegrationSupported value for AssetCore integration support
     */
    public void setIsAssetCoreIntegrationSupported(final Boolean isAssetCoreIntegrationSupported) {
        updateValue("isAssetCoreIntegrationSupported", isAssetCoreIntegrationSupported);
    }

    /**
     * Gets the value for AssetCore Integration for Workspace
     * 
     * @return AssetCore integration value
     */
    public Boolean getIsAssetCoreEnabledForWorkspace() {
        return getValueOrDefaultValue("isAssetCoreEnabledForWorkspace", Boolean.class);
    }

    /**
     * Sets the value for AssetCore Integration for Workspace. 
     * 
     * @param isAssetCoreEnabledForWorkspace value for AssetCore integration for Workspace
     */
    public void setIsAssetCoreEnabledForWorkspace(final Boolean isAssetCoreEnabledForWorkspace) {
        updateValue("isAssetCoreEnabledForWorkspace", isAssetCoreEnabledForWorkspace);
    }

    /**
     * Gets the date time value indicating when the container object was created. 
     * @return Create date.
     */
    public DateTime getCreatedOn() {
        return getValue("createdOn", DateTime.class);
    }
    
    /**
     * Sets the date time value indicating when the container object was created.
     * @param createdOn Create date time.
     */
    public void setCreatedOn(final DateTime createdOn) {
        updateValue("createdOn", createdOn);
    }
    
    /**
     * Gets the id of the user that created the container.
     * @return user id as Long
     */
    public Long getCreatedBy() {
        return getValue("createdBy", Long.class);
    }
    
    /**
     * Sets the id of the user that created the container.
     * @param createdById user id as Long
     */
    public void setCreatedBy(final Long createdById) {
        updateValue("createdBy", createdById);
    }

    /**
     * Gets the date time value indicating when the container object was last updated. 
     * @return updated date.
     */
    public DateTime getUpdatedOn() {
        return getValue("updatedOn", DateTime.class);
    }
    
    /**
     * Sets the date time value indicating when the container object was updated.
     * @param updatedOn date time.
     */
    public void setUpdatedOn(final DateTime updatedOn) {
        updateValue("updatedOn", updatedOn);
    }
    
    /**
     * Gets the id of the user that updated the container.
     * @return user id as Long
     */
    public Long getUpdatedBy() {
        return getValue("updatedBy", Long.class);
    }
    
    /**
     * Sets the id of the user that updated the container.
     * @param updatedById user id as Long
     */
    public void setUpdatedBy(final Long updatedById) {
        updateValue("updatedBy", updatedById);
    }

    /**
     * Returns true if the container is created from the template. 
     * @return Returns whether the container is created from the template. 
     */
    public boolean getIsCreatedFromTemplate() {
        // The Boolean is unboxed on return, so the flag must have been set before this getter is
        // called.
        final Boolean isFromTemplate = getValue("isCreatedFromTemplate", Boolean.class);
        return isFromTemplate;
    }
    
    /**
     * Sets the value indicating that container is created from the template. 
     * @param isCreatedFromTemplate Indicated that container is created from template. 
     */
    public void setIsCreatedFromTemplate(final boolean isCreatedFromTemplate) {
        updateValue("isCreatedFromTemplate", isCreatedFromTemplate);
    }

    @Override
    public Collection<RelationshipDefinitionVersion> findAllRelationshipDefinitionVersions() {
        // "To" relationships come first, then "from" ones. The result is a List with no
        // de-duplication, so a relationship returned by both lookups appears twice.
        final List<RelationshipDefinitionVersion> allRelationshipDefinitionVersions = Lists.newArrayList();
        allRelationshipDefinitionVersions.addAll(findToDefinitionVersions(RelationshipDefinitionVersion.class));
        allRelationshipDefinitionVersions.addAll(findFromDefinitionVersions(RelationshipDefinitionVersion.class));
        return allRelationshipDefinitionVersions;
    }


	@Override
	public boolean isValidationRequired() {
		// Always true for container definition versions.
		return true;
	}


	@Override
	public DomainObjectLock getLockObject() {
		// The lock is keyed on the owning definition's id and subtype name, not on this version's
		// id. Both getDefinition() and its subtype must be non-null here.
		return new GenericObjectLock(getDefinition().getId(), LockType.CONTAINER, getDefinition().getDefinitionSubtype().getName());
	}
}
