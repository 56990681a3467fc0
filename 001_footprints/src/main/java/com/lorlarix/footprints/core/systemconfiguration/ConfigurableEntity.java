/*
 * Keeps a set of setting values for one owner and reads, converts, translates and replaces them by
 * setting key. Setting definitions come from ConfigurationSettingValueHelper's map from
 * specification class to settings by key, reached through getSettingKeyClass(). Reads scan the
 * held set for values whose setting key matches. They then turn stored dates into DateTime or
 * LocalDate and strings into enum constants. Writes go through updateConfigurationSettingValue,
 * which removes on null, creates an owner-specific entry on first write and converts the input to
 * stored form. Translatable settings hold one value per locale code in the value map key, and the
 * plain and translated paths each reject keys of the other kind.
 */
package com.lorlarix.footprints.core.systemconfiguration;

import com.lorlarix.footprints.core.domain.core.ConfigurationAllowedValue;
import com.lorlarix.footprints.core.domain.core.ConfigurationAllowedValuesList;
import com.lorlarix.footprints.core.domain.core.ConfigurationListType;
import com.lorlarix.footprints.core.domain.core.ConfigurationObjectConfigurationSettingValue;
import com.lorlarix.footprints.core.domain.core.ConfigurationOwnerType;
import com.lorlarix.footprints.core.domain.core.ConfigurationSetting;
import com.lorlarix.footprints.core.domain.core.ConfigurationSettingValue;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.domain.core.DefaultConfigurationSettingValue;
import com.lorlarix.footprints.core.domain.core.DefinitionVersionConfigurationSettingValue;
import com.lorlarix.footprints.core.domain.core.ImportsConfigurationSettingValue;
import com.lorlarix.footprints.core.domain.core.RoleConfigurationSettingValue;
import com.lorlarix.footprints.core.domain.core.UserProfileConfigurationSettingValue;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.infrastructure.framework.error.GenericRuntimeException;
import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.bind.annotation.XmlTransient;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public abstract class ConfigurableEntity implements Configurable {

	private static final Log LOG = LogFactory.getLog();

	private static final long serialVersionUID = -4928107110717934538L;

	/**
	 * Shared with callers through the getter and setter, and changed in place by the update
	 * methods below.
	 */
	private Set<ConfigurationSettingValue> _configurationSettingValues = new HashSet<ConfigurationSettingValue>();

	/**
	 * Returned by getSettingsByKey for a specification class with no registered settings, so key
	 * lookups yield null instead of failing on a null map.
	 */
	private static final Map<String, ConfigurationSetting> EMPTY_SETTINGS_MAP = new HashMap<String, ConfigurationSetting>();

	private static final String COMMA_SEPARATOR = ",";

	@Override
	@XmlTransient
	public Set<ConfigurationSettingValue> getConfigurationSettingValues() {
		// Returns the held set itself, so changes made by callers act directly on this entity's
		// values.
		return _configurationSettingValues;
	}

	public void setConfigurationSettingValues(Set<ConfigurationSettingValue> configurationSettingValues) {
		// Replaces the reference, so later updates add to and remove from the set passed in.
		_configurationSettingValues = configurationSettingValues;
	}

	/**
	 * The key must exist in the given specification and carry an allowed-values list, because both
	 * results are dereferenced without a null check.
	 */
	public Set<ConfigurationAllowedValue> getAllowedValues(String settingKey,
	    Class<? extends ConfigurationSettingsSpecification> configurationSettingsSpecificationClass) {
		Map<String, ConfigurationSetting> settingsByKey = getSettingsByKey(configurationSettingsSpecificationClass);
		ConfigurationSetting setting = settingsByKey.get(settingKey);

		return setting.getAllowedValuesList().getAllowedValues();
	}

	/**
	 * Gets all translated values that share a same key.
	 * 
	 * @param settingKey
	 * @return <String,T> Map user sys locale code, translated value
	 * @see SystemSessionContext#getLocaleCode()
	 */
	public <T> Map<String, T> getAllTranslatedValues(String settingKey) {
		validateIsTranslatable(settingKey);

		Map<String, T> valuesByMapKey = new HashMap<String, T>();
		List<ConfigurationSettingValue> settingValues = findAllConfigurationSettingValueByKey(settingKey);
		for (ConfigurationSettingValue settingValue : settingValues) {
			// Unchecked cast: the map's value type is whatever the caller declares for T.
			valuesByMapKey.put(settingValue.getValueMapKey(), (T) settingValue.getValue());
		}

		return valuesByMapKey;
	}

	/**
	 * Get the configuration value for given key, or the given default value if
	 * the current configuration does not have the value saved.
	 * 
	 * @param <T>
	 * @param settingKey
	 * @param classToBindValue
	 * @param defaultValue
	 * @return
	 */
	public <T> T getValue(String settingKey, Class classToBindValue, Object defaultValue) {
		T value = getValue(settingKey, classToBindValue);
		if (value == null) {
			return (T) defaultValue;
		}

		return value;
	}

	/**
	 * Get the configuration value or its configured default for given key.
	 * This effectively does not allow the configuration value to be null (or
	 * an empty string).
	 * 
	 * @param <T>
	 * @param settingKey
	 * @param classToBindValue
	 * @return
	 */
	public <T> T getRequiredValue(String settingKey, Class classToBindValue) {
		T valueOrDefaultValue = getValueOrDefaultValue(settingKey, classToBindValue);
		boolean isString = classToBindValue == String.class;

		if (valueOrDefaultValue != null) {
			if (!isString) {
				return valueOrDefaultValue;
			} else {
				if (StringUtils.isNotEmpty((String) valueOrDefaultValue)) {
					return valueOrDefaultValue;
				}
			}

		}
		// Produces a message such as "No configuration value: [someKey]".
		StringBuilder sb = new StringBuilder();
		sb.append("[").append(settingKey).append("]");

		throw new GenericRuntimeException("No configuration value: " + sb.toString());

	}

	/**
	 * Get the default configuration value for given key from classes
	 * implementing {@link ConfigurationSettingsSpecification}
	 * 
	 * @param <T>
	 * @param settingKey
	 * @param settingKeyClass
	 * @return
	 */
	public <T> Set<T> getDefaultValues(String settingKey, Class<? extends ConfigurationSettingsSpecification> settingKeyClass) {
		Set<T> result = new HashSet<T>();

		Map<String, ConfigurationSetting> map = getSettingsByKey(settingKeyClass);
		ConfigurationSetting configurationSetting = map.get(settingKey);
		if (configurationSetting != null) {

			Set<DefaultConfigurationSettingValue> defaultConfigurationSettingValues = configurationSetting.getDefaultConfigurationSettingValues();
			for (DefaultConfigurationSettingValue defaultConfigurationSettingValue : defaultConfigurationSettingValues) {
				result.add((T) defaultConfigurationSettingValue.getValue());
			}
		}

		return result;
	}

	/**
	 * Uses the stored value first, then the defaults of this entity's own specification class, and
	 * returns null when neither exists.
	 */
	public <T> T getValueOrDefaultValue(String settingKey, Class classToBindValue) {
		T value = getValue(settingKey, classToBindValue);
		if (value != null) {
			return value;
		}

		Set<T> defaultConfigurationSettingValues = getDefaultValues(settingKey, getSettingKeyClass());
		if (!defaultConfigurationSettingValues.isEmpty()) {
			// A List target returns every default, while any other target gets one default
			// converted like a stored value. When several defaults exist, which one comes back
			// depends on HashSet iteration order.
			if (classToBindValue.equals(List.class)) {
				return (T) new ArrayList<T>(defaultConfigurationSettingValues);
			} else {
				T defaultConfigurationSettingValue = defaultConfigurationSettingValues.iterator().next();
				return getValue(classToBindValue, defaultConfigurationSettingValue);
			}
		}

		return null;
	}

	/**
	 * Takes the first matching entry found by iterating the held set. For a key with several
	 * locale entries, the result is therefore not tied to any locale.
	 */
	public <T> T getValue(String settingKey, Class classToBindValue) {
		ConfigurationSettingValue configurationSettingValue = findConfigurationSettingValueByKey(settingKey);
		if (configurationSettingValue == null) {
			return null;
		}
		return getValue(classToBindValue, configurationSettingValue.getValue());
	}

	/**
	 * Returns configuration value that supports translation for current system
	 * session's locale.
	 * 
	 * @param settingKey
	 * @return configuration value for default system session's locale (using
	 *         {@link SystemSessionContext#getLocaleCode()} method.
	 */
	public String getTranslatedValue(String settingKey) {
		String translatedConfigurationValue = getTranslatedValue(settingKey, null);
		if (translatedConfigurationValue == null) {
			final String systemLocale = SystemSessionContext.getSystemLocaleCode();
			translatedConfigurationValue = getTranslatedValue(settingKey, systemLocale);
		}
		return translatedConfigurationValue;
	}

	/**
	 * Returns configuration value that supports translation for current system
	 * session's locale.
	 * 
	 * @param settingKey
	 * @param localeCode
	 * @return
	 */
	public String getTranslatedValue(String settingKey, String localeCode) {
		validateIsTranslatable(settingKey);

		String localeCodeToUse = localeCode;
		// A null locale means the current session's locale.
		if (localeCodeToUse == null) {
			localeCodeToUse = SystemSessionContext.getLocaleCode();
		}

		final ConfigurationSettingValue configurationSettingValue = getConfigurationSettingValueBySettingKeyAndLocalCode(settingKey, localeCodeToUse);
		// A missing entry for the requested locale falls back to the en_US entry, and to null if
		// that is absent too.
		if (configurationSettingValue == null) {
			final ConfigurationSettingValue systemConfigurationSettingValue = getConfigurationSettingValueBySettingKeyAndLocalCode(
			    settingKey, "en_US");
			if (systemConfigurationSettingValue != null) {
				return (String) systemConfigurationSettingValue.getValue();
			}
			return null;
		}
		return (String) configurationSettingValue.getValue();
	}

	/**
	 * Updates configuration values that supports translation for current system
	 * session's locale.
	 * 
	 * @param settingKey
	 * @param value
	 */
	public void updateTranslatedValue(String settingKey, Object value) {
		validateIsTranslatable(settingKey);
		updateTranslatedValue(settingKey, value, null);
	}

	/**
	 * Updates configured values that support translation for given locale code.
	 * 
	 * @param settingKey
	 * @param value
	 * @param localeCode
	 * @see SystemSessionContext#getLocaleCode()
	 */
	public void updateTranslatedValue(String settingKey, Object value, String localeCode) {
		validateIsTranslatable(settingKey);

		String localeCodeToUse = localeCode;
		if (localeCodeToUse == null) {
			localeCodeToUse = SystemSessionContext.getLocaleCode();
		}

		// Null here means no entry exists for this locale yet, so the update creates one stamped
		// with the locale code.
		ConfigurationSettingValue configurationSettingValue = getConfigurationSettingValueBySettingKeyAndLocalCode(settingKey, localeCodeToUse);

		updateConfigurationSettingValue(settingKey, value, configurationSettingValue, localeCodeToUse);
	}

	/**
	 * Works for non-translatable keys only. It updates the first entry found for the key or
	 * creates one, and a null value removes the entry.
	 */
	public void updateValue(String settingKey, Object value) {
		if (isTranslatable(settingKey)) {
			throw new IllegalArgumentException("You are trying to update translated values for key " + settingKey
					+ " that is support translation according to your configuration setting spec " + getSettingKeyClass());
		}
		ConfigurationSettingValue configurationSettingValue = findConfigurationSettingValueByKey(settingKey);
		updateConfigurationSettingValue(settingKey, value, configurationSettingValue, null);
	}

	/**
	 * Synchronises the held set with the given set in two passes. It first drops held values that
	 * match no incoming value on setting, value type code and map key. It then writes each
	 * incoming value into a held or newly created entry, so the incoming objects themselves are
	 * never added.
	 */
	public void updateValues(Set<ConfigurationSettingValue> configurationSettingValues) {
		final Set<ConfigurationSettingValue> sourceConfigurationSettingValues = getConfigurationSettingValues();
		for (Iterator<ConfigurationSettingValue> sourceConfigurationSettingValuesIterator = sourceConfigurationSettingValues.iterator(); sourceConfigurationSettingValuesIterator
		    .hasNext();) {
			final ConfigurationSettingValue sourceConfigurationSettingValue = sourceConfigurationSettingValuesIterator.next();
			if (!isConfigurationSettingValuesContainsThisConfigurationSettingValue(configurationSettingValues, sourceConfigurationSettingValue)) {
				// Removing through the iterator avoids ConcurrentModificationException while the
				// held set is being iterated.
				sourceConfigurationSettingValuesIterator.remove();
			}
		}

		// Iterating a copy keeps the loop off the given set while updates add entries to the held
		// set, which may be that same set.
		final List<ConfigurationSettingValue> values = new ArrayList<ConfigurationSettingValue>(configurationSettingValues);
		for (ConfigurationSettingValue configurationSettingValue : values) {

			ConfigurationSetting configurationSetting = configurationSettingValue.getConfigurationSetting();
			String settingKey = configurationSetting.getKey();

			// Values with a locale map key take the translated path. A value without one for a
			// translatable setting makes updateValue throw IllegalArgumentException.
			if (StringUtils.isNotBlank(configurationSettingValue.getValueMapKey())) {
				updateTranslatedValue(settingKey, configurationSettingValue.getValue(), configurationSettingValue.getValueMapKey());
			} else {
				updateValue(settingKey, configurationSettingValue.getValue());
			}
		}
	}

	/**
	 * Two values match when their settings are equal, their type codes are identical and their map
	 * keys are equal, where two null keys count as equal.
	 */
	private boolean isConfigurationSettingValuesContainsThisConfigurationSettingValue(
	    Set<ConfigurationSettingValue> configurationSettingValues, ConfigurationSettingValue sourceConfigurationSettingValue) {
		for (ConfigurationSettingValue configurationSettingValue : configurationSettingValues) {
			if (configurationSettingValue.getConfigurationSetting().equals(sourceConfigurationSettingValue.getConfigurationSetting())
			    && configurationSettingValue.getValueTypeCode() == sourceConfigurationSettingValue.getValueTypeCode()
			    && StringUtils.equals(configurationSettingValue.getValueMapKey(), sourceConfigurationSettingValue.getValueMapKey())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Looks up the specification class in the helper's shared map, returning the shared empty map
	 * instead of null for an unknown class.
	 */
	public Map<String, ConfigurationSetting> getSettingsByKey(Class<? extends ConfigurationSettingsSpecification> configurationSettingsSpecificationClass) {
		Map<String, ConfigurationSetting> value = ConfigurationSettingValueHelper.getSettingClassToSettingsByKey().get(
		    configurationSettingsSpecificationClass);
		if (value == null) {
			return EMPTY_SETTINGS_MAP;
		} else {
			return value;
		}
	}

	/**
	 * Scans a copy of the held set linearly and calls settingKey.equals, so a null key throws
	 * NullPointerException.
	 */
	private List<ConfigurationSettingValue> findAllConfigurationSettingValueByKey(String settingKey) {
		List<ConfigurationSettingValue> settingValues = new ArrayList<ConfigurationSettingValue>();

		List<ConfigurationSettingValue> configurationSettingValues = new ArrayList<ConfigurationSettingValue>(getConfigurationSettingValues());
		for (ConfigurationSettingValue configurationSettingValue : configurationSettingValues) {
			ConfigurationSetting configurationSetting = configurationSettingValue.getConfigurationSetting();
			if (settingKey.equals(configurationSetting.getKey())) {
				settingValues.add(configurationSettingValue);
			}
		}
		return settingValues;
	}

	/**
	 * Returns null when nothing matches; otherwise the first match in the held set's iteration
	 * order.
	 */
	private ConfigurationSettingValue findConfigurationSettingValueByKey(String settingKey) {
		final List<ConfigurationSettingValue> values = findAllConfigurationSettingValueByKey(settingKey);

		if (values.isEmpty()) {
			return null;
		}

		return values.iterator().next();
	}

	/**
	 * if the object is of type datetime then bind the value to the correct
	 * class type, if object is an enum bind the result to the correct enum type
	 * 
	 * @param <T>
	 * @param classToBindValue
	 * @param value
	 * @return
	 */
	private <T> T getValue(Class classToBindValue, Object value) {
		Object result = value;
		if ((value instanceof Date) && (classToBindValue.equals(DateTime.class))) {
			try {
				result = DateTimeZoneUtils.convertSimpleStringToUtcDateTime(new Timestamp(((Date) value).getTime()).toString());
			} catch (ParseException ex) {
				LOG.debug(ex.getMessage(), ex);
			}
		}
		if ((value instanceof Date) && (classToBindValue.equals(LocalDate.class))) {
			try {
				result = DateTimeZoneUtils.convertSimpleStringToUtcDateTime(new Timestamp(((Date) value).getTime()).toString()).toLocalDate();
			} catch (ParseException ex) {
				LOG.debug(ex.getMessage(), ex);
			}
		}

		// The enum test is made on the target class, not the value, so an enum target with a null
		// value reaches the final return and yields null.
		final boolean isClassOfWrappedType = classToBindValue.isEnum();
		if (!isClassOfWrappedType) {
			return (T) result;
		} else if (classToBindValue.isEnum() && result != null) {
			return (T) Enum.valueOf(classToBindValue, (String) result);
		}
		return (T) result;
	}

	/**
	 * Determines if the ConfigurationValue for the specified key is translated
	 * or not (i.e. supports different values based on locale)
	 * 
	 * @param settingKey
	 * @return
	 */
	protected boolean isTranslatable(String settingKey) {
		final Map<String, ConfigurationSetting> settingsByKey = this.getSettingsByKey(getSettingKeyClass());
		final ConfigurationSetting configurationSetting = settingsByKey.get(settingKey);
		if (configurationSetting == null) {
			return false;
		}

		return configurationSetting.isContainsMappedValues();
	}

	private void validateIsTranslatable(String settingKey) {
		if (!isTranslatable(settingKey)) {
			throw new IllegalArgumentException("You are trying to retrieve/update translated values for key " + settingKey
			    + " that is not support translation according to your configuration setting spec " + getSettingKeyClass()
			    + ". Translatable configuration setting must have annotation @KeyMappedConfigurationSetting. ");
		}
	}

	/**
	 * When several entries share the locale, the last one iterated wins because the loop keeps
	 * overwriting. localCode must be non-null, since equals is called on it.
	 */
	private ConfigurationSettingValue getConfigurationSettingValueBySettingKeyAndLocalCode(String settingKey, String localCode) {
		ConfigurationSettingValue configurationSettingValue = null;
		final List<ConfigurationSettingValue> settingValues = findAllConfigurationSettingValueByKey(settingKey);
		for (ConfigurationSettingValue settingValue : settingValues) {
			if (localCode.equals(settingValue.getValueMapKey())) {
				configurationSettingValue = settingValue;
			}
		}
		return configurationSettingValue;
	}

	/**
	 * A null value removes the given entry before any setting lookup, and keys unknown to this
	 * entity's specification are ignored. A new entry's class follows getOwnerType(), and its type
	 * code is inferred from the value when the setting declares Any. The new entry joins the held
	 * set before its value is written using the entry's own type code.
	 */
	private void updateConfigurationSettingValue(String settingKey, Object value,
	    ConfigurationSettingValue configurationSettingValue, String localeCode) {

		ConfigurationSettingValue configurationSettingValueForUpdate = configurationSettingValue;
		if (value == null) {
			getConfigurationSettingValues().remove(configurationSettingValueForUpdate);
			return;
		}

		final Map<String, ConfigurationSetting> settingsByKey = getSettingsByKey(getSettingKeyClass());
		final ConfigurationSetting configurationSetting = settingsByKey.get(settingKey);
		if (configurationSetting == null)
		 {
			// if setting does not exist then just exit.
			return;
		}
		if (configurationSettingValueForUpdate == null) {

			final ConfigurationValueTypeCode valueTypeCode = getConfigurationValueTypeCode(configurationSetting.getConfigurationValueTypeCode(), value);
			final ConfigurationOwnerType ownerType = getOwnerType();
			switch (ownerType) {
			case ROLE:
				configurationSettingValueForUpdate = new RoleConfigurationSettingValue(configurationSetting, valueTypeCode);
				break;
			case DEFINITION:
				configurationSettingValueForUpdate = new DefinitionVersionConfigurationSettingValue(configurationSetting, valueTypeCode);
				break;
			case IMPORTS:
				configurationSettingValueForUpdate = new ImportsConfigurationSettingValue(configurationSetting, valueTypeCode);
				break;
			case SIMPLE_CONFIGURABLE_OBJECT:
				configurationSettingValueForUpdate = new ConfigurationObjectConfigurationSettingValue(configurationSetting, valueTypeCode);
				break;
			case USER_PROFILE:
				configurationSettingValueForUpdate = new UserProfileConfigurationSettingValue(configurationSetting, valueTypeCode);
				break;
			default:
				throw new IllegalArgumentException("Unsupported owner type: " + ownerType);
			}

			// The locale code is set only on creation, so existing entries keep their map key.
			if (localeCode != null) {
				configurationSettingValueForUpdate.setValueMapKey(localeCode);
			}

			getConfigurationSettingValues().add(configurationSettingValueForUpdate);
		}

		// A Validate failure during conversion raises IllegalArgumentException. For a newly
		// created entry this happens after it was already added to the held set.
		final Object valueForUpdate = getValue(configurationSetting, value);
		ConfigurationValueTypeCode valueTypeCode = configurationSettingValueForUpdate.getConfigurationValueTypeCode();

		configurationSettingValueForUpdate.updateValue(valueForUpdate, valueTypeCode);
	}

	/**
	 * The declared type code wins unless it is Any. Otherwise it is inferred from the runtime
	 * class: a String gives String or Text by length, and a Long, Double or any other unlisted
	 * type gives Long.
	 */
	protected ConfigurationValueTypeCode getConfigurationValueTypeCode(ConfigurationValueTypeCode configurationValueTypeCode, Object value) {
		if (configurationValueTypeCode != ConfigurationValueTypeCode.Any) {
			return configurationValueTypeCode;
		}

		if (value instanceof String) {
			return getConfigurationValueTypeCodeForString((String) value);
		} else if (value instanceof Date) {
			return ConfigurationValueTypeCode.Date;
		} else if (value instanceof BigDecimal) {
			return ConfigurationValueTypeCode.Real;
		} else if (value instanceof Integer) {
			return ConfigurationValueTypeCode.Integer;
		} else if (value instanceof Boolean) {
			return ConfigurationValueTypeCode.Boolean;
		} else {
			return ConfigurationValueTypeCode.Long;
		}
	}

	private ConfigurationValueTypeCode getConfigurationValueTypeCodeForString(String stringValue) {
		// A 255-character string maps to String, while a 256-character one maps to Text.
		if (stringValue.length() > 255) {
			return ConfigurationValueTypeCode.Text;
		} else {

			return ConfigurationValueTypeCode.String;
		}
	}

	/**
	 * Gets the correct object value based on the passed in object and the allowed values List
	 * @param configurationSetting
	 * @param value
	 * @return correct object value
	 */
	private Object getValue(ConfigurationSetting configurationSetting, Object value) {
		Object objectValue = null;

		ConfigurationAllowedValuesList allowedValuesList = configurationSetting.getAllowedValuesList();
		Validate.isTrue(allowedValuesList == null || allowedValuesList.getListType() == ConfigurationListType.CUSTOM,
		    "Unsupported list type. List type should be null or Custom");

		if ((value == null) || (Number.class.isAssignableFrom(value.getClass())) || (Date.class.isAssignableFrom(value.getClass()))
		    || (String.class.isAssignableFrom(value.getClass())) || (Boolean.class.isAssignableFrom(value.getClass()))) {

			// A non-null list type requires the value to pass the allowed list's isValidValue
			// check.
			if (configurationSetting.getListType() != null) {

				Validate.isTrue(allowedValuesList.isValidValue(value), "Value not found in the allowed values list for this setting.");

			}

			objectValue = value;

		}else if (value instanceof DateTime) { // DateTime values are stored as Timestamp

			final DateTime dateTimeValue = (DateTime) value;
			// The DateTime is formatted in its own zone and read back by Timestamp.valueOf in the
			// JVM default zone, so the wall-clock fields are kept rather than the instant.
			final Date dateValue = Timestamp.valueOf(dateTimeValue.toString("yyyy-MM-dd HH:mm:ss.SSS"));

			if (configurationSetting.getListType() != null) {

				Validate.isTrue(allowedValuesList.isValidValue(dateValue), "Value not found in the allowed values list for this setting.");

			}
			objectValue= dateValue;

		} else if (value instanceof LocalDate) { // LocalDate values are stored as Timestamp

			final LocalDate dateTimeValue = (LocalDate) value;
			final Date dateValue = Timestamp.valueOf(DateTimeZoneUtils.convertLocalDateToDateTime(dateTimeValue).toString("yyyy-MM-dd HH:mm:ss.SSS"));

			if (configurationSetting.getListType() != null) {
				Validate.isTrue(allowedValuesList.isValidValue(dateValue), "Value not found in the allowed values list for this setting.");
			}
			objectValue = dateValue;

		} else if (value instanceof XMLGregorianCalendar) { // XMLGregorianCalendar values are stored as Timestamp

			final XMLGregorianCalendar calendarValue = (XMLGregorianCalendar) value;
			// normalize() moves the calendar to UTC before it is converted and formatted.
			final Calendar c = calendarValue.normalize().toGregorianCalendar();
			final Date dateValue = Timestamp.valueOf(DateTimeZoneUtils.convertCalendarToDateTime(c).toString("yyyy-MM-dd HH:mm:ss.SSS"));

			if (configurationSetting.getListType() != null) {
				Validate.isTrue(allowedValuesList.isValidValue(dateValue), "Value not found in the allowed values list for this setting.");
			}
			objectValue = dateValue;
		} else if (value instanceof Enum) {

			Enum<?> enumValue = (Enum<?>) value;

			// Stored as the constant's name, which the read-side getValue turns back into the
			// constant when asked for that enum class.
			objectValue = enumValue.name();

		} else {
			// Reached only for a non-null value of an unsupported class, so value.getClass()
			// cannot fail here.
			Validate.isTrue(false, "value object type not supported :" + value.getClass());
		}
		return objectValue;
	}

	/**
	 * StringTokenizer skips empty tokens and does not trim, so "a,,b" gives [a, b] and " a" keeps
	 * its leading space. A null input gives an empty list.
	 */
	protected List<String> getCommaSeparateListAsArray(String commaList) {
		List<String> itemsList = new ArrayList<String>();

		if (commaList != null) {
			StringTokenizer st = new StringTokenizer(commaList, COMMA_SEPARATOR);

			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				itemsList.add(token);
			}
		}

		return itemsList;
	}

	/**
	 * Joins the items without a trailing comma, so [a, b] gives "a,b" and an empty list gives "".
	 * A null item is appended as "null", and an item containing a comma splits into several items
	 * when read back.
	 */
	protected String getItemsAsCommaSeparateList(List<String> items) {
		StringBuilder itemListBuilder = new StringBuilder();

		for (int i = 0; i < items.size(); i++) {
			itemListBuilder.append(items.get(i));
			if (i < (items.size() - 1)) {
				itemListBuilder.append(COMMA_SEPARATOR);
			}
		}

		return itemListBuilder.toString();
	}
}
