/*
 * Manages notification template definition versions. It creates, updates and deletes them, and
 * finds them by group and locale. It also expands keyword placeholders in a template's HTML body,
 * plain-text body and subject. Injected Keyword beans are indexed into a label map and
 * per-category lists on the first call to any of the synchronized getters. Template text passes
 * through parseSpecialKeywords, which rewrites _PAIR keywords into a label keyword plus a value
 * keyword, and then through the replace methods, which fill in field values, labels or empty
 * strings. afterPropertiesSet must run before parseSpecialKeywords, because it compiles the
 * pattern that method uses.
 */
package com.lorlarix.footprints.business.notification.template;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.definition.DefinitionServiceException;
import com.lorlarix.footprints.business.notification.NotificationServiceErrorCode;
import com.lorlarix.footprints.business.notification.NotificationServiceException;
import com.lorlarix.footprints.core.dataaccess.dao.DefinitionVersionDao;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.TextValidationUtils;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.NotificationTemplateDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleActionDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleArgumentDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleArgumentValueDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleOrderableDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.rule.operation.RuleAction;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationHelper;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("NotificationTemplateService")
public class DefaultNotificationTemplateService implements NotificationTemplateService, InitializingBean {

    private static final Log LOG = LogFactory.getLog();
    /**
     * Used only by findNotificationTemplateDefinitionVersionsByStatus, which fetches templates
     * filtered by status.
     */
    @Autowired
    private DefinitionVersionDao _definitionVersionDao;
    /**
     * This and the two label constants below are passed to TextValidationUtils in
     * normalizeTemplate to name the field being validated; the annotation marks each as a
     * translatable label in the text validation namespace.
     */
    @TranslatableSpecification(namespace = TranslationNamespace.TEXT_VALIDATION, element = "Subject", usageType = StringUsageType.LABEL)
    public static final String SUBJECT_LABEL = "Subject";

    @TranslatableSpecification(namespace = TranslationNamespace.TEXT_VALIDATION, element = "Name", usageType = StringUsageType.LABEL)
    public static final String TEMPLATE_NAME_LABEL = "Name";

    @TranslatableSpecification(namespace = TranslationNamespace.TEXT_VALIDATION, element = "Description", usageType = StringUsageType.LABEL)
    public static final String TEMPLATE_DESCRIPTION_LABEL = "Description";
    /**
     * Handles every lookup, add, update and delete of definition versions for this service; also
     * settable through setContainerDefinitionService.
     */
    @Autowired
    private ContainerDefinitionService _containerDefinitionService;
    /**
     * Compiled in afterPropertiesSet; matches bracketed name-plus-_LABEL markers.
     */
    private Pattern _valuePattern;
    /**
     * Compiled in afterPropertiesSet and used by parseSpecialKeywords to find _PAIR markers that
     * do not belong to a field of the item.
     */
    private Pattern _pairPattern;
    /**
     * Stays null until the first keyword getter calls loadMaps; keys are keyword labels in
     * uppercase.
     */
    private Map<String, Keyword> _keywordsByLabel;
    /**
     * Like the three lists below, holds KeywordData for one KeywordCategory and is filled together
     * with the label map in loadMaps.
     */
    private List<KeywordData> _systemKeywordsLabels;
    private List<KeywordData> _allItemTypesKeywordsLabels;
    private List<KeywordData> _workspaceKeywordsLabels;
    private List<KeywordData> _changeManagementKeywordsLabels;
    /**
     * Spring injects every Keyword bean it finds; this is the source that loadMaps indexes.
     */
    @Autowired
    private Collection<Keyword> _keywords;
    @Autowired
    private NotificationKeywordReplacementHelper _notificationKeywordReplacementHelper;
    @Autowired
    private NotificationImagesHelper _notificationImagesHelper;
    /**
     * Its code identifies send-email rule actions when templateIsInContainerDefinitionVersion
     * checks whether a template is still referenced.
     */
    @Resource(name = "sendEmail")
    private RuleAction _sendEmail;

    /**
     * Lazy initialisation under the instance lock, so concurrent first callers cannot build the
     * maps twice. loadMaps fills all five collections at once, so the first call to any getter
     * prepares them all.
     */
    public synchronized Map<String, Keyword> getKeywordsByLabel() {
        if (_keywordsByLabel == null) {
            loadMaps();
        }
        return _keywordsByLabel;
    }

    @Override
    public synchronized List<KeywordData> getSystemKeywordsLabels() {
        if (_systemKeywordsLabels == null) {
            loadMaps();
        }
        return _systemKeywordsLabels;
    }

    @Override
    public synchronized List<KeywordData> getAllItemTypesKeywordsLabels() {
        if (_allItemTypesKeywordsLabels == null) {
            loadMaps();
        }
        return _allItemTypesKeywordsLabels;
    }

    @Override
    public synchronized List<KeywordData> getWorkspaceKeywordsLabels() {
        if (_workspaceKeywordsLabels == null) {
            loadMaps();
        }
        return _workspaceKeywordsLabels;
    }

    @Override
    public synchronized List<KeywordData> getChangeManagementKeywordsLabels() {
        if (_changeManagementKeywordsLabels == null) {
            loadMaps();
        }
        return _changeManagementKeywordsLabels;
    }

