package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.core.domain.business.settings.TimeTrackingConfigurationSettings;

/**
 * Represents a definition version for Time Tracking properties.
 */
public class TimeTrackingDefinitionVersion extends DefinitionVersion {

	private static final long serialVersionUID = -6018948375907267495L;

	/**
	 * The Boolean from getRequiredValue is unboxed to boolean, so a null result would throw
	 * NullPointerException. The same holds for the other boolean getters.
	 */
	public boolean getIsTrackable() {
		return getRequiredValue("isTrackable",Boolean.class);
	}

	public void setIsTrackable(boolean isTrackable) {
		updateValue("isTrackable",isTrackable);
	}

	/**
	 * The *Value settings are plain strings, read with getValue rather than getRequiredValue.
	 */
	public String getAllowClockToBePausedValue() {
		return getValue("allowClockToBePausedValue",String.class);
	}

	public void setAllowClockToBePausedValue(String allowClockToBePaused) {
		updateValue("allowClockToBePausedValue",allowClockToBePaused);
	}

	public String getRequireTimeTrackingValue() {
		return getValue("requireTimeTrackingValue",String.class);
	}

	public void setRequireTimeTrackingValue(String requireTimeTracking) {
		updateValue("requireTimeTrackingValue",requireTimeTracking);
	}

	public String getTimeTrackingCommentsValue() {
		return getValue("timeTrackingCommentsValue",String.class);
	}

	public void setTimeTrackingCommentsValue(String timeTrackingComments) {
		updateValue("timeTrackingCommentsValue",timeTrackingComments);
	}

	public String getStartDateAndTimeValue() {
		return getValue("startDateAndTimeValue",String.class);
	}

	public void setStartDateAndTimeValue(String startDateAndTime) {
		updateValue("startDateAndTimeValue",startDateAndTime);
	}

	public boolean getUseAutomaticMethod() {
		return getRequiredValue("useAutomaticMethod",Boolean.class);
	}

	public void setUseAutomaticMethod(boolean useAutomaticMethod) {
		updateValue("useAutomaticMethod",useAutomaticMethod);
	}

	public boolean getUseManualMethod() {
		return getRequiredValue("useManualMethod",Boolean.class);
	}

	public void setUseManualMethod(boolean useManualMethod) {
		updateValue("useManualMethod",useManualMethod);
	}

	public boolean getUseStartEndTimesMethod() {
		return getRequiredValue("useStartEndTimesMethod",Boolean.class);
	}

	public void setUseStartEndTimesMethod(boolean useStartEndTimesMethod) {
		updateValue("useStartEndTimesMethod",useStartEndTimesMethod);
	}

	/**
	 * Get the setting key class.
	 * @return Setting key class.
	 */
	@Override
	public Class<TimeTrackingConfigurationSettings> getSettingKeyClass() {
		return TimeTrackingConfigurationSettings.class;
	}

	/**
	 * Get package name containing this definition.
	 * Returns null when there is no parent package.
	 * @return Package definition name.
	 */
	public String getPackageName() {
		// Returns null when there is no parent. A parent that is not an ItemDefinitionVersion
		// fails in the cast below before its name is read.
		DefinitionVersion parentDefinitionVersion = getParentItemDefinitionVersion();
		if ( parentDefinitionVersion != null ) {
			return parentDefinitionVersion.getInternalName();
		}

		return null;
	}

	/**
	 * Get the item definition version containing this Time Tracking definition version.
	 * An exception is thrown if the parent definition version is not an item definition version.
	 * @return Item definition version.
	 */
	public ItemDefinitionVersion getParentItemDefinitionVersion() {
		// Throws ClassCastException if the parent is another kind of definition version. A null
		// parent passes the cast and is returned as null.
		return (ItemDefinitionVersion) super.getParentDefinitionVersion();
	}
}
