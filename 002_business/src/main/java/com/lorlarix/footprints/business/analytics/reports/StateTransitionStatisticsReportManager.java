/*
 * Builds the SQL for a report that measures the time items take between a starting lifecycle event
 * and a later one. buildQuery loads a template chunk and fills its tokens in turn. It puts in the
 * status and priority column names from the item's fields, an hours expression chosen from the
 * from-event, measurement type and include-time flag, and the target event. Unsupported parameter
 * values make it throw IllegalArgumentException. Missing status or priority fields make the query
 * empty unless a later step throws.
 */
package com.lorlarix.footprints.business.analytics.reports;

import com.lorlarix.footprints.analytics.pojo.Report;
import com.lorlarix.footprints.analytics.pojo.ReportType;
import com.lorlarix.footprints.business.analytics.lifecycle.LifeCycleEvent;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class StateTransitionStatisticsReportManager extends BaseReportManager {

	private static final String REPORT_CHUNK = "STATE_TRANSITION_STATISTICS";
	
	private static final String UNKNOWN_TO_EVENT_ERROR = "Unknown to event type: %s";
	private static final String UNKNOWN_MEASURE_AND_FROM_EVENT_TYPES_ERROR = "Unknown measure %s or event type %s";
	private static final String TO_EVENT_TOKEN = "___TO_EVENT___";
	
	private static final String FROM_EVENT_PARAM_NAME = "inpFromEvent";
	private static final String TO_EVENT_PARAM_NAME = "inpToEvent";
	
	/**
	 * Accepted parameter values: the first two serve as from-events and the last three as
	 * to-events.
	 */
	private static final String ACTIVATION_EVENT = "ACTIVATION";
	private static final String CREATION_EVENT = "CREATION";
	private static final String RESPONSE_EVENT = "RESPONSE";
	private static final String RESOLUTION_EVENT = "RESOLUTION";
	private static final String CLOSURE_EVENT = "CLOSURE";
	
	private static final String STATUS_FIELD_TOKEN = "___STATUS_FIELD___";
	private static final String PRIORITY_FIELD_TOKEN = "___PRIORITY_FIELD___";
	
	
	public StateTransitionStatisticsReportManager(ReportType reportType) {
		super(reportType);
	}
	
	
	@Override 
	String buildQuery(Report report) {
		String sql = getChunk(REPORT_CHUNK);
		sql = replaceSavedSearchSql(sql, report);
		sql = replaceAssignee(sql, report);
		sql = replaceSchemaAndItemName(sql, report);

		sql = replaceFields(sql, report);
		sql = replaceHoursTypeField(sql, report);
		sql = replaceItemDefnId(sql, report);
		sql = replaceToEvent(sql, report);
		
		return sql;
	}

	
	@Override
	boolean isRequiredParamProvided(Report report) {
		
		if (report == null || report.getReportParameters() == null || report.getWorkspaceItemId() == null) {
			return false;
		}
		
		// Only presence is checked here; values outside the supported sets pass and then fail
		// later in buildQuery.
		String fromEvent = report.getReportParameters().get(FROM_EVENT_PARAM_NAME);
		String toEvent = report.getReportParameters().get(TO_EVENT_PARAM_NAME);
		String measureType = report.getReportParameters().get("inpMeasurementType");
		
		if (StringUtils.isBlank(fromEvent) || StringUtils.isBlank(toEvent) || StringUtils.isBlank(measureType)) {
			return false;
		}
		
		return true;
	}
	
	
	private String replaceHoursTypeField(String sql, Report report) {
		
		// Only a CREATION or ACTIVATION start combined with WORK_HOURS or CLOCK_HOURS is
		// supported; for example, from ACTIVATION with CLOCK_HOURS and inpIncludeTime 1 loads the
		// chunk ALL_ACTIVATION_CLOCK_HOURS_FIELD.
		if (CREATION_EVENT.equals(report.getReportParameters().get(FROM_EVENT_PARAM_NAME))) {
			if ("WORK_HOURS".equals(report.getReportParameters().get("inpMeasurementType"))) {
				return sql.replace("___HOURS_TYPE_FIELD___", getChunk(allPrefix(report, "CREATION_WORK_HOURS_FIELD")));
			} else if ("CLOCK_HOURS".equals(report.getReportParameters().get("inpMeasurementType"))) {
				return sql.replace("___HOURS_TYPE_FIELD___", getChunk(allPrefix(report, "CREATION_CLOCK_HOURS_FIELD")));
			}
		} else if (ACTIVATION_EVENT.equals(report.getReportParameters().get(FROM_EVENT_PARAM_NAME))) {
			if ("WORK_HOURS".equals(report.getReportParameters().get("inpMeasurementType"))) {
				return sql.replace("___HOURS_TYPE_FIELD___", getChunk(allPrefix(report, "ACTIVATION_WORK_HOURS_FIELD")));
			} else if ("CLOCK_HOURS".equals(report.getReportParameters().get("inpMeasurementType"))) {
				return sql.replace("___HOURS_TYPE_FIELD___", getChunk(allPrefix(report, "ACTIVATION_CLOCK_HOURS_FIELD")));
			}
		}
		
		// Reached for any other from-event or measurement type, including a missing one.
		throw new IllegalArgumentException(String.format(UNKNOWN_MEASURE_AND_FROM_EVENT_TYPES_ERROR, report.getReportParameters().get("inpMeasurementType"), report.getReportParameters().get(FROM_EVENT_PARAM_NAME)));
	}
	
	
	private String allPrefix(Report report, String chunkName) {
		String result = chunkName;
		
		// Only the exact string 1 selects the ALL_ variant; any other value, or none, keeps the
		// plain chunk name.
		if ("1".equals(report.getReportParameters().get("inpIncludeTime"))) {
			result = "ALL_" + result;
		}

		return result;
	}
	
	
	private String replaceFields(String sql, Report report) {
		String status = null;
		String priority = null;

		Set<FieldDefinitionVersion> fields = getAnalyticsServicesHelper().getFieldPickerHelper().getItemFields(report.getWorkspaceItemId());
		// Takes internal names without a table prefix; if several fields share a role, the last
		// one in iteration order wins.
		for (FieldDefinitionVersion field : fields) {
			
			if (field.getFieldRole() == FieldRole.STATUS) {
				status = field.getInternalName();
			} else if (field.getFieldRole() == FieldRole.PRIORITY) {
				priority = field.getInternalName();
			}
		}
		
		// Both fields are required. Otherwise the query becomes empty, although the later steps
		// still check the parameters and may throw.
		if (status == null || priority == null) {
			LOG.error("Report: {0}, ID: {1}, Name: {2}. Failed to load referenced fields because they do not exist. They or their containing item may have been deleted.", 
					new Object[] {getClass(), report.getId().toString(), report.getName() });
			return "";
		}
		
		return sql.replace(STATUS_FIELD_TOKEN, status).replace(PRIORITY_FIELD_TOKEN, priority);
	}
	
	
	private String replaceToEvent(String sql, Report report) {
		
		// Maps the to-event parameter to a lifecycle event whose toString text replaces the token,
		// e.g. RESOLUTION becomes LifeCycleEvent.RESOLVED.
		if (RESPONSE_EVENT.equals(report.getReportParameters().get(TO_EVENT_PARAM_NAME))) {
			return sql.replace(TO_EVENT_TOKEN, LifeCycleEvent.RESPONDED.toString()); 
		} else if (RESOLUTION_EVENT.equals(report.getReportParameters().get(TO_EVENT_PARAM_NAME))) {
			return sql.replace(TO_EVENT_TOKEN, LifeCycleEvent.RESOLVED.toString()); 
		} else if (CLOSURE_EVENT.equals(report.getReportParameters().get(TO_EVENT_PARAM_NAME))) {
			return sql.replace(TO_EVENT_TOKEN, LifeCycleEvent.CLOSED.toString()); 
		} 
		
		// Any other value, including a missing one, throws.
		throw new IllegalArgumentException(String.format(UNKNOWN_TO_EVENT_ERROR, report.getReportParameters().get(TO_EVENT_PARAM_NAME)));
	}
	
}
