/*
 * Exposes a workspace's notification settings as typed getters and setters over the inherited
 * configuration store. These cover a customer append flag and text, only-send and no-send filter
 * lists, whether a security code is required for ticket updates, and the date that requirement
 * took effect. Keys are passed as string literals, so each getter and its setter must spell the
 * key the same way. Lists are joined into one comma-separated string on write and split on read.
 * The activation date is kept as a UTC string without zone or milliseconds.
 */
package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationInfo;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;
import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

public class NotificationWorkspaceConfigurationInfo extends ConfigurationInfo {

    private static final long serialVersionUID = -285479353351619707L;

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
        return NotificationWorkspaceConfigurationSettings.class;
    }

    @Override
    public ConfigurationObjectType getType() {
        return ConfigurationObjectType.NOTIFICATION_WORKSPACE_CONFIGURATION;
    }

    /**
     * Leaves the owner id unset; only the constructor taking ownerId sets it.
     */
    public NotificationWorkspaceConfigurationInfo() {
        super();
    }

    /**
     * The key is a literal shared with the setter below; changing the spelling in only one of them
     * breaks the round trip.
     */
    public Boolean isCustomerAppendFlagEnable() {
        return getValueOrDefaultValue("customerAppendFlag", Boolean.class);
    }

    public void setCustomerAppendFlagEnable(Boolean value) {
        updateValue("customerAppendFlag", value);
    }

    public String getCustomerApendText() {
        return getValueOrDefaultValue("customerAppendText", String.class);
    }

    public void setCustomerApendText(String value) {
        updateValue("customerAppendText", value);
    }

    /**
     * A null stored value yields a new empty list instead of being split.
     */
    public List<String> getOnlySendFilters() {
        String value = getValueOrDefaultValue("onlySendFilters", String.class);
        if (value != null) {
            return getCommaSeparateListAsArray(value);
        } else {
            return new ArrayList<String>();
        }
    }

    /**
     * The list is joined into one comma-separated string before it is stored.
     */
    public void setOnlySendFilters(List<String> filters) {
        String filtersAsCommaList = getItemsAsCommaSeparateList(filters);
        updateValue("onlySendFilters", filtersAsCommaList);
    }

    public List<String> getNoSendFilters() {
        String value = getValueOrDefaultValue("noSendFilters", String.class);
        return getCommaSeparateListAsArray(value);
    }

    public void setNoSendFilters(List<String> filters) {
        String filtersAsCommaList = getItemsAsCommaSeparateList(filters);
        updateValue("noSendFilters", filtersAsCommaList);
    }

    /**
     * The literal key must stay exactly as written, here and in the setter, for the two to meet.
     */
    public Boolean isSecurityCodeRequired() {
        return getValueOrDefaultValue("requiereSecurityCodeForTicketUpdate", Boolean.class);
    }

    public void setSecurityCodeRequired(Boolean value) {
        updateValue("requiereSecurityCodeForTicketUpdate", value);
    }

    /**
     * Returns null when nothing is stored. Otherwise it parses the string with the same pattern
     * the setter writes, and a string in any other form surfaces as an IllegalArgumentException
     * that wraps the ParseException.
     */
    public DateTime getDateOfSecurityCodeActivation() {
        DateTime parsedValue = null;
        String value = getValueOrDefaultValue("dateOfSecurityCodeActivation", String.class);
        if (value != null) {
            try {
                parsedValue = DateTimeZoneUtils.parseDateTimeStringWithoutTimeZone("yyyy-MM-dd'T'HH:mm:ss", value);
            } catch (ParseException ex) {
                throw new IllegalArgumentException(ex);
            }
        }
        return parsedValue;
    }

    /**
     * value must not be null, since getTime is called on it. The instant is converted to UTC and
     * formatted to whole seconds, so a time of 10:15:30.750 is stored with T10:15:30 and the 750
     * ms are lost.
     */
    public void setDateOfSecurityCodeActivation(Date value) {
        DateTime dateTime = DateTimeZoneUtils.convertMillisecondsToUtcDateTime(value.getTime());
        String stringValue = dateTime.toString("yyyy-MM-dd'T'HH:mm:ss");
        updateValue("dateOfSecurityCodeActivation", stringValue);
    }

    /**
     * Sets the workspace owner from the caller; the ownerId goes to setOwnerId unchecked.
     */
    public NotificationWorkspaceConfigurationInfo(Long ownerId) {
        super();
        this.setOwnerId(ownerId);
    }
}
