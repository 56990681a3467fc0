package com.lorlarix.footprints.core.search;

import com.lorlarix.footprints.core.dataaccess.DynamicTableManager;
import com.lorlarix.footprints.core.dataaccess.LogicalDataType;
import com.lorlarix.footprints.core.dataaccess.criteria.CriteriaBuilder;
import com.lorlarix.footprints.core.dataaccess.criteria.DataAccessCriteria;
import com.lorlarix.footprints.core.dataaccess.criteria.DataAccessMultipleSelectCriteria;
import com.lorlarix.footprints.core.dataaccess.criteria.DataAccessSelectCriteria;
import com.lorlarix.footprints.core.dataaccess.criteria.Restrictions;
import com.lorlarix.footprints.core.dataaccess.criteria.SelectCriteria;
import com.lorlarix.footprints.core.dataaccess.criteria.expression.Condition;
import com.lorlarix.footprints.core.dataaccess.criteria.expression.FalseCondition;
import com.lorlarix.footprints.core.dataaccess.criteria.expression.FullTextCondition;
import com.lorlarix.footprints.core.dataaccess.criteria.expression.MultipleConditionExpression;
import com.lorlarix.footprints.core.dataaccess.criteria.expression.SimpleExpression;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Column;
import com.lorlarix.footprints.core.dataaccess.criteria.SqlStringBuilder;
import com.lorlarix.footprints.core.dataaccess.criteria.object.DatabaseVendorType;
import com.lorlarix.footprints.core.dataaccess.criteria.object.FunctionCall;
import com.lorlarix.footprints.core.dataaccess.criteria.object.LogicalOperator;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Order;
import com.lorlarix.footprints.core.dataaccess.criteria.object.SimpleOperator;
import com.lorlarix.footprints.core.dataaccess.criteria.object.SqlFunction;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Table;
import com.lorlarix.footprints.core.dataaccess.criteria.object.WildcardString;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserType;
import com.lorlarix.footprints.core.rule.operation.action.AssignmentUserHelper;
import com.lorlarix.footprints.core.search.query.AdvancedQueryCondition;
import com.lorlarix.footprints.core.search.query.AndQueryCondition;
import com.lorlarix.footprints.core.search.query.ArgumentValue;
import com.lorlarix.footprints.core.search.query.FieldQueryCondition;
import com.lorlarix.footprints.core.search.query.FullTextQueryCondition;
import com.lorlarix.footprints.core.search.query.ItemQuery;
import com.lorlarix.footprints.core.search.query.LinkingCondition;
import com.lorlarix.footprints.core.search.query.NotLinkedWith;
import com.lorlarix.footprints.core.search.query.Operation;
import com.lorlarix.footprints.core.search.query.OperationFieldCondition;
import com.lorlarix.footprints.core.search.query.OrNotQueryCondition;
import com.lorlarix.footprints.core.search.query.OrQueryCondition;
import com.lorlarix.footprints.core.search.query.PersistableQueryCondition;
import com.lorlarix.footprints.core.search.query.ReservedFieldName;
import com.lorlarix.footprints.core.search.query.SearchQuery;
import com.lorlarix.footprints.core.search.query.Value;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Compiles a search query over item tables to criteria: one select per item query (its item id,
 * its version id, its definition id and the result columns, over the rows not soft-deleted that
 * meet its conditions), joined by UNION ALL, inside an outer select that sorts (group columns first) and
 * pages. The result columns are named c1..cn in the order of getResultColumns.
 */
public class SearchQueryCompiler {

	public static final String ITEM_ID_ALIAS = "item_id";
	public static final String META_ID_ALIAS = "meta_id";
	public static final String ITEM_RELN_TABLE = "item_reln";
	public static final String ASSIGNMENT_TABLE = "assignment";

	private static final String OUTER_ALIAS = "u";
	private static final DateTimeFormatter DATE_FORMAT = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.S");

	/**
	 * The rule condition codes that compile as field conditions, with their constraint.
	 */
	private static final Map<String, ConstraintType> RULE_CONDITION_CONSTRAINTS = new LinkedHashMap<String, ConstraintType>();

	static {
		RULE_CONDITION_CONSTRAINTS.put("isEqual", ConstraintType.EQUALS);
		RULE_CONDITION_CONSTRAINTS.put("isNotEqual", ConstraintType.NOT_EQUALS);
		RULE_CONDITION_CONSTRAINTS.put("isEmpty", ConstraintType.IS_EMPTY);
		RULE_CONDITION_CONSTRAINTS.put("isNotEmpty", ConstraintType.NOT_EMPTY);
		// the assignment conditions, as QueryConditionHelper and the business permissions hand them in
		for (ConstraintType assignment : SearchingConstants.ASSINGMENT_CONSTRAINT_TYPES) {
			RULE_CONDITION_CONSTRAINTS.put(assignment.getGenericOperator(), assignment);
		}
	}

	/**
	 * The relative date conditions (within the next, during the previous, occurred/occurs in at least or exactly N
	 * units), by their rule condition code.
	 */
	private static final Map<String, RelativeConstraintType> RELATIVE_CONSTRAINTS = new LinkedHashMap<String, RelativeConstraintType>();

	/**
	 * The age of ticket conditions (days, hours and minutes since the item's creation), by their rule condition code.
	 */
	private static final Map<String, ConstraintType> AGE_CONSTRAINTS = new LinkedHashMap<String, ConstraintType>();

	/**
	 * The creation date column that the age of ticket is measured from, when the condition names none.
	 */
	private static final String CREATED_ON_FIELD = "created_on";

