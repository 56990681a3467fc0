/*
 * Checks every rule of every item in a container definition before publishing, and adds a
 * PublishingError for each problem found instead of stopping at the first one. For each rule,
 * validate runs the work-schedule, trigger and work-target checks. It then walks the rule's
 * conditions recursively and collects the field and option references they hold as
 * ValueToFieldPair entries. These go into two places: one list checked against the item itself,
 * and per-link-type lists for linking conditions, checked against the items reached through that
 * link type. Action validators and the loop detector run after that, and rule-name duplication is
 * checked once per item after all of its rules. Collected references live only in locals of one
 * rule's pass; the only shared state is the injected collaborators.
 */
package com.lorlarix.footprints.business.container.definition.publisher.validator;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lorlarix.footprints.business.container.definition.RelationshipHelper;
import com.lorlarix.footprints.business.rule.RuleAdditionalFieldHelper;
import com.lorlarix.footprints.business.rule.operation.action.validator.ActionValidator;
import com.lorlarix.footprints.business.rule.operation.condition.BaseLinking;
import com.lorlarix.footprints.core.dataaccess.dao.CalendarDao;
import com.lorlarix.footprints.core.definition.LinkTypeHelper;
import com.lorlarix.footprints.core.definition.LinkTypeNameEnum;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.Directionality;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldPermission;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.PublishingError;
import com.lorlarix.footprints.core.domain.business.PublishingErrorLocation;
import com.lorlarix.footprints.core.domain.business.PublishingErrorType;
import com.lorlarix.footprints.core.domain.business.ValueDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.calendar.model.Item;
import com.lorlarix.footprints.core.domain.business.rule.RuleActionDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleArgumentDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleArgumentValueDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleConditionDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleOrderableDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleTrigger;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.rule.MultiselectValuesParser;
import com.lorlarix.footprints.core.rule.RuleLifeCycleFieldsHolder;
import com.lorlarix.footprints.core.rule.RuleOperationStorage;
import com.lorlarix.footprints.core.rule.operation.RuleOperation;
import com.lorlarix.footprints.core.rule.operation.RuleOperationArgument;
import com.lorlarix.footprints.core.rule.operation.argument.AllArgument;
import com.lorlarix.footprints.core.rule.operation.argument.CustomViewArgument;
import com.lorlarix.footprints.core.rule.operation.argument.FieldArgument;
import com.lorlarix.footprints.core.rule.operation.argument.FieldNameArgument;
import com.lorlarix.footprints.core.rule.operation.argument.SpecialFieldArgument;
import com.lorlarix.footprints.core.rule.operation.condition.LinkedItemThatTriggeredRule;
import com.lorlarix.footprints.core.translation.Translatable;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationHelper;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.MessageFormatUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The class is registered as a Spring bean and its collaborators are field-injected, so an
 * instance built with new has every collaborator null.
 */
@Component
public class PublishingValidatorRuleHandler implements PublishingValidatorHandler, Translatable {


    /**
     * Each message constant is both the fallback text and the key passed to
     * TranslationHelper.getTranslatedLabel; the annotation repeats the same text so key and
     * registered element stay identical. Here {2} is the internal name taken from the rule.
     */
    @TranslatableSpecification(namespace = TranslationNamespace.PUBLISHING, element = "A Rule [{0}] in Item [{1}] defines an operation for Field [{2}], which no longer exists in the Item Builder.", usageType = StringUsageType.LABEL)
    public static final String RULE_NON_EXISTENT_FIELD_ERROR = "A Rule [{0}] in Item [{1}] defines an operation for Field [{2}], which no longer exists in the Item Builder.";
    /**
     * Unlike the missing-field message, {2} here is the field's external name and {3} is the raw
     * option string stored in the rule, before it is parsed into values.
     */
    @TranslatableSpecification(namespace = TranslationNamespace.PUBLISHING, element = "A Rule [{0}] in Item [{1}] defines an operation for Field [{2}], which uses an option [{3}], which does not exist.", usageType = StringUsageType.LABEL)
    public static final String RULE_NON_EXISTENT_OPTION_ERROR = "A Rule [{0}] in Item [{1}] defines an operation for Field [{2}], which uses an option [{3}], which does not exist.";
    /**
     * {0} is one comma-separated list of every name repeated within a single item.
     */
    @TranslatableSpecification(namespace = TranslationNamespace.PUBLISHING, element = "There are rules with the same name(s) [{0}] in Item [{1}].", usageType = StringUsageType.LABEL)
    public static final String RULE_SAME_NAME_ERROR = "There are rules with the same name(s) [{0}] in Item [{1}].";

    /**
     * Used both when the link type id cannot be resolved ({1} is the raw id, possibly null) and
     * when the item does not allow the configured side ({1} is the generated link name).
     */
    @TranslatableSpecification(namespace = TranslationNamespace.PUBLISHING, element = "Trigger [{0}] uses Link Type [{1}] which is not configured for the Item.", usageType = StringUsageType.LABEL)
    public static final String RULE_TRIGGER_WITH_INVALID_LINK = "Trigger [{0}] uses Link Type [{1}] which is not configured for the Item.";

