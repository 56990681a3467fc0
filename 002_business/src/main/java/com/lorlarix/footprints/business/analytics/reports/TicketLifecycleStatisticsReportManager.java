/*
 * Builds the SQL text for a ticket lifecycle statistics report, and for drilling into one of its
 * metrics. It takes named SQL chunks from the base class and replaces ___TOKEN___ placeholders
 * with other chunks or with field names from TimeTablesHelper. buildQuery asks replaceMetrics for
 * two fragments per requested metric: one for the active window under the given qualifier and one
 * for a comparison window one step earlier. It joins them with the cross-join chunk and then fills
 * variable definitions and time fields. buildMetricSql and buildDrillThoughMetricSql pick a
 * template by metric kind and run the shared filter helpers over it. Replacement order matters
 * throughout, since a chunk inserted by one step can carry tokens that only a later step fills.
 */
package com.lorlarix.footprints.business.analytics.reports;

import com.lorlarix.footprints.analytics.pojo.Report;
import com.lorlarix.footprints.analytics.pojo.ReportType;
import com.lorlarix.footprints.business.analytics.lifecycle.LifeCycleEvent;
import com.lorlarix.footprints.business.analytics.lifecycle.LifeCycleMetric;
import com.lorlarix.footprints.business.analytics.reports.helper.TimeTablesHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

/**
 * Declares no instance fields, so every method works only from its arguments and the report's
 * parameters.
 */
public class TicketLifecycleStatisticsReportManager extends BaseReportManager implements DrillThroughReport {
	
	/**
	 * Keys read from the report's parameter map. isRequiredParamProvided demands the metric,
	 * qualifier, time period and activity type, while the comparison period and its length may be
	 * absent.
	 */
	private static final String METRIC_PARAM_NAME = "inpMetric";
	private static final String QUALIFIER_PARAM_NAME ="inpQualifier";
	private static final String TIME_PERIOD_PARAM_NAME = "inpTimePeriod";
	private static final String ACTIVITY_TYPE_PARAM_NAME = "inpActivityType";
	private static final String COMPARISON_PERIOD_PARAM_NAME = "inpComparisonPeriod";
	private static final String COMPARISON_PERIOD_LENGTH_PARAM_NAME = "inpComparisonPeriodLength";
	
	/**
	 * Names of SQL chunks passed to getChunk. The *_PREFIX and *_PATTERN names are completed at
	 * run time with a qualifier, period or metric code, so DATE_FILTER_ plus qualifier PREVIOUS
	 * reads chunk DATE_FILTER_PREVIOUS.
	 */
	private static final String TICKET_LIFECYCLE_STATISTICS_CHUNK = "TICKET_LIFECYCLE_STATISTICS";
	private static final String METRIC_CROSS_JOIN_CHUNK = "METRIC_CROSS_JOIN";
	private static final String CROSS_JOIN_CHUNK = "CROSS_JOIN";
	private static final String BASE_METRIC_CHUNK = "BASE_METRIC";
	private static final String CUMULATIVE_METRIC_CHUNK = "CUMULATIVE_METRIC";
	private static final String BALANCE_METRIC_CHUNK = "BALANCE_METRIC";
	private static final String STATIC_CARRY_OVER_METRIC_CHUNK = "STATIC_CARRY_OVER_METRIC";
	private static final String CARRY_OVER_METRIC_CHUNK = "CARRY_OVER_METRIC";
	private static final String DATE_FILTER_CHUNK_PREFIX = "DATE_FILTER_";
	private static final String CUMULATIVE_DATE_FILTER_CHUNK_PREFIX = "CUMULATIVE_DATE_FILTER_";
	private static final String STATIC_CARRY_OVER_DATE_FILTER_CHUNK_PREFIX = "STATIC_CARRY_OVER_DATE_FILTER_";
	private static final String PARTIAL_DATE_FILTER_CHUNK = "PARTIAL_DATE_FILTER";
	private static final String CUMULATIVE_PARTIAL_DATE_FILTER_CHUNK = "CUMULATIVE_PARTIAL_DATE_FILTER";
	private static final String ACTIVITY_FILTER_CHUNK = "ACTIVITY_FILTER";
	private static final String STATIC_CARRY_OVER_ACTIVITY_FILTER_ACTIVATED_CHUNK = "STATIC_CARRY_OVER_ACTIVITY_FILTER_ACTIVATED";
	private static final String PARTIAL_CHUNK_PATTERN = "PARTIAL_PERIOD";
	private static final String FULL_CHUNK_PATTERN = "FULL_PERIOD_%s";
	private static final String BALANCE_CALCULATION_CHUNK_PATTERN = "%s_BALANCE_CALCULATION";
	private static final String THIS_TIME_PERIOD_CHUNK = "THIS_TIME_PERIOD";
	private static final String PREVIOUS_TIME_PERIOD_CHUNK = "PREVIOUS_TIME_PERIOD";
	private static final String SECOND_PREVIOUS_TIME_PERIOD_CHUNK = "SECOND_PREVIOUS_TIME_PERIOD";
	private static final String TIME_PERIOD_CHUNK_PATTERN = "%s_TIME_PERIOD";
	private static final String PERIOD_START_CHUNK_PATTERN = "%s_PERIOD_START";
	private static final String PERIOD_END_CHUNK_PATTERN = "%s_PERIOD_END";
	private static final String VARIABLE_CHUNK = "VARIABLE_DEFINITIONS";
	
