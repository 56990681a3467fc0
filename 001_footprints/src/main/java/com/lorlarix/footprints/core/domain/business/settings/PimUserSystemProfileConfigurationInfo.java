/*
 * Holds one user's PIM syncing profile as typed properties over ConfigurationInfo. Each property
 * is backed by a string key, read through getValueOrDefaultValue and written through updateValue.
 * The keys are written inline as literals, and each getter shares its literal with the matching
 * setter, so any change to a key's spelling must be made in both places. Besides plain values, the
 * profile keeps subscription and watermark ids for calendar event create, modify and delete;
 * deleteSubscriptions clears these together. Two checks combine the enabled flag with the syncing
 * direction. Only the one-argument constructor sets the owner id.
 */
package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.business.syncing.SubscriptionType;
import com.lorlarix.footprints.core.domain.core.CalendarSyncType;
import com.lorlarix.footprints.core.domain.core.ConfigurationAllowedValue;
import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.domain.core.SyncingDirection;
import com.lorlarix.footprints.core.domain.core.SyncingScheduleType;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationInfo;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

import java.text.ParseException;
import java.util.Date;
import java.util.Set;

public class PimUserSystemProfileConfigurationInfo extends ConfigurationInfo {

	private static final long serialVersionUID = 735864194888153848L;

	/**
	 * The return type is a primitive boolean, so the Boolean that is read is unboxed. Both
	 * direction checks below test this flag first.
	 */
	public boolean isSyncEnabled() {
		return getValueOrDefaultValue("syncEnabled", Boolean.class);
	}

	public void setSyncEnabled(boolean syncEnabled) {
		updateValue("syncEnabled", syncEnabled);
	}
	
	public String getSyncingHour() {
		return getValueOrDefaultValue("exchangeSyncingHour", String.class);
	}
	
	/**
	 * Allowed values are looked up for the same key against getSettingKeyClass(), which is
	 * PimUserSystemProfileConfigurationSettings.
	 */
	public Set<ConfigurationAllowedValue> getSyncingHourAllowedValues() {
		return getAllowedValues("exchangeSyncingHour", getSettingKeyClass());
	}

	public void setSyncingHour(String synchronizationHour) {
		updateValue("exchangeSyncingHour", synchronizationHour);
	}
	
	/**
	 * The key literal is "exchangeSyncingFrecuency" exactly as spelled. The setter and
	 * getSyncingFrequencyAllowedValues use the same string.
	 */
	public String getSyncingFrequency() {
		return getValueOrDefaultValue("exchangeSyncingFrecuency", String.class);
	}

	public Set<ConfigurationAllowedValue> getSyncingFrequencyAllowedValues() {
		return getAllowedValues("exchangeSyncingFrecuency", getSettingKeyClass());
	}
	
	public void setSyncingFrequency(String synchronizationFrequency) {
		updateValue("exchangeSyncingFrecuency", synchronizationFrequency);
	}
	
	/**
	 * The key literal is "exchangeSyncingManulMaxDays" as spelled, and the setter below repeats
	 * it.
	 */
	public Integer getSyncingManualMaxDays() {
		return getValueOrDefaultValue("exchangeSyncingManulMaxDays", Integer.class);
	}
	
	public void setSyncingManualMaxDays(Integer synchronizationManualMaxDays) {
		updateValue("exchangeSyncingManulMaxDays", synchronizationManualMaxDays);
	}
	
	/**
	 * The key is spelled "exchangeSyncyingDirection". Both direction checks read the result and
	 * call equals on it.
	 */
	public SyncingDirection getSyncingDirection() {
		return getValueOrDefaultValue("exchangeSyncyingDirection", SyncingDirection.class);
	}

	public void setSyncingDirection(SyncingDirection synchronizationDirection) {
		updateValue("exchangeSyncyingDirection", synchronizationDirection);
	}

	public SyncingScheduleType getSyncingScheduleType() {
		return getValueOrDefaultValue("exchangeSyncyingScheduleType", SyncingScheduleType.class);
	}
	
	public void setSyncingScheduleType(SyncingScheduleType synchronizationScheduleType) {
		updateValue("exchangeSyncyingScheduleType", synchronizationScheduleType);
	}

	public String getExternalUsername() {
		return getValueOrDefaultValue("exchangeUserName", String.class);
	}

	public void setExternalUsername(String externalUsername) {
		updateValue("exchangeUserName", externalUsername);
	}

	/**
	 * Another primitive boolean return, so the Boolean that is read is unboxed.
	 */
	public boolean isEventsSyncEnabled() {
		return getValueOrDefaultValue("exchangeEventsSyncEnabled", Boolean.class);
	}

