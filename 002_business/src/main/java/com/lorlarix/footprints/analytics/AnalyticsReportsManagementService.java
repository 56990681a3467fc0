/*
 * Declares the report catalogue that the report engine reads and writes: groups, types found by
 * name or id, and saved reports that are listed, saved, deleted, checked for an action and
 * validated.
 */
package com.lorlarix.footprints.analytics;

import com.lorlarix.footprints.analytics.pojo.Report;
import com.lorlarix.footprints.analytics.pojo.ReportGroup;
import com.lorlarix.footprints.analytics.pojo.ReportType;

import java.util.List;

/**
 * The saved reports, their groups and types, for the report engine.
 */
public interface AnalyticsReportsManagementService {

    List<ReportGroup> getReportGroups();

    List<ReportType> getReportTypes();

    ReportType getReportTypeByName(String name);

    ReportType getReportTypeById(Long id);

    Report getReportById(Long reportId);

    List<Report> getReports();

    List<Report> getReportsByTypeId(Long reportTypeId);

    Report saveReport(Report report);

    void deleteReport(Long reportId);

    Report getReportByNameAndType(String name, Long reportTypeId);

    List<Report> getDashboardReports();

    boolean checkIsReportActionAllowed(Report report, String action);

    void validate(Report report);

    /**
     * Takes a primitive long, unlike the Long ids of the other lookups, so a null id cannot be
     * passed.
     */
    boolean isWorkspaceBasedReport(long reportTypeId);
}
