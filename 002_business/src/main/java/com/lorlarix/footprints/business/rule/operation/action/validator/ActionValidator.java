/*
 * Checks the stored arguments of a rule action against the current definitions and turns each
 * problem into a translated publishing error. validateAction is the entry point: a subclass
 * decides through hasActionValidator whether to check at all, then its validateInternal fills a
 * Multimap from message template to parameter values using the protected helpers here.
 * generatePublishingErrors then makes one PublishingError per template key, with the operation's
 * localized name placed in front of the collected values. Definition lookups go through the
 * injected services and accept an active version first, falling back to a draft.
 */
package com.lorlarix.footprints.business.rule.operation.action.validator;

import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.lorlarix.footprints.business.container.RelationshipInfo;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.definition.DefinitionServiceException;
import com.lorlarix.footprints.business.container.definition.RelationshipHelper;
import com.lorlarix.footprints.core.definition.LinkTypeHelper;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.PublishingError;
import com.lorlarix.footprints.core.domain.business.PublishingErrorLocation;
import com.lorlarix.footprints.core.domain.business.PublishingErrorType;
import com.lorlarix.footprints.core.domain.business.rule.RuleActionDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleArgumentDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleArgumentValueDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleOrderableDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.rule.RuleOperationStorage;
import com.lorlarix.footprints.core.rule.operation.RuleOperation;
import com.lorlarix.footprints.core.rule.operation.RuleOperationArgument;
import com.lorlarix.footprints.core.translation.Translatable;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationHelper;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.infrastructure.utility.common.MessageFormatUtils;
import com.lorlarix.footprints.infrastructure.utility.common.TypeConvertionUtils;

import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Allows to validate action operations.
 */
public abstract class ActionValidator implements Translatable {

    /**
     * Each constant below is both a message template and a translation key: createPublishingError
     * looks the key up in the PUBLISHING namespace, fills {0} with the action's localized name and
     * fills {1} onward with the values a validator stored under that key.
     */
    @TranslatableSpecification(
            namespace = TranslationNamespace.PUBLISHING,
            element = "An Action [{0}] uses Link Type [{1}], which does not exist.",
            usageType = StringUsageType.LABEL)
    public static final String RULE_INVALID_LINK_TYPE = "An Action [{0}] uses Link Type [{1}], which does not exist.";

    @TranslatableSpecification(
            namespace = TranslationNamespace.PUBLISHING,
            element = "An Action [{0}] uses Link Type with GUID [{1}], which does not exist.",
            usageType = StringUsageType.LABEL)
    public static final String RULE_INVALID_LINK_TYPE_GUID = "An Action [{0}] uses Link Type with GUID [{1}], which does not exist.";

    @TranslatableSpecification(
            namespace = TranslationNamespace.PUBLISHING,
            element = "An Action [{0}] uses Record Type [{1}], which does not exist.",
            usageType = StringUsageType.LABEL)
    public static final String RULE_INVALID_RECORD_TYPE = "An Action [{0}] uses Record Type [{1}], which does not exist.";

    @TranslatableSpecification(
            namespace = TranslationNamespace.PUBLISHING,
            element = "An Action [{0}] uses Quick Template [{1}], which does not exist.",
            usageType = StringUsageType.LABEL)
    public static final String RULE_INVALID_QUICK_TEMPLATE = "An Action [{0}] uses Quick Template [{1}], which does not exist.";

    @TranslatableSpecification(
            namespace = TranslationNamespace.PUBLISHING,
            element = "An Action [{0}] uses Email Template with GUID [{1}], which does not exist.",
            usageType = StringUsageType.LABEL)
    public static final String RULE_INVALID_EMAIL_TEMPLATE = "An Action [{0}] uses Email Template with GUID [{1}], which does not exist.";

    @TranslatableSpecification(
            namespace = TranslationNamespace.PUBLISHING,
            element = "An Action [{0}] uses Field [{1}], which does not exist.",
            usageType = StringUsageType.LABEL)
    public static final String RULE_INVALID_FIELD_IN_ACTION = "An Action [{0}] uses Field [{1}], which does not exist.";

