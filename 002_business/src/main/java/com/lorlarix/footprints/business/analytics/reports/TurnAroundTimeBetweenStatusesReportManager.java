/*
 * Builds the SQL for a report that measures turnaround time from one chosen status to another, and
 * serves the list of statuses used to pick them. buildQuery loads the main chunk and fills its
 * tokens in a fixed sequence: first the hours expression, then the two status ids, then the base
 * class's saved-search, assignee, item definition and schema/item-name replacements.
 * isRequiredParamProvided reports whether the measurement type and both statuses are present.
 * getData answers requests for the statuses data layer itself and hands every other data layer to
 * the base class.
 */
package com.lorlarix.footprints.business.analytics.reports;

import com.lorlarix.footprints.analytics.pojo.Report;
import com.lorlarix.footprints.analytics.pojo.ReportType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.analytics.ItemStatusLifecycleDefinitionVersion;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;

public class TurnAroundTimeBetweenStatusesReportManager extends BaseReportManager {
	private static final String ENDING_STATUS_PARAM = "inpEndingStatus";
	private static final String STARTING_STATUS_PARAM = "inpStartingStatus";
	private static final String STATUSES_DATALAYER_ID = "dlStatuses";
	/**
	 * Row template for one status: definition id, internal name and external name, in that order;
	 * buildStatuses XML-escapes both names but not the numeric id.
	 */
	private static final String STATUS_DATALAYER_ROW = "<Element Id='%s' InternalName='%s' ExternalName='%s' />";

	private static final String TURN_AROUND_TIME_BETWEEN_STATUSES_CHUNK = "TURN_AROUND_TIME_BETWEEN_STATUSES";
	private static final String FROM_STATUS_TOKEN = "___FROM_STATUS___";
	private static final String TO_STATUS_TOKEN = "___TO_STATUS___";
	/**
	 * The SQL builder reads the same parameters the form fills, under from/to aliases.
	 */
	private static final String FROM_STATUS_PARAM_NAME = STARTING_STATUS_PARAM;
	private static final String TO_STATUS_PARAM_NAME = ENDING_STATUS_PARAM;
	private static final String CLOCK_HOURS_CHUNK = "CLOCK_HOURS";
	private static final String WORK_HOURS_CHUNK = "WORK_HOURS";

	public TurnAroundTimeBetweenStatusesReportManager(ReportType reportType) {
		super(reportType);
	}

	@Override
	String buildQuery(Report report) {
		String sql = getChunk(TURN_AROUND_TIME_BETWEEN_STATUSES_CHUNK);
		sql = replaceHours(sql, report);
		sql = replaceStatuses(sql, report);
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

		// replaceHours later relies on this value to pick its chunk, so a blank type is rejected
		// here.
		String timeMeasurementType = report.getReportParameters().get("inpMeasurementType");
		String startingStatus = report.getReportParameters().get(STARTING_STATUS_PARAM);
		String endingStatus = report.getReportParameters().get(ENDING_STATUS_PARAM);

		if (StringUtils.isBlank(timeMeasurementType) || StringUtils.isBlank(startingStatus) || StringUtils.isBlank(endingStatus)) {
			return false;
		}

		return true;
	}

	@Override
	public String getData(Report report, Map<String, String> pluginParameters) throws Exception {
		String result = "<rdData/>";

		// Only a request whose DataLayerId is dlStatuses gets the status list, and without a
		// report or workspace item it gets the empty <rdData/> element; a null report on any other
		// layer also gets that empty element.
		if (pluginParameters != null && STATUSES_DATALAYER_ID.equals(pluginParameters.get("DataLayerId"))) {
			if (report == null || report.getWorkspaceItemId() == null) {
				return result;
			}

			return buildStatuses(report.getWorkspaceItemId());
		} else if (report != null) {
			return super.getData(report, pluginParameters);
		}

		return result;
	}

	private String replaceHours(String sql, Report report) {
		String chunkName = null;

		// Only CLOCK_HOURS and WORK_HOURS select a chunk; a non-empty inpIncludeTime then adds the
		// ALL_ prefix, so WORK_HOURS with time included loads the ALL_WORK_HOURS chunk.
		if (CLOCK_HOURS_CHUNK.equals(report.getReportParameters().get("inpMeasurementType"))) {
			chunkName = CLOCK_HOURS_CHUNK;
		} else if (WORK_HOURS_CHUNK.equals(report.getReportParameters().get("inpMeasurementType"))) {
			chunkName = WORK_HOURS_CHUNK;
		}

		if (StringUtils.isNotEmpty(report.getReportParameters().get("inpIncludeTime"))) {
			chunkName = "ALL_" + chunkName;
		}

		// The chosen chunk replaces every ___HOURS_TYPE_FIELD___ token in the main SQL.
		return sql.replace("___HOURS_TYPE_FIELD___", getChunk(chunkName));
	}

	private String replaceStatuses(String sql, Report report) {
		return sql
				.replaceAll(FROM_STATUS_TOKEN, toStatusId(report.getReportParameters().get(FROM_STATUS_PARAM_NAME)))
				.replaceAll(TO_STATUS_TOKEN, toStatusId(report.getReportParameters().get(TO_STATUS_PARAM_NAME)));
	}

	/**
	 * Trims the value, parses it as a long and prints it back, so " 42 " becomes "42" and only
	 * digits with an optional minus sign reach the SQL; any other text throws
	 * NumberFormatException.
	 */
	private static String toStatusId(String value) {
		return String.valueOf(Long.parseLong(StringUtils.trim(value)));
	}

	private String buildStatuses(Long workspaceItemId) {
		StringBuilder result = new StringBuilder("<rdData>");

		// A missing item is logged and answered with an empty string instead of an rdData element.
		ItemDefinitionVersion wsItem = (ItemDefinitionVersion) getAnalyticsServicesHelper().getActiveDefinitionVersionByDefinitionIdFromCache(workspaceItemId);
		if (wsItem == null) {
			LOG.error("Report: {0}. Failed to load referenced item with id {1} because it does not exist. It may have been deleted.",
					new Object[]{getClass(), workspaceItemId.toString()});
			return "";
		}

		// One Element per lifecycle status; the id comes from the status definition, not from its
		// version.
		List<ItemStatusLifecycleDefinitionVersion> statuses = wsItem.findItemStatusLifecycleDefinitionVersions();
		for (ItemStatusLifecycleDefinitionVersion status : statuses) {
			result.append(String.format(STATUS_DATALAYER_ROW,
					status.getDefinition().getId(),
					StringEscapeUtils.escapeXml11(status.getInternalName()),
					StringEscapeUtils.escapeXml11(status.getExternalName())));
		}

		result.append("</rdData>");
		return result.toString();
	}
}
