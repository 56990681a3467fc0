/*
 * Lists the configuration category types, grouped by an area prefix in each constant name. An
 * annotation binds each constant to a translation key, and the constructor gives it a code string
 * and an English label. To implement TranslatableEnum, getId answers with the constant's Java name
 * and getName with the English label. The translation key lives only in the annotation and no
 * method here returns it. Declaration order fixes the order of values() and each constant's
 * ordinal.
 */
package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.translation.EnumTranslationId;
import com.lorlarix.footprints.core.translation.TranslatableEnum;

/**
 * Configuration Category Type
 * 
 */
public enum ConfigurationCategoryType implements TranslatableEnum {

    // --- APPLICATION
    @EnumTranslationId("systemconfig.categorytype.Help")
    APPLICATION_HELP("APPLICATION_HELP", "Help"), //$NON-NLS-1$ //$NON-NLS-2$

    // --- BUSINESS
    @EnumTranslationId("systemconfig.categorytype.Personal_Information_Manager_Syncing")
    BUSINESS_PIM_SYNCING("BUSINESS_PIM_SYNCING", "Personal Information Manager Syncing"), //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * This translation key does not repeat the constant name: it follows the English label,
     * Information_Manager_Syncing, while the constant is BUSINESS_ADMIN_PIM_SYNCING. Keys are
     * generally the label with spaces turned into underscores.
     */
    @EnumTranslationId("systemconfig.categorytype.Information_Manager_Syncing")
    BUSINESS_ADMIN_PIM_SYNCING("BUSINESS_ADMIN_PIM_SYNCING", "Information Manager Syncing"), //$NON-NLS-1$ //$NON-NLS-2$
    @EnumTranslationId("systemconfig.categorytype.Importing")
    BUSINESS_IMPORTING("BUSINESS_IMPORTING", "Importing"), //$NON-NLS-1$ //$NON-NLS-2$
    @EnumTranslationId("systemconfig.categorytype.Asset_Management")
    BUSINESS_ASSET_MGMT("BUSINESS_ASSET_MGMT", "Asset Management"), //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * Single-word categories keep the same word in label and key, as with Calendar and
     * systemconfig.categorytype.Calendar.
     */
    @EnumTranslationId("systemconfig.categorytype.Calendar")
    BUSINESS_CALENDAR("BUSINESS_CALENDAR", "Calendar"), //$NON-NLS-1$ //$NON-NLS-2$
    @EnumTranslationId("systemconfig.categorytype.Change_Management")
    BUSINESS_CHANGE_MGMT("BUSINESS_CHANGE_MGMT", "Change Management"), //$NON-NLS-1$ //$NON-NLS-2$
    @EnumTranslationId("systemconfig.categorytype.Configuration_Management")
    BUSINESS_CONFIGURATION_MGMT("BUSINESS_CONFIGURATION_MGMT", "Configuration Management"), //$NON-NLS-1$ //$NON-NLS-2$
    @EnumTranslationId("systemconfig.categorytype.Contacts")
    BUSINESS_CONTACTS("BUSINESS_CONTACTS", "Contacts"), //$NON-NLS-1$ //$NON-NLS-2$
    @EnumTranslationId("systemconfig.categorytype.Contracts")
    BUSINESS_CONTRACTS("BUSINESS_CONTRACTS", "Contracts"), //$NON-NLS-1$ //$NON-NLS-2$
    @EnumTranslationId("systemconfig.categorytype.Dashboard")
    BUSINESS_DASHBOARD("BUSINESS_DASHBOARD", "Dashboard"), //$NON-NLS-1$ //$NON-NLS-2$
    @EnumTranslationId("systemconfig.categorytype.Definition")
    BUSINESS_DEFINITION("BUSINESS_DEFINITION", "Definition"), //$NON-NLS-1$ //$NON-NLS-2$
    @EnumTranslationId("systemconfig.categorytype.Entity")
    BUSINESS_ENTITY("BUSINESS_ENTITY", "Entity"), //$NON-NLS-1$ //$NON-NLS-2$
    @EnumTranslationId("systemconfig.categorytype.External_API")
    BUSINESS_EXTERNAL_API("BUSINESS_EXTERNAL_API", "External API"), //$NON-NLS-1$ //$NON-NLS-2$
    @EnumTranslationId("systemconfig.categorytype.Incident_Management")
    BUSINESS_INCIDENT_MGMT("BUSINESS_INCIDENT_MGMT", "Incident Management"), //$NON-NLS-1$ //$NON-NLS-2$
    @EnumTranslationId("systemconfig.categorytype.Knowledge_Management")
    BUSINESS_KNOWLEDGE_MGMT("BUSINESS_KNOWLEDGE_MGMT", "Knowledge Management"), //$NON-NLS-1$ //$NON-NLS-2$
    @EnumTranslationId("systemconfig.categorytype.Notification")
    BUSINESS_NOTIFICATION("BUSINESS_NOTIFICATION", "Notification"), //$NON-NLS-1$ //$NON-NLS-2$
    @EnumTranslationId("systemconfig.categorytype.Problem_Management")
    BUSINESS_PROBLEM_MGMT("BUSINESS_PROBLEM_MGMT", "Problem Management"), //$NON-NLS-1$ //$NON-NLS-2$
    @EnumTranslationId("systemconfig.categorytype.Reporting")
    BUSINESS_REPORTING("BUSINESS_REPORTING", "Reporting"), //$NON-NLS-1$ //$NON-NLS-2$
    @EnumTranslationId("systemconfig.categorytype.Service_Catalog")
    BUSINESS_SERVICE_CATALOG("BUSINESS_SERVICE_CATALOG", "Service Catalog"), //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * The label and key both say Service Request without the MGMT suffix the constant carries, so
     * getName returns Service Request.
     */
    @EnumTranslationId("systemconfig.categorytype.Service_Request")
    BUSINESS_SERVICE_REQUEST_MGMT("BUSINESS_SERVICE_REQUEST_MGMT", "Service Request"), //$NON-NLS-1$ //$NON-NLS-2$
    @EnumTranslationId("systemconfig.categorytype.Survey")
    BUSINESS_SURVEY("BUSINESS_SURVEY", "Survey"), //$NON-NLS-1$ //$NON-NLS-2$
    @EnumTranslationId("systemconfig.categorytype.User_Management")
    BUSINESS_USER_MGMT("BUSINESS_USER_MGMT", "User Management"), //$NON-NLS-1$ //$NON-NLS-2$
    @EnumTranslationId("systemconfig.categorytype.External_Data")
    BUSINESS_EXTERNAL_DATA("BUSINESS_EXTERNAL_DATA", "External Data"), //$NON-NLS-1$ //$NON-NLS-2$
    @EnumTranslationId("systemconfig.categorytype.External_Mapping")
    BUSINESS_EXTERNAL_MAPPING("BUSINESS_EXTERNAL_MAPPING", "External Mapping"), //$NON-NLS-1$ //$NON-NLS-2$
    @EnumTranslationId("systemconfig.categorytype.External_Web_Source")
    BUSINESS_EXTERNAL_WEB_SOURCE("BUSINESS_EXTERNAL_WEB_SOURCE", "External Web Source"), //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * The constant name BUSINESS_ANALYTICS differs from the label Service Analytics, which is what
     * getName and the key follow.
     */
    @EnumTranslationId("systemconfig.categorytype.Service_Analytics")
    BUSINESS_ANALYTICS("BUSINESS_ANALYTICS", "Service Analytics"), //$NON-NLS-1$ //$NON-NLS-2$
    @EnumTranslationId("systemconfig.categorytype.Import_Record_Assignment")
    BUSINESS_IMPORT_RECORD_ASSIGNMENT("BUSINESS_IMPORT_RECORD_ASSIGNMENT", "Import Record Assignment"), //$NON-NLS-1$ //$NON-NLS-2$
    @EnumTranslationId("systemconfig.categorytype.Chat")
    BUSINESS_CHAT("BUSINESS_CHAT", "Chat"), //$NON-NLS-1$ //$NON-NLS-2$
    @EnumTranslationId("systemconfig.categorytype.Email_Request")
    BUSINESS_EMAIL_REQUEST("BUSINESS_EMAIL_REQUEST", "Email Request"), //$NON-NLS-1$ //$NON-NLS-2$
    @EnumTranslationId("systemconfig.categorytype.Password_Reset")
    BUSINESS_PASSWORD_RESET("BUSINESS_PASSWORD_RESET", "Password Reset"), //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * Last BUSINESS entry. Inserting a new constant anywhere before the end shifts the ordinal of
     * every later constant.
     */
    @EnumTranslationId("systemconfig.categorytype.Customer_Signup")
    BUSINESS_CUSTOMER_SIGNUP("BUSINESS_CUSTOMER_SIGNUP", "Customer Signup"), //$NON-NLS-1$ //$NON-NLS-2$