    /**
     * Returns the injected collection itself, not the indexed map.
     */
    public Collection<Keyword> getKeywords() {
        return _keywords;
    }

    @Override
    public Keyword getKeywordByLabel(String label) {
        // loadMaps stores labels in uppercase, so the lookup ignores case: "priority" and
        // "PRIORITY" find the same keyword. An unknown label yields null.
        return getKeywordsByLabel().get(label.toUpperCase());
    }

    @Autowired
    public void setContainerDefinitionService(ContainerDefinitionService containerDefinitionService) {
        this._containerDefinitionService = containerDefinitionService;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Group 2 captures the name before the suffix: letters, digits, underscores, whitespace,
        // or percent-encoded space and underscore. Brackets may be literal or percent-encoded.
        // Matching ignores case. Because the repetition is greedy and then backs off,
        // "[TITLE_LABEL]" gives group 2 = "TITLE". The same holds for the _PAIR pattern below.
        _valuePattern = Pattern.compile("(\\[|%5B)(([A-Z0-9-_\\s]|%20|%5F)+)_LABEL(\\]|%5D)", Pattern.CASE_INSENSITIVE);
        _pairPattern = Pattern.compile("(\\[|%5B)(([A-Z0-9-_\\s]|%20|%5F)+)_PAIR(\\]|%5D)", Pattern.CASE_INSENSITIVE);
    }

    /**
     * Template validation runs before any lookup. A null item id attaches the template to the
     * container's DRAFT version. Otherwise it attaches to the item's DRAFT version. A missing
     * draft throws with the offending id. Only after the parent link is set is the template
     * persisted, and the stored result is returned.
     */
    public NotificationTemplateDefinitionVersion addNotificationTemplate(NotificationTemplateDefinitionVersion notificationTemplateDefinitionVersion,
            Long containerDefinitionId, Long itemDefinitionId) {
        // The container id is required even when the template is attached to an item.
        Validate.notNull(containerDefinitionId);
        normalizeTemplate(notificationTemplateDefinitionVersion);
        if (itemDefinitionId == null) {
            //The notification template applies to all items.
            //Add it to the ContainerDefinition
            ContainerDefinitionVersion containerDefinitionVersion = _containerDefinitionService.getDefinitionVersionByDefinitionIdAndStatus(
                    containerDefinitionId, ContainerDefinitionVersion.class, DefinitionVersionStatus.DRAFT);
            if (containerDefinitionVersion == null) {
                throw new NotificationTemplateServiceException(NotificationTemplateServiceErrorCode.INVALID_CONTAINER_ID, new String[] {String.valueOf(containerDefinitionId)
                });
            }
            containerDefinitionVersion.addNotificationTemplateDefinitionVersion(notificationTemplateDefinitionVersion);
        } else {
            ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService.getDefinitionVersionByDefinitionIdAndStatus(itemDefinitionId, ItemDefinitionVersion.class,
                    DefinitionVersionStatus.DRAFT);
            if (itemDefinitionVersion == null) {
                throw new NotificationServiceException(NotificationTemplateServiceErrorCode.INVALID_ITEM_ID, new String[] {String.valueOf(itemDefinitionId)
                });
            }
            itemDefinitionVersion.addNotificationTemplateDefinitionVersion(notificationTemplateDefinitionVersion);
        }
        return _containerDefinitionService.add(notificationTemplateDefinitionVersion);
    }

    /**
     * The template is validated first, then its configuration values are written, then it is
     * reloaded by id, so callers get the stored state rather than the object they passed in.
     */
    public NotificationTemplateDefinitionVersion updateNotificationTemplate(NotificationTemplateDefinitionVersion notificationTemplateDefinitionVersion) {
        normalizeTemplate(notificationTemplateDefinitionVersion);

        _containerDefinitionService.updateConfigurationValues(notificationTemplateDefinitionVersion);
        return _containerDefinitionService.getById(notificationTemplateDefinitionVersion.getId(),
                NotificationTemplateDefinitionVersion.class);
    }

    @Override
    public void deleteNotificationTemplateByGroupGuid(String groupGuid, long itemDefinitionId) {

        List<NotificationTemplateDefinitionVersion> templates = findByGroupGuid(groupGuid, DefinitionVersionStatus.DRAFT, itemDefinitionId);
        for (NotificationTemplateDefinitionVersion template : templates) {
            deleteNotificationTemplate(template.getId());
        }
    }

    /**
     * A null groupGuid returns an empty list, but the item is still loaded. Templates are matched
     * by exact equality of their group guid.
     */
    public List<NotificationTemplateDefinitionVersion> findByGroupGuid(String groupGuid, DefinitionVersionStatus status, Long itemDefinitionId) {
        List<NotificationTemplateDefinitionVersion> returnList = new ArrayList<>();

        ItemDefinitionVersion item = _containerDefinitionService.getDefinitionVersionByDefinitionIdAndStatus(itemDefinitionId, ItemDefinitionVersion.class, status);

        if (groupGuid != null) {
            for (NotificationTemplateDefinitionVersion templateVersion : item.findNotificationTemplateDefinitionVersions()) {
                if (groupGuid.equals(templateVersion.getTemplateGroupGuid())) {
                    returnList.add(templateVersion);
                }
            }
        }
        return returnList;
    }

