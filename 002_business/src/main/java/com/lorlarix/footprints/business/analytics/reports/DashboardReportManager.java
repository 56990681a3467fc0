/*
 * Fills a dashboard definition with one panel per dashboard report, taking the panel layouts from
 * template files. On the addAvailableDashboardReports call, every file in the configured folder
 * whose name ends in _DASHBOARD.lgx is parsed and its shared Panel imported into the Dashboard2
 * element. Each dashboard report then gets a clone of the template panel for its report type, one
 * per chart for analysis-grid reports, and finally every panel whose ID starts with TEMPLATE_ is
 * removed. The steps must run in that order, since cloning looks the templates up in the
 * definition. Query building and data return nothing of use, and other plugin calls go to the base
 * class.
 */
package com.lorlarix.footprints.business.analytics.reports;

import com.lorlarix.footprints.analytics.pojo.Report;
import com.lorlarix.footprints.analytics.pojo.ReportType;
import com.lorlarix.footprints.business.analytics.reports.helper.AnalysisGridBaseReportHelper;
import com.lorlarix.footprints.core.domain.business.analytics.ReportDO;
import com.lorlarix.footprints.core.domain.business.analytics.ReportTypeDefinitionVersion;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;
import com.lorlarix.footprints.infrastructure.utility.common.XmlUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Special manager that used for dashboard report type.
 * It dynamically creates panels in dashboard for each dashboard report.
 * The report manager adds template panels to dashboard and copies them for each
 * Dashboard report.
 */
public class DashboardReportManager extends BaseReportManager {

    private static final String CHART_ATTRIBUTE_NAME = "Name";

    private static final String ADD_AVAILABLE_DASHBOARD_REPORTS = "addAvailableDashboardReports";

    private static final String DASHBOARD_TEMPLATES_FOLDER_PARAM = "DashboardTemplatesFolder";
    /**
     * String.matches needs the whole file name to match, with at least one character before
     * _DASHBOARD, so SALES_DASHBOARD.lgx is read and _DASHBOARD.lgx alone is not.
     */
    private static final String DASHBOARD_PANEL_FILE_REGEXP = ".+_DASHBOARD.lgx";
    private static final String SHARED_DASHBOARD_PANEL_XPATH = "//SharedElement[@ID='shaDashboardPanel']/Panel";

    private static final String DASHBOARD_TEMPLATES_FOLDER_IS_NOT_SET_ERROR_MESSAGE =
            "Folder with dashboard templates is not specified. Set '%s' plugin parameter.";

    private static final String DASHBOARD_PANEL_DESCRIPTION_ATTR = "PanelDescription";
    private static final String DASHBOARD_PANEL_TARGET_REPORT_ATTR = "Report";
    private static final String DASHBOARD_PANEL_CAPTION_ATTR = "Caption";
    private static final String DASHBOARD_PANEL_ID_ATTR = "ID";

    private static final String TEMPLATE_PANEL_PREFIX = "TEMPLATE_";
    private static final String TEMPLATE_PANEL_XPATH = "//Panel[@ID='%s']";
    /**
     * Selects every panel whose ID begins with TEMPLATE_, which covers the imported templates;
     * clones get IDs built from the report type name instead.
     */
    private static final String TEMPLATE_PANELS_XPATH = String.format("//Panel[starts-with(@ID, '%s')]", TEMPLATE_PANEL_PREFIX);
    /**
     * Both paths are relative, so they are evaluated against a single panel and reach that panel's
     * IncludeFrame only.
     */
    private static final String LINK_PARAMS_XPATH = "PanelContent/IncludeFrame/LinkParams";
    private static final String LINK_TARGET_XPATH = "PanelContent/IncludeFrame/Target";

    public DashboardReportManager(ReportType reportType) {
        super(reportType);
    }

    @Override
    String buildQuery(Report report) {
        NopUtils.unused(report);
        // No query for dashboard.
        return null;
    }

    @Override
    boolean isRequiredParamProvided(Report report) {
        NopUtils.unused(report);
        // No required parameters for dashboard.
        return true;
    }

    @Override
    public String getData(Report report, Map<String, String> pluginParameters) {
        NopUtils.unused(report, pluginParameters);
        // Do nothing for dashboard - return empty recordset.
        return "<rdData/>";
    }

