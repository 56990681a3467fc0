/*
 * Exposes the properties of a notification template version as named values, read through the
 * inherited getValue and getRequiredValue and written through updateValue, one key per property.
 * getSettingKeyClass ties this version to NotificationTemplateConfigurationSettings. The setters
 * for subject, HTML text, plain text and template name reject null or empty input before anything
 * is stored. The remaining setters store whatever they are given, null included.
 */
package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.core.domain.business.settings.NotificationTemplateConfigurationSettings;

import org.apache.commons.lang3.Validate;

public class NotificationTemplateDefinitionVersion extends DefinitionVersion {

    private static final long serialVersionUID = -1107045023350367020L;

    public String getSubjectTemplate() {
        // Each getter and its setter must use the identical key string, or a stored value won't be
        // found again.
        return getRequiredValue("subjectTemplate", String.class);
    }

    public void setSubjectTemplate(String subjectTemplate) {
        // Validate.notEmpty throws NullPointerException on null and IllegalArgumentException on an
        // empty string, so a failed check leaves the stored value unchanged.
        Validate.notEmpty(subjectTemplate);
        updateValue("subjectTemplate", subjectTemplate);
    }

    public String getHtmlTemplate() {
        return getRequiredValue("htmlTemplate", String.class);
    }

    public void setHtmlTemplate(String htmlTemplate) {
        Validate.notEmpty(htmlTemplate);
        updateValue("htmlTemplate", htmlTemplate);
    }

    public String getTextTemplate() {
        return getRequiredValue("textTemplate", String.class);
    }

    public void setTextTemplate(String textTemplate) {
        Validate.notEmpty(textTemplate);
        updateValue("textTemplate", textTemplate);
    }

    public void setTemplateName(String templateName) {
        Validate.notEmpty(templateName);
        updateValue("templateName", templateName);
    }

    public String getTemplateName() {
        return getRequiredValue("templateName", String.class);
    }

    public void setTemplateDescription(String templateDescription) {
        updateValue("templateDescription", templateDescription);
    }

    public String getTemplateDescription() {
        // Unlike the required-value getters above, this one reads through getValue.
        return getValue("templateDescription", String.class);
    }

    @Override
    public Class<NotificationTemplateConfigurationSettings> getSettingKeyClass() {
        return NotificationTemplateConfigurationSettings.class;
    }

    public Boolean getIncludeAttachments() {
        return getRequiredValue("includeAttachments", Boolean.class);
    }

    public void setIncludeAttachments(Boolean canIncludeAttachments) {
        updateValue("includeAttachments", canIncludeAttachments);
    }

    public Boolean getCreateTextPlainTemplateAutomatically() {
        return getRequiredValue("createTextPlainTemplateAutomatically", Boolean.class);
    }

    public void setCreateTextPlainTemplateAutomatically(Boolean canIncludeAttachments) {
        updateValue("createTextPlainTemplateAutomatically", canIncludeAttachments);
    }

    public String getCharacterBetweenLabels() {
        // Read through getValue, as is the custom-character variant below.
        return getValue("characterBetweenLabels", String.class);
    }

    public void setCharacterBetweenLabels(String characterBetweenLabels) {
        updateValue("characterBetweenLabels", characterBetweenLabels);
    }

    public String getCustomCharacterBetweenLabels() {
        return getValue("customCharacterBetweenLabels", String.class);
    }

    public void setCustomCharacterBetweenLabels(String customCharacterBetweenLabels) {
        updateValue("customCharacterBetweenLabels", customCharacterBetweenLabels);
    }

    public void setLocaleCode(String localeCode) {
        updateValue("localeCode", localeCode);
    }

    public String getLocaleCode() {
        return getValue("localeCode", String.class);
    }

    public void setTemplateGroupGuid(String templateGroupGuid) {
        // The property is named as a GUID but is stored under the key "templateGroupId", and the
        // getter reads that same key, so the two must change together.
        updateValue("templateGroupId", templateGroupGuid);
    }

    public String getTemplateGroupGuid() {
        return getValue("templateGroupId", String.class);
    }
}