    @Override
    public void deleteNotificationTemplate(Long templateId) {
        Validate.notNull(templateId);

        NotificationTemplateDefinitionVersion templateToDelete = getById(templateId);
        ContainerDefinitionVersion draftContainer = templateToDelete.getContainerDefinitionVersion();
        if (templateIsInContainerDefinitionVersion(draftContainer, templateId)) {
            throw new NotificationTemplateServiceException(NotificationTemplateServiceErrorCode.TEMPLATE_CANNOT_BE_DELETED, new String[] {String.valueOf(templateId)
            });
        }
        _containerDefinitionService.delete(templateId);
    }

    /**
     * Walks every item, rule and action of the container. For actions whose operation equals the
     * send-email code, it reads the argument at position 2 of the sequence-sorted arguments, which
     * requires at least three arguments. Each value is compared as a string, so template id 42
     * matches the value "42".
     */
    private boolean templateIsInContainerDefinitionVersion(ContainerDefinitionVersion container, long templateId) {
        for (ItemDefinitionVersion item : container.findItemDefinitionVersions()) {
            for (RuleDefinitionVersion rule : item.findRuleDefinitionVersions()) {
                for (RuleActionDefinitionVersion ruleAction : rule.findRuleActionDefinitionVersions()) {
                    if (ruleAction.getRuleOperation().equals(_sendEmail.getCode())) {
                        List<RuleOrderableDefinitionVersion> arguments = ruleAction.findRuleArgumentDefinitionVersionsSortedBySequence();
                        int templateIndx = 2;
                        RuleArgumentDefinitionVersion argument = (RuleArgumentDefinitionVersion) arguments.get(templateIndx);
                        for (RuleArgumentValueDefinitionVersion argumentValue : argument.getRuleArgumentValueDefinitionVersions()) {
                            String value = argumentValue.getValue();
                            if (value.equals(String.valueOf(templateId))) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Fetches through the DAO with both offset and limit set to -1, across all containers and
     * items.
     */
    public List<NotificationTemplateDefinitionVersion> getNotificationTemplates(DefinitionVersionStatus status) {
        return findNotificationTemplateDefinitionVersionsByStatus(status, -1, -1);
    }

    @Override
    public String processTemplate(String template, Map<String, String> valuesByKeyword) {
        Validate.notNull(template);
        Validate.notNull(valuesByKeyword);
        String processedTemplate = template;
        for (Map.Entry<String, String> entry : valuesByKeyword.entrySet()) {
            processedTemplate = processedTemplate.replace(entry.getKey(), entry.getValue());
        }
        return processedTemplate;
    }

    /**
     * Converts the definition service's lookup failure into an INVALID_TEMPLATE error that carries
     * the id.
     */
    public NotificationTemplateDefinitionVersion getById(Long id) {
        Validate.notNull(id);
        try {
            return _containerDefinitionService.getById(id,
                    NotificationTemplateDefinitionVersion.class);
        } catch (DefinitionServiceException ex) {
            throw new NotificationTemplateServiceException(NotificationTemplateServiceErrorCode.INVALID_TEMPLATE, new String[] {String.valueOf(id)
            }, ex);
        }
    }

    /**
     * Rebuilds all five collections from scratch; only the synchronized getters call it. If two
     * keywords share a label up to case, the later one overwrites the earlier in the map, but both
     * stay in their category lists. Keywords outside the four categories go only into the map.
     */
    private void loadMaps() {
        _keywordsByLabel = new HashMap<>();
        _systemKeywordsLabels = new ArrayList<>();
        _allItemTypesKeywordsLabels = new ArrayList<>();
        _workspaceKeywordsLabels = new ArrayList<>();
        _changeManagementKeywordsLabels = new ArrayList<>();
        for (Keyword keyword : _keywords) {
            _keywordsByLabel.put(keyword.getLabel().toUpperCase(), keyword);
            KeywordData keywordData = new KeywordData(keyword.getLocalizedLabel(), keyword.getLabel());
            if (keyword.getCategory() == KeywordCategory.ALL_ITEM_TYPES) {
                _allItemTypesKeywordsLabels.add(keywordData);
            } else if (keyword.getCategory() == KeywordCategory.SYSTEM) {
                _systemKeywordsLabels.add(keywordData);
            } else if (keyword.getCategory() == KeywordCategory.WORKSPACE) {
                _workspaceKeywordsLabels.add(keywordData);
            } else if (keyword.getCategory() == KeywordCategory.CHANGE_MANAGEMENT) {
                _changeManagementKeywordsLabels.add(keywordData);
            }
        }
    }

    @Override
    public Map<String, String> getItemKeywordsByName(ItemDefinitionVersion itemDefinition) {
        List<KeywordData> fieldNames = new ArrayList<>();
        for (FieldDefinitionVersion fieldDefinitionVersion : itemDefinition.findFieldDefinitionVersions()) {
            fieldNames.add(new KeywordData(fieldDefinitionVersion.getExternalName().trim(), fieldDefinitionVersion.getInternalName().trim()));
        }
        return generateKeywords(fieldNames);
    }

    @Override
    public Map<String, String> generateKeywords(List<KeywordData> keywords) {
        Map<String, String> itemKeywordsByName = new HashMap<>();
        for (KeywordData keywordData : keywords) {
            StringBuilder keyword = new StringBuilder();
            String valueForName = getLocalizedLabel("VALUE_FOR_NAME");
            String fieldLabel = keywordData.getLabel() + " " + valueForName;
            String fieldIdUppercase = keywordData.getId().toUpperCase();
            keyword.append("[");
            keyword.append(fieldIdUppercase);
            keyword.append("]");
            itemKeywordsByName.put(fieldLabel, keyword.toString());
            String labelForName = getLocalizedLabel("LABEL_FOR_NAME");
            fieldLabel = keywordData.getLabel() + " " + labelForName;
            // The builder is reused, so it is cleared before the next keyword is built.
            keyword.delete(0, keyword.length());
            keyword.append("[");
            keyword.append(fieldIdUppercase);
            keyword.append("_LABEL");
            keyword.append("]");
            itemKeywordsByName.put(fieldLabel, keyword.toString());
            String pairForName = getLocalizedLabel("PAIR_FOR_NAME");
            fieldLabel = keywordData.getLabel() + " " + pairForName;
            keyword.delete(0, keyword.length());
            keyword.append("[");
            keyword.append(fieldIdUppercase);
            keyword.append("_PAIR");
            keyword.append("]");
            itemKeywordsByName.put(fieldLabel, keyword.toString());
        }
        return itemKeywordsByName;
    }

    @Override
    public Map<String, String> replaceKeywordsOnAllTemplates(Map<String, String> templates, AggregateDynamicItem dynamicItem, Map<String, Object> extraValues,
            ItemDefinitionVersion itemDefinitionVersion, String localeCode, ApplicationUser user, KeywordDefinitionType keywordDefinitionType) {
        Map<String, Object> values = null;
        if (extraValues != null) {
            values = extraValues;
        } else {
            values = dynamicItem.getDynamicFieldValuesByFieldName();
        }
        String htmlBody = templates.get("htmlBody");
        String plainTextBody = templates.get("plainTextBody");
        String subject = templates.get("subject");

        for (Map.Entry<String, Object> entry : values.entrySet()) {

            String keyword = generateKeyword(entry.getKey(), "", keywordDefinitionType);
            String keywordLabel = generateKeyword(entry.getKey(), "_LABEL", keywordDefinitionType);

            String keywordValue = "";
            String keywordLabelValue = null;

            // A null field value leaves keywordValue as "", so its keyword is blanked instead of
            // left in the text.
            if (entry.getValue() != null) {
                keywordValue = _notificationKeywordReplacementHelper.buildKeywordValue(itemDefinitionVersion, dynamicItem, entry, true, user);
            }

            // Only values whose key matches a field internal name get a localized label and
            // type-specific handling; other keys just have their value keyword replaced.
            FieldDefinitionVersion fdv = itemDefinitionVersion.findFieldByInternalName(entry.getKey());
            if (fdv != null) {
                keywordLabelValue = fdv.getExternalName(localeCode);
                final FieldType fieldType = fdv.getFieldType();
                // Assignment fields take the assignee text from the helper instead of the built
                // value. Image fields turn the built value into a display name. Every other type
                // keeps the built value.
                switch (fieldType) {
                    case ASSIGNMENTFIELD:
                        keywordValue = _notificationKeywordReplacementHelper.getAssigneesForItemAndField(dynamicItem, fdv);
                        break;
                    case IMAGEFIELD:
                        keywordValue = _notificationImagesHelper.getImageDisplayName(keywordValue);
                        break;
                }
            }
            htmlBody = htmlBody.replace(keyword, keywordValue);
            // The plain-text body gets the value with <br> turned into newlines and <hr> removed.
            // The HTML body and subject get the value unchanged.
            plainTextBody = plainTextBody.replace(keyword, replaceHtmlValuesWithPlaintText(keywordValue));
            subject = subject.replace(keyword, keywordValue);

            // keywordLabelValue is null when no field of the item matches the keyword.
            if (keywordLabelValue != null) {
                // Labels go the other way: newlines become <br> for HTML only.
                htmlBody = htmlBody.replace(keywordLabel, replacePlaintTextValuesWithHtml(keywordLabelValue));
                plainTextBody = plainTextBody.replace(keywordLabel, keywordLabelValue);
                subject = subject.replace(keywordLabel, keywordLabelValue);
            }
        }
        Map<String, String> returnTemplates = new HashMap<>();
        returnTemplates.put("htmlBody", htmlBody);
        returnTemplates.put("plainTextBody", plainTextBody);
        returnTemplates.put("subject", subject);
        return returnTemplates;

    }

    @Override
    public void parseSpecialKeywords(NotificationTemplateDefinitionVersion templateDefinitionVersion, AggregateDynamicItem dynamicItem) {
        String htmlBody = templateDefinitionVersion.getHtmlTemplate();
        String plainTextBody = templateDefinitionVersion.getTextTemplate();
        String subject = templateDefinitionVersion.getSubjectTemplate();
        String characterBetweenLabels = getCharacterBetweenLabels(templateDefinitionVersion);
        List<String> fieldsToSkip = new ArrayList<>();

        ItemDefinitionVersion itemDefinitionVersion = null;
        try {
            itemDefinitionVersion = _containerDefinitionService.findDefinitionVersionByDefinitionIdAndStatus(dynamicItem.getDefinitionId(), ItemDefinitionVersion.class,
                    DefinitionVersionStatus.ACTIVE);
        } catch (DefinitionServiceException ex) {
            throw new NotificationTemplateServiceException(NotificationTemplateServiceErrorCode.INVALID_ITEM_ID, new Long[] {dynamicItem.getDefinitionId()
            }, ex);
        }
        if (itemDefinitionVersion != null) {
            for (FieldDefinitionVersion fieldDefinitionVersion : itemDefinitionVersion.findFieldDefinitionVersions()) {
                String internalName = fieldDefinitionVersion.getInternalName().trim();
                // Records the names already expanded above so the regex pass skips them.
                fieldsToSkip.add(internalName.toUpperCase());
                htmlBody = expandPairKeyword(internalName, htmlBody, characterBetweenLabels);
                plainTextBody = expandPairKeyword(internalName, plainTextBody, characterBetweenLabels);
                subject = expandPairKeyword(internalName, subject, characterBetweenLabels);
            }
            htmlBody = expandGeneralPairkeywords(htmlBody, _pairPattern, fieldsToSkip, characterBetweenLabels);
            plainTextBody = expandGeneralPairkeywords(plainTextBody, _pairPattern, fieldsToSkip, characterBetweenLabels);
            subject = expandGeneralPairkeywords(subject, _pairPattern, fieldsToSkip, characterBetweenLabels);
            templateDefinitionVersion.setHtmlTemplate(htmlBody);
            templateDefinitionVersion.setTextTemplate(plainTextBody);
            templateDefinitionVersion.setSubjectTemplate(subject);
        } else {
            throw new NotificationServiceException(NotificationTemplateServiceErrorCode.INVALID_ITEM_ID, new Long[] {dynamicItem.getDefinitionId()
            });
        }

    }

    /**
     * A custom separator wins over the standard one; when neither is set, "" is used, so a pair
     * becomes label, one space, value.
     */
    private String getCharacterBetweenLabels(NotificationTemplateDefinitionVersion templateDefinitionVersion) {
        if (templateDefinitionVersion.getCustomCharacterBetweenLabels() != null) {
            return templateDefinitionVersion.getCustomCharacterBetweenLabels();
        } else if (templateDefinitionVersion.getCharacterBetweenLabels() != null) {
            return templateDefinitionVersion.getCharacterBetweenLabels();
        } else {
            return "";
        }
    }

    /**
     * The matcher runs over the original text while replacements go into a copy, so earlier
     * expansions never shift later matches. Group 2 is the captured name. With separator ":" and
     * square-bracket symbols, "[OWNER_PAIR]" becomes "[OWNER_LABEL]: [OWNER]".
     */
    String expandGeneralPairkeywords(String text, Pattern pattern, List<String> fieldsToSkip, String characterBetweenLabels) {
        Validate.notNull(pattern, "Regex pattern should't be null");
        Validate.notNull(fieldsToSkip, "Skip list should contain fields or be empty");
        String textToReturn = text;

        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            if (!fieldsToSkip.contains(matcher.group(2))) {
                textToReturn = expandPairKeyword(matcher.group(2), textToReturn, characterBetweenLabels);
            }
        }
        return textToReturn;
    }

    /**
     * Tries every KeywordDefinitionType, so a pair written with any supported delimiters is
     * expanded. With symbols "[" and "]", name "status" and separator ":", "[STATUS_PAIR]" becomes
     * "[STATUS_LABEL]: [STATUS]".
     */
    String expandPairKeyword(String replacementName, String template, String characterBetweenLabels) {
        String templateToReturn = template;
        for (KeywordDefinitionType definitionType : KeywordDefinitionType.values()) {
            String actualKeyword = generateKeyword(replacementName, "_PAIR", definitionType);
            String replacementKeyword = generateKeyword(replacementName, "", definitionType);
            String replacementKeywordForLabel = generateKeyword(replacementName, "_LABEL", definitionType);
            templateToReturn = templateToReturn.replace(actualKeyword, replacementKeywordForLabel + characterBetweenLabels + " " + replacementKeyword);
        }
        return templateToReturn;
    }

    /**
     * Only the name is uppercased; the suffix is added as given. For example, ("due", "_LABEL", a
     * type using "[" and "]") yields "[DUE_LABEL]".
     */
    public String generateKeyword(String name, String keywordType, KeywordDefinitionType keywordDefinitionType) {
        Validate.notNull(name);
        Validate.notNull(keywordDefinitionType);
        String fieldUppercase = name.toUpperCase();
        return keywordDefinitionType.getLeftSymbol() + fieldUppercase + keywordType + keywordDefinitionType.getRightSymbol();
    }

    @Override
    public String removeIdentifiersFromKeywords(Pattern pattern, String text, String labelSeparator) {
        String textToReturn = text;
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            if (labelSeparator == null) {
                textToReturn = textToReturn.replace(matcher.group(), matcher.group(2));
            } else {
                textToReturn = textToReturn.replace(matcher.group(), matcher.group(2) + labelSeparator);
            }
        }
        return textToReturn;
    }

    @Override
    public String replaceGeneralKeywords(Pattern pattern, String text, AggregateDynamicItem dynamicItem, boolean isHtml, ApplicationUser user,
            Map<String, Object> keywordsWorkingCache) {

        String textToReturn = text;

        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            Keyword keyword = null;
            try {
                String keywordLabel = URLDecoder.decode(
                        matcher.group(2)
                        .replace("_LABEL", ""),
                        StandardCharsets.UTF_8.name());

                String keywordValueKey = matcher.group().replace("_LABEL", "");
                keyword = getKeywordByLabel(keywordLabel);
                if (keyword != null) {
                    // Resolve keyword value if non-null.
                    if (keyword.getKeywordValueResolveType() == KeywordValueResolveType.INTERNAL_WITHOUT_DYNAMIC_ITEM) {
                        if (isHtml) {
                            textToReturn = textToReturn.replace(keywordValueKey, keyword.resolveValueAsHtml(keywordsWorkingCache));
                        } else {
                            textToReturn = textToReturn.replace(keywordValueKey, keyword.resolveValue(keywordsWorkingCache));
                        }
                    } else if ((keyword.getKeywordValueResolveType() == KeywordValueResolveType.INTERNAL_WITH_DYNAMIC_ITEM) && (dynamicItem != null)) {
                        if (isHtml) {
                            textToReturn = textToReturn.replace(keywordValueKey, keyword.resolveValueAsHtml(dynamicItem, user, keywordsWorkingCache));
                        } else {
                            textToReturn = textToReturn.replace(keywordValueKey, keyword.resolveValue(dynamicItem, user, keywordsWorkingCache));
                        }
                    }
                    // Resolve keyword label.
                    String keywordLabelKey = matcher.group();
                    // Uses the keyword's own label, not its localized label.
                    String keywordLabelValue = keyword.getLabel();
                    textToReturn = textToReturn.replace(keywordLabelKey, keywordLabelValue);
                }
            } catch (Throwable ex) {
                String message = "";
                if (keyword != null) {
                    message = keyword.toString();
                }
                throw new NotificationServiceException(NotificationServiceErrorCode.UNEXPECTED_ERROR, new String[] {message
                }, ex);
            }
        }
        return textToReturn;
    }

    public String replacePlaintTextValuesWithHtml(String resolveValue) {
        // Every newline becomes <br>; for example "a\nb" becomes "a<br>b".
        return resolveValue.replaceAll("\n", "<br>");
    }

    public String replaceHtmlValuesWithPlaintText(String resolveValue) {
        // "a<br>b<hr>" becomes "a\nb".
        return resolveValue.replaceAll("<br>", "\n").replaceAll("<hr>", "");
    }

    /**
     * An exact match on the user locale returns at once. Otherwise the last template seen with the
     * system locale is kept. Templates with no locale are ignored. The result is null when neither
     * locale is present in the list.
     */
    private NotificationTemplateDefinitionVersion searchTemplateByLocaleOnList(String userLocaleCode, List<NotificationTemplateDefinitionVersion> groupTemplates) {

        String systemLocaleCode = SystemSessionContext.getSystemLocaleCode();
        NotificationTemplateDefinitionVersion userLocaleTemplate = null;
        NotificationTemplateDefinitionVersion systemLocaleTemplate = null;
        NotificationTemplateDefinitionVersion retTemplate;
        for (NotificationTemplateDefinitionVersion templateVersion : groupTemplates) {
            if (templateVersion.getLocaleCode() == null) {
                continue;
            }
            if (templateVersion.getLocaleCode().equals(userLocaleCode)) {
                userLocaleTemplate = templateVersion;
                break;
            } else if (templateVersion.getLocaleCode().equals(systemLocaleCode)) {
                systemLocaleTemplate = templateVersion;
            }
        }

        if (userLocaleTemplate != null) {
            retTemplate = userLocaleTemplate;
        } else {
            retTemplate = systemLocaleTemplate;
        }
        return retTemplate;
    }

    private Map<String, List<NotificationTemplateDefinitionVersion>> getTemplateMapByGroup(DefinitionVersionStatus status) {
        return getMapByGroupId(getNotificationTemplates(status));
    }

    /**
     * Groups templates by group guid and keeps input order within each group. A null or empty
     * input gives an empty map, and a group is only created when a template is added to it.
     */
    private Map<String, List<NotificationTemplateDefinitionVersion>> getMapByGroupId(Collection<NotificationTemplateDefinitionVersion> templatesAll) {
        Map<String, List<NotificationTemplateDefinitionVersion>> templatesByGroupId = new HashMap<>();

        if (CollectionUtils.isNotEmpty(templatesAll)) {
            for (NotificationTemplateDefinitionVersion templateVersion : templatesAll) {
                List<NotificationTemplateDefinitionVersion> templates = templatesByGroupId.get(templateVersion.getTemplateGroupGuid());
                if (templates == null) {
                    templates = new ArrayList<>();
                    templatesByGroupId.put(templateVersion.getTemplateGroupGuid(), templates);
                }
                templates.add(templateVersion);
            }
        }
        return templatesByGroupId;
    }

    @Override
    public NotificationTemplateDefinitionVersion findByIdAndLocale(Long templateDefinitionId, String localeCode, DefinitionVersionStatus status) {
        NotificationTemplateDefinitionVersion toBeReturnedTemplate;
        Validate.notNull(localeCode);
        // The id must be positive; a non-positive id fails validation before any lookup.
        Validate.isTrue(templateDefinitionId > 0);
        LOG.debug("Finding notification template");
        // temporal recovery by id
        NotificationTemplateDefinitionVersion temporalTemplate = getByDefinitionId(templateDefinitionId, status);
        String groupCode = temporalTemplate.getTemplateGroupGuid();
        // retrieve all active notification templates grouped by their group code.
        LOG.debug("Finding notification template by status");
        // Loads and groups all active templates each time, then keeps just this group.
        List<NotificationTemplateDefinitionVersion> templatesOfTheGroup = getTemplateMapByGroup(DefinitionVersionStatus.ACTIVE).get(groupCode);
        if (CollectionUtils.isEmpty(templatesOfTheGroup)) {
            LOG.warn("Could not find Notification Template Definition Versions by Group Code: {0}", groupCode);
            return null;
        }
        toBeReturnedTemplate = searchTemplateByLocaleOnList(localeCode, templatesOfTheGroup);
        // True when no exact-locale active template exists, whether the search returned null or a
        // system-locale fallback.
        if ((toBeReturnedTemplate == null) || (!toBeReturnedTemplate.getLocaleCode().equals(localeCode))) {
            List<NotificationTemplateDefinitionVersion> draftTemplatesOfTheGroup = getTemplateMapByGroup(DefinitionVersionStatus.DRAFT).get(groupCode);
            NotificationTemplateDefinitionVersion draftTemplate = (draftTemplatesOfTheGroup == null) ? null : searchTemplateByLocaleOnList(localeCode, draftTemplatesOfTheGroup);
            if ((null != draftTemplate) && (draftTemplate.getLocaleCode().equals(localeCode))) {
                LOG.warn("For locale {0}. Returning a draft template with locale {1}", localeCode, draftTemplate.getLocaleCode());
                return draftTemplate;
            }
        }
        if (toBeReturnedTemplate == null) {
            // return the first template available
            NotificationTemplateDefinitionVersion defaultTemplateToReturn = templatesOfTheGroup.get(0);
            LOG.warn("Unable to find a template for locale {0}. Returning a default template with locale {1}", localeCode, defaultTemplateToReturn.getLocaleCode());
            return defaultTemplateToReturn;
        } else {
            LOG.debug("Returning notification template");
        }
        return toBeReturnedTemplate;
    }

    private String getLocalizedLabel(String label) {
        // Resolves the VALUE_FOR_NAME, LABEL_FOR_NAME and PAIR_FOR_NAME suffixes used by
        // generateKeywords.
        return TranslationHelper.getTranslatedLabel(TranslationNamespace.NOTIFICATION_CONSTANTS, label);
    }

    /**
     * Normalizes the name, description and subject of the template that will be saved or updated.
     */
    private void normalizeTemplate(NotificationTemplateDefinitionVersion template) {
        // Each value is replaced by what TextValidationUtils returns for it, and the label
        // constants name the field being checked.
        String templateName = TextValidationUtils.getValidString(template.getTemplateName(), true, TEMPLATE_NAME_LABEL);
        String descritpion = TextValidationUtils.getValidText(template.getTemplateDescription(), TEMPLATE_DESCRIPTION_LABEL);
        String subject = TextValidationUtils.getValidString(template.getSubjectTemplate(), true, SUBJECT_LABEL);

        template.setTemplateName(templateName);
        template.setTemplateDescription(descritpion);
        template.setSubjectTemplate(subject);
    }

    @Override
    @Transactional(readOnly = true)
    public List<NotificationTemplateDefinitionVersion> getNotificationTemplatesByLocaleAndStatus(String localeCode, DefinitionVersionStatus status) {
        Map<String, List<NotificationTemplateDefinitionVersion>> templatesByGroupId = getTemplateMapByGroup(status);
        return filterByLocale(localeCode, templatesByGroupId);
    }

    /**
     * Same error conversion as getById, but looks the template up by definition id and status.
     */
    private NotificationTemplateDefinitionVersion getByDefinitionId(Long definitionId, DefinitionVersionStatus status) {
        Validate.notNull(definitionId);
        try {
            return _containerDefinitionService.getDefinitionVersionByDefinitionIdAndStatus(definitionId,
                    NotificationTemplateDefinitionVersion.class, status);
        } catch (DefinitionServiceException ex) {
            throw new NotificationTemplateServiceException(NotificationTemplateServiceErrorCode.INVALID_TEMPLATE, new String[] {String.valueOf(definitionId)
            }, ex);
        }
    }

    /**
     * Picks one template per group: the user-locale template, else the system-locale template,
     * else the group's first template. A group with no templates is skipped with a warning. The
     * result follows the map's iteration order.
     */
    private List<NotificationTemplateDefinitionVersion> filterByLocale(String localeCode, Map<String, List<NotificationTemplateDefinitionVersion>> templatesByGroupId) {
        List<NotificationTemplateDefinitionVersion> retList = new ArrayList<>();
        for (List<NotificationTemplateDefinitionVersion> groupTemplates : templatesByGroupId.values()) {
            // for each group of notification templates
            NotificationTemplateDefinitionVersion localizedTemplate = searchTemplateByLocaleOnList(localeCode, groupTemplates);
            if (localizedTemplate == null) {
                // The double negative means the group is empty.
                if (!CollectionUtils.isNotEmpty(groupTemplates)) {
                    // The group has no templates at all.
                    LOG.warn("Unable to find any localized template. Requested locale {0}", localeCode);
                    continue;
                }

                localizedTemplate = groupTemplates.get(0);
                LOG.warn("Unable to find a template for locale {0}. Returning a default template with locale {1}", localeCode, localizedTemplate.getLocaleCode());
            }

            retList.add(localizedTemplate);
        }
        return retList;
    }

    @Override
    @Transactional(readOnly = true)
    public List<NotificationTemplateDefinitionVersion> getNotificationTemplatesForContainer(String localeCode, DefinitionVersionStatus status, long containerDefinitionId) {
        // Only templates reached through the container's items are collected, then reduced to one
        // per group.
        ContainerDefinitionVersion container = _containerDefinitionService.getDefinitionVersionByDefinitionIdAndStatus(containerDefinitionId, ContainerDefinitionVersion.class,
                status);
        List<NotificationTemplateDefinitionVersion> allTemplates = Lists.newArrayList();
        for (ItemDefinitionVersion item : container.findItemDefinitionVersions()) {
            allTemplates.addAll(item.findNotificationTemplateDefinitionVersions());
        }
        return filterByLocale(localeCode, getMapByGroupId(allTemplates));
    }

    @Override
    @Transactional(readOnly = true)
    public List<NotificationTemplateDefinitionVersion> getNotificationTemplatesForItem(String localeCode, DefinitionVersionStatus status, long itemDefinitionId) {
        // Same reduction, limited to the templates of one item version.
        ItemDefinitionVersion item = _containerDefinitionService.getDefinitionVersionByDefinitionIdAndStatus(itemDefinitionId, ItemDefinitionVersion.class, status);
        Collection<NotificationTemplateDefinitionVersion> allTemplates = item.findNotificationTemplateDefinitionVersions();
        return filterByLocale(localeCode, getMapByGroupId(allTemplates));
    }

    @Override
    public Map<String, String> replaceEmptyKeywordsOnAllTemplates(Map<String, String> templates, ItemDefinitionVersion itemDefinitionVersion, String localeCode,
            KeywordDefinitionType keywordDefinitionType) {
        String htmlBody = templates.get("htmlBody");
        String plainTextBody = templates.get("plainTextBody");
        String subject = templates.get("subject");

        Set<FieldDefinitionVersion> fieldDefinitionVersions = itemDefinitionVersion.findFieldDefinitionVersions();
        for (FieldDefinitionVersion fdv : fieldDefinitionVersions) {
            // for each FieldDefinition that we have
            String keywordLabel = generateKeyword(fdv.getInternalName(), "_LABEL", keywordDefinitionType);
            String keywordValue = generateKeyword(fdv.getInternalName(), "", keywordDefinitionType);
            String replaceKeywordLabel = fdv.getExternalName(localeCode);
            // we encountered a keyword and we dont have a value, so we use an empty value.
            String replaceKeywordValue = "";
            htmlBody = htmlBody.replace(keywordLabel, replacePlaintTextValuesWithHtml(replaceKeywordLabel));
            plainTextBody = plainTextBody.replace(keywordLabel, replaceKeywordLabel);
            subject = subject.replace(keywordLabel, replaceKeywordLabel);

            htmlBody = htmlBody.replace(keywordValue, replacePlaintTextValuesWithHtml(replaceKeywordValue));
            plainTextBody = plainTextBody.replace(keywordValue, replaceKeywordValue);
            subject = subject.replace(keywordValue, replaceKeywordValue);
        }
        Map<String, String> returnTemplates = new HashMap<>();
        returnTemplates.put("htmlBody", htmlBody);
        returnTemplates.put("plainTextBody", plainTextBody);
        returnTemplates.put("subject", subject);
        return returnTemplates;
    }

    /**
     * The cast is unchecked, so the element type T rests entirely on the caller; the list is
     * returned as the DAO gave it.
     */
    public <T extends DefinitionVersion> List<T> findNotificationTemplateDefinitionVersionsByStatus(DefinitionVersionStatus status, int offset, int limit) {
        List<DefinitionVersion> definitionVersions = _definitionVersionDao.findNotificationDefinitionsByStatus(status, offset, limit);
        return (List<T>) definitionVersions;
    }
}
