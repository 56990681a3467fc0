/*
 * Builds and adjusts the XML definition of an analysis-grid report, along with the SQL and row
 * data that feed it. Plugin calls enter through modifyDefinition, which either adds an item drill
 * link, prepares the grid on load (chart pruning, a hidden trailing column, Excel format tags) or
 * passes the call to the base class. Selected field codes split into numeric item-field ids and
 * non-numeric calculated codes, and the replace methods swap placeholder tokens in SQL text for
 * select lists and joins, aliasing item fields as c_ plus the field id. While the SQL is built,
 * processSqlFields and replaceRelatedFields record which aliases hold user ids, timestamps or
 * assignments in instance maps. transformResults then reads those maps to turn each result row
 * into an Element of an rdData XML string, so the SQL step must run first on the same instance.
 */
package com.lorlarix.footprints.business.analytics.reports;

import com.google.common.collect.Maps;
import com.lorlarix.footprints.analytics.pojo.Report;
import com.lorlarix.footprints.analytics.pojo.ReportType;
import com.lorlarix.footprints.business.analytics.reports.constants.TimeTrackingCalculatedField;
import com.lorlarix.footprints.business.analytics.reports.helper.TimeCalculatedFieldsHelper;
import com.lorlarix.footprints.business.analytics.reports.helper.TimeTrackingCalculatedFieldsHelper;
import com.lorlarix.footprints.core.dataaccess.DynamicResultObject;
import com.lorlarix.footprints.core.dataaccess.LogicalDataType;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.QuickTemplateDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.core.domain.business.usermanagement.SystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.Team;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.translation.EnumTranslationHelper;
import com.lorlarix.footprints.core.usermanagement.UserUtils;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;
import com.lorlarix.footprints.infrastructure.utility.common.XmlUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.jsoup.Jsoup;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Abstract base for analysis-grid report managers; it keeps per-instance state (an XPath
 * evaluator, cached user formats and three alias maps), so one instance belongs to one report run
 * from SQL building through result transformation.
 */
public abstract class AgBaseReportManager extends BaseReportManager {
    /**
     * Values of the PluginCallId plugin parameter; ADD_ITEM_DRILL_LINK is matched directly in
     * modifyDefinition below, and the other two identify further plugin calls.
     */
    protected static final String MODIFY_ANALYSIS_GRID_COLUMNS = "modifyAnalysisGridColumns";
    protected static final String MODIFY_ANALYSIS_GRID_MORE_INFO_ROW = "modifyAnalysisGridMir";
    protected static final String ADD_ITEM_DRILL_LINK = "addItemDrillLink";
    /**
     * Report parameter that holds the field picker's encoded list of selected field codes;
     * getSelectedFields reads it and splits it through the field picker helper.
     */
    protected static final String SELECTED_FIELD_CODES_LIST_PARAM = "inpSelectedFieldCodesList";
    /**
     * Report parameter read with Boolean.valueOf in replaceCalculatedFields, so only a
     * case-insensitive "true" turns it on and a missing value counts as false.
     */
    protected static final String INCLUDE_TIME_REGARDLESS_OF_STATUS_PARAM_NAME = "inpCalculatedFieldsIgnoreStatus";
    /**
     * Report parameter whose exact value "WORK_HOURS" selects the work-hours variant of each time
     * calculated field; any other value, or none, selects the other variant.
     */
    protected static final String CALCULATED_FIELDS_MEASUREMENT_TYPE_PARAM_NAME = "inpCalculatedFieldsMeasurementType";
    /**
     * Placed between a select expression and its alias, e.g. "s.item.title as c_12".
     */
    protected static final String SQL_ALIAS = " as ";
    protected static final String DATALAYER_AVAILABLE_FIELDS = "dlAvailableFields";
    /**
     * Format for one available-field row; the four %s slots take parent name, parent order, field
     * name and field code, in that order, inside single-quoted attributes.
     */
    protected static final String AVAILABLE_FIELD_DATA_ROW = "<Element ParentName='%s' ParentOrder='%s' FieldName='%s' FieldCode='%s' />";
    protected static final String DATALAYER_SELECTED_FIELDS = "dlSelectedFields";
    /**
     * Format for one selected-field row with a single %s slot for the field code.
     */
    protected static final String SELECTED_FIELD_DATA_ROW = "<Element FieldCode='%s' />";
    protected static final String DATALAYER_DESCRIPTION = "dlDescription";

    private static final String
            LOGI_TEXT_TYPE = "Text",
            LOGI_NUMBER_TYPE = "Number",
            LOGI_DATE_TYPE = "Date",
            LOGI_DATE_TIME_TYPE = "DateTime"; // Not yet supported in Logi Report Parser.

    /**
     * Number format given to numeric columns: digit grouping with exactly two decimals, so 1234.5
     * shows as 1,234.50.
     */
    private static final String LOGI_NUMBER_FORMAT = "###,###,##0.00";

    private static final String AG_ELEMENT_ID_ATTR = "ID";
    private static final String AG_ELEMENT_WIDTH_ATTR = "Width";
    private static final String AG_ELEMENT_WIDTH_SCALE_ATTR = "WidthScale";
    private static final String AG_COLUMN_HEADER_ATTR = "Header";
    private static final String AG_COLUMN_DATA_COLUMN_ATTR = "DataColumn";
    private static final String AG_COLUMN_DATA_TYPE_ATTR = "DataType";
    private static final String AG_COLUMN_FORMAT_ATTR = "Format";
    /**
     * Width, in percent, given to every column added by addAnalysisGridColumn.
     */
    private static final String DEFAULT_COLUMN_WIDTH_IN_PERCENTAGE = "15";
    private static final String AG_COLUMN_PREFIX = "agc";
    /**
     * ID of the count column, "agcCount"; modifyAnalysisGridCountColumn fills in its header when
     * it is blank.
     */
    private static final String AG_COLUMN_COUNT_NAME = AG_COLUMN_PREFIX + "Count";
    /**
     * The column for an item-number-role field is always named ItemNumber, giving ID
     * "agcItemNumber" whatever the field's internal name.
     */
    private static final String AG_ITEM_NUMBER_COLUMN_ID = "ItemNumber";
    private static final String AG_ITEM_NUMBER_COLUMN = AG_COLUMN_PREFIX + AG_ITEM_NUMBER_COLUMN_ID;
    protected static final String AG_ITEM_NUMBER_COLUMN_XPATH = String.format("//Label[@ID='%s']", AG_ITEM_NUMBER_COLUMN);
    private static final String AG_COLUMN_TAG = "AnalysisGridColumn";
    private static final String AG_XPATH = "//AnalysisGrid";
    protected static final String AG_MORE_INFO_ROW_XPATH = AG_XPATH + "/MoreInfoRow";
    private static final String JS_OPEN_ITEM = "window.open('application.html#runtimecontainer/view/workspace/%d/@Data.id~', '')";
    private static final String AG_MIR_TAG = "MoreInfoRow";
    private static final String AG_MIR_DATA_COLUMN_TAG = "DataTableColumn";
    private static final String AG_MIR_ACTION_TAG = "Action";
    private static final String AG_INCLUDE_FRAME_TAG = "IncludeFrame";
    private static final String AG_TARGET_TAG = "Target";
    private static final String AG_LINK_PARAMETERS_TAG = "LinkParams";
    /**
     * Prefix of the more-info-row ID; addMoreInfoRow appends "_" and the grid ID, and the show
     * action built there points at the same "mirAg_" + grid ID value.
     */
    private static final String AG_MIR_ID_PARAM = "mirAg";
    private static final String AG_MIR_SUB_REPORT_MODE_ATTR = "SubReportMode";
    private static final String AG_MIR_SCROLLING_ATTR = "Scrolling";
    private static final String AG_MIR_TYPE_ATTR = "Type";
    private static final String AG_MIR_REPORT_ATTR = "Report";
    private static final String AG_MIR_LINK_DATA_LAYERS_ATTR = "LinkDataLayers";
    private static final String AG_MIR_REQUEST_FORWARDING_ATTR = "RequestForwarding";
    private static final String AG_MIR_CLASS_ATTR = "Class";
    private static final String AG_MIR_CLASS_NAME = "dtAgMir";
    /**
     * Attribute names of the LinkParams element that addDescription hangs under the description
     * iframe.
     */
    public static final String AG_MIR_ITEM_NUMBER_ATTR = "ItemId";
    public static final String AG_MIR_ITEM_DEFN_ID_ATTR = "WorkspaceItemId";
    public static final String AG_MIR_DESCRIPTION_TO_INCLUDE_ATTR = "DescriptionsToInclude";
    private static final String DEFAULT_MIR_WIDTH_IN_PERCENTAGE = "100";
    private static final String AG_MIR_SUB_REPORT_MODE_PARAM = "Embedded";
    private static final String AG_MIR_TYPE_PARAM = "IncludeFrameReport";
    /**
     * Literal placeholder strings written as attribute values in the more-info-row link
     * parameters; the code inserts them unchanged.
     */
    private static final String AG_MIR_ITEM_NUMBER_PARAM = "@Data.id~";
    private static final String AG_MIR_DESCRIPTION_TO_INCLUDE_PARAM = "@Request.inpDescriptionsToInclude~";
    private static final String AG_MIR_REPORT_TYPE_PARAM = "@Request.ReportType~";
    /**
     * Target report and element IDs for the description iframe built by addDescription.
     */
    private static final String REPORT_DESCRIPTION_PARAM = "IframeContent.Description";
    private static final String INCLUDE_FRAME_DESCRIPTION_ID_PARAM = "srDescription";
    private static final String TARGET_DESCRIPTION_ID_PARAM = "tgtDescription";
    /**
     * Placeholder tokens that the replace methods look for in SQL text; each one is replaced with
     * either a comma-led list or an empty string, so the SQL around a token must be valid in both
     * cases.
     */
    protected static final String ITEM_FIELDS_TOKEN = "___ITEM_FIELDS___";
    protected static final String CALCULATED_FIELDS_TOKEN = "___CALCULATED_FIELDS___";
    protected static final String CALCULATED_FIELDS_JOIN_TOKEN = "___CALCULATED_FIELDS_JOIN___";
    /**
     * The time-tracking tokens are always removed by replaceTimeTrackingCalculatedFields, even
     * when no time-tracking field is selected.
     */
    private static final String TIME_TRACKING_CALCULATED_FIELDS_TOKEN = "___TIME_TRACKING_CALCULATED_FIELDS___";
    private static final String TIME_TRACKING_CALCULATED_FIELDS_JOIN_TOKEN = "___TIME_TRACKING_CALCULATED_FIELDS_JOIN___";
    /**
     * Chunk names passed to getChunk to fetch SQL templates; the named chunks hold the join text
     * with the tokens listed next to them.
     */
    private static final String TIME_TRACKING_CALCULATED_FIELDS_JOIN_CHUNK = "TIME_TRACKING_CALCULATED_FIELDS_JOIN";
    private static final String TOTAL_LIFETIME_FIELD_TOKEN = "___TOTAL_LIFETIME_FIELD___";
    private static final String TOTAL_LIFETIME_FIELD_NAME_TOKEN = "___TOTAL_LIFETIME_FIELD_NAME___";
    protected static final String RELATED_FIELDS_TOKEN = "___RELATED_FIELDS___";
    protected static final String RELATED_FIELDS_JOIN_TOKEN = "___RELATED_FIELDS_JOIN___";
    protected static final String RELATED_ITEM_SHORT_NAME_TOKEN = "___RELATED_ITEM_SHORT_NAME___";
    /**
     * Join template added once for each distinct related item; its tokens are filled in
     * replaceRelatedFields.
     */
    protected static final String RELATED_JOIN_CHUNK = "RELATED_JOIN";
    protected static final String RELATED_SCHEMA_NAME_TOKEN = "___RELATED_SCHEMA_NAME___";
    protected static final String TO_ITEM_DEFN_ID_TOKEN = "___TO_ITEM_DEFN_ID___";
    protected static final String FROM_ITEM_DEFN_ID_TOKEN = "___FROM_ITEM_DEFN_ID___";
    /**
     * Token for the relation alias code in the related join; replaceRelatedFields fills it with
     * the related item's definition id, the same value used for the target item token.
     */
    protected static final String ITEM_RELATION_ALIAS_CODE_TOKEN = "___IR_CODE___";
    protected static final long
            TICKET_FIELDS_ORDER = 0,
            RELATED_FIELDS_ORDER = 1,
            CALCULATED_FIELDS_ORDER = 99;
    // time calculated field tokens
    private static final String EVENT_ID_TOKEN = "___EVENT_ID___";
    private static final String TIME_FIELD_TOKEN = "___TIME_FIELD___";
    private static final String TIME_FIELD_JOIN_CHUNK = "TIME_FIELD_JOIN";
    /**
     * Column exposed by each time-field join; calculated fields are selected as "<code>.calc_hours
     * as <code>".
     */
    private static final String CALCULATED_FIELD_HOURS_SQL_FIELD = "calc_hours";