	/**
	 * The user-based conditions (the user of a created-by or updated-by field against an option), by their rule
	 * condition code.
	 */
	private static final Map<String, ConstraintType> USER_CONSTRAINTS = new LinkedHashMap<String, ConstraintType>();

	private static final String SPECIFIC_USER_OPTION = "specificUser";
	private static final String SPECIFIC_AGENT_OPTION = "specificAgent";
	private static final String USER_TABLE = "app_user";
	private static final String ANY_AGENT_OPTION = "anyAgent";
	private static final String ANY_CUSTOMER_OPTION = "anyCustomer";

	static {
		for (ConstraintType user : SearchingConstants.USER_CONSTRAINT_TYPES) {
			USER_CONSTRAINTS.put(user.getGenericOperator(), user);
		}
		for (RelativeConstraintType relative : RelativeConstraintType.values()) {
			RELATIVE_CONSTRAINTS.put(relative.getOperator().getGenericOperator(), relative);
		}
		for (ConstraintType age : SearchingConstants.AGE_OF_ISSUE_CONSTRAINT_TYPES) {
			AGE_CONSTRAINTS.put(age.getGenericOperator(), age);
		}
	}

	private static final ObjectMapper ASSIGNEES_READER = new ObjectMapper();

	private final SearchQuery _searchQuery;
	private final List<String> _resultColumns;
	private final String _defaultSchemaName;
	private final boolean _isFullTextEnabled;
	private final Map<String, String> _columnNamesByAlias = new LinkedHashMap<String, String>();
	private final Map<Long, Set<String>> _fieldNamesByMetaId = new LinkedHashMap<Long, Set<String>>();

	/**
	 * @param resultColumns the field names to return after the item id, in order
	 * @param defaultSchemaName the schema of the static tables (item_reln)
	 * @param isFullTextEnabled whether full text conditions use the database's full text index;
	 *            else they are like-conditions on each field
	 */
	public SearchQueryCompiler(SearchQuery searchQuery, List<String> resultColumns, String defaultSchemaName, boolean isFullTextEnabled) {
		_searchQuery = searchQuery;
		_resultColumns = resultColumns;
		_defaultSchemaName = defaultSchemaName;
		_isFullTextEnabled = isFullTextEnabled;
	}

	/**
	 * Sort and group columns are named by alias (the key of the grid); this gives the field name
	 * of an alias.
	 */
	public void addColumnAlias(String alias, String name) {
		_columnNamesByAlias.put(alias, name);
	}

	/**
	 * The field names of the item definition version of an item query; a result column that the
	 * item does not have is NULL in its rows. Without them, every column is taken as the item's.
	 */
	public void setFieldNames(Long metaId, Set<String> fieldNames) {
		_fieldNamesByMetaId.put(metaId, fieldNames);
	}

	/**
	 * The field name that a sort or group column stands for.
	 */
	public String getColumnName(String sortColumn) {
		String name = _columnNamesByAlias.get(sortColumn);
		for (ItemQuery itemQuery : _searchQuery.getItemQueries()) {
			if (name == null && itemQuery.getItemFieldNames().containsKey(sortColumn)) {
				name = itemQuery.getItemFieldNames().get(sortColumn);
			}
		}
		return name == null ? sortColumn : name;
	}

	/**
	 * The sorted, paged rows: item id, item definition version id, item definition id, then the result columns.
	 */
	public DataAccessCriteria compile() {
		DataAccessSelectCriteria outer = CriteriaBuilder.createSelect();
		outer.select(new Column(OUTER_ALIAS + ".*"));
		fromItems(outer, true);
		Table outerTable = new Table(null, OUTER_ALIAS, OUTER_ALIAS);
		for (Map.Entry<String, OrderType> sortColumn : getSortColumns().entrySet()) {
			int index = _resultColumns.indexOf(getColumnName(sortColumn.getKey()));
			if (index >= 0) {
				outer.order(new Order(new Column(outerTable, "c" + (index + 1)), sortColumn.getValue() != OrderType.DESCENDING));
			}
		}
		outer.order(new Order(new Column(outerTable, ITEM_ID_ALIAS), true));
		Long limit = _searchQuery.getLimit();
		Long offset = _searchQuery.getStartFrom();
		// No limit, or one of 0 or less, means all rows.
		boolean isLimited = limit != null && limit > 0 && limit < Integer.MAX_VALUE;
		if (isLimited || (offset != null && offset > 0)) {
			Integer rowCount = isLimited ? Integer.valueOf(limit.intValue()) : null;
			outer.limit(rowCount, offset == null ? 0 : offset.intValue(), 1, null);
		}
		return outer;
	}

	/**
	 * The number of rows the query finds, without paging.
	 */
	public DataAccessCriteria compileCount() {
		DataAccessSelectCriteria outer = CriteriaBuilder.createSelect();
		outer.select(new FunctionCall(SqlFunction.COUNT, "total", new Column("*")));
		fromItems(outer, false);
		return outer;
	}

	/**
	 * The field names returned after the item id and version id.
	 */
	public List<String> getResultColumns() {
		return _resultColumns;
	}

	/**
	 * The columns to sort by, the group columns first.
	 */
	public Map<String, OrderType> getSortColumns() {
		Map<String, OrderType> sortColumns = new LinkedHashMap<String, OrderType>();
		if (MapUtils.isNotEmpty(_searchQuery.getGroupColumns())) {
			sortColumns.putAll(_searchQuery.getGroupColumns());
		}
		if (MapUtils.isNotEmpty(_searchQuery.getSortColumns())) {
			sortColumns.putAll(_searchQuery.getSortColumns());
		}
		return sortColumns;
	}

