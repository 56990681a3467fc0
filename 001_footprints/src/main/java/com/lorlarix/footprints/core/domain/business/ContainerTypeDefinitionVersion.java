/*
 * Typed view of the settings of a container type definition version: each flag or term is written
 * by a literal key through the inherited updateValue and read back by the same key through
 * getRequiredValue or getValue. The boolean switches cover design-time features such as
 * relationships, workflow, rules and external sources, plus one runtime flag. Three strings hold
 * the singular, plural and default item terms. CAST_FUNCTION lets Guava collection transforms
 * narrow a mix of DefinitionVersion objects to this type.
 */
package com.lorlarix.footprints.core.domain.business;

import com.google.common.base.Function;
import com.lorlarix.footprints.core.domain.business.settings.ContainerTypeConfigurationSettings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * With access type NONE, JAXB binds only annotated members, and no member here is annotated, so
 * this class adds no bound XML properties of its own.
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement
public class ContainerTypeDefinitionVersion extends DefinitionVersion
{
	private static final long serialVersionUID = -5987694197701456456L;

	// Yields null for versions that are not container type versions
	public static final Function<DefinitionVersion, ContainerTypeDefinitionVersion> CAST_FUNCTION = new Function<DefinitionVersion, ContainerTypeDefinitionVersion>()
	{
		@Override
		public ContainerTypeDefinitionVersion apply(DefinitionVersion from)
		{
			// A null argument also fails the instanceof test, so apply(null) returns null instead
			// of throwing. In a transformed list, every version of another kind becomes a null
			// entry that callers must skip.
			if (from instanceof ContainerTypeDefinitionVersion)

				return (ContainerTypeDefinitionVersion) from;
			return null;
		}
	};

	/**
	 * Overrides the settings key class, so the settings of this version are keyed by
	 * ContainerTypeConfigurationSettings.
	 */
	@Override
	public Class<ContainerTypeConfigurationSettings> getSettingKeyClass()
	{
		return ContainerTypeConfigurationSettings.class;
	}

	/**
	 * Each flag is a setter and is-method pair that shares one literal key string. The two must be
	 * changed together, or a value written under one key is read back from another.
	 */
	public void setAddressBookRelationshipEnabled(Boolean enabled)
	{
		updateValue("view.design.relationship.addressbook.enabled", enabled);
	}

	public Boolean isAddressBookRelationshipEnabled()
	{
		return getRequiredValue("view.design.relationship.addressbook.enabled", Boolean.class);
	}

	private Boolean getAddressBookRelationshipEnabled()
	{
		return getRequiredValue("view.design.relationship.addressbook.enabled", Boolean.class);
	}

	public void setWorkspaceRelationshipEnabled(Boolean enabled)
	{
		updateValue("view.design.relationship.workspace.enabled", enabled);
	}

	public Boolean isWorkspaceRelationshipEnabled()
	{
		return getRequiredValue("view.design.relationship.workspace.enabled", Boolean.class);
	}

	private Boolean getWorkspaceRelationshipEnabled()
	{
		return getRequiredValue("view.design.relationship.workspace.enabled", Boolean.class);
	}

	public void setWorkflowEnabled(Boolean enabled)
	{
		updateValue("view.design.workflow.enabled", enabled);
	}

	public Boolean isWorkflowEnabled()
	{
		return getRequiredValue("view.design.workflow.enabled", Boolean.class);
	}

	private Boolean getWorkflowEnabled()
	{
		return getRequiredValue("view.design.workflow.enabled", Boolean.class);
	}

	public void setRulesEnabled(Boolean enabled)
	{
		updateValue("view.design.rule.enabled", enabled);
	}

	public Boolean isRulesEnabled()
	{
		return getRequiredValue("view.design.rule.enabled", Boolean.class);
	}

	/**
	 * Named "Supported", but the key it writes ends in ".enabled" like the other flags.
	 */
	public void setAssetCoreIntegrationSupported(Boolean enabled)
	{
		updateValue("view.design.assetcoreintegration.enabled", enabled);
	}

	public Boolean isAssetCoreIntegrationSupported()
	{
		return getRequiredValue("view.design.assetcoreintegration.enabled", Boolean.class);
	}

	public void setExternalSourceEnabled(Boolean enabled)
	{
		updateValue("view.design.externalsource.enabled", enabled);
	}

	public Boolean isExternalSourceEnabled()
	{
		return getRequiredValue("view.design.externalsource.enabled", Boolean.class);
	}

	private Boolean getExternalSourceEnabled()
	{
		return getRequiredValue("view.design.externalsource.enabled", Boolean.class);
	}

	public void setExternalWebSourceEnabled(Boolean enabled)
	{
		updateValue("view.design.externalwebsource.enabled", enabled);
	}

	public Boolean isExternalWebSourceEnabled()
	{
		return getRequiredValue("view.design.externalwebsource.enabled", Boolean.class);
	}

	private Boolean getExternalWebSourceEnabled()
	{
		return getRequiredValue("view.design.externalwebsource.enabled", Boolean.class);
	}

	public void setCategoryTreeEnabled(Boolean enabled)
	{
		updateValue("view.design.categorytree.enabled", enabled);
	}

	public Boolean isCategoryTreeEnabled()
	{
		return getRequiredValue("view.design.categorytree.enabled", Boolean.class);
	}

	private Boolean getCategoryTreeEnabled()
	{
		return getRequiredValue("view.design.categorytree.enabled", Boolean.class);
	}

	/**
	 * The only flag kept under the view.runtime prefix rather than view.design.
	 */
	public void setRuntimeUsefulness(Boolean enabled)
	{
		updateValue("view.runtime.usefulness.enabled", enabled);
	}

	public Boolean isRuntimeUsefulness()
	{
		return getRequiredValue("view.runtime.usefulness.enabled", Boolean.class);
	}

	private Boolean getRuntimeUsefulness()
	{
		return getRequiredValue("view.runtime.usefulness.enabled", Boolean.class);
	}

	/**
	 * Unlike the boolean flags, the terms are read with getValue rather than getRequiredValue.
	 */
	public String getSingularTerm()
	{
		return getValue("singularTerm", String.class);
	}

	public void setSingularTerm(String singularTerm)
	{
		updateValue("singularTerm", singularTerm);
	}

	public String getPluralTerm()
	{
		return getValue("pluralTerm", String.class);
	}

	public void setPluralTerm(String pluralTerm)
	{
		updateValue("pluralTerm", pluralTerm);
	}

	/**
	 * The stored key is "defaultItemSingularName", not a "...Term" key, and both this getter and
	 * its setter use that key.
	 */
	public String getDefaultItemSingularTerm()
	{
		return getValue("defaultItemSingularName", String.class);
	}

	public void setDefaultItemSingularTerm(String defaultItemSingularTerm)
	{
		updateValue("defaultItemSingularName", defaultItemSingularTerm);
	}

}