    /**
     * Added with type WARNING rather than ERROR, by verifyTriggerAllowedForWorkTarget only.
     */
    @TranslatableSpecification(namespace = TranslationNamespace.PUBLISHING, element = "Trigger [{0}] uses Link Type [{1}] which is no longer supported. The rule will not be fired.", usageType = StringUsageType.LABEL)
    public static final String RULE_TRIGGER_WITH_NOT_ALLOWED_LINK = "Trigger [{0}] uses Link Type [{1}] which is no longer supported. The rule will not be fired.";

    @TranslatableSpecification(namespace = TranslationNamespace.PUBLISHING, element = "Rule is configured to use invalid Work Schedule.", usageType = StringUsageType.LABEL)
    public static final String INVALID_WORK_SCHEDULE = "Rule is configured to use invalid Work Schedule.";

    /**
     * Both are compared as strings against the rule's schedule type in verifyWorkSchedule.
     */
    private static final String SKIPPING_WORK_SCHEDULE_TYPE = "-1";
    private static final String DEFAULT_WORK_SCHEDULE_TYPE = "0";

    private static final Log LOG = LogFactory.getLog();

    /**
     * Maps a stored operation code to its RuleOperation. The argument array of that RuleOperation
     * decides, by position, how each argument version of a condition or action is read.
     */
    @Autowired
    private RuleOperationStorage _ruleOperationStorage;

    /**
     * Splits a stored option string into individual values against the field's possible values, so
     * multiselect options are checked value by value.
     */
    @Autowired
    private MultiselectValuesParser _multiselectValuesParser;

    @Autowired
    private LinkTypeHelper _linkTypeHelper;

    @Autowired
    private RelationshipHelper _relationshipHelper;

    /**
     * Spring injects every ActionValidator bean into this list, and verifyActions runs each of
     * them on every action.
     */
    @Autowired
    private List<ActionValidator> _ruleActionValidators;

    @Autowired
    private RuleInfinityLoopDetector _infiniteLoopDetector;

    /**
     * Looked up by schedule uid to confirm that a rule's configured work schedule exists.
     */
    @Autowired
    private CalendarDao _calendarDao;

    /**
     * Results are only appended to the caller's list. A failed check throws nothing, except
     * whatever verifyActions rethrows; that stops the whole pass and keeps errors already
     * appended.
     */
    @Override
    public void validate(final ContainerDefinitionVersion container, final List<PublishingError> errors) {

        for (ItemDefinitionVersion item : container.findItemDefinitionVersions()) {

            // Read once so the same set drives the per-rule loop and the later name-duplication
            // check.
            Set<RuleDefinitionVersion> rules = item.findRuleDefinitionVersions();

            for (RuleDefinitionVersion ruleVersion : rules) {

                verifyWorkSchedule(item, ruleVersion, errors);
                verifyTriggers(item, ruleVersion, errors);
                verifyTriggerAllowedForWorkTarget(item, ruleVersion, errors);

                // Fresh for each rule. Direct references are checked against this item. The map
                // keys each linking condition's link type, possibly null, to references that are
                // checked against the items reached through that link.
                final List<ValueToFieldPair> fieldValuesReferences = new ArrayList<ValueToFieldPair>();
                final Map<LinkTypeDefinitionVersion, List<ValueToFieldPair>> linkedReferencesMap = Maps.newHashMap();

                final List<RuleConditionDefinitionVersion> conditions = new ArrayList<RuleConditionDefinitionVersion>();
                conditions.addAll(ruleVersion.findRuleConditionDefinitionVersions());

                for (RuleConditionDefinitionVersion ruleOperation : conditions) {
                    collectReferencesFromCondition(ruleOperation, linkedReferencesMap, fieldValuesReferences);
                }

                // The item alone is searched for direct references; wrapping it in a list lets the
                // same method also serve sets of linked items.
                processFieldsAvailability(item, Lists.newArrayList(item), ruleVersion, fieldValuesReferences, errors);
                processLinkedFieldsAvailability(item, linkedReferencesMap, ruleVersion, errors);
                verifyActions(ruleVersion, errors);
                // Runs last for the rule and appends to the same error list.
                _infiniteLoopDetector.evaluateRuleForInfinityLoop(ruleVersion, errors);
            }
            checkForNameDuplication(item, rules, errors);
        }
    }

    // -------------------------------------------------------------------------
    // RULE CONDITION FIELDS
    // -------------------------------------------------------------------------

