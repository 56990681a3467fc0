package com.lorlarix.footprints.business.analytics.reports;

import com.lorlarix.footprints.analytics.AnalyticsReportsManagementService;
import com.lorlarix.footprints.analytics.pojo.Report;
import com.lorlarix.footprints.analytics.pojo.ReportType;
import com.lorlarix.footprints.analytics.provider.ServiceProvider;

/**
 *
 * A concrete implementation of the ReportManager interface.
 * Retrieve the dynamic SQL for the report type and place the report type chunk of SQL into place.
 */
public class ChangeManagementReportManager extends BaseReportManager {

    public ChangeManagementReportManager(ReportType reportType) {
        super(reportType);
    }
    
    /**
     * Instance initializers run after the super constructor, so this service is fetched once for
     * each manager instance.
     */
    private final AnalyticsReportsManagementService _reportsManagement = ServiceProvider.getInstance().getReportsManagement();

    /**
     * Construct a query to get the report data.
     *
	 * @param report The report object to construct the query for.
     * @return The report SQL query.
     */
	@Override
    String buildQuery(Report report) {
        // The report type is looked up again by the report's own type id rather than taken from
        // the constructor.
        ReportType reportType = _reportsManagement.getReportTypeById(report.getReportTypeId());
        
		String sql = reportType.getSqlChunks().get("CHANGE MANAGEMENT");
        // replace substitutes the chunk text literally. The two replaceAll calls below read '$'
        // and '\' in their chunks as group references.
        sql = sql.replace("___ACTIVATED_METRIC___", reportType.getSqlChunks().get("ACTIVATED_METRIC"));
        sql = sql.replace("___RESPONDED_METRIC___", reportType.getSqlChunks().get("RESPONDED_METRIC"));
        sql = sql.replace("___RESOLVED_METRIC___", reportType.getSqlChunks().get("RESOLVED_METRIC"));
        sql = sql.replace("___CLOSED_METRIC___", reportType.getSqlChunks().get("CLOSED_METRIC"));
        sql = sql.replace("___UNRESOLVED_METRIC___", reportType.getSqlChunks().get("UNRESOLVED_METRIC"));
        sql = sql.replace("___UNCLOSED_METRIC___", reportType.getSqlChunks().get("UNCLOSED_METRIC"));
        sql = sql.replace("___ACTIVE_METRIC___", reportType.getSqlChunks().get("ACTIVE_METRIC"));
        sql = sql.replace("___ACTIVATED_UNCLOSED_METRIC___", reportType.getSqlChunks().get("ACTIVATED_UNCLOSED_METRIC"));
        sql = sql.replace("___CREATED_METRIC___", reportType.getSqlChunks().get("CREATED_METRIC"));
        // Prefix and suffix are filled after the metric chunks, so occurrences inside those chunks
        // are replaced too.
        sql = sql.replaceAll("___METRIC_SQL_PREFIX___", reportType.getSqlChunks().get("METRIC_SQL_PREFIX"));
        sql = sql.replaceAll("___METRIC_SQL_SUFFIX___", reportType.getSqlChunks().get("METRIC_SQL_SUFFIX"));

		// Saved search tokens are always removed, so this report type never applies a saved
		// search.
		sql = sql.replace("___SAVED_SEARCH___", "").replaceAll("___SAVED_SEARCH_JOIN___", "");

        return sql;
    }

	/**
	 * Returns a boolean indicating whether the required query parameter values
	 * are provided for building the query for the specified report.
	 *
	 * This is depending on the filter type.
	 * For Change Management report: Must have an item specified.
	 *
	 * @param report The report to be validated.
	 * @return Whether the required query parameter values are provided.
	 */
	@Override
	boolean isRequiredParamProvided(Report report) {
		// Only an item is required. Without one, getData returns the empty data layer.
		if (report != null &&  report.getReportParameters() != null &&
				report.getWorkspaceItemId() != null) {
			return true;
		}
		return false;
	}
}