	private void fromItems(DataAccessSelectCriteria outer, boolean withColumns) {
		List<SelectCriteria> selects = new ArrayList<SelectCriteria>();
		int index = 0;
		for (ItemQuery itemQuery : _searchQuery.getItemQueries()) {
			selects.add(compileItemQuery(itemQuery, "t" + index++, withColumns));
		}
		if (selects.isEmpty()) {
			// a search over no item definitions (e.g. none of a subtype is active) finds nothing
			selects.add(compileNoItems(withColumns));
		}
		if (selects.size() == 1) {
			outer.from((DataAccessSelectCriteria) selects.get(0), OUTER_ALIAS);
		} else {
			DataAccessMultipleSelectCriteria union = CriteriaBuilder.createMultipleSelect();
			union.unionAll(selects);
			outer.from(union, OUTER_ALIAS);
		}
	}

	private DataAccessSelectCriteria compileItemQuery(ItemQuery itemQuery, String alias, boolean withColumns) {
		Table table = new Table(itemQuery.getSchemaName(), itemQuery.getItemName(), alias);
		DataAccessSelectCriteria select = CriteriaBuilder.createSelect();
		select.select(new Column(alias + "." + SearchingConstants.ID_FIELD, ITEM_ID_ALIAS));
		if (withColumns) {
			select.select(new Column(String.valueOf(itemQuery.getMetaId()), META_ID_ALIAS));
			select.select(new Column(String.valueOf(itemQuery.getDefinitionId()), SearchingConstants.ITEM_DEFN_ID));
			int index = 1;
			for (String column : _resultColumns) {
				Set<String> fieldNames = _fieldNamesByMetaId.get(itemQuery.getMetaId());
				boolean isItemColumn = fieldNames == null || fieldNames.contains(column.toLowerCase());
				select.select(new Column(isItemColumn ? alias + "." + column : "NULL", "c" + index++));
			}
		}
		select.from(table);
		Condition condition = Restrictions.eq(table, com.lorlarix.footprints.core.dataaccess.SoftDeleteIdColumn.COLUMN_NAME, 0L);
		for (PersistableQueryCondition queryCondition : itemQuery.getConditions()) {
			condition = and(condition, compileCondition(itemQuery, table, queryCondition));
		}
		if (itemQuery.getLinkedWithConditions() != null) {
			condition = and(condition, compileCondition(itemQuery, table, itemQuery.getLinkedWithConditions()));
		}
		select.where(condition);
		return select;
	}

	/**
	 * The columns of an item query's select, over no rows.
	 */
	private DataAccessSelectCriteria compileNoItems(boolean withColumns) {
		Table links = new Table(_defaultSchemaName, ITEM_RELN_TABLE, "t0");
		DataAccessSelectCriteria select = CriteriaBuilder.createSelect();
		select.select(new Column("t0.from_item_id", ITEM_ID_ALIAS));
		if (withColumns) {
			select.select(new Column("t0.from_item_defn_id", META_ID_ALIAS));
			select.select(new Column("t0.from_item_defn_id", SearchingConstants.ITEM_DEFN_ID));
			for (int index = 1; index <= _resultColumns.size(); index++) {
				select.select(new Column("NULL", "c" + index));
			}
		}
		select.from(links);
		select.where(new FalseCondition());
		return select;
	}

	private static Condition and(Condition left, Condition right) {
		if (left == null) {
			return right;
		}
		return right == null ? left : new MultipleConditionExpression(Arrays.asList(left, right), LogicalOperator.AND);
	}

	private static Condition or(Condition left, Condition right) {
		if (left == null) {
			return right;
		}
		return right == null ? left : new MultipleConditionExpression(Arrays.asList(left, right), LogicalOperator.OR);
	}

	private Condition compileCondition(ItemQuery itemQuery, Table table, PersistableQueryCondition queryCondition) {
		if (queryCondition instanceof FieldQueryCondition) {
			return compileFieldCondition(itemQuery, table, (FieldQueryCondition) queryCondition);
		} else if (queryCondition instanceof FullTextQueryCondition) {
			return compileFullTextCondition(table, (FullTextQueryCondition) queryCondition);
		} else if (queryCondition instanceof LinkingCondition) {
			return compileLinkingCondition(itemQuery, table, (LinkingCondition) queryCondition);
		} else if (queryCondition instanceof OrQueryCondition) {
			Condition condition = null;
			for (PersistableQueryCondition child : ((OrQueryCondition) queryCondition).getConditions()) {
				condition = or(condition, compileCondition(itemQuery, table, child));
			}
			if (condition != null && queryCondition instanceof OrNotQueryCondition) {
				return new NotCondition(condition);
			}
			return condition;
		} else if (queryCondition instanceof AndQueryCondition) {
			Condition condition = null;
			for (PersistableQueryCondition child : ((AndQueryCondition) queryCondition).getConditions()) {
				condition = and(condition, compileCondition(itemQuery, table, child));
			}
			return condition;
		} else if (queryCondition instanceof Operation && (RULE_CONDITION_CONSTRAINTS.containsKey(((Operation) queryCondition).getOperation())
				|| RELATIVE_CONSTRAINTS.containsKey(((Operation) queryCondition).getOperation())
				|| AGE_CONSTRAINTS.containsKey(((Operation) queryCondition).getOperation())
				|| USER_CONSTRAINTS.containsKey(((Operation) queryCondition).getOperation()))) {
			return compileOperation(itemQuery, table, (Operation) queryCondition);
		}
		throw new SearchServiceException(SearchServiceErrorCode.SEARCH_OPTION_IS_NOT_SUPPORTED,
				new Object[] {"Condition", queryCondition.getClass().getSimpleName()});
	}