    private void collectReferencesFromCondition(RuleConditionDefinitionVersion ruleOperation,
            Map<LinkTypeDefinitionVersion, List<ValueToFieldPair>> linkedReferencesMap,
            List<ValueToFieldPair> fieldValuesReferences) {
        // Linking conditions send their references to the per-link-type map; every other condition
        // adds to the list checked against the current item. Both paths recurse into nested
        // conditions found among the arguments.
        if (isLinkingCondition(ruleOperation)) {
            collectFieldReferencesFromLinkingCondition(ruleOperation, linkedReferencesMap);
        } else {
            collectFieldReferencesFromBasicCondition(ruleOperation, fieldValuesReferences, linkedReferencesMap);
        }
    }

    // -------------------------------------------------------------------------
    // RULE LINKING CONDITION FIELDS
    // -------------------------------------------------------------------------

    private void collectFieldReferencesFromLinkingCondition(RuleConditionDefinitionVersion ruleConditionVersion,
            Map<LinkTypeDefinitionVersion, List<ValueToFieldPair>> linkedFieldMap) {

        // A new list per linking condition. Nested non-linking conditions inside it are collected
        // into this list too, so their fields are checked against the linked items rather than the
        // owning item.
        final List<ValueToFieldPair> linkedFieldReferences = Lists.newArrayList();

        // Null when no CustomViewArgument value is found; the null key is still stored and later
        // skipped.
        final LinkTypeDefinitionVersion linkType = findLinkTypeDefinitionVersionFromRule(ruleConditionVersion);

        collectFieldReferencesFromBasicCondition(ruleConditionVersion, linkedFieldReferences, linkedFieldMap);

        // HashMap.put replaces any earlier entry, so when two linking conditions resolve to the
        // same link type only the list of the last one processed stays in the map.
        linkedFieldMap.put(linkType, linkedFieldReferences);
    }

    // -------------------------------------------------------------------------
    // BASIC RULE FIELDS
    // -------------------------------------------------------------------------

    private void collectFieldReferencesFromBasicCondition(RuleActionDefinitionVersion conditionVersion,
            List<ValueToFieldPair> fieldValuesReferences,
            Map<LinkTypeDefinitionVersion, List<ValueToFieldPair>> linkedReferencesMap) {

        // An operation with no configuration setting values adds no references, and its nested
        // conditions are not visited either.
        if (!isConfigurationValuesExists(conditionVersion)) {
            return;
        }

        final RuleOperation storageConditionOrAction = getStorageConditionOrAction(conditionVersion);

        // Storage arguments and definition arguments are matched by index: slot i of the operation
        // describes the i-th argument version in sequence order. The definition therefore needs at
        // least as many sorted argument versions as the operation declares, or get(i) throws.
        final RuleOperationArgument[] storageArguments = storageConditionOrAction.getArguments();

        final List<RuleOrderableDefinitionVersion> ruleArgumentVersions = conditionVersion.findRuleArgumentDefinitionVersionsSortedBySequence();

        // Kept outside the loop so that an option slot pairs with the last field value seen at an
        // earlier slot of this same operation. Example: [FieldArgument "status", AllArgument
        // "Open"] gives ("status" with no option) and then ("Open", "status"). An option slot
        // before any field slot gets a null field and is skipped later.
        String referenceToFieldInternalName = null;
        for (int i = 0; i < storageArguments.length; i++) {

            final RuleOperationArgument storageArgument = storageArguments[i];

            final RuleOrderableDefinitionVersion ruleArgumentVersion = ruleArgumentVersions.get(i);

            // A field slot adds one reference per stored value. If it has several values, the last
            // one becomes the field that later option slots pair with.
            if (isArgumentsRelatedToField(storageArgument, ruleArgumentVersion)) {
                for (RuleArgumentValueDefinitionVersion ruleArgumentValueDefinitionVersion : ((RuleArgumentDefinitionVersion)ruleArgumentVersion).getRuleArgumentValueDefinitionVersions()) {
                    referenceToFieldInternalName = ruleArgumentValueDefinitionVersion.getValue();
                    ValueToFieldPair valueToFieldName = new ValueToFieldPair(null, referenceToFieldInternalName);
                    fieldValuesReferences.add(valueToFieldName);
                }
            }

            // A null storage argument also counts as an option slot, so argument positions the
            // operation does not describe can still add options.
            if (isArgumentsRelatedToComboValue(storageArgument, ruleArgumentVersion)) {
                for (RuleArgumentValueDefinitionVersion ruleArgumentValueDefinitionVersion : ((RuleArgumentDefinitionVersion)ruleArgumentVersion).getRuleArgumentValueDefinitionVersions()) {
                    ValueToFieldPair valueToFieldName =
                            new ValueToFieldPair(ruleArgumentValueDefinitionVersion.getValue(), referenceToFieldInternalName);
                    fieldValuesReferences.add(valueToFieldName);
                }
            }
            // Nested conditions recurse with their own local field-name variable, so a field seen
            // in the parent is never paired with options inside the child.
            if (ruleArgumentVersion instanceof RuleConditionDefinitionVersion) {
                collectReferencesFromCondition((RuleConditionDefinitionVersion)ruleArgumentVersion, linkedReferencesMap, fieldValuesReferences);
            }
        }

    }