	/**
	 * Placeholders found in the chunks. They are matched with String.replaceAll, so they are read
	 * as regular expressions, but capitals and underscores carry no special meaning there, and
	 * each call replaces every occurrence.
	 */
	private static final String METRICS_TOKEN = "___METRICS___";
	private static final String METRIC_SQL_TOKEN = "___METRIC_SQL___";
	private static final String METRIC_ID_TOKEN = "___METRIC_ID___";
	private static final String METRIC_NAME_TOKEN = "___METRIC_NAME___";
	private static final String PERIOD_TOKEN = "___PERIOD___";
	private static final String EVENT_ID_TOKEN = "___EVENT_ID___";
	private static final String THIS_PERIOD_TOKEN = "___THIS_PERIOD___";
	private static final String CUMULATIVE_METRIC_FILTER_TOKEN = "___CUMULATIVE_METRIC_FILTER____";
	private static final String ACTIVITY_FILTER_TOKEN = "___ACTIVITY_FILTER____";
	private static final String STATIC_CARRY_OVER_ACTIVITY_FILTER_TOKEN = "___STATIC_CARRY_OVER_ACTIVITY_FILTER___";
	private static final String DATE_FILTER_TOKEN = "___DATE_FILTER___";
	private static final String CUMULATIVE_DATE_FILTER_TOKEN = "___CUMULATIVE_DATE_FILTER___";
	private static final String STATIC_CARRY_OVER_DATE_FILTER_TOKEN = "___STATIC_CARRY_OVER_DATE_FILTER___";
	private static final String CARRY_OVER_DATE_FILTER_TOKEN = "___CARRY_OVER_DATE_FILTER___";
	private static final String PARTIAL_DATE_FILTER_TOKEN = "___PARTIAL_DATE_FILTER___";
	private static final String CUMULATIVE_PARTIAL_DATE_FILTER_TOKEN = "___CUMULATIVE_PARTIAL_DATE_FILTER___";
	private static final String TIME_DIM_DATE_FIELD_TOKEN = "___TIME_DIM_DATE_FIELD___";
	private static final String END_TIME_DIM_DATE_FIELD_TOKEN = "___END_TIME_DIM_DATE_FIELD___";
	private static final String PREVIOUS_DATE_FIELD_TOKEN = "___PREVIOUS_DATE_FIELD___";
	private static final String SECOND_PREVIOUS_DATE_FIELD_TOKEN = "___SECOND_PREVIOUS_DATE_FIELD___";
	private static final String TIME_DIM_PARTIAL_FIELD_TOKEN = "___TIME_DIM_PARTIAL_FIELD___";
	private static final String PARTIAL_OR_FULL_TOKEN = "___PARTIAL_OR_FULL___";
	private static final String BALANCE_CALCULATION_TOKEN = "___BALANCE_CALCULATION___";
	private static final String TIME_PERIOD_TOKEN = "___TIME_PERIOD___";
	private static final String PERIOD_START_TOKEN = "___PERIOD_START___";
	private static final String PERIOD_END_TOKEN = "___PERIOD_END___";
	private static final String VARIABLE_TOKEN = "___VARIABLE_DEFINITIONS___";
	
	/**
	 * Accepted parameter values. buildQuery takes only THIS or PREVIOUS as the active qualifier,
	 * since getComparisonQualifier rejects anything else; activity must be CREATED, ACTIVATED or
	 * ALL; the last two are the labels written into each fragment's period token.
	 */
	private static final String COMPARISON_PERIOD_LENGTH_PARTIAL = "PARTIAL";
	private static final String QUALIFIER_SECOND_PREVIOUS = "SECOND_PREVIOUS";
	private static final String QUALIFIER_PREVIOUS = "PREVIOUS";
	private static final String QUALIFIER_THIS = "THIS";
	private static final String ACTIVITY_ACTIVATED = "ACTIVATED";
	private static final String ACTIVITY_CREATED = "CREATED";
	private static final String ACTIVITY_ALL = "ALL";
	private static final String REPORT_PERIOD_COMPARISON = "comparison";
	private static final String REPORT_PERIOD_ACTIVE = "active";
	
	/**
	 * The single metric to list in a drill-through comes from inpDrillThroughMetric, and its
	 * templates are the chunks with a DRILL_THROUGH_ prefix.
	 */
	private static final String DRILL_THROUGH_METRIC_PARAM_NAME = "inpDrillThroughMetric";
	private static final String DRILL_THROUGH_BASE_METRIC_CHUNK = "DRILL_THROUGH_BASE_METRIC";
	private static final String DRILL_THROUGH_CUMULATIVE_METRIC_CHUNK = "DRILL_THROUGH_CUMULATIVE_METRIC";
	private static final String DRILL_THROUGH_BALANCE_METRIC_CHUNK = "DRILL_THROUGH_BALANCE_METRIC";
	private static final String DRILL_THROUGH_STATIC_CARRY_OVER_METRIC_CHUNK = "DRILL_THROUGH_STATIC_CARRY_OVER_METRIC";
	private static final String DRILL_THROUGH_CARRY_OVER_METRIC_CHUNK = "DRILL_THROUGH_CARRY_OVER_METRIC";
	private static final String DRILL_THROUGH_METRIC_TOKEN = "___DRILL_THROUGH_METRIC___";
	private static final String DRILL_THROUGH_METRIC_CHUNK_PATTERN = "%s_DRILL_THROUGH_METRIC";
	