	/**
	 * A rule condition as the search recompiler gives it (a time-based rule's search): the Operation of the rule
	 * condition's code holds Fields, each holding the OperationFieldCondition of its field, whose Values hold the
	 * argument values. The equality and emptiness codes compile as field conditions (several values: any of them).
	 */
	private Condition compileOperation(ItemQuery itemQuery, Table table, Operation operation) {
		Condition condition = null;
		for (PersistableQueryCondition field : operation.getConditions()) {
			for (PersistableQueryCondition child : ((AdvancedQueryCondition) field).getConditions()) {
				OperationFieldCondition operationField = (OperationFieldCondition) child;
				List<String> values = new ArrayList<String>();
				// the any/no assignment operations hold no values (null)
				for (PersistableQueryCondition value : CollectionUtils.emptyIfNull(operationField.getConditions())) {
					if (value instanceof Value) {
						for (PersistableQueryCondition argumentValue : ((Value) value).getConditions()) {
							values.add(((ArgumentValue) argumentValue).getValue());
						}
					}
				}
				ConstraintType user = USER_CONSTRAINTS.get(operation.getOperation());
				if (user != null) {
					condition = and(condition, compileUserBased(itemQuery, table, operationField, user));
					continue;
				}
				ConstraintType age = AGE_CONSTRAINTS.get(operation.getOperation());
				if (age != null) {
					condition = and(condition, compileAge(table, StringUtils.defaultIfEmpty(operationField.getFieldValue(), CREATED_ON_FIELD), age, values));
					continue;
				}
				RelativeConstraintType relative = RELATIVE_CONSTRAINTS.get(operation.getOperation());
				if (relative != null) {
					condition = and(condition, compileRelativeDate(table, operationField.getFieldName(), relative, values));
					continue;
				}
				ConstraintType constraintType = RULE_CONDITION_CONSTRAINTS.get(operation.getOperation());
				if (SearchingConstants.ASSINGMENT_CONSTRAINT_TYPES.contains(constraintType)) {
					Long fieldId = operationField.getDefinition() == null ? null : operationField.getDefinition().getId();
					condition = and(condition, compileAssignment(itemQuery, table, fieldId, constraintType, values.isEmpty() ? null : values.get(0)));
					continue;
				}
				if (values.size() > 1 && (constraintType == ConstraintType.EQUALS || constraintType == ConstraintType.NOT_EQUALS)) {
					constraintType = constraintType == ConstraintType.EQUALS ? ConstraintType.IN : ConstraintType.NOT_IN;
				}
				FieldQueryCondition fieldCondition = new FieldQueryCondition();
				fieldCondition.setFieldName(operationField.getFieldName());
				fieldCondition.setFieldLogicalDataType(operationField.getFieldLogicalDataType());
				fieldCondition.setConstraintType(constraintType);
				fieldCondition.setConstraintValue(values.isEmpty() ? null : StringUtils.join(values, ','));
				condition = and(condition, compileFieldCondition(itemQuery, table, fieldCondition));
			}
		}
		return condition;
	}

	private Condition compileFieldCondition(ItemQuery itemQuery, Table table, FieldQueryCondition fieldCondition) {
		if (ReservedFieldName.FALSE.name().equals(fieldCondition.getFieldName())) {
			return new FalseCondition();
		}
		Column column = fieldColumn(table, fieldCondition.getFieldName());
		ConstraintType constraintType = fieldCondition.getConstraintType();
		String value = fieldCondition.getConstraintValue();
		LogicalDataType type = fieldCondition.getFieldLogicalDataType() == null ? LogicalDataType.STRING : fieldCondition.getFieldLogicalDataType();
		switch (constraintType) {
		case IS_EMPTY:
			return SearchingConstants.TEXT_DATA_TYPES.contains(type) ? or(Restrictions.isNull(column), new SimpleExpression(column, SimpleOperator.EQUALS, ""))
					: Restrictions.isNull(column);
		case NOT_EMPTY:
			return SearchingConstants.TEXT_DATA_TYPES.contains(type)
					? and(Restrictions.isNotNull(column), new SimpleExpression(column, SimpleOperator.NOTEQUAL, "")) : Restrictions.isNotNull(column);
		case CONTAINS:
		case KEYWORD:
		case WILDCARD:
			return like(column, StringUtils.defaultString(value), false);
		case BEGINS_WITH:
			return like(column, StringUtils.defaultString(value) + "*", false);
		case ENDS_WITH:
			return like(column, "*" + StringUtils.defaultString(value), false);
		case NOT_CONTAINS:
		case NOT_WILDCARD:
			return or(Restrictions.isNull(column), like(column, StringUtils.defaultString(value), true));
		case IS_ASSIGNED:
		case NOT_ASSIGNED:
		case ANY_ASSIGNMENT:
		case NO_ASSIGNMENTS:
			return compileAssignment(itemQuery, table, fieldCondition.getDefinition() == null ? null : fieldCondition.getDefinition().getId(),
					constraintType, value);
		case IS_EQUAL_MULTISELECT:
			return compileMultiSelect(itemQuery, table, fieldCondition.getDefinition() == null ? null : fieldCondition.getDefinition().getId(), value);
		case IN:
		case NOT_IN:
			List<String> values = new ArrayList<String>();
			for (String element : StringUtils.split(StringUtils.defaultString(value), ',')) {
				values.add(element.trim());
			}
			Condition in = null;
			for (String element : values) {
				in = or(in, compare(column, type, SimpleOperator.EQUALS, element));
			}
			if (in == null) {
				in = new FalseCondition();
			}
			return constraintType == ConstraintType.IN ? in : new NotCondition(in);
		case EQUALS:
		case NOT_EQUALS:
		case GREATER_THAN:
		case GREATER_EQUALS_THAN:
		case LESS_THAN:
		case LESS_EQUALS_THAN:
			if (value == null) {
				return constraintType == ConstraintType.NOT_EQUALS ? Restrictions.isNotNull(column) : Restrictions.isNull(column);
			}
			return compare(column, type, constraintType.getOperator(), value);
		default:
			throw new SearchServiceException(SearchServiceErrorCode.SEARCH_OPTION_IS_NOT_SUPPORTED,
					new Object[] {fieldCondition.getFieldName(), constraintType.name()});
		}
	}