    /**
     * XPath queries used to find old-style chart rows (ID starts with rowChart and contains '_'),
     * existing Excel format tags, all grid columns, and new-style chart Controls (ID contains
     * '_').
     */
    private static final String
            OLD_ROW_CHARTS_XPATH = "//Row[starts-with(@ID,'rowChart') and contains(@ID,'_')]",
            EXCELFORMATTINGTAG_XPATH = "//AnalysisGridColumn/ExcelColumnFormat",
            ANALYSISGRIDCOLUMN_XPATH = "//AnalysisGridColumn",
            ROW_CHARTS_XPATH = "//Controls[contains(@ID,'_')]";
    /**
     * request_template marks the field whose value is a quick template id, and "deleted" replaces
     * the full name of a deleted user in assignment text.
     */
    private static final String
            REQUEST_TEMPLATE_FIELD_NAME = "request_template",
            DELETED_USER_TAG = "deleted";
    /**
     * Selects the first hidden trailing column added by addEmptyColumn; new columns are inserted
     * before it so it stays last.
     */
    private static final String
            EMPTY_COL_XPATH = "//AnalysisGrid/AnalysisGridColumn[@ID='agcEmptyLastCol'][1]",
            ITEM_NAME_PLUGIN_PARAM = "ItemName";
    /**
     * Field codes made only of digits are item-field definition ids; every other code is treated
     * as a calculated-field code.
     */
    protected static final String
            ITEM_FIELD_REGEXP = "^\\d+$",
            FIELD_INTERNAL_VALUE_SUFFIX = "_int";
    private static final String CATEGORY_TREE_CACHE_NAME = "CategoryTreeCache";
    private static final String EXPORT_TO_EXCEL_FORMAT = "NativeExcel";
    /**
     * Longest cell text kept when the report format is NativeExcel; longer values are cut to their
     * first 31999 characters in transformResults.
     */
    private static final int EXCEL_CELL_LIMIT = 31999;
    private static final String EXCEL_REPORT_FORMAT_PARAM = "rdReportFormat";

    /**
     * One XPath evaluator per manager instance, reused by every lookup below; JAXP does not make
     * XPath objects thread-safe, so calls on one instance should not run concurrently.
     */
    private final XPathFactory _xPathFactory = XPathFactory.newInstance();
    private final XPath _xPath = _xPathFactory.newXPath();
    /**
     * Filled together from the current user's system profile on the first getLogiFormatByFieldType
     * call, then kept for the life of the instance.
     */
    private String _dateFormat;
    private String _timeFormat;
    /**
     * Aliases (c_<fieldId>) of created-by and updated-by fields; transformResults replaces their
     * numeric values with user names.
     */
    private Map<String, FieldDefinitionVersion> _userNameFields = Maps.newHashMap();
    /**
     * Aliases of timestamp fields; transformResults converts their values from UTC into the
     * workspace schedule time zone.
     */
    private Map<String, FieldDefinitionVersion> _dateTimeFields = Maps.newHashMap();
    /**
     * Aliases of assignment fields, mapped to their field definitions; the SQL selects the alias
     * itself as a literal, so transformResults and prepareAssignments look the definition up by
     * the cell value.
     */
    private Map<String, FieldDefinitionVersion> _assigneeFields = Maps.newHashMap();

    /**
     * Adding the same alias again replaces the earlier definition; entries are never removed in
     * this class, so they persist across calls on the same instance.
     */
    public void addUserNameField(String fieldName, FieldDefinitionVersion fieldDefinitionVersion) {
        _userNameFields.put(fieldName, fieldDefinitionVersion);
    }

    public void addDateTimeField(String fieldName, FieldDefinitionVersion fieldDefinitionVersion) {
        _dateTimeFields.put(fieldName, fieldDefinitionVersion);
    }

    public void addAssigneeField(String fieldName, FieldDefinitionVersion fieldDefinitionVersion) {
        _assigneeFields.put(fieldName, fieldDefinitionVersion);
    }

