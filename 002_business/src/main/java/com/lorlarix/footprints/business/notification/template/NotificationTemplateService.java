/*
 * Declares the notification template operations: keyword label lists, lookup of a Keyword by
 * label, deletion of templates, and lookups of template definition versions by locale and status.
 * It also declares text processing that puts values in place of the keywords in template text. The
 * replace methods take a KeywordDefinitionType, which sets whether keywords are written between
 * plain or URL-encoded brackets.
 */
package com.lorlarix.footprints.business.notification.template;

import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.NotificationTemplateDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Manages notification templates and replaces their keywords.
 */
public interface NotificationTemplateService {

    /**
     * The four label getters match the four KeywordCategory constants, one getter for each.
     */
    List<KeywordData> getSystemKeywordsLabels();

    List<KeywordData> getAllItemTypesKeywordsLabels();

    List<KeywordData> getWorkspaceKeywordsLabels();

    List<KeywordData> getChangeManagementKeywordsLabels();

    Keyword getKeywordByLabel(String label);

    /**
     * A template can be deleted either by its group GUID together with the item definition id, or
     * by its own template id.
     */
    void deleteNotificationTemplateByGroupGuid(String groupGuid, long itemDefinitionId);

    void deleteNotificationTemplate(Long templateId);

    /**
     * Here the values come ready-made, keyed by keyword, whereas replaceKeywordsOnAllTemplates is
     * given the item, extra values, locale and user instead.
     */
    String processTemplate(String template, Map<String, String> valuesByKeyword);

    Map<String, String> getItemKeywordsByName(ItemDefinitionVersion itemDefinition);

    Map<String, String> generateKeywords(List<KeywordData> keywords);

    Map<String, String> replaceKeywordsOnAllTemplates(Map<String, String> templates, AggregateDynamicItem dynamicItem, Map<String, Object> extraValues, ItemDefinitionVersion itemDefinitionVersion, String localeCode, ApplicationUser user, KeywordDefinitionType keywordDefinitionType);

    void parseSpecialKeywords(NotificationTemplateDefinitionVersion templateDefinitionVersion, AggregateDynamicItem dynamicItem);

    /**
     * The pattern and the label separator come from the caller, so which keyword syntax is matched
     * is up to the caller.
     */
    String removeIdentifiersFromKeywords(Pattern pattern, String text, String labelSeparator);

    /**
     * isHtml chooses between plain and HTML output, in the same way as the resolveValue and
     * resolveValueAsHtml pairs of Keyword.
     */
    String replaceGeneralKeywords(Pattern pattern, String text, AggregateDynamicItem dynamicItem, boolean isHtml, ApplicationUser user, Map<String, Object> keywordsWorkingCache);

    /**
     * Locale and DefinitionVersionStatus narrow every template lookup from here on, and the
     * container and item variants also take a definition id.
     */
    NotificationTemplateDefinitionVersion findByIdAndLocale(Long templateDefinitionId, String localeCode, DefinitionVersionStatus status);

    List<NotificationTemplateDefinitionVersion> getNotificationTemplatesByLocaleAndStatus(String localeCode, DefinitionVersionStatus status);

    List<NotificationTemplateDefinitionVersion> getNotificationTemplatesForContainer(String localeCode, DefinitionVersionStatus status, long containerDefinitionId);

    List<NotificationTemplateDefinitionVersion> getNotificationTemplatesForItem(String localeCode, DefinitionVersionStatus status, long itemDefinitionId);

    /**
     * Takes no item, user or extra values, unlike replaceKeywordsOnAllTemplates.
     */
    Map<String, String> replaceEmptyKeywordsOnAllTemplates(Map<String, String> templates, ItemDefinitionVersion itemDefinitionVersion, String localeCode, KeywordDefinitionType keywordDefinitionType);
}