	/**
	 * The field's column in the item table; a name that is no plain column name names no field.
	 */
	private static Column fieldColumn(Table table, String fieldName) {
		if (fieldName == null || !fieldName.matches("[A-Za-z_][A-Za-z0-9_]*")) {
			throw new SearchServiceException(SearchServiceErrorCode.SEARCH_FIELD_DOESNT_EXIST, new Object[] {fieldName});
		}
		return new Column(table, fieldName);
	}

	/**
	 * The item has any of the given choices chosen in the multi-select field (a row of the item table's multi-select
	 * table); the choices as the field value condition gives them, "[a, b]" (a list) or "a,b".
	 */
	private static Condition compileMultiSelect(ItemQuery itemQuery, Table table, Long fieldId, String value) {
		List<String> choices = new ArrayList<String>();
		for (String choice : StringUtils.split(StringUtils.removeEnd(StringUtils.removeStart(StringUtils.trimToEmpty(value), "["), "]"), ',')) {
			if (StringUtils.isNotBlank(choice)) {
				choices.add(choice.trim());
			}
		}
		if (choices.isEmpty()) {
			return new FalseCondition();
		}
		Table chosen = new Table(itemQuery.getSchemaName(), itemQuery.getItemName() + DynamicTableManager.MULTI_SELECT_TABLE_SUFFIX, table.getAlias() + "_ms");
		DataAccessSelectCriteria select = CriteriaBuilder.createSelect();
		select.select(new Column(chosen, "item_id")).from(chosen);
		Condition condition = Restrictions.in(new Column(chosen, "ms_val"), choices);
		if (fieldId != null) {
			condition = and(condition, Restrictions.eq(chosen, "field_id", fieldId.longValue()));
		}
		select.where(condition);
		return Restrictions.in(new Column(table, SearchingConstants.ID_FIELD), select);
	}

	/**
	 * The item has (IS_ASSIGNED, ANY_ASSIGNMENT) or has not (NOT_ASSIGNED, NO_ASSIGNMENTS) an assignment row in the
	 * field (any field without one). IS_ASSIGNED and NOT_ASSIGNED take the assignees as a JSON list of {userId, teamId}
	 * (QueryConditionHelper and the field condition transformer write it); an assignment matches an entry whose user and
	 * team it has, an empty or null part of the entry matching any.
	 */
	private Condition compileAssignment(ItemQuery itemQuery, Table table, Long fieldId, ConstraintType constraintType, String assignees) {
		Table assignment = new Table(_defaultSchemaName, ASSIGNMENT_TABLE, table.getAlias() + "_assignment");
		DataAccessSelectCriteria select = CriteriaBuilder.createSelect();
		select.select(new Column(assignment, "item_id")).from(assignment);
		Condition condition = Restrictions.eq(assignment, "defn_id", itemQuery.getDefinitionId().longValue());
		if (fieldId != null) {
			condition = and(condition, Restrictions.eq(assignment, "field_id", fieldId.longValue()));
		}
		boolean isByAssignees = constraintType == ConstraintType.IS_ASSIGNED || constraintType == ConstraintType.NOT_ASSIGNED;
		if (isByAssignees) {
			condition = and(condition, compileAssignees(assignment, assignees));
		}
		select.where(condition);
		Condition in = Restrictions.in(new Column(table, SearchingConstants.ID_FIELD), select);
		return constraintType == ConstraintType.IS_ASSIGNED || constraintType == ConstraintType.ANY_ASSIGNMENT ? in : new NotCondition(in);
	}

