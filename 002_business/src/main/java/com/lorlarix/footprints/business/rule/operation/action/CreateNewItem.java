/*
 * Implements a rule action that, when a rule fires on a record, copies it into a record of a
 * chosen type, copies and links it, or builds a record from a quick template with or without a
 * link, handing each result to the rule execution holder instead of saving it here. When a rule is
 * built, preprocessArguments checks that the configured link type, record type and quick template
 * definitions can be found. At run time, run reads the same positional arguments, skips records a
 * rule just created and global links that do not fit the record, and uses a per-context activation
 * counter so each combination fires once per record. createNewDynamicItem then picks one of five
 * creation paths from the creation option, the quick template and the linked record option.
 */
package com.lorlarix.footprints.business.rule.operation.action;

import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.definition.QuickTemplateHelper;
import com.lorlarix.footprints.business.container.dynamicitem.AggregateDynamicItemBuilder;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.business.container.dynamicitem.DynamicItemsMatchingResult;
import com.lorlarix.footprints.core.definition.LinkTypeHelper;
import com.lorlarix.footprints.core.definition.LinkTypeNameEnum;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.audittrail.DynamicItemAuditType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.Directionality;
import com.lorlarix.footprints.core.domain.business.GlobalItemField;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.QuickTemplateDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleExecutionScope;
import com.lorlarix.footprints.core.domain.business.rule.RuleTrigger;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.rule.AggregateDynamicItemRuleContext;
import com.lorlarix.footprints.core.rule.RuleExecutionHolder;
import com.lorlarix.footprints.core.rule.RuleOperationMetadata;
import com.lorlarix.footprints.core.rule.RuleServiceErrorCode;
import com.lorlarix.footprints.core.rule.RuleServiceException;
import com.lorlarix.footprints.core.rule.operation.RuleActionGroup;
import com.lorlarix.footprints.core.rule.operation.RuleOperationArgument;
import com.lorlarix.footprints.core.rule.operation.RuleOperationOrder;
import com.lorlarix.footprints.core.rule.operation.action.BaseRuleAction;
import com.lorlarix.footprints.core.rule.operation.argument.CustomViewArgument;
import com.lorlarix.footprints.core.rule.operation.argument.DroolsContextArgument;
import com.lorlarix.footprints.core.rule.operation.argument.EnumArgument;
import com.lorlarix.footprints.core.rule.operation.argument.RuleDefinitionGuidArgument;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;
import com.lorlarix.footprints.infrastructure.utility.common.TypeConvertionUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This action performs copy record, copy record and link records, create from
 * quick template and link records.
 *
 * With the "Linked Record" argument the user chooses whether a record created
 * from a quick template is linked to the original record or not. If the record
 * is not linked, fields marked as inheritable are still copied to the created
 * record.
 */
@Component
public class CreateNewItem extends BaseRuleAction {

	private static final Log LOG = LogFactory.getLog();

	/**
	 * Serves both as the translation element of the operation label and as the prefix of the
	 * activation counter key built in run.
	 */
	private static final String RULE_OPERATION_CODE = "createNewItem";

