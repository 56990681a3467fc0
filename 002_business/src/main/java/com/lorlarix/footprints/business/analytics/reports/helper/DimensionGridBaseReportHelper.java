/*
 * Tells whether a report's stored XML configuration has its chart turned on. It parses the
 * "SuperElement" entry, finds the first OlapChart element and checks that element's Build
 * attribute. A missing configuration, a missing chart, or any Build value other than "True" gives
 * false.
 */
package com.lorlarix.footprints.business.analytics.reports.helper;

import com.lorlarix.footprints.core.domain.business.analytics.ReportDO;
import com.lorlarix.footprints.infrastructure.utility.common.XmlUtils;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class DimensionGridBaseReportHelper {
    private static final String CHART_XPATH = "//OlapChart";
    private static final String BUILD_ATTR = "Build";

    private DimensionGridBaseReportHelper() {
     // exists only to defeat instantiation.
    }

    public static boolean isChartEnabled(ReportDO report) {
        String superElement = report.getReportConfigurationMap().get("SuperElement");
        if (StringUtils.isEmpty(superElement)) {
            return false;
        }
        Document definition = XmlUtils.createDocument(superElement);
        Element chart = (Element) XmlUtils.querySingleNode(CHART_XPATH, definition);
        if (chart == null) {
            return false;
        }
        String isBuild = chart.getAttribute(BUILD_ATTR);
        // The match is case-sensitive, so "true" counts as off; an absent attribute reads as an
        // empty string under DOM.
        if ("True".equals(isBuild)) {
            return true;
        }
        return false;
    }
}