    /**
     * The condition test must come first. A RuleConditionDefinitionVersion is accepted where a
     * RuleActionDefinitionVersion is expected, so it could also pass the action test and would
     * then be looked up among actions.
     */
    private RuleOperation getStorageConditionOrAction(RuleOrderableDefinitionVersion conditionOrActionVersion) {
        if (conditionOrActionVersion instanceof RuleConditionDefinitionVersion) {
            RuleConditionDefinitionVersion condition = (RuleConditionDefinitionVersion)conditionOrActionVersion;
            return _ruleOperationStorage.getRuleConditionByCode(condition.getRuleOperation());
        }
        if (conditionOrActionVersion instanceof RuleActionDefinitionVersion) {
            RuleActionDefinitionVersion action = (RuleActionDefinitionVersion)conditionOrActionVersion;
            return _ruleOperationStorage.getRuleActionByCode(action.getRuleOperation());
        }
        // Any other orderable, such as a plain argument version, gets an unchecked exception that
        // ends the whole validate call.
        throw new IllegalArgumentException();
    }

    private void processFieldsAvailability(ItemDefinitionVersion originalItem,
            final Collection<ItemDefinitionVersion> items,
            final RuleDefinitionVersion rule,
            final List<ValueToFieldPair> fieldReferences,
            final List<PublishingError> errors) {
        // Maps are merged across the searched items with putAll, so if two linked items share an
        // internal name, the last item iterated supplies its display name and option list.
        final Map<String, String> fieldInternalNames = Maps.newHashMap();
        final Map<String, List<String>> comboValues = Maps.newHashMap();

        for (ItemDefinitionVersion item : items) {
            fieldInternalNames.putAll(getAllPossibleFieldInternalNames(item));
            comboValues.putAll(getComboValues(item));
        }

        // References to virtual names are dropped before lookup; Collections2.filter returns a
        // live filtered view of the list, not a copy.
        for (ValueToFieldPair pair : filterVirtualFields(fieldReferences)) {
            final String fieldInternalNameUsedInRule = pair.getFieldNameReference();
            final String optionValueUsedInRule = pair.getComboValueNameReference();
            // Happens for option values collected before any field slot in their operation.
            if (fieldInternalNameUsedInRule == null) {
                continue;
            }

            // Built for every reference but added only if a message is set below; with no message
            // the reference counts as valid.
            final PublishingError error = new PublishingError(PublishingErrorType.ERROR);
            error.setItemId(originalItem.getId());
            error.setItemName(originalItem.getExternalName());
            error.setLocationName(rule.getExternalName());
            error.setLocationIdentifier(rule.getDefinitionGuid());
            error.setLocationType(PublishingErrorLocation.RULE);

            String message = null;
            String messagePattern = null;

            // Can be null, for example for special field names that exist only in the name map and
            // not in any item.
            FieldDefinitionVersion fieldDefinitionVersion = findFieldInItemsByInternalName(items, fieldInternalNameUsedInRule);

            // The missing-field test comes first, and the option test runs only for known names.
            // Every SpecialFieldArgument name is preloaded into the map, so special fields never
            // fail this test.
            if (!fieldInternalNames.keySet().contains(fieldInternalNameUsedInRule)) {

                messagePattern = TranslationHelper.getTranslatedLabel(TranslationNamespace.PUBLISHING, RULE_NON_EXISTENT_FIELD_ERROR);
                message = MessageFormatUtils.format(
                        messagePattern,
                        rule.getExternalName(),
                        originalItem.getExternalName(),
                        fieldInternalNameUsedInRule);

            } else if (optionValueUsedInRule != null && comboValues.containsKey(fieldInternalNameUsedInRule)
                    && !comboValues.get(fieldInternalNameUsedInRule).containsAll(_multiselectValuesParser.parseValues(optionValueUsedInRule, fieldDefinitionVersion.getPossibleValues()))) {

                // Reached only for enumeration fields in which at least one parsed option is not
                // accepted. Example: accepted values [Open, Closed, markers, blank]; an option
                // parsed as [Open] passes, but [Open, Pending] fails. The message shows the
                // field's external name and the raw option string.
                final String fieldName = fieldInternalNames.get(pair.getFieldNameReference());
                messagePattern = TranslationHelper.getTranslatedLabel(TranslationNamespace.PUBLISHING, RULE_NON_EXISTENT_OPTION_ERROR);
                message = MessageFormatUtils.format(messagePattern, rule.getExternalName(), originalItem.getExternalName(), fieldName, optionValueUsedInRule);

                error.setType(PublishingErrorType.ERROR);
            }

            // When neither branch set a message, the prebuilt error is discarded; only failures
            // are logged and appended.
            if (StringUtils.isNotEmpty(message)) {
                error.setMessage(message);
                errors.add(error);
                LOG.error(error.getMessage());
            }
        }
    }

