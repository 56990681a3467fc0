/*
 * Builds the SQL text that reads rows from an import staging table, joins them to the tables
 * holding existing users, contacts, configuration items or relationship endpoints to find matching
 * record ids, and forms quick-diff queries that use EXCEPT against a backup copy of the staging
 * table. A caller gets a select list from getSelectClause, a FROM body from
 * getFromAndExceptQueryForQuickDiff or getFromQueryForReadingCompleteTable, optional WHERE text
 * from the rule methods and an optional GROUP BY, then wraps them with
 * generateFromClauseWithInnerQueryForQuickDiff. The extra selected columns refer to aliases
 * (tabletoqueryfrom, tabletoqueryto, C) that exist only when the matching join text was appended
 * for the same operation and rule. Definition versions and mappings are looked up anew on each
 * call, and no state is kept between calls.
 */
package com.lorlarix.footprints.business.importing.transform;

import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.definition.ItemDefinitionVersionHelper;
import com.lorlarix.footprints.business.importing.ImportLoggingHelper;
import com.lorlarix.footprints.business.importing.staging.ImportDynamicTableSpecification;
import com.lorlarix.footprints.core.dataaccess.DataAccessService;
import com.lorlarix.footprints.core.dataaccess.DynamicTableSpecification;
import com.lorlarix.footprints.core.domain.business.Definition;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.ExternalMappingDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ExternalMappingFieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ShareGroupDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.importing.ImportCIOperation;
import com.lorlarix.footprints.core.domain.business.importing.ImportCIRelationshipsOperation;
import com.lorlarix.footprints.core.domain.business.importing.ImportDefinitionRule;
import com.lorlarix.footprints.core.domain.core.ImportContactOperation;
import com.lorlarix.footprints.core.domain.core.ImportOperation;
import com.lorlarix.footprints.core.domain.core.ImportUserOperation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class StagingAreaQueryHelper {

	/**
	 * Each SQL keyword constant carries its own surrounding spaces, so it can be appended directly
	 * between identifiers without adding separators.
	 */
	private static final String AS = " AS ";

	private static final String IS_NULL = " IS NULL ";

	private static final String AND = " AND ";

	private static final String OR = " OR ";

	private static final String ID = "id";

	private static final String APP_USERS_TABLE_NAME = "app_user";

	private static final String APP_USER_APP_ID_COLUMN = APP_USERS_TABLE_NAME + ".app_user_id";

	private static final String APP_USER_APP_LOGIN_COLUMN = APP_USERS_TABLE_NAME + ".user_login";

	private static final String EXCEPT = " EXCEPT ";

	private static final String SELECT = " SELECT ";

	private static final String FROM = " FROM ";

	/**
	 * Used in the ON clause of the user join, so users with a delete date set never match a
	 * staging row.
	 */
	private static final String SOFT_DELETE_CLAUSE_FOR_USERS_TABLE = APP_USERS_TABLE_NAME + ".delete_date IS NULL";

	/**
	 * Declared as Object, but StringBuilder.append(Object) appends the string's text, so it
	 * behaves like the String constants.
	 */
	private static final Object LEFT_OUTER_JOIN = " LEFT OUTER JOIN ";

	private static final String ON = " ON ";

	private static final String LIKE = " LIKE ";

	private static final String WILDCARD = "%";

	private static final String SINGLE_QUOTE = "'";

	private static final String NOT_LIKE = " NOT LIKE ";

	private static final Object INNER_JOIN = " INNER JOIN ";

	private static final Object GROUP_BY = " GROUP BY ";

	private static final Object WHERE = " WHERE ";

	/**
	 * Supplies table specifications by definition id and the default schema name used for the
	 * app_user join.
	 */
	@Autowired
	private DataAccessService _dataAccessService;

	/**
	 * Supplies the active versions of item and external mapping definitions that the joins are
	 * built from.
	 */
	@Autowired
	private ContainerDefinitionService _containerDefinitionService;

	@Autowired
	private ImportLoggingHelper _importLoggingHelper;

	@Autowired
	private ItemDefinitionVersionHelper _itemDefinitionVersionHelper;

	public String getSelectClause(Collection<String> columnsToSelect, ImportOperation importOperation,
			String tableName, DynamicTableSpecification targetTableSpecification,
			ImportDefinitionRule currentImportDefinitionRule) {
		// The result has no FROM part, because callers append it. Example: columns [c1, c2] and
		// table stg give " SELECT stg.c1,stg.c2", plus the extra id columns when the operation
		// supports the join.
		_importLoggingHelper.debug(importOperation, "Generating select clause for reading from the staging area table");
		StringBuilder builder = new StringBuilder(SELECT);
		Collection<String> columnNamesWithTablePrefix = getColumnNamesWithTablePrefix(columnsToSelect, tableName);
		builder.append(StringUtils.join(columnNamesWithTablePrefix, ','));
		// The extra columns name tables that appendJoinClauseIfSupported introduces, so the FROM
		// text must be built for the same operation and rule or the query refers to unknown
		// tables.
		if (importOperation.doesSupportJoinForFetchingStagingTable()) {
			builder.append(",");
			builder.append(getExtraColumnsToSelectClause(importOperation, targetTableSpecification,
					currentImportDefinitionRule));
		}
		return builder.toString();
	}

	private Collection<String> getColumnNamesWithTablePrefix(Collection<String> columnsToSelect, String tableName) {
		// Keeps the iteration order of the input, which matters because EXCEPT and GROUP BY rely
		// on matching column order. Example: table stg and [a, b] give [stg.a, stg.b].
		List<String> columnsWithTablePrefix = new ArrayList<String>();
		Iterator<String> iterator = columnsToSelect.iterator();
		while (iterator.hasNext()) {
			String prefixedColumnName = String.format("%s.%s", tableName, iterator.next());
			columnsWithTablePrefix.add(prefixedColumnName);
		}
		return columnsWithTablePrefix;
	}

	private String getExtraColumnsToSelectClause(ImportOperation importOperation,
			DynamicTableSpecification targetTableSpecification, ImportDefinitionRule currentImportDefinitionRule) {
		// Chooses the columns that carry the ids of existing records, taken from the tables joined
		// for this operation type. The relationship branch returns early, so it never gets
		// max_row_id.
		StringBuilder stringBuilder = new StringBuilder();
		if (importOperation instanceof ImportUserOperation) {
			_importLoggingHelper.debug(importOperation, "Selecting user ID from user table");
        	stringBuilder.append(APP_USER_APP_ID_COLUMN);
        	stringBuilder.append(AS);
        	stringBuilder.append("update_id");
        } else if (importOperation instanceof ImportCIRelationshipsOperation) {
			_importLoggingHelper.debug(importOperation, "Selecting IDs for related CIs");
        	// The min picks one id when several rows on a side match, and the count shows how many
        	// matched (0 when the left join found none). These aggregates are why relationship
        	// imports also need the GROUP BY from getGroupByClauseIfRequired.
        	stringBuilder.append("min(");
        	stringBuilder.append("tabletoqueryfrom");
        	stringBuilder.append(".");
        	stringBuilder.append(ID);
        	stringBuilder.append(")");
        	stringBuilder.append(AS);
        	stringBuilder.append("update_id_from");
        	stringBuilder.append(",");
        	stringBuilder.append("count(");
        	stringBuilder.append("tabletoqueryfrom");
        	stringBuilder.append(".");
        	stringBuilder.append(ID);
        	stringBuilder.append(")");
        	stringBuilder.append(AS);
        	stringBuilder.append("number_of_matches_from");
        	
        	stringBuilder.append(",");
        	stringBuilder.append("min(");
        	stringBuilder.append("tabletoqueryto");
        	stringBuilder.append(".");
        	stringBuilder.append(ID);
        	stringBuilder.append(")");
        	stringBuilder.append(AS);
        	stringBuilder.append("update_id_to");
        	stringBuilder.append(",");
        	stringBuilder.append("count(");
        	stringBuilder.append("tabletoqueryto");
        	stringBuilder.append(".");
        	stringBuilder.append(ID);
        	stringBuilder.append(")");
        	stringBuilder.append(AS);
        	stringBuilder.append("number_of_matches_to");
        	return stringBuilder.toString();
        } else {
        	// With a rule, the id comes from the table of the rule's own definition. This is the
        	// same table that appendJoinClauseIfSupported joins for a CI operation with that rule.
        	if (currentImportDefinitionRule != null ) {
        		DynamicTableSpecification definitionRuleTargetTableSpecification = getDynamicTableSpecificationForRule(currentImportDefinitionRule);
        		stringBuilder.append(definitionRuleTargetTableSpecification.getName());
        		stringBuilder.append(".");
        		stringBuilder.append(ID);
        		stringBuilder.append(AS);
        		stringBuilder.append("update_id");
        	} else {
        		stringBuilder.append(targetTableSpecification.getName());
        		stringBuilder.append(".");
        		stringBuilder.append(ID);
        		stringBuilder.append(AS);
        		stringBuilder.append("update_id");
        	}
        }
		// C is the alias of the max-row subquery that generateInnerJoinForMaxPrimaryKey appends
		// inside both the contact join and the CI join.
		if (importOperation instanceof ImportContactOperation
				|| importOperation instanceof ImportCIOperation) {
			_importLoggingHelper.debug(importOperation, "Selecting max id for primary key");
			stringBuilder.append(", C.");
			stringBuilder.append("max_row_id");
			stringBuilder.append(AS);
			stringBuilder.append("max_row_id");
		}
		return stringBuilder.toString();
	}

	private DynamicTableSpecification getTableSpecification(Definition itemDefinition) {
		// Looks up the table specification by the definition's id, not by a version id.
		return _dataAccessService.retrieveDynamicTableSpecificationByDefinitionId(itemDefinition.getId());
	}

	public String getFromAndExceptQueryForQuickDiff(Collection<String> columnsToSelect,
			ImportDynamicTableSpecification stagingTableSpecification,
			DynamicTableSpecification targetTableSpecification, ImportDefinitionRule currentDefinitionRule,
			String whereClause) {
		// Returns text meant to follow a FROM keyword: staging table plus joins, optional WHERE,
		// then EXCEPT and a full SELECT from the backup table with the same joins. Rows that are
		// identical in the backup drop out, leaving new or changed rows. The where clause is
		// applied only to the first operand; because EXCEPT can only remove rows from that
		// operand, filtering it alone limits the result.
		_importLoggingHelper.debug(stagingTableSpecification.getImportOperation(),
				"Generating FROM clause for the quick diff");
		StringBuilder builder = new StringBuilder();
		builder.append(stagingTableSpecification.getCompleteTableName());
		appendJoinClauseIfSupported(builder, stagingTableSpecification, targetTableSpecification,
				stagingTableSpecification.getName(), currentDefinitionRule);
		if (StringUtils.isNotEmpty(whereClause)) {
			builder.append(WHERE);
			builder.append(whereClause);
		}
		_importLoggingHelper.debug(stagingTableSpecification.getImportOperation(),
				"Generating EXCEPT clause for the quick diff");
		builder.append(EXCEPT);
		// The backup SELECT uses the same column list and extras, prefixed with the backup table
		// name. EXCEPT compares rows by column position, so both sides must produce the same
		// columns in the same order.
		builder.append(getSelectClause(columnsToSelect, stagingTableSpecification.getImportOperation(),
				stagingTableSpecification.getBackupTableName(), targetTableSpecification, currentDefinitionRule));
		builder.append(FROM);
		builder.append(stagingTableSpecification.getCompleteBackupTableNameIncludingSchema());
		// The backup table gets its own join, built with its own name as the staging-side prefix,
		// so the id columns in the second SELECT resolve against the backup rows.
		appendJoinClauseIfSupported(builder, stagingTableSpecification, targetTableSpecification,
				stagingTableSpecification.getBackupTableName(), currentDefinitionRule);
		return builder.toString();
	}

	public String getFromQueryForReadingCompleteTable(ImportDynamicTableSpecification stagingTableSpecification,
			DynamicTableSpecification targetTableSpecification, ImportDefinitionRule currentDefinitionRule) {
		// Same FROM body as the quick diff but with no WHERE and no EXCEPT, so every staging row
		// is read.
		_importLoggingHelper.debug(stagingTableSpecification.getImportOperation(),
				"Generating FROM clause for reading the entire staging table (no quick diff)");
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(stagingTableSpecification.getCompleteTableName());
		appendJoinClauseIfSupported(stringBuilder, stagingTableSpecification, targetTableSpecification,
				stagingTableSpecification.getName(), currentDefinitionRule);
		return stringBuilder.toString();
	}

	private void appendJoinClauseIfSupported(StringBuilder stringBuilder,
			ImportDynamicTableSpecification stagingTableSpecification,
			DynamicTableSpecification targetTableSpecification, String stagingTableName,
			ImportDefinitionRule definitionRuleToProcess) {
		// With a rule, only CI operations get a join, against the rule's definition table; other
		// operation types with a rule get none. Without a rule, the join depends on the
		// operation's support flag and type, and a supporting operation of any other type adds
		// nothing.
		ImportOperation importOperation = stagingTableSpecification.getImportOperation();
		if (definitionRuleToProcess != null) {
			if (importOperation instanceof ImportCIOperation) {
				// The rule's definition version is passed on so that unique-key fields missing
				// from the operation's item definition can still be resolved in it.
				DynamicTableSpecification itemSpecification = getDynamicTableSpecificationForRule(definitionRuleToProcess);
				ItemDefinitionVersion ruleToProcessItemDefinitionVersion = getItemDefinitionVersion(
						definitionRuleToProcess.getDefinition());
				appendSingleJoinClauseForImportCi(stringBuilder, itemSpecification, stagingTableSpecification,
						stagingTableName, ruleToProcessItemDefinitionVersion);
			}
		} else {
			if (importOperation.doesSupportJoinForFetchingStagingTable()) {
				if (importOperation instanceof ImportUserOperation) {
					appendJoinClauseForImportUsers(stringBuilder, stagingTableSpecification, stagingTableName);
				} else if (importOperation instanceof ImportContactOperation) {
					appendJoinClauseForImportContacts(stringBuilder, targetTableSpecification, stagingTableSpecification,
							stagingTableName);
				} else if (importOperation instanceof ImportCIOperation) {
					appendSingleJoinClauseForImportCi(stringBuilder, targetTableSpecification,
							stagingTableSpecification, stagingTableName, null);
				} else if (importOperation instanceof ImportCIRelationshipsOperation) {
					appendJoinClauseForImportCiRelationships(stringBuilder, stagingTableSpecification, stagingTableName);
				}
			}
		}
	}

	private DynamicTableSpecification getDynamicTableSpecificationForRule(
			ImportDefinitionRule definitionRuleToProcess) {
		// Resolves the active version of the rule's definition, then looks up the table
		// specification for that version's definition id.
		ItemDefinitionVersion itemDefinitionVersion = getItemDefinitionVersion(definitionRuleToProcess.getDefinition());
		return _dataAccessService.retrieveDynamicTableSpecificationByDefinitionId(
				itemDefinitionVersion.getDefinition().getId());
	}

	private void appendSingleJoinClauseForImportCi(StringBuilder stringBuilder,
			DynamicTableSpecification ciTableSpecification, ImportDynamicTableSpecification stagingTableSpecification,
			String stagingTableName, ItemDefinitionVersion ruleToProcessItemDefinitionVersion) {
		// Appends "LEFT OUTER JOIN schema.table ON" followed by one null-tolerant equality per
		// unique key joined by AND, the soft-delete filter and the C subquery join. Example: keys
		// [Name, Serial] yield two parenthesised comparisons, then "AND table.soft_delete_id = 0
		// INNER JOIN (...) C ON ...".
		_importLoggingHelper.debug(stagingTableSpecification.getImportOperation(),
				"Appending join for Import CI");
		ExternalMappingDefinitionVersion mappingDefinitionVersion = getExternalMappingDefinitionVersion(
				stagingTableSpecification);
		stringBuilder.append(LEFT_OUTER_JOIN);
		stringBuilder.append(ciTableSpecification.getSchemaName());
		stringBuilder.append(".");
		stringBuilder.append(ciTableSpecification.getName());
		stringBuilder.append(ON);
		// The unique keys and the item definition come from the operation itself, even when a rule
		// supplies a different target table.
		ItemDefinitionVersion itemDefinitionVersion = getItemDefinitionVersion(
				((ImportCIOperation) stagingTableSpecification.getImportOperation()).getItemDefinition());
		String[] uniqueKeys = ((ImportCIOperation) stagingTableSpecification.getImportOperation()).getUniqueKeys();
		Map<String, String> sharedFields = itemDefinitionVersion.getSharedFieldsOwnerIdsAndNames();
		// i counts the appended conditions so AND is placed only between them.
		int i = 0;
		for (String uniqueKey : uniqueKeys) {
			if (i > 0) {
				stringBuilder.append(AND);
			}
			String stagingColumnName = stagingTableSpecification.getColumnSpecificationByOriginalFieldName(uniqueKey)
					.getName();
			// Maps the key's target field name back to the column name in the item table through
			// the external mapping; see getFieldNameInItemDefinitionForTargetField for the lookup
			// order.
			String cmdbColumnName = getFieldNameInItemDefinitionForTargetField(itemDefinitionVersion, uniqueKey,
					mappingDefinitionVersion, sharedFields, ruleToProcessItemDefinitionVersion);
			stringBuilder.append(generateSqlForComparison(stagingTableName, stagingColumnName,
					ciTableSpecification.getName(), cmdbColumnName));
			i++;
		}
		// The soft-delete test sits in the ON clause, not in a WHERE. A deleted CI therefore just
		// fails to match, and the staging row is still kept by the left join with a NULL id.
		stringBuilder.append(AND);
		stringBuilder.append(ciTableSpecification.getName());
		stringBuilder.append(".");
		stringBuilder.append("soft_delete_id");
		stringBuilder.append(" = 0");
		stringBuilder.append(generateInnerJoinForMaxPrimaryKey(uniqueKeys, stagingTableSpecification, stagingTableName));
	}

	// Joins a subquery (aliased C) holding the highest staging row id per unique key combination
	private String generateInnerJoinForMaxPrimaryKey(String[] uniqueKeys,
			ImportDynamicTableSpecification stagingTableSpecification, String stagingTableName) {
		_importLoggingHelper.debug(stagingTableSpecification.getImportOperation(),
				"Adding inner join to find the max row id for the primary key");
		// The subquery always reads the complete staging table, also when the outer table is the
		// backup, so C.max_row_id reflects current staging rows. All rows sharing a key get the
		// same value. Example: rows 3 and 7 with key A both get max_row_id 7.
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(INNER_JOIN);
		stringBuilder.append("(");
		stringBuilder.append(SELECT);
		stringBuilder.append(getUniqueKeysCommaSeparated(uniqueKeys, stagingTableSpecification));
		stringBuilder.append(", max(");
		stringBuilder.append("staging_row_id");
		stringBuilder.append(")");
		stringBuilder.append(AS);
		stringBuilder.append("max_row_id");
		stringBuilder.append(FROM);
		stringBuilder.append(stagingTableSpecification.getCompleteTableName());
		stringBuilder.append(GROUP_BY);
		stringBuilder.append(getUniqueKeysCommaSeparated(uniqueKeys, stagingTableSpecification));
		stringBuilder.append(") C ON ");
		// The ON condition matches the outer table's key columns to the same-named columns of C,
		// using the null-tolerant comparison so that NULL keys find their group too.
		int i = 0;
		for (String uniqueKey : uniqueKeys) {
			if (i > 0) {
				stringBuilder.append(AND);
			}
			String uniqueKeyColumnName = stagingTableSpecification
					.getColumnSpecificationByOriginalFieldName(uniqueKey).getName();
			stringBuilder.append(generateSqlForComparison(stagingTableName, uniqueKeyColumnName, "C", uniqueKeyColumnName));
			i++;
		}
		return stringBuilder.toString();
	}

	// Equality that also treats NULL and empty string as matching each other
	private String generateSqlForComparison(String tableOne, String columnOne, String tableTwo, String columnTwo) {
		// Plain = is never true in SQL when either side is NULL, hence the extra terms. Example:
		// (s, a, t, b) gives "(s.a = t.b OR(s.a IS NULL AND t.b IS NULL ) OR(s.a = '' AND t.b IS
		// NULL ) OR(s.a IS NULL AND t.b = '' ))".
		StringBuilder sql = new StringBuilder();
		String prefixedColumnOne = columnOne;
		String prefixedColumnTwo = columnTwo;
		// A null or empty table name leaves the column text unprefixed, which lets callers pass
		// already qualified expressions such as LTRIM(RTRIM(stg.col)).
		if (StringUtils.isNotEmpty(tableOne)) {
			prefixedColumnOne = String.format("%s.%s", tableOne, columnOne);
		}
		if (StringUtils.isNotEmpty(tableTwo)) {
			prefixedColumnTwo = String.format("%s.%s", tableTwo, columnTwo);
		}
		sql.append("(").append(prefixedColumnOne).append(" = ").append(prefixedColumnTwo)
				.append(" OR(").append(prefixedColumnOne).append(" IS NULL AND ")
				.append(prefixedColumnTwo).append(IS_NULL).append(")")
				.append(" OR(").append(prefixedColumnOne).append(" = '' AND ")
				.append(prefixedColumnTwo).append(IS_NULL).append(")")
				.append(" OR(").append(prefixedColumnOne).append(" IS NULL AND ")
				.append(prefixedColumnTwo).append(" = '' ").append("))");
		return sql.toString();
	}

	private String getUniqueKeysCommaSeparated(String[] uniqueKeys,
			ImportDynamicTableSpecification stagingTableSpecification) {
		// Gives unprefixed staging column names such as "c1, c2". The same text serves as both the
		// select list and the GROUP BY of the subquery, so both always name the same columns.
		StringBuilder stringBuilder = new StringBuilder();
		int i = 0;
		for (String uniqueKey : uniqueKeys) {
			if (i > 0) {
				stringBuilder.append(", ");
			}
			String uniqueKeyColumnName = stagingTableSpecification
					.getColumnSpecificationByOriginalFieldName(uniqueKey).getName();
			stringBuilder.append(uniqueKeyColumnName);
			i++;
		}
		return stringBuilder.toString();
	}

	private void appendJoinClauseForImportCiRelationships(StringBuilder stringBuilder,
			ImportDynamicTableSpecification stagingTableSpecification, String stagingTableName) {
		// Appends two left outer joins, aliased tabletoqueryfrom and tabletoqueryto, to the item
		// tables behind the from and to mappings. Each mapping field compares the staging column
		// of its target field with the mapped item column. Several item rows can match one staging
		// row, which is why the select list uses min and count.
		_importLoggingHelper.debug(stagingTableSpecification.getImportOperation(),
				"Appending join clause for import CI Relationships");
		ImportCIRelationshipsOperation importOperation = (ImportCIRelationshipsOperation) stagingTableSpecification
				.getImportOperation();
		// Takes each mapping's active version by definition id; the cast requires that version to
		// be an external mapping.
		ExternalMappingDefinitionVersion fromMapping = (ExternalMappingDefinitionVersion) _containerDefinitionService
				.findActiveVersionByDefinitionId(importOperation.getFromExternalMappingDefinition().getId());
		ExternalMappingDefinitionVersion toMapping = (ExternalMappingDefinitionVersion) _containerDefinitionService
				.findActiveVersionByDefinitionId(importOperation.getToExternalMappingDefinition().getId());
		// The item definition version for each side is derived from its mapping, so the two sides
		// may join different tables.
		ItemDefinitionVersion fromItemDefinitionVersion = _itemDefinitionVersionHelper
				.getItemDefinitionVersionFromMappingDefinition(importOperation, fromMapping);
		ItemDefinitionVersion toItemDefinitionVersion = _itemDefinitionVersionHelper
				.getItemDefinitionVersionFromMappingDefinition(importOperation, toMapping);
		_importLoggingHelper.debug(stagingTableSpecification.getImportOperation(),
				"Appending left outer join for the FROM side of the relationship");
		stringBuilder.append(LEFT_OUTER_JOIN);
		stringBuilder.append(fromItemDefinitionVersion.getSchemaName());
		stringBuilder.append(".");
		stringBuilder.append(fromItemDefinitionVersion.getName());
		stringBuilder.append(" ");
		stringBuilder.append("tabletoqueryfrom");
		stringBuilder.append(ON);
		// The flag puts AND only between conditions.
		boolean isFirstJoinCondition = true;
		String fromMappingFieldName;
		String toMappingFieldName;
		for (ExternalMappingFieldDefinitionVersion mappingField : fromMapping
				.getExternalMappingFieldDefinitionVersions()) {
			if (isFirstJoinCondition) {
				isFirstJoinCondition = false;
			} else {
				stringBuilder.append(AND);
			}
			// Resolves the item column from the mapping's source field name, falling back to share
			// groups.
			fromMappingFieldName = prepareMappingFieldName(fromItemDefinitionVersion, mappingField);
			stringBuilder.append(generateSqlForComparison(stagingTableName,
					stagingTableSpecification.getColumnSpecificationByOriginalFieldName(mappingField.getTargetFieldName()).getName(),
					"tabletoqueryfrom", fromMappingFieldName));
		}
		// The soft-delete filter in the ON clause keeps unmatched or deleted endpoints as NULL
		// rows rather than dropping the staging row.
		stringBuilder.append(AND);
		stringBuilder.append("tabletoqueryfrom");
		stringBuilder.append(".");
		stringBuilder.append("soft_delete_id");
		stringBuilder.append(" = 0");
		_importLoggingHelper.debug(stagingTableSpecification.getImportOperation(),
				"Appending left outer join for the TO side of the relationship");
		stringBuilder.append(LEFT_OUTER_JOIN);
		stringBuilder.append(toItemDefinitionVersion.getSchemaName());
		stringBuilder.append(".");
		stringBuilder.append(toItemDefinitionVersion.getName());
		stringBuilder.append(" ");
		stringBuilder.append("tabletoqueryto");
		stringBuilder.append(ON);
		// Reset so the TO side's ON clause starts without a leading AND.
		isFirstJoinCondition = true;
		for (ExternalMappingFieldDefinitionVersion mappingField : toMapping
				.getExternalMappingFieldDefinitionVersions()) {
			if (isFirstJoinCondition) {
				isFirstJoinCondition = false;
			} else {
				stringBuilder.append(AND);
			}
			toMappingFieldName = prepareMappingFieldName(toItemDefinitionVersion, mappingField);
			stringBuilder.append(generateSqlForComparison(stagingTableName,
					stagingTableSpecification.getColumnSpecificationByOriginalFieldName(mappingField.getTargetFieldName()).getName(),
					"tabletoqueryto", toMappingFieldName));
		}
		stringBuilder.append(AND);
		stringBuilder.append("tabletoqueryto");
		stringBuilder.append(".");
		stringBuilder.append("soft_delete_id");
		stringBuilder.append(" = 0");
	}

	private String getFieldNameInItemDefinitionForTargetField(ItemDefinitionVersion itemDefinitionVersion,
			String uniqueKey, ExternalMappingDefinitionVersion mappingDefinitionVersion, Map<String, String> sharedFields,
			ItemDefinitionVersion ruleToProcessItemDefinitionVersion) {
		// For each mapping field whose target is uniqueKey, tries in order: a field of the
		// operation's item definition with the mapping's source guid, the same in the rule's
		// definition, then shared fields. The first non-blank name wins; null is returned when no
		// mapping field resolves.
		String sourceFieldGuid;
		String fieldName;
		Collection<ExternalMappingFieldDefinitionVersion> mappingFields = mappingDefinitionVersion.findMappingFieldByTargetFieldName(uniqueKey);
		for (ExternalMappingFieldDefinitionVersion fieldMapping : mappingFields) {
			sourceFieldGuid = fieldMapping.getSourceFieldGuid();
			fieldName = getFieldNameByFieldGuid(itemDefinitionVersion, sourceFieldGuid);
			if (StringUtils.isNotBlank(fieldName)) {
				return fieldName;
			}
			if (ruleToProcessItemDefinitionVersion != null) {
				fieldName = getFieldNameByFieldGuid(ruleToProcessItemDefinitionVersion, sourceFieldGuid);
				if (StringUtils.isNotBlank(fieldName)) {
					return fieldName;
				}
			}
			// Share groups come from the container of the operation's item definition, even when a
			// rule definition is given.
			for (ShareGroupDefinitionVersion shareGroup :
					itemDefinitionVersion.getContainerDefinitionVersion().findShareGroupDefinitionVersions()) {
				for (FieldDefinitionVersion sharedFieldDefinitionVersion : shareGroup.findFieldDefinitionVersions()) {
					// The name is looked up in sharedFields under the shared field's own guid, and
					// is accepted only when that field's definition guid equals the mapping's
					// source guid.
					fieldName = sharedFields.get(sharedFieldDefinitionVersion.getGuid());
					if (StringUtils.isNotBlank(fieldName)
							&& sourceFieldGuid.equals(sharedFieldDefinitionVersion.getDefinitionGuid())) {
						return fieldName;
					}
				}
			}
		}
		return null;
	}

	private String prepareMappingFieldName(ItemDefinitionVersion itemDefinitionVersion,
			ExternalMappingFieldDefinitionVersion mappingField) {
		String mappingFieldName;
		// The mapping's source field name is the value matched against field definition guids.
		// When no direct field has it, the share groups are searched instead.
		mappingFieldName = getFieldNameByFieldGuid(itemDefinitionVersion,
				mappingField.getSourceFieldName());
		if (StringUtils.isEmpty(mappingFieldName)) {
			mappingFieldName = getSharedFieldName(itemDefinitionVersion,
					mappingField.getSourceFieldName());
		}
		return mappingFieldName;
	}

	private String getFieldNameByFieldGuid(ItemDefinitionVersion itemDefinitionVersion, String guid) {
		// Returns null when the item definition has no field with that definition guid.
		FieldDefinitionVersion fieldInItem = itemDefinitionVersion.findFieldByDefinitionGuid(guid);
		if (fieldInItem != null) {
			return fieldInItem.getName();
		} else {
			return null;
		}
	}

	private String getSharedFieldName(ItemDefinitionVersion itemDefinitionVersion, String guid) {
		// Returns the first shared field in iteration order whose definition guid matches, using
		// that field's own name, or null when none matches.
		for (ShareGroupDefinitionVersion shareGroup :
			itemDefinitionVersion.getContainerDefinitionVersion().findShareGroupDefinitionVersions()) {
			for (FieldDefinitionVersion sharedFieldDefinitionVersion : shareGroup.findFieldDefinitionVersions()) {
				if (guid.equals(sharedFieldDefinitionVersion.getDefinitionGuid())) {
					return sharedFieldDefinitionVersion.getName();
				}
			}
		}
		return null;
	}

	private void appendJoinClauseForImportContacts(StringBuilder stringBuilder,
			DynamicTableSpecification contactTableSpecification,
			ImportDynamicTableSpecification stagingTableSpecification, String stagingTableName) {
		// Contacts are matched on the primary key alone. The mapping lookup uses
		// iterator().next(), so it throws NoSuchElementException when no mapping field has the
		// primary key as its source.
		_importLoggingHelper.debug(stagingTableSpecification.getImportOperation(),
				"Appending join clause for import contacts");
		ExternalMappingDefinitionVersion mappingDefinitionVersion = getExternalMappingDefinitionVersion(
				stagingTableSpecification);
		stringBuilder.append(LEFT_OUTER_JOIN);
		stringBuilder.append(contactTableSpecification.getSchemaName());
		stringBuilder.append(".");
		stringBuilder.append(contactTableSpecification.getName());
		stringBuilder.append(ON);
		ItemDefinitionVersion itemDefinitionVersion = getItemDefinitionVersion(
				((ImportContactOperation) stagingTableSpecification.getImportOperation()).getItemDefinition());
		String pkFieldInternalName = itemDefinitionVersion.getPrimaryKeyFieldInternalName();
		ExternalMappingFieldDefinitionVersion primaryKeyMapping = mappingDefinitionVersion
				.findMappingFieldBySourceFieldName(pkFieldInternalName).iterator().next();
		String primaryKeyInStagingTable = stagingTableSpecification
				.getColumnSpecificationByOriginalFieldName(primaryKeyMapping.getTargetFieldName()).getName();
		// The staging primary-key column is compared with the contact column named by the key's
		// internal name.
		stringBuilder.append(generateSqlForComparison(stagingTableName, primaryKeyInStagingTable,
				contactTableSpecification.getName(), pkFieldInternalName));
		stringBuilder.append(AND);
		stringBuilder.append(contactTableSpecification.getName());
		stringBuilder.append(".");
		stringBuilder.append("soft_delete_id");
		stringBuilder.append(" = 0");
		// A one-element key array lets generateInnerJoinForMaxPrimaryKey resolve the same staging
		// primary-key column that the join above uses.
		String[] uniqueKeys = new String[] { primaryKeyMapping.getTargetFieldName() };
		stringBuilder.append(generateInnerJoinForMaxPrimaryKey(uniqueKeys, stagingTableSpecification, stagingTableName));
	}

	private ItemDefinitionVersion getItemDefinitionVersion(Definition itemDefinition) {
		// Always fetches the ACTIVE version of the definition.
		return _containerDefinitionService.getDefinitionVersionByDefinitionIdAndStatus(
				itemDefinition.getId(), ItemDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);
	}

	private void appendJoinClauseForImportUsers(StringBuilder stringBuilder,
			ImportDynamicTableSpecification stagingTableSpecification, String stagingTableName) {
		// Joins app_user in the default schema by login name and adds no C subquery, so the user
		// select has no max_row_id. A missing "User Name" mapping makes iterator().next() throw
		// NoSuchElementException.
		_importLoggingHelper.debug(stagingTableSpecification.getImportOperation(),
				"Appending join clause for import users");
		ExternalMappingDefinitionVersion mappingDefinitionVersion = getExternalMappingDefinitionVersion(
				stagingTableSpecification);
		stringBuilder.append(LEFT_OUTER_JOIN);
		stringBuilder.append(_dataAccessService.getDefaultSchemaName());
		stringBuilder.append(".");
		stringBuilder.append(APP_USERS_TABLE_NAME);
		stringBuilder.append(ON);
		ExternalMappingFieldDefinitionVersion userLoginMapping = mappingDefinitionVersion
				.findMappingFieldBySourceFieldName("User Name").iterator().next();
		// Trimming both sides of the staging login lets values with padding match user_login. The
		// qualified expression is passed with null table names so generateSqlForComparison does
		// not prefix it again.
		String trimmedUserLoginColumn = "LTRIM(RTRIM(" + stagingTableName + "."
				+ stagingTableSpecification
						.getColumnSpecificationByOriginalFieldName(userLoginMapping.getTargetFieldName()).getName()
				+ "))";
		stringBuilder.append(generateSqlForComparison(null, trimmedUserLoginColumn, null, APP_USER_APP_LOGIN_COLUMN));
		stringBuilder.append(AND);
		stringBuilder.append(SOFT_DELETE_CLAUSE_FOR_USERS_TABLE);
	}

	public String getWhereClauseForDefinitionRule(List<ImportDefinitionRule> previousDefinitionRules,
			ImportDefinitionRule currentDefinitionRule, ImportDynamicTableSpecification stagingTableSpecification) {
		ImportOperation importOperation = stagingTableSpecification.getImportOperation();
		_importLoggingHelper.debug(importOperation, "Generating WHERE clause for import rules");
		// LIKE with a wildcard on both sides tests whether the column contains the rule text.
		// Example: current text "srv" on column c2 and a previous rule "db" on c1 give "stg.c2
		// LIKE '%srv%' AND (stg.c1 NOT LIKE '%db%' OR stg.c1 IS NULL )". Only quotes are escaped,
		// so % or _ in rule text still act as LIKE wildcards.
		StringBuilder stringBuilder = new StringBuilder();
		String columnName = stagingTableSpecification
				.getColumnSpecificationByOriginalFieldName(currentDefinitionRule.getColumnIndex()).getName();
		String prefixedColumnName = String.format("%s.%s", stagingTableSpecification.getName(), columnName);
		stringBuilder.append(prefixedColumnName);
		stringBuilder.append(LIKE);
		stringBuilder.append(SINGLE_QUOTE);
		stringBuilder.append(WILDCARD);
		stringBuilder.append(escapeSingleQuotes(currentDefinitionRule.getTextToContain()));
		stringBuilder.append(WILDCARD);
		stringBuilder.append(SINGLE_QUOTE);
		// A row that matches an earlier rule is excluded here, so each row goes to the first rule
		// in list order that matches it. Each term has an IS NULL alternative, so a NULL in a
		// previous rule's column does not exclude the row.
		for (ImportDefinitionRule previousRule : previousDefinitionRules) {
			stringBuilder.append(AND);
			columnName = stagingTableSpecification
					.getColumnSpecificationByOriginalFieldName(previousRule.getColumnIndex()).getName();
			prefixedColumnName = String.format("%s.%s", stagingTableSpecification.getName(), columnName);
			stringBuilder.append("(");
			stringBuilder.append(prefixedColumnName);
			stringBuilder.append(NOT_LIKE);
			stringBuilder.append(SINGLE_QUOTE);
			stringBuilder.append(WILDCARD);
			stringBuilder.append(escapeSingleQuotes(previousRule.getTextToContain()));
			stringBuilder.append(WILDCARD);
			stringBuilder.append(SINGLE_QUOTE);
			stringBuilder.append(OR);
			stringBuilder.append(prefixedColumnName);
			stringBuilder.append(IS_NULL);
			stringBuilder.append(")");
		}
		// With a CSV header, rows whose key group has 1 as its highest staging row id are
		// excluded. This needs the C alias from the CI or contact join in the same query.
		if (stagingTableSpecification.getImportOperation().getIsCsvHeaderPresent()) {
			stringBuilder.append(AND);
			stringBuilder.append("C.max_row_id");
			stringBuilder.append(" != 1");
		}
		return stringBuilder.toString();
	}

	public String getWhereClauseForSkippingAllDefinitionRules(List<ImportDefinitionRule> previousDefinitionRules,
			ImportDynamicTableSpecification stagingTableSpecification) {
		ImportOperation importOperation = stagingTableSpecification.getImportOperation();
		_importLoggingHelper.debug(importOperation, "Generating where clause for skipping all values fetched on rules");
		// Selects rows that match none of the given rules. Each term is the same NOT LIKE or IS
		// NULL test as in getWhereClauseForDefinitionRule.
		StringBuilder stringBuilder = new StringBuilder();
		String prefixedColumnName;
		ImportDefinitionRule previousRule;
		for (int i = 0; i < previousDefinitionRules.size(); i++) {
			if (i > 0) {
				stringBuilder.append(AND);
			}
			previousRule = previousDefinitionRules.get(i);
			String previousColumnName = stagingTableSpecification
					.getColumnSpecificationByOriginalFieldName(previousRule.getColumnIndex()).getName();
			prefixedColumnName = String.format("%s.%s", stagingTableSpecification.getName(), previousColumnName);
			stringBuilder.append("(");
			stringBuilder.append(prefixedColumnName);
			stringBuilder.append(NOT_LIKE);
			stringBuilder.append(SINGLE_QUOTE);
			stringBuilder.append(WILDCARD);
			stringBuilder.append(escapeSingleQuotes(previousRule.getTextToContain()));
			stringBuilder.append(WILDCARD);
			stringBuilder.append(SINGLE_QUOTE);
			stringBuilder.append(OR);
			stringBuilder.append(prefixedColumnName);
			stringBuilder.append(IS_NULL);
			stringBuilder.append(")");
		}
		// Requiring a non-empty rule list keeps the result empty when there are no rules, instead
		// of starting with AND. Callers such as getFromAndExceptQueryForQuickDiff then skip the
		// WHERE.
		if (stagingTableSpecification.getImportOperation().getIsCsvHeaderPresent()
				&& previousDefinitionRules.size() > 0) {
			stringBuilder.append(AND);
			stringBuilder.append("C.max_row_id");
			stringBuilder.append(" != 1");
		}
		return stringBuilder.toString();
	}

	// Doubles single quotes so rule text stays inside its SQL string literal
	private String escapeSingleQuotes(String text) {
		// Example: O'Neil becomes O''Neil. A null text is returned as null by StringUtils.replace.
		return StringUtils.replace(text, SINGLE_QUOTE, "''");
	}

	private ExternalMappingDefinitionVersion getExternalMappingDefinitionVersion(
			ImportDynamicTableSpecification stagingTableSpecification) {
		ImportOperation importOperation = stagingTableSpecification.getImportOperation();
		// Reads the active version of the operation's own external mapping definition; the cast
		// requires it to be an external mapping.
		ExternalMappingDefinitionVersion mapping = null;
		mapping = (ExternalMappingDefinitionVersion) _containerDefinitionService
				.findActiveVersionByDefinitionId(importOperation.getExternalMappingDefinition().getId());
		return mapping;
	}

	public String getGroupByClauseIfRequired(ImportDynamicTableSpecification stagingTableSpecification, Collection<String> columnsToUse,
			String tableName) {
		// Only relationship imports group, because only their select list has min and count
		// aggregates. The grouping columns must be the non-aggregated select columns. Null means
		// no grouping, and generateFromClauseWithInnerQueryForQuickDiff skips the clause.
		if (stagingTableSpecification.getImportOperation() instanceof ImportCIRelationshipsOperation) {
			ImportOperation importOperation = stagingTableSpecification.getImportOperation();
			_importLoggingHelper.debug(importOperation, "Generating group by clause");
			Collection<String> columnNamesWithTablePrefix = getColumnNamesWithTablePrefix(columnsToUse, tableName);
			return StringUtils.join(columnNamesWithTablePrefix, ',');
		}
		return null;
	}

	public String generateFromClauseWithInnerQueryForQuickDiff(String selectClause, String fromClause,
			String whereClause, String groupByClause) {
		// Wraps the parts as "FROM ( SELECT ... FROM body WHERE w GROUP BY g) AS qdiff", leaving
		// out WHERE or GROUP BY when that part is null or empty. Example: select " SELECT stg.a",
		// from "schema.stg" and a null where and group by give "FROM ( SELECT stg.a FROM
		// schema.stg) AS qdiff".
		StringBuilder fromClauseForQuickDiffStringBuilder = new StringBuilder();
		fromClauseForQuickDiffStringBuilder.append("FROM (");
		fromClauseForQuickDiffStringBuilder.append(selectClause);
		fromClauseForQuickDiffStringBuilder.append(" FROM ");
		fromClauseForQuickDiffStringBuilder.append(fromClause);
		if (StringUtils.isNotEmpty(whereClause)) {
			fromClauseForQuickDiffStringBuilder.append(" WHERE ");
			fromClauseForQuickDiffStringBuilder.append(whereClause);
		}
		if (StringUtils.isNotEmpty(groupByClause)) {
			fromClauseForQuickDiffStringBuilder.append(" GROUP BY ");
			fromClauseForQuickDiffStringBuilder.append(groupByClause);
		}
		fromClauseForQuickDiffStringBuilder.append(") AS qdiff");
		return fromClauseForQuickDiffStringBuilder.toString();
	}
	
}
