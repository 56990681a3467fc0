/*
 * Declares the setting keys of a notification template as annotated string constants. They cover
 * the subject, the HTML and plain-text bodies, the name and description, the attachment and
 * plain-text options, the separator between labels, a locale code and a template group id. The
 * class extends DefinitionVersionConfigurationSettings, so these keys are added to the ones that
 * class declares. Each key is placed in the BUSINESS area but in the BUSINESS_DEFINITION category,
 * even though the category annotation's display name reads Business Notification. No key here
 * declares allowed values or a default.
 */
package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.business.settings.commons.DefinitionVersionConfigurationSettings;
import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;

/**
 * Unlike NotificationConfigurationSettings, this class is not final and has no private
 * constructor, so it can be extended and instantiated.
 */
public class NotificationTemplateConfigurationSettings extends DefinitionVersionConfigurationSettings {
    
    /**
     * The subject and both bodies use the Text value type rather than String.
     */
    @ConfigurationSettingSpecification(displayName = "Subject Template", description = "Subject Template", valueTypeCode = ConfigurationValueTypeCode.Text)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION, displayName = "Business Notification", description = "Specifies the area and category for Business Notification")
    public static final String SUBJECT_TEMPLATE = "subjectTemplate";

    /**
     * The HTML body is its own key, separate from the plain-text body below.
     */
    @ConfigurationSettingSpecification(displayName = "HTML Template", description = "HTML Template", valueTypeCode = ConfigurationValueTypeCode.Text)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION, displayName = "Business Notification", description = "Specifies the area and category for Business Notification")
    public static final String HTML_TEMPLATE = "htmlTemplate";

    /**
     * Stored beside the Boolean flag CREATE_TEXT_PLAIN_TEMPLATE_AUTOMATICALLY; nothing in this
     * class derives one body from the other.
     */
    @ConfigurationSettingSpecification(displayName = "Text Template", description = "Text Template", valueTypeCode = ConfigurationValueTypeCode.Text)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION, displayName = "Business Notification", description = "Specifies the area and category for Business Notification")
    public static final String TEXT_TEMPLATE = "textTemplate";

    /**
     * The template name is typed String, while the description below is typed Text.
     */
    @ConfigurationSettingSpecification(displayName = "Template Name", description = "Template Name", valueTypeCode = ConfigurationValueTypeCode.String)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION, displayName = "Business Notification", description = "Specifies the area and category for Business Notification")
    public static final String TEMPLATE_NAME = "templateName";

    @ConfigurationSettingSpecification(displayName = "Template Description", description = "Template Description", valueTypeCode = ConfigurationValueTypeCode.Text)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION, displayName = "Business Notification", description = "Specifies the area and category for Business Notification")
    public static final String TEMPLATE_DESCRIPTION = "templateDescription";

    /**
     * A Boolean flag with no allowed values or default declared, unlike
     * ENABLED_EMAIL_NOTIFICATION, which lists true and false.
     */
    @ConfigurationSettingSpecification(displayName = "Include Attachments", description = "Include Attachments", valueTypeCode = ConfigurationValueTypeCode.Boolean)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION, displayName = "Business Notification", description = "Specifies the area and category for Business Notification")
    public static final String INCLUDE_ATTACHMENTS = "includeAttachments";

    @ConfigurationSettingSpecification(displayName = "Create Plain Text Template Automatically", description = "Create Plain Text Template Automatically", valueTypeCode = ConfigurationValueTypeCode.Boolean)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION, displayName = "Business Notification", description = "Specifies the area and category for Business Notification")
    public static final String CREATE_TEXT_PLAIN_TEMPLATE_AUTOMATICALLY = "createTextPlainTemplateAutomatically";

    /**
     * Pairs with CUSTOM_CHARACTER_BETWEEN_LABELS below. Both are plain String keys, and nothing in
     * this class links their values.
     */
    @ConfigurationSettingSpecification(displayName = "Character Between Labels", description = "Character Between Labels", valueTypeCode = ConfigurationValueTypeCode.String)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION, displayName = "Business Notification", description = "Specifies the area and category for Business Notification")
    public static final String CHARACTER_BETWEEN_LABELS = "characterBetweenLabels";

    /**
     * Stored under its own key; any choice between this value and CHARACTER_BETWEEN_LABELS is not
     * made in this class.
     */
    @ConfigurationSettingSpecification(displayName = "Custom Character Between Labels", description = "Custom Character Between Labels", valueTypeCode = ConfigurationValueTypeCode.String)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION, displayName = "Business Notification", description = "Specifies the area and category for Business Notification")
    public static final String CUSTOM_CHARACTER_BETWEEN_LABELS = "customCharacterBetweenLabels";

    /**
     * Holds the locale code as a String; no format or allowed values are declared for it.
     */
    @ConfigurationSettingSpecification(displayName = "Locale code", description = "Code of the locale in which this template was written.", valueTypeCode = ConfigurationValueTypeCode.String)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION, displayName = "Business Notification", description = "Specifies the area and category for Business Notification")
    public static final String LOCALE_CODE = "localeCode";

    /**
     * The constant is named GUID, but the stored key is templateGroupId. Its description asks for
     * one template per locale, with templates of different locales sharing one group id; nothing
     * in this class enforces that.
     */
    @ConfigurationSettingSpecification(displayName = "Template group ID", description = "ID of the template group to which this template belongs. There should be one template per locale. The templates for each locale should be grouped.", valueTypeCode = ConfigurationValueTypeCode.String)
    @ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_DEFINITION, displayName = "Business Notification", description = "Specifies the area and category for Business Notification")
    public static final String TEMPLATE_GROUP_GUID = "templateGroupId";

}