	public TicketLifecycleStatisticsReportManager(ReportType reportType) {
		super(reportType);
	}

	/**
	 * Metrics are expanded first, so any saved-search, schema or item-definition tokens that
	 * metric chunks bring in are still filled by the three later steps.
	 */
	@Override
	public String buildQuery(Report report) {
		String sql = getChunk(TICKET_LIFECYCLE_STATISTICS_CHUNK);
		
		sql = replaceMetrics(sql,report);
		sql = replaceSavedSearchSql(sql,report);
		sql = replaceSchemaAndItemName(sql,report);
		sql = replaceItemDefnId(sql,report);
		
		return sql;
	}

	/**
	 * Needs inpMetric to be present; its value is split on commas exactly as given, with no
	 * trimming, and each code goes to LifeCycleMetric.getByCode. Each metric yields two fragments
	 * that share its 1-based index and differ in the period label, so CREATED,CLOSED yields four
	 * in this order: 1 active, 1 comparison, 2 active, 2 comparison.
	 */
	private String replaceMetrics(String sql, Report report) {
		String[] metrics = report.getReportParameters().get(METRIC_PARAM_NAME).split(",");
		List<String> metricsSql = new ArrayList<String>();
		int index = 0;
		String finalSql = null;
		
		String qualifier = report.getReportParameters().get(QUALIFIER_PARAM_NAME);
		String period = report.getReportParameters().get(TIME_PERIOD_PARAM_NAME);
		String comparisonPeriod = report.getReportParameters().get(COMPARISON_PERIOD_PARAM_NAME);
		String comparisonPeriodLength = report.getReportParameters().get(COMPARISON_PERIOD_LENGTH_PARAM_NAME);
		String activity = report.getReportParameters().get(ACTIVITY_TYPE_PARAM_NAME);
		
		
		for(String metricName:metrics){
			
			// Incremented before use, so the first metric gets index 1.
			index++;
			
			LifeCycleMetric metric = LifeCycleMetric.getByCode(metricName);
			
			String metricSql = null;
			
			// Build the active period metric
			metricSql = buildMetricSql(metric,qualifier,period,activity,null);
			
			// The active window never has a partial filter: an empty length is not PARTIAL, so
			// both partial tokens are cleared. buildMetricSql was given a null comparison period
			// for this window.
			metricSql = replacePartialDateFilter(metricSql,"","");
			metricSql = replaceCumulativePartialDateFilter(metricSql,"","","");
			
			// Wrapping happens after the partial filters are settled and before the meta and
			// time-period steps, so tokens that the cross-join chunk adds are filled by the next
			// two calls.
			metricSql = getChunk(METRIC_CROSS_JOIN_CHUNK).replace(METRIC_SQL_TOKEN,metricSql);
			
			metricSql = replaceMetricMeta(metricSql,metric,index,REPORT_PERIOD_ACTIVE);
			// Fills the remaining time-period, start and end tokens from chunks named after the
			// qualifier; with THIS these are THIS_TIME_PERIOD, THIS_PERIOD_START and
			// THIS_PERIOD_END.
			metricSql = replaceTimePeriod(metricSql,qualifier);
			
			metricsSql.add(metricSql);
			
			// Build the comparison metric
			String comparisonQualifier = getComparisonQualifier(qualifier);

			// The comparison window sits one step before the active one: THIS compares with
			// PREVIOUS and PREVIOUS with SECOND_PREVIOUS. Any other qualifier makes
			// getComparisonQualifier throw IllegalArgumentException, after the active fragment was
			// already built.
			metricSql = buildMetricSql(metric,comparisonQualifier,period,activity,comparisonPeriod);
			
			// A missing comparisonPeriodLength is treated like any length other than "PARTIAL".
			metricSql = replacePartialDateFilter(metricSql,comparisonPeriodLength,period);
			// Unlike the active window, this passes the comparison period through, because the
			// cumulative partial filter also fills its previous-date field from it.
			metricSql = replaceCumulativePartialDateFilter(metricSql,comparisonPeriodLength,period,comparisonPeriod);
			
			metricSql = getChunk(METRIC_CROSS_JOIN_CHUNK).replace(METRIC_SQL_TOKEN,metricSql);
			
			metricSql = replaceMetricMeta(metricSql,metric,index,REPORT_PERIOD_COMPARISON);
			metricSql = replaceTimePeriod(metricSql,comparisonQualifier);
			
			metricsSql.add(metricSql);
			
		}
		
		// The cross-join chunk goes between fragments, so n metrics give 2n fragments and 2n-1
		// separators.
		finalSql = sql.replace(METRICS_TOKEN, StringUtils.join(metricsSql, getChunk(CROSS_JOIN_CHUNK)));
		
		finalSql = replaceVariableDefinitions(finalSql, comparisonPeriodLength, comparisonPeriod,period);
		// Runs over the whole joined query last, filling time-field tokens left anywhere outside
		// the already processed variable definitions.
		finalSql = replaceTimeFields(finalSql,period,comparisonPeriod);

		return finalSql;
		
	}