	@TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_CODE, usageType = StringUsageType.LABEL)
	private static final String RULE_OPERATION_NAME = "Create new record";

	@TranslatableSpecification(namespace = TranslationNamespace.RULES, element = "RULE_OPERATION_ARGUMENT_CREATE_AND_LINK", usageType = StringUsageType.LABEL)
	private static final String RULE_OPERATION_ARGUMENT_CREATE_AND_LINK = "Create and link";
	/**
	 * Each _KEY constant repeats the translation element of the label above it and is the key the
	 * matching argument is registered under in RULE_OPERATION_ARGUMENTS.
	 */
	private static final String RULE_OPERATION_ARGUMENT_CREATE_AND_LINK_KEY = "RULE_OPERATION_ARGUMENT_CREATE_AND_LINK";

	@TranslatableSpecification(namespace = TranslationNamespace.RULES, element = "RULE_OPERATION_ARGUMENT_RECORD_TYPE", usageType = StringUsageType.LABEL)
	private static final String RULE_OPERATION_ARGUMENT_RECORD_TYPE = "Record Type";
	private static final String RULE_OPERATION_ARGUMENT_RECORD_TYPE_KEY = "RULE_OPERATION_ARGUMENT_RECORD_TYPE";

	@TranslatableSpecification(namespace = TranslationNamespace.RULES, element = "RULE_OPERATION_ARGUMENT_QUICK_TEMPLATE", usageType = StringUsageType.LABEL)
	private static final String RULE_OPERATION_ARGUMENT_QUICK_TEMPLATE = "Quick template";
	private static final String RULE_OPERATION_ARGUMENT_QUICK_TEMPLATE_KEY = "RULE_OPERATION_ARGUMENT_QUICK_TEMPLATE";

	@TranslatableSpecification(namespace = TranslationNamespace.RULES, element = "RULE_OPERATION_ARGUMENT_LINKED_RECORD", usageType = StringUsageType.LABEL)
	private static final String RULE_OPERATION_ARGUMENT_LINKED_RECORD = "Linked Record";
	private static final String RULE_OPERATION_ARGUMENT_LINKED_RECORD_KEY = "RULE_OPERATION_ARGUMENT_LINKED_RECORD";

	/**
	 * Argument order is positional: the ARGUMENT_INDEX_* constants below must match these slots,
	 * and run rejects any value array whose length differs from this one, so adding or moving an
	 * argument means updating both.
	 */
	private static final RuleOperationArgument[] RULE_OPERATION_ARGUMENTS = {
			new CustomViewArgument(RULE_OPERATION_ARGUMENT_CREATE_AND_LINK_KEY, "FP.view.rulebuilder.ItemLinkTypeSelector", true, true),
			new CustomViewArgument(RULE_OPERATION_ARGUMENT_RECORD_TYPE_KEY, "FP.view.rulebuilder.actions.ItemDefinitionArgument", true, true),
			new CustomViewArgument(RULE_OPERATION_ARGUMENT_QUICK_TEMPLATE_KEY, "FP.view.rulebuilder.actions.QuickTemplateArgument", true, true),
			new EnumArgument(RULE_OPERATION_ARGUMENT_LINKED_RECORD_KEY, CreateLinkedRecordOptions.class,
					new CreateLinkedRecordOptions[] { CreateLinkedRecordOptions.BOTH, CreateLinkedRecordOptions.LINKED_ONLY }),
			new RuleDefinitionGuidArgument(),
			new DroolsContextArgument() };

	/**
	 * Slot 5, the Drools context argument, has no index constant because no method here reads it.
	 */
	public static final int ARGUMENT_INDEX_LINK_TYPE = 0;
	public static final int ARGUMENT_INDEX_ITEM_DEFINITION = 1;
	public static final int ARGUMENT_INDEX_QUICK_TEMPLATE_DEFINITION = 2;
	public static final int ARGUMENT_INDEX_LINKED_RECORD_OPTION = 3;
	public static final int ARGUMENT_INDEX_RULE_GUID = 4;

	@Autowired
	private ContainerDefinitionService _containerDefinitionService;

	@Autowired
	private ContainerDynamicItemService _containerDynamicItemService;

	/**
	 * Applies the link between the original and the new record in both linking paths.
	 */
	@Autowired
	private RuleSearchAndLinkProcessor _ruleLinkHelper;

	/**
	 * Resolves the link type version from a definition ID at run time.
	 */
	@Autowired
	private LinkTypeHelper _linkTypeHelper;

	/**
	 * Copies inheritable fields from the original record into records built from a quick template.
	 */
	@Autowired
	private QuickTemplateHelper _quickTemplateHelper;

	public CreateNewItem() {
		super(RULE_OPERATION_CODE, RULE_OPERATION_NAME);
		// The order value places this action among the other rule operations.
		setOrder(RuleOperationOrder.CREATE_NEW_ITEM);
	}

	@Override
	public RuleOperationArgument[] getAllArguments() {
		// Returns a copy so callers cannot reorder or replace entries of the shared static array;
		// the argument objects themselves are still shared.
		return Arrays.copyOf(RULE_OPERATION_ARGUMENTS, RULE_OPERATION_ARGUMENTS.length);
	}

	/**
	 * Runs when the rule is built and only validates: it returns the values unchanged and throws
	 * RULE_UNABLE_BUILD if a referenced definition cannot be found.
	 */
	protected Object[] preprocessArguments(Object[] argumentsValues, RuleOperationMetadata ruleOperationMetadata) {
		NopUtils.unused(ruleOperationMetadata);
		Long linkTypeDefinitionId = null;
		String linkTypeRaw = getArgument(ARGUMENT_INDEX_LINK_TYPE, argumentsValues, String.class);
		if (linkTypeRaw != null) {
			// The link type value may hold "definitionId,directionOrdinal"; only the part before
			// the first comma is an ID, so "12,1" is checked as definition 12.
			linkTypeRaw = linkTypeRaw.split(",")[0];
			linkTypeDefinitionId = TypeConvertionUtils.toLongValueOrNull(linkTypeRaw);
		}

		if (linkTypeDefinitionId != null) {
			DefinitionVersion linkDefinitionVersion = _containerDefinitionService.findActiveVersionByDefinitionId(linkTypeDefinitionId);
			// Unlike the checks below, a link type must have an active version; a draft alone does
			// not pass.
			if (linkDefinitionVersion == null || !(linkDefinitionVersion instanceof LinkTypeDefinitionVersion)) {
				throw new RuleServiceException(RuleServiceErrorCode.RULE_UNABLE_BUILD, "Illegal argument of CreateNewItem operation: "
						+ "linkDefinitionVersion is not found by ID " + linkTypeDefinitionId);
			}
		}

		// The record type is mandatory: a null or non-numeric value becomes null and
		// isDefinitionVersionExists returns false for null, so the rule cannot be built.
		Long itemDefinitionId = TypeConvertionUtils.toLongValueOrNull(getArgument(ARGUMENT_INDEX_ITEM_DEFINITION, argumentsValues, String.class));
		if (!isDefinitionVersionExists(itemDefinitionId, ItemDefinitionVersion.class)) {
			throw new RuleServiceException(RuleServiceErrorCode.RULE_UNABLE_BUILD, "Illegal argument of CreateNewItem operation: "
					+ "itemDefinitionVersion is not found by ID " + itemDefinitionId);
		}

		// The quick template is optional and checked only when it parses to a number.
		Long quickTemplateDefinitionId = TypeConvertionUtils
				.toLongValueOrNull(getArgument(ARGUMENT_INDEX_QUICK_TEMPLATE_DEFINITION, argumentsValues, String.class));
		if (quickTemplateDefinitionId != null) {
			if (!isDefinitionVersionExists(quickTemplateDefinitionId, QuickTemplateDefinitionVersion.class)) {
				throw new RuleServiceException(RuleServiceErrorCode.RULE_UNABLE_BUILD, "Illegal argument of CreateNewItem operation: "
						+ "quickTemplateDefinitionVersion is not found by ID " + quickTemplateDefinitionId);
			}
		}
		return argumentsValues;
	}
	/**
	 * Accepts a definition whose active version is of the given subclass, and otherwise falls back
	 * to a draft version, so a rule can reference a definition that has not been published yet; a
	 * null ID is never accepted.
	 */
	private <T extends DefinitionVersion> boolean isDefinitionVersionExists(Long definitionId, Class<T> definitionSubclass) {
		if (definitionId == null) {
			return false;
		}
		DefinitionVersion activeDefinitionVersion = _containerDefinitionService.findActiveVersionByDefinitionId(definitionId);
		if (activeDefinitionVersion != null && definitionSubclass.isInstance(activeDefinitionVersion)) {
			return true;
		} else {
			DefinitionVersion definitionVersion = _containerDefinitionService.findDefinitionVersionByDefinitionIdAndStatus(definitionId,
					definitionSubclass, DefinitionVersionStatus.DRAFT);
			return definitionVersion != null && definitionSubclass.isInstance(definitionVersion);
		}
	}

	/**
	 * Reads the arguments again rather than reusing preprocessArguments, so the same comma format
	 * and null handling apply here.
	 */
	public void run(AggregateDynamicItemRuleContext versionedDynamicItemRuleContext, Object[] argumentsValues) {

		Validate.notNull(argumentsValues);
		// Fails fast if the caller passed a value array that does not line up with
		// RULE_OPERATION_ARGUMENTS.
		Validate.isTrue(argumentsValues.length == RULE_OPERATION_ARGUMENTS.length);

		// The skip below applies only while the context is processing updated or created items; on
		// other passes a rule-created record can still trigger this action.
		AggregateDynamicItem processedDynamicItem = versionedDynamicItemRuleContext.getNewDynamicItem();
		// do not run the action for items that were just created by a rule
		if (versionedDynamicItemRuleContext.getProcessingOfUpdatedOrCreatedItems() && processedDynamicItem.getJustCreatedByRule()) {
			return;
		}

		// by default we performing simple create
		CreateNewActionOptions creationOption = CreateNewActionOptions.CREATE;

		Long linkTypeDefinitionId = null;
		Long linkTypeDefinitionVersionId = null;
		Directionality directionality = null;
		// A link type turns the creation into CREATE_AND_LINK; the optional part after the comma
		// is passed to Directionality.getByOrdinal, and without it directionality stays null.
		String linkTypeRaw = getArgument(ARGUMENT_INDEX_LINK_TYPE, argumentsValues, String.class);
		if (linkTypeRaw != null) {

			String[] linkConfig = linkTypeRaw.split(",");
			linkTypeDefinitionId = TypeConvertionUtils.toLongValueOrNull(linkConfig[0]);
			LinkTypeDefinitionVersion link = _linkTypeHelper.getLinkTypeVersionByDefinitionId(linkTypeDefinitionId);
			linkTypeDefinitionVersionId = link.getId();
			if (linkConfig.length > 1) {
				directionality = Directionality.getByOrdinal(TypeConvertionUtils.toLongValueOrNull(linkConfig[1]));
			}
			creationOption = CreateNewActionOptions.CREATE_AND_LINK;
			// Checked after the link type is resolved because applicability depends on the link
			// type name and on whether the current record is global.
			if (isNotApplicable(link, directionality, processedDynamicItem, versionedDynamicItemRuleContext.getItemDefinitionVersion())) {
				return;
			}

		}

		Long itemDefinitionId = TypeConvertionUtils.toLongValueOrNull(getArgument(ARGUMENT_INDEX_ITEM_DEFINITION, argumentsValues, String.class));
		Long quickTemplateDefinitionId = TypeConvertionUtils
				.toLongValueOrNull(getArgument(ARGUMENT_INDEX_QUICK_TEMPLATE_DEFINITION, argumentsValues, String.class));

		// a missing linked record option is treated as LINKED_ONLY; the option
		// is only used when creating from a quick template
		CreateLinkedRecordOptions linkOption = getArgument(ARGUMENT_INDEX_LINKED_RECORD_OPTION, argumentsValues, CreateLinkedRecordOptions.class);
		if (linkOption == null) {
			linkOption = CreateLinkedRecordOptions.LINKED_ONLY;
		}

		// The rule GUID is later resolved to a rule definition ID on the original record type and
		// passed to the link helper.
		String ruleGuid = getArgument(ARGUMENT_INDEX_RULE_GUID, argumentsValues, String.class);

		RuleExecutionHolder executionHolder = versionedDynamicItemRuleContext.getRuleExecutionHolder();

		// The key combines the operation code, record ID, link type definition ID, creation
		// option, record type and quick template, for example
		// createNewItem_55_12_CREATE_AND_LINK_7_null for record 55, link type 12, record type 7
		// and no template; null IDs appear as the text null.
		long count = versionedDynamicItemRuleContext.getUserBasedRulesActivationCounters().get(RULE_OPERATION_CODE + "_" + versionedDynamicItemRuleContext.getNewDynamicItem().getId() + "_" + linkTypeDefinitionId + "_" + creationOption + "_" + itemDefinitionId + "_" + quickTemplateDefinitionId)
				.getAndIncrement();
		// getAndIncrement returns the value before incrementing, so only the first activation with
		// this key in the counters' lifetime creates a record and later ones fall through without
		// effect.
		if (count == 0) {

			createNewItemWithGivenRelationshipDefinition(executionHolder, processedDynamicItem, linkTypeDefinitionVersionId, creationOption,
					itemDefinitionId, quickTemplateDefinitionId, linkOption, versionedDynamicItemRuleContext.getItemDefinitionVersion(),
					directionality, versionedDynamicItemRuleContext, ruleGuid);
			// These debug lines are written after the creation call, so they appear only if it
			// returned without throwing.
			LOG.debug("======================================================");
			LOG.debug("Creating new item");
			LOG.debug("======================================================");

			// Marks the context changed only when a record was actually queued, not when the
			// counter suppressed the run.
			versionedDynamicItemRuleContext.markStateChanged();
		}
	}

	/**
	 * Resolves the active definition versions on both sides before delegating; the record type ID
	 * is unboxed to a primitive long here, which relies on preprocessArguments having rejected a
	 * null record type.
	 */
	private void createNewItemWithGivenRelationshipDefinition(RuleExecutionHolder ruleExecutionHolder, AggregateDynamicItem originalDynamicItem,
			Long linkTypeDefinitionVersionId, CreateNewActionOptions option, long itemDefinitionId, Long quickTemplateDefinitionId,
			CreateLinkedRecordOptions linkOption, ItemDefinitionVersion originalItemVersion, Directionality directionality,
			AggregateDynamicItemRuleContext versionedDynamicItemRuleContext, String ruleGuid) {

		ItemDefinitionVersion activeItemVersionForTemplate = (ItemDefinitionVersion) _containerDefinitionService
				.findActiveVersionByDefinitionId(itemDefinitionId);
		// The original record's definition is re-read as its active version, so field mapping and
		// rule lookup use the active version rather than the one carried by the context.
		ItemDefinitionVersion activeOriginalItemVersion = (ItemDefinitionVersion) _containerDefinitionService
				.findActiveVersionByDefinitionId(originalItemVersion.getItemDefinitionId());

		// The GUID identifies the rule within the original record type's active version and is
		// turned into that version's rule definition ID.
		Long ruleDefinitionId =  activeOriginalItemVersion.findRuleDefinitionIdByDefinitionGuid(ruleGuid);
		createNewDynamicItem(ruleExecutionHolder, activeItemVersionForTemplate, originalDynamicItem, quickTemplateDefinitionId, option,
				linkTypeDefinitionVersionId, linkOption, activeOriginalItemVersion, directionality, versionedDynamicItemRuleContext, ruleDefinitionId);

	}

	/**
	 * Dispatch table: with a quick template, CREATE plus BOTH updates the original, CREATE plus
	 * LINKED_ONLY builds an unlinked record and CREATE_AND_LINK builds and links one, ignoring the
	 * linked record option; without a template, CREATE copies the original and CREATE_AND_LINK
	 * copies and links it.
	 */
	void createNewDynamicItem(RuleExecutionHolder executionHolder, ItemDefinitionVersion activeItemVersionForTemplate,
			AggregateDynamicItem originalDynamicItem, Long quickTemplateDefinitionId, CreateNewActionOptions option,
			Long linkTypeDefinitionVersionId, CreateLinkedRecordOptions linkOption, ItemDefinitionVersion originalItemVersion, Directionality directionality,
			AggregateDynamicItemRuleContext versionedDynamicItemRuleContext, Long ruleDefinitionId) {
		if (quickTemplateDefinitionId != null) {
			// The cast assumes the active version exists and is a quick template, which
			// preprocessArguments checked when the rule was built.
			QuickTemplateDefinitionVersion activeQuickTemplate = (QuickTemplateDefinitionVersion) _containerDefinitionService
					.findActiveVersionByDefinitionId(quickTemplateDefinitionId);
			switch (option) {
			case CREATE:
				switch (linkOption) {
				case BOTH:
					createLinkedRecords(executionHolder, originalDynamicItem, activeQuickTemplate);
					break;
				case LINKED_ONLY:
					createNotLinked(executionHolder, originalItemVersion, originalDynamicItem, activeQuickTemplate);
					break;
				default:
					throw new IllegalStateException("Create New Item Action: option is not supported " + linkOption);
				}
				break;
			case CREATE_AND_LINK:
				createAndLink(executionHolder, originalDynamicItem, originalItemVersion, activeQuickTemplate, linkTypeDefinitionVersionId,
						directionality, versionedDynamicItemRuleContext, ruleDefinitionId);
				break;
			default:
				throw new IllegalStateException("Create New Item Action: option is not supported " + option);
			}
		} else {
			switch (option) {
			case CREATE:
				createSimpleDynamicItem(executionHolder, originalDynamicItem, originalItemVersion, activeItemVersionForTemplate);
				break;

			case CREATE_AND_LINK:
				createSimpleDynamicItemAndLink(executionHolder, originalDynamicItem, originalItemVersion, activeItemVersionForTemplate,
						linkTypeDefinitionVersionId, directionality, versionedDynamicItemRuleContext, ruleDefinitionId);
				break;
			default:
				throw new IllegalStateException("Create New Item Action: option is not supported " + option);
			}
		}
	}

	/**
	 * Copies the original record into the target type through the service's default-field-value
	 * variant, without any link.
	 */
	private void createSimpleDynamicItem(RuleExecutionHolder ruleExecutionHolder, AggregateDynamicItem originalDynamicItem,
			ItemDefinitionVersion originalItemDefinitionVersion, ItemDefinitionVersion activeItemVersionForTemplate) {

		DynamicItemsMatchingResult result = _containerDynamicItemService.buildDynamicItemFromExistingWithDefaultFieldValues(
				originalDynamicItem, originalItemDefinitionVersion, activeItemVersionForTemplate);
		AggregateDynamicItem targetDynamicItem = result.getTargetDynamicItem();
		// Marked new so the holder treats it as a record to create rather than an update.
		targetDynamicItem.setIsNew(true);
		// to prevent processing of such a child item by the same rule
		targetDynamicItem.setJustCreatedByRule(true);
		// Queued with the source record ID and both definition version IDs, skipping all
		// validation and firing ON_COPY, so copy rules can see where the record came from.
		ruleExecutionHolder.addUpdatedAggregateDynamicItem(targetDynamicItem, originalDynamicItem.getId(), originalItemDefinitionVersion.getId(),
				activeItemVersionForTemplate.getId(), RuleExecutionScope.NO_ANY_VALIDATION, RuleTrigger.ON_COPY,
				DynamicItemAuditType.CREATE_NEW_ITEM);
	}

	/**
	 * Unlike createSimpleDynamicItem, the copy uses buildDynamicItemFromExisting, the variant
	 * without default field values, and is linked to the original before it is queued.
	 */
	private void createSimpleDynamicItemAndLink(RuleExecutionHolder ruleExecutionHolder, AggregateDynamicItem originalItem,
			ItemDefinitionVersion originalItemDefinitionVersion, ItemDefinitionVersion activeItemDefinitionVersion, Long linkTypeDefinitionVersionId,
			Directionality directionality, AggregateDynamicItemRuleContext versionedDynamicItemRuleContext, Long ruleDefinitionId) {

		DynamicItemsMatchingResult result = _containerDynamicItemService.buildDynamicItemFromExisting(originalItem, originalItemDefinitionVersion,
				activeItemDefinitionVersion);
		AggregateDynamicItem targetDynamicItem = result.getTargetDynamicItem();
		targetDynamicItem.setIsNew(true);
		// to prevent processing of such a child item by the same rule
		targetDynamicItem.setJustCreatedByRule(true);

		// Links are set up on the in-memory records before the new record is queued, so the holder
		// receives it already linked.
		_ruleLinkHelper.updateLinks(originalItem, targetDynamicItem, originalItemDefinitionVersion, activeItemDefinitionVersion,
				linkTypeDefinitionVersionId, directionality, ruleDefinitionId);
		// Asks the context to recalculate because a new link now exists on the original record.
		versionedDynamicItemRuleContext.getIsRecalcNeeded().set(Boolean.TRUE);
		ruleExecutionHolder.addUpdatedAggregateDynamicItem(targetDynamicItem, originalItem.getId(), originalItemDefinitionVersion.getId(),
				activeItemDefinitionVersion.getId(), RuleExecutionScope.NO_ANY_VALIDATION, RuleTrigger.ON_COPY,
				DynamicItemAuditType.CREATE_NEW_ITEM);
	}

	/**
	 * Returns a fresh map on each call with both the general and approval groups set to false, so
	 * callers may change it freely.
	 */
	public Map<RuleActionGroup, Boolean> getGroupDefaultValueMap() {
		Map<RuleActionGroup, Boolean> result = new HashMap<RuleActionGroup, Boolean>();
		result.put(RuleActionGroup.GENERAL, false);
		result.put(RuleActionGroup.APPROVAL, false);
		return result;
	}

	/**
	 * The target record type argument plays no part here: the new record's type is the quick
	 * template's parent definition version.
	 */
	private void createAndLink(RuleExecutionHolder ruleExecutionHolder, AggregateDynamicItem originalItem,
			ItemDefinitionVersion originalItemVersion, QuickTemplateDefinitionVersion activeQuickTempalte, Long linkTypeDefinitionVersionId,
			Directionality directionality, AggregateDynamicItemRuleContext versionedDynamicItemRuleContext, Long ruleDefinitionId) {

		ItemDefinitionVersion parentItemDefinitionVersion = (ItemDefinitionVersion) activeQuickTempalte.getParentDefinitionVersion();

		AggregateDynamicItemBuilder builder = new AggregateDynamicItemBuilder();
		builder.quickTempalteId(activeQuickTempalte.getId());

		// Built empty from the template's parent type with the template ID attached; field values
		// come only from the builder and the inherited fields copied below.
		AggregateDynamicItem aggregateDynamicItem = builder.build(parentItemDefinitionVersion, Collections.EMPTY_MAP, true);
		aggregateDynamicItem.setIsNew(true);
		// to prevent processing of such a child item by the same rule
		aggregateDynamicItem.setJustCreatedByRule(true);

		// Inheritable fields of the original are copied before linking, so the link helper and
		// later rules see the inherited values.
		_quickTemplateHelper.processInheritedFields(originalItemVersion, originalItem, activeQuickTempalte, aggregateDynamicItem);

		_ruleLinkHelper.updateLinks(originalItem, aggregateDynamicItem, originalItemVersion, parentItemDefinitionVersion, linkTypeDefinitionVersionId,
				directionality, ruleDefinitionId);
		versionedDynamicItemRuleContext.getIsRecalcNeeded().set(Boolean.TRUE);
		// Queued as a creation that skips mandatory field checks and fires ON_CREATE, with no
		// source record IDs since this is not a copy.
		ruleExecutionHolder.addUpdatedAggregateDynamicItem(aggregateDynamicItem, RuleExecutionScope.NO_MANDATORY_FIELDS, RuleTrigger.ON_CREATE,
				DynamicItemAuditType.CREATE_NEW_ITEM);
	}

	/**
	 * Builds a record from the template the same way as createAndLink but adds no link and does
	 * not ask for a recalculation.
	 */
	private void createNotLinked(RuleExecutionHolder ruleExecutionHolder, ItemDefinitionVersion originalItemVersion, AggregateDynamicItem originalItem,
			QuickTemplateDefinitionVersion activeQuickTemplate) {

		ItemDefinitionVersion parentItemDefinitionVersion = (ItemDefinitionVersion) activeQuickTemplate.getParentDefinitionVersion();

		AggregateDynamicItemBuilder builder = new AggregateDynamicItemBuilder();
		builder.quickTempalteId(activeQuickTemplate.getId());
		AggregateDynamicItem aggregateDynamicItem = builder.build(parentItemDefinitionVersion, Collections.EMPTY_MAP, true);
		aggregateDynamicItem.setIsNew(true);
		// to prevent processing of such a child item by the same rule
		aggregateDynamicItem.setJustCreatedByRule(true);

		_quickTemplateHelper.processInheritedFields(originalItemVersion, originalItem, activeQuickTemplate, aggregateDynamicItem);

		// Unlike createAndLink, the template version itself is passed to the holder and the audit
		// type names creation from a template.
		ruleExecutionHolder.addUpdatedAggregateDynamicItem(aggregateDynamicItem, RuleExecutionScope.NO_MANDATORY_FIELDS, RuleTrigger.ON_CREATE,
				activeQuickTemplate, DynamicItemAuditType.CREATE_NEW_ITEM_FROM_TEMPLATE);

	}

	/**
	 * Builds no record: it sets the quick template ID on the original record and queues the
	 * original as an update firing ON_UPDATE.
	 */
	private void createLinkedRecords(RuleExecutionHolder ruleExecutionHolder, AggregateDynamicItem originalItem,
			QuickTemplateDefinitionVersion activeQuickTempalte) {

		originalItem.setQuickTemplateId(activeQuickTempalte.getId());
		ruleExecutionHolder.addUpdatedAggregateDynamicItem(originalItem, RuleExecutionScope.NO_MANDATORY_FIELDS, RuleTrigger.ON_UPDATE,
				DynamicItemAuditType.CREATE_NEW_ITEM);

	}

	/**
	 * Returns null for a null slot; a non-null value of the wrong type makes Validate.isTrue throw
	 * IllegalArgumentException instead of a ClassCastException in the caller.
	 */
	private <T> T getArgument(int index, Object[] argumentsValues, Class<T> clazz) {
		if (argumentsValues[index] != null) {
			Validate.isTrue(clazz.isInstance(argumentsValues[index]));
			return clazz.cast(argumentsValues[index]);
		}
		return null;
	}
	/**
	 * Returns true when run should skip the record; only the global link type can make an action
	 * inapplicable, and any other link type always returns false.
	 */
	private boolean isNotApplicable(LinkTypeDefinitionVersion link, Directionality directionality, AggregateDynamicItem item,
			ItemDefinitionVersion version) {
		// a global link applies to non-global items only when directed from node 2
		// to node 1, and to global items otherwise
		if (LinkTypeNameEnum.GLOBAL_LINK.getInternalName().equals(link.getInternalName())) {
			boolean global = GlobalItemField.isItemGlobal(item, version);
			// A null directionality counts as any direction other than node 2 to node 1, so a
			// global link configured without a direction only applies to global records.
			if (directionality != null && directionality == Directionality.NODE2_TO_NODE1) {
				if (global) {
					return true;
				}
			} else {
				if (!global) {
					return true;
				}
			}
		}

		return false;
	}
}
