package com.lorlarix.footprints.core.domain.business.analytics;

/**
 * The lifecycle stages (activated, responded, resolved, closed) an item status stands for, and
 * whether time in it counts. Its internal name is the status value.
 */
public class ItemStatusLifecycleDefinitionVersion extends AnalyticsDefinitionVersion {

	private static final long serialVersionUID = -8557001981419960131L;

	@Override
	public Class<ItemStatusLifecycleConfigurationSettings> getSettingKeyClass() {
		return ItemStatusLifecycleConfigurationSettings.class;
	}

	public boolean isActivated() {
		return getValue(ItemStatusLifecycleConfigurationSettings.ACTIVATED, Boolean.class, Boolean.FALSE);
	}

	public boolean isResponded() {
		return getValue(ItemStatusLifecycleConfigurationSettings.RESPONDED, Boolean.class, Boolean.FALSE);
	}

	public boolean isResolved() {
		return getValue(ItemStatusLifecycleConfigurationSettings.RESOLVED, Boolean.class, Boolean.FALSE);
	}

	public boolean isClosed() {
		return getValue(ItemStatusLifecycleConfigurationSettings.CLOSED, Boolean.class, Boolean.FALSE);
	}

	public Boolean isCountForTime() {
		return getValue(ItemStatusLifecycleConfigurationSettings.COUNT_FOR_TIME, Boolean.class);
	}
}