	/**
	 * A date from now on or back, in N units of calendar time (the first number among the values): within the next N
	 * (now to now + N), during the previous N (now - N to now), occurs in at least N (from now + N on), occurred at
	 * least N (up to now - N), occurs in exactly N (the unit that starts at now + N), occurred exactly N (the unit that
	 * ends at now - N).
	 */
	private static Condition compileRelativeDate(Table table, String fieldName, RelativeConstraintType relative, List<String> values) {
		Column column = fieldColumn(table, fieldName);
		Long count = null;
		for (String value : values) {
			if (count == null && value != null && value.trim().matches("-?[0-9]+")) {
				count = Long.valueOf(value.trim());
			}
		}
		if (count == null) {
			throw new SearchServiceException(SearchServiceErrorCode.SEARCH_VALUE_CONTAINS_ILLEGAL_SYMBOLS, new Object[] {values});
		}
		DateTime now = new DateTime();
		long unit = relative.getUnitInMilliseconds();
		DateTime ahead = now.plus(count * unit);
		DateTime back = now.minus(count * unit);
		String name = relative.name();
		if (name.startsWith("RELATIVE_WITHIN_NEXT_")) {
			return and(new SimpleExpression(column, SimpleOperator.GREATEREQUAL, now), new SimpleExpression(column, SimpleOperator.LESSEQUAL, ahead));
		} else if (name.startsWith("RELATIVE_DURING_PREVIOUS_")) {
			return and(new SimpleExpression(column, SimpleOperator.GREATEREQUAL, back), new SimpleExpression(column, SimpleOperator.LESSEQUAL, now));
		} else if (name.startsWith("RELATIVE_OCCURS_AT_LEAST_")) {
			return new SimpleExpression(column, SimpleOperator.GREATEREQUAL, ahead);
		} else if (name.startsWith("RELATIVE_OCCURRED_AT_LEAST_")) {
			return new SimpleExpression(column, SimpleOperator.LESSEQUAL, back);
		} else if (name.startsWith("RELATIVE_OCCURS_EXACTLY_")) {
			return and(new SimpleExpression(column, SimpleOperator.GREATEREQUAL, ahead), new SimpleExpression(column, SimpleOperator.LESS, ahead.plus(unit)));
		}
		return and(new SimpleExpression(column, SimpleOperator.GREATER, back.minus(unit)), new SimpleExpression(column, SimpleOperator.LESSEQUAL, back));
	}

	/**
	 * The age of the item (now less the date of the column) in whole units of the finest unit given (days, hours,
	 * minutes: the first three values, an empty one 0), compared with the days, hours and minutes given, as the rule
	 * condition compares them (an age of 2 days 23 hours is 2 days), in calendar time: age greater than N is a date on
	 * or before now - (N + 1) units, age N is a date after now - (N + 1) units and on or before now - N units.
	 */
	private static Condition compileAge(Table table, String fieldName, ConstraintType age, List<String> values) {
		Column column = fieldColumn(table, fieldName);
		long[] amounts = new long[3];
		for (int index = 0; index < amounts.length && index < values.size(); index++) {
			String value = StringUtils.trimToEmpty(values.get(index));
			if (!value.isEmpty() && !value.matches("[0-9]+")) {
				throw new SearchServiceException(SearchServiceErrorCode.SEARCH_VALUE_CONTAINS_ILLEGAL_SYMBOLS, new Object[] {values});
			}
			amounts[index] = value.isEmpty() ? 0 : Long.parseLong(value);
		}
		long unitMinutes = amounts[2] > 0 ? 1 : amounts[1] > 0 ? 60 : 24 * 60;
		long units = (amounts[0] * 24 * 60 + amounts[1] * 60 + amounts[2]) / unitMinutes;
		DateTime now = new DateTime();
		DateTime ageOfUnits = now.minusMinutes((int) (units * unitMinutes));
		DateTime ageOfNextUnit = now.minusMinutes((int) ((units + 1) * unitMinutes));
		Condition equal = and(new SimpleExpression(column, SimpleOperator.GREATER, ageOfNextUnit), new SimpleExpression(column, SimpleOperator.LESSEQUAL, ageOfUnits));
		switch (age) {
		case AGE_IS_GREATER:
			return new SimpleExpression(column, SimpleOperator.LESSEQUAL, ageOfNextUnit);
		case AGE_IS_GREATER_THAN_EQUAL:
			return new SimpleExpression(column, SimpleOperator.LESSEQUAL, ageOfUnits);
		case AGE_IS_LESS:
			return new SimpleExpression(column, SimpleOperator.GREATER, ageOfUnits);
		case AGE_IS_LESS_THAN_EQUAL:
			return new SimpleExpression(column, SimpleOperator.GREATER, ageOfNextUnit);
		case AGE_IS_NOT_EQUAL:
			return and(Restrictions.isNotNull(column), new NotCondition(equal));
		default:
			return equal;
		}
	}

	/**
	 * The user in the field (created by, updated by) against the option of the user-based rule condition, which
	 * OperationConditionTransformer hands in as the Operation of the option's code under the field condition (its
	 * Values holding the option's value), or as the values "code[, value]": any agent or any customer (a user whose live
	 * profile in the item's workspace has a role of that type), a specific user (the user's login, or id), or a specific
	 * agent (the agents as the JSON list of assignments the rule stores). Equal: the field holds a user who
	 * matches; not equal: it holds none who matches, an empty field included, as the rule condition answers.
	 */
	private Condition compileUserBased(ItemQuery itemQuery, Table table, OperationFieldCondition operationField, ConstraintType constraintType) {
		String fieldName = operationField.getFieldName();
		Column column = fieldColumn(table, fieldName);
		String option = null;
		List<String> values = new ArrayList<String>();
		for (PersistableQueryCondition child : CollectionUtils.emptyIfNull(operationField.getConditions())) {
			if (child instanceof Operation) {
				option = ((Operation) child).getOperation();
			}
			collectValues(child, values);
		}
		if (option == null && !values.isEmpty()) {
			option = values.remove(0);
		}
		String value = values.isEmpty() ? null : StringUtils.trimToNull(values.get(0));
		Condition matches;
		if (SPECIFIC_USER_OPTION.equals(option)) {
			if (value == null) {
				// the "no one" choice: no user matches
				matches = new FalseCondition();
			} else if (value.matches("[0-9]+")) {
				matches = Restrictions.eq(column, Long.parseLong(value));
			} else {
				Table users = new Table(_defaultSchemaName, USER_TABLE, table.getAlias() + "_user");
				DataAccessSelectCriteria select = CriteriaBuilder.createSelect();
				select.select(new Column(users, "app_user_id")).from(users);
				select.where(Restrictions.eq(users, "user_login", value));
				matches = Restrictions.in(column, select);
			}
		} else if (SPECIFIC_AGENT_OPTION.equals(option)) {
			Set<Long> userIds = new java.util.LinkedHashSet<Long>();
			for (AssignmentUserHelper.AssignmentDto assignment : AssignmentUserHelper.transformAssignmentsJson(value, null)) {
				if (assignment != null && assignment.getUserId() != null) {
					userIds.add(assignment.getUserId());
				}
			}
			matches = userIds.isEmpty() ? new FalseCondition() : Restrictions.in(column, userIds);
		} else if (ANY_AGENT_OPTION.equals(option) || ANY_CUSTOMER_OPTION.equals(option)) {
			matches = Restrictions.in(column, workspaceUsers(itemQuery, table.getAlias(),
					ANY_AGENT_OPTION.equals(option) ? UserType.AGENT : UserType.CUSTOMER));
		} else {
			throw new SearchServiceException(SearchServiceErrorCode.SEARCH_OPTION_IS_NOT_SUPPORTED, new Object[] {fieldName, option});
		}
		matches = and(Restrictions.isNotNull(column), matches);
		return constraintType == ConstraintType.USER_BASED_EQUALS ? matches : new NotCondition(matches);
	}

