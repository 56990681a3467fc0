package com.lorlarix.footprints.core.systemconfiguration;

import com.lorlarix.footprints.core.domain.core.ConfigurationAllowedValue;
import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationSetting;
import com.lorlarix.footprints.core.domain.core.ConfigurationSettingValue;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.infrastructure.framework.component.ApplicationService;
import com.lorlarix.footprints.infrastructure.framework.error.DefaultServiceException;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * The exception class is named by a string, so the compiler does not check it. Renaming or moving
 * SystemConfigurationServiceException needs this value changed to match. getDefaultValues has a
 * type parameter T that no argument uses. T is therefore taken from the caller's assignment, and
 * the element type is not checked at compile time. isValueUnique documents null as the owner id
 * when the caller is unknown.
 */
@DefaultServiceException(value = "com.lorlarix.footprints.core.systemconfiguration.SystemConfigurationServiceException")
public interface SystemConfigurationService extends ApplicationService {

	/**
	 * Gets all configuration settings for the specified configuration criteria.
	 * 
	 * @param criteria
	 *            The configuration criteria.
	 * 
	 * @returns A collection of all configuration settings with current and default values set.
	 * @throws ApplicationException
	 *             SystemConfigurationServiceError The system could not get the configuration values.
	 */
	public List<ConfigurationSetting> getSettings(ConfigurationCriteria criteria);

	/**
	 * Saves the specified setting value.
	 * 
	 * @param value
	 *            The setting value.
	 * @throws ApplicationException
	 *             SystemConfigurationServiceError The system could not save the configuration values.
	 */
	public void saveValue(ConfigurationSettingValue value);

	/**
	 * Saves the specified setting values.
	 * 
	 * @param values
	 *            The setting values.
	 * @throws ApplicationException
	 *             SystemConfigurationServiceError The system could not save the configuration values.
	 */
	public void saveValues(Collection<ConfigurationSettingValue> values);

	/**
	 * Gets all configuration settings for the specified configuration area and category and the specified settings
	 * filter set.
	 * 
	 * @param configurationArea
	 *            The configuration area.
	 * @param configurationCategory
	 *            The configuration category.
	 * @param settingKeys
	 *            The set of setting keys to retrieve.
	 * 
	 * @returns A collection of matching configuration settings with current and default values set.
	 */
	public List<ConfigurationSetting> getSettings(ConfigurationAreaType configurationArea,
			ConfigurationCategoryType configurationCategory, Set<String> settingKeys);

	/**
	 * Checks if the given value can be updated for this type of configuration object from the given value
	 * 
	 * @param ownerId
	 *            The owner of the object asking for validity validation (pass null if the caller is unknown)
	 * @param valueType
	 *            The type of configuration settings to check the uniqueness for.
	 * @param value
	 *            The setting value
	 * @return {@code true} if there is nobody else using the same value, {@code false} otherwise
	 */
	public boolean isValueUnique(Long ownerId, ConfigurationValueTypeCode valueType, Object value);

	/**
	 * Check if the specified value is used by some configuration setting.
	 * 
	 * @param ownerId
	 *            The owner of the object
	 * @param valueType
	 *            The type of configuration settings to check the uniqueness for.
	 * @param value
	 *            The setting value
	 * @return {@code true} if somebody else is using the same value, {@code false} otherwise
	 */
	public boolean isValueUsed(Long ownerId, ConfigurationValueTypeCode valueType, Object value);

	/**
	 * Find the ids of the owners of the saved configuration setting whose values are as the provided one
	 * 
	 * @param ownerId
	 *            The id of the owner for which the configuration settings are retrieved
	 * @param valueType
	 *            The type of configuration settings to check the uniqueness for.
	 * @param value
	 *            The setting value
	 * @return The set of ids of the owners of the configuration settings whose values are as the provided one
	 */
	public Set<Long> findOwnerIdsByValue(Long ownerId, ConfigurationValueTypeCode valueType, Object value);

	/**
	 * Gets the default values for the given setting key of the specified configuration settings class.
	 * 
	 * @param settingKey
	 *            The setting key.
	 * @param specificationClass
	 *            The class of the settings specification to use in processing.
	 * @param <T>
	 *            The type.
	 * @return The default values.
	 */
	public <T> Set<T> getDefaultValues(String settingKey, Class<? extends ConfigurationSettingsSpecification> specificationClass);

    /**
     * Gets the allowed values for the given setting key of the specified configuration settings class.
     *
     * @param settingKey
     *            The setting key.
     * @param specificationClass
     *            The class of the settings specification to use in processing.
     * @return The allowed values.
     */
    public Set<ConfigurationAllowedValue> getAllowedValues(String settingKey, Class<? extends ConfigurationSettingsSpecification> specificationClass);

}
