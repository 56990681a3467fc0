/*
 * Builds the SQL and XML data for a custom report on one workspace item, and adjusts the report
 * definition document for it. buildQuery starts from a stored SQL chunk and passes it through a
 * chain of placeholder replacements driven by the report's selected field codes. getData answers
 * three data layers by ID, and modifyDefinition dispatches on the plugin call ID to rewrite grid
 * columns, add a description row, or show or hide the ticket configuration division. The item's
 * active definition version is read from a cache in several places, and ticket-only content is
 * chosen by comparing its subtype name with the subtype named TICKET.
 */
package com.lorlarix.footprints.business.analytics.reports;

import com.lorlarix.footprints.analytics.pojo.Report;
import com.lorlarix.footprints.analytics.pojo.ReportType;
import com.lorlarix.footprints.business.analytics.reports.helper.TimeTrackingCalculatedFieldsHelper;
import com.lorlarix.footprints.core.domain.business.DefinitionSubtype;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.infrastructure.utility.common.XmlUtils;

import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CustomReportManager extends AgBaseReportManager {
    private static final String CUSTOM_REPORT_CHUNK = "CUSTOM_REPORT";

    /**
     * One XPath evaluator per manager instance, reused by every lookup of the ticket configuration
     * division in modifyConfigurationSettings.
     */
    private final XPathFactory _xPathFactory = XPathFactory.newInstance();
    private final XPath _xPath = _xPathFactory.newXPath();

    /**
     * Matches a Division element anywhere in the definition; evaluated as a NODE, it gives the
     * first match in document order, or null when there is none.
     */
    private static final String TICKET_DIV_XPATH = "//Division[@ID='divTicketConfigurationContent']";

    public CustomReportManager(ReportType reportType) {
        super(reportType);
    }

    @Override
    String buildQuery(Report report) {
        // Each replacement below receives the SQL produced by the one before, so placeholders are
        // filled in this order starting from the CUSTOM_REPORT chunk. The selected field list is
        // read once and shared by the four field replacements.
        String sql = getChunk(CUSTOM_REPORT_CHUNK);
        Long itemId = report.getWorkspaceItemId();

        List<String> selectedFields = getSelectedFields(report);

        sql = replaceItemFields(sql, itemId, selectedFields);
        sql = replaceCalculatedFields(sql, report, selectedFields);
        sql = replaceRelatedFields(sql, itemId, selectedFields);
        sql = replaceTimeTrackingCalculatedFields(sql, selectedFields);
        sql = replaceSavedSearchSql(sql, report);
        sql = replaceSchemaAndItemName(sql, report);
        sql = replaceItemDefnId(sql, report);

        return sql;
    }

    @Override
    boolean isRequiredParamProvided(Report report) {
        // Blank means null, empty or whitespace only, so a field list of "  " counts as missing
        // just like an absent key.
        if (report == null ||
                report.getReportParameters() == null ||
                report.getWorkspaceItemId() == null ||
                StringUtils.isBlank(report.getReportParameters().get("inpSelectedFieldCodesList"))) {
            return false;
        }
        return true;
    }

    @Override
    public String getData(Report report, Map<String, String> pluginParameters) throws Exception {
        // Dispatch by data layer ID. The two field layers need a report with a workspace item;
        // when either is missing, control falls through to the base class, as it does for any
        // other layer ID. The description layer works from the plugin parameters alone.
        if ("dlAvailableFields".equals(pluginParameters.get("DataLayerId"))) {
            if (report != null && report.getWorkspaceItemId() != null) {
                return buildAvailableFields(report.getWorkspaceItemId());
            }
        } else {
            if ("dlSelectedFields".equals(pluginParameters.get("DataLayerId"))) {
                if (report != null && report.getWorkspaceItemId() != null) {
                    return buildSelectedFields(report);
                }
            } else {
                if ("dlDescription".equals(pluginParameters.get("DataLayerId"))) {
                    return getAnalyticsServicesHelper().getIframeCalculatedFieldsHelper().buildDescription(pluginParameters);
                }
            }
        }
        return super.getData(report, pluginParameters);
    }

    private String buildAvailableFields(Long workspaceItemId) {
        StringBuilder result = new StringBuilder("<rdData>");
        // Item and related fields are appended before the item is loaded, so when the load fails
        // they are dropped along with the wrapper and an empty string is returned, not an empty
        // rdData element.
        result.append(getAnalyticsServicesHelper().getFieldPickerHelper().buildItemFields(workspaceItemId, TICKET_FIELDS_ORDER));
        result.append(getAnalyticsServicesHelper().getFieldPickerHelper().buildRelatedFields(workspaceItemId, RELATED_FIELDS_ORDER));

        ItemDefinitionVersion item = (ItemDefinitionVersion) getAnalyticsServicesHelper().getActiveDefinitionVersionByDefinitionIdFromCache(workspaceItemId);

        if (item == null) {
            LOG.error("Report: {0}. Failed to load referenced item with id: {1}. Referenced item may have been deleted.",
                    new Object[] {getClass(), workspaceItemId.toString()});
            return "";
        }

        DefinitionSubtype subtype = getAnalyticsServicesHelper().getContainerService().getDefinitionSubtypeByName("TICKET");
        DefinitionSubtype itemSubtype = item.getDefinition().getDefinitionSubtype();

        // Subtypes are compared by name, and only ticket items get the calculated fields, the
        // description fields and the time tracking fields.
        if (itemSubtype.getName().equals(subtype.getName())) {
            result.append(getAnalyticsServicesHelper().getFieldPickerHelper().buildCalculatedFields(CALCULATED_FIELDS_ORDER));
            // The check runs on everything appended so far, including the item and related fields,
            // so the description entries are added when any earlier list already holds a field
            // named Description.
            if (result.toString().contains("FieldName='Description'")) {
                result.append(getAnalyticsServicesHelper().getIframeCalculatedFieldsHelper().buildCalculatedFieldDescription(CALCULATED_FIELDS_ORDER));
            }
            result.append(TimeTrackingCalculatedFieldsHelper.buildTimeTrackingCalculatedFields(CALCULATED_FIELDS_ORDER));
        }
        result.append("</rdData>");
        return result.toString();
    }

    /**
     * Emits one Element per non-empty code, in list order. For example, the code a'b becomes
     * <Element FieldCode='a&apos;b' />.
     */
    private String buildSelectedFields(Report report) {
        List<String> fieldCodes = getSelectedFields(report);

        StringBuilder result = new StringBuilder("<rdData>");

        for (String fieldCode : fieldCodes) {
            if (StringUtils.isNotEmpty(fieldCode)) {
                result.append(String.format("<Element FieldCode='%s' />", escapeXmlAttribute(fieldCode)));
            }
        }
        result.append("</rdData>");

        return result.toString();
    }

    /**
     * The value goes inside a single-quoted attribute, so all five XML special characters are
     * replaced. For example, "A&B" becomes "A&amp;B". Every other character passes through
     * unchanged.
     */
    private static String escapeXmlAttribute(String value) {
        StringBuilder escaped = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '\'': escaped.append("&apos;"); break;
                case '"': escaped.append("&quot;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }

    @Override
    public Boolean modifyDefinition(Report report, Map<String, String> pluginParameters, Document definition) throws Exception {
        final String pluginCallId = pluginParameters.get("PluginCallId");

        // The first two branches also require the report parameters; when a grid call ID comes
        // without them, the call drops to the LOAD check and then to the configuration branch.
        if ("modifyAnalysisGridColumns".equals(pluginCallId) && isRequiredParamProvided(report)) {
            List<String> selectedFields = getSelectedFields(report);

            // The guard keeps the whole definition from being converted to a string when debug
            // logging is off.
            if (LOG.isDebugEnabled())
                LOG.debug("definition content before modification: \n\n" + XmlUtils.convertDocumentToString(definition));

            // The count column is adjusted first; the returned value comes only from the column
            // change.
            modifyAnalysisGridCountColumn(definition, report);
            return modifyAnalysisGridColumns(definition, selectedFields);
        } else if ("modifyAnalysisGridMir".equals(pluginCallId) && isRequiredParamProvided(report)) {
            return addIframeFields(report, definition);
        } else if ("LOAD".equals(pluginParameters.get("Action"))) {
            return super.modifyDefinition(report, pluginParameters, definition);
        } else {
            modifyConfigurationSettings(report, definition);
            return super.modifyDefinition(report, pluginParameters, definition);
        }
    }

    private void modifyConfigurationSettings(Report report, Document definition) throws XPathException {
        // Ticket configuration is shown for ticket items (or when the item can't be loaded) and hidden otherwise.
        if (report.getWorkspaceItemId() == null) {
            // With no workspace item, the division's ShowModes attribute is left as the definition
            // has it.
            return;
        }
        ItemDefinitionVersion item = (ItemDefinitionVersion) getAnalyticsServicesHelper().getActiveDefinitionVersionByDefinitionIdFromCache(report.getWorkspaceItemId());
        DefinitionSubtype ticketSubtype = getAnalyticsServicesHelper().getContainerService().getDefinitionSubtypeByName("TICKET");

        if (item == null) {
            LOG.error("Report: {0}, ID: {1}, Name: {2}. Failed to load referenced item with id: {3}. Referenced item may have been deleted.",
                    new Object[] {getClass(), report.getId().toString(), report.getName(), report.getWorkspaceItemId()});
            // A missing item is treated like a ticket item, so the division is shown. A definition
            // without the division is left unchanged in every branch.
            Element ticketDiv = (Element) _xPath.evaluate(TICKET_DIV_XPATH, definition, XPathConstants.NODE);

            if (ticketDiv != null) {
                ticketDiv.setAttribute("ShowModes", "All");
            }
            return;
        }
        DefinitionSubtype itemSubtype = item.getDefinition().getDefinitionSubtype();

        // Only a subtype name equal to that of TICKET shows the division; every other subtype
        // hides it.
        if (itemSubtype.getName().equals(ticketSubtype.getName())) {
            Element ticketDiv = (Element) _xPath.evaluate(TICKET_DIV_XPATH, definition, XPathConstants.NODE);

            if (ticketDiv != null) {
                ticketDiv.setAttribute("ShowModes", "All");
            }
        } else {
            Element ticketDiv = (Element) _xPath.evaluate(TICKET_DIV_XPATH, definition, XPathConstants.NODE);

            if (ticketDiv != null) {
                ticketDiv.setAttribute("ShowModes", "Hide");
            }
        }
    }

    private Boolean addIframeFields(Report report, Document originalDefinition) throws XPathException {
        // The item is looked up before the field check, though it is used only when a description
        // is requested.
        final String selectedFields = report.getReportParameters().get("inpSelectedFieldCodesList");
        final ItemDefinitionVersion itemDefnVer = (ItemDefinitionVersion) getAnalyticsServicesHelper().getActiveDefinitionVersionByDefinitionIdFromCache(report.getWorkspaceItemId());

        // A case-sensitive substring test on the raw list string, so "status,description" matches
        // but "Description" does not. The method returns true only when the row and description
        // were added; a missing item gives false after logging.
        if (selectedFields.contains("description")) {
            if (itemDefnVer == null) {
                LOG.error("Report: {0}, ID: {1}, Name: {2}. Failed to load referenced item with id: {3}. Referenced item may have been deleted.",
                        new Object[] {getClass(), report.getId(), report.getName(), report.getWorkspaceItemId()});
                return false;
            }
            // The new row element is passed on so the description is placed inside it, keyed by
            // the item definition version ID.
            Element mir = addMoreInfoRow(originalDefinition);
            addDescription(originalDefinition, mir, itemDefnVer.getId().toString());
            return true;
        }
        return false;
    }
}
