/*
 * Defines the user-profile setting keys. Each public static final String is a key, and its
 * annotations give the display name, description, value type and category, which is BUSINESS /
 * BUSINESS_USER_MGMT for every key here. A few keys add a USER_PROFILE default written as a
 * string, as in ITEMS_PER_PAGE's "25" for an Integer setting. DATE_FORMAT also lists three allowed
 * patterns whose descriptions pair with them by position, and its default "MM/dd/yyyy" is the
 * first of them. Unlike the other four settings classes shown, this one is not final, has no
 * private constructor and has an instance field.
 */
package com.lorlarix.footprints.core.domain.business.settings.usermanagement;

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
 * Definition of the System Profile configuration settings.
 * <p/>
 * It uses annotations to specify the requirements and use of each field.
 */

public class SystemProfileConfigurationSettings
        implements ConfigurationSettingsSpecification {


    /***
     * User name for the current session
     */
    @ConfigurationSettingSpecification(displayName = "User Name", description = "User Name", valueTypeCode =
            ConfigurationValueTypeCode.String)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category =
            ConfigurationCategoryType.BUSINESS_USER_MGMT, displayName = "User Name", description = "User Name")
    public static final String USER_NAME = "username";

    /***
     * License type for the current session
     */
    @ConfigurationSettingSpecification(displayName = "License type", description = "License type", valueTypeCode =
            ConfigurationValueTypeCode.Integer)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category =
            ConfigurationCategoryType.BUSINESS_USER_MGMT, displayName = "License type", description = "License type")
    public static final String LICENCE_TYPE_ID = "licenceType";

    /***
     * Customer login type for the current session
     */
    @ConfigurationSettingSpecification(displayName = "Customer logon type", description = "Customer logon type",
            valueTypeCode = ConfigurationValueTypeCode.Integer)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category =
            ConfigurationCategoryType.BUSINESS_USER_MGMT, displayName = "Customer logon type",
            description = "Customer logon type")
    public static final String CUSTOMER_LOGIN_TYPE_ID = "customerLoginType";

    /***
     * Language for the current session
     */
    @ConfigurationSettingSpecification(displayName = "Language", description = "Language", valueTypeCode =
            ConfigurationValueTypeCode.String)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category =
            ConfigurationCategoryType.BUSINESS_USER_MGMT, displayName = "Language", description = "Language")
    public static final String LANGUAGE = "language";

    /***
     * Date Format for the current session
     */
    @ConfigurationSettingSpecification(displayName = "Date Format", description = "Date Format", valueTypeCode =
            ConfigurationValueTypeCode.String)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category =
            ConfigurationCategoryType.BUSINESS_USER_MGMT, displayName = "User Management Date Format",
            description = "User Management Date Format")
    @ConfigurationAllowedValuesSpecification(values = {"MM/dd/yyyy", "dd/MM/yyyy", "yyyy-MM-dd"}, descriptions = {
            "American - MM/dd/yyyy", "European - dd/MM/yyyy", "ISO - yyyy-MM-dd"})
    @ConfigurationDefaultValuesSpecification(values = "MM/dd/yyyy", ownerType = ConfigurationOwnerType.USER_PROFILE)
    public static final String DATE_FORMAT = "dateFormat";

    /***
     * Items per page to display for the current user
     */
    @ConfigurationSettingSpecification(displayName = "Items per page", description = "Items per page bound to the " +
            "role", valueTypeCode = ConfigurationValueTypeCode.Integer)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category =
            ConfigurationCategoryType.BUSINESS_USER_MGMT, displayName = "Items per page", description = "Items " +
            "per page")
    @ConfigurationDefaultValuesSpecification(values = "25", ownerType = ConfigurationOwnerType.USER_PROFILE)
    public static final String ITEMS_PER_PAGE = "itemsPerPage";

    /***
     * Time Zone to use for date/time for the current session
     */
    @ConfigurationSettingSpecification(displayName = "Time Zone", description = "Time Zone", valueTypeCode =
            ConfigurationValueTypeCode.String)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category =
            ConfigurationCategoryType.BUSINESS_USER_MGMT, displayName = "User Management Time Zone",
            description = "User Management Time Zone")
    @ConfigurationDefaultValuesSpecification(values = "America/New_York", ownerType = ConfigurationOwnerType
            .USER_PROFILE)
    public static final String TIMEZONE = "timezone";

    /***
     * The user's primary Email Address for the current session
     */
    @ConfigurationSettingSpecification(displayName = "Primary Email", description = "Primary Email", valueTypeCode =
            ConfigurationValueTypeCode.String)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category =
            ConfigurationCategoryType.BUSINESS_USER_MGMT, displayName = "Primary Email", description = "Primary " +
            "Email")
    public static final String PRIMARY_EMAIL = "primaryEmail";

    /***
     * Whether notifications go to the user's primary Email Address
     */
    @ConfigurationSettingSpecification(displayName = "Primary Email Notify", description = "Primary Email Notify",
            valueTypeCode = ConfigurationValueTypeCode.Boolean)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category =
            ConfigurationCategoryType.BUSINESS_USER_MGMT, displayName = "Primary Email Notify",
            description = "Primary Email Notify")
    public static final String PRIMARY_EMAIL_NOTIFY = "primaryEmailNotify";

    /***
     * The user's second Email Address for the current session
     */
    @ConfigurationSettingSpecification(displayName = "Second Email", description = "Second Email", valueTypeCode =
            ConfigurationValueTypeCode.String)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category =
            ConfigurationCategoryType.BUSINESS_USER_MGMT, displayName = "Second Email", description = "Second Email")
    public static final String SECOND_EMAIL = "secondEmail";

    /***
     * Whether notifications go to the user's second Email Address
     */
    @ConfigurationSettingSpecification(displayName = "Second Email Notify", description = "Second Email Notify",
            valueTypeCode = ConfigurationValueTypeCode.Boolean)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category =
            ConfigurationCategoryType.BUSINESS_USER_MGMT, displayName = "Second Email Notify",
            description = "Second Email Notify")
    public static final String SECOND_EMAIL_NOTIFY = "secondEmailNotify";

    /***
     * The user's third Email Address for the current session
     */
    @ConfigurationSettingSpecification(displayName = "Third Email", description = "Third Email", valueTypeCode =
            ConfigurationValueTypeCode.String)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category =
            ConfigurationCategoryType.BUSINESS_USER_MGMT, displayName = "Third Email", description = "Third Email")
    public static final String THIRD_EMAIL = "thirdEmail";

    /***
     * Whether notifications go to the user's third Email Address
     */
    @ConfigurationSettingSpecification(displayName = "Third Email Notify", description = "Third Email Notify",
            valueTypeCode = ConfigurationValueTypeCode.Boolean)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category =
            ConfigurationCategoryType.BUSINESS_USER_MGMT, displayName = "Third Email Notify",
            description = "Third Email Notify")
    public static final String THIRD_EMAIL_NOTIFY = "thirdEmailNotify";

    /**
     * String key "assetCoreUser". It declares its USER_PROFILE default as an empty string, as
     * ASSET_CORE_PASSWORD below does, while most keys in this class declare no default at all. Its
     * category display name drops the last word of its setting display name.
     */
    @ConfigurationSettingSpecification(displayName = "Asset Core User Name", description = "Asset Core User Name",
            valueTypeCode = ConfigurationValueTypeCode.String)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category =
            ConfigurationCategoryType.BUSINESS_USER_MGMT, displayName = "Asset Core User",
            description = "Asset Core User")
    @ConfigurationDefaultValuesSpecification(values = "", ownerType = ConfigurationOwnerType.USER_PROFILE)
    public static final String ASSET_CORE_USER = "assetCoreUser";

    /**
     * String key "assetCorePassword", set up like ASSET_CORE_USER above: same String value type,
     * same category and the same empty USER_PROFILE default. The two differ only in their names,
     * display names and descriptions.
     */
    @ConfigurationSettingSpecification(displayName = "Asset Core Password", description = "Asset Core Password",
            valueTypeCode = ConfigurationValueTypeCode.String)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category =
            ConfigurationCategoryType.BUSINESS_USER_MGMT, displayName = "Asset Core Password",
            description = "Asset Core Password")
    @ConfigurationDefaultValuesSpecification(values = "", ownerType = ConfigurationOwnerType.USER_PROFILE)
    public static final String ASSET_CORE_PASSWORD = "assetCorePassword";

    /**
     * Whether the user is allowed to use the Mobile tool
     */
    @ConfigurationSettingSpecification(displayName = "Use Mobile tool", description = "is allowed to use Mobile tool",
            valueTypeCode = ConfigurationValueTypeCode.Boolean)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_USER_MGMT, displayName = "Use Mobile Tool",
            description = "is allowed to use Mobile Tool")
    public static final String LICENSE_USE_MOBILE_ALLOWED = "License_UseMobileAllowed";


    /**
     * Whether the user is marked as a Change approver
     */
    @ConfigurationSettingSpecification(displayName = "Change approver", description = "is marked as Change approver",
            valueTypeCode = ConfigurationValueTypeCode.Boolean)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_USER_MGMT, displayName = "Change approver",
            description = "is marked as Change approver")
    public static final String LICENSE_CHANGE_APPROVER = "License_ChangeApprover";

    /**
     * Whether the user has access to CMDB
     */
    @ConfigurationSettingSpecification(displayName = "Access to CMDB", description = "Has access to CMDB",
            valueTypeCode = ConfigurationValueTypeCode.Boolean)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_USER_MGMT, displayName = "Access to CMDB",
            description = "Has access to CMDB")
    public static final String LICENSE_CMDB = "License_CMDB";

    /**
     * How is user authenticated when it logs into the system
     */
    @ConfigurationSettingSpecification(displayName = "Authentication Method",
            description = "User authentication method",
            valueTypeCode = ConfigurationValueTypeCode.Long)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_USER_MGMT, displayName = "Authentication Method",
            description = "User authentication method")
    public static final String AUTHENTICATION_METHOD = "userAuthenticationMethodId";

    /**
     * User account status (activated/deactivated)
     */
    @ConfigurationSettingSpecification(displayName = "Account status",
            description = "User account status",
            valueTypeCode = ConfigurationValueTypeCode.Boolean)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS,
            category = ConfigurationCategoryType.BUSINESS_USER_MGMT, displayName = "Account Status",
            description = "User account status")
    public static final String USER_STATUS = "userAccountStatus";

    /**
     * Set once per instance from getClass(), which reports the runtime class. Because the class is
     * not final, an instance of a subclass stores the subclass's simple name rather than this one.
     * Unlike the keys above, it is a private instance field with no annotations, so it is not
     * itself a setting.
     */
    private final String _className = getClass().getSimpleName();

    /**
     * Returns the simple name captured when the instance was built, such as
     * "SystemProfileConfigurationSettings" for a direct instance, without calling getClass()
     * again.
     */
    public String getClassName() {
        return _className;
    }
}
