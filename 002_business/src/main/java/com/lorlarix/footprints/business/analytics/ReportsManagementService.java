/*
 * Declares the business-side catalogue of report groups, types and saved reports. Groups and types
 * come back either as analytics beans, with a flag deciding whether hidden ones are included, or
 * as definition versions found by id or name. Saved reports come back as ReportDO.
 */
package com.lorlarix.footprints.business.analytics;

import com.lorlarix.footprints.analytics.pojo.ReportGroup;
import com.lorlarix.footprints.analytics.pojo.ReportType;
import com.lorlarix.footprints.core.domain.business.analytics.ReportDO;
import com.lorlarix.footprints.core.domain.business.analytics.ReportGroupDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.analytics.ReportTypeDefinitionVersion;

import java.util.List;

/**
 * The report groups, types and saved reports, and what the current user may do with them.
 */
public interface ReportsManagementService {

    List<ReportGroup> getReportGroupsAsReportGroups(boolean showHiddenGroups);

    ReportGroupDefinitionVersion getReportGroupById(long id);

    ReportGroupDefinitionVersion getReportGroupByName(String name);

    List<ReportType> getReportTypesAsReportTypes(boolean showHiddenTypes);

    /**
     * Ids are primitive long here, unlike the Long ids of AnalyticsReportsManagementService, so a
     * null id cannot be passed.
     */
    ReportTypeDefinitionVersion getReportTypeById(long id);

    ReportTypeDefinitionVersion getReportTypeByName(String name);

    List<ReportDO> getReports();

    ReportDO getReportById(long reportId);

    List<ReportDO> getReportsByTypeId(long reportTypeId);

    /**
     * Returns a list rather than a single report, so a name and type pair may match several
     * reports or none.
     */
    List<ReportDO> getReportByNameAndType(String name, long reportTypeId);

    List<ReportDO> getDashboardReports();

    List<ReportDO> getReportsByItemId(long itemDefnId);

    void deleteReport(long reportId);

    ReportDO saveReport(ReportDO report);

    boolean isReportVisibleForCurrentUser(ReportDO report);

    String getReportEditorDefinition(long reportTypeId);

    boolean isReportTypeWorkspaceBased(long reportTypeId);
}
