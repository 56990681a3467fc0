package com.lorlarix.footprints.business.analytics.reports;

import com.lorlarix.footprints.analytics.pojo.Report;

import java.util.Map;

import org.w3c.dom.Document;

/**
 * Per-report-type plugin contract. Implementations receive the running report together with its
 * plugin parameters. modifyDefinition edits the given document in place instead of returning a new
 * one.
 */
public interface ReportManager {

    /**
     * Returns the report data based on values passed in
     *
     * @param report the report object representing the report being ran
     * @param pluginParameters A list (Map) of parameters that the plugin can/will use.
     * @return the data
     */
    String getData(Report report, Map<String, String> pluginParameters) throws Exception;

    /**
     * Updates the definition document with values calculated using the report and plugin parameters.
     */
    Boolean modifyDefinition(Report report, Map<String, String> pluginParameters, Document definition) throws Exception;

    /**
     * Generates a widget definition using the report and plugin parameters.
     */
    Document getWidgetDefinition(Report report, Map<String, String> pluginParameterss, Document existingDefinition) throws Exception;

    /**
     * Returns the HTML of the report, possibly modified.
     */
    public String modifyHtml(Report report, Map<String, String> pluginParameters, String htmlData);

}