    @TranslatableSpecification(
            namespace = TranslationNamespace.PUBLISHING,
            element = "An Action [{0}] uses Field [{1}] in container [{2}] in item [{3}], which does not exist.",
            usageType = StringUsageType.LABEL)
    public static final String RULE_INVALID_FIELD_IN_LINKED_ITEM = "An Action [{0}] uses Field [{1}] in container [{2}] in item [{3}], which does not exist.";

    @TranslatableSpecification(
            namespace = TranslationNamespace.PUBLISHING,
            element = "An Action [{0}] uses a Field [{1}] in linked item with id [{2}]. The linked item cannot be found.",
            usageType = StringUsageType.LABEL)
    public static final String RULE_INVALID_LINKED_ITEM = "An Action [{0}] uses a Field [{1}] in linked item with id [{2}]. The linked item cannot be found.";

    @TranslatableSpecification(
            namespace = TranslationNamespace.PUBLISHING,
            element = "An Action [{0}] uses Recipient Type [{1}], which does not exist.",
            usageType = StringUsageType.LABEL)
    public static final String RULE_INVALID_EMAIL_RECIPIENT_TYPE = "An Action [{0}] uses Recipient Type [{1}], which does not exist.";

    @TranslatableSpecification(
            namespace = TranslationNamespace.PUBLISHING,
            element = "An Action [{0}] uses Email Importance [{1}], which does not exist.",
            usageType = StringUsageType.LABEL)
    public static final String RULE_INVALID_EMAIL_IMPORTANCE = "An Action [{0}] uses Email Importance [{1}], which does not exist.";

    @TranslatableSpecification(
            namespace = TranslationNamespace.PUBLISHING,
            element = "An Action [{0}] uses Exclude Addresses [{1}], which does not exist.",
            usageType = StringUsageType.LABEL)
    public static final String RULE_INVALID_EXCLUDE_ADDRESSES_FLAG = "An Action [{0}] uses Exclude Addresses [{1}], which does not exist.";

    @TranslatableSpecification(
            namespace = TranslationNamespace.PUBLISHING,
            element = "An Action [{0}] uses Primary Email [{1}], which does not exist.",
            usageType = StringUsageType.LABEL)
    public static final String RULE_INVALID_PRIMARY_EMAIL_FLAG = "An Action [{0}] uses Primary Email [{1}], which does not exist.";

    @TranslatableSpecification(
            namespace = TranslationNamespace.PUBLISHING,
            element = "An Action [{0}] uses Secondary Email [{1}], which does not exist.",
            usageType = StringUsageType.LABEL)
    public static final String RULE_INVALID_SECONDARY_EMAIL_FLAG = "An Action [{0}] uses Secondary Email [{1}], which does not exist.";

    @TranslatableSpecification(
            namespace = TranslationNamespace.PUBLISHING,
            element = "An Action [{0}] uses Tertiary Email [{1}], which does not exist.",
            usageType = StringUsageType.LABEL)
    public static final String RULE_INVALID_TERTIARY_EMAIL_FLAG = "An Action [{0}] uses Tertiary Email [{1}], which does not exist.";

    @TranslatableSpecification(
            namespace = TranslationNamespace.PUBLISHING,
            element = "An Action [{0}] uses User Designed Emails [{1}], which does not exist.",
            usageType = StringUsageType.LABEL)
    public static final String RULE_INVALID_USER_DESIGNATED_EMAILS_FLAG = "An Action [{0}] uses User Designed Emails [{1}], which does not exist.";

    @TranslatableSpecification(
            namespace = TranslationNamespace.PUBLISHING,
            element = "An Action [{0}] uses Assignee Field with GUID [{1}], which does not exist.",
            usageType = StringUsageType.LABEL)
    public static final String RULE_INVALID_ASSIGNMENT_FIELD_GUID = "An Action [{0}] uses Assignee Field with GUID [{1}], which does not exist.";

    @TranslatableSpecification(
            namespace = TranslationNamespace.PUBLISHING,
            element = "An Action [{0}] uses Combo Field Value [{1}], which does not exist for Field [{2}].",
            usageType = StringUsageType.LABEL)
    public static final String RULE_INVALID_COMBO_FIELD_VALUE = "An Action [{0}] uses Combo Field Value [{1}], which does not exist for Field [{2}].";

