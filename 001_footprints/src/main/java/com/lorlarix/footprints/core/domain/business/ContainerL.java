/*
 * Holds the live configuration of one container definition, built on DefinitionL. It keeps a
 * reference to the container type's definition version, plus mutable sets of its share groups,
 * items, category tree nodes and external web sources. Scalar properties such as terms, audit
 * fields and integration flags are read through getValue with a string key and an expected type,
 * and unset keys come back as null. The view-design flags are not stored here but delegated to the
 * container type definition version. Settings ownership points back at this definition's own id,
 * and locking is keyed on the owning definition.
 */
package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.core.dataaccess.Lockable;
import com.lorlarix.footprints.core.domain.DomainObjectLock;
import com.lorlarix.footprints.core.domain.GenericObjectLock;
import com.lorlarix.footprints.core.domain.LockType;
import com.lorlarix.footprints.core.domain.business.settings.commons.ContainerLConfigurationSettings;
import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationOwnerType;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

import java.util.HashSet;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * L version of a container definition.
 */
public class ContainerL extends DefinitionL implements Lockable {

    private static final long serialVersionUID = -1033218199873416471L;

    // Queries
    public static final String FIND_CONTAINER_BY_ID = "ContainerL.findById";
    public static final String FIND_BY_SUBTYPE_AND_STATUS = "ContainerL.findBySubtypeAndStatus";
    public static final String FIND_BY_STATUS = "ContainerL.findByStatus";
    public static final String FIND_ALL = "ContainerL.findAll";
    public static final String FIND_BY_DEFINITIONID_AND_STATUS = "ContainerL.findByDefinitionIdAndStatus";


    /**
     * The isViewDesign methods dereference this field with no null check, so it must be set before
     * any of them is called or they throw NullPointerException.
     */
    private ContainerTypeDefinitionVersion _containerTypeDefinitionVersion;

    /**
     * The four child sets start empty, but their setters store whatever reference is passed,
     * including null. The getters return the stored set itself, so changes a caller makes to it
     * change this object.
     */
    private Set<ShareGroupL> _shareGroups = new HashSet<>();

    private Set<ItemL> _items = new HashSet<>();

    private Set<CategoryTreeNodeL> _categoryTreeNodeLs = new HashSet<>();

    private Set<ExternalWebSourceL> _externalWebSources = new HashSet<>();

    public ContainerTypeDefinitionVersion getContainerTypeDefinitionVersion() {
        return _containerTypeDefinitionVersion;
    }

    public void setContainerTypeDefinitionVersion(final ContainerTypeDefinitionVersion containerTypeDefinitionVersion) {
        _containerTypeDefinitionVersion = containerTypeDefinitionVersion;
    }

    public Set<ItemL> getItems() {
        return _items;
    }

    public void setItems(final Set<ItemL> items) {
        _items = items;
    }

    public Set<ShareGroupL> getShareGroups() {
        return _shareGroups;
    }

    public void setShareGroups(final Set<ShareGroupL> items) {
        _shareGroups = items;
    }

    public Set<ExternalWebSourceL> getExternalWebSources() {
        return _externalWebSources;
    }

    public void setExternalWebSources(final Set<ExternalWebSourceL> items) {
        _externalWebSources = items;
    }

	public Set<CategoryTreeNodeL> getCategoryTreeNodeLs() {
		return _categoryTreeNodeLs;
	}
	public void setCategoryTreeNodeLs(Set<CategoryTreeNodeL> categoryTreeNodeLs) {
		_categoryTreeNodeLs = categoryTreeNodeLs;
	}

    /**
     * Category, area and owner type are fixed constants, so every instance reports
     * BUSINESS_DEFINITION, BUSINESS and DEFINITION regardless of its stored values.
     */
    @Override
    public ConfigurationCategoryType getCategory() {
        return ConfigurationCategoryType.BUSINESS_DEFINITION;
    }

    @Override
    public ConfigurationAreaType getArea() {
        return ConfigurationAreaType.BUSINESS;
    }

