/*
 * Declares the setting keys of the business notification configuration as string constants. Each
 * constant carries annotations giving its display name, description, value type, area and
 * category, and some keys also carry allowed values and a default. NotificationConfigurationInfo
 * names this class as its key class and reads and writes through these constants, passing a Java
 * type that matches each valueTypeCode. Every key here sits in the BUSINESS area and the
 * BUSINESS_NOTIFICATION category. The class is final and has a private constructor, so it serves
 * only as a holder for the constants.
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

public final class NotificationConfigurationSettings implements ConfigurationSettingsSpecification {

    /**
     * This is the only key here that restricts its values, to the strings true and false. Its
     * default of false is declared for the SIMPLE_CONFIGURABLE_OBJECT owner type, as is every
     * default in this class.
     */
    @ConfigurationSettingSpecification(displayName = "Enable Email Notification", description = "Enable Email Notification", valueTypeCode = ConfigurationValueTypeCode.Boolean)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_NOTIFICATION, displayName = "Business Notification", description = "Specifies the area and category for Business Notification")
    @ConfigurationAllowedValuesSpecification(values = {"true", "false"}, descriptions = {})
    @ConfigurationDefaultValuesSpecification(values = "false", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
    public static final String ENABLED_EMAIL_NOTIFICATION = "enabledNotification";

    /**
     * The stored key is the string value defaultDomainName, not the constant's name; no default is
     * declared.
     */
    @ConfigurationSettingSpecification(displayName = "Default Domain Name", description = "Default Domain Name", valueTypeCode = ConfigurationValueTypeCode.String)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_NOTIFICATION, displayName = "Business Notification", description = "Specifies the area and category for Business Notification")
    public static final String DEFAUL_DOMAIN_NAME = "defaultDomainName";

    /**
     * This key and the other defaults here are given as strings in the annotation, whatever the
     * key's value type.
     */
    @ConfigurationSettingSpecification(displayName = "Default \"From\" Name", description = "Default \"From\" Name", valueTypeCode = ConfigurationValueTypeCode.String)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_NOTIFICATION, displayName = "Business Notification", description = "Specifies the area and category for Business Notification")
    @ConfigurationDefaultValuesSpecification(values = "FootPrints", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
    public static final String DEFAULT_FROM_NAME = "defaultFromName";

    /**
     * The stored key is defaultReplyTo, which differs from the constant's name, so trace stored
     * data by the string value; no default is declared.
     */
    @ConfigurationSettingSpecification(displayName = "Default Reply-to Address", description = "Default Reply-to Address", valueTypeCode = ConfigurationValueTypeCode.String)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_NOTIFICATION, displayName = "Business Notification", description = "Specifies the area and category for Business Notification")
    public static final String DEFAUL_REPLY_TO_ADDRESS = "defaultReplyTo";

    /**
     * Typed Long, which matches the Long.class that getAttachmentsSize reads with; the default is
     * the string 5000.
     */
    @ConfigurationSettingSpecification(displayName = "Attachment Size", description = "Attachment Size", valueTypeCode = ConfigurationValueTypeCode.Long)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_NOTIFICATION, displayName = "Business Notification", description = "Specifies the area and category for Business Notification")
    @ConfigurationDefaultValuesSpecification(values = "5000", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
    public static final String MAXIMUM_ATTACHMENTS_LIST_SIZE = "attachmentsSize";

    /**
     * Typed Text rather than String, like the no-send key. It holds a comma-joined list and
     * declares no default.
     */
    @ConfigurationSettingSpecification(displayName = "Only Send Filters", description = "Only Send Filters", valueTypeCode = ConfigurationValueTypeCode.Text)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_NOTIFICATION, displayName = "Business Notification", description = "Specifies the area and category for Business Notification")
    public static final String ONLY_SEND_SYSTEM_FILTERS = "onlySendSystemFilters";

    /**
     * The default postmaster,mailer-daemon is a single comma-joined string, which getNoSendFilters
     * splits into two entries.
     */
    @ConfigurationSettingSpecification(displayName = "Do Not Send filters", description = "Do Not Send filters", valueTypeCode = ConfigurationValueTypeCode.Text)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_NOTIFICATION, displayName = "Business Notification", description = "Specifies the area and category for Business Notification")
    @ConfigurationDefaultValuesSpecification(values = "postmaster,mailer-daemon", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
    public static final String NO_SEND_SYSTEM_FILTERS = "noSendSystemFilters";
    
    /**
     * Typed Integer with a default of 1000. NotificationConfigurationInfo reads this key but
     * defines no setter for it.
     */
    @ConfigurationSettingSpecification(displayName = "Scheduled Job Batch Size", description = "Scheduled Job Batch Size", valueTypeCode = ConfigurationValueTypeCode.Integer)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_NOTIFICATION, displayName = "Business Notification", description = "Specifies the area and category for Business Notification")
    @ConfigurationDefaultValuesSpecification(values = "1000", ownerType = ConfigurationOwnerType.SIMPLE_CONFIGURABLE_OBJECT)
    public static final String SCHEDULED_JOB_BATCH_SIZE = "scheduledJobBatchSize";

    /**
     * Private, so no instance can be created; callers use only the static keys.
     */
    private NotificationConfigurationSettings() {
    }
}
