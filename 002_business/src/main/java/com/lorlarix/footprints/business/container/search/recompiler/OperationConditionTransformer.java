/*
 * Turns one search-criteria condition into an Operation tree for the item definition being
 * searched, or null when the condition's field does not apply to it. The public transform parses
 * the field reference, builds an OperationFieldCondition, and then turns each argument into nested
 * operations, value or item children, or generic-linking subqueries, recursing into transform for
 * nested operations. Reserved fields can then get extra keyword, contains or linking conditions.
 * Throughout, the shared SearchQuery is flagged to keep forbidden conditions whenever a field or
 * linked item type is found that is not in the filtered set or fails the viewing-permission
 * filter.
 */
package com.lorlarix.footprints.business.container.search.recompiler;

import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.definition.RelationshipHelper;
import com.lorlarix.footprints.business.container.search.AdvancedQueryBuilder;
import com.lorlarix.footprints.business.container.search.SearchSecurityHelper;
import com.lorlarix.footprints.core.dataaccess.DataAccessService;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.Directionality;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;
import com.lorlarix.footprints.core.rule.RuleOperationStorage;
import com.lorlarix.footprints.core.search.ConstraintType;
import com.lorlarix.footprints.core.search.query.ArgumentType;
import com.lorlarix.footprints.core.search.query.ArgumentValue;
import com.lorlarix.footprints.core.search.query.Field;
import com.lorlarix.footprints.core.search.query.FieldQueryCondition;
import com.lorlarix.footprints.core.search.query.Item;
import com.lorlarix.footprints.core.search.query.ItemQuery;
import com.lorlarix.footprints.core.search.query.LinkedWith;
import com.lorlarix.footprints.core.search.query.Operation;
import com.lorlarix.footprints.core.search.query.OperationFieldCondition;
import com.lorlarix.footprints.core.search.query.PersistableQueryCondition;
import com.lorlarix.footprints.core.search.query.QueryCondition;
import com.lorlarix.footprints.core.search.query.ReservedFieldName;
import com.lorlarix.footprints.core.search.query.SearchCriteriaArgument;
import com.lorlarix.footprints.core.search.query.SearchCriteriaCondition;
import com.lorlarix.footprints.core.search.query.SearchQuery;
import com.lorlarix.footprints.core.search.query.Value;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class OperationConditionTransformer {
	@Autowired
	private RuleOperationStorage _ruleOperationStorage;
	@Autowired
	private AdvancedQueryBuilder _advancedQueryBuilder;
	@Autowired
	private ContainerDefinitionService _containerDefinitionService;
	@Autowired
	private RelationshipHelper _relationshipHelper;
	@Autowired
	private ArgumentValuesConditionTransformer _argumentValueTransformer;
	@Autowired
	private DataAccessService _dataAccessService;
	@Autowired
	private SearchSecurityHelper _searchSecurityHelper;
	@Autowired
	private SearchConditionsTransformer _searchQueryTransformer;

	/**
	 * Reserved field names are read once and cached; membership here makes a field count as
	 * searchable even when it has no entry in the name-to-definition map.
	 */
	private static final List<String> FIELD_NAMES = ReservedFieldName.getReservedNames();

	/**
	 * Convenience overload for a full (not light) transform that applies business permissions.
	 */
	public Operation transform(SearchQuery searchQuery, SearchCriteriaCondition criteriaCondition, Long itemDefnId,
							   Map<String, FieldDefinitionVersion> nameToDefinitionMap, Set<String> filteredFields) {
		return transform(searchQuery, criteriaCondition, itemDefnId, nameToDefinitionMap, filteredFields, false, false);
	}

	/**
	 * Overload that keeps business permissions on; the recursive call for nested operation
	 * arguments uses it, so children never skip permissions.
	 */
	public Operation transform(SearchQuery searchQuery, SearchCriteriaCondition criteriaCondition, Long itemDefnId,
							   Map<String, FieldDefinitionVersion> nameToDefinitionMap, Set<String> filteredFields, boolean light) {
		return transform(searchQuery, criteriaCondition, itemDefnId, nameToDefinitionMap, filteredFields, light, false);
	}

	/**
	 * Returns null unless a field condition was built: when the criteria have no field, or the
	 * field belongs to another item definition or has no known definition, nothing is added to the
	 * result.
	 */
	public Operation transform(SearchQuery searchQuery, SearchCriteriaCondition criteriaCondition, Long itemDefnId,
							   Map<String, FieldDefinitionVersion> nameToDefinitionMap, Set<String> filteredFields, boolean light,
							   boolean skipBusinessPermissions) {
		// Both the operation code and the index are required; Validate.notNull throws
		// NullPointerException before any lookup or query change happens.
		Validate.notNull(criteriaCondition.getOperation());
		Validate.notNull(criteriaCondition.getIndex());

		String operationCode = _ruleOperationStorage.getRuleConditionByCode(criteriaCondition.getOperation()).getCode();

		OperationFieldCondition condition = null;
		Field field = null;
		Operation operation = null;

		SearchCriteriaArgument fieldValue = criteriaCondition.getField();

		// The matching item query, if any, supplies category tree definition ids for category-tree
		// fields further down.
		ItemQuery itemQuery = getItemQuery(searchQuery, itemDefnId);

		if (fieldValue != null) {
			field = fieldTransform(fieldValue);
			// A field argument must carry exactly one value; any other count makes Validate.isTrue
			// throw IllegalArgumentException.
			Validate.isTrue(fieldValue.getValues().size() == 1);

			SearchCriteriaArgument fieldArgument = fieldValue.getValues().get(0);
			// The field value is either a bare name or "name/itemDefinitionId"; for example
			// "name/42" gives fieldName "name" and fieldItemId 42, and a non-numeric suffix makes
			// Long.parseLong throw NumberFormatException.
			String[] fieldValues = fieldArgument.getValue().toString().split("/");

			Long fieldItemId = null;
			String fieldName = fieldValues[0];
			if (fieldValues.length > 1) {
				fieldItemId = Long.parseLong(fieldValues[1]);
			}

			FieldDefinitionVersion fieldDefinitionVersion = nameToDefinitionMap.get(fieldName);
			boolean amongReservedFields = FIELD_NAMES.contains(fieldName);

			// A lifecycle-date field that names a different item definition is not this item's
			// reserved field, so it loses both its reserved status and its definition; the check
			// below then rejects it and transform returns null.
			if (ReservedFieldName.getLifeCycleDates().contains(fieldName) && fieldItemId != null &&
					!fieldItemId.equals(itemDefnId)) {
				amongReservedFields = false;
				fieldDefinitionVersion = null;
			}
			// Runs before the applicability check, so a defined but unfiltered field sets the
			// query flag even in cases where no condition gets built.
			updateSearchQuery(searchQuery, filteredFields, fieldName, fieldDefinitionVersion, amongReservedFields);
			// Reserved fields always apply; other fields apply only when they name no item
			// definition or this one, and have a definition in the map.
			if (amongReservedFields || ((fieldItemId == null || fieldItemId.equals(itemDefnId)) && fieldDefinitionVersion != null)) {
				List<Long> categoryTreeDefnIds = Lists.newArrayList();
				if (itemQuery != null) {
					categoryTreeDefnIds = itemQuery.getCategoryTreeDefnIds();
				}
				condition = conditionTransform(fieldArgument, operationCode, fieldDefinitionVersion, fieldName, categoryTreeDefnIds);
				field.add(condition);
				operation = operationTransform(criteriaCondition, operationCode, field);

				for (SearchCriteriaArgument arg : criteriaCondition.getArguments()) {
					// Each argument may add a nested operation, a generic link, a value or an item
					// child to the same condition; the children's order follows the argument list.
					processSearchCriteriaArguments(searchQuery, criteriaCondition, itemDefnId, nameToDefinitionMap, filteredFields, light, condition, fieldItemId, fieldName, arg);
				}

				// Runs after the arguments are processed, because the global-search check inspects
				// the children they added.
				addConditionsForReservedNames(searchQuery, criteriaCondition, itemDefnId, condition, fieldName, light, fieldDefinitionVersion, skipBusinessPermissions);
			}
		}

		if (condition == null) {
			return null;
		} else {
			return operation;
		}
	}

	/**
	 * Picks an item query whose definition id equals itemDefnId, skipping null entries; with
	 * several matches the choice depends on HashSet iteration order, and no match gives null.
	 */
	private ItemQuery getItemQuery(SearchQuery searchQuery, final Long itemDefnId) {
		Set<ItemQuery> itemQueries = Sets.filter(Sets.newHashSet(searchQuery.getItemQueries()), new Predicate<ItemQuery>() {
			@Override
			public boolean apply(ItemQuery itemQuery) {
				if (itemQuery != null) {
					return itemQuery.getDefinitionId().equals(itemDefnId);
				}
				return false;
			}
		});
		if (CollectionUtils.isEmpty(itemQueries)) {
			return null;
		}
		return itemQueries.iterator().next();
	}

	/**
	 * Nested operations come first: with a generic-linking field and more than two arguments each
	 * operation argument becomes a linking subquery, and otherwise it is transformed recursively
	 * against fieldItemId. A null child ends processing of this argument, so the linking branch
	 * never reaches the value or item handling below.
	 */
	private void processSearchCriteriaArguments(SearchQuery searchQuery, SearchCriteriaCondition criteriaCondition,
												Long itemDefnId, Map<String, FieldDefinitionVersion> nameToDefinitionMap,
												Set<String> filteredFields, boolean light, OperationFieldCondition condition,
												Long fieldItemId, String fieldName, SearchCriteriaArgument arg) {
		if (arg.getArgumentType() != null) {
			if (arg.getOperation() != null || arg.getArgumentType().equals("operation")) {
				Operation childCondition = null;
				if (fieldName.equals(ReservedFieldName.GENERIC_LINKING.name()) && criteriaCondition.getArguments().size() > 2) {
					addGenericLinkingCondition(searchQuery, itemDefnId, arg, condition, light);
				} else {
					childCondition = transform(searchQuery, arg, fieldItemId, nameToDefinitionMap, filteredFields, light);
				}

				if (childCondition == null) {
					return;
				}
				condition.add(childCondition);
			}
			// Item-typed arguments are dropped in light mode, while value-typed arguments are
			// always kept.
			if (!light && arg.getArgumentType().equals(ArgumentType.ITEM.toString())) {
				itemArgumentsTransform(condition, arg);
			} else if (arg.getArgumentType().equals(ArgumentType.VALUE.toString())) {
				valueArgumentsTransform(condition, arg);
			}
		}
	}

	/**
	 * Marks the query as keeping forbidden conditions when a non-reserved field with a definition
	 * is missing from filteredFields.
	 */
	private void updateSearchQuery(SearchQuery searchQuery, Set<String> filteredFields, String fieldName,
								   FieldDefinitionVersion fieldDefinitionVersion, boolean amongReservedFields) {
		if (!amongReservedFields && fieldDefinitionVersion != null && !filteredFields.contains(fieldName)) {
			searchQuery.setKeepsForbiddenConditions(true);
		}
	}

	/**
	 * A generic-linking field with exactly two arguments has no nested criteria, so the link is
	 * built here with a null argument; larger argument lists are linked per argument during
	 * argument processing.
	 */
	private void addConditionsForReservedNames(SearchQuery searchQuery, SearchCriteriaCondition criteriaCondition,
											   Long itemDefnId, OperationFieldCondition condition, String fieldName,
											   boolean light, FieldDefinitionVersion field, boolean skipBusinessPermissions) {

		if (fieldName.equals(ReservedFieldName.GENERIC_LINKING.name()) && criteriaCondition.getArguments().size() == 2) {
			addGenericLinkingCondition(searchQuery, itemDefnId, null, condition, light);
		}

		// Keyword search is only expanded outside light mode; in light mode a keyword field can
		// still fall through to the global-search check.
		if (!light && fieldName.equals(ReservedFieldName.KEYWORD.name())) {
			ItemDefinitionVersion item = getItemDefinitionVersionByDefinitionId(itemDefnId);
			_advancedQueryBuilder.addKeywordCondition(item, condition);
		} else if (isGlobalSearchCondition(condition, fieldName, field)) {
			ItemDefinitionVersion item = getItemDefinitionVersionByDefinitionId(itemDefnId);
			_advancedQueryBuilder.addContainsCondition(item, fieldName, condition, skipBusinessPermissions);
		}
	}

	/**
	 * True for the item-number field with any contains, not-contains, keyword, equals or
	 * not-equals operator. It is also true for a contains-family operator on a field that is not a
	 * category tree, when the condition holds exactly one child that is not a QueryCondition.
	 */
	private boolean isGlobalSearchCondition(OperationFieldCondition condition, String fieldName, FieldDefinitionVersion field) {
		String constraintType = condition.getConstraintType();

		boolean containsOperators = constraintType.equals(ConstraintType.CONTAINS.getGenericOperator()) ||
				constraintType.equals(ConstraintType.NOT_CONTAINS.getGenericOperator()) ||
				constraintType.equals(ConstraintType.KEYWORD.getGenericOperator());
		boolean equalsOperators = constraintType.equals(ConstraintType.EQUALS.getGenericOperator()) ||
				constraintType.equals(ConstraintType.NOT_EQUALS.getGenericOperator());

		boolean itemNumberCondition = FieldRole.ITEM_NUMBER.name().equals(fieldName) && (containsOperators || equalsOperators);

		boolean onlyOneConditionExpression = condition.getConditions().size() == 1 &&
				isQueryConditionWithOneCondition(condition.getConditions().get(0));

		return itemNumberCondition || (containsOperators && isNotCategoryField(field) && onlyOneConditionExpression);
	}

	/**
	 * True when the child is anything other than a QueryCondition instance, such as a single
	 * Value.
	 */
	private boolean isQueryConditionWithOneCondition(PersistableQueryCondition condition) {
		return !(condition instanceof QueryCondition);
	}

	/**
	 * A missing definition or a missing field type counts as not being a category field.
	 */
	private boolean isNotCategoryField(FieldDefinitionVersion field) {
		return field == null || field.getFieldType() == null || !field.getFieldType().equals(FieldType.CATEGORYTREEFIELD);
	}

	private void addGenericLinkingCondition(SearchQuery parentSearchQuery, Long itemDefnId,
											SearchCriteriaArgument arg, OperationFieldCondition condition, boolean light) {

		ItemDefinitionVersion itemDefnVer = getItemDefinitionVersionByDefinitionId(itemDefnId);

		// The item definition's subtype name is compared case-insensitively with the link type's
		// node item types to decide whether the link can run from this side.
		String subtype = itemDefnVer.getDefinition().getDefinitionSubtype().getName();

		// value = "linkTypeId,sideId"
		String value = null;
		// When several Value children exist, the last one wins; only the first ArgumentValue of
		// that Value is read.
		for (PersistableQueryCondition cond : condition.getConditions()) {
			if (cond instanceof Value) {
				value = ((ArgumentValue) ((Value) cond).getConditions().get(0)).getValue();
			}
		}

		if (value != null) {
			String[] strings = value.split(",");
			Long linkTypeDefinitionVersionId = Long.parseLong(strings[0]);
			Long relationshipSideId = Long.parseLong(strings[1]);

			LinkTypeDefinitionVersion linkTypeDefinitionVersion = null;
			// The first number is resolved as a definition id to its active version, and only an
			// exact LinkTypeDefinitionVersion class match is accepted; anything else leads to a
			// false condition below.
			DefinitionVersion definitionVersion = _containerDefinitionService.findActiveVersionByDefinitionId(linkTypeDefinitionVersionId);
			if (definitionVersion.getClass().equals(LinkTypeDefinitionVersion.class)) {
				linkTypeDefinitionVersion = (LinkTypeDefinitionVersion) definitionVersion;
			}

			boolean isActive = true;
			if (linkTypeDefinitionVersion != null) {
				Directionality direction;

				// Symmetric links are undirected. Otherwise side 0 means node1 to node2, and any
				// other side means node2 to node1. The link is inactive when the subtype matches
				// only the opposite node and the two node types differ: with node1 "A", node2 "B",
				// subtype "B" and side 0, isActive becomes false.
				if (linkTypeDefinitionVersion.getSymmetricLink()) {
					direction = Directionality.UNDIRECTED;
				} else if (relationshipSideId == 0) {
					if (subtype.equalsIgnoreCase(linkTypeDefinitionVersion.getItemTypeNode2()) &&
							(!subtype.equalsIgnoreCase(linkTypeDefinitionVersion.getItemTypeNode1()) &&
									!linkTypeDefinitionVersion.getItemTypeNode1().equalsIgnoreCase(linkTypeDefinitionVersion.getItemTypeNode2()))) {
						isActive = false;
					}
					direction = Directionality.NODE1_TO_NODE2;
				} else {
					if (subtype.equalsIgnoreCase(linkTypeDefinitionVersion.getItemTypeNode1()) &&
							(!subtype.equalsIgnoreCase(linkTypeDefinitionVersion.getItemTypeNode2()) &&
									!linkTypeDefinitionVersion.getItemTypeNode1().equalsIgnoreCase(linkTypeDefinitionVersion.getItemTypeNode2()))) {
						isActive = false;
					}
					direction = Directionality.NODE2_TO_NODE1;
				}

				// The set removes duplicate item versions returned by the relationship helper's
				// map.
				Collection<ItemDefinitionVersion> associatedItems = Sets.newHashSet(_relationshipHelper.findAllFromAndToAssociatedItemVersions(itemDefnVer, linkTypeDefinitionVersion).values());

				// Checked before the subquery is built, so hidden associated item types flag the
				// parent even if the nested criteria add nothing.
				fillKeepsForbiddenEntities(parentSearchQuery, associatedItems);

				SearchQuery searchQuery = new SearchQuery("Linking query: linkTypeDefnVersionId = " + linkTypeDefinitionVersion.getId(), true);

				for (ItemDefinitionVersion item : associatedItems) {
					// Every associated item type gets its own item query in the linking subquery,
					// using the largest int value as its limit.
					searchQuery.getItemQueries().add(ItemQuery.build(item, Integer.MAX_VALUE));
				}

				// Nested criteria are only transformed when the argument has sub-arguments or
				// values; otherwise the subquery just matches any linked item of the associated
				// types.
				if (arg != null &&
						(CollectionUtils.isNotEmpty(arg.getArguments()) || CollectionUtils.isNotEmpty(arg.getValues()))) {
					_searchQueryTransformer.transformItemQueries(Lists.newArrayList(arg),
							true, searchQuery, light, false);
				}

				PersistableQueryCondition childCondition = new LinkedWith(isActive, linkTypeDefinitionVersion.getId(),
						linkTypeDefinitionVersion.getDefinition().getId(), direction, _dataAccessService.getDefaultSchemaName(),
						itemDefnVer.getDefinition().getId(), searchQuery, ConstraintType.parse(condition.getConstraintType()));
				// Copies the subquery's flag to the parent after the nested criteria have had a
				// chance to set it.
				fillKeepsForbiddenEntities(parentSearchQuery, searchQuery);
				condition.add(childCondition);
			} else {
				// An unresolvable link type still adds a child, a false condition, so the link
				// test cannot match anything.
				condition.add(FieldQueryCondition.buildFalseCondition());
			}
		}
	}

	private void fillKeepsForbiddenEntities(SearchQuery parentSearchQuery, SearchQuery searchQuery) {
		if (searchQuery.getKeepsForbiddenConditions()) {
			parentSearchQuery.setKeepsForbiddenConditions(true);
		}
	}

	/**
	 * Skipped once the parent is already flagged; otherwise the parent is flagged when the
	 * permission filter removes at least one associated item type.
	 */
	private void fillKeepsForbiddenEntities(SearchQuery parentSearchQuery, Collection<ItemDefinitionVersion> associatedItems) {
		if (!parentSearchQuery.getKeepsForbiddenConditions()) {
			Collection<ItemDefinitionVersion> filteredItems = _searchSecurityHelper.filterItemsByViewingPermissions(associatedItems);
			if (filteredItems.size() != associatedItems.size()) {
				parentSearchQuery.setKeepsForbiddenConditions(true);
			}
		}
	}

	/**
	 * Returns null when the active version is missing or is not an item definition version.
	 */
	private ItemDefinitionVersion getItemDefinitionVersionByDefinitionId(Long itemDefnId) {
		DefinitionVersion version = _containerDefinitionService.findActiveVersionByDefinitionId(itemDefnId);
		if (version instanceof ItemDefinitionVersion) {
			return (ItemDefinitionVersion) version;
		}
		return null;
	}

	private Field fieldTransform(SearchCriteriaArgument condition) {
		Field field = new Field();
		field.setIndex(condition.getIndex());
		return field;
	}

	/**
	 * The operation takes its index, depth and name from the criteria and uses the resolved
	 * operation code rather than the raw operation value.
	 */
	private Operation operationTransform(SearchCriteriaCondition condition, String operationCode, Field fieldCondition) {
		Operation operation = new Operation();
		operation.setIndex(condition.getIndex());
		operation.setDepth(condition.getDepth());
		operation.setOperation(operationCode);
		operation.setOperationName(condition.getName());
		operation.add(fieldCondition);
		return operation;
	}

	private OperationFieldCondition conditionTransform(SearchCriteriaCondition condition, String operationCode,
													   FieldDefinitionVersion fieldDefinitionVersion, String fieldName,
													   List<Long> categoryTreeIds) {
		OperationFieldCondition operCond = OperationFieldCondition.build(fieldName, operationCode, condition.getIndex(),
				condition.getDepth(), fieldDefinitionVersion);
		// Category tree ids are attached only to category-tree fields; every other field type
		// leaves them unset.
		if (fieldDefinitionVersion != null && fieldDefinitionVersion.getFieldType() != null && fieldDefinitionVersion
				.getFieldType().equals(FieldType.CATEGORYTREEFIELD)) {
			operCond.setCategoryTreeDefnIds(categoryTreeIds);
		}
		return operCond;
	}

	/**
	 * A Value child is added only when the argument transformer yields at least one condition, so
	 * empty values leave the condition unchanged.
	 */
	private void valueArgumentsTransform(OperationFieldCondition condition, SearchCriteriaArgument arg) {
		Value valueCondition = new Value();
		valueCondition.setIndex(arg.getIndex());
		valueCondition.setConditions(_argumentValueTransformer.transform(arg));
		if (!CollectionUtils.isEmpty(valueCondition.getConditions()))
			condition.add(valueCondition);
	}

	/**
	 * Same rule as for values, but the conditions are wrapped in an Item child, which callers only
	 * request outside light mode.
	 */
	private void itemArgumentsTransform(OperationFieldCondition condition, SearchCriteriaArgument arg) {
		Item valueCondition = new Item();
		valueCondition.setIndex(arg.getIndex());
		valueCondition.setConditions(_argumentValueTransformer.transform(arg));
		if (!CollectionUtils.isEmpty(valueCondition.getConditions()))
			condition.add(valueCondition);
	}

}