	/**
	 * The users with a live profile, of a role of the given type, in the workspace of the item definition version (the
	 * container version over it).
	 */
	private DataAccessSelectCriteria workspaceUsers(ItemQuery itemQuery, String alias, UserType userType) {
		Table relations = new Table(_defaultSchemaName, "defn_reln", alias + "_reln");
		DataAccessSelectCriteria parents = CriteriaBuilder.createSelect();
		parents.select(new Column(relations, "from_defn_ver_id")).from(relations);
		parents.where(Restrictions.eq(relations, "to_defn_ver_id", itemQuery.getMetaId().longValue()));
		Table containers = new Table(_defaultSchemaName, "defn_ver", alias + "_cntnr");
		DataAccessSelectCriteria workspaces = CriteriaBuilder.createSelect();
		workspaces.select(new Column(containers, "defn_id")).from(containers);
		workspaces.where(and(Restrictions.eq(containers, "defn_type_name", DefinitionType.CONTAINER.name()),
				Restrictions.in(new Column(containers, "defn_ver_id"), parents)));
		Table roles = new Table(_defaultSchemaName, "app_role", alias + "_role");
		DataAccessSelectCriteria typedRoles = CriteriaBuilder.createSelect();
		typedRoles.select(new Column(roles, "app_role_id")).from(roles);
		typedRoles.where(Restrictions.eq(roles, "user_type_id", (long) userType.ordinal()));
		Table profiles = new Table(_defaultSchemaName, "user_prof", alias + "_prof");
		DataAccessSelectCriteria workspaceProfiles = CriteriaBuilder.createSelect();
		workspaceProfiles.select(new Column(profiles, "user_prof_id")).from(profiles);
		workspaceProfiles.where(and(and(Restrictions.isNull(new Column(profiles, "delete_date")),
				Restrictions.in(new Column(profiles, "app_role_id"), typedRoles)), Restrictions.in(new Column(profiles, "defn_id"), workspaces)));
		Table links = new Table(_defaultSchemaName, "app_user_prof_link", alias + "_link");
		DataAccessSelectCriteria users = CriteriaBuilder.createSelect();
		users.select(new Column(links, "app_user_id")).from(links);
		users.where(Restrictions.in(new Column(links, "user_prof_id"), workspaceProfiles));
		return users;
	}

	private static void collectValues(PersistableQueryCondition condition, List<String> values) {
		if (condition instanceof ArgumentValue) {
			values.add(((ArgumentValue) condition).getValue());
		} else if (condition instanceof AdvancedQueryCondition) {
			for (PersistableQueryCondition child : CollectionUtils.emptyIfNull(((AdvancedQueryCondition) condition).getConditions())) {
				collectValues(child, values);
			}
		}
	}

	private static Condition compileAssignees(Table assignment, String assignees) {
		List<Map<String, Object>> entries;
		try {
			entries = StringUtils.isBlank(assignees) ? new ArrayList<Map<String, Object>>()
					: ASSIGNEES_READER.readValue(assignees, new TypeReference<List<Map<String, Object>>>() {});
		} catch (IOException e) {
			throw new SearchServiceException(SearchServiceErrorCode.SEARCH_VALUE_CONTAINS_ILLEGAL_SYMBOLS, e);
		}
		Condition condition = null;
		for (Map<String, Object> entry : entries) {
			Condition user = idCondition(assignment, "app_user_id", entry.get("userId"));
			Condition team = idCondition(assignment, "team_id", entry.get("teamId"));
			Condition both = and(user, team);
			if (both == null) {
				return null;
			}
			condition = or(condition, both);
		}
		return condition == null ? new FalseCondition() : condition;
	}

	private static Condition idCondition(Table assignment, String column, Object id) {
		String text = id == null ? null : id.toString().trim();
		if (StringUtils.isEmpty(text) || "null".equals(text)) {
			return null;
		}
		return Restrictions.eq(assignment, column, Long.parseLong(text));
	}