	/**
	 * Picks the template by metric kind. Event counts take the base chunk with that event's id;
	 * running totals take the cumulative chunk with a per-metric filter; carry-over kinds take the
	 * static or plain carry-over chunk with the RESOLVED or CLOSED event id. Activity and date
	 * filters are then applied to whichever template was chosen. A null metric makes the switch
	 * throw NullPointerException, and unlisted metrics throw IllegalArgumentException.
	 */
	private String buildMetricSql(LifeCycleMetric metric, String qualifier, String period, String activity, String comparisonPeriod) {
		
		String sql = null;
		
		switch(metric) {
			case CREATED: 
			case ACTIVATED: 
			case RESPONDED: 
			case RESOLVED: 
			case CLOSED:
				// The event is looked up by the metric's own code, so each of these five metrics
				// needs an event with the same code.
				LifeCycleEvent event = LifeCycleEvent.getByCode(metric.getCode());
				sql = getChunk(BASE_METRIC_CHUNK).replaceAll(EVENT_ID_TOKEN,event.getId().toString());
				break;
				
			case ACTIVE: 
			case ACTIVATED_UNCLOSED:
			case UNRESOLVED: 
			case UNCLOSED:
				sql = getChunk(CUMULATIVE_METRIC_CHUNK);
				// The per-metric filter is the chunk named by the metric's code followed by
				// _METRIC.
				sql = sql.replaceAll(CUMULATIVE_METRIC_FILTER_TOKEN,getChunk(metric.getCode()+"_METRIC"));
				sql = replaceCumulativeDateFilter(sql,qualifier,period,comparisonPeriod);
				// Fills this metric's balance calculation and the qualifier's time-period chunk
				// into the cumulative template.
				sql = replaceBalanceMetricSql(sql,qualifier,metric);
				break;
			case INITIAL_CARRY_OVER_UNRESOLVED:
				sql = getChunk(STATIC_CARRY_OVER_METRIC_CHUNK);
				sql = replaceStaticCarryOverDateFilter(sql,qualifier,period,comparisonPeriod);
				// Runs after the date filter, so an event-id token brought in by that filter is
				// filled too. UNRESOLVED variants use the RESOLVED event and UNCLOSED variants the
				// CLOSED event.
				sql = sql.replaceAll(EVENT_ID_TOKEN,LifeCycleEvent.RESOLVED.getId().toString());
				sql = replaceBalanceMetricSql(sql,qualifier,metric);
				break;
			case INITIAL_CARRY_OVER_UNCLOSED:
				sql = getChunk(STATIC_CARRY_OVER_METRIC_CHUNK);
				sql = replaceStaticCarryOverDateFilter(sql,qualifier,period,comparisonPeriod);
				sql = sql.replaceAll(EVENT_ID_TOKEN,LifeCycleEvent.CLOSED.getId().toString());
				sql = replaceBalanceMetricSql(sql,qualifier,metric);
				break;
			case CARRY_OVER_UNRESOLVED:
				sql = getChunk(CARRY_OVER_METRIC_CHUNK);
				// Carry-over metrics get both the static carry-over date filter and a cumulative
				// date filter; see replaceCarryOverDateFilter.
				sql = replaceCarryOverDateFilter(sql,qualifier,period,comparisonPeriod);
				sql = sql.replaceAll(EVENT_ID_TOKEN,LifeCycleEvent.RESOLVED.getId().toString());
				sql = replaceBalanceMetricSql(sql,qualifier,metric);
				break;
			case CARRY_OVER_UNCLOSED:
				sql = getChunk(CARRY_OVER_METRIC_CHUNK);
				sql = replaceCarryOverDateFilter(sql,qualifier,period,comparisonPeriod);
				sql = sql.replaceAll(EVENT_ID_TOKEN,LifeCycleEvent.CLOSED.getId().toString());
				sql = replaceBalanceMetricSql(sql,qualifier,metric);
				break;
			default:;
				throw new IllegalArgumentException(String.format("Metric not supported: '%s'",metric));
		}
		
		// The activity filter runs first and throws for an unsupported activity.
		// replaceCarryOverActivityFilter, which does not check the value, therefore only sees
		// CREATED, ACTIVATED or ALL here.
		sql = replaceActivityFilter(sql,activity);
		sql = replaceCarryOverActivityFilter(sql,activity);
		// Every branch gets the shared date filter for the qualifier, added after the
		// branch-specific steps.
		sql = replaceDateFilter(sql,qualifier,period,comparisonPeriod);
		
		return sql;
	}

	/**
	 * Stamps a fragment with the metric's code, its 1-based index and the label active or
	 * comparison; the second metric's comparison fragment gets index 2 and label comparison.
	 */
	private String replaceMetricMeta(String metricSql, LifeCycleMetric metric, int index, String period) {
		return metricSql.replaceAll(METRIC_NAME_TOKEN, metric.getCode()).
		   	   			 replaceAll(METRIC_ID_TOKEN, String.valueOf(index)).
		   	   			 replaceAll(PERIOD_TOKEN, period);
	}