    /**
     * For each enumeration field this lists the option strings a rule may use: each possible
     * value's toString, three fixed state markers accepted for every such field, and a blank entry
     * when the field is not REQUIRED. Non-enumeration fields get no entry, so options on them are
     * never checked.
     */
    private Map<String, List<String>> getComboValues(final ItemDefinitionVersion item) {
        final Map<String, List<String>> comboValues = Maps.newHashMap();

        for (FieldDefinitionVersion field : findAllFieldsFromItem(item)) {
            final String fieldInternalName = field.getInternalName();
            if (field.isEnumeration()) {
                // If two fields share an internal name, their options are appended to one list.
                if (!comboValues.containsKey(fieldInternalName)) {
                    comboValues.put(fieldInternalName, Lists.<String>newArrayList());
                }
                for (ValueDefinitionVersion value : field.getPossibleValues()) {
                    comboValues.get(fieldInternalName).add(value.getValue().toString());
                }
                comboValues.get(fieldInternalName).add("_$#APPROVAL_STATE#$_");
                comboValues.get(fieldInternalName).add("_$#REJECTION_STATE#$_");
                comboValues.get(fieldInternalName).add("_$#EXPIRATION_STATE#$_");

                if (field.getFieldPermission() != FieldPermission.REQUIRED) {
                    comboValues.get(fieldInternalName).add("");
                }
            }
        }
        return comboValues;
    }

    /**
     * Keys are internal names and values are external names for messages. Every
     * SpecialFieldArgument constant is preloaded, mapped to its own name, so special fields exist
     * in every item; an item field with the same internal name replaces that display name.
     */
    private Map<String, String> getAllPossibleFieldInternalNames(final ItemDefinitionVersion item) {
        final Map<String, String> fieldInternalNames = new HashMap<String, String>();
        for (SpecialFieldArgument.SpecialField sf : SpecialFieldArgument.SpecialField.values()) {
            fieldInternalNames.put(sf.name(), sf.name());
        }

        for (FieldDefinitionVersion field : findAllFieldsFromItem(item)) {
            fieldInternalNames.put(field.getInternalName(), field.getExternalName());
        }
        return fieldInternalNames;
    }

    private Set<FieldDefinitionVersion> findAllFieldsFromItem(final ItemDefinitionVersion item) {
        return item.findFieldDefinitionVersions();
    }

    /**
     * Excludes null pairs and names that are resolved outside the item's fields: one fixed
     * broadcast name, RuleAdditionalFieldHelper's additional field names, and the life-cycle
     * fields. References to these are never reported as missing.
     */
    private Collection<ValueToFieldPair> filterVirtualFields(List<ValueToFieldPair> fieldReferences) {
        return Collections2.filter(fieldReferences, new Predicate<ValueToFieldPair>() {
            @Override
            public boolean apply(final ValueToFieldPair pair) {
                if (pair == null) {
                    return false;
                }

                if ("BROADCAST_GLOBAL_TICKET_ALERT".equals(pair.getFieldNameReference())) {
                    return false;
                }

                if (RuleAdditionalFieldHelper.getAdditionalFieldsNames().contains(pair.getFieldNameReference())) {
                    return false;
                }

                if (RuleLifeCycleFieldsHolder.FIELDS.contains(pair.getFieldNameReference())) {
                    return false;
                }

                return true;
            }
        });
    }

    /**
     * True only for a FieldArgument or FieldNameArgument slot whose definition is a
     * RuleArgumentDefinitionVersion with at least one configuration value. The caller's cast
     * relies on this type test.
     */
    private boolean isArgumentsRelatedToField(RuleOperationArgument storageArgument,
            RuleOrderableDefinitionVersion ruleOrderableVersion) {

        if (!(storageArgument instanceof FieldArgument) && !(storageArgument instanceof FieldNameArgument)) {
            return false;
        }

        if (!(ruleOrderableVersion instanceof RuleArgumentDefinitionVersion)) {
            return false;
        }

        if (isConfigurationValuesExists(ruleOrderableVersion)) {
            return true;
        }

        return false;
    }

    /**
     * Same definition-type and configuration tests as isArgumentsRelatedToField, but for option
     * slots: a null storage argument or an AllArgument qualifies.
     */
    private boolean isArgumentsRelatedToComboValue(RuleOperationArgument storageArgument,
            RuleOrderableDefinitionVersion ruleOrderableVersion) {

        if (storageArgument != null && !(storageArgument instanceof AllArgument)) {
            return false;
        }

        if (!(ruleOrderableVersion instanceof RuleArgumentDefinitionVersion)) {
            return false;
        }

        if (isConfigurationValuesExists(ruleOrderableVersion)) {
            return true;
        }

        return false;
    }

