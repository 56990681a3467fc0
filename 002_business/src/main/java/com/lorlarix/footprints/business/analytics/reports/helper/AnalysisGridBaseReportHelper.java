/*
 * Reads chart definitions from a report's stored XML configuration and picks a thumbnail for a
 * chart. getChartNodeList parses the "SuperElement" entry and queries chart nodes with the current
 * XPath. Only if that finds nothing does it fall back to the older one. getChartImgName resolves
 * an image through AgChart, using the explicit type when given and otherwise the prefix of the
 * chart name.
 */
package com.lorlarix.footprints.business.analytics.reports.helper;

import com.lorlarix.footprints.core.domain.business.analytics.ReportDO;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.XmlUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public final class AnalysisGridBaseReportHelper {
    /**
     * Matches Controls elements whose ID starts with AnalChart or that carry an rdAcChartType
     * attribute.
     */
    private static final String CHART_ROWS_XPATH = "//Controls[starts-with(@ID,'AnalChart') or @rdAcChartType]";
    /**
     * Matches StaticDataRow elements with an ID like rowChartPie_1: it must start with rowChart
     * and contain an underscore.
     */
    private static final String OLD_CHART_ROWS_XPATH = "//StaticDataRow[starts-with(@ID,'rowChart') and contains(@ID,'_')]";
    private static final Log LOG = LogFactory.getLog();

    private AnalysisGridBaseReportHelper() {
        // exists only to defeat instantiation.
    }

    public static NodeList getChartNodeList(ReportDO report) {
        String superElement = report.getReportConfigurationMap().get("SuperElement");
        if (StringUtils.isEmpty(superElement)) {
            // Returns null rather than an empty list, so callers must check for null.
            return null;
        }
        Document definition = XmlUtils.createDocument(superElement);
        NodeList charts = XmlUtils.queryMultipleNodes(CHART_ROWS_XPATH, definition);
        // Results of the two queries are never merged; the old form is used only when the current
        // form is absent.
        if (charts.getLength() < 1){
            charts = XmlUtils.queryMultipleNodes(OLD_CHART_ROWS_XPATH, definition);
        }

        // The guard means the whole document is serialized only when debug logging is on.
        if (LOG.isDebugEnabled()) {
            LOG.debug(XmlUtils.convertDocumentToString(definition));
            for (int i = 0; i < charts.getLength(); i++) {
                LOG.debug("Chart " + i + ":" + XmlUtils.convertDocumentToString(charts.item(i)));
            }
        }
        return charts;
    }

    public static String getChartImgName(String chartName, String chartType) {
        Validate.notNull(chartName);
        AgChart chart = null;
        if (chartType != null && !chartType.isEmpty()) {
            chart = AgChart.getById(chartType);
        } else {
            // For example, "rowChartPie_3" yields "rowChartPie", which maps to the pie image; a
            // name without an underscore is used whole.
            String chartId = chartName.split("_")[0];
            chart = AgChart.getById(chartId);
        }
        // Unknown types and names still get an image here, the bar image, because getById defaults
        // to BAR.
        if (chart != null) {
            return chart.getImgName();
        }
        return null;
    }
}
