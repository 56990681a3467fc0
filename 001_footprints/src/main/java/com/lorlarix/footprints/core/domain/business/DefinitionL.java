/*
 * Abstract base for versioned business definitions stored as configurable entities. It links a
 * version guid and status to its parent Definition, fixes the configuration category, area and
 * owner type, and reports its own id as the owner id. Settings such as external name, description
 * and publishing guid are read by key through the inherited getValue. Equality and hash code
 * combine the version guid with the parent definition, which in turn compares by its own guid.
 */
package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.core.domain.business.settings.commons.DefinitionVersionConfigurationSettings;
import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationOwnerType;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurableEntity;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public abstract class DefinitionL extends ConfigurableEntity
{
	private static final long serialVersionUID = 1460519354930758681L;

	private Long _id;

	private DefinitionVersionStatus _definitionVersionStatus;

	private Definition _definition;

	private String _guid;

	@Override
	public Long getId()
	{
		return _id;
	}

	public void setId(Long id)
	{
		_id = id;
	}

	public DefinitionVersionStatus getDefinitionVersionStatus()
	{
		return _definitionVersionStatus;
	}

	public void setDefinitionVersionStatus(DefinitionVersionStatus definitionVersionStatus)
	{
		_definitionVersionStatus = definitionVersionStatus;
	}

	/**
	 * @return the definition
	 */
	public Definition getDefinition()
	{
		return _definition;
	}

	/**
	 * @param definition the definition to set
	 */
	public void setDefinition(Definition definition)
	{
		_definition = definition;
	}

	/**
	 * @return the _guid
	 */
	public String getGuid()
	{
		return _guid;
	}

	/**
	 * @param versionGuid the guid to set
	 */
	public void setGuid(String versionGuid)
	{
		_guid = versionGuid;
	}

	public String getDefinitionGuid()
	{
		// With no parent definition attached, this returns null instead of throwing.
		Definition definition = getDefinition();
		if (definition != null)
		{
			return definition.getGuid();
		}
		return null;
	}

	@Override
	public ConfigurationCategoryType getCategory()
	{
		return ConfigurationCategoryType.BUSINESS_DEFINITION;
	}

	@Override
	public ConfigurationAreaType getArea()
	{
		return ConfigurationAreaType.BUSINESS;
	}

	@Override
	public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass()
	{
		return DefinitionVersionConfigurationSettings.class;
	}

	@Override
	public ConfigurationOwnerType getOwnerType()
	{
		return ConfigurationOwnerType.DEFINITION;
	}

	/**
	 * The owner id is this object's own id, so the owner id is null until the id is assigned.
	 */
	@Override
	public Long getOwnerId()
	{
		return getId();
	}

	public String getExternalName()
	{
		return getValue("externalName", String.class);
	}

	public String getDescription()
	{
		return getValue("description", String.class);
	}

	public String getPublishingGuid()
	{
		return getValue("publishingGuid", String.class);
	}

	/**
	 * Both equality methods are final, so subclasses cannot change the rule. The hash draws on
	 * Definition.hashCode, which uses only the parent's guid.
	 */
	@Override
	public final int hashCode()
	{
		HashCodeBuilder builder = new HashCodeBuilder();
		builder.append(getGuid()).append(getDefinition());
		return builder.toHashCode();
	}

	@Override
	public final boolean equals(Object other)
	{
		// Compares exact runtime classes, so two different subclasses with the same guid and
		// definition are not equal, unlike Definition's instanceof check.
		return other != null && (this == other || other.getClass().equals(getClass()) && isEquals((DefinitionL) other));
	}

	private boolean isEquals(DefinitionL other)
	{
		EqualsBuilder builder = new EqualsBuilder();
		builder.append(getGuid(), other.getGuid()).append(getDefinition(), other.getDefinition());
		return builder.isEquals();
	}

}
