package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.business.settings.commons.DefinitionVersionConfigurationSettings;
import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;

/**
 * Holds the keys for time tracking definition settings, all in the BUSINESS_DEFINITION category.
 * The value types are split: the first four keys (allow clock to be paused, require time tracking,
 * comments, start date and time) are typed String, and the last four (automatic, manual and
 * start/end times methods, is trackable) are typed Boolean. A reader must use the matching type
 * for each key. None of the eight declares a default value. The three method keys are independent
 * Boolean keys, and nothing in this class requires that only one of them be true. The key strings
 * do not always follow the constant or display names. For example, USE_AUTOMATIC_METHOD maps to
 * "useAutomaticMethod" with no "Value" suffix, while its display name ends in "Value." Go by the
 * constant rather than rebuilding a key from its display name. Changing a key string changes the
 * key used by every lookup made through that constant.
 */
public final class TimeTrackingConfigurationSettings extends DefinitionVersionConfigurationSettings
{
    /**
     * Contains the configuration setting {@link String} key.
     * <p>
     * Defines the default value for allow clock paused.
     */
    @ConfigurationSettingSpecification( displayName = "Time Tracking Allow Clock To Be Paused Value", valueTypeCode = ConfigurationValueTypeCode.String, description = "Defines the predefined time tracking setting: \"Allow clock to be paused\"" )
    @ConfigurationCategorySpecification( area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION, description = "Category of the Settings for Time Tracking Definition Version", displayName = "TimeTrackingDefinitionVersion Settings" )
    public static final String	ALLOW_CLOCK_TO_BE_PAUSED_VALUE		= "allowClockToBePausedValue";

    /**
     * Contains the configuration setting {@link String} key.
     * <p>
     * Defines the default value for require time tracking.
     */
    @ConfigurationSettingSpecification( displayName = "Require Time Tracking Value", valueTypeCode = ConfigurationValueTypeCode.String, description = "Defines one of the predefined \"require time tracking\" values." )
    @ConfigurationCategorySpecification( area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION, description = "Category of the Settings for Time Tracking Definition Version", displayName = "TimeTrackingDefinitionVersion Settings" )
    public static final String	REQUIRE_TIME_TRACKING_VALUE			= "requireTimeTrackingValue";

    /**
     * Contains the configuration setting {@link String} key.
     * <p>
     * Defines the default value for comments.
     */
    @ConfigurationSettingSpecification( displayName = "Time Tracking Comments Value", valueTypeCode = ConfigurationValueTypeCode.String, description = "Defines the predefined time tracking setting: \"Comments\"." )
    @ConfigurationCategorySpecification( area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION, description = "Category of the Settings for Time Tracking Definition Version", displayName = "TimeTrackingDefinitionVersion Settings" )
    public static final String	TIME_TRACKING_COMMENTS_VALUE		= "timeTrackingCommentsValue";

    /**
     * Contains the configuration setting {@link String} key.
     * <p>
     * Defines the default value for start and date time.
     */
    @ConfigurationSettingSpecification( displayName = "Time Tracking Start Date And Time Value", valueTypeCode = ConfigurationValueTypeCode.String, description = "Defines the predefined time tracking setting: \"Start date and time values\"." )
    @ConfigurationCategorySpecification( area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION, description = "Category of the Settings for Time Tracking Definition Version", displayName = "TimeTrackingDefinitionVersion Settings" )
    public static final String	START_DATE_AND_TIME_VALUE			= "startDateAndTimeValue";

    /**
     * Contains the configuration setting {@link String} key.
     * <p>
     * Defines one of the predefined values for use automatic method.
     */
    @ConfigurationSettingSpecification( displayName = "Time Tracking Use Automatic Method Value", valueTypeCode = ConfigurationValueTypeCode.Boolean, description = "Defines the predefined time tracking setting: \"Use automatic method values\"." )
    @ConfigurationCategorySpecification( area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION, description = "Category of the Settings for Time Tracking Definition Version", displayName = "TimeTrackingDefinitionVersion Settings" )
    public static final String	USE_AUTOMATIC_METHOD				= "useAutomaticMethod";

    /**
     * Contains the configuration setting {@link String} key.
     * <p>
     * Defines one of the predefined values for use manual method.
     */
    @ConfigurationSettingSpecification( displayName = "Time Tracking Use Manual Method Value", valueTypeCode = ConfigurationValueTypeCode.Boolean, description = "Defines the predefined time tracking setting: \"Use manual method values\"." )
    @ConfigurationCategorySpecification( area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION, description = "Category of the Settings for Time Tracking Definition Version", displayName = "TimeTrackingDefinitionVersion Settings" )
    public static final String	USE_MANUAL_METHOD					= "useManualMethod";

    /**
     * Contains the configuration setting {@link String} key.
     * <p>
     * Defines one of the predefined values for use start end times method.
     */
    @ConfigurationSettingSpecification( displayName = "Time Tracking Use Start End Times Method Value", valueTypeCode = ConfigurationValueTypeCode.Boolean, description = "Defines one of the predefined time tracking setting: \"Use start and times method values\"." )
    @ConfigurationCategorySpecification( area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION, description = "Category of the Settings for Time Tracking Definition Version", displayName = "TimeTrackingDefinitionVersion Settings" )
    public static final String	USE_START_END_TIMES_METHOD			= "useStartEndTimesMethod";

    /**
     * Contains the configuration setting {@link String} key.
     * <p>
     * Defines one of the predefined values for is trackable time tracking setting: \"Is Trackable\"
     */
    @ConfigurationSettingSpecification( displayName = "Time Tracking Is Trackable Value", valueTypeCode = ConfigurationValueTypeCode.Boolean, description = "Defines the predefined time tracking setting: \"Is trackable\"." )
    @ConfigurationCategorySpecification( area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION, description = "Category of the Settings for Time Tracking Definition Version", displayName = "TimeTrackingDefinitionVersion Settings" )
    public static final String	IS_TRACKABLE						= "isTrackable";

    // NONINSTANTIABLE: private constructor prevents instantiation:
    private TimeTrackingConfigurationSettings() {
    }

}
