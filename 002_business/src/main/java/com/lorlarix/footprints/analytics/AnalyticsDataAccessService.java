/*
 * Declares the calls the report engine makes for a report's data, its definition, a widget
 * definition and its HTML. Each call takes the Report and the plug-in's parameter map, and each
 * may throw any Exception.
 */
package com.lorlarix.footprints.analytics;

import com.lorlarix.footprints.analytics.pojo.Report;

import java.util.Map;

import org.w3c.dom.Document;

/**
 * Gives the report engine the data and definitions of a report.
 */
public interface AnalyticsDataAccessService {

    String getData(Report report, Map<String, String> pluginParameters) throws Exception;

    /**
     * Returns a Boolean rather than a boolean, so an implementation may return null.
     */
    Boolean modifyDefinition(Report report, Map<String, String> pluginParameters, Document originalDefinition) throws Exception;

    Document getWidgetDefinition(Report report, Map<String, String> pluginParameters, Document originalDefinition) throws Exception;

    String modifyHtml(Report report, Map<String, String> pluginParameters, String html) throws Exception;
}