	public void setEventsSyncEnabled(boolean eventsSyncEnabled) {
		updateValue("exchangeEventsSyncEnabled", eventsSyncEnabled);
	}
	
	/**
	 * Returns a primitive boolean despite the get prefix, unboxing the stored Boolean.
	 */
	public boolean getEventsSyncOnCreateUpdate() {
		return getValueOrDefaultValue("exchangeEventsSyncOnCreateUpdate", Boolean.class);
	}
	
	public void setEventsSyncOnCreateUpdate(boolean eventsSyncOnCreateUpdate) {
		updateValue("exchangeEventsSyncOnCreateUpdate", eventsSyncOnCreateUpdate);
	}
	
	/**
	 * Subscription and watermark ids come in create, modify and delete pairs, with "Subcription"
	 * spelled as written in the keys. deleteSubscriptions resets all six of these keys.
	 */
	public String getEventsCreateSubscriptionId() {
		return getValueOrDefaultValue("exchangeEventsCreateSubcriptionId", String.class);
	}

	public void setEventsCreateSubscriptionId(String eventsCreateSubscriptionId) {
		updateValue("exchangeEventsCreateSubcriptionId", eventsCreateSubscriptionId);
	}
	
	public String getEventsCreateWatermarkId() {
		return getValueOrDefaultValue("exchangeEventsCreateWatermarkId", String.class);
	}

	public void setEventsCreateWatermarkId(String eventsCreateWatermarkId) {
		updateValue("exchangeEventsCreateWatermarkId", eventsCreateWatermarkId);
	}

	public String getEventsModifySubscriptionId() {
		return getValueOrDefaultValue("exchangeEventsModifySubcriptionId", String.class);
	}
	
	public void setEventsModifySubscriptionId(String eventsModifySubscriptionId) {
		updateValue("exchangeEventsModifySubcriptionId", eventsModifySubscriptionId);
	}

	public String getEventsModifyWatermarkId() {
		return getValueOrDefaultValue("exchangeEventsModifyWatermarkId", String.class);
	}
	
	public void setEventsModifyWatermarkId(String eventsModifyWatermarkId) {
		updateValue("exchangeEventsModifyWatermarkId", eventsModifyWatermarkId);
	}

	public String getEventsDeleteSubscriptionId() {
		return getValueOrDefaultValue("exchangeEventsDeleteSubcriptionId", String.class);
	}
	
	public void setEventsDeleteSubscriptionId(String eventsDeleteSubscriptionId) {
		updateValue("exchangeEventsDeleteSubcriptionId", eventsDeleteSubscriptionId);
	}

	public String getEventsDeleteWatermarkId() {
		return getValueOrDefaultValue("exchangeEventsDeleteWatermarkId", String.class);
	}
	
	public void setEventsDeleteWatermarkId(String eventsDeleteWatermarkId) {
		updateValue("exchangeEventsDeleteWatermarkId", eventsDeleteWatermarkId);
	}
	
	public CalendarSyncType getEventsInternalToExternalSyncType() {
		return getValueOrDefaultValue("exchangeEventsInternalToExternalSyncType", CalendarSyncType.class);
	}

	public void setEventsInternalToExternalSyncType(CalendarSyncType eventsInternalToExternalSyncType) {
		updateValue("exchangeEventsInternalToExternalSyncType", eventsInternalToExternalSyncType);
	}
	
	public CalendarSyncType getEventsExternalToInternalPublicSyncType() {
		return getValueOrDefaultValue("exchangeEventsExternalToInternalPublicSyncType", CalendarSyncType.class);
	}

	public void setEventsExternalToInternalPublicSyncType(CalendarSyncType eventsExternalToInternalPublicSyncType) {
		updateValue("exchangeEventsExternalToInternalPublicSyncType", eventsExternalToInternalPublicSyncType);
	}
	
	/**
	 * This key contains a space before "Direction". The getter and setter use the identical
	 * literal, so it must stay exactly as written for both to reach the same stored value.
	 */
	public CalendarSyncType getEventsExternalToInternalPrivateSyncType() {
		return getValueOrDefaultValue("exchangeEventsExternalToInternalPrivateSyncType Direction", CalendarSyncType.class);
	}

	public void setEventsExternalToInternalPrivateSyncType(CalendarSyncType eventsExternalToInternalPublicSyncType) {
		updateValue("exchangeEventsExternalToInternalPrivateSyncType Direction", eventsExternalToInternalPublicSyncType);
	}
	
