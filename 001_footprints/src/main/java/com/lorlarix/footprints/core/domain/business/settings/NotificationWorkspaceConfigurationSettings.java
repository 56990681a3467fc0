package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationOwnerType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationAllowedValuesSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationDefaultValuesSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

/**
 * Workspace notification settings.
 */
@SuppressWarnings("unchecked")
public final class NotificationWorkspaceConfigurationSettings implements ConfigurationSettingsSpecification {

	/**
	 * Hidden constructor.
	 */
	private NotificationWorkspaceConfigurationSettings() {}

	/**
	 * Customer Append Flag.
	 */
	@ConfigurationSettingSpecification(displayName = "Customer Append Flag",
									   description = "Customer Append Flag",
									   valueTypeCode = ConfigurationValueTypeCode.Boolean
									   )
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
										category = ConfigurationCategoryType.BUSINESS_NOTIFICATION,
										displayName = "Business Notification",
										description = "Specifies the area and category for Business Notification"
										)
	@ConfigurationAllowedValuesSpecification(values = {"true", "false"},
											 descriptions = {}
											 )
	@ConfigurationDefaultValuesSpecification(values = "false",
											 ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String CUSTOMER_APPEND_FLAG = "customerAppendFlag";

	/**
	 * Customer Append Text.
	 */
	@ConfigurationSettingSpecification(displayName = "Customer Append Text",
									   description = "Customer Append Text",
									   valueTypeCode = ConfigurationValueTypeCode.String
									   )
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
										category = ConfigurationCategoryType.BUSINESS_NOTIFICATION,
										displayName = "Business Notification",
										description = "Specifies the area and category for Business Notification"
										)
	public static final String CUSTOMER_APPEND_TEXT = "customerAppendText";

	/**
	 * Only Send Filters.
	 */
	@ConfigurationSettingSpecification(displayName = "Only Send Filters",
									   description = "Only Send Filters",
									   valueTypeCode = ConfigurationValueTypeCode.Text
									   )
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
										category = ConfigurationCategoryType.BUSINESS_NOTIFICATION,
										displayName = "Business Notification",
										description = "Specifies the area and category for Business Notification"
										)
	public static final String ONLY_SEND_FILTERS = "onlySendFilters";

	/**
	 *  Do Not Send Filters.
	 */
	@ConfigurationSettingSpecification(displayName = "Do Not Send filters",
									   description = "Do Not Send filters",
									   valueTypeCode = ConfigurationValueTypeCode.Text
									   )
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
										category = ConfigurationCategoryType.BUSINESS_NOTIFICATION,
										displayName = "Business Notification",
										description = "Specifies the area and category for Business Notification"
										)
	@ConfigurationDefaultValuesSpecification(values = "postmaster,mailer-daemon", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String NO_SEND_FILTERS = "noSendFilters";
	
	/**
	 * Require security code to validate any update received by email
	 */
	@ConfigurationSettingSpecification(displayName = "Require security code to validate any update received by email",
									   description = "Require security code to validate any update received by email",
									   valueTypeCode = ConfigurationValueTypeCode.Boolean
									  )
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
										category = ConfigurationCategoryType.BUSINESS_NOTIFICATION,
										displayName = "Application Email Incoming",
										description = "Specifies the area and category for Application Email Incoming")
		
	@ConfigurationAllowedValuesSpecification(values = {"true", "false"},
													descriptions = {})
	@ConfigurationDefaultValuesSpecification(values = "false",
										     ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String REQUIRE_SECURITY_CODE_FOR_TICKET_UPDATE = "requiereSecurityCodeForTicketUpdate";

	/**
	 * Date of Security Code Activation.
	 */
	@ConfigurationSettingSpecification(displayName = "Date of Security Code Activation",
									   description = "Date of Security Code Activation",
									   valueTypeCode = ConfigurationValueTypeCode.String
									  )
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
										category = ConfigurationCategoryType.BUSINESS_NOTIFICATION,
										displayName = "Application Email Incoming",
										description = "Specifies the area and category for Application Email Incoming")
	public static final String DATE_OF_SECURITY_CODE_ACTIVATION = "dateOfSecurityCodeActivation";
}
