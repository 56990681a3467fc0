/*
 * Builds the SQL for a drill-through report and edits the report's layout document through plugin
 * callbacks. buildQuery fills the DRILL_THROUGH chunk with the selected item, related and
 * calculated fields. It then hands the variable definitions and the inner drill query to the
 * manager of the report type named in inpOriginalReportType. getData answers two field-picker data
 * layers with rdData XML, and modifyDefinition dispatches on PluginCallId to seed default fields,
 * rewrite grid columns or add hidden inputs for report parameters. Selected fields come from
 * inpDrillThroughSelectedFieldCodesList, falling back to the item's number, title, status and
 * priority fields when that list converts to empty, and one XPath instance serves both DOM-editing
 * methods.
 */
package com.lorlarix.footprints.business.analytics.reports;

import com.lorlarix.footprints.analytics.pojo.Report;
import com.lorlarix.footprints.analytics.pojo.ReportType;
import com.lorlarix.footprints.analytics.provider.ServiceProvider;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DrillThroughReportManager extends AgBaseReportManager {

    /* CHUNKS */
    private static final String DRILL_THROUGH_CHUNK = "DRILL_THROUGH";

    /* TOKENS */
    private static final String DRILL_THROUGH_QUERY_TOKEN = "___DRILL_THROUGH_QUERY___";

    private static final String ORIGINAL_REPORT_TYPE_PARAM = "inpOriginalReportType";

    private static final String SELECTED_ITEM_NAME_PARAM = "inpSelectedItemName";

    private static final String LOAD_DEFAULT_SELECTED_FIELDS = "loadDefaultSelectedFields";

    private static final String CREATE_REPORT_INPUT_FIELDS = "createReportInputFields";

    private static final String DRILL_THROUGH_SELECTED_FIELD_CODES_LIST_PARAM = "inpDrillThroughSelectedFieldCodesList";

    /**
     * Locates the Division whose ID is divReportInputParameters; createReportInputFields throws if
     * the definition has none.
     */
    private static final String CONFIGURATION_DIV_XPATH = "//Division[@ID='divReportInputParameters']";

    /**
     * The %s receives a report parameter name, so the expression matches any element anywhere in
     * the definition whose ID equals that name.
     */
    private static final String ELEMENT_BY_ID_XPATH = "//*[@ID='%s']";

    private static final String DEFAULT_VALUE_ATTR = "DefaultValue";

    private static final String ID_ATTR = "ID";

    private static final String INPUT_HIDDEN_TAG = "InputHidden";

    private static final String REQUEST_TOKEN = "@Request.%s~";

    private static final String REPORT_TYPE_DOES_NOT_SUPPORT_DRILL_THROUGH_ERROR_MSG = "Report type '%s' does not support drill through.";

    private static final String CANNOT_FIND_CONFIGURATION_DIV_ERROR_MSG = "Cannot find configuration div.";

    private final XPathFactory _xPathFactory;

    private final XPath _xPath;

    public DrillThroughReportManager(ReportType reportType) {
        super(reportType);

        // The factory is kept only to create _xPath, which every later XPath evaluation in this
        // class uses.
        _xPathFactory = XPathFactory.newInstance();
        _xPath = _xPathFactory.newXPath();
    }

    @Override
    String buildQuery(Report report) {
        // Resolved once so the item, related and calculated field replacements all work from the
        // same list, defaults included.
        List<String> selectedFields = getSelectedFields(report);
        String sql = getChunk(DRILL_THROUGH_CHUNK);

        Long itemId = report.getWorkspaceItemId();
        sql = replaceItemFields(sql, itemId, selectedFields);
        sql = replaceRelatedFields(sql, itemId, selectedFields);
        sql = replaceCalculatedFields(sql, report, selectedFields);

        // Drill-through pieces are inserted before the saved search, schema/item name and
        // definition id steps, so those later steps also substitute any of their tokens carried by
        // the inserted query.
        sql = replaceDrillThroughVariableDefinitions(sql, report);
        sql = replaceDrillQuery(sql, report);

        sql = replaceSavedSearchSql(sql, report);
        sql = replaceSchemaAndItemName(sql, report);
        sql = replaceItemDefnId(sql, report);

        return sql;
    }

    @Override
    boolean isRequiredParamProvided(Report report) {
        if (report == null ||
            report.getWorkspaceItemId() == null ||
            report.getReportParameters() == null) {
            return false;
        }

        return true;
    }

    @Override
    public String getData(Report report, Map<String, String> pluginParameters) throws Exception {
        // The two field-picker layers are served here only when a workspace item is present;
        // otherwise, and for any other layer, the base class answers.
        if ("dlAvailableFields".equals(pluginParameters.get("DataLayerId"))) {
            if (report != null && report.getWorkspaceItemId() != null) {
                return buildAvailableFields(report.getWorkspaceItemId());
            }
        } else if ("dlSelectedFields".equals(pluginParameters.get("DataLayerId"))) {
            if (report != null && report.getWorkspaceItemId() != null) {
                return buildSelectedFields(report);
            }
        }

        return super.getData(report, pluginParameters);
    }

    @Override
    public Boolean modifyDefinition(Report report, Map<String, String> pluginParameters, Document definition) throws Exception {
        // The grid-column branch runs only when the required parameters are present; if they are
        // not, the call falls through to the base class like an unknown call id.
        final String pluginCallId = pluginParameters.get("PluginCallId");
        if (LOAD_DEFAULT_SELECTED_FIELDS.equals(pluginCallId)) {
            return loadDefaultSelectedFields(report, definition);
        } else if ("modifyAnalysisGridColumns".equals(pluginCallId) && isRequiredParamProvided(report)) {
            List<String> selectedFields = getSelectedFields(report);

            return modifyAnalysisGridColumns(definition, selectedFields);
        } else if (CREATE_REPORT_INPUT_FIELDS.equals(pluginCallId)) {
            return createReportInputFields(report, definition);
        }

        return super.modifyDefinition(report, pluginParameters, definition);
    }

    private String replaceDrillThroughVariableDefinitions(String sql, Report report) {
        String originalReportType = report.getReportParameters().get(ORIGINAL_REPORT_TYPE_PARAM);
        // The original report type is looked up by name and its manager must implement
        // DrillThroughReport; any other manager leads to an UnsupportedOperationException naming
        // the type.
        ReportType reportType = ServiceProvider.getInstance().getReportsManagement().getReportTypeByName(originalReportType);
        ReportManager reportManager = BaseReportManager.getReportManager(reportType);

        if (reportManager instanceof DrillThroughReport) {
            return ((DrillThroughReport) reportManager).replaceDrillThroughVariableDefinitions(sql, report);
        }

        throw new UnsupportedOperationException(String.format(REPORT_TYPE_DOES_NOT_SUPPORT_DRILL_THROUGH_ERROR_MSG, reportType.getName()));
    }

    private String replaceDrillQuery(String sql, Report report) {
        String originalReportType = report.getReportParameters().get(ORIGINAL_REPORT_TYPE_PARAM);
        ReportType reportType = ServiceProvider.getInstance().getReportsManagement().getReportTypeByName(originalReportType);
        ReportManager reportManager = BaseReportManager.getReportManager(reportType);

        if (reportManager instanceof DrillThroughReport) {
            // The original report's manager builds the inner query, and String.replace substitutes
            // it literally for every occurrence of the token.
            final String drillQuery = ((DrillThroughReport) reportManager).buildDrillThroughQuery(report);

            return sql.replace(DRILL_THROUGH_QUERY_TOKEN, drillQuery);
        }

        throw new UnsupportedOperationException(String.format(REPORT_TYPE_DOES_NOT_SUPPORT_DRILL_THROUGH_ERROR_MSG, reportType.getName()));
    }

    private String buildAvailableFields(Long workspaceItemId) {
        // Item, related and calculated field fragments are concatenated in that order under a
        // single rdData root, each sorted by its ordering constant.
        StringBuilder result = new StringBuilder("<rdData>");

        result.append(getAnalyticsServicesHelper().getFieldPickerHelper().buildItemFields(workspaceItemId, TICKET_FIELDS_ORDER));
        result.append(getAnalyticsServicesHelper().getFieldPickerHelper().buildRelatedFields(workspaceItemId, RELATED_FIELDS_ORDER));
        result.append(getAnalyticsServicesHelper().getFieldPickerHelper().buildCalculatedFields(CALCULATED_FIELDS_ORDER));

        result.append("</rdData>");

        return result.toString();
    }

    private String buildSelectedFields(Report report) {
        List<String> fieldCodes = getSelectedFields(report);
        StringBuilder result = new StringBuilder("<rdData>");
        // Empty codes are skipped and each remaining code is inserted as given into a
        // single-quoted FieldCode attribute.
        for (String fieldCode : fieldCodes) {
            if (StringUtils.isNotEmpty(fieldCode)) {
                result.append(String.format("<Element FieldCode='%s' />", fieldCode));
            }
        }

        result.append("</rdData>");

        return result.toString();
    }

    /**
     * Collects the definition ids, as strings, of item fields whose role is item number, title,
     * status or priority; their order follows the iteration order of the returned set.
     */
    private List<String> getDefaultSelectedFields(long workspaceItemId) {
        List<String> selectedFields = new ArrayList<>();

        final Set<FieldDefinitionVersion> fields = getAnalyticsServicesHelper().getFieldPickerHelper().getItemFields(workspaceItemId);

        for (FieldDefinitionVersion field : fields) {
            final FieldRole fieldRole = field.getFieldRole();
            if (fieldRole == FieldRole.ITEM_NUMBER || fieldRole == FieldRole.TITLE || fieldRole == FieldRole.STATUS || fieldRole == FieldRole.PRIORITY) {
                selectedFields.add(field.getDefinition().getId().toString());
            }
        }

        return selectedFields;
    }

    /**
     * Acts only when no selected field list was supplied. It writes the default ids comma-joined,
     * for example 12 and 15 as "12,15", together with the item's external name. Both go onto the
     * last DefaultRequestParams element in document order, and the method returns true only when
     * it made that change.
     */
    private boolean loadDefaultSelectedFields(Report report, Document definition) throws XPathException {
        if (report != null &&
            report.getWorkspaceItemId() != null &&
            StringUtils.isEmpty((CharSequence) report.getReportParameters().get(DRILL_THROUGH_SELECTED_FIELD_CODES_LIST_PARAM))) {
            final List<String> defaultStrings = getDefaultSelectedFields(report.getWorkspaceItemId());
            Element rootDefaultRequestParameters = (Element) _xPath.evaluate("(//DefaultRequestParams)[last()]", definition, XPathConstants.NODE);

            rootDefaultRequestParameters.setAttribute(DRILL_THROUGH_SELECTED_FIELD_CODES_LIST_PARAM, StringUtils.join(defaultStrings, ","));

            ItemDefinitionVersion wsItem = (ItemDefinitionVersion) getAnalyticsServicesHelper().getActiveDefinitionVersionByDefinitionIdFromCache(report.getWorkspaceItemId());

            rootDefaultRequestParameters.setAttribute(SELECTED_ITEM_NAME_PARAM, wsItem.getExternalName());

            return true;
        }

        return false;
    }

    @Override
    protected List<String> getSelectedFields(Report report) {
        // The raw comma list is converted by the field-picker helper; when that yields nothing,
        // the item's default fields are returned instead of an empty list.
        final String fieldList = report.getReportParameters().get(DRILL_THROUGH_SELECTED_FIELD_CODES_LIST_PARAM);
        final List<String> fields = getAnalyticsServicesHelper().getFieldPickerHelper().convertSelectedFieldsIntoList(fieldList);

        if (fields.isEmpty()) {
            return getDefaultSelectedFields(report.getWorkspaceItemId());
        }

        return fields;
    }

    /**
     * Makes every report parameter available to the layout as a hidden input inside the
     * configuration div. A parameter with no element of its ID gets a new input, and one already a
     * direct child of the div is replaced by a new input. One found anywhere else is left alone
     * with no input added. Returns true whenever a report is given and the div exists.
     */
    private boolean createReportInputFields(Report report, Document definition) throws XPathException {
        if (report == null) {
            return false;
        }

        Element configurationDiv = (Element) _xPath.evaluate(CONFIGURATION_DIV_XPATH, definition, XPathConstants.NODE);

        if (configurationDiv == null) {
            throw new IllegalArgumentException(CANNOT_FIND_CONFIGURATION_DIV_ERROR_MSG);
        }

        for (String parameter : report.getReportParameters().keySet()) {
            final String inputFieldXpath = String.format(ELEMENT_BY_ID_XPATH, parameter);
            Element field = (Element) _xPath.evaluate(inputFieldXpath, definition, XPathConstants.NODE);

            boolean fieldExistInConfigurationDiv = false;
            if (field != null) {
                // Only direct children of the div count; a matching element nested deeper or
                // elsewhere keeps its place, so no second element with that ID is created.
                if (field.getParentNode().equals(configurationDiv)) {
                    fieldExistInConfigurationDiv = true;
                    configurationDiv.removeChild(field);
                }
            }

            if (field == null || fieldExistInConfigurationDiv) {
                Element input = definition.createElement(INPUT_HIDDEN_TAG);
                input.setAttribute(ID_ATTR, parameter);
                input.setAttribute(DEFAULT_VALUE_ATTR, String.format(REQUEST_TOKEN, parameter));

                configurationDiv.appendChild(input);
            }
        }

        return true;
    }
}