    // --- CORE
    @EnumTranslationId("systemconfig.categorytype.Activition")
    CORE_ACTIVATION("CORE_ACTIVATION", "Activation"), //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * Like every constant here, this one names its area only through its prefix. The link to a
     * ConfigurationAreaType is stored on ConfigurationCategory, not in this enum.
     */
    @EnumTranslationId("systemconfig.categorytype.Activity_Register")
    CORE_ACTIVITY_REGISTER("CORE_ACTIVITY_REGISTER", "Activity Register"), //$NON-NLS-1$ //$NON-NLS-2$
    @EnumTranslationId("systemconfig.categorytype.Audit_Trail")
    CORE_AUDIT_TRAIL("CORE_AUDIT_TRAIL", "Audit Trail"), //$NON-NLS-1$ //$NON-NLS-2$
    @EnumTranslationId("systemconfig.categorytype.Data_Access")
    CORE_DATA_ACCESS("CORE_DATA_ACCESS", "Data Access"), //$NON-NLS-1$ //$NON-NLS-2$
    @EnumTranslationId("systemconfig.categorytype.Domain")
    CORE_DOMAIN("CORE_DOMAIN", "Domain"), //$NON-NLS-1$ //$NON-NLS-2$
    @EnumTranslationId("systemconfig.categorytype.File_Storage")
    CORE_FILE_STORAGE("CORE_FILE_STORAGE", "File Storage"), //$NON-NLS-1$ //$NON-NLS-2$
    @EnumTranslationId("systemconfig.categorytype.Job_Scheduling")
    CORE_JOB_SCHEDULING("CORE_JOB_SCHEDULING", "Job Scheduling"), //$NON-NLS-1$ //$NON-NLS-2$
    @EnumTranslationId("systemconfig.categorytype.Licensing")
    CORE_LICENSING("CORE_LICENSING", "Licensing"), //$NON-NLS-1$ //$NON-NLS-2$
    @EnumTranslationId("systemconfig.categorytype.Messaging")
    CORE_MESSAGING("CORE_MESSAGING", "Messaging"), //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * The label System Preferences becomes the key System_Preferences, while getId still returns
     * CORE_SYSTEM_PREFERENCES.
     */
    @EnumTranslationId("systemconfig.categorytype.System_Preferences")
    CORE_SYSTEM_PREFERENCES("CORE_SYSTEM_PREFERENCES", "System Preferences"), //$NON-NLS-1$ //$NON-NLS-2$
    @EnumTranslationId("systemconfig.categorytype.Rules")
    CORE_RULES("CORE_RULES", "Rules"), //$NON-NLS-1$ //$NON-NLS-2$
    @EnumTranslationId("systemconfig.categorytype.Security")
    CORE_SECURITY("CORE_SECURITY", "Security"), //$NON-NLS-1$ //$NON-NLS-2$
    @EnumTranslationId("systemconfig.categorytype.System_Session")
    CORE_SYSTEM_SESSION("CORE_SYSTEM_SESSION", "System Session"), //$NON-NLS-1$ //$NON-NLS-2$
    @EnumTranslationId("systemconfig.categorytype.Translation")
    CORE_TRANSLATION("CORE_TRANSLATION", "Translation"), //$NON-NLS-1$ //$NON-NLS-2$
    @EnumTranslationId("systemconfig.categorytype.Search")
    CORE_SEARCH("CORE_SEARCH", "Search"), //$NON-NLS-1$ //$NON-NLS-2$
    @EnumTranslationId("systemconfig.categorytype.System_Monitoring")
    CORE_SYSTEM_MONITORING("CORE_SYSTEM_MONITORING", "System Monitoring"), //$NON-NLS-1$ //$NON-NLS-2$
    @EnumTranslationId("systemconfig.categorytype.System_Time")
    CORE_SYSTEM_TIME("CORE_SYSTEM_TIME", "System Time"), //$NON-NLS-1$ //$NON-NLS-2$