    @Override
    public Boolean modifyDefinition(Report report, Map<String, String> pluginParameters, Document definition)
            throws Exception {
        // The PluginCallId parameter must be present, since equals is called on its value.
        if (pluginParameters.get("PluginCallId").equals(ADD_AVAILABLE_DASHBOARD_REPORTS)) {
            return addAvailableDashboardReports(pluginParameters, definition);
        }
        return super.modifyDefinition(report, pluginParameters, definition);
    }

    private Boolean addAvailableDashboardReports(Map<String, String> pluginParameters, Document definition)
            throws Exception {
        addTemplatePanels(definition, pluginParameters.get(DASHBOARD_TEMPLATES_FOLDER_PARAM));
        // Only cloning decides the result; adding and then removing the templates does not count
        // as a change.
        final boolean isDefinitionModified = cloneTemplatePanelsForReports(definition);
        deleteTemplatePanels(definition);
        return isDefinitionModified;
    }

    private void addTemplatePanels(Document definition, String path) throws Exception {
        // A null or empty folder parameter fails with IllegalArgumentException, and a path that is
        // not an existing directory fails with IOException, before the definition is touched.
        if (StringUtils.isEmpty(path)) {
            throw new IllegalArgumentException(
                    String.format(DASHBOARD_TEMPLATES_FOLDER_IS_NOT_SET_ERROR_MESSAGE,
                            DASHBOARD_TEMPLATES_FOLDER_PARAM));
        }
        File templatesFolder = new File(path);
        if (!(templatesFolder.exists() && templatesFolder.isDirectory())) {
            throw new IOException(String.format("'%s' does not exist or not a directory.", path));
        }

        Element dashboard = (Element) XmlUtils.querySingleNode("//Dashboard2", definition);

        // Read content of every dashboard panel and add it to dashboard.
        File[] filesList = templatesFolder.listFiles();

        // listFiles returns null when the folder can't be listed; then no templates are added and
        // the cloning step finds none.
        if (filesList != null) {
            for (File template : filesList) {
                if (template.getName().matches(DASHBOARD_PANEL_FILE_REGEXP)) {
                    String xmlDefinition = readXmlFromTemplateFile(template);

                    Document sharedElements = XmlUtils.createDocument(xmlDefinition);
                    Element sharedPanel = (Element) XmlUtils.querySingleNode(SHARED_DASHBOARD_PANEL_XPATH, sharedElements);
                    // importNode makes a deep copy owned by the definition, since a node from the
                    // parsed template document can't be appended to another document directly.
                    Element dashboardPanel = (Element) definition.importNode(sharedPanel, true);

                    dashboard.appendChild(dashboardPanel);
                }
            }
        }
    }

    private String readXmlFromTemplateFile(File template) throws IOException {
        StringBuilder xmlDefinition = new StringBuilder();
        // FileReader decodes with the platform default character set. A file with no lines or only
        // one line yields an empty string.
        BufferedReader in = new BufferedReader(new FileReader(template));

        try {
            in.readLine(); // Skip the first line of the template file.
            String line;

            while ((line = in.readLine()) != null) {
                // Lines are joined with a line break, so whitespace between attributes and words is kept.
                xmlDefinition.append(line).append('\n');
            }
        } finally {
            in.close();
        }
        return xmlDefinition.toString();
    }