	/**
	 * Validate throws NullPointerException for a null activity or SQL. CREATED and ACTIVATED
	 * restrict by the event with that code, ALL replaces the token with nothing, and any other
	 * value throws IllegalArgumentException.
	 */
	private String replaceActivityFilter(String metricSql, String activity) {
		
		Validate.notNull(activity);
		Validate.notNull(metricSql);
		
		String activityFilter = null;
		
		if (activity.equals(ACTIVITY_CREATED) || activity.equals(ACTIVITY_ACTIVATED)) {
			
			Integer eventId = LifeCycleEvent.getByCode(activity).getId();
			activityFilter = getChunk(ACTIVITY_FILTER_CHUNK).replaceAll(EVENT_ID_TOKEN,eventId.toString());
		} else if (activity.equals(ACTIVITY_ALL)) {
			
			activityFilter = ""; 
		}
		else throw new IllegalArgumentException(String.format("Activity not supported: '%s'",activity));
		
		return metricSql.replaceAll(ACTIVITY_FILTER_TOKEN, activityFilter);
	}
	
	/**
	 * Only ACTIVATED adds a filter to static carry-over SQL; CREATED, ALL and any other value
	 * clear the token without being rejected.
	 */
	private String replaceCarryOverActivityFilter(String metricSql, String activity) {
		
		Validate.notNull(activity);
		Validate.notNull(metricSql);
		
		String activityFilter = "";
		
		if (activity.equals(ACTIVITY_ACTIVATED)) {
			
			activityFilter = getChunk(STATIC_CARRY_OVER_ACTIVITY_FILTER_ACTIVATED_CHUNK); 
		} 
		
		return metricSql.replaceAll(STATIC_CARRY_OVER_ACTIVITY_FILTER_TOKEN, activityFilter);
		
	}
	
	/**
	 * Reads chunk DATE_FILTER_ plus the qualifier, such as DATE_FILTER_PREVIOUS, and inside it
	 * puts chunk THIS_ plus the period for the this-period token whatever the qualifier is. Time
	 * fields are filled before insertion, using comparisonPeriod, which is null for the active
	 * window.
	 */
	private String replaceDateFilter(String metricSql, String qualifier, String period, String comparisonPeriod) {
		Validate.notNull(metricSql);
		Validate.notNull(qualifier);
		Validate.notNull(period);

		String sql = getChunk(DATE_FILTER_CHUNK_PREFIX+qualifier);
		String thisPeriod = getChunk(QUALIFIER_THIS+"_"+period);
		sql = sql.replaceAll(THIS_PERIOD_TOKEN, thisPeriod);
		sql = replaceTimeFields(sql,period,comparisonPeriod);
		
		return metricSql.replaceAll(DATE_FILTER_TOKEN, sql);
	}
	
	/**
	 * Same shape as replaceDateFilter for the cumulative filter: chunk CUMULATIVE_DATE_FILTER_
	 * plus qualifier, with time fields filled before it goes in.
	 */
	private String replaceCumulativeDateFilter(String metricSql, String qualifier, String period, String comparisonPeriod) {
		String sql = getChunk(CUMULATIVE_DATE_FILTER_CHUNK_PREFIX+qualifier);
		sql = replaceTimeFields(sql,period,comparisonPeriod);
		
		return metricSql.replaceAll(CUMULATIVE_DATE_FILTER_TOKEN, sql);
	}
	
	/**
	 * Static carry-over filter from chunk STATIC_CARRY_OVER_DATE_FILTER_ plus qualifier, with time
	 * fields filled before insertion.
	 */
	private String replaceStaticCarryOverDateFilter(String metricSql, String qualifier, String period, String comparisonPeriod) {
		String sql = getChunk(STATIC_CARRY_OVER_DATE_FILTER_CHUNK_PREFIX+qualifier);
		sql = replaceTimeFields(sql,period,comparisonPeriod);
		
		return metricSql.replaceAll(STATIC_CARRY_OVER_DATE_FILTER_TOKEN, sql);
	}

	/**
	 * Fills two tokens: first the static carry-over date filter, then the carry-over token with
	 * the cumulative date filter for the same qualifier. The cumulative filter is built first but
	 * inserted second.
	 */
	private String replaceCarryOverDateFilter(String metricSql,
			String qualifier, String period, String comparisonPeriod) {
		
		String sql = getChunk(CUMULATIVE_DATE_FILTER_CHUNK_PREFIX+qualifier);
		sql = replaceTimeFields(sql,period,comparisonPeriod);
		return replaceStaticCarryOverDateFilter(metricSql,qualifier,period,comparisonPeriod).replaceAll(CARRY_OVER_DATE_FILTER_TOKEN, sql);
	}
	

	/**
	 * Fills three time-field tokens from TimeTablesHelper: the start-of-period field for the
	 * period, and the previous and second-previous fields, which also depend on the comparison
	 * period.
	 */
	private String replaceTimeFields(String sql, String period,
			String comparisonPeriod) {
		return sql.replaceAll(TIME_DIM_DATE_FIELD_TOKEN, TimeTablesHelper.getStartOfTimeDimField(period)).
				   replaceAll(PREVIOUS_DATE_FIELD_TOKEN, TimeTablesHelper.getPreviousField(period,comparisonPeriod)).
				   replaceAll(SECOND_PREVIOUS_DATE_FIELD_TOKEN, TimeTablesHelper.getSecondPreviousField(period,comparisonPeriod));
	}



