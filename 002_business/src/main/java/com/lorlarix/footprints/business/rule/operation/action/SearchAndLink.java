/*
 * Links the current record to existing records that match a search condition, as a rule action
 * that runs unless the context is processing updated or created items. `run` reads a positional
 * argument array and checks that a global link fits the configured direction. It then calls
 * `searchLinked`, which gets a query condition from `fillFieldValues`, caps the result count by
 * linking method, runs the search and returns matched internal items. Each match then goes through
 * `linkDynamicItems`, which flags the context for recalculation. Externally sourced targets are
 * also created and linked inside `searchLinked`. The `ARGUMENT_INDEX_*` constants must stay
 * aligned with the order of `RULE_OPERATION_ARGUMENTS`.
 */
package com.lorlarix.footprints.business.rule.operation.action;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.definition.RelationshipHelper;
import com.lorlarix.footprints.business.container.helper.LinkProcessorHelper;
import com.lorlarix.footprints.business.container.search.ContainerSearchService;
import com.lorlarix.footprints.core.definition.LinkTypeNameEnum;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.Directionality;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.GlobalItemField;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.RelationshipDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.core.domain.business.usermanagement.SystemProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.rule.AggregateDynamicItemRuleContext;
import com.lorlarix.footprints.core.rule.UpdatedAggregateDynamicItem;
import com.lorlarix.footprints.core.rule.operation.RuleActionGroup;
import com.lorlarix.footprints.core.rule.operation.RuleOperationArgument;
import com.lorlarix.footprints.core.rule.operation.RuleOperationOrder;
import com.lorlarix.footprints.core.rule.operation.action.BaseRuleAction;
import com.lorlarix.footprints.core.rule.operation.argument.CustomViewArgument;
import com.lorlarix.footprints.core.rule.operation.argument.DroolsContextArgument;
import com.lorlarix.footprints.core.rule.operation.argument.EnumArgument;
import com.lorlarix.footprints.core.rule.operation.argument.FieldNameArgument;
import com.lorlarix.footprints.core.rule.operation.argument.RuleDefinitionGuidArgument;
import com.lorlarix.footprints.core.search.SearchResult;
import com.lorlarix.footprints.core.search.query.FieldQueryConditionInfo;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.TypeConvertionUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Registered as a Spring bean, so the services below are injected rather than constructed, and the
 * action is available wherever rule operations are looked up by their code.
 */
@Component
public class SearchAndLink extends BaseRuleAction {

	private static final Log LOG = LogFactory.getLog();
	/**
	 * Serves both as the operation code given to the base class and as the translation element for
	 * the operation's display name.
	 */
	public static final String RULE_OPERATION_CODE = "searchAndLink";

