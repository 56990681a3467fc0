/*
 * Describes an object that holds a set of configuration setting values, reports the area and
 * category it belongs to, names the specification class that defines its settings, and identifies
 * its owner by type and id.
 */
package com.lorlarix.footprints.core.systemconfiguration;

import com.lorlarix.footprints.core.domain.DomainObject;
import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationOwnerType;
import com.lorlarix.footprints.core.domain.core.ConfigurationSettingValue;

import java.util.Set;

public interface Configurable extends DomainObject {

	ConfigurationCategoryType getCategory();

	ConfigurationAreaType getArea();

	/**
	 * Names the specification class whose settings supply the keys, defaults and translatability
	 * that ConfigurableEntity looks up.
	 */
	Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass();

	/**
	 * Gets all configuration setting values for this configurable object
	 * 
	 * @return
	 */
	Set<ConfigurationSettingValue> getConfigurationSettingValues();

	ConfigurationOwnerType getOwnerType();

	Long getOwnerId();

}