    /**
     * Looks up the user's system profile inside the SYSTEM component context instead of the
     * caller's, and returns whatever that service returns.
     */
    private SystemProfile findUserProfileByUserAsComponent(ApplicationUser applicationUser) {

        SessionContextExecutionCallback<SystemProfile> callBack = new SessionContextExecutionCallback<SystemProfile>() {
            @Override
            public SystemProfile execute() {
                return getAnalyticsServicesHelper().getUserManagementService().findUserSystemProfile(applicationUser);
            }
        };

        // The callback runs while the SYSTEM component context is in effect, and its result is
        // returned unchanged.
        return SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.SYSTEM, callBack);
    }

    /**
     * Fetches the active definition version for a category tree node id from the cache, running
     * under the SYSTEM component context.
     */
    private DefinitionVersion findCategoryTreeNodeDefinitionVersionAsComponent(Long categoryTreeNodeDefinitionId) {

        SessionContextExecutionCallback<DefinitionVersion> callBack = new SessionContextExecutionCallback<DefinitionVersion>() {
            @Override
            public DefinitionVersion execute() {
                return getAnalyticsServicesHelper().getActiveDefinitionVersionByDefinitionIdFromCache(categoryTreeNodeDefinitionId);
            }
        };

        return SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.SYSTEM, callBack);
    }

    /**
     * The report type is handed to the base class unchanged.
     */
    public AgBaseReportManager(ReportType reportType) {
        super(reportType);
    }

    /**
     * @see com.lorlarix.footprints.business.analytics.reports.BaseReportManager#modifyDefinition(com.lorlarix.footprints.analytics.pojo.Report, java.util.Map, org.w3c.dom.Document)
     */
    @Override
    public Boolean modifyDefinition(Report report, Map<String, String> pluginParameters, Document definition) throws Exception {

        // this method is called by different plugins for the same report.

        Boolean success = false;

        // Find the right method to call.
        String pluginCallId = pluginParameters.get("PluginCallId");
        // The drill link runs only for the addItemDrillLink call when the base class reports the
        // required parameter present; its result becomes the return value.
        if (ADD_ITEM_DRILL_LINK.equals(pluginCallId) && isRequiredParamProvided(report)) {
            success = addItemDrillLink(report.getWorkspaceItemId(), definition);
        } else if ("LOAD".equals(pluginParameters.get("Action"))) {
            modifyChartVisibility(definition, pluginParameters);
            addEmptyColumn(definition);
            addExcelFormatting(definition);
            success = true;
        } else {
            // Every other plugin call is handled by the base class.
            success = super.modifyDefinition(report, pluginParameters, definition);
        }

        return success;
    }

    /**
     * Appends one column to the grid, with type and format taken from the field type, an Excel
     * format child, and a 15% width; it always returns true or throws if the definition has no
     * AnalysisGrid.
     */
    protected boolean addAnalysisGridColumn(Document definition, String id, String dataColumn, String header, FieldType fieldType) throws XPathException {

        // Computing the format may load the user's date and time formats on first use (see
        // getLogiFormatByFieldType).
        String dataType = getLogiTypeByFieldType(fieldType),
                format = getLogiFormatByFieldType(fieldType);

        // Find the document element to access the AnalysisGrid element.
        Element analysisGrid = (Element) _xPath.evaluate(AG_XPATH, definition, XPathConstants.NODE);
        // A definition without any AnalysisGrid cannot hold columns, so this is reported as an
        // argument error rather than skipped.
        if (analysisGrid == null) {
            throw new IllegalArgumentException("Cannot find an AnalysisGrid element in report definition XML.");
        }

        // Construct the AnalysisGridColumn element and insert it into the document.
        Element column = definition.createElement(AG_COLUMN_TAG);
        // The id must be unique among grid columns; callers check it against getExistingColumnIds
        // before calling.
        column.setAttribute(AG_ELEMENT_ID_ATTR, id);
        column.setAttribute(AG_COLUMN_DATA_COLUMN_ATTR, dataColumn);
        column.setAttribute(AG_COLUMN_HEADER_ATTR, header);
        column.setAttribute(AG_COLUMN_DATA_TYPE_ATTR, dataType);
        column.setAttribute(AG_COLUMN_FORMAT_ATTR, format);
        column.setAttribute(AG_ELEMENT_WIDTH_ATTR, DEFAULT_COLUMN_WIDTH_IN_PERCENTAGE);
        column.setAttribute(AG_ELEMENT_WIDTH_SCALE_ATTR, "%");
        // The Excel tag is built from the DataType and Format attributes set just above, so it
        // must come after them.
        addExcelFormattingTag(definition, column);

        // Insert the column before the empty column, already present in the report definition.
        Element emptyCol = (Element) _xPath.evaluate(EMPTY_COL_XPATH, definition, XPathConstants.NODE);
        // If no hidden trailing column exists, emptyCol is null and insertBefore appends at the
        // end of the grid; otherwise the new column lands just before it, keeping the hidden one
        // last.
        analysisGrid.insertBefore(column, emptyCol);

        return true;

    }


    /**
     * Appends an ExcelColumnFormat child that copies the column's data type and format, with
     * auto-fit rows, auto width and wrapped text.
     */
    protected void addExcelFormattingTag(Document definition, Element analysisGridColumn) {

        // This method will add an ExcelColumnFormat tag with Attributes: DataType, ExcelFormat, ExcelWrapText, ExcelAutoFitRow and ExcelColumnWidth=Auto
        // Get the pieces of our excel column definition.
        Element excelFormat = definition.createElement("ExcelColumnFormat");
        excelFormat.setAttribute("ExcelAutoFitRow", "True");
        excelFormat.setAttribute("ExcelColumnWidth", "Auto");
        // A column without a DataType attribute yields an empty string here, and that empty value
        // is copied into the tag.
        String dataType = analysisGridColumn.getAttribute(AG_COLUMN_DATA_TYPE_ATTR);
        // Date columns are exported as Text, so the Excel cell holds the formatted string instead
        // of a date value; Number and Text pass through as they are.
        if (LOGI_DATE_TYPE.equalsIgnoreCase(dataType)) {
            dataType = LOGI_TEXT_TYPE;
        }
        excelFormat.setAttribute("DataType", dataType);
        excelFormat.setAttribute("ExcelFormat", analysisGridColumn.getAttribute(AG_COLUMN_FORMAT_ATTR));
        excelFormat.setAttribute("ExcelWrapText", "True");

        analysisGridColumn.appendChild(excelFormat);

    }

    /**
     * Adds Excel format tags to every grid column in the document, but only when no column has one
     * yet; this makes repeated LOAD calls add nothing new.
     */
    protected void addExcelFormatting(Document definition) throws Exception {

        // If we already have the tags we don't need to add them.
        NodeList excelFormattingTagNodes = (NodeList) _xPath.evaluate(EXCELFORMATTINGTAG_XPATH, definition, XPathConstants.NODESET);
        // A single existing tag anywhere skips the whole pass, so a column added after an earlier
        // pass stays without a tag unless addAnalysisGridColumn gave it one.
        if (excelFormattingTagNodes.getLength() > 0) {
            return;
        }

        // Get the analysis grid nodes and loop through, adding the excel formatting info.
        NodeList analysisGridColumnNodeList = (NodeList) _xPath.evaluate(ANALYSISGRIDCOLUMN_XPATH, definition, XPathConstants.NODESET);
        // Columns are matched with //AnalysisGridColumn, so columns in every grid of the document
        // are covered, not only the first grid.
        for (int i = 0; i < analysisGridColumnNodeList.getLength(); i++) {
            Element node = (Element) analysisGridColumnNodeList.item(i);
            addExcelFormattingTag(definition, node); // Adds the excel formatting below the analysisGridColumn.
        }

    }

    /**
     * Ensures the first AnalysisGrid ends with a hidden zero-width column with ID agcEmptyLastCol;
     * it does nothing when the last column already has that ID.
     */
    protected void addEmptyColumn(Document definition) throws XPathException {

        // If there's already an empty column, don't add one.
        Element lastColumn = (Element) _xPath.evaluate(AG_XPATH + "/AnalysisGridColumn[last()]", definition, XPathConstants.NODE);
        // Only the last column is checked; a hidden column that is not last does not stop a second
        // one from being added.
        if (lastColumn != null && lastColumn.getAttribute(AG_ELEMENT_ID_ATTR).equals("agcEmptyLastCol")) {
            return;
        }

        // Find the AnalysisGrid to get to the empty column and rows.
        Element analysisGrid = (Element) _xPath.evaluate("//AnalysisGrid", definition, XPathConstants.NODE);
        // With no grid the method throws, even though lastColumn was already null.
        if (analysisGrid == null) {
            throw new IllegalArgumentException("Cannot find an AnalysisGrid element in report definition XML.");
        }

        // Construct the hidden AnalysisGridColumn element and insert it into the document.
        Element column = definition.createElement(AG_COLUMN_TAG);
        // This ID is what EMPTY_COL_XPATH and the check above look for; changing it breaks both.
        column.setAttribute(AG_ELEMENT_ID_ATTR, "agcEmptyLastCol");
        // Bound to the data column named count, with a blank header.
        column.setAttribute(AG_COLUMN_DATA_COLUMN_ATTR, "count");
        column.setAttribute(AG_COLUMN_HEADER_ATTR, "");
        column.setAttribute(AG_COLUMN_DATA_TYPE_ATTR, LOGI_TEXT_TYPE);
        column.setAttribute("Format", "");
        column.setAttribute(AG_ELEMENT_WIDTH_ATTR, "0"); // Make the column too small to see.
        column.setAttribute(AG_ELEMENT_WIDTH_SCALE_ATTR, "%");
        // All No* flags set to True keep the hidden column out of aggregates, crosstabs,
        // filtering, formatting, grouping and sorting.
        column.setAttribute("ColumnVisible", "False");
        column.setAttribute("OriginalFormat", "");
        column.setAttribute("NoAgAggregates", "True");
        column.setAttribute("NoAgCrosstabAggregate", "True");
        column.setAttribute("NoAgCrosstabHeader", "True");
        column.setAttribute("NoAgCrosstabLabel", "True");
        column.setAttribute("NoAgFilter", "True");
        column.setAttribute("NoAgFormatting", "True");
        column.setAttribute("NoAgGrouping", "True");
        column.setAttribute("NoSorting", "True");

        // Insert the column inside the AnalysisGrid, just below the last column (or at the end if there is none).
        analysisGrid.insertBefore(column, lastColumn != null ? lastColumn.getNextSibling() : null);

    }

    /**
     * Adds a grid column for each selected field code that has no column yet and returns true; it
     * never fails on unknown or deleted fields, which are logged or skipped.
     */
    protected Boolean modifyAnalysisGridColumns(Document definition, List<String> selectedFields) throws XPathException {

        // The hidden trailing column must exist first so addAnalysisGridColumn has an anchor to
        // insert before.
        addEmptyColumn(definition);

        // Get the set of all the existing column ids.
        Set<String> existingColumnIds = getExistingColumnIds(definition);

        // Column IDs are agc plus the field's internal name (or ItemNumber), while data columns
        // are c_ plus the field id, matching the SQL aliases built in processSqlFields.
        FieldDefinitionVersion field;
        String columnName, columnId, localizedLabel;
        // Order of selectedFields sets the column order, because each column is inserted just
        // before the hidden trailing one.
        for (String fieldId : selectedFields) {
            if (fieldId.matches(ITEM_FIELD_REGEXP)) {
                // it's an item field. Handle it.
                field = (FieldDefinitionVersion) getAnalyticsServicesHelper().getActiveDefinitionVersionByDefinitionIdFromCache(Long.parseLong(fieldId));
                // A numeric code whose definition is gone from the cache is logged and skipped
                // instead of stopping the other columns.
                if (field == null) {
                    LOG.error("Report: {0} failed to load field with id {1}. It may have been deleted.", getClass(), fieldId);
                    continue;
                }
                // Check that the column doesn't already exist.
                columnName = field.getInternalName();
                // For example, an item-number field with internal name ticket_no becomes column
                // agcItemNumber, so the drill-link label ID matches it.
                if (field.getFieldRole() == FieldRole.ITEM_NUMBER) {
                    // The ID is special.
                    columnName = AG_ITEM_NUMBER_COLUMN_ID;
                }
                columnId = AG_COLUMN_PREFIX + columnName;
                // The set is updated after each insert, so a code that appears twice in
                // selectedFields yields only one column.
                if (!existingColumnIds.contains(columnId)) {
                    addAnalysisGridColumn(definition, columnId, "c_" + fieldId, field.getExternalName(), field.getFieldType());
                    existingColumnIds.add(columnId);
                }
            } else {
                // it's a calculated field.
                columnId = AG_COLUMN_PREFIX + fieldId;
                if (!existingColumnIds.contains(columnId)) {
                    // A time calculated field takes its header from the helper's code-to-label
                    // map; non-numeric codes that are neither time nor time-tracking fields get no
                    // column.
                    if (TimeCalculatedFieldsHelper.isTimeCalculatedField(fieldId)) {
                        // calculated field
                        addAnalysisGridColumn(definition, columnId, fieldId, TimeCalculatedFieldsHelper.getTimeFields().get(fieldId), FieldType.REALFIELD);
                    } else if (TimeTrackingCalculatedFieldsHelper.isTimeTrackingCalculatedField(fieldId)) {
                        // time tracking field
                        TimeTrackingCalculatedField timeTrackingCalculatedField = TimeTrackingCalculatedField.getByCode(fieldId);
                        // translate the code to human readable text
                        localizedLabel = EnumTranslationHelper.getTranslatedName(timeTrackingCalculatedField);
                        // add the field
                        addAnalysisGridColumn(definition, columnId, fieldId, localizedLabel, FieldType.REALFIELD);
                    }
                }
            }

        }
        return true;
    }

    /**
     * Sets the header of the first column with ID agcCount to the workspace item's external name,
     * but only when that header is empty; the loop stops after that column.
     */
    protected void modifyAnalysisGridCountColumn(Document document, Report report) {

        // Matches every AnalysisGridColumn by tag name across the whole document, not only inside
        // the first grid.
        NodeList analysisGridColumns = document.getElementsByTagName(AG_COLUMN_TAG);
        for (int i = 0; i < analysisGridColumns.getLength(); i++) {

            Node column = analysisGridColumns.item(i);

            Node headerAttribute = column.getAttributes().getNamedItem(AG_COLUMN_HEADER_ATTR);
            Node idAttribute = column.getAttributes().getNamedItem(AG_ELEMENT_ID_ATTR);
            // A count column that already has a non-empty header keeps it, and the loop goes on
            // looking at later columns.
            if (AG_COLUMN_COUNT_NAME.equals(idAttribute.getNodeValue()) && StringUtils.isEmpty(headerAttribute.getNodeValue())) {
                headerAttribute.setNodeValue(getWorkspaceItemName(report));
                break;
            }
        }

    }

    /**
     * Returns the external name of the report's workspace item, or "" when the report has no item
     * id or the cache has no active version.
     */
    private String getWorkspaceItemName(Report report) {

        Long workspaceItemId = report.getWorkspaceItemId();
        DefinitionVersion definitionVersion = null;
        if (workspaceItemId != null) {
            definitionVersion = getAnalyticsServicesHelper().getActiveDefinitionVersionByDefinitionIdFromCache(workspaceItemId);
        }

        if (definitionVersion != null) {
            return definitionVersion.getExternalName();
        } else {
            return ""; // Default is empty.
        }
    }

    /**
     * Collects the ID attribute of every AnalysisGridColumn in the document; columns without an ID
     * are left out, and a HashSet merges duplicate IDs.
     */
    private Set<String> getExistingColumnIds(Document definition) {

        Set<String> ids = new HashSet<>();
        NodeList analysisGridColumns = definition.getElementsByTagName(AG_COLUMN_TAG);
        Node idAttribute;
        for (int i = 0; i < analysisGridColumns.getLength(); i++) {
            Node column = analysisGridColumns.item(i);
            idAttribute = column.getAttributes().getNamedItem(AG_ELEMENT_ID_ATTR);
            if (idAttribute != null) {
                ids.add(idAttribute.getNodeValue());
            }
        }

        return ids;

    }

    /**
     * Replaces the grid's more-info row with a fresh one and returns it, so callers can add
     * iframes to it.
     */
    protected Element addMoreInfoRow(Document definition) throws XPathException {

        // Find the AnalysisGrid element in the report definition.
        Element analysisGrid = (Element) _xPath.evaluate(AG_XPATH, definition, XPathConstants.NODE);
        if (analysisGrid == null) {
            throw new IllegalArgumentException("Cannot find AnalysisGrid element in report definition.");
        }

        // If this AG already has a MIR element, remove it.
        Element agMoreInfoRow = (Element) _xPath.evaluate(AG_MORE_INFO_ROW_XPATH, definition, XPathConstants.NODE);
        // Only the MoreInfoRow is removed first; a DataTableColumn appended by an earlier call
        // stays in the grid, so calling this twice leaves two of them.
        if (agMoreInfoRow != null) {
            analysisGrid.removeChild(agMoreInfoRow);
        }

        // Create the DataTableColumn element that's used to populate the MoreInfoRow.
        String agId = analysisGrid.getAttribute("ID");
        // The DataTableColumn has Condition false and holds a ShowElement action whose ElementID,
        // "mirAg_" + grid ID, is the ID given to the more-info row below.
        Element dtColumn = definition.createElement(AG_MIR_DATA_COLUMN_TAG);
        dtColumn.setAttribute("ID", "dtCol_" + agId);
        dtColumn.setAttribute("Condition", "false");
        Element action = definition.createElement(AG_MIR_ACTION_TAG);
        action.setAttribute("ID", "mirAction_" + agId);
        action.setAttribute("Type", "ShowElement");
        action.setAttribute("ElementID", "mirAg_" + agId);
        action.setAttribute("Display", "Show");
        dtColumn.appendChild(action);
        analysisGrid.appendChild(dtColumn);

        // Create the MoreInfoRow element itself.
        Element mir = definition.createElement(AG_MIR_TAG);
        // For a grid with ID ag1 the row gets ID mirAg_ag1 and the action above targets the same
        // mirAg_ag1.
        mir.setAttribute("ID", AG_MIR_ID_PARAM + "_" + agId);
        mir.setAttribute(AG_MIR_CLASS_ATTR, AG_MIR_CLASS_NAME);
        analysisGrid.appendChild(mir);

        // Return the MIR element, so we can use it later.
        return mir;
    }

    /**
     * Adds an embedded IncludeFrame at 100% width, without scrolling, to the given more-info row;
     * its Target points at the named report and element with data layers linked and the request
     * forwarded.
     */
    protected Element addIframe(Document definition, Element mir, String frameId, String targetReport, String targetId) {

        Element iframe = definition.createElement(AG_INCLUDE_FRAME_TAG);
        iframe.setAttribute(AG_ELEMENT_ID_ATTR, frameId);
        iframe.setAttribute(AG_MIR_SUB_REPORT_MODE_ATTR, AG_MIR_SUB_REPORT_MODE_PARAM);
        iframe.setAttribute(AG_ELEMENT_WIDTH_ATTR, DEFAULT_MIR_WIDTH_IN_PERCENTAGE);
        iframe.setAttribute(AG_ELEMENT_WIDTH_SCALE_ATTR, "%");
        iframe.setAttribute(AG_MIR_SCROLLING_ATTR, "False");

        // The Target is appended to the iframe before the iframe is attached, and the iframe is
        // returned so callers can add LinkParams to it.
        Element target = definition.createElement(AG_TARGET_TAG);
        target.setAttribute(AG_MIR_TYPE_ATTR, AG_MIR_TYPE_PARAM);
        target.setAttribute(AG_MIR_REPORT_ATTR, targetReport);
        target.setAttribute(AG_ELEMENT_ID_ATTR, targetId);
        target.setAttribute(AG_MIR_LINK_DATA_LAYERS_ATTR, "True");
        target.setAttribute(AG_MIR_REQUEST_FORWARDING_ATTR, "True");
        iframe.appendChild(target);

        mir.appendChild(iframe);

        return iframe;

    }

    /**
     * Adds the description iframe to the more-info row and passes it the item number, the item
     * definition id and the descriptions to include.
     */
    protected void addDescription(Document originalDefinition, Element mir, String itemDefnVersionId) {

        // Add the iframe for the target report.
        Element iframe = addIframe(originalDefinition, mir, INCLUDE_FRAME_DESCRIPTION_ID_PARAM, REPORT_DESCRIPTION_PARAM, TARGET_DESCRIPTION_ID_PARAM);

        // Create the return parameters of the MIR.
        Element linkParams = originalDefinition.createElement(AG_LINK_PARAMETERS_TAG);
        // Every LinkParams value except itemDefnVersionId is one of the literal @Data.…~ or
        // @Request.…~ placeholder strings.
        linkParams.setAttribute(AG_MIR_ITEM_NUMBER_ATTR, AG_MIR_ITEM_NUMBER_PARAM);
        linkParams.setAttribute(AG_MIR_ITEM_DEFN_ID_ATTR, itemDefnVersionId);
        linkParams.setAttribute(AG_MIR_DESCRIPTION_TO_INCLUDE_ATTR, AG_MIR_DESCRIPTION_TO_INCLUDE_PARAM);
        linkParams.setAttribute("ReportTypeName", AG_MIR_REPORT_TYPE_PARAM);
        iframe.appendChild(linkParams);

    }

    /**
     * Adds a Javascript action to the item-number label that opens the item in a new window; it
     * returns false when the definition has no such label.
     */
    protected boolean addItemDrillLink(Long itemId, Document definition) throws XPathException {

        Element itemLabel = (Element) _xPath.evaluate(AG_ITEM_NUMBER_COLUMN_XPATH, definition, XPathConstants.NODE);
        if (itemLabel == null) {
            return false;
        }

        // Fetch the latest runtime definition id.
        long runtimeItemId = getAnalyticsServicesHelper().getActiveDefinitionVersionByDefinitionIdFromCache(itemId).getId();

        // Create a javascript action for the label that will open the item.
        Element action = definition.createElement(AG_MIR_ACTION_TAG);
        // Example: an active version id of 57 yields
        // window.open('application.html#runtimecontainer/view/workspace/57/@Data.id~', '').
        action.setAttribute(AG_MIR_TYPE_ATTR, "Javascript");
        action.setAttribute("ID", "actOpenItem");
        action.setAttribute("Javascript", String.format(JS_OPEN_ITEM, runtimeItemId));
        itemLabel.appendChild(action);

        return true;
    }

    /**
     * Maps field types to report column types: date and date-time fields to Date, number and real
     * fields to Number, and every other type to Text.
     */
    private String getLogiTypeByFieldType(FieldType fieldType) {
        String type;

        switch (fieldType) {
            case DATEFIELD:
                type = LOGI_DATE_TYPE;
                break;
            case DATETIMEFIELD:
                type = LOGI_DATE_TYPE; // This is weird because Date is the only 'date' type that Logi seems to parse. It will strip the time off, but that is the best we can do for now.
                break;
            case NUMBERFIELD:
            case REALFIELD:
                type = LOGI_NUMBER_TYPE;
                break;
            default:
                type = LOGI_TEXT_TYPE;
                break;
        }

        return type;
    }

    /**
     * Returns the display format for a field type; the first call on an instance loads the current
     * session user's date and time formats and keeps them for all later calls.
     */
    private String getLogiFormatByFieldType(FieldType fieldType) {

        // Both formats are loaded together, so testing _dateFormat alone is enough to know whether
        // the cache is filled.
        if (_dateFormat == null) {
            // The profile lookup runs under the SYSTEM component, but the user is still taken from
            // the current session context.
            ApplicationUser applicationUser = SystemSessionContext.getUser();
            SystemProfile systemProfile = findUserProfileByUserAsComponent(applicationUser);
            _dateFormat = systemProfile.getDateFormat();
            _timeFormat = systemProfile.getTimeFormat();
        }

        String format;
        switch (fieldType) {
            case DATEFIELD:
                format = _dateFormat;
                break;
            case DATETIMEFIELD:
                // Date-time fields join the two formats with one space, e.g. "dd/MM/yyyy" and
                // "HH:mm" give "dd/MM/yyyy HH:mm".
                format = _dateFormat + " " + _timeFormat;
                break;
            case NUMBERFIELD:
            case REALFIELD:
                format = LOGI_NUMBER_FORMAT;
                break;
            default:
                format = "";
                break;
        }

        return format;
    }

    /**
     * Returns the selected codes in their original order, dropping numeric item-field codes that
     * are not among the workspace item's field ids; non-numeric calculated codes are always kept.
     */
    protected List<String> getSelectedFields(Report report) {

        boolean filterByUserViewingPermissions = false;
        List<String> resultList = new ArrayList<>();

        // Figure out if user viewing permissions should be checked.
        String fieldList = report.getReportParameters().get(SELECTED_FIELD_CODES_LIST_PARAM);
        Long createdByUserId = report.getCreatedBy();
        // The viewing-permission filter turns on only when the current user or component id equals
        // the report's creator id.
        if (SystemSessionContext.getUserIdOrComponentId().equals(createdByUserId)) {
            filterByUserViewingPermissions = true;
        }

        // Get the broken-up list of fields selected, and the list of fields associated with the item selected.
        List<String> selectedFields = getAnalyticsServicesHelper().getFieldPickerHelper().convertSelectedFieldsIntoList(fieldList);
        // The item field list comes from the field picker helper, filtered by viewing permission
        // when the flag is set.
        List<String> itemFields = getAnalyticsServicesHelper().getFieldPickerHelper().getItemFieldsIds(report.getWorkspaceItemId(), filterByUserViewingPermissions);

        for (String selectedField : selectedFields) {
            if (selectedField.matches(ITEM_FIELD_REGEXP)) {
                // only add related fields that belong to the item and it's related item that the user has permission to view
                // for item fields, the selected field just needs to be one of the item fields.
                if (itemFields.contains(selectedField)) {
                    resultList.add(selectedField);
                }
            } else {
                resultList.add(selectedField);
            }
        }

        return resultList;
    }

    protected String replaceItemFields(String sql, Long itemId, List<String> selectedFields) {

        // Convert to sql.
        List<String> sqlFields = processSqlFields(itemId, selectedFields);

        // Fields are joined with ", " and given a leading comma so they can follow a column
        // already in the select list; with no fields the token becomes "" and that select list is
        // left as it was.
        String itemFields = StringUtils.join(sqlFields, ", ");
        if (StringUtils.isNotEmpty(itemFields)) {
            itemFields = "," + itemFields;
        }

        return sql.replace(ITEM_FIELDS_TOKEN, itemFields);
    }

    /**
     * Builds "schema.item.field as c_<code>" select entries for the selected fields that belong to
     * itemId itself, and records user-name, timestamp and assignment aliases for transformResults
     * on the way.
     */
    protected List<String> processSqlFields(Long itemId, List<String> selectedFields) {
        ItemDefinitionVersion item;
        FieldRole fieldRole;
        FieldType fieldType;
        String
                fieldName, fieldAlias;
        List<String> sqlFields = new ArrayList<>();

        // The item is loaded once and its schema and internal name are reused for every field,
        // which is valid only because fields of other items are skipped below.
        item = (ItemDefinitionVersion) getAnalyticsServicesHelper().getActiveDefinitionVersionByDefinitionIdFromCache(itemId);
        for (String fieldCode : selectedFields) {
            if (fieldCode.matches(ITEM_FIELD_REGEXP)) {
                // Get the field definition.
                FieldDefinitionVersion field = (FieldDefinitionVersion) getAnalyticsServicesHelper().getActiveDefinitionVersionByDefinitionIdFromCache(Long.parseLong(fieldCode));
                // A field missing from the cache is logged and skipped, so the select list just
                // leaves it out.
                if (field == null) {
                    LOG.error("Report: {0} failed to load field with id {1}. It may have been deleted.", getClass(), fieldCode);
                    continue;
                }
                // Fields of other (related) items are left for replaceRelatedFields.
                if (itemId.equals(field.getItemDefinitionId())) {
                    // For example, schema s, item ticket and field title with code 12 give
                    // "s.ticket.title as c_12".
                    fieldName = item.getSchemaName() + "." + item.getInternalName() + "." + field.getInternalName();
                    fieldAlias = "c_" + fieldCode;

                    fieldRole = field.getFieldRole();
                    fieldType = field.getFieldType();

                    // Assignment fields select their own alias as a string literal ('c_12' as
                    // c_12); the real assignees are looked up per row in prepareAssignments using
                    // that value.
                    if (fieldType == FieldType.ASSIGNMENTFIELD) {
                        addAssigneeField(fieldAlias, field);
                        sqlFields.add("'" + fieldAlias + "'" + SQL_ALIAS + fieldAlias);
                        continue;
                    }

                    // Created-by and updated-by fields hold user ids that transformResults turns
                    // into names.
                    if (null != fieldRole && (fieldRole == FieldRole.ATTRIBUTE_CREATED_BY || fieldRole == FieldRole.ATTRIBUTE_UPDATED_BY)) {
                        addUserNameField(fieldAlias, field);
                    }
                    // A field can be recorded as both a user-name field and a timestamp field;
                    // transformResults applies the two conversions in that order.
                    if (LogicalDataType.TIMESTAMP.equals(field.getLogicalDataType())) {
                        addDateTimeField(fieldAlias, field);
                    }

                    // process the field
                    sqlFields.add(fieldName + SQL_ALIAS + fieldAlias);
                }

            }
        }

        return sqlFields;

    }

    /**
     * Fills RELATED_FIELDS_TOKEN with select entries for selected fields of items other than
     * itemId, and RELATED_FIELDS_JOIN_TOKEN with one join chunk per distinct related item.
     */
    protected String replaceRelatedFields(String sql, Long itemId, List<String> selectedFields) {

        String fieldName, fieldAlias, relatedJoin, relatedFields;
        List<String>
                sqlFields = new ArrayList<>(),
                sqlJoins = new ArrayList<>();
        // A HashSet holds each related item once however many of its fields are chosen, so joins
        // come out in set order rather than in selection order.
        Set<Long> relatedItems = new HashSet<>();

        // Weed out the related fields first.
        for (String fieldCode : selectedFields) {
            // Non-numeric calculated codes are skipped here.
            if (fieldCode.matches(ITEM_FIELD_REGEXP)) {
                // Get the field definition.
                FieldDefinitionVersion field = (FieldDefinitionVersion) getAnalyticsServicesHelper().getActiveDefinitionVersionByDefinitionIdFromCache(Long.parseLong(fieldCode));
                if (field == null) {
                    LOG.error("Report: {0} failed to load field with id {1}. It may have been deleted.", getClass(), fieldCode);
                    continue;
                }
                // Only fields whose item differs from the report's item are handled; the report
                // item's own fields come from processSqlFields.
                if (!itemId.equals(field.getItemDefinitionId())) {
                    // Add the fields to the list and record the related item.
                    relatedItems.add(field.getItemDefinitionId());
                    // Each related field reads its own item from the cache to build the
                    // schema-qualified column name.
                    ItemDefinitionVersion item = (ItemDefinitionVersion) getAnalyticsServicesHelper().getActiveDefinitionVersionByDefinitionIdFromCache(field.getItemDefinitionId());
                    fieldName = item.getSchemaName() + "." + item.getInternalName() + "." + field.getInternalName();
                    fieldAlias = "c_" + fieldCode;

                    // handle assignee type field
                    FieldType fieldType = field.getFieldType();
                    if (fieldType == FieldType.ASSIGNMENTFIELD) {
                        addAssigneeField(fieldAlias, field);
                        // As with the report item's fields, assignment fields select their alias
                        // as a literal and record it for transformResults.
                        sqlFields.add("'" + fieldAlias + "'" + SQL_ALIAS + fieldAlias);
                        continue;
                    }

                    sqlFields.add(fieldName + SQL_ALIAS + fieldAlias);
                }
            }

        }
        // Same comma-led joining as replaceItemFields: an empty selection leaves "" in place of
        // the token.
        relatedFields = StringUtils.join(sqlFields, ", ");
        if (StringUtils.isNotEmpty(relatedFields)) {
            relatedFields = "," + relatedFields;
        }

        // Now add join conditions to link items to their related items, if any.
        for (Long relatedItemId : relatedItems) {
            // The related item is read again to fill the schema and short name tokens of its join.
            ItemDefinitionVersion item = (ItemDefinitionVersion) getAnalyticsServicesHelper().getActiveDefinitionVersionByDefinitionIdFromCache(relatedItemId);
            // replaceAll treats tokens as regular expressions and replacements as replacement
            // text, so a schema or item name with $ or \ would be read as group syntax instead of
            // plain text.
            relatedJoin = getChunk(RELATED_JOIN_CHUNK)
                    .replaceAll(FROM_ITEM_DEFN_ID_TOKEN, itemId.toString())
                    .replaceAll(TO_ITEM_DEFN_ID_TOKEN, relatedItemId.toString())
                    .replaceAll(RELATED_SCHEMA_NAME_TOKEN, item.getSchemaName())
                    .replaceAll(RELATED_ITEM_SHORT_NAME_TOKEN, item.getInternalName())
                    .replaceAll(ITEM_RELATION_ALIAS_CODE_TOKEN, relatedItemId.toString());
            sqlJoins.add(relatedJoin);
        }

        // Return the fully-formed sql.
        return sql.replace(RELATED_FIELDS_TOKEN, relatedFields).replace(RELATED_FIELDS_JOIN_TOKEN, StringUtils.join(sqlJoins, '\n'));

    }

    /**
     * Adds a select entry and a join for every selected time calculated field, shaped by the
     * report's measurement-type and ignore-status parameters, and always replaces both
     * calculated-field tokens.
     */
    protected String replaceCalculatedFields(String sql, Report report, List<String> selectedFields) {

        // check the measurement type of the report
        boolean showOnlyWorkHours = false;
        // Work-hours mode is on only for the exact string WORK_HOURS; it picks which hours SQL
        // chunk the helper names.
        if ("WORK_HOURS".equals(report.getReportParameters().get(CALCULATED_FIELDS_MEASUREMENT_TYPE_PARAM_NAME))) {
            showOnlyWorkHours = true;
        }

        // check if we need to calculate time regardless of lifecycle states
        boolean ignoreLifeCycleSettings = false;
        // Boolean.valueOf is true only for "true" in any letter case; null or any other text
        // leaves lifecycle settings in force.
        if (Boolean.valueOf(report.getReportParameters().get(INCLUDE_TIME_REGARDLESS_OF_STATUS_PARAM_NAME))) {
            ignoreLifeCycleSettings = true;
        }

        String fieldName, fieldAlias, calcFields, fieldJoin, sqlHoursField;
        List<String>
                sqlFields = new ArrayList<>(),
                sqlJoins = new ArrayList<>();

        // Numeric item-field codes and time-tracking codes add nothing here; the latter are
        // handled by replaceTimeTrackingCalculatedFields.
        for (String fieldCode : selectedFields) {
            // The join chunk is selected under the field code as its alias, so the select reads
            // <code>.calc_hours.
            if (!fieldCode.matches(ITEM_FIELD_REGEXP)) {
                // For calculated fields, the name is just the code. For table joins, it's the code plus the table name.
                if (TimeCalculatedFieldsHelper.isTimeCalculatedField(fieldCode)) {
                    // process the field
                    fieldName = fieldCode + "." + CALCULATED_FIELD_HOURS_SQL_FIELD;
                    fieldAlias = fieldCode;
                    // time calculated field is one of the time calculation field types
                    sqlHoursField = getChunk(TimeCalculatedFieldsHelper.getCalcHoursSqlFieldChunk(fieldCode, showOnlyWorkHours, ignoreLifeCycleSettings));
                    // The selected value keeps the code as its alias, which matches the data
                    // column set by modifyAnalysisGridColumns.
                    sqlFields.add(fieldName + SQL_ALIAS + fieldAlias);
                    // generate and add the time calculated sql joins
                    fieldJoin = getChunk(TIME_FIELD_JOIN_CHUNK)
                            .replaceAll(TIME_FIELD_TOKEN, fieldCode)
                            .replace("___HOURS_TYPE_FIELD___", sqlHoursField)
                            .replaceAll(EVENT_ID_TOKEN, TimeCalculatedFieldsHelper.getEventId(fieldCode));
                    // Each join has the time-field token and event id replaced through replaceAll,
                    // while the hours-type token uses plain replace, so the hours SQL is inserted
                    // literally even if it holds $ or \.
                    sqlJoins.add(fieldJoin);
                }
            }

        }

        // Insert fields and joins into the SQL.
        calcFields = StringUtils.join(sqlFields, ", ");
        // With no time calculated fields both tokens become empty, so the SQL reads as if they
        // were never there.
        if (StringUtils.isNotEmpty(calcFields)) {
            calcFields = "," + calcFields;
        }
        // Joins are separated by newlines, in the order the fields were selected.
        sql = sql.replace(CALCULATED_FIELDS_TOKEN, calcFields).replace(CALCULATED_FIELDS_JOIN_TOKEN, StringUtils.join(sqlJoins, '\n'));

        // And return our completed SQL.
        return sql;
    }

    /**
     * Adds select entries and joins for the two total-lifetime time-tracking fields when their
     * codes are selected, and otherwise removes both tokens.
     */
    protected String replaceTimeTrackingCalculatedFields(String sql, List<String> selectedFields){
        String fieldName, fieldAlias, calcFields, fieldJoin;
        List<String>
                sqlFields = new ArrayList<>(),
                sqlJoins = new ArrayList<>();

        // Only TOTAL_LIFETIME_TIME and TOTAL_LIFETIME_BILLING are checked; other time-tracking
        // codes yield a column in modifyAnalysisGridColumns but no SQL here.
        Set<TimeTrackingCalculatedField> timeTrackingFields = new HashSet<>();

        if(selectedFields.contains(TimeTrackingCalculatedField.TOTAL_LIFETIME_TIME.getCode()))
        {
            timeTrackingFields.add(TimeTrackingCalculatedField.TOTAL_LIFETIME_TIME);
        }
        if(selectedFields.contains(TimeTrackingCalculatedField.TOTAL_LIFETIME_BILLING.getCode()))
        {
            timeTrackingFields.add(TimeTrackingCalculatedField.TOTAL_LIFETIME_BILLING);
        }

        // When the set is not empty at least one entry is added, so the emptiness check inside
        // this branch always finds text.
        if(!timeTrackingFields.isEmpty()) {
            for (TimeTrackingCalculatedField field : timeTrackingFields) {
                // Each field is selected as "<code>.<sqlField> as <code>" from a join aliased by
                // its code.
                fieldName = field.getCode() + "." + field.getSqlField();
                fieldAlias = field.getCode();
                sqlFields.add(fieldName + SQL_ALIAS + fieldAlias);
                // The field's own SQL chunk is inserted into the shared join template through
                // replaceAll, so any $ or \ in that chunk is read as replacement syntax.
                fieldJoin = getChunk(TIME_TRACKING_CALCULATED_FIELDS_JOIN_CHUNK)
                        .replaceAll(TOTAL_LIFETIME_FIELD_TOKEN, getChunk(field.getSqlChunk()))
                        .replaceAll(TOTAL_LIFETIME_FIELD_NAME_TOKEN, field.getCode());
                sqlJoins.add(fieldJoin);
            }

            calcFields = StringUtils.join(sqlFields, ", ");
            if (StringUtils.isNotEmpty(calcFields)) {
                calcFields = "," + calcFields;
            }
            sql = sql.replace(TIME_TRACKING_CALCULATED_FIELDS_TOKEN, calcFields).replace(TIME_TRACKING_CALCULATED_FIELDS_JOIN_TOKEN, StringUtils.join(sqlJoins, '\n'));
        }
        else {
            // Clearing both tokens keeps unselected time-tracking fields from leaving placeholder
            // text in the SQL.
            sql = sql.replace(TIME_TRACKING_CALCULATED_FIELDS_TOKEN, "").replace(TIME_TRACKING_CALCULATED_FIELDS_JOIN_TOKEN, "");
        }

        return sql;
    }

    /**
     * Prunes chart elements from the definition for a LOAD call; it returns false and changes
     * nothing unless ChartLoad is true or a ChartId is given, and returns true otherwise.
     */
    protected Boolean modifyChartVisibility(Document superElementContentDocument, Map<String, String> pluginParameters) throws Exception {
        Element parentNode, chartNode;
        Element node;

        // Determine which chart is to be loaded, if any.
        boolean chartLoad = Boolean.parseBoolean(pluginParameters.get("ChartLoad"));
        // ChartLoad is read with Boolean.parseBoolean, so a missing value counts as false.
        String chartId = pluginParameters.get("ChartId");
        // Both conditions must fail to skip: ChartLoad true with no ChartId still goes on and
        // hides every chart but the first.
        if (!chartLoad && StringUtils.isEmpty(chartId)) {
            // Nothing to do.
            return false;
        }

        // Remove the custom elements, if any.
        removeCustomElements(superElementContentDocument);

        // The XML is serialised only when debug logging is on, since converting the whole document
        // is costly.
        if (LOG.isDebugEnabled()) {
            LOG.debug("superelement definition before attempt to find charts: \n\n" + XmlUtils.convertDocumentToString(superElementContentDocument));
        }

        // Get all possible chart rows from the report definition.
        NodeList newNodeList = (NodeList) _xPath.evaluate(ROW_CHARTS_XPATH, superElementContentDocument, XPathConstants.NODESET);
        // Both lists are found before any removal, so removals in the loops below do not affect
        // which nodes are looked at.
        LOG.debug("attempt to find charts found: " + newNodeList.getLength());
        // Old-style chart rows are handled separately because their chart parts are matched by
        // repeated IDs, not by one containing element.
        NodeList oldNodeList = (NodeList) _xPath.evaluate(OLD_ROW_CHARTS_XPATH, superElementContentDocument, XPathConstants.NODESET);
        LOG.debug("attempt to find old style charts found: " + oldNodeList.getLength());

        // Process nodes, and remove the ones we don't need.
        for (int i = 0; i < newNodeList.getLength(); i++) {
            // Example: with no ChartId and three chart Controls, the first stays shown and the
            // other two get ShowModes None.
            node = (Element) newNodeList.item(i);
            // Index 0 in document order is the chart left visible when no chart is asked for.
            if (StringUtils.isEmpty(chartId) && i != 0) {
                // Charts pre-rendering is disabled, only show the first chart.
                node.setAttribute("ShowModes", "None");
            } else if (!StringUtils.isEmpty(chartId)) {
                // With a ChartId, every Controls whose ID differs is removed from its parent, and
                // the matching one is left as it is.
                Node idAttribute = node.getAttributes().getNamedItem("ID");
                if (!chartId.equals(idAttribute.getNodeValue())) {
                    parentNode = (Element) node.getParentNode();
                    LOG.debug("removing chart: " + chartId);
                    parentNode.removeChild(node);
                }
            }
        }

        // Old-style rows follow the same rules, except that removal deletes every element carrying
        // the row's ID, not only the row.
        for (int i = 0; i < oldNodeList.getLength(); i++) {
            // Remove all elements connected with charting, if available.
            node = (Element) oldNodeList.item(i);
            // Each old-style row is expected to have an ID attribute, since the XPath only matches
            // rows whose ID starts with rowChart.
            String nodeId = node.getAttributes().getNamedItem("ID").getNodeValue();
            if (StringUtils.isEmpty(chartId) && i != 0) {
                // Charts pre-rendering is disabled, only show the first chart.
                node.setAttribute("ShowModes", "None");
            } else if (!StringUtils.isEmpty(chartId) && !chartId.equals(nodeId)) {
                // Every element in the document with the non-matching ID is found, so chart parts
                // sharing that ID elsewhere are removed too.
                NodeList chartNodes = (NodeList) _xPath.evaluate("//*[@ID='" + nodeId + "']", superElementContentDocument, XPathConstants.NODESET);

                for (int j = 0; j < chartNodes.getLength(); j++) {
                    chartNode = (Element) chartNodes.item(j);
                    LOG.debug("removing chart node with id: " + nodeId);
                    parentNode = (Element) chartNode.getParentNode();
                    // A node already detached, for example inside a subtree removed earlier, has
                    // no parent and is passed over.
                    if (null != parentNode) {
                        LOG.debug("got parent: " + parentNode.getNodeName());
                        parentNode.removeChild(chartNode);
                        LOG.debug("removed child node: " + chartNode.getNodeName());
                    }
                    LOG.debug("finished trying to remove chart node.");
                }
            }
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("definition after removing charts: \n\n" + XmlUtils.convertDocumentToString(superElementContentDocument));
        }

        return true;
    }

    /**
     * Removes the export, preview-header and separator rows, matched by their fixed row IDs.
     */
    private void removeCustomElements(Document
                                              superElementContentDocument) throws Exception {
        removeCustomElementsByPattern(superElementContentDocument, "//Row[@ID='rowContentTableExport']");
        removeCustomElementsByPattern(superElementContentDocument, "//Row[@ID='PreviewHeader']");
        removeCustomElementsByPattern(superElementContentDocument, "//Row[@ID='rowSeparator']");
    }

    private void removeCustomElementsByPattern(Document superElementContentContent,
                                               String pattern) throws Exception {
        // Each matched node is removed from its own parent; a pattern that matches nothing removes
        // nothing.
        NodeList nodeList = (NodeList) _xPath.evaluate(pattern, superElementContentContent, XPathConstants.NODESET);
        Element node, parentNode;
        for (int i = 0; i < nodeList.getLength(); i++) {
            // get the node
            node = (Element) nodeList.item(i);
            parentNode = (Element) node.getParentNode();
            parentNode.removeChild(node);
        }
    }

    private boolean isExportToExcelAction(Report report) {
        // True only when the report format parameter is present and equals NativeExcel exactly.
        if (report.getReportParameters().containsKey(EXCEL_REPORT_FORMAT_PARAM)) {
            return report.getReportParameters().get(EXCEL_REPORT_FORMAT_PARAM).equals(EXPORT_TO_EXCEL_FORMAT);
        }
        return false;
    }

    /**
     * Turns the query result into "<rdData><Element a="..." b="..." />…</rdData>", one Element per
     * row, with each attribute named after its column in lower case and carrying the converted,
     * text-only, XML-escaped value.
     */
    @Override
    String transformResults(DynamicResultObject results, Report report) {
        NopUtils.unused(new Object[]{report});
        FieldDefinitionVersion field;
        Long quickTemplateId;
        QuickTemplateDefinitionVersion quickTemplateDefinitionVersion;

        // The XML is built by string concatenation, so every value must go through escapeXml11
        // before it is added.
        String result = "<rdData>";

        // Example: <rdData><Element x="value" y="value" /><Element x="value" y="value" /> ... </rdData>
        String[] columnNames = results.getColumnTitles(); // GET THE COLUMN NAMES
        // Row strings are collected and joined once at the end instead of being appended to result
        // one by one.
        List<String> elements = new ArrayList<>();

        // get the container definition version
        ItemDefinitionVersion item = (ItemDefinitionVersion) getAnalyticsServicesHelper().getActiveDefinitionVersionByDefinitionIdFromCache(report.getWorkspaceItemId());
        // The container of the report's workspace item gives the work schedule whose time zone is
        // used to show timestamps.
        ContainerDefinitionVersion parentContainerDefinitionVersion = getContainerDefinitionVersion(item);
        Long containerId = parentContainerDefinitionVersion.getDefinition().getId();
        // Timestamps are shown in this zone; stored values are read as UTC.
        DateTimeZone displayDateTimeZone = getAnalyticsServicesHelper().getDatamartWorkScheduleHelper().getDefaultWorkspaceScheduleTimeZone(containerId);
        DateTime displayDateTime = new DateTime();
        // The same pattern is used to parse and to format, so a stored value and its displayed
        // value have the same shape.
        String pattern = "yyyy-MM-dd HH:mm:ss.SS";

        // Checked once, so the Excel cut-off is applied the same way to every cell.
        boolean isExportToExcelAction = isExportToExcelAction(report);

        // users are loaded once, on the first assignee column, and reused for all rows
        Map<Long, ApplicationUser> usersMap = Maps.newHashMap();
        // If both user lookups come back empty, the maps stay empty and the load is repeated at
        // the next assignee cell.
        Map<Long, String> userIdsAndNamesMap = Maps.newHashMap();

        // LOOP THROUGH THE ROWS
        for (int i = 0; i < results.getRowsData().size(); i++) {
            // Called once per row, before any of that row's lookups.
            SystemSessionContext.keepSessionActive();

            Object[] row = results.getRowsData().get(i);

            // Attributes are added per column, so a column whose value is null and that is not an
            // assignee column is left out of the Element altogether.
            String element = "<Element ";

            // Assumes the row and columnNames arrays line up, with row[j] belonging to
            // columnNames[j].
            for (int j = 0; j < row.length; j++) {
                // Assignee columns go through even when null, since their cell value is their own
                // alias and the assignees are loaded separately.
                boolean isAssigneeField = this._assigneeFields.containsKey(columnNames[j]);
                if (null != row[j] || isAssigneeField) {
                    String columnData;
                    if (isAssigneeField) {

                        // All users, deleted ones included, are loaded once per call the first
                        // time an assignee cell is met and reused for every later row.
                        if (usersMap.isEmpty() && userIdsAndNamesMap.isEmpty()) {
                            Collection<ApplicationUser> users = getAnalyticsServicesHelper().getUserManagementService().findAllIncludingDeleted();
                            usersMap = users.stream().collect(Collectors.toMap(ApplicationUser::getId, applicationUser -> applicationUser));
                            userIdsAndNamesMap = getAnalyticsServicesHelper().getUserManagementService().findAllUserIdsAndNames();
                        }

                        // The cell value (the alias literal from the SQL) names the assignee
                        // field, and row[0] is taken as the item id.
                        columnData = prepareAssignments(usersMap, userIdsAndNamesMap, row, row[j]);

                    } else {
                        columnData = row[j].toString();
                        // A user-name column holds a numeric user id; Long.parseLong fails on any
                        // other text.
                        if (this._userNameFields.containsKey(columnNames[j])) {
                            columnData = UserUtils.getAnyUserNameByIdUnsecured(Long.parseLong(columnData));
                        }
                        if (this._dateTimeFields.containsKey(columnNames[j])) {
                            try {
                                // Example: stored "…12:00:00.00" read as UTC and shown in a
                                // schedule zone of UTC+2 becomes "…14:00:00.00" in the same
                                // pattern.
                                DateTimeFormatter formatter = DateTimeFormat.forPattern(pattern).withZone(DateTimeZone.UTC);
                                displayDateTime = DateTime.parse(columnData, formatter);

                                // Any parse or conversion failure is logged and the raw database
                                // text is kept for the cell.
                                DateTime displayDateTimeInWorkScheduleTimeZone = displayDateTime.toDateTime(displayDateTimeZone);
                                columnData = displayDateTimeInWorkScheduleTimeZone.toString(pattern);
                            } catch (Throwable ex) {
                                LOG.error(ex, "Error parsing date time format from the database");
                            }
                        }
                        // Only item-field aliases like c_42 go through the field checks; aliases
                        // containing _int are skipped, and the number is whatever is left after
                        // removing c_.
                        if (columnNames[j].contains("c_") && !columnNames[j].contains("_int")) {
                            // Cell values here may already have been turned into a user name or a
                            // shifted timestamp above, and the category tree lookup below parses
                            // columnData, not the raw value.
                            field = (FieldDefinitionVersion) getAnalyticsServicesHelper().getActiveDefinitionVersionByDefinitionIdFromCache(Long.parseLong(columnNames[j].replace("c_", "")));
                            if (field.getFieldType() == FieldType.CATEGORYTREEFIELD) {
                                // A category tree value is a node id whose display name is read
                                // from the CategoryTreeCache; a missing cache entry yields null.
                                String nodeName = (String) getAnalyticsServicesHelper().getCachingService().getObject(CATEGORY_TREE_CACHE_NAME, Long.parseLong(columnData));
                                columnData = nodeName;
                            }
                            // The request template value is a quick template id, so it is read
                            // again from row[j] and replaced by that template's external name.
                            if (REQUEST_TEMPLATE_FIELD_NAME.equals(field.getName())) {
                                quickTemplateId = Long.parseLong(row[j].toString());
                                quickTemplateDefinitionVersion = (QuickTemplateDefinitionVersion) getAnalyticsServicesHelper().getActiveDefinitionVersionByDefinitionIdFromCache(quickTemplateId);
                                columnData = quickTemplateDefinitionVersion.getExternalName();
                            }
                        }
                    }
                    //this strip HTML tags/entites from columnData only on reports
                    org.jsoup.nodes.Document tempDoc = Jsoup.parse(columnData);
                    // Jsoup parses the value as HTML and keeps only its text, which removes tags,
                    // decodes entities and collapses whitespace; a null value from a lookup above
                    // would fail here.
                    columnData = tempDoc.text();

                    // Restrict result-cell contents to 31999 characters when exporting to Excel
                    if (isExportToExcelAction) {
                        // The cut happens after tag stripping and before XML escaping, so the
                        // limit counts visible characters rather than escaped ones.
                        if (StringUtils.length(columnData) > EXCEL_CELL_LIMIT) {
                            columnData = StringUtils.left(columnData, EXCEL_CELL_LIMIT);
                        }
                    }

                    // Attribute names are the lower-cased column names as they are, so they must
                    // already be valid XML names.
                    element += StringUtils.lowerCase(columnNames[j]) + "=\"" + StringEscapeUtils.escapeXml11(columnData) + "\" ";
                }
            }

            // Every row yields an Element, even one whose columns were all null and skipped.
            element += "/>";
            elements.add(element);
        }

        // With no rows the result is an empty <rdData></rdData>.
        result += StringUtils.join(elements, "");
        result += "</" + "rdData>";
        return result;
    }

    /**
     * Builds the assignment text for one item and assignee field: team-only entries as "Team;",
     * team plus user as "Team.login (Full Name);", user-only as "login (Full Name);", and deleted
     * users as "login (deleted);", with the last semicolon dropped.
     */
    private String prepareAssignments(Map<Long, ApplicationUser> usersMap, Map<Long, String> userIdsAndNamesMap, Object[] row, Object columnValue) {

        // handle assignments type of fields
        // first find field
        FieldDefinitionVersion assigneeField = this._assigneeFields.get(columnValue.toString());
        //second find item id
        Long itemId = (Long) row[0];

        // The assignments come from the field's item definition, the row's item id and the field's
        // definition id, and are listed in the order returned.
        List<Assignment> assignments = getAnalyticsServicesHelper().getAssignmentsByItemAndFieldId(assigneeField.getItemDefinitionId(), itemId, assigneeField.getDefinition().getId());
        //prepare assignments TEAM_NAME.ASSIGNED_USER_LOGIN_NAME (FIRSTNAME LAST_NAME); in the case of team assignment we don't attach the user to assignment
        StringBuilder columnDataResult = new StringBuilder();

        // Example: a team-only assignment to TeamA and a user assignment to userB named Name B
        // give "TeamA;userB (Name B)".
        for (Assignment assignment : assignments) {

            // A team name is written first whenever the assignment has a team.
            if (null != assignment.getTeamId()) {
                Team assignedTeam = getAnalyticsServicesHelper().getUserManagementTeamService().getLightTeamById(assignment.getTeamId());

                columnDataResult.append(assignedTeam.getName());

                // A team assignment ends its entry with the team name; no user is added even if
                // one is set.
                if (assignment.isTeamAssignment()) {
                    columnDataResult.append(";");
                    continue;

                }

                // The dot joins the team name to the user that follows; with no user id the entry
                // ends as "TeamA.;".
                columnDataResult.append(".");

            }
            if (null != assignment.getApplicationUserId()) {
                Long userId = assignment.getApplicationUserId();
                // The user must be in the map loaded from findAllIncludingDeleted; a user missing
                // from it would fail at getLogin.
                ApplicationUser user =  usersMap.get(userId);
                columnDataResult.append(user.getLogin());

                //deleted user
                if (user.getDeleteDate() != null) {
                    // A set delete date replaces the full name with "deleted".
                    columnDataResult.append(" (").append(DELETED_USER_TAG).append(")");
                } else {
                    // The full name comes from the id-to-name map; a user missing from that map
                    // shows as "(null)".
                    String fullName = userIdsAndNamesMap.get(userId);
                    columnDataResult.append(" (").append(fullName).append(")");
                }

            }

            // Every entry that is not a team assignment ends with a semicolon here, and the last
            // one is cut off below.
            columnDataResult.append(";");

        }

        //delete last ;
        String columnData = columnDataResult.toString();
        // Without assignments the text stays empty and is returned as "".
        if (!columnData.isEmpty()) {
            columnData = columnData.substring(0, columnData.length() - 1);
        }
        return columnData;
    }

    /**
     * Fetches any user by id through the user management service, running under the SYSTEM
     * component context instead of the caller's.
     */
    private ApplicationUser findUserByIdAsComponent(Long userId) {

        SessionContextExecutionCallback<ApplicationUser> callBack = new SessionContextExecutionCallback<ApplicationUser>() {
            @Override
            public ApplicationUser execute() {
                return getAnalyticsServicesHelper().getUserManagementService().getAnyUserById(userId);
            }
        };

        return SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.SYSTEM, callBack);
    }
}