    /**
     * Translated and put in front of the rule's external name to form the error's location name.
     */
    @TranslatableSpecification(
            namespace = TranslationNamespace.PUBLISHING,
            element = "Rule: ",
            usageType = StringUsageType.LABEL)
    public static final String LOCATION_PREFIX = "Rule: ";

    /**
     * Only these exact lowercase strings pass validateBoolean, so "TRUE" or "1" would be reported.
     */
    private static final List<String> BOOLEAN_VALUES = Lists.newArrayList("false", "true");

    /**
     * These fields are private and injected by Spring, so subclasses reach them only through the
     * protected helpers below.
     */
    @Autowired
    private LinkTypeHelper _linkTypeHelper;
    @Autowired
    private RelationshipHelper _relationshipHelper;
    @Autowired
    private ContainerDefinitionService _containerDefinitionService;
    @Autowired
    private RuleOperationStorage _ruleOperationStorage;

    /**
     * Returns an empty list both when the subclass declines the action and when it finds nothing.
     * Otherwise it returns one error per distinct template key, e.g. two unknown fields "a" and
     * "b" under RULE_INVALID_FIELD_IN_ACTION give a single error with params [actionName, "a",
     * "b"], and the template has only {0} and {1}.
     */
    public List<PublishingError> validateAction(RuleActionDefinitionVersion action) {
        if (hasActionValidator(action)) {
            // Every value of every declared argument, flattened in sequence order; a subclass may
            // ignore this list and read the action itself.
            List<String> arguments = getRuleRawArguments(action);
            Multimap<String, String> errors = validateInternal(arguments, action);
            return generatePublishingErrors(errors, action);
        }

        // The shared immutable empty list, so callers must not add to the result.
        return Collections.EMPTY_LIST;
    }

    /**
     * Contract: map each message template to the values that fill its {1}, {2}, and so on; an
     * empty map means the action passed.
     */
    protected abstract Multimap<String, String> validateInternal(List<String> convertedActionArguments, RuleActionDefinitionVersion action);

    /**
     * Returning false skips every check for the action, and validateAction returns no errors.
     */
    protected abstract boolean hasActionValidator(RuleActionDefinitionVersion action);

    /**
     * The first comma-separated token must parse as a link type definition id, e.g. "42,..." gives
     * 42. Any failure, including a null string, records the whole raw string. Otherwise the link
     * type's version must have at least one relationship in the given container, or its external
     * name is recorded.
     */
    protected void validateLink(String rawLinkTypeConfig, ContainerDefinitionVersion container, Multimap<String, String> errors) {

        Long linkTypeDefinitionId;
        try {
            linkTypeDefinitionId = Long.parseLong(rawLinkTypeConfig.split(",")[0]);
        } catch (Throwable th) {
            //unable to parse value from the rawLinkTypeConfig string:
            errors.put(RULE_INVALID_LINK_TYPE, rawLinkTypeConfig);
            return;
        }

        LinkTypeDefinitionVersion link = _linkTypeHelper.getLinkTypeVersionByDefinitionId(linkTypeDefinitionId);
        List<RelationshipInfo> relationshipInfos = getRelationshipInfos(container.getId(), link.getId());
        if (CollectionUtils.isEmpty(relationshipInfos)) {
            //the link Type is not used in this container. Treat as error
            errors.put(RULE_INVALID_LINK_TYPE, link.getExternalName());
        }
    }

    /**
     * Non-numeric ids and ids with neither an active nor a draft item definition both record the
     * raw string as given.
     */
    protected void validateItem(String itemDefinitionId, Multimap<String, String> errors) {
        Long transformedId = TypeConvertionUtils.toLongValueOrNull(itemDefinitionId);
        if (transformedId == null || !isDefinitionVersionExists(transformedId, ItemDefinitionVersion.class)) {
            errors.put(RULE_INVALID_RECORD_TYPE, itemDefinitionId);
        }
    }

    /**
     * The field is looked up by internal name in the parent item of the rule that owns the action.
     */
    protected void validateField(RuleActionDefinitionVersion action, String currentFieldName, Multimap<String, String> errors) {
        RuleDefinitionVersion rule = action.findParentRuleDefinitionVersion();
        ItemDefinitionVersion item = rule.getParentItemDefinitionVersion();
        if (item.findFieldByInternalName(currentFieldName) == null) {
            errors.put(RULE_INVALID_FIELD_IN_ACTION, currentFieldName);
        }
    }

