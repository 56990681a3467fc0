/*
 * Builds the SQL for a watch list report that gathers up to ten named rows, each optionally
 * narrowed by its own saved search, under one chosen metric, plus the drill-through query for a
 * single row. buildQuery fills the main chunk with a union of per-row subqueries, then the metric
 * condition and the base class's saved-search, schema/item-name and item definition replacements.
 * Each row travels through the SQL as its index 1 to 10 rather than its name; transformResults
 * turns that index back into the name from the report parameters. buildDrillThroughQuery reads the
 * chosen index and that row's saved search to build a one-row query.
 */
package com.lorlarix.footprints.business.analytics.reports;

import com.lorlarix.footprints.analytics.pojo.Report;
import com.lorlarix.footprints.analytics.pojo.ReportType;
import com.lorlarix.footprints.core.dataaccess.DynamicResultObject;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;

public class WatchListReportManager extends BaseReportManager implements DrillThroughReport {
	/**
	 * Row parameters are numbered 1 to ROWS_COUNT, so inpWatchListItemName11 and above are never
	 * read.
	 */
	private static final int ROWS_COUNT = 10;
	private static final String WATCHLIST_ITEM_PARAM_NAME = "inpWatchListItemName%d";
	private static final String ITEM_SAVED_SEARCH_PARAM_NAME = "inpSavedSearch%d";
	private static final String METRIC_FIELD_PARAM_NAME = "inpMetric";
	/**
	 * A saved search parameter holding "0" means the row has no saved search filter.
	 */
	private static final String EMPTY_SAVED_SEARCH_ID = "0";

	private static final String WATCHLIST_CHUNK = "WATCHLIST";
	private static final String METRIC_CONDITION_TOKEN = "___METRIC_CONDITION___";
	private static final String ITEM_SAVED_SEARCH_SQL_TOKEN = "___ITEM_SAVED_SEARCH_SQL___";
	private static final String ITEM_SAVED_SEARCH_JOIN_CHUNK = "ITEM_SAVED_SEARCH_JOIN";
	private static final String ITEM_SAVED_SEARCH_JOIN_TOKEN = "___ITEM_SAVED_SEARCH_JOIN___";
	private static final String ITEM_ID_TOKEN = "___ITEM_ID___";
	private static final String ITEM_NAME_TOKEN = "___ITEM_NAME___";

	private static final String ITEM_QUERY_CHUNK = "ITEM_QUERY";
	private static final String ITEM_QUERIES_TOKEN = "___ITEM_QUERIES___";
	private static final String SQL_UNION_ALL = " union all ";

	private static final String WATCHLIST_DRILL_CHUNK = "WATCHLIST_DRILL";

	private static final String COLUMN_ITEM_NAME = "item_name";

	private static final String VARIABLE_TOKEN = "___VARIABLE_DEFINITIONS___";

	public WatchListReportManager(ReportType reportType) {
		super(reportType);
	}

	@Override
	String buildQuery(Report report) {
		String sql = getChunk(WATCHLIST_CHUNK);

		sql = replaceItemQueries(sql, report);
		sql = replaceConditionForMetric(sql, report);
		sql = replaceSavedSearchSql(sql, report);
		sql = replaceSchemaAndItemName(sql, report);
		sql = replaceItemDefnId(sql, report);

		return sql;
	}

	@Override
	boolean isRequiredParamProvided(Report report) {
		if (report == null || report.getReportParameters() == null || report.getWorkspaceItemId() == null) {
			return false;
		}

		String metricName = report.getReportParameters().get(METRIC_FIELD_PARAM_NAME);
		if (StringUtils.isBlank(metricName)) {
			return false;
		}

		return true;
	}

	@Override
	protected String transformResults(DynamicResultObject results, Report report) {
		String result = "<rdData>";

		String[] columnNames = results.getColumnTitles();
		List<String> elements = new ArrayList<>();
		// Each result row becomes one Element whose attributes are the lowercased column names
		// with XML-escaped values.
		for (int i = 0; i < results.getRowsData().size(); i++) {
			Object[] row = results.getRowsData().get(i);
			StringBuilder element = new StringBuilder("<Element ");

			for (int j = 0; j < row.length; j++) {
				String value = row[j].toString();
				// The item_name column holds the row index, so a value of "3" is replaced by the
				// parameter inpWatchListItemName3; a non-numeric value throws
				// NumberFormatException.
				if (COLUMN_ITEM_NAME.equalsIgnoreCase(columnNames[j])) {
					value = report.getReportParameters().get(String.format(WATCHLIST_ITEM_PARAM_NAME, Integer.valueOf(value)));
				}
				element.append(StringUtils.lowerCase(columnNames[j])).append("=\"").append(StringEscapeUtils.escapeXml11(value)).append("\" ");
			}

			element.append("/>");
			elements.add(element.toString());
		}

		result += StringUtils.join(elements, "");
		result += "</rdData>";
		return result;
	}

