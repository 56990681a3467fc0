/*
 * Builds the SQL for a report of turnaround time per status of an item. buildQuery loads the main
 * chunk, fills the three hours tokens and the schedule id, puts in the internal name of the item's
 * status field, then applies the base class's saved-search, assignee, item definition and
 * schema/item-name replacements. isRequiredParamProvided asks only for report parameters, a
 * workspace item and a non-empty measurement type.
 */
package com.lorlarix.footprints.business.analytics.reports;

import com.lorlarix.footprints.analytics.pojo.Report;
import com.lorlarix.footprints.analytics.pojo.ReportType;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class TurnAroundTimeByStatusReportManager extends BaseReportManager {
	private static final String TURN_AROUND_TIME_BY_STATUS_MAIN_CHUNK = "TURN_AROUND_TIME_BY_STATUS";

	/**
	 * Suffixes joined to the three field prefixes below to name the hours chunks.
	 */
	private static final String CLOCK_HOURS_CHUNK = "CLOCK_HOURS_FIELD";
	private static final String WORK_HOURS_CHUNK = "WORK_HOURS_FIELD";

	private static final String TRANSITION_FIELD_PREFIX = "TRANSITION_";
	private static final String CREATED_STATUS_FIELD_PREFIX = "CREATED_";
	private static final String LAST_STATUS_FIELD_PREFIX = "LAST_STATUS_";
	private static final String TRANSITION_HOURS_TOKEN = "___TRANSITION_HOURS___";
	private static final String CREATED_HOURS_TOKEN = "___CREATED_HOURS___";
	private static final String LAST_STATUS_HOURS_TOKEN = "___LAST_STATUS_HOURS___";

	private static final String STATUS_FIELD_TOKEN = "___STATUS_FIELD___";

	private static final String SCHEDULE_ID_TOKEN = "___SCHEDULE_ID___";
	/**
	 * Every query built here gets this same schedule id.
	 */
	private static final String SCHEDULE_ID = "1";

	public TurnAroundTimeByStatusReportManager(ReportType reportType) {
		super(reportType);
	}

	@Override
	String buildQuery(Report report) {
		String sql = getChunk(TURN_AROUND_TIME_BY_STATUS_MAIN_CHUNK);

		sql = replaceHours(sql, report);
		sql = replaceStatusField(sql, report);
		sql = replaceSavedSearchSql(sql, report);
		sql = replaceAssignee(sql, report);
		sql = replaceItemDefnId(sql, report);
		sql = replaceSchemaAndItemName(sql, report);

		return sql;
	}

	@Override
	boolean isRequiredParamProvided(Report report) {
		if (report == null || report.getReportParameters() == null || report.getWorkspaceItemId() == null) {
			return false;
		}

		String timeMeasurementType = report.getReportParameters().get("inpMeasurementType");
		if (StringUtils.isEmpty(timeMeasurementType)) {
			return false;
		}

		return true;
	}

	private String replaceHours(String sql, Report report) {
		// Any measurement type other than WORK_HOURS falls back to clock hours; WORK_HOURS loads
		// TRANSITION_WORK_HOURS_FIELD, CREATED_WORK_HOURS_FIELD and LAST_STATUS_WORK_HOURS_FIELD
		// into their tokens.
		String chunkName = CLOCK_HOURS_CHUNK;
		if ("WORK_HOURS".equals(report.getReportParameters().get("inpMeasurementType"))) {
			chunkName = WORK_HOURS_CHUNK;
		}

		return sql
				.replace(TRANSITION_HOURS_TOKEN, getChunk(TRANSITION_FIELD_PREFIX + chunkName))
				.replace(CREATED_HOURS_TOKEN, getChunk(CREATED_STATUS_FIELD_PREFIX + chunkName))
				.replace(LAST_STATUS_HOURS_TOKEN, getChunk(LAST_STATUS_FIELD_PREFIX + chunkName))
				.replaceAll(SCHEDULE_ID_TOKEN, SCHEDULE_ID);
	}

	private String replaceStatusField(String sql, Report report) {
		// The status token takes the internal name of the first field with the STATUS role met
		// while iterating this set.
		Set<FieldDefinitionVersion> fields = getAnalyticsServicesHelper().getFieldPickerHelper().getItemFields(report.getWorkspaceItemId());
		// With no fields the error is logged and an empty string is returned in place of the SQL.
		if (fields.isEmpty()) {
			LOG.error("Report: {0}, ID: {1}, Name: {2}. Failed to load referenced fields because they do not exist. They or their " +
							"containing item may have been deleted.", new Object[]{getClass(), report.getId().toString(), report.getName()});
			return "";
		}

		for (FieldDefinitionVersion field : fields) {
			if (field.getFieldRole() == FieldRole.STATUS) {
				return sql.replaceAll(STATUS_FIELD_TOKEN, field.getInternalName());
			}
		}

		// Fields exist but none has the STATUS role: the same error is logged and an empty string
		// returned.
		LOG.error("Report: {0}, ID: {1}, Name: {2}. Failed to load referenced fields because they do not exist. They or their " +
						"containing item may have been deleted.", new Object[]{getClass(), report.getId().toString(), report.getName()});
		return "";
	}
}