    /**
     * Serves as the gate both for whole operations and for single argument slots.
     */
    private boolean isConfigurationValuesExists(DefinitionVersion definitionVersion) {
        return !definitionVersion.getConfigurationSettingValues().isEmpty();
    }

    /**
     * Works on external names only. The first use of a name goes into allNames and any later use
     * into duplicateNames, so a name used three times is listed once. Example: rules A, B, A, A
     * give {A}. At most one error is added per item.
     */
    private void checkForNameDuplication(ItemDefinitionVersion item, Set<RuleDefinitionVersion> rules, final List<PublishingError> errors) {
        Set<String> allNames = new HashSet<String>(rules.size());
        Set<String> duplicateNames = new HashSet<String>(rules.size());

        for (RuleDefinitionVersion rule : rules) {
            if (allNames.contains(rule.getExternalName())) {
                duplicateNames.add(rule.getExternalName());
            } else {
                allNames.add(rule.getExternalName());
            }
        }

        if (!duplicateNames.isEmpty()) {
            final PublishingError error = new PublishingError(PublishingErrorType.ERROR);
            final String messagePattern = TranslationHelper.getTranslatedLabel(TranslationNamespace.PUBLISHING, RULE_SAME_NAME_ERROR);
            // Joined with ", " in HashSet iteration order, which is unspecified.
            StringBuilder nameList = new StringBuilder();
            Iterator<String> nameIterator = duplicateNames.iterator();
            while(nameIterator.hasNext()) {
                nameList.append(nameIterator.next());
                if (nameIterator.hasNext()) {
                    nameList.append(", ");
                }
            }
            String message = MessageFormatUtils.format(messagePattern, nameList.toString(), item.getExternalName());

            error.setItemId(item.getId());
            error.setItemName(item.getExternalName());
            error.setMessage(message);
            error.setLocationName(item.getExternalName());
            error.setLocationType(PublishingErrorLocation.RULE);
            // Unlike per-rule errors, the location identifier is the item id, because no single
            // rule is blamed.
            error.setLocationIdentifier(item.getId().toString());

            errors.add(error);

            LOG.error(error.getMessage());
        }
    }

    private void processLinkedFieldsAvailability(ItemDefinitionVersion item,
            Map<LinkTypeDefinitionVersion, List<ValueToFieldPair>> linkedFieldMap,
            RuleDefinitionVersion rule,
            List<PublishingError> errors) {
        for (Map.Entry<LinkTypeDefinitionVersion, List<ValueToFieldPair>> entry : linkedFieldMap.entrySet()) {
            // A linking condition without a resolvable link type has no associated items to check.
            if (entry.getKey() == null) {
                continue;
            }
            // If the link type reaches no items, the merged maps hold only special field names, so
            // every non-virtual, non-special field reference from that condition is reported as
            // missing. Errors still name the current item.
            Set<ItemDefinitionVersion> associatedItems = _relationshipHelper.findAssociatedItemVersionsByLinkType(item.getId(), entry.getKey().getId());
            processFieldsAvailability(item, associatedItems, rule, entry.getValue(), errors);
        }
    }

    /**
     * Takes the first stored value of the first CustomViewArgument slot and parses the text before
     * its first comma as a definition id; for example "42,x" looks up 42. A non-numeric prefix
     * throws NumberFormatException out of validate. Non-linking operations and slots with no
     * values give null.
     */
    private LinkTypeDefinitionVersion findLinkTypeDefinitionVersionFromRule(RuleActionDefinitionVersion ruleCondition) {
        if (isLinkingCondition(ruleCondition)) {
            List<RuleOrderableDefinitionVersion> ruleArgumentVersions = ruleCondition.findRuleArgumentDefinitionVersionsSortedBySequence();
            RuleOperation storageCondition = getStorageConditionOrAction(ruleCondition);
            RuleOperationArgument[] storageArguments = storageCondition.getArguments();

            for (int i = 0; i < storageArguments.length; i++) {
                RuleOperationArgument storageArgument = storageArguments[i];
                if (storageArgument instanceof CustomViewArgument) {
                    RuleOrderableDefinitionVersion ruleArgumentVersion = ruleArgumentVersions.get(i);
                    for (RuleArgumentValueDefinitionVersion ruleArgumentValueDefinitionVersion : ((RuleArgumentDefinitionVersion)ruleArgumentVersion)
                            .getRuleArgumentValueDefinitionVersions()) {
                        String rawLinkTypeValue = ruleArgumentValueDefinitionVersion.getValue();
                        Long linkTypeDefinitionVersionId = Long.parseLong(rawLinkTypeValue.split(",")[0]);
                        return _linkTypeHelper.getLinkTypeVersionByDefinitionId(linkTypeDefinitionVersionId);
                    }
                }
            }
        }
        return null;
    }

