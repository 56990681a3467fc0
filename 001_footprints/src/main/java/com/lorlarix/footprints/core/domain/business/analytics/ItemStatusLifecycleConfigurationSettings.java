/*
 * Declares the setting keys for the lifecycle flags of an item status. Four of them, activated,
 * responded, resolved and closed, are Boolean stage flags. Each has a default value of "false" for
 * the DEFINITION owner type. The fifth, count-for-time, has no default annotation.
 * ItemStatusLifecycleDefinitionVersion reads the four stage flags with Boolean.FALSE as a fallback
 * and returns a primitive boolean. It reads count-for-time with no fallback and returns a Boolean
 * that may be null. A status can set several stage flags at once, because nothing here makes them
 * exclusive.
 */
package com.lorlarix.footprints.core.domain.business.analytics;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationOwnerType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationDefaultValuesSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;

/**
 * Setting keys for the lifecycle stage flags of an item status; each stage flag defaults to false,
 * while an unset count-for-time flag reads as null.
 */
public class ItemStatusLifecycleConfigurationSettings extends AnalyticsConfigurationSettings {

	/**
	 * Read by isActivated, which falls back to false.
	 */
	@ConfigurationSettingSpecification(displayName="Activated", description="Whether in this status the item counts as activated", valueTypeCode=ConfigurationValueTypeCode.Boolean)
	@ConfigurationCategorySpecification(area=ConfigurationAreaType.BUSINESS, category=ConfigurationCategoryType.BUSINESS_ANALYTICS, displayName="Service Analytics Settings", description="Category of the Settings for Definition Version used in Service Analytics")
	@ConfigurationDefaultValuesSpecification(ownerType = ConfigurationOwnerType.DEFINITION, values = "false")
	public static final String ACTIVATED = "itemStatusLifecycleActivatedFlag";

	/**
	 * Read by isResponded, which falls back to false when the key is unset.
	 */
	@ConfigurationSettingSpecification(displayName="Responded", description="Whether in this status the item counts as responded to", valueTypeCode=ConfigurationValueTypeCode.Boolean)
	@ConfigurationCategorySpecification(area=ConfigurationAreaType.BUSINESS, category=ConfigurationCategoryType.BUSINESS_ANALYTICS, displayName="Service Analytics Settings", description="Category of the Settings for Definition Version used in Service Analytics")
	@ConfigurationDefaultValuesSpecification(ownerType = ConfigurationOwnerType.DEFINITION, values = "false")
	public static final String RESPONDED = "itemStatusLifecycleRespondedFlag";

	/**
	 * Read by isResolved, which falls back to false when the key is unset.
	 */
	@ConfigurationSettingSpecification(displayName="Resolved", description="Whether in this status the item counts as resolved", valueTypeCode=ConfigurationValueTypeCode.Boolean)
	@ConfigurationCategorySpecification(area=ConfigurationAreaType.BUSINESS, category=ConfigurationCategoryType.BUSINESS_ANALYTICS, displayName="Service Analytics Settings", description="Category of the Settings for Definition Version used in Service Analytics")
	@ConfigurationDefaultValuesSpecification(ownerType = ConfigurationOwnerType.DEFINITION, values = "false")
	public static final String RESOLVED = "itemStatusLifecycleResolvedFlag";

	/**
	 * Read by isClosed, which falls back to false when the key is unset.
	 */
	@ConfigurationSettingSpecification(displayName="Closed", description="Whether in this status the item counts as closed", valueTypeCode=ConfigurationValueTypeCode.Boolean)
	@ConfigurationCategorySpecification(area=ConfigurationAreaType.BUSINESS, category=ConfigurationCategoryType.BUSINESS_ANALYTICS, displayName="Service Analytics Settings", description="Category of the Settings for Definition Version used in Service Analytics")
	@ConfigurationDefaultValuesSpecification(ownerType = ConfigurationOwnerType.DEFINITION, values = "false")
	public static final String CLOSED = "itemStatusLifecycleClosedFlag";

	/**
	 * This key has no ConfigurationDefaultValuesSpecification, unlike the four stage flags.
	 * isCountForTime reads it without a fallback, so an unset value comes back as null rather than
	 * false, and callers must tell the two apart.
	 */
	@ConfigurationSettingSpecification(displayName="Count For Time", description="Whether time in this status counts for service levels", valueTypeCode=ConfigurationValueTypeCode.Boolean)
	@ConfigurationCategorySpecification(area=ConfigurationAreaType.BUSINESS, category=ConfigurationCategoryType.BUSINESS_ANALYTICS, displayName="Service Analytics Settings", description="Category of the Settings for Definition Version used in Service Analytics")
	public static final String COUNT_FOR_TIME = "itemStatusLifecycleCountForTimeFlag";
}
