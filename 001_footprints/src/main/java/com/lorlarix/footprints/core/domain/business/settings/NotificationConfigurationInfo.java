/*
 * Exposes the system-wide business notification settings as typed getters and setters over the
 * inherited configuration store. Each accessor pairs a key constant from
 * NotificationConfigurationSettings with a Java type. It reads through getValueOrDefaultValue and
 * writes through updateValue, so the type passed here has to agree with the valueTypeCode declared
 * on that key. The overrides tie the object to the BUSINESS area, the BUSINESS_NOTIFICATION
 * category and the NOTIFICATION_CONFIGURATION type. Filter lists are stored as one comma-joined
 * string and split again on read.
 */
package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.domain.core.OwnerId;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationInfo;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

import java.util.ArrayList;
import java.util.List;

public class NotificationConfigurationInfo extends ConfigurationInfo {

    private static final long serialVersionUID = 6758792344546907432L;
    
    public static final String COMMA_SEPARATOR = ",";

    @Override
    public ConfigurationCategoryType getCategory() {
        return ConfigurationCategoryType.BUSINESS_NOTIFICATION;
    }

    @Override
    public ConfigurationAreaType getArea() {
        return ConfigurationAreaType.BUSINESS;
    }

    @Override
    public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass() {
        // Names the class whose annotated constants supply every key read and written below.
        return NotificationConfigurationSettings.class;
    }

    @Override
    public ConfigurationObjectType getType() {
        return ConfigurationObjectType.NOTIFICATION_CONFIGURATION;
    }

    /**
     * Every instance starts owned by the system owner id; NotificationWorkspaceConfigurationInfo
     * instead takes its owner from the caller.
     */
    public NotificationConfigurationInfo() {
        super();
        this.setOwnerId(OwnerId.SYSTEM.getId());
    }
    
    /**
     * Boolean.class matches the Boolean value type declared on ENABLED_EMAIL_NOTIFICATION, whose
     * declared default is false.
     */
    public Boolean isNotificationEnabled() {
        return getValueOrDefaultValue(NotificationConfigurationSettings.ENABLED_EMAIL_NOTIFICATION, Boolean.class);
    }
    
    public void setNotificationEnable(Boolean value) {
        updateValue(NotificationConfigurationSettings.ENABLED_EMAIL_NOTIFICATION, value);
    }

    public String getDefaultReplyToAddress() {
        return getValueOrDefaultValue(NotificationConfigurationSettings.DEFAUL_REPLY_TO_ADDRESS, String.class);
    }

    public void setDefaultReplyToAddress(String value) {
        updateValue(NotificationConfigurationSettings.DEFAUL_REPLY_TO_ADDRESS, value);
    }

    public String getDefaultFromName() {
        return getValueOrDefaultValue(NotificationConfigurationSettings.DEFAULT_FROM_NAME, String.class);
    }

    public void setDefaultFromName(String value) {
        updateValue(NotificationConfigurationSettings.DEFAULT_FROM_NAME, value);
    }

    public String getDefaultDomainName() {
        return getValueOrDefaultValue(NotificationConfigurationSettings.DEFAUL_DOMAIN_NAME, String.class);
    }

    public void setDefaultDomainName(String value) {
        updateValue(NotificationConfigurationSettings.DEFAUL_DOMAIN_NAME, value);
    }

    /**
     * Long.class matches the Long value type of MAXIMUM_ATTACHMENTS_LIST_SIZE, whose declared
     * default is 5000; the accessor names differ from the key name.
     */
    public Long getAttachmentsSize() {
        return getValueOrDefaultValue(NotificationConfigurationSettings.MAXIMUM_ATTACHMENTS_LIST_SIZE, Long.class);
    }

    public void setAttachmentsSize(Long value) {
        updateValue(NotificationConfigurationSettings.MAXIMUM_ATTACHMENTS_LIST_SIZE, value);
    }

    /**
     * ONLY_SEND_SYSTEM_FILTERS declares no default, and a null value comes back as a new empty
     * list instead of being split, so callers can iterate the result without a null check.
     */
    public List<String> getOnlySendFilters() {
        String value = getValueOrDefaultValue(NotificationConfigurationSettings.ONLY_SEND_SYSTEM_FILTERS, String.class);
        if (value != null) {
            return getCommaSeparateListAsArray(value);
        } else {
            return new ArrayList<String>();
        }
    }

    /**
     * The list is joined into one comma-separated string before it is stored; getOnlySendFilters
     * splits it back into entries.
     */
    public void setOnlySendFilters(List<String> filters) {
        String filtersAsCommaList = getItemsAsCommaSeparateList(filters);
        updateValue(NotificationConfigurationSettings.ONLY_SEND_SYSTEM_FILTERS, filtersAsCommaList);
    }

    /**
     * When the declared default applies, the string postmaster,mailer-daemon splits into two
     * entries.
     */
    public List<String> getNoSendFilters() {
        String value = getValueOrDefaultValue(NotificationConfigurationSettings.NO_SEND_SYSTEM_FILTERS, String.class);
        return getCommaSeparateListAsArray(value);
    }

    public void setNoSendFilters(List<String> filters) {
        String filtersAsCommaList = getItemsAsCommaSeparateList(filters);
        updateValue(NotificationConfigurationSettings.NO_SEND_SYSTEM_FILTERS, filtersAsCommaList);
    }
    
    /**
     * Integer.class matches the Integer value type of SCHEDULED_JOB_BATCH_SIZE, whose declared
     * default is 1000; no setter is defined for this key.
     */
    public Integer getScheduledJobBatchSize() {
        return getValueOrDefaultValue(NotificationConfigurationSettings.SCHEDULED_JOB_BATCH_SIZE, Integer.class);
    }

}