    // --- TOOLS
    @EnumTranslationId("systemconfig.categorytype.Support_Tools")
    TOOL_SUPPORT_TOOLS("TOOL_SUPPORT_TOOLS", "Support Tools"); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Holds the code string from the first constructor argument. For each constant declared it
     * matches name(), so CORE_SEARCH holds CORE_SEARCH, and getEnumName and getId return the same
     * text unless the two are edited apart.
     */
    private final String _name;

    private long _resourceId;

    /**
     * Holds the English label from the second constructor argument, which both getDescription and
     * getName return.
     */
    private String _description;

    private long _nameResourceId;

    private long _descriptionResourceId;

    /**
     * Enum constructors are implicitly private, and this one runs once per constant when the enum
     * class initializes.
     */
    private ConfigurationCategoryType(String name, String description) {
        _name = name;
        _description = description;
    }

    /**
     * Differs from getName: for CORE_RULES this returns the code string CORE_RULES, while getName
     * returns Rules.
     */
    public String getEnumName() {
        return _name;
    }

    /**
     * Boxes the primitive field, so the result is a Long that is never null.
     */
    public Long getResourceId() {
        return _resourceId;
    }

    public String getDescription() {
        return _description;
    }

    public Long getNameResourceId() {
        return _nameResourceId;
    }

    public Long getDescriptionResourceId() {
        return _descriptionResourceId;
    }

    /**
     * Uses the built-in name(), so renaming a constant changes the id callers see even if the code
     * string passed to the constructor stays the same.
     */
    @Override
    public String getId() {
        return name();
    }

    /**
     * Returns the English label rather than the code string: for BUSINESS_PIM_SYNCING that is
     * Personal Information Manager Syncing.
     */
    @Override
    public String getName() {
        return getDescription();
    }

}