    /**
     * True when an active version of the requested class, or failing that a draft of it, exists
     * for the id, via getDefinitionVersionById.
     */
    protected <T extends DefinitionVersion> boolean isDefinitionVersionExists(Long definitionId, Class<T> definitionVersionCalss) {
        DefinitionVersion version = getDefinitionVersionById(definitionId, definitionVersionCalss);
        return version != null;
    }

    /**
     * Blank GUIDs are not checked. Otherwise the GUID must have an active or a draft version of
     * any definition type, or it is recorded under the given template.
     */
    protected void isDefinitionVersionExists(String definitionGuid, String errorTemplate, Multimap<String, String> errors) {
        if (StringUtils.isNotBlank(definitionGuid)) {
            DefinitionVersion version = findDefinitionVersionByDefinitionGuidAndStatus(definitionGuid, DefinitionVersionStatus.ACTIVE);
            if (version == null) {
                version = findDefinitionVersionByDefinitionGuidAndStatus(definitionGuid, DefinitionVersionStatus.DRAFT);
                if (version == null) {
                    errors.put(errorTemplate, definitionGuid);
                }
            }
        }
    }

    /**
     * Both branches put several values under one key, and those values fill {1}, {2} and so on of
     * the template in the order the Multimap returns them.
     */
    protected void validateLinkedFieldName(Long linkedItemDefId, String linkedFieldInternalName, Multimap<String, String> errors) {
        // Uses the active-then-draft lookup, so a field that exists only in a draft of the linked
        // item still counts as present.
        ItemDefinitionVersion linkedItem = getDefinitionVersionById(linkedItemDefId, ItemDefinitionVersion.class);
        if (linkedItem == null) {
            errors.put(RULE_INVALID_LINKED_ITEM, linkedFieldInternalName);
            errors.put(RULE_INVALID_LINKED_ITEM, linkedItemDefId.toString());
        } else if (linkedItem.findFieldByInternalName(linkedFieldInternalName) == null) {
            errors.put(RULE_INVALID_FIELD_IN_LINKED_ITEM, linkedFieldInternalName);
            errors.put(RULE_INVALID_FIELD_IN_LINKED_ITEM, linkedItem.getContainerDefinitionVersion().getExternalName());
            errors.put(RULE_INVALID_FIELD_IN_LINKED_ITEM, linkedItem.getExternalName());
        }
    }

    /**
     * A null value counts as unset and passes; only non-null values outside "false"/"true" are
     * reported.
     */
    protected void validateBoolean(String value, String errorTemplate, Multimap<String, String> errors) {
        if (value != null && !BOOLEAN_VALUES.contains(value)) {
            errors.put(errorTemplate, value);
        }
    }

    /**
     * Resolves the operation's metadata from the code stored on the action; getRuleRawArguments
     * and generatePublishingErrors both depend on it for the declared arguments and the localized
     * name.
     */
    protected RuleOperation getRuleOperation(RuleActionDefinitionVersion action) {
        return _ruleOperationStorage.getRuleActionByCode(action.getRuleOperation());
    }

    /**
     * Returns null instead of throwing for an unknown name, and also for a null name, which
     * Enum.valueOf rejects; callers test for null.
     */
    protected static <T extends Enum<T>> T getValidEnumElement(Class<T> enumClazz, String name) {
        T element;
        try {
            element = Enum.valueOf(enumClazz, name);
        } catch (Throwable th) {
            element = null;
        }
        return element;
    }

    protected List<RelationshipInfo> getRelationshipInfos(Long containerDefinitionVersionId, Long linkTypeDefinitionVersionId) {
        return _relationshipHelper.getRelationshipInfos(containerDefinitionVersionId, linkTypeDefinitionVersionId);
    }

    /**
     * T is chosen by the caller and the cast is not checked here; isDefinitionVersionExists asks
     * only for DefinitionVersion, so any definition type is accepted.
     */
    protected <T extends DefinitionVersion> T findDefinitionVersionByDefinitionGuidAndStatus(String definitionGuid,
                                                                                             DefinitionVersionStatus status) {
        return (T) _containerDefinitionService.findDefinitionVersionByDefinitionGuidAndStatus(definitionGuid, status);
    }

