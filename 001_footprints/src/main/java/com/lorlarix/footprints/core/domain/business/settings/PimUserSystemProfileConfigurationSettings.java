/*
 * Setting keys of a user's PIM sync profile, as string constants. Each constant carries
 * annotations for its display name, value type and category, and some also for allowed values and
 * a default. All settings share the BUSINESS area and BUSINESS_PIM_SYNCING category, and every
 * declared default has SIMPLE_CONFIGURABLE_OBJECT as owner type. The string value, not the
 * constant name, is the key, and many strings differ from their constant names, so keys must be
 * used exactly as written. A setting without an allowed-values annotation has no fixed choices,
 * and one without a default annotation declares none.
 */
package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.business.settings.commons.DefinitionVersionConfigurationSettings;
import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationOwnerType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationAllowedValuesSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationDefaultValuesSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;

/**
 * Setting keys of a user's PIM sync profile ({@link PimUserSystemProfileConfigurationInfo}). Enum
 * valued settings hold the constant name; the daily sync hour is written as HHmm.
 */
public final class PimUserSystemProfileConfigurationSettings extends DefinitionVersionConfigurationSettings {

	/**
	 * Boolean main switch, limited to the texts true and false. The default is false, so a new
	 * profile starts with syncing switched off.
	 */
	@ConfigurationSettingSpecification(displayName = "Sync Enabled", description = "Sync Enabled", valueTypeCode = ConfigurationValueTypeCode.Boolean)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_PIM_SYNCING, displayName = "Business Personal Information Manager Syncing", description = "Specifies the area and category for a user's Personal Information Manager Syncing")
	@ConfigurationAllowedValuesSpecification(values = { "true", "false" }, descriptions = {})
	@ConfigurationDefaultValuesSpecification(values = "false", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String SYNC_ENABLED = "syncEnabled";

	/**
	 * Typed as String, not Integer, so the leading zeros are kept. Only whole hours are allowed,
	 * 24 values from 0000 to 2300; for example, 2 pm is 1400, while 1430 is not in the list. The
	 * default is 0000, midnight.
	 */
	@ConfigurationSettingSpecification(displayName = "Daily Sync Hour (HHmm)", description = "Daily Sync Hour (HHmm)", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_PIM_SYNCING, displayName = "Business Personal Information Manager Syncing", description = "Specifies the area and category for a user's Personal Information Manager Syncing")
	@ConfigurationAllowedValuesSpecification(values = { "0000", "0100", "0200", "0300", "0400", "0500", "0600", "0700", "0800", "0900", "1000", "1100", "1200", "1300", "1400", "1500", "1600", "1700", "1800", "1900", "2000", "2100", "2200", "2300" }, descriptions = {})
	@ConfigurationDefaultValuesSpecification(values = "0000", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String SYNCING_HOUR = "exchangeSyncingHour";

	/**
	 * An interval in hours, also stored as a string. Each allowed value divides 24 evenly; 8, for
	 * instance, fits three times into a day. Values such as 5 or 24 are not listed, and the
	 * default is 1.
	 */
	@ConfigurationSettingSpecification(displayName = "Sync Every Hours", description = "Sync Every Hours", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_PIM_SYNCING, displayName = "Business Personal Information Manager Syncing", description = "Specifies the area and category for a user's Personal Information Manager Syncing")
	@ConfigurationAllowedValuesSpecification(values = { "1", "2", "3", "4", "6", "8", "12" }, descriptions = {})
	@ConfigurationDefaultValuesSpecification(values = "1", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String SYNCING_FREQUENCY = "exchangeSyncingFrecuency";

	/**
	 * Typed Integer, with a default of 30 days. No allowed-values list restricts it.
	 */
	@ConfigurationSettingSpecification(displayName = "Manual Sync Maximum Days", description = "Manual Sync Maximum Days", valueTypeCode = ConfigurationValueTypeCode.Integer)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_PIM_SYNCING, displayName = "Business Personal Information Manager Syncing", description = "Specifies the area and category for a user's Personal Information Manager Syncing")
	@ConfigurationDefaultValuesSpecification(values = "30", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String SYNCING_MANUAL_MAX_DAYS = "exchangeSyncingManulMaxDays";

	/**
	 * Holds one of three direction names, either both ways or one way in either direction. The
	 * default is BOTH_WAYS, and the key is exchangeSyncyingDirection, spelled as written here.
	 */
	@ConfigurationSettingSpecification(displayName = "Sync Direction", description = "Sync Direction", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_PIM_SYNCING, displayName = "Business Personal Information Manager Syncing", description = "Specifies the area and category for a user's Personal Information Manager Syncing")
	@ConfigurationAllowedValuesSpecification(values = { "BOTH_WAYS", "INTERNAL_TO_EXTERNAL", "EXTERNAL_TO_INTERNAL" }, descriptions = {})
	@ConfigurationDefaultValuesSpecification(values = "BOTH_WAYS", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String SYNCING_DIRECTION = "exchangeSyncyingDirection";

	/**
	 * Holds one of three schedule names. EVERY_DAY and EVERY_HOURS match the display names of the
	 * daily hour and every-hours settings above. The default is NO_AUTO_SYNC.
	 */
	@ConfigurationSettingSpecification(displayName = "Sync Schedule Type", description = "Sync Schedule Type", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_PIM_SYNCING, displayName = "Business Personal Information Manager Syncing", description = "Specifies the area and category for a user's Personal Information Manager Syncing")
	@ConfigurationAllowedValuesSpecification(values = { "EVERY_DAY", "EVERY_HOURS", "NO_AUTO_SYNC" }, descriptions = {})
	@ConfigurationDefaultValuesSpecification(values = "NO_AUTO_SYNC", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String SYNCING_SCHEDULE_TYPE = "exchangeSyncyingScheduleType";

	/**
	 * Free text: no allowed values and no default are declared.
	 */
	@ConfigurationSettingSpecification(displayName = "External User Name", description = "External User Name", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_PIM_SYNCING, displayName = "Business Personal Information Manager Syncing", description = "Specifies the area and category for a user's Personal Information Manager Syncing")
	public static final String USER_NAME = "exchangeUserName";

	/**
	 * Boolean limited to true or false and off by default. It has its own key, separate from
	 * SYNC_ENABLED, so the two are stored independently.
	 */
	@ConfigurationSettingSpecification(displayName = "Events Sync Enabled", description = "Events Sync Enabled", valueTypeCode = ConfigurationValueTypeCode.Boolean)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_PIM_SYNCING, displayName = "Business Personal Information Manager Syncing", description = "Specifies the area and category for a user's Personal Information Manager Syncing")
	@ConfigurationAllowedValuesSpecification(values = { "true", "false" }, descriptions = {})
	@ConfigurationDefaultValuesSpecification(values = "false", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String EVENTS_SYNC_ENABLED = "exchangeEventsSyncEnabled";

	/**
	 * Boolean, off by default, with its own key apart from EVENTS_SYNC_ENABLED, so each can be set
	 * without the other.
	 */
	@ConfigurationSettingSpecification(displayName = "Events Sync On Create Or Update", description = "Events Sync On Create Or Update", valueTypeCode = ConfigurationValueTypeCode.Boolean)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_PIM_SYNCING, displayName = "Business Personal Information Manager Syncing", description = "Specifies the area and category for a user's Personal Information Manager Syncing")
	@ConfigurationAllowedValuesSpecification(values = { "true", "false" }, descriptions = {})
	@ConfigurationDefaultValuesSpecification(values = "false", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String EVENTS_SYNC_ON_CREATE_UPDATE = "exchangeEventsSyncOnCreateUpdate";

	/**
	 * String with no default or allowed values. Create, modify and delete events each get their
	 * own pair of subscription id and watermark id, six keys in all.
	 */
	@ConfigurationSettingSpecification(displayName = "Events Create Subscription Id", description = "Events Create Subscription Id", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_PIM_SYNCING, displayName = "Business Personal Information Manager Syncing", description = "Specifies the area and category for a user's Personal Information Manager Syncing")
	public static final String EVENTS_CREATE_SUBSCRIPTION_ID = "exchangeEventsCreateSubcriptionId";

	/**
	 * Pairs with EVENTS_CREATE_SUBSCRIPTION_ID; a free string with no default.
	 */
	@ConfigurationSettingSpecification(displayName = "Events Create Watermark Id", description = "Events Create Watermark Id", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_PIM_SYNCING, displayName = "Business Personal Information Manager Syncing", description = "Specifies the area and category for a user's Personal Information Manager Syncing")
	public static final String EVENTS_CREATE_WATERMARK_ID = "exchangeEventsCreateWatermarkId";

	/**
	 * Same shape as the create pair, for modify events; no default.
	 */
	@ConfigurationSettingSpecification(displayName = "Events Modify Subscription Id", description = "Events Modify Subscription Id", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_PIM_SYNCING, displayName = "Business Personal Information Manager Syncing", description = "Specifies the area and category for a user's Personal Information Manager Syncing")
	public static final String EVENTS_MODIFY_SUBSCRIPTION_ID = "exchangeEventsModifySubcriptionId";

	/**
	 * Pairs with EVENTS_MODIFY_SUBSCRIPTION_ID; a string with no default.
	 */
	@ConfigurationSettingSpecification(displayName = "Events Modify Watermark Id", description = "Events Modify Watermark Id", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_PIM_SYNCING, displayName = "Business Personal Information Manager Syncing", description = "Specifies the area and category for a user's Personal Information Manager Syncing")
	public static final String EVENTS_MODIFY_WATERMARK_ID = "exchangeEventsModifyWatermarkId";

	/**
	 * Same shape as the create and modify pairs, for delete events; no default.
	 */
	@ConfigurationSettingSpecification(displayName = "Events Delete Subscription Id", description = "Events Delete Subscription Id", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_PIM_SYNCING, displayName = "Business Personal Information Manager Syncing", description = "Specifies the area and category for a user's Personal Information Manager Syncing")
	public static final String EVENTS_DELETE_SUBSCRIPTION_ID = "exchangeEventsDeleteSubcriptionId";

	/**
	 * Pairs with EVENTS_DELETE_SUBSCRIPTION_ID; a string with no default.
	 */
	@ConfigurationSettingSpecification(displayName = "Events Delete Watermark Id", description = "Events Delete Watermark Id", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_PIM_SYNCING, displayName = "Business Personal Information Manager Syncing", description = "Specifies the area and category for a user's Personal Information Manager Syncing")
	public static final String EVENTS_DELETE_WATERMARK_ID = "exchangeEventsDeleteWatermarkId";

	/**
	 * Either PERSONAL or PERSONAL_AND_WORKSPACE, with PERSONAL as the default. The two
	 * external-to-internal settings below take the same two values and the same default.
	 */
	@ConfigurationSettingSpecification(displayName = "Events Internal To External Sync Type", description = "Events Internal To External Sync Type", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_PIM_SYNCING, displayName = "Business Personal Information Manager Syncing", description = "Specifies the area and category for a user's Personal Information Manager Syncing")
	@ConfigurationAllowedValuesSpecification(values = { "PERSONAL", "PERSONAL_AND_WORKSPACE" }, descriptions = {})
	@ConfigurationDefaultValuesSpecification(values = "PERSONAL", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String EVENTS_INTERNAL_TO_EXTERNAL_SYNC_TYPE = "exchangeEventsInternalToExternalSyncType";

	/**
	 * Public counterpart of the private setting below. It has its own key, the same two choices
	 * and the default PERSONAL.
	 */
	@ConfigurationSettingSpecification(displayName = "Events External To Internal Public Sync Type", description = "Events External To Internal Public Sync Type", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_PIM_SYNCING, displayName = "Business Personal Information Manager Syncing", description = "Specifies the area and category for a user's Personal Information Manager Syncing")
	@ConfigurationAllowedValuesSpecification(values = { "PERSONAL", "PERSONAL_AND_WORKSPACE" }, descriptions = {})
	@ConfigurationDefaultValuesSpecification(values = "PERSONAL", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String EVENTS_EXTERNAL_TO_INTERNAL_PUBLIC_SYNC_TYPE = "exchangeEventsExternalToInternalPublicSyncType";

	/**
	 * Unlike the constant name, the key string ends in a space followed by the word Direction, so
	 * lookups must use it with that space included to match.
	 */
	@ConfigurationSettingSpecification(displayName = "Events External To Internal Private Sync Type", description = "Events External To Internal Private Sync Type", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_PIM_SYNCING, displayName = "Business Personal Information Manager Syncing", description = "Specifies the area and category for a user's Personal Information Manager Syncing")
	@ConfigurationAllowedValuesSpecification(values = { "PERSONAL", "PERSONAL_AND_WORKSPACE" }, descriptions = {})
	@ConfigurationDefaultValuesSpecification(values = "PERSONAL", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String EVENTS_EXTERNAL_TO_INTERNAL_PRIVATE_SYNC_TYPE = "exchangeEventsExternalToInternalPrivateSyncType Direction";

	/**
	 * Typed Date, with no default, so a profile has no last sync date until one is written under
	 * this key.
	 */
	@ConfigurationSettingSpecification(displayName = "Last Sync Date", description = "Last Sync Date", valueTypeCode = ConfigurationValueTypeCode.Date)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_PIM_SYNCING, displayName = "Business Personal Information Manager Syncing", description = "Specifies the area and category for a user's Personal Information Manager Syncing")
	public static final String LAST_SYNC_DATE = "lastSyncDate";

	/**
	 * An Integer id with no default or allowed values; the key is containerSyncingId.
	 */
	@ConfigurationSettingSpecification(displayName = "Syncing Container Id", description = "Syncing Container Id", valueTypeCode = ConfigurationValueTypeCode.Integer)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_PIM_SYNCING, displayName = "Business Personal Information Manager Syncing", description = "Specifies the area and category for a user's Personal Information Manager Syncing")
	public static final String CONTAINER_SYNCING_ID = "containerSyncingId";

	/**
	 * A plain string; no default or allowed values are declared.
	 */
	@ConfigurationSettingSpecification(displayName = "User Primary Email", description = "User Primary Email", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_PIM_SYNCING, displayName = "Business Personal Information Manager Syncing", description = "Specifies the area and category for a user's Personal Information Manager Syncing")
	public static final String USER_PRIMARY_EMAIL = "userPrimaryEmail";

	/**
	 * Private, so the class cannot be instantiated from outside and serves only to hold the
	 * constants.
	 */
	private PimUserSystemProfileConfigurationSettings() {
	}
}