	@TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_CODE, usageType = StringUsageType.LABEL)
	private static final String RULE_OPERATION_NAME = "Link Existing Record";

	/**
	 * Each translatable label is paired with a _KEY constant that holds the same element string
	 * and is used as the argument key in the argument array, so renaming one without the other
	 * breaks the pairing.
	 */
	@TranslatableSpecification(namespace = TranslationNamespace.RULES, element = "RULE_OPERATION_ARGUMENT_LINK_TYPE_2", usageType = StringUsageType.LABEL)
	private static final String RULE_OPERATION_ARGUMENT_LINK_TYPE = "Link type";

	private static final String RULE_OPERATION_ARGUMENT_LINK_TYPE_KEY = "RULE_OPERATION_ARGUMENT_LINK_TYPE_2";

	@TranslatableSpecification(namespace = TranslationNamespace.RULES, element = "RULE_OPERATION_ARGUMENT_TARGET_RECORD_TYPE", usageType = StringUsageType.LABEL)
	private static final String RULE_OPERATION_ARGUMENT_RECORD_TYPE = "Target Record Type";

	private static final String RULE_OPERATION_ARGUMENT_RECORD_TYPE_KEY = "RULE_OPERATION_ARGUMENT_TARGET_RECORD_TYPE";

	@TranslatableSpecification(namespace = TranslationNamespace.RULES, element = "RULE_OPERATION_ARGUMENT_FIELD_IN_CURRENT_ITEM", usageType = StringUsageType.LABEL)
	private static final String RULE_OPERATION_ARGUMENT_FIELD_IN_CURRENT_ITEM = "Field in this record";

	private static final String RULE_OPERATION_ARGUMENT_FIELD_IN_CURRENT_ITEM_KEY = "RULE_OPERATION_ARGUMENT_FIELD_IN_CURRENT_ITEM";

	@TranslatableSpecification(namespace = TranslationNamespace.RULES, element = "RULE_OPERATION_ARGUMENT_FIELD_IN_TARGET_ITEM", usageType = StringUsageType.LABEL)
	private static final String RULE_OPERATION_ARGUMENT_FIELD_IN_TARGET_ITEM = "Field in linked record";

	private static final String RULE_OPERATION_ARGUMENT_FIELD_IN_TARGET_ITEM_KEY = "RULE_OPERATION_ARGUMENT_FIELD_IN_TARGET_ITEM";

	@TranslatableSpecification(namespace = TranslationNamespace.RULES, element = "RULE_OPERATION_ARGUMENT_SEARCH_OPTIONS", usageType = StringUsageType.LABEL)
	private static final String RULE_OPERATION_ARGUMENT_SEARCH_OPTIONS = "Condition";

	private static final String RULE_OPERATION_ARGUMENT_SEARCH_OPTIONS_KEY = "RULE_OPERATION_ARGUMENT_SEARCH_OPTIONS";

	@TranslatableSpecification(namespace = TranslationNamespace.RULES, element = "RULE_OPERATION_ARGUMENT_LINKING_OPTIONS", usageType = StringUsageType.LABEL)
	private static final String RULE_OPERATION_ARGUMENT_LINKING_OPTIONS = "What to do if multiple records are found";

	private static final String RULE_OPERATION_ARGUMENT_LINKING_OPTIONS_KEY = "RULE_OPERATION_ARGUMENT_LINKING_OPTIONS";

	/**
	 * Argument definitions in positional order; run reads the value array by the ARGUMENT_INDEX_*
	 * constants and requires it to have exactly this many entries (ten). Position 2 is the target
	 * record's field to match, position 3 chooses record fields or user attributes, position 4
	 * picks the user attribute, position 5 names the current record's field, and the trailing
	 * Drools context entry has no index constant and is never read here.
	 */
	private static final RuleOperationArgument[] RULE_OPERATION_ARGUMENTS = {
			new CustomViewArgument(RULE_OPERATION_ARGUMENT_LINK_TYPE_KEY, "FP.view.rulebuilder.ItemLinkTypeSelector", true, true),
			new CustomViewArgument(RULE_OPERATION_ARGUMENT_RECORD_TYPE_KEY,
					"FP.view.rulebuilder.actions.ItemDefinitionArgument", true, true),
			new FieldNameArgument(RULE_OPERATION_ARGUMENT_FIELD_IN_TARGET_ITEM_KEY, true),
			new EnumArgument(RULE_OPERATION_ARGUMENT_FIELD_IN_CURRENT_ITEM_KEY, SearchAndLinkBasedOnOptions.class, SearchAndLinkBasedOnOptions.RECORD_FIELDS, SearchAndLinkBasedOnOptions.USER_ATTRIBUTES),
			new EnumArgument("", SearchAndLinkUserAttributeOptions.class, SearchAndLinkUserAttributeOptions.USER_ID, SearchAndLinkUserAttributeOptions.USER_NAME, SearchAndLinkUserAttributeOptions.PRIMARY_EMAIL),
			new FieldNameArgument("", true),
			new EnumArgument(RULE_OPERATION_ARGUMENT_SEARCH_OPTIONS_KEY, SearchAndLinkMatchingOperatorOptions.class, SearchAndLinkMatchingOperatorOptions.EQUAL_TO, SearchAndLinkMatchingOperatorOptions.BEGIN_WITH, SearchAndLinkMatchingOperatorOptions.CONTAIN),
			new EnumArgument(RULE_OPERATION_ARGUMENT_LINKING_OPTIONS_KEY, SearchAndLinkLinkingMethodOptions.class, SearchAndLinkLinkingMethodOptions.FIRST_FOUND, SearchAndLinkLinkingMethodOptions.ALL),
			new RuleDefinitionGuidArgument(),
			new DroolsContextArgument() };

	/**
	 * Indices into both RULE_OPERATION_ARGUMENTS and the values passed to run; reordering the
	 * array requires updating these constants to match.
	 */
	public static final int ARGUMENT_INDEX_LINK_TYPE = 0;

	public static final int ARGUMENT_INDEX_ITEM_DEFINITION = 1;

	public static final int ARGUMENT_INDEX_FIELD_LINKED = 2;

	public static final int ARGUMENT_INDEX_BASE_ON_OPTION = 3;

	public static final int ARGUMENT_INDEX_USER_ATTRS = 4;

	public static final int ARGUMENT_INDEX_FIELD_CURRENT = 5;

	public static final int ARGUMENT_INDEX_SEARCH_OPERATOR = 6;

	public static final int ARGUMENT_INDEX_LINKING_GRANULARITY = 7;

	public static final int ARGUMENT_INDEX_RULE_GUID = 8;

	@Autowired
	private ContainerDefinitionService _containerDefinitionService;

	@Autowired
	private ContainerSearchService _queryExecutor;

	@Autowired
	private UserManagementService _userManagementService;

	/**
	 * Does the heavy lifting after the search: extracting result ids, creating external items and
	 * links, resolving internal items and writing the link itself.
	 */
	@Autowired
	private RuleSearchAndLinkProcessor _searchAndLinkProcessor;

	@Autowired
	private LinkProcessorHelper _linkProcessorHelper;

	/**
	 * Supplies the associated item versions of a definition and, when none is configured, the
	 * direction between two definitions for a link type.
	 */
	@Autowired
	private RelationshipHelper _relationshipHelper;

	public SearchAndLink() {
		super(RULE_OPERATION_CODE, RULE_OPERATION_NAME);
		// Places this action in the CREATE_NEW_ITEM slot of the rule operation ordering.
		setOrder(RuleOperationOrder.CREATE_NEW_ITEM);
	}

	@Override
	public RuleOperationArgument[] getAllArguments() {
		// Returns a shallow copy so callers cannot replace slots in the shared static array; the
		// argument objects themselves are still shared.
		return Arrays.copyOf(RULE_OPERATION_ARGUMENTS, RULE_OPERATION_ARGUMENTS.length);
	}

	@Override
	public void run(final AggregateDynamicItemRuleContext versionedDynamicItemRuleContext, final Object[] argumentsValues) {
		Validate.notNull(argumentsValues);
		// A null array makes Validate throw NullPointerException, and a wrong length throws
		// IllegalArgumentException, before any argument is read.
		Validate.isTrue(argumentsValues.length == RULE_OPERATION_ARGUMENTS.length);
		// Returns without searching or linking, and leaves the context untouched, when the context
		// reports that it is processing updated or created items.
		if (versionedDynamicItemRuleContext.getProcessingOfUpdatedOrCreatedItems()) {
			return;
		}
		// Stays 0 when no link type argument is supplied, and that value is then used for the
		// active-version lookup.
		Long linkTypeId = 0L;
		Directionality linkDirectionality = null;

		// Link type argument is "<linkTypeId>[,<directionality ordinal>]"
		String linkTypeRaw = getArgument(ARGUMENT_INDEX_LINK_TYPE, argumentsValues, String.class);
		if (linkTypeRaw != null) {
			// For example "42,1" gives link type id 42 and the directionality with ordinal 1,
			// while "42" leaves directionality null so direction is later resolved per pair in
			// linkDynamicItems and the global check in isRuleApplicable is skipped.
			String[] linkConfig = linkTypeRaw.split(",");
			linkTypeId = TypeConvertionUtils.toLongValueOrNull(linkConfig[0]);
			if (linkConfig.length > 1) {
				linkDirectionality = Directionality.getByOrdinal(TypeConvertionUtils.toLongValueOrNull(linkConfig[1]));
			}
		}

		Long itemDefinitionId = TypeConvertionUtils.toLongValueOrNull(getArgument(ARGUMENT_INDEX_ITEM_DEFINITION, argumentsValues, String.class));
		SearchAndLinkBasedOnOptions linkOption = getArgument(ARGUMENT_INDEX_BASE_ON_OPTION, argumentsValues, SearchAndLinkBasedOnOptions.class);
		SearchAndLinkUserAttributeOptions userAttrs = getArgument(ARGUMENT_INDEX_USER_ATTRS, argumentsValues,
				SearchAndLinkUserAttributeOptions.class);
		String leftFieldName = getArgument(ARGUMENT_INDEX_FIELD_LINKED, argumentsValues, String.class);
		String rightFieldName = getArgument(ARGUMENT_INDEX_FIELD_CURRENT, argumentsValues, String.class);
		SearchAndLinkMatchingOperatorOptions matchingOperator = getArgument(ARGUMENT_INDEX_SEARCH_OPERATOR, argumentsValues,
			SearchAndLinkMatchingOperatorOptions.class);
		SearchAndLinkLinkingMethodOptions linkingMethod = getArgument(ARGUMENT_INDEX_LINKING_GRANULARITY, argumentsValues,
			SearchAndLinkLinkingMethodOptions.class);
		String ruleGuid = getArgument(ARGUMENT_INDEX_RULE_GUID, argumentsValues, String.class);

		AggregateDynamicItem currentDynamicItem = versionedDynamicItemRuleContext.getNewDynamicItem();
		LinkTypeDefinitionVersion linkTypeVersion = _containerDefinitionService.findActiveVersionByDefinitionId(linkTypeId);

		ItemDefinitionVersion currentItemDefinitionVersion = _containerDefinitionService
				.findActiveVersionByDefinitionId(currentDynamicItem.getDefinitionId());
		// Only a global link with an explicit direction can fail here; every other combination
		// proceeds to the search.
		if (!isRuleApplicable(currentItemDefinitionVersion, currentDynamicItem, linkTypeVersion, linkDirectionality)) {
			debugMessage(linkDirectionality, linkTypeVersion);
			return;
		}


		// Translates the rule's GUID into the rule definition id of the current definition
		// version, which is passed on to both link creation and external item creation.
		Long ruleDefinitionId = currentItemDefinitionVersion.findRuleDefinitionIdByDefinitionGuid(ruleGuid);

		ItemDefinitionVersion linkedItemDefinitionVersion = _containerDefinitionService
				.findActiveVersionByDefinitionId(itemDefinitionId);

		if (LOG.isDebugEnabled()) {
			LOG.debug("SearchAndLink. For dynamic item with definitionId = {0}, id = {1}",
				new Object[] { currentDynamicItem.getDefinitionId(), currentDynamicItem.getId() });
		}

		Collection<AggregateDynamicItem> matchedObjects = searchLinked(currentDynamicItem, versionedDynamicItemRuleContext,
				currentItemDefinitionVersion, linkedItemDefinitionVersion, linkTypeVersion, linkDirectionality, linkOption,
				userAttrs, leftFieldName, rightFieldName, matchingOperator, linkingMethod, ruleDefinitionId);

		// Each match is linked separately, so with ALL every found record gets its own link; an
		// empty result links nothing.
		for (AggregateDynamicItem linkedItem : matchedObjects) {
			linkDynamicItems(versionedDynamicItemRuleContext, currentDynamicItem, linkedItem, currentItemDefinitionVersion,
					linkedItemDefinitionVersion, linkTypeVersion, linkDirectionality, ruleDefinitionId);
		}

		LOG.debug("======================================================");
		LOG.debug("Link between objects Creating new item");
		LOG.debug("======================================================");
	}

	/**
	 * Logs only; it is called just before run returns for a non-applicable item.
	 */
	private void debugMessage(Directionality linkDirectionality, LinkTypeDefinitionVersion linkTypeVersion) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("Do not execute action, because current item is not an applicable node for link: {0} and direction = {1}",
					new Object[] { linkTypeVersion.getInternalName(), linkDirectionality });
		}
	}

	/**
	 * When no directionality was configured, derives it from the two definitions and the link type
	 * before writing the link. Every call sets the recalculation flag and marks the context
	 * changed, so even one link triggers recalculation.
	 */
	private void linkDynamicItems(AggregateDynamicItemRuleContext versionedDynamicItemRuleContext,
			AggregateDynamicItem currentDynamicItem,
			AggregateDynamicItem linkedItem, ItemDefinitionVersion currentItemDefinitionVersion,
			ItemDefinitionVersion linkedItemDefinitionVersion,
			LinkTypeDefinitionVersion linkTypeVersion, Directionality directionality, Long ruleDefinitionId) {
		Directionality dir = directionality;
		if (dir == null) {
			dir = _relationshipHelper.getDirectionBetweenItems(currentItemDefinitionVersion, linkedItemDefinitionVersion,
					linkTypeVersion);
		}
		_searchAndLinkProcessor.updateLinks(currentDynamicItem, linkedItem, currentItemDefinitionVersion, linkedItemDefinitionVersion, linkTypeVersion.getId(),
				dir, ruleDefinitionId);
		versionedDynamicItemRuleContext.getIsRecalcNeeded().set(true);
		versionedDynamicItemRuleContext.markStateChanged();
	}

	/**
	 * Resolves which target definition versions are reachable through the link type, builds the
	 * condition, runs a limited search and returns the internal matches. It returns early with an
	 * empty list, skipping the search and external handling, when no condition can be built.
	 */
	@SuppressWarnings("squid:S00107")
	private Collection<AggregateDynamicItem> searchLinked(AggregateDynamicItem originalDynamicItem,
			AggregateDynamicItemRuleContext versionedDynamicItemRuleContext,
			ItemDefinitionVersion sourceItemDefinitionVersion,
			ItemDefinitionVersion targetItemDefinitionVersion,
			LinkTypeDefinitionVersion linkTypeVersion,
			Directionality direction,
			SearchAndLinkBasedOnOptions linkOption,
			SearchAndLinkUserAttributeOptions userAttrs, String leftFieldName,
			String rightFieldName, SearchAndLinkMatchingOperatorOptions matchingOperator,
			SearchAndLinkLinkingMethodOptions linkingMethod, Long ruleDefinitionId) {

		List<AggregateDynamicItem> dynamicItemList = Lists.newArrayList();
		Map<RelationshipDefinitionVersion, Collection<ItemDefinitionVersion>> associatedRelations =
				versionedDynamicItemRuleContext.getAssociatedItemVersions();

		// Associated relations are cached on the context. They are computed only when absent or
		// empty, and are stored before the emptiness check, so an empty result is cached and then
		// causes an IllegalArgumentException.
		if (associatedRelations == null || associatedRelations.isEmpty()) {
			Multimap<RelationshipDefinitionVersion, ItemDefinitionVersion> associatedItemVersions =
					_relationshipHelper.findAssociatedItemVersions(sourceItemDefinitionVersion);
			associatedRelations = associatedItemVersions.asMap();
			versionedDynamicItemRuleContext.setAssociatedItemVersions(associatedRelations);
			if (associatedItemVersions.isEmpty()) {
				throw new IllegalArgumentException("associatedRelations cannot be null inside the Rule");
			}
		}

		// Keeps, for each relationship using this link type, only the first associated version
		// whose definition matches the target definition. The break limits each relationship to
		// one version, and the set removes duplicates across relationships.
		Set<ItemDefinitionVersion> associatedItems = Sets.newHashSet();
		for (Map.Entry<RelationshipDefinitionVersion, Collection<ItemDefinitionVersion>> association : associatedRelations.entrySet()) {
			if (association.getKey().getLinkTypeDefinitionVersionId().equals(linkTypeVersion.getId())) {
				for (ItemDefinitionVersion item : association.getValue()) {
					if (item.getDefinition().getId().equals(targetItemDefinitionVersion.getDefinition().getId())) {
						associatedItems.add(item);
						break;
					}
				}
			}
		}

		List<FieldQueryConditionInfo> fieldValues = fillFieldValues(originalDynamicItem, linkOption, userAttrs, leftFieldName,
				rightFieldName, matchingOperator, sourceItemDefinitionVersion, versionedDynamicItemRuleContext);
		if (CollectionUtils.isEmpty(fieldValues)) {
			return dynamicItemList;
		}
		// Example: FIRST_FOUND gives 1, ALL gives -1.
		int checkedLimit = fillLimit(linkingMethod);

		// The current item's id and the filtered associated versions constrain the search to
		// linkable targets through this link type and direction.
		SearchResult searchResult = _queryExecutor.executeQueryForLinkedTo(
						checkedLimit, direction, linkTypeVersion, null, sourceItemDefinitionVersion, Lists.newArrayList(),
						fieldValues, null, originalDynamicItem.getId(), associatedItems, true);

		// Both maps start empty and are filled as output parameters by
		// extractDefnItemAndDynamicIds, then consumed together by getInternalDynamicItems on
		// return.
		Map<Long, ItemDefinitionVersion> cachedDefinitionVersions = Maps.newHashMap();
		Map<Long, Set<Long>> itemDefnVerIdsMap = Maps.newHashMap();
		List<AggregateDynamicItem> dynamicItems = _searchAndLinkProcessor.extractDefnItemAndDynamicIds(searchResult, itemDefnVerIdsMap,
				cachedDefinitionVersions);

		// Boolean.TRUE.equals treats a null flag as false. For external targets, the processor
		// creates items and links from the search results; they are queued on the execution
		// holder, and the context is flagged only when that list is non-empty.
		if (Boolean.TRUE.equals(targetItemDefinitionVersion.getIsConnectedToExternalSource())) {
			List<UpdatedAggregateDynamicItem> externalDynamicItemAndLinks =
					_searchAndLinkProcessor.createExternalDynamicItemAndLink(
							versionedDynamicItemRuleContext.getNewDynamicItem(),
							linkTypeVersion.getId(), sourceItemDefinitionVersion, targetItemDefinitionVersion, dynamicItems, direction, ruleDefinitionId);
			versionedDynamicItemRuleContext.getRuleExecutionHolder().addUpdatedAggregateDynamicItems(externalDynamicItemAndLinks);
			if (CollectionUtils.isNotEmpty(externalDynamicItemAndLinks)) {
				versionedDynamicItemRuleContext.markStateChanged();
				versionedDynamicItemRuleContext.getIsRecalcNeeded().set(true);
			}
		}

		// The returned items come from the extracted internal ids, so the external items created
		// above are not linked again by run.
		return _searchAndLinkProcessor.getInternalDynamicItems(cachedDefinitionVersions, itemDefnVerIdsMap);
	}

	/**
	 * Maps the linking method to a search limit. A null method makes the enum switch throw
	 * NullPointerException, so the linking argument must be supplied.
	 */
	private int fillLimit(SearchAndLinkLinkingMethodOptions linkingMethod) {
		int checkedLimit = 0;
		switch (linkingMethod) {
		case FIRST_FOUND:
			checkedLimit = 1;
			break;
		case ALL:
			checkedLimit = -1;
			break;
		default:
			throw new IllegalStateException("Search and Link Item Action: linking method is not supported " + linkingMethod);
		}
		return checkedLimit;
	}

	/**
	 * Builds at most one query condition on leftFieldName, the target record's field. An empty
	 * list means no usable value was found, and the caller then skips the search entirely.
	 */
	List<FieldQueryConditionInfo> fillFieldValues(AggregateDynamicItem originalDynamicItem, SearchAndLinkBasedOnOptions linkOption,
			SearchAndLinkUserAttributeOptions userAttrs, String leftFieldName,
			String rightFieldName, SearchAndLinkMatchingOperatorOptions matchingOperator,
			ItemDefinitionVersion sourceItemDefinitionVersion,
			AggregateDynamicItemRuleContext versionedDynamicItemRuleContext) {
		List<FieldQueryConditionInfo> fieldValues = Lists.newArrayList();
		switch (linkOption) {
		// Takes the user from the value of the field with role ATTRIBUTE_UPDATED_BY on the current
		// record. If that value cannot be converted to a user id, or no user exists for it, the
		// method logs a warning and returns no condition.
		case USER_ATTRIBUTES: {
			FieldDefinitionVersion updatedByField = sourceItemDefinitionVersion
					.findFieldByFieldRole(FieldRole.ATTRIBUTE_UPDATED_BY);
			Object userIdRaw = originalDynamicItem.getDynamicFieldValue(updatedByField.getInternalName());
			Long userId = TypeConvertionUtils.toLongValueOrNull(userIdRaw);
			if (userId == null) {
				LOG.warn("Could not find user using field value: {0}", userIdRaw);
				return fieldValues;
			}

			ApplicationUser user = _userManagementService.findAnyUserById(userId);
			if (user == null) {
				LOG.warn("Could not find user with ID={0}", userId);
				return fieldValues;
			}
			// The profile may be null. Email and user name then produce no condition, while
			// USER_ID matches on the user's login and does not need the profile.
			SystemProfile profile = _userManagementService.getAnySystemProfileByUserId(userId);
			switch (userAttrs) {
			case PRIMARY_EMAIL:
				if (profile != null) {
					fieldValues.add(new FieldQueryConditionInfo(leftFieldName, profile.getPrimaryEmail(), matchingOperator
						.getSearchOperator()));
				}
				return fieldValues;
			case USER_ID:
				fieldValues.add(new FieldQueryConditionInfo(leftFieldName, user.getLogin(), matchingOperator.getSearchOperator()));

				return fieldValues;
			case USER_NAME:
				if (profile != null) {
					fieldValues.add(new FieldQueryConditionInfo(leftFieldName, profile.getUsername(), matchingOperator
						.getSearchOperator()));
				}
				return fieldValues;
			default:
				throw new IllegalStateException("Search and Link Item Action: user preference is not supported " + userAttrs);
			}
		}
		// An assignment field is matched by its JSON form; any other field by its toString value.
		// A null or blank result, for example an empty text field, produces no condition.
		case RECORD_FIELDS: {
			String fieldValue = null;
			FieldDefinitionVersion field = sourceItemDefinitionVersion.findFieldByInternalName(rightFieldName);
			if (field.getFieldType() == FieldType.ASSIGNMENTFIELD) {
				fieldValue = createAssigneesJson(versionedDynamicItemRuleContext, field);
			} else {
				Object dynamicFieldValue = originalDynamicItem.getDynamicFieldValue(rightFieldName);
				if (dynamicFieldValue != null) {
					fieldValue = dynamicFieldValue.toString();
				}
			}
			if (!StringUtils.isBlank(fieldValue)) {
				fieldValues.add(new FieldQueryConditionInfo(leftFieldName, fieldValue, matchingOperator.getSearchOperator(),
						false));
			}
			break;
		}
		default:
			throw new IllegalStateException("Search and Link Item Action: link option is not supported " + linkOption);
		}
		return fieldValues;
	}

	/**
	 * Reads the assignments from the context's new item, which is the same item run passes as the
	 * current one. Example: team 5 with user 7 plus team 5 with no user gives
	 * [{"teamId":"5","userId":"7"}, {"teamId":"5","userId":"null"}], since String.format prints
	 * null as "null". No assignments yields null.
	 */
	private String createAssigneesJson(AggregateDynamicItemRuleContext versionedDynamicItemRuleContext,
			FieldDefinitionVersion field) {
		Collection<Assignment> assignments = versionedDynamicItemRuleContext.getNewDynamicItem().getAssignmentsByField(
				field.getDefinition().getId());
		List<String> jsonObjects = Lists.newArrayList();
		for (Assignment assignment : assignments) {
			jsonObjects.add(String.format("{\"teamId\":\"%s\",\"userId\":\"%s\"}", assignment.getTeamId(),
					assignment.getApplicationUserId()));
		}
		if (CollectionUtils.isEmpty(jsonObjects)) {
			return null;
		}
		return "[" + StringUtils.join(jsonObjects, ", ") + "]";
	}

	/**
	 * Builds a new map on each call with both the GENERAL and APPROVAL groups defaulting to false.
	 */
	@Override
	public Map<RuleActionGroup, Boolean> getGroupDefaultValueMap() {
		Map<RuleActionGroup, Boolean> result = Maps.newHashMap();
		result.put(RuleActionGroup.GENERAL, false);
		result.put(RuleActionGroup.APPROVAL, false);
		return result;
	}

	/**
	 * A null slot yields null, so callers must handle missing arguments. A value of the wrong type
	 * fails Validate.isTrue with IllegalArgumentException, which also guards the unchecked cast.
	 */
	@SuppressWarnings("unchecked")
	private <T> T getArgument(int index, Object[] argumentsValues, Class<T> clazz) {
		if (argumentsValues[index] != null) {
			Validate.isTrue(clazz.isInstance(argumentsValues[index]));
			return (T) argumentsValues[index];
		}
		return null;
	}

	/**
	 * Only global links with an explicit direction are restricted: NODE1_TO_NODE2 requires the
	 * current item to be global and NODE2_TO_NODE1 requires it not to be. Any other direction, a
	 * null direction or any other link type is treated as applicable.
	 */
	boolean isRuleApplicable(ItemDefinitionVersion fromItemDefinitionVersion, AggregateDynamicItem fromItem,
			LinkTypeDefinitionVersion linkTypeVersion, Directionality dir) {
		if (dir != null && LinkTypeNameEnum.GLOBAL_LINK.getInternalName().equals(linkTypeVersion.getInternalName())) {
			boolean globalFrom = GlobalItemField.isItemGlobal(fromItem, fromItemDefinitionVersion);
			if (dir == Directionality.NODE1_TO_NODE2) {
				return globalFrom;
			} else if (dir == Directionality.NODE2_TO_NODE1) {
				return !globalFrom;
			}
		}

		return true;
	}
}