    private boolean isLinkingCondition(RuleActionDefinitionVersion ruleOperation) {
        RuleOperation condition = getStorageConditionOrAction(ruleOperation);

        // The linking decision comes from the stored operation's type, not from the definition:
        // any BaseLinking operation or LinkedItemThatTriggeredRule.
        if (condition instanceof BaseLinking || condition instanceof LinkedItemThatTriggeredRule) {
            return true;
        }

        return false;
    }

    /**
     * Returns the first match in the collection's iteration order, or null when no item has the
     * field.
     */
    private FieldDefinitionVersion findFieldInItemsByInternalName(Collection<ItemDefinitionVersion> items, String fieldInternalNameUsedInRule) {
        for (ItemDefinitionVersion item : items) {
            FieldDefinitionVersion fieldDefinitionVersion = item.findFieldByInternalName(fieldInternalNameUsedInRule);
            if (fieldDefinitionVersion != null) {
                return fieldDefinitionVersion;
            }
        }
        return null;
    }

    /**
     * Verify whether each action is valid.
     *
     * @param ruleDefinitionVersion   A RuleDefinitionVersion to evaluate.
     * @param errors List of errors to be populated.
     */
    void verifyActions(final RuleDefinitionVersion ruleDefinitionVersion, final List<PublishingError> errors) {

        // Every action goes to every validator, and each validator's returned errors are appended
        // in order.
        final Set<RuleActionDefinitionVersion> actions = ruleDefinitionVersion.findRuleActionDefinitionVersions();

        try {
            for (final RuleActionDefinitionVersion action : actions) {
                for (final ActionValidator validator : _ruleActionValidators) {
                    errors.addAll(validator.validateAction(action));
                }
            }
        } catch (Throwable th) {
            // The failure is logged with context and rethrown unchanged, so validate aborts.
            // Errors already appended stay in the caller's list.
            LOG.error(th, "Rule Action validation was not completed");
            throw th;
        }
    }

    void verifyWorkSchedule(final ItemDefinitionVersion item, final RuleDefinitionVersion rule, final List<PublishingError> errors) {
        String scheduleUid = rule.getScheduleType();
        // skip validation for the skipping and the default work schedule types
        if (StringUtils.isNotBlank(scheduleUid) && !(SKIPPING_WORK_SCHEDULE_TYPE.equals(scheduleUid)) && !(DEFAULT_WORK_SCHEDULE_TYPE.equals(scheduleUid))) {
            // Any other non-blank uid must resolve to a calendar item; when it does not, exactly
            // one error is added for the rule.
            Item itemByUid = _calendarDao.findItemByUid(scheduleUid);
            if (itemByUid == null) {
                errors.add(
                        createPublishingError(PublishingErrorType.ERROR, item, rule, INVALID_WORK_SCHEDULE));
            }
        }
    }

    void verifyTriggers(final ItemDefinitionVersion item, final RuleDefinitionVersion ruleDefinitionVersion, final List<PublishingError> errors) {

        // Only the three linked-item triggers are checked, each reading its own type and side
        // options from the rule; every other trigger is skipped by the default branch's continue.
        final Set<RuleTrigger> triggers = ruleDefinitionVersion.getTriggers();

        for (RuleTrigger trigger : triggers) {

            Long linkTypeId;
            Long linkSide;

            switch (trigger) {
                case ON_LINKED_CREATE:
                    linkTypeId = ruleDefinitionVersion.getFireOnLinkedItemCreatedRelationTypeOption();
                    linkSide = ruleDefinitionVersion.getFireOnLinkedItemCreatedRelationSideOption();
                    break;
                case ON_LINKED_UPDATE:
                    linkTypeId = ruleDefinitionVersion.getFireOnLinkedItemUpdatedRelationTypeOption();
                    linkSide = ruleDefinitionVersion.getFireOnLinkedItemUpdatedRelationSideOption();
                    break;
                case ON_LINKED_DELETE:
                    linkTypeId = ruleDefinitionVersion.getFireOnLinkedItemDeletedRelationTypeOption();
                    linkSide = ruleDefinitionVersion.getFireOnLinkedItemDeletedRelationSideOption();
                    break;
                default:
                    continue;
            }

            LinkTypeDefinitionVersion linkTypeVersion = null;

            // A null type option skips the lookup and is reported with null as the link type
            // parameter.
            if (linkTypeId != null) {
                linkTypeVersion = _linkTypeHelper.getLinkTypeVersionByDefinitionId(linkTypeId);
            }

            // Computed before the resolvability test but used only when the link type resolved.
            final Directionality configuredDirectionality = Directionality.getByOrdinal(linkSide);

            if (linkTypeVersion == null) {

                errors.add(createPublishingError(PublishingErrorType.ERROR, item, ruleDefinitionVersion, RULE_TRIGGER_WITH_INVALID_LINK, trigger.getName(), linkTypeId));

            } else if (isInvalidLinkConfiguration(item, linkTypeVersion, configuredDirectionality)) {

                // For a side mismatch, the message shows the generated link name rather than the
                // raw id.
                final String linkTypeName = _relationshipHelper.generateLinkName(linkTypeVersion, configuredDirectionality);

                errors.add(createPublishingError(PublishingErrorType.ERROR, item, ruleDefinitionVersion, RULE_TRIGGER_WITH_INVALID_LINK, trigger.getName(), linkTypeName));
            }
        }
    }

