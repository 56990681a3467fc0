package com.lorlarix.footprints.business.analytics.reports;

import com.lorlarix.footprints.analytics.pojo.Report;

/**
 * Interface for reports that can provide drill through capabilities.
 */
public interface DrillThroughReport {

    /**
     * Build query for drill through.
     *
     * @param report Report data.
     * @return SQL for drill through.
     */
    String buildDrillThroughQuery(Report report);

    /**
     * Replace drill through variables in given SQL.
     *
     * @param sql    Source SQL definition.
     * @param report Report data.
     * @return SQL with replaced drill through variable definitions.
     */
    String replaceDrillThroughVariableDefinitions(String sql, Report report);
}