	/**
	 * Maps the active qualifier to the one the comparison fragment uses.
	 */
	private String getComparisonQualifier(String qualifier) {
		
		Validate.notNull(qualifier);
		
		if (qualifier.equals(QUALIFIER_THIS)) return QUALIFIER_PREVIOUS;
		else if (qualifier.equals(QUALIFIER_PREVIOUS)) return QUALIFIER_SECOND_PREVIOUS;
		else throw new IllegalArgumentException(String.format("Qualifier not supported: %s",qualifier));
	}
	
	/**
	 * Only a length of exactly PARTIAL, compared case-sensitively, inserts the partial filter with
	 * the period's partial field; null, empty or any other value clears the token. Called with
	 * empty strings, as for the active window, it always clears it.
	 */
	private String replacePartialDateFilter(String metricSql, String comparisonPeriodLength, String period) {
		
		String partialDateFilter = "";
		
		if (COMPARISON_PERIOD_LENGTH_PARTIAL.equals(comparisonPeriodLength)) {
			partialDateFilter = getChunk(PARTIAL_DATE_FILTER_CHUNK).replaceAll(TIME_DIM_PARTIAL_FIELD_TOKEN,TimeTablesHelper.getPartialTimeDimField(period));
		}
		
		return metricSql.replaceAll(PARTIAL_DATE_FILTER_TOKEN, partialDateFilter); 
	}
	
	/**
	 * Same rule as replacePartialDateFilter, but the cumulative partial chunk also gets its
	 * start-of-period and previous-date fields filled here; the previous-date field depends on the
	 * comparison period.
	 */
	private String replaceCumulativePartialDateFilter(String metricSql, String comparisonPeriodLength, String period, String comparisonPeriod) {
		
		String partialDateFilter = "";
		
		if (COMPARISON_PERIOD_LENGTH_PARTIAL.equals(comparisonPeriodLength)) {
			partialDateFilter = getChunk(CUMULATIVE_PARTIAL_DATE_FILTER_CHUNK).replaceAll(TIME_DIM_PARTIAL_FIELD_TOKEN,TimeTablesHelper.getPartialTimeDimField(period))
					   .replaceAll(TIME_DIM_DATE_FIELD_TOKEN, TimeTablesHelper.getStartOfTimeDimField(period))
					   .replaceAll(PREVIOUS_DATE_FIELD_TOKEN, TimeTablesHelper.getPreviousField(period,comparisonPeriod));
		}
		
		return metricSql.replaceAll(CUMULATIVE_PARTIAL_DATE_FILTER_TOKEN, partialDateFilter); 
	}
	
	/**
	 * True only when the report, its parameter map and its workspace item id are non-null, and the
	 * qualifier, time period, activity type and metric list are each non-empty. Values are not
	 * checked against the supported sets, so an unsupported qualifier still passes and fails later
	 * in buildQuery.
	 */
	@Override
	public boolean isRequiredParamProvided(Report report) {

		if (report == null || report.getReportParameters() == null || report.getWorkspaceItemId() == null) return false;
		
		String qualifier = null;
		String period = null;
		String activity = null;
		String metrics = null;
		
		qualifier = report.getReportParameters().get(QUALIFIER_PARAM_NAME);
		period = report.getReportParameters().get(TIME_PERIOD_PARAM_NAME);
		activity = report.getReportParameters().get(ACTIVITY_TYPE_PARAM_NAME);
		metrics = report.getReportParameters().get(METRIC_PARAM_NAME);

		
		if (StringUtils.isEmpty(qualifier) || 
			StringUtils.isEmpty(period) || 
			StringUtils.isEmpty(activity) ||
			StringUtils.isEmpty(metrics)) return false;
		
		return true;
	}

	/**
	 * Builds SQL listing the tickets behind one metric, for the active qualifier only: there is no
	 * comparison fragment, the comparison period is null and partial filters are cleared. Variable
	 * definitions are left to replaceDrillThroughVariableDefinitions.
	 */
	@Override
	public String buildDrillThroughQuery(Report report) {

		String metricName = report.getReportParameters().get(DRILL_THROUGH_METRIC_PARAM_NAME);
		LifeCycleMetric metric = LifeCycleMetric.getByCode(metricName);
		String qualifier = report.getReportParameters().get(QUALIFIER_PARAM_NAME);
		String period = report.getReportParameters().get(TIME_PERIOD_PARAM_NAME);
		String activity = report.getReportParameters().get(ACTIVITY_TYPE_PARAM_NAME);
			
		String metricSql = buildDrillThoughMetricSql(metric,qualifier,period,activity,null);
		
		// Runs after the metric SQL is complete, so time-period tokens from every inserted chunk,
		// including the drill-through metric chunk, are filled.
		metricSql = replaceTimePeriod(metricSql,qualifier);
		
		metricSql = replaceSavedSearchSql(metricSql,report);
		metricSql = replaceItemDefnId(metricSql,report);
		
		return metricSql;
	}
	