	/**
	 * A comparison with the value in the column's type. Text compares without case.
	 */
	private static Condition compare(Column column, LogicalDataType type, SimpleOperator operator, String value) {
		try {
			switch (type) {
			case INTEGER:
			case LONG:
				return new SimpleExpression(column, operator, Long.parseLong(value.trim()));
			case REAL_NUMBER:
				return new SimpleExpression(column, operator, Double.parseDouble(value.trim()));
			case BOOLEAN:
				return new SimpleExpression(column, operator, Boolean.parseBoolean(value.trim()));
			case DATE:
			case TIME:
			case TIMESTAMP:
				return new SimpleExpression(column, operator, parseDate(value.trim()));
			default:
				return new SimpleExpression(new FunctionCall(SqlFunction.LOWER, column), operator, value.toLowerCase());
			}
		} catch (IllegalArgumentException e) {
			throw new SearchServiceException(SearchServiceErrorCode.SEARCH_VALUE_CONTAINS_ILLEGAL_SYMBOLS, e);
		}
	}

	private static DateTime parseDate(String value) {
		try {
			return DATE_FORMAT.parseDateTime(value);
		} catch (IllegalArgumentException e) {
			return new DateTime(value);
		}
	}

	/**
	 * A like-condition without case; * in the value is a wildcard, and a value without one is
	 * looked for anywhere in the text.
	 */
	private static Condition like(Column column, String value, boolean isNot) {
		return new SimpleExpression(new FunctionCall(SqlFunction.LOWER, column), SimpleOperator.LIKE, new WildcardString(value.toLowerCase()), isNot);
	}

	private Condition compileFullTextCondition(Table table, FullTextQueryCondition fullTextCondition) {
		boolean isNot = fullTextCondition.getConstraintType() == ConstraintType.NOT_CONTAINS;
		if (_isFullTextEnabled) {
			FullTextCondition condition = Restrictions.addFullTextIndex();
			for (FieldDefinitionVersion field : fullTextCondition.getFields()) {
				condition.addColumn(new Column(table, field.getInternalName()));
			}
			return isNot ? condition.addNotContainsSearch(fullTextCondition.getConstraintValue())
					: condition.addSearch(fullTextCondition.getConstraintValue());
		}
		Condition condition = null;
		for (FieldDefinitionVersion field : fullTextCondition.getFields()) {
			Column column = new Column(table, field.getInternalName());
			if (isNot) {
				condition = and(condition, or(Restrictions.isNull(column), like(column, fullTextCondition.getConstraintValue(), true)));
			} else {
				condition = or(condition, like(column, fullTextCondition.getConstraintValue(), false));
			}
		}
		return condition;
	}

	/**
	 * The item is linked (by links of the condition's types, when it names any) to any of the
	 * condition's items, or to any item when it names none.
	 */
	private Condition compileLinkingCondition(ItemQuery itemQuery, Table table, LinkingCondition linkingCondition) {
		if (linkingCondition.getChildSearchQuery() != null) {
			throw new SearchServiceException(SearchServiceErrorCode.SEARCH_OPTION_IS_NOT_SUPPORTED, new Object[] {"Linking", "child search"});
		}
		Long itemDefinitionId = linkingCondition.getItemDefnId() != null ? linkingCondition.getItemDefnId() : itemQuery.getDefinitionId();
		Column id = new Column(table, SearchingConstants.ID_FIELD);
		Condition linked = or(Restrictions.in(id, linkSelect(linkingCondition, itemDefinitionId, "from", "to")),
				Restrictions.in(id, linkSelect(linkingCondition, itemDefinitionId, "to", "from")));
		return linkingCondition instanceof NotLinkedWith ? new NotCondition(linked) : linked;
	}

	private DataAccessSelectCriteria linkSelect(LinkingCondition linkingCondition, Long itemDefinitionId, String side, String otherSide) {
		Table links = new Table(StringUtils.defaultIfEmpty(linkingCondition.getDefaultSchemaName(), _defaultSchemaName), ITEM_RELN_TABLE,
				side + "_links");
		DataAccessSelectCriteria select = CriteriaBuilder.createSelect();
		select.select(new Column(links, side + "_item_id")).from(links);
		Condition condition = Restrictions.eq(links, side + "_item_defn_id", itemDefinitionId.longValue());
		Set<Long> linkTypes = linkingCondition.getLinkTypeDefnVerIds();
		if (CollectionUtils.isEmpty(linkTypes) && linkingCondition.getLinkTypeDefnVerId() != null) {
			linkTypes = java.util.Collections.singleton(linkingCondition.getLinkTypeDefnVerId());
		}
		if (CollectionUtils.isNotEmpty(linkTypes)) {
			condition = and(condition, Restrictions.in(new Column(links, "link_type_defn_ver_id"), linkTypes));
		}
		Condition others = null;
		for (Map.Entry<Long, Set<Long>> constraint : linkingCondition.getConstraintIdsMap().entrySet()) {
			Condition other = Restrictions.eq(links, otherSide + "_item_defn_id", constraint.getKey().longValue());
			if (CollectionUtils.isNotEmpty(constraint.getValue())) {
				other = and(other, Restrictions.in(new Column(links, otherSide + "_item_id"), constraint.getValue()));
			}
			others = or(others, other);
		}
		select.where(and(condition, others));
		return select;
	}

	/**
	 * NOT (condition).
	 */
	private static final class NotCondition implements Condition {
		private final Condition _condition;

		NotCondition(Condition condition) {
			_condition = condition;
		}

		@Override
		public void buildSql(SqlStringBuilder builder, DatabaseVendorType vendor) {
			builder.build("NOT (");
			_condition.buildSql(builder, vendor);
			builder.build(")");
		}

		@Override
		public void addReferencedTablesTo(Set<Table> tables) {
			_condition.addReferencedTablesTo(tables);
		}
	}
}