	/**
	 * Declares ParseException, so every caller must catch it or rethrow it.
	 */
	public Date getLastSyncDate() throws ParseException {
		return getValueOrDefaultValue("lastSyncDate", Date.class);
	}
	
	public void setLastSyncDate(Date lastSyncDate) {
		updateValue("lastSyncDate", lastSyncDate);
	}
	
	/**
	 * Only this constructor sets an owner id. The no-argument constructor below does not set one
	 * in this class.
	 */
	public PimUserSystemProfileConfigurationInfo(Long ownerId) {
		setOwnerId(ownerId);
	}

	public PimUserSystemProfileConfigurationInfo() { }

	@Override
	public ConfigurationCategoryType getCategory() {
		return ConfigurationCategoryType.BUSINESS_PIM_SYNCING;
	}

	@Override
	public ConfigurationAreaType getArea() {
		return ConfigurationAreaType.BUSINESS;
	}

	@Override
	public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass() {
		return PimUserSystemProfileConfigurationSettings.class;
	}

	@Override
	public ConfigurationObjectType getType() {
		return ConfigurationObjectType.PIM_USER_SYSTEM_PROFILE_CONFIGURATION;
	}
	
	/**
	 * Only APPOINTMENTS has any effect; any other SubscriptionType leaves the profile unchanged. A
	 * null argument throws NullPointerException from the equals call.
	 */
	public void deleteSubscriptions(SubscriptionType subscriptionType) {
        if(subscriptionType.equals(SubscriptionType.APPOINTMENTS)) {
            // Each of the six keys is read first and set to null only when the read returns a
            // value, so a key that already reads as null gets no updateValue call. Example: if
            // only the create subscription id is set, exactly one updateValue runs.
            String value = getValueOrDefaultValue("exchangeEventsCreateSubcriptionId", String.class);
            if (value != null) {
            	updateValue("exchangeEventsCreateSubcriptionId", null);
            }

            value = getValueOrDefaultValue("exchangeEventsCreateWatermarkId", String.class);
            if (value != null) {
            	updateValue("exchangeEventsCreateWatermarkId", null);
            }

            value = getValueOrDefaultValue("exchangeEventsModifySubcriptionId", String.class);
            if (value != null) {
            	updateValue("exchangeEventsModifySubcriptionId", null);
            }

            value = getValueOrDefaultValue("exchangeEventsModifyWatermarkId", String.class);
            if (value != null) {
            	updateValue("exchangeEventsModifyWatermarkId", null);
            }

            value = getValueOrDefaultValue("exchangeEventsDeleteSubcriptionId", String.class);
            if (value != null) {
            	updateValue("exchangeEventsDeleteSubcriptionId", null);
            }
            
            value = getValueOrDefaultValue("exchangeEventsDeleteWatermarkId", String.class);
            if (value != null) {
            	updateValue("exchangeEventsDeleteWatermarkId", null);
            }
        }
    }
	
	/**
	 * Returns false whenever sync is disabled. Otherwise it returns true for BOTH_WAYS or
	 * INTERNAL_TO_EXTERNAL. Example: enabled with EXTERNAL_TO_INTERNAL gives false. While sync is
	 * enabled, the direction must read as non-null, because equals is called on it.
	 */
	public boolean isSyncInternalToExternalAllowed() {
		if (!isSyncEnabled()) {
			return false;
		}
		return getSyncingDirection().equals(SyncingDirection.BOTH_WAYS) || getSyncingDirection().equals(SyncingDirection.INTERNAL_TO_EXTERNAL);
	}
	
	/**
	 * Mirrors the check above using EXTERNAL_TO_INTERNAL. Example: enabled with BOTH_WAYS gives
	 * true for both checks, and disabled gives false whatever the direction.
	 */
	public boolean isSyncExternalToInternalAllowed() {
		if (!isSyncEnabled()) {
			return false;
		}
		return getSyncingDirection().equals(SyncingDirection.BOTH_WAYS) || getSyncingDirection().equals(SyncingDirection.EXTERNAL_TO_INTERNAL);
	}
	
	/**
	 * Stored under the key "containerSyncingId" and read as an Integer.
	 */
	public Integer getContainerId() {
		return getValueOrDefaultValue("containerSyncingId", Integer.class);
	}

	public void setContainerId(Integer containerId) {
		updateValue("containerSyncingId", containerId);
	}

	public void setUserPrimaryEmail(String userPrimaryEmail) {
		updateValue("userPrimaryEmail", userPrimaryEmail);
	}

	public String getUserPrimaryEmail() {
		return getValueOrDefaultValue("userPrimaryEmail", String.class);
	}

}