	/**
	 * Mirrors buildMetricSql with DRILL_THROUGH_ templates. The carry-over kinds skip the balance
	 * replacement here. buildDrillThroughQuery passes null for comparisonPeriod.
	 */
	private String buildDrillThoughMetricSql(LifeCycleMetric metric, String qualifier, String period, String activity, String comparisonPeriod) {
		
		String sql = null;
		
		switch(metric) {
			case CREATED: 
			case ACTIVATED: 
			case RESPONDED: 
			case RESOLVED: 
			case CLOSED:
				LifeCycleEvent event = LifeCycleEvent.getByCode(metric.getCode());
				sql = getChunk(DRILL_THROUGH_BASE_METRIC_CHUNK).replaceAll(EVENT_ID_TOKEN,event.getId().toString());
				break;
				
			case ACTIVE: 
			case ACTIVATED_UNCLOSED:
			case UNRESOLVED: 
			case UNCLOSED:
				sql = getChunk(DRILL_THROUGH_CUMULATIVE_METRIC_CHUNK);
				sql = sql.replaceAll(CUMULATIVE_METRIC_FILTER_TOKEN,getChunk(metric.getCode()+"_METRIC"));
				sql = replaceCumulativeDateFilter(sql,qualifier,period,comparisonPeriod);
				sql = replaceBalanceDrillThroughMetricSql(sql,qualifier,metric);
				break;
			case INITIAL_CARRY_OVER_UNRESOLVED:
				sql = getChunk(DRILL_THROUGH_STATIC_CARRY_OVER_METRIC_CHUNK);
				sql = replaceStaticCarryOverDateFilter(sql,qualifier,period,comparisonPeriod);
				sql = sql.replaceAll(EVENT_ID_TOKEN,LifeCycleEvent.RESOLVED.getId().toString());
				break;
			case INITIAL_CARRY_OVER_UNCLOSED:
				sql = getChunk(DRILL_THROUGH_STATIC_CARRY_OVER_METRIC_CHUNK);
				sql = replaceStaticCarryOverDateFilter(sql,qualifier,period,comparisonPeriod);
				sql = sql.replaceAll(EVENT_ID_TOKEN,LifeCycleEvent.CLOSED.getId().toString());
				break;
			case CARRY_OVER_UNRESOLVED:
				sql = getChunk(DRILL_THROUGH_CARRY_OVER_METRIC_CHUNK);
				sql = replaceCarryOverDateFilter(sql,qualifier,period,comparisonPeriod);
				sql = sql.replaceAll(EVENT_ID_TOKEN,LifeCycleEvent.RESOLVED.getId().toString());
				break;
			case CARRY_OVER_UNCLOSED:
				sql = getChunk(DRILL_THROUGH_CARRY_OVER_METRIC_CHUNK);
				sql = replaceCarryOverDateFilter(sql,qualifier,period,comparisonPeriod);
				sql = sql.replaceAll(EVENT_ID_TOKEN,LifeCycleEvent.CLOSED.getId().toString());
				break;
			default:;
				throw new IllegalArgumentException(String.format("Metric not supported: '%s'",metric));
		}
		
		sql = replaceActivityFilter(sql,activity);
		sql = replaceCarryOverActivityFilter(sql,activity);
		sql = replaceDateFilter(sql,qualifier,period,comparisonPeriod);
		// Partial filters never apply to a drill-through, so both tokens become empty. The
		// drill-through metric chunk is the metric's code followed by _DRILL_THROUGH_METRIC.
		sql = sql.replaceAll(PARTIAL_DATE_FILTER_TOKEN,"")
				 .replaceAll(CUMULATIVE_PARTIAL_DATE_FILTER_TOKEN,"")
				 .replaceAll(DRILL_THROUGH_METRIC_TOKEN,getChunk(String.format(DRILL_THROUGH_METRIC_CHUNK_PATTERN,metric.getCode())));
		return sql;
	}
	
	/**
	 * Starts from the balance metric chunk only when the given SQL is empty, and otherwise works
	 * on the SQL given. It inserts the chunk named by the code plus _BALANCE_CALCULATION. The
	 * time-period token gets THIS_TIME_PERIOD or PREVIOUS_TIME_PERIOD, and
	 * SECOND_PREVIOUS_TIME_PERIOD for every other qualifier; a null qualifier throws
	 * NullPointerException.
	 */
	private String replaceBalanceMetricSql(String sql, String qualifier, LifeCycleMetric metric) {
		
		String balanceSql = "";
		
		if (sql.isEmpty()) {
			balanceSql = getChunk(BALANCE_METRIC_CHUNK);
		} else {
			balanceSql = sql;
		}
		
		balanceSql = balanceSql.replaceAll(BALANCE_CALCULATION_TOKEN,getChunk(String.format(BALANCE_CALCULATION_CHUNK_PATTERN,metric.getCode())));	
		
		if (qualifier.equals(QUALIFIER_THIS)) {
			balanceSql = balanceSql.replaceAll(TIME_PERIOD_TOKEN,getChunk(THIS_TIME_PERIOD_CHUNK));
		} else if (qualifier.equals(QUALIFIER_PREVIOUS)) {
			balanceSql = balanceSql.replaceAll(TIME_PERIOD_TOKEN,getChunk(PREVIOUS_TIME_PERIOD_CHUNK));
		} else {
			balanceSql = balanceSql.replaceAll(TIME_PERIOD_TOKEN,getChunk(SECOND_PREVIOUS_TIME_PERIOD_CHUNK));
		}
		
		return balanceSql;
	}
	