	@Override
	public String buildDrillThroughQuery(Report report) {
		if (StringUtils.isEmpty(report.getReportParameters().get("inpDrillThroughItem"))) {
			return null;
		}

		// The drill-through item is a row index, so inpDrillThroughItem=2 reads that row's saved
		// search from inpSavedSearch2.
		long itemId = Long.parseLong(report.getReportParameters().get("inpDrillThroughItem"));
		String itemSavedSearch = report.getReportParameters().get(String.format(ITEM_SAVED_SEARCH_PARAM_NAME, Long.valueOf(itemId)));
		Long itemSearchId = null;
		if (StringUtils.isNotEmpty(itemSavedSearch) && !EMPTY_SAVED_SEARCH_ID.equals(itemSavedSearch)) {
			itemSearchId = Long.valueOf(itemSavedSearch);
		}

		String sql = getChunk((WATCHLIST_DRILL_CHUNK));

		sql = replaceConditionForMetric(sql, report);
		sql = replaceSchemaAndItemName(sql, report);
		sql = replaceItemSavedSearch(sql, itemSearchId, report);
		sql = replaceSavedSearchSql(sql, report);
		sql = replaceItemDefnId(sql, report);

		return sql;
	}

	private String replaceItemQueries(String sql, Report report) {
		List<String> itemQueries = new ArrayList<>();
		// Rows with an empty name are skipped, so filling rows 1 and 3 yields two subqueries keyed
		// 1 and 3.
		for (int i = 1; i <= ROWS_COUNT; i++) {
			String itemName = report.getReportParameters().get(String.format(WATCHLIST_ITEM_PARAM_NAME, Integer.valueOf(i)));
			if (!StringUtils.isNotEmpty(itemName)) {
				continue;
			}

			String itemSavedSearch = report.getReportParameters().get(String.format(ITEM_SAVED_SEARCH_PARAM_NAME, Integer.valueOf(i)));
			Long itemSavedSearchId = null;
			if (StringUtils.isNotEmpty(itemSavedSearch) && !EMPTY_SAVED_SEARCH_ID.equals(itemSavedSearch)) {
				itemSavedSearchId = Long.valueOf(itemSavedSearch);
			}

			itemQueries.add(buildItemQuery(Integer.valueOf(i), itemSavedSearchId, report));
		}

		// With no named rows the token is removed and every space and newline is stripped from the
		// SQL.
		if (itemQueries.isEmpty()) {
			return sql
					.replace(ITEM_QUERIES_TOKEN, "")
					.replace(" ", "")
					.replace("\n", "");
		}

		// The subqueries are joined with " union all " into the ___ITEM_QUERIES___ token.
		return sql.replace(ITEM_QUERIES_TOKEN, StringUtils.join(itemQueries, SQL_UNION_ALL));
	}

	private String buildItemQuery(Integer itemId, Long savedSearchId, Report report) {
		// The index fills both the id and the name tokens; the name is resolved only later in
		// transformResults.
		String sql = getChunk(ITEM_QUERY_CHUNK)
				.replace(ITEM_ID_TOKEN, itemId.toString())
				.replace(ITEM_NAME_TOKEN, itemId.toString());

		sql = replaceItemSavedSearch(sql, savedSearchId, report);

		return sql;
	}

	/**
	 * The saved search SQL is fetched as the report's creator, and the join chunk and search SQL
	 * are inserted together or not at all; with no id, or when the lookup returns null, both
	 * tokens are removed.
	 */
	private String replaceItemSavedSearch(String sql, Long savedSearchId, Report report) {
		String savedSearchSql = null;
		if (savedSearchId != null) {
			savedSearchSql = getSavedSearchSqlAsUser(savedSearchId, report.getCreatedBy());
		}

		if (savedSearchSql != null) {
			return sql
					.replace(ITEM_SAVED_SEARCH_JOIN_TOKEN, getChunk(ITEM_SAVED_SEARCH_JOIN_CHUNK))
					.replace(ITEM_SAVED_SEARCH_SQL_TOKEN, savedSearchSql);
		}

		return sql
				.replace(ITEM_SAVED_SEARCH_JOIN_TOKEN, "")
				.replace(ITEM_SAVED_SEARCH_SQL_TOKEN, "");
	}

	private String replaceConditionForMetric(String sql, Report report) {
		String metric = report.getReportParameters().get(METRIC_FIELD_PARAM_NAME);

		// The metric parameter's value is itself the name of the chunk that becomes the condition.
		return sql.replaceAll(METRIC_CONDITION_TOKEN, getChunk(metric));
	}

	@Override
	public String replaceDrillThroughVariableDefinitions(String sql, Report report) {
		// Drill-through SQL here needs no variable definitions, so the token is removed and the
		// report is not used.
		NopUtils.unused(new Object[]{report});
		return sql.replaceAll(VARIABLE_TOKEN, "");
	}
}