    private boolean cloneTemplatePanelsForReports(Document definition) {
        boolean isDefinitionModified = false;

        List<ReportDO> reports = getAnalyticsServicesHelper().getReportsManagementService().getDashboardReports();
        Element dashboard = (Element) XmlUtils.querySingleNode("//Dashboard2", definition);

        // Reports whose type has no template panel in the dashboard are skipped and don't set the
        // modified flag.
        for (ReportDO report : reports) {
            ReportTypeDefinitionVersion reportType = getAnalyticsServicesHelper().getReportsManagementService().getReportTypeById(report.getReportType());

            String templatePanelId = TEMPLATE_PANEL_PREFIX + reportType.getAnalyticsName();
            String templatePanelXpath = String.format(TEMPLATE_PANEL_XPATH, templatePanelId);
            Element templatePanel = (Element) XmlUtils.querySingleNode(templatePanelXpath, dashboard);

            if (templatePanel != null) {
                String usedSuperElement = null;
                // A missing SuperElement property leaves the value null, which takes the
                // single-panel branch.
                if (reportType.getProperties().get("SuperElement") != null) {
                    usedSuperElement = reportType.getProperties().get("SuperElement")
                            .getAnalyticsPropertyValue();
                }
                if ("ANALYSIS_GRID".equals(usedSuperElement)) {
                    NodeList chartNodeList = AnalysisGridBaseReportHelper.getChartNodeList(report);
                    // One panel per chart, numbered by position: for a type named Grid, report 42
                    // named Sales and a chart named Trend in second place, the panel gets ID
                    // Grid_42_1 and caption "Sales - Trend". A report with no charts adds no
                    // panels but still marks the definition modified.
                    for (int i = 0; i < chartNodeList.getLength(); i++) {
                        Element chart = (Element) chartNodeList.item(i);
                        String chartId = chart.getAttribute("ID");
                        String chartName = chart.getAttribute(CHART_ATTRIBUTE_NAME);
                        String chartType = chart.getAttribute("rdAcChartType");
                        String panelId = reportType.getAnalyticsName() + "_" + report.getId().toString() + "_" + i;
                        String panelName = report.getName() + " - " + chartName;
                        Element panel = createPanel(dashboard, templatePanel, panelId, report, panelName, chartId);
                        panel.setAttribute("Image",
                                AnalysisGridBaseReportHelper.getChartImgName(chartId, chartType));
                    }
                } else {
                    // Other reports get a single panel with ID <type name>_<report ID>, for
                    // example Pie_42, and no chart ID.
                    String panelId = reportType.getAnalyticsName() + "_" + report.getId().toString();
                    String panelName = report.getName();

                    createPanel(dashboard, templatePanel, panelId, report, panelName, null);
                }
                isDefinitionModified = true;
            }
        }

        return isDefinitionModified;
    }

    private Element createPanel(Element dashboard, Element templatePanel, String panelId, ReportDO report,
                                String reportName, String chartId) {
        // The deep clone keeps the template's content; normalize merges adjacent text nodes in the
        // copy before its attributes are rewritten.
        Element panel = (Element) templatePanel.cloneNode(true);
        panel.normalize();
        panel.setAttribute(DASHBOARD_PANEL_ID_ATTR, panelId);
        panel.setAttribute(DASHBOARD_PANEL_CAPTION_ATTR, reportName);

        // Set description for panel.
        String panelDescription = report.getReportConfigurationMap().get("inpDescription");
        panel.setAttribute(DASHBOARD_PANEL_DESCRIPTION_ATTR, panelDescription);

        // Link panel with existing report.
        Element dashboardLinkParameters = (Element) XmlUtils.querySingleNode(LINK_PARAMS_XPATH, panel);
        // The template must contain PanelContent/IncludeFrame/LinkParams and Target, since their
        // attributes are set without a null check.
        dashboardLinkParameters.setAttribute("ReportId", report.getId().toString());
        dashboardLinkParameters.setAttribute("ChartId", chartId);
        // The report type is looked up again here; for a type named Pie the target becomes
        // Reports.Pie_DASHBOARD_CONTENT.
        ReportTypeDefinitionVersion reportType = getAnalyticsServicesHelper().getReportsManagementService().getReportTypeById(report.getReportType());
        Element dashboardLinkTarget = (Element) XmlUtils.querySingleNode(LINK_TARGET_XPATH, panel);
        dashboardLinkTarget.setAttribute(DASHBOARD_PANEL_TARGET_REPORT_ATTR,
                "Reports"
                        + "."
                        + reportType.getAnalyticsName()
                        + "_DASHBOARD_CONTENT");

        // The panel is appended after the templates and returned so the caller can add the chart
        // image attribute.
        dashboard.appendChild(panel);
        return panel;
    }

    private void deleteTemplatePanels(Document definition) {
        Element dashboard = (Element) XmlUtils.querySingleNode("//Dashboard2", definition);

        // Template panels are removed through the dashboard element, so each one found must be a
        // direct child of Dashboard2, as the imported templates are.
        NodeList templatePanels = XmlUtils.queryMultipleNodes(TEMPLATE_PANELS_XPATH, dashboard);
        for (int i = 0; i < templatePanels.getLength(); i++) {
            dashboard.removeChild(templatePanels.item(i));
        }
    }
}