	/**
	 * Same steps as replaceBalanceMetricSql, but it falls back to the drill-through balance chunk
	 * when the SQL is empty.
	 */
	private String replaceBalanceDrillThroughMetricSql(String sql, String qualifier, LifeCycleMetric metric) {
		
		String balanceSql = "";
		
		if (sql.isEmpty()) {
			balanceSql = getChunk(DRILL_THROUGH_BALANCE_METRIC_CHUNK);
		} else {
			balanceSql = sql;
		}
		
		balanceSql = balanceSql.replaceAll(BALANCE_CALCULATION_TOKEN,getChunk(String.format(BALANCE_CALCULATION_CHUNK_PATTERN,metric.getCode())));	
		
		if (qualifier.equals(QUALIFIER_THIS)) {
			balanceSql = balanceSql.replaceAll(TIME_PERIOD_TOKEN,getChunk(THIS_TIME_PERIOD_CHUNK));
		} else if (qualifier.equals(QUALIFIER_PREVIOUS)) {
			balanceSql = balanceSql.replaceAll(TIME_PERIOD_TOKEN,getChunk(PREVIOUS_TIME_PERIOD_CHUNK));
		} else {
			balanceSql = balanceSql.replaceAll(TIME_PERIOD_TOKEN,getChunk(SECOND_PREVIOUS_TIME_PERIOD_CHUNK));
		}
		
		return balanceSql;
	}
	
	/**
	 * Fills the partial-or-full token first, so tokens inside the inserted period chunk are
	 * covered by the end-of-period and previous-date replacements that follow.
	 */
	private String replaceBalanceTimeSql(String sql, String comparisonPeriodLength, String comparisonPeriod, String period) {
		
		String balanceSql = sql;
		
		// Any length other than "PARTIAL" uses the full-period chunk named FULL_PERIOD_ plus the
		// period. A null length also uses the full-period chunk.
		if (COMPARISON_PERIOD_LENGTH_PARTIAL.equals(comparisonPeriodLength)) {
			balanceSql = balanceSql.replaceAll(PARTIAL_OR_FULL_TOKEN,getChunk(PARTIAL_CHUNK_PATTERN));
		} else {
			balanceSql = balanceSql.replaceAll(PARTIAL_OR_FULL_TOKEN,getChunk(String.format(FULL_CHUNK_PATTERN,period)));
		}
		
		// Within this class only this method fills the end-of-period field token.
		balanceSql = balanceSql.replaceAll(END_TIME_DIM_DATE_FIELD_TOKEN,TimeTablesHelper.getEndOfTimeDimField(period));
		
		balanceSql = balanceSql.replaceAll(PREVIOUS_DATE_FIELD_TOKEN,TimeTablesHelper.getPreviousField(period,comparisonPeriod))
							   .replaceAll(SECOND_PREVIOUS_DATE_FIELD_TOKEN,TimeTablesHelper.getSecondPreviousField(period,comparisonPeriod));
		
		return balanceSql;
	}
	
	/**
	 * Each of the three tokens gets a chunk named from the qualifier; SECOND_PREVIOUS gives
	 * SECOND_PREVIOUS_TIME_PERIOD, SECOND_PREVIOUS_PERIOD_START and SECOND_PREVIOUS_PERIOD_END.
	 */
	private String replaceTimePeriod(String sql, String qualifier) {
		
		String timePeriodSql = null;
		
		timePeriodSql = sql.replaceAll(TIME_PERIOD_TOKEN, getChunk(String.format(TIME_PERIOD_CHUNK_PATTERN,qualifier)));
		timePeriodSql = timePeriodSql.replaceAll(PERIOD_START_TOKEN, getChunk(String.format(PERIOD_START_CHUNK_PATTERN,qualifier)));
		timePeriodSql = timePeriodSql.replaceAll(PERIOD_END_TOKEN, getChunk(String.format(PERIOD_END_CHUNK_PATTERN,qualifier)));
		
		return timePeriodSql;

	}
	
	/**
	 * Inserts the variable-definitions chunk, then fills its balance-time tokens and finally the
	 * general time fields. In the reverse order, tokens from the inserted chunk would stay
	 * unfilled.
	 */
	private String replaceVariableDefinitions(String sql, String comparisonPeriodLength,
			String comparisonPeriod, String period) {
		
		String variableSql = null;
		
		variableSql = sql.replaceAll(VARIABLE_TOKEN, getChunk(VARIABLE_CHUNK));
		variableSql = replaceBalanceTimeSql(variableSql,comparisonPeriodLength,comparisonPeriod,period);
		variableSql = replaceTimeFields(variableSql,period,comparisonPeriod);
		
		return variableSql;

	}
	
	/**
	 * Reads the period, comparison period and length from the report and fills variable
	 * definitions in the SQL passed in, using the same steps buildQuery uses.
	 */
	@Override
	public String replaceDrillThroughVariableDefinitions(String sql, Report report) {
		
		String period = report.getReportParameters().get(TIME_PERIOD_PARAM_NAME);
		String comparisonPeriod = report.getReportParameters().get(COMPARISON_PERIOD_PARAM_NAME);
		String comparisonPeriodLength = report.getReportParameters().get(COMPARISON_PERIOD_LENGTH_PARAM_NAME);
		
		return replaceVariableDefinitions(sql,comparisonPeriodLength,comparisonPeriod,period);
		
	}
	
}