    @Override
    public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass() {
        return ContainerLConfigurationSettings.class;
    }

    @Override
    public ConfigurationOwnerType getOwnerType() {
        return ConfigurationOwnerType.DEFINITION;
    }

    /**
     * Settings are owned by this object itself: the owner id is its own id, paired with the
     * DEFINITION owner type above.
     */
    @Override
    public Long getOwnerId() {
        return getId();
    }

    /**
     * The stored Boolean is returned as text, so true gives "true" and false gives "false". When
     * no value is stored the result is null rather than a default.
     */
    public String isClean(){
        final Object value = getValue("clean", Boolean.class);
        if (value == null){
            return null;
        }
        return value.toString();
    }

    @Override
    public  String getExternalName(){
        return getValue("externalName", String.class);
    }

    @Override
    public  String getDescription(){
        return getValue("description", String.class);
    }

    public String getItemTerm() {
        return getValue("itemTerm", String.class);
    }

    public String getItemTermName() {
        return getValue("itemTermName", String.class);
    }

    public String getItemPluralName() {
        return getValue("itemTermPluralName", String.class);
    }

    /**
     * These flags come from the container type's definition version, not from this container's
     * stored values, so every container sharing that type version sees the same answers.
     */
    public Boolean isViewDesignAddressBookRelationshipEnabled(){
        return _containerTypeDefinitionVersion.isAddressBookRelationshipEnabled();
    }

    public Boolean isViewDesignWorkspaceRelationshipEnabled(){
        return _containerTypeDefinitionVersion.isWorkspaceRelationshipEnabled();
    }

    public Boolean isViewDesignWorkflowEnabled(){
        return _containerTypeDefinitionVersion.isWorkflowEnabled();
    }

    public Boolean isViewDesignRuleEnabled(){
        return _containerTypeDefinitionVersion.isRulesEnabled();
    }

    public Boolean isViewDesignExternalSourceEnabled(){
        return _containerTypeDefinitionVersion.isExternalSourceEnabled();

    }

    public Boolean isViewDesignExternalWebSourceEnabled(){
        return _containerTypeDefinitionVersion.isExternalWebSourceEnabled();

    }

    public Boolean isViewDesignCategoryTreeEnabled(){
		return _containerTypeDefinitionVersion.isCategoryTreeEnabled();
	}

    /**
     * Read straight from the stored value with no default applied, so an unset key yields null and
     * callers must handle it.
     */
    public Boolean getIsAssetCoreIntegrationSupported() {
        return getValue("isAssetCoreIntegrationSupported", Boolean.class);
    }

    public Boolean getIsAssetCoreEnabledForWorkspace() {
        return getValue("isAssetCoreEnabledForWorkspace", Boolean.class);
    }

    public DateTime getCreatedOn() {
        return getValue("createdOn", DateTime.class);
    }
    
    public void setCreatedOn(final DateTime createdOn) {
        updateValue("createdOn", createdOn);
    }
    
    public Long getCreatedBy() {
        return getValue("createdBy", Long.class);
    }

    public DateTime getUpdatedOn() {
        return getValue("updatedOn", DateTime.class);
    }
    
    public void setUpdatedOn(final DateTime updatedOn) {
        updateValue("updatedOn", updatedOn);
    }
    
    public Long getUpdatedBy() {
        return getValue("updatedBy", Long.class);
    }
    
    /**
     * Returns the boxed Boolean, so an unset value is null; unboxing it to boolean without a check
     * throws NullPointerException.
     */
    public Boolean getIsCreatedFromTemplate() {
        return getValue("isCreatedFromTemplate", Boolean.class);
    }
    
	@Override
	public DomainObjectLock getLockObject() {
		// The lock is built from the owning definition's id and its subtype name, not from this
		// object's id, so getDefinition() and its subtype must be non-null. Any two objects with
		// the same definition produce locks with the same id, CONTAINER type and subtype name.
		return new GenericObjectLock(getDefinition().getId(), LockType.CONTAINER, getDefinition().getDefinitionSubtype().getName());
	}

}