    /**
     * Pairs declared argument i with the i-th stored argument sorted by sequence and appends every
     * value of each to one flat list. An argument with three values adds three entries, and the
     * boundary between arguments is not kept. The code expects at least as many stored arguments
     * as declared ones.
     */
    private List<String> getRuleRawArguments(RuleActionDefinitionVersion action) {
        List<String> result = Lists.newArrayList();

        List<RuleOrderableDefinitionVersion> arguments = action.findRuleArgumentDefinitionVersionsSortedBySequence();

        RuleOperation ruleOperation = getRuleOperation(action);
        RuleOperationArgument[] storageArguments = ruleOperation.getArguments();
        for (int i = 0; i < storageArguments.length; ++i) {
            RuleArgumentDefinitionVersion ruleArgumentVersion = (RuleArgumentDefinitionVersion) arguments.get(i);

            for (RuleArgumentValueDefinitionVersion ruleArgumentValueDefinitionVersion : ruleArgumentVersion.getRuleArgumentValueDefinitionVersions()) {
                String rawValue = ruleArgumentValueDefinitionVersion.getValue();
                result.add(rawValue);
            }
        }

        return result;
    }

    /**
     * Tries the active version first. If that is missing or of another class, as when the id
     * belongs to a container but an item was asked for, it asks for a draft of the requested
     * class. A DefinitionServiceException from that call is read as not found.
     */
    protected <T extends DefinitionVersion> T getDefinitionVersionById(Long definitionId, Class<T> definitionVersionClass) {
        DefinitionVersion version = _containerDefinitionService.findActiveVersionByDefinitionId(definitionId);
        if (version == null || !definitionVersionClass.isInstance(version)) {
            try {
                version = _containerDefinitionService.getDefinitionVersionByDefinitionIdAndStatus(definitionId, definitionVersionClass,
                        DefinitionVersionStatus.DRAFT);
            } catch (DefinitionServiceException ex) {
                return null;
            }
        }
        return (T) version;
    }

    private List<PublishingError> generatePublishingErrors(Multimap<String, String> errors, RuleActionDefinitionVersion action) {
        if (errors.size() == 0) {
            return Collections.EMPTY_LIST;
        }

        List<PublishingError> result = Lists.newArrayList();

        RuleOperation ruleOperation = getRuleOperation(action);
        String actionName = ruleOperation.getLocalizedName();

        RuleDefinitionVersion rule = action.findParentRuleDefinitionVersion();
        ItemDefinitionVersion item = rule.getParentItemDefinitionVersion();

        // The action name goes in at index 0 so that it fills {0}, e.g. RULE_INVALID_RECORD_TYPE
        // with "17" gives params [name, "17"] and the message "An Action [name] uses Record Type
        // [17], which does not exist."
        for (String key : errors.keySet()) {
            List<String> errorsParams = Lists.newArrayList(errors.get(key));
            errorsParams.add(0, actionName);
            Object[] params = errorsParams.toArray();
            result.add(createPublishingError(item, rule, key, params));
        }

        return result;
    }

    /**
     * Each error is located at the rule through its definition GUID and is attributed to the
     * rule's parent item. The template is translated before formatting, so its placeholders must
     * survive translation.
     */
    private PublishingError createPublishingError(ItemDefinitionVersion item, RuleDefinitionVersion rule, String messageKey,
                                                  Object... params) {
        PublishingError error = new PublishingError(PublishingErrorType.ERROR);
        error.setItemId(item.getId());
        error.setItemName(item.getExternalName());
        error.setLocationIdentifier(rule.getDefinitionGuid());
        error
                .setLocationType(PublishingErrorLocation.RULE);

        String locationPrefix = TranslationHelper.getTranslatedLabel(TranslationNamespace.PUBLISHING, LOCATION_PREFIX);
        error.setLocationName(locationPrefix + rule.getExternalName());

        String localizedMessage = TranslationHelper.getTranslatedLabel(TranslationNamespace.PUBLISHING, messageKey);
        error.setMessage(MessageFormatUtils.format(localizedMessage, params));
        return error;
    }
}
