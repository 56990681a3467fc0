/*
 * Declares the system-level settings for incoming business email as string key constants. Each
 * constant carries annotations that give its display name, description and value type, plus where
 * present its allowed values and a default. All of them use the BUSINESS area and the
 * BUSINESS_EMAIL_REQUEST category. The class implements ConfigurationSettingsSpecification so it
 * can be handed on where that type is expected, as the workspace info class does with its own
 * settings class. Three keys have no default annotation and several have no allowed-values list,
 * so nothing here constrains their content.
 */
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

public final class EmailIncomingSystemConfigurationSettings implements
		ConfigurationSettingsSpecification {

	/**
	 * Private, so no instance can be created outside the class; the static constants are reached
	 * through the class name.
	 */
	private EmailIncomingSystemConfigurationSettings() {
	}

	/**
	 * Boolean setting whose allowed values are written as the strings "true" and "false", with
	 * "false" as the default, so debugging starts off.
	 */
	@ConfigurationSettingSpecification(displayName = "Enable Email Debugging", description = "Enable Email Debugging", valueTypeCode = ConfigurationValueTypeCode.Boolean)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EMAIL_REQUEST, displayName = "Business Email Incoming", description = "Specifies the area and category for Business Email Incoming")
	@ConfigurationAllowedValuesSpecification(values = { "true", "false" }, descriptions = {})
	@ConfigurationDefaultValuesSpecification(values = { "false" }, ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String DEBUG_ERRORS = "debugErrors";

	/**
	 * The default "Only send to submitter" is identical to the first allowed value; if either
	 * phrase is edited, keep the two identical, since both are plain strings.
	 */
	@ConfigurationSettingSpecification(displayName = "Send Error Notification To", description = "Send Error Notification To", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EMAIL_REQUEST, displayName = "Business Email Incoming", description = "Specifies the area and category for Business Email Incoming")
	@ConfigurationAllowedValuesSpecification(values = { "Only send to submitter", "Send to submitter and specified administrators" }, descriptions = {})
	@ConfigurationDefaultValuesSpecification(values = { "Only send to submitter" }, ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String SEND_ERRORS_NOTIFICATION_TO = "sendErrorNotificationTo";

	/**
	 * Text value with neither a default nor an allowed-values list. The key string
	 * "listOfAdminsToSendTheErrors" differs in wording from the constant name, so refer to it
	 * through the constant rather than retyping it.
	 */
	@ConfigurationSettingSpecification(displayName = "List of administrators to send the errors", description = "Send Error Notification To", valueTypeCode = ConfigurationValueTypeCode.Text)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EMAIL_REQUEST, displayName = "Business Email Incoming", description = "Specifies the area and category for Business Email Incoming")
	public static final String LIST_OF_ADMIN_TO_SEND_ERRORS = "listOfAdminsToSendTheErrors";

	/**
	 * Long-typed setting, but defaults are written as strings whatever the value type, so this one
	 * is the text "1" rather than a numeric literal.
	 */
	@ConfigurationSettingSpecification(displayName = "Maximum Body Size", description = "Maximum Body Size", valueTypeCode = ConfigurationValueTypeCode.Long)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EMAIL_REQUEST, displayName = "Business Email Incoming", description = "Specifies the area and category for Business Email Incoming")
	@ConfigurationDefaultValuesSpecification(values = { "1" }, ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String MAXIMUM_BODY_SIZE = "maximumBodySize";

	/**
	 * The default is a single array element holding the comma-joined string "Out of Office,On
	 * Vacation", not two elements. The key is "vacationAcceptFilters", which does not follow the
	 * constant name.
	 */
	@ConfigurationSettingSpecification(displayName = "Vacation Filters", description = "Vacation Filters", valueTypeCode = ConfigurationValueTypeCode.Text)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EMAIL_REQUEST, displayName = "Business Email Incoming", description = "Specifies the area and category for Business Email Incoming")
	@ConfigurationDefaultValuesSpecification(values = { "Out of Office,On Vacation" }, ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String VACATION_FILTERS = "vacationAcceptFilters";

	/**
	 * Three allowed values, from no screening, through Agent email only, to all email. The
	 * trailing comma after the last one is legal in a Java array initializer and adds no empty
	 * entry. The default is written as a bare string rather than in braces, which Java accepts for
	 * a single-element annotation array.
	 */
	@ConfigurationSettingSpecification(displayName = "Out of Office program filters", description = "Out of Office program filters", valueTypeCode = ConfigurationValueTypeCode.String)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EMAIL_REQUEST, displayName = "Business Email Incoming", description = "Specifies the area and category for Business Email Incoming")
	@ConfigurationAllowedValuesSpecification(values = {
			"No screening for Out of Office filters",
			"Only screen Agent email for Out of Office filters",
			"Screen all email for Out of Office filters", }, descriptions = {})
	@ConfigurationDefaultValuesSpecification(values = "No screening for Out of Office filters", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String OUT_OF_OFFICE_PROGRAM_FILTER = "outOfOfficeProgramFilters";

	/**
	 * Long setting with the default "1000"; no allowed values or range are declared for it here.
	 */
	@ConfigurationSettingSpecification(displayName = "Batch Size", description = "Batch Size", valueTypeCode = ConfigurationValueTypeCode.Long)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EMAIL_REQUEST, displayName = "Business Email Incoming", description = "Specifies the area and category for Business Email Incoming")
	@ConfigurationDefaultValuesSpecification(values = { "1000" }, ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String BATCH_SIZE = "batchSize";

	/**
	 * The default is one comma-joined string holding two sender names, in the same single-element
	 * form as the vacation filters.
	 */
	@ConfigurationSettingSpecification(displayName = "Do Not Accept filters", description = "Do Not Accept filters", valueTypeCode = ConfigurationValueTypeCode.Text)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EMAIL_REQUEST, displayName = "Business Email Incoming", description = "Specifies the area and category for Business Email Incoming")
	@ConfigurationDefaultValuesSpecification(values = { "postmaster,mailer-daemon" }, ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String NO_ACCEPT_SYSTEM_FILTERS = "noAcceptSystemFilters";

	/**
	 * Unlike the Do Not Accept filters, this key and ALWAYS_ACCEPT_SYSTEM_FILTERS declare no
	 * default, so this class gives them no starting value.
	 */
	@ConfigurationSettingSpecification(displayName = "Only Accept Filters", description = "Only Accept Filters", valueTypeCode = ConfigurationValueTypeCode.Text)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EMAIL_REQUEST, displayName = "Business Email Incoming", description = "Specifies the area and category for Business Email Incoming")
	public static final String ONLY_ACCEPT_SYSTEM_FILTERS = "onlyAcceptSystemFilters";

	@ConfigurationSettingSpecification(displayName = "Always Accept Filters", description = "Always Accept Filters", valueTypeCode = ConfigurationValueTypeCode.Text)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EMAIL_REQUEST, displayName = "Business Email Incoming", description = "Specifies the area and category for Business Email Incoming")
	public static final String ALWAYS_ACCEPT_SYSTEM_FILTERS = "alwaysAcceptSystemFilters";

	/**
	 * Boolean setting defaulting to "true", the only boolean in this class that is on by default.
	 */
	@ConfigurationSettingSpecification(displayName = "Is Incoming Email Enabled", description = "Is Incoming Email Enabled", valueTypeCode = ConfigurationValueTypeCode.Boolean)
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EMAIL_REQUEST, displayName = "Business Email Incoming", description = "Specifies the area and category for Business Email Incoming")
	@ConfigurationAllowedValuesSpecification(values = { "true", "false" }, descriptions = {})
	@ConfigurationDefaultValuesSpecification(values = { "true" }, ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
	public static final String IS_INCOMING_EMAIL_ENABLED = "isIncomingEmailEnabled";
}