    void verifyTriggerAllowedForWorkTarget(final ItemDefinitionVersion item, final RuleDefinitionVersion ruleDefinitionVersion, final List<PublishingError> errors) {
        // Applies only to items whose definition subtype is named WORK_TARGET. Only the
        // linked-update option is compared with the work-target-to-service-level-target link; the
        // create and delete options are not.
        if ("WORK_TARGET".equals(item.getDefinition().getDefinitionSubtype().getName())) {
            final Long linkTypeIdInRule = ruleDefinitionVersion.getFireOnLinkedItemUpdatedRelationTypeOption();
            final Long linkTypeIdForWtToSlt = _linkTypeHelper.getID(LinkTypeNameEnum.WORK_TARGET_TO_SERVICE_LEVEL_TARGET);

            if (linkTypeIdInRule != null && linkTypeIdInRule.equals(linkTypeIdForWtToSlt)) {
                final Long linkSide = ruleDefinitionVersion.getFireOnLinkedItemUpdatedRelationSideOption();
                final LinkTypeDefinitionVersion linkTypeDefinitionVersion = _linkTypeHelper.getLinkTypeVersionByDefinitionId(linkTypeIdInRule);
                final Directionality configuredDirectionality = Directionality.getByOrdinal(linkSide);
                final String linkTypeName = _relationshipHelper.generateLinkName(linkTypeDefinitionVersion, configuredDirectionality);
                // Triggers is a set, so at most one warning is added, and only when
                // ON_LINKED_UPDATE is among the rule's triggers.
                ruleDefinitionVersion.getTriggers().stream().filter(RuleTrigger.ON_LINKED_UPDATE::equals).forEach(
                    ruleTrigger -> errors.add(
                        createPublishingError(PublishingErrorType.WARNING, item, ruleDefinitionVersion, RULE_TRIGGER_WITH_NOT_ALLOWED_LINK, ruleTrigger.getName(), linkTypeName)));
            }
        }
    }

    /**
     * Example outcomes: an allowed set of exactly {UNDIRECTED} accepts any configured side; a set
     * containing the configured side accepts. A null or empty set is invalid, and so is a set
     * lacking the configured side. CollectionUtils.isEmpty treats null as empty.
     */
    private boolean isInvalidLinkConfiguration(final ItemDefinitionVersion item, final LinkTypeDefinitionVersion linkTypeVersion, final Directionality configuredDirectionality) {
        final Set<Directionality> allowedDirectionalities = _relationshipHelper.getDirectionalityByItemAndLinkType(item, linkTypeVersion);

        if (CollectionUtils.isEmpty(allowedDirectionalities)) {
            return true;
        }

        // an undirected-only link accepts any configured side
        if (allowedDirectionalities.size() == 1 && allowedDirectionalities.contains(Directionality.UNDIRECTED)) {
            return false;
        }

        if (allowedDirectionalities.contains(configuredDirectionality)) {
            return false;
        }

        return true;
    }

    /**
     * Used by the trigger and schedule checks. Unlike the field checks, the location name is
     * prefixed with a translated "Rule: " label and the translated pattern is filled from params.
     */
    private PublishingError createPublishingError(PublishingErrorType type, ItemDefinitionVersion item, RuleDefinitionVersion rule, String messageKey, Object... params) {
        final PublishingError error = new PublishingError(type);
        error.setItemId(item.getId());
        error.setItemName(item.getExternalName());
        error.setLocationIdentifier(rule.getDefinitionGuid());
        error.setLocationType(PublishingErrorLocation.RULE);
        final String locationPrefix = TranslationHelper.getTranslatedLabel(TranslationNamespace.PUBLISHING, "Rule: ");
        error.setLocationName(locationPrefix + rule.getExternalName());
        final String localizedMessage = TranslationHelper.getTranslatedLabel(TranslationNamespace.PUBLISHING, messageKey);
        error.setMessage(MessageFormatUtils.format(localizedMessage, params));
        return error;
    }

    /**
     * One reference collected from a condition. Field-only references have a null option; option
     * references carry the last field name seen before them in their operation, which can be null.
     */
    private class ValueToFieldPair {

        private final String _comboValueNameReference;

        private final String _fieldNameReference;

        ValueToFieldPair(String comboValueNameReference, String fieldNameReference) {
            _comboValueNameReference = comboValueNameReference;
            _fieldNameReference = fieldNameReference;
        }

        public String getComboValueNameReference() {
            return _comboValueNameReference;
        }

        public String getFieldNameReference() {
            return _fieldNameReference;
        }

    }

}
