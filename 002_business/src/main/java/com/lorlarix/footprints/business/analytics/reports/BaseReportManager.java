package com.lorlarix.footprints.business.analytics.reports;

import com.lorlarix.footprints.analytics.pojo.Report;
import com.lorlarix.footprints.analytics.pojo.ReportType;
import com.lorlarix.footprints.business.analytics.impl.helper.AnalyticsServicesHelper;
import com.lorlarix.footprints.core.dataaccess.DynamicResultObject;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.security.SecurityUtils;
import com.lorlarix.footprints.core.security.permission.ReportTypePermission;
import com.lorlarix.footprints.core.security.permission.ServiceAnalyticsPermission;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;
import com.lorlarix.footprints.infrastructure.utility.common.XmlUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.text.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 *
 * Base implementation of the ReportManager interface. Each implementation of
 * this interface provides capability to work with a specific type of report.
 * This makes this capability pluggable.
 *
 */
public abstract class BaseReportManager implements ReportManager {

	protected static final Log LOG = LogFactory.getLog();

	// Some tokens which are used to replace corresponding values.
	private static final String CHUNK_DOES_NOT_EXIST_ERROR_MSG = "Chunk '%s' does not exist in Report Type meta";
	protected static final String DATABASE_COLUMN_PREFIX = "c_";
	private static final String SAVED_SEARCH_TOKEN = "___SAVED_SEARCH___";
	private static final String SAVED_SEARCH_SQL_TOKEN = "___SAVED_SEARCH_SQL___";
	private static final String SAVED_SEARCH_JOIN_TOKEN = "___SAVED_SEARCH_JOIN___";
	private static final String SAVED_SEARCH_JOIN_CHUNK = "SAVED_SEARCH_JOIN";
	private static final String SAVED_SEARCH_CHUNK = "SAVED_SEARCH";
	private static final String NO_SAVED_SEARCH_JOIN_CHUNK = "NO_SAVED_SEARCH_JOIN";
	private static final String SCHEMA_NAME_TOKEN = "___SCHEMA_NAME___";
	private static final String ITEM_SHORT_NAME_TOKEN = "___ITEM_SHORT_NAME___";
	private static final String ITEM_NUMBER_FIELD_NAME_TOKEN = "___ITEM_NUMBER_FIELD_NAME___";
	private static final String ITEM_DEFN_ID_TOKEN = "___ITEM_DEFN_ID___";
	protected static final String ASSIGNEE_TYPE_PARAM_NAME = "inpAssigneeType";
	private static final String UNASSIGNED_LABEL_TOKEN = "___UNASSIGNED_LABEL___";
	private static final String TEAM_LABEL_TOKEN = "___TEAM_LABEL___";
	private static final String AGENT_LABEL_TOKEN = "___AGENT_LABEL___";
	private static final String UNASSIGNED_LABEL_VALUE = "Unassigned";
	private static final String TEAMS = "Teams";
	private static final String INDIVIDUAL_USERS = "Agents";
	private static final String ASSIGNMENT_FIELD_PARAM_NAME = "inpAssignmentField";
	private static final String ASSIGNMENT_FIELD_DATA_ROW = "<Element FieldId='%d' FieldName='%s' />";
	private static final String ASSIGMENT_FIELDS_DATALAYER = "dlAssignmentFields";
	private static final String ASSIGNMENT_FIELD_CHUNK = "ASSIGNMENT_FIELD";
	private static final String ASSIGNMENT_FIELD_ID_TOKEN = "___ASSIGNMENT_FIELD_ID___";
	private static final String ASSIGNMENT_FIELD_TOKEN = "___ASSIGNMENT_FIELD___";
	protected static final String INCLUDE_TIME_PARAM_NAME = "inpIncludeTime";
	protected static final String INCLUDE_TIME_SPENT_REGARDLESS_OF_STATUS_CHECKED_VALUE = "1";
	protected static final String MEASUREMENT_TYPE_PARAM_NAME = "inpMeasurementType";
	protected static final String MEASUREMENT_TYPE_WORK_HOURS_VALUE = "WORK_HOURS";
	protected static final String MEASUREMENT_TYPE_CLOCK_HOURS_VALUE = "CLOCK_HOURS";
	protected static final String HOURS_TYPE_FIELD_TOKEN = "___HOURS_TYPE_FIELD___";
	protected static final String CREATION_WORK_HOURS_FIELD_CHUNK = "CREATION_WORK_HOURS_FIELD";
	protected static final String CREATION_CLOCK_HOURS_FIELD_CHUNK = "CREATION_CLOCK_HOURS_FIELD";
	protected static final String ACTIVATION_WORK_HOURS_FIELD_CHUNK = "ACTIVATION_WORK_HOURS_FIELD";
	protected static final String ACTIVATION_CLOCK_HOURS_FIELD_CHUNK = "ACTIVATION_CLOCK_HOURS_FIELD";
	protected static final String CHUNK_ALL_PREFIX = "ALL_";

	private static final String APPLY_REPORT_PERMISSIONS = "applyReportPermissions";
	private static final String DEFINITION_MODIFIER_FILE_XPATH =
			"//DefinitionModifierFile[@ID='%s']";
	// IDs of DMF for reports which need to be present in the wiEdit control.
	private static final String DENY_DELETE_DEFINITION_MODIFIER_FILE_ID = "dmfDenyDelete";
	private static final String DENY_EDIT_DEFINITION_MODIFIER_FILE_ID = "dmfDenyEdit";
	private static final String DENY_CREATE_SHARED_DEFINITION_MODIFIER_FILE_ID =
			"dmfDenyCreateShared";
	private static final String DENY_SCHEDULE_DEFINITION_MODIFIER_FILE_ID =
			"dmfDenySchedule";
	
	private final XPathFactory _xPathFactory = XPathFactory.newInstance();
	private final XPath _xPath = _xPathFactory.newXPath();
	
	// The report type handled by this manager, holding its SQL chunks and properties.
	private final ReportType _reportType;
    private static AnalyticsServicesHelper _SERVICES;

	public BaseReportManager(ReportType reportType) {
		_reportType = reportType;
	}

	/**
	 * Only the first helper handed in is kept; later calls are ignored, and the value is shared by
	 * every manager instance. It must be set before getData or any query building runs.
	 */
	public static void setAnalyticsServicesHelper(AnalyticsServicesHelper servicesHelper) {
        if (_SERVICES == null) {
            _SERVICES = servicesHelper;
        }
    }

    public static AnalyticsServicesHelper getAnalyticsServicesHelper() {
        return _SERVICES;
    }

    /**
     * Provides an instance of the report manager class that can manage the
     * specified report type. An appropriate type can be specified in the
     * report type meta.
     * @param reportType The report type.
     * @return An instance of the ReportManager implementation that can manage
     * this type of report.
     */
    public static ReportManager getReportManager(ReportType reportType) {
        ReportManager reportManager = null;
		// The "JavaClass" property names the implementation. That class needs a public constructor
		// taking a ReportType.
		String reportClassName = reportType.getPropertyValue("JavaClass");
		try {
			Class<?> reportClass = Class.forName(reportClassName);
			// The constructor is looked up reflectively, so a subclass that drops the ReportType
			// constructor fails here rather than at compile time.
			reportManager = (ReportManager) reportClass.getConstructor(ReportType.class).newInstance(reportType);
        } catch (ClassNotFoundException ex) {
			LOG.error("Class '{0}' was not found for report type '{1}'",
					reportClassName, reportType.getName());
		} catch (Throwable ex) {
			LOG.error(ex, "Error getting class '{0}' for for report type '{1}'",
					reportClassName, reportType.getName());
		}
        // Null whenever the class is missing or construction throws anything, including errors, so
        // callers must check for null.
        return reportManager;
    }
    
    /**
     * Constructs a query to get the report data.
     * @param report The report to construct query for.
     * @return The report SQL query.
     */
    abstract String buildQuery(Report report);

	/**
	 * Returns a boolean indicating whether the required query parameter values
	 * are provided for building the query for the specified report.
	 * @param report The report to be validated.
	 * @return Whether the required query parameter values are provided.
	 */
	abstract boolean isRequiredParamProvided(Report report);

	/**
	 * Get the data rows for the specified report to populate the grid.
	 * @param report The report object to retrieve the data for.
	 * @param pluginParameters Parameters passed into the data plugin.
	 * @return An XML data layer string with the report data.
	 * @throws Exception If something goes wrong.
	 */
	@Override
	public String getData(Report report, Map<String, String> pluginParameters) throws Exception {

		// Default value is an empty data layer.
		String result = "<rdData/>";

		// If this is the assignment fields data layer.
		if (ASSIGMENT_FIELDS_DATALAYER.equals(pluginParameters.get("DataLayerId"))) {
			// This is checked before the required parameters, so the assignment field list is
			// served even when the report cannot yet build its query.
			result = buildAssignmentFields(report);
		}
		else if (isRequiredParamProvided(report)) {
			String query = buildQuery(report);
			
			// An empty query means no query is executed and the empty data layer is returned.
			if (!query.isEmpty()) {
				// Replace uniform notation for the schema place holder.
				String schemaName = _SERVICES.getDataAccessService().getDefaultSchemaName();
				if (schemaName == null) {
					schemaName = _SERVICES.getDataAccessService().getDefaultCatalogName();
				}
				// Example: "{h-schema}tbl" with schema "dbo" becomes "dbo.tbl". The catalog name
				// stands in when there is no default schema.
				query = query.replaceAll("\\{h-schema\\}", schemaName + ".");

				LOG.debug(query);

				DynamicResultObject results = _SERVICES.getDataAccessService().executeNativeQuery(query);
				// Query results become Element rows, one per result row.
				result = transformResults(results, report);
			}
		}
		
		return result;
	}

    /**
     * This method gets called during the widget initialization. The returned
     * document will be used by the System to initialize GUI element which
     * represent the report.
     * @param report The report to get the widget definition for.
     * @param pluginParameters Parameters passed into the data plugin.
     * @param superElementContentDocument The current widget definition.
     * @return Returns a document defining a widget that can be used for
     * display report data.
     * @throws Exception If an error occurs.
     */
    @Override
    public Document getWidgetDefinition(Report report, Map<String, String> pluginParameters,
        Document superElementContentDocument) throws Exception {
        NopUtils.unused(report); // not used at this level
        
		String chartWidth = pluginParameters.get("ChartWidth");
		String chartHeight = pluginParameters.get("ChartHeight");

		if (LOG.isDebugEnabled()) LOG.debug("super element content: \n\n"
            + XmlUtils.convertDocumentToString(superElementContentDocument));
		
		// Both width and height must be given; a single one changes nothing.
		if (StringUtils.isNotEmpty(chartWidth) && StringUtils.isNotEmpty(chartHeight)) {
			// try to set Chart w/h
			NodeList nodeList = (NodeList)_xPath.evaluate("//*[@ChartHeight]",
					superElementContentDocument, XPathConstants.NODESET);

			// Sets height and width for the data section, as NONE was in supersection.
			if (nodeList.getLength() == 0) {
				// When no element carries a ChartHeight attribute, the chart template row is sized
				// instead, through plain Width and Height.
				nodeList = (NodeList)_xPath.evaluate("//*[@ID='rowsAnalChartTemplate']",
						superElementContentDocument, XPathConstants.NODESET);

			    for (int i = 0; i < nodeList.getLength(); i++){
					Element node = (Element) nodeList.item(i);
					node.setAttribute("Width", chartWidth);
					node.setAttribute("Height", chartHeight);
				}
			}
			else {
				// Every element that carries ChartHeight is updated. The document is changed in
				// place and the same object is returned.
				for (int i = 0; i < nodeList.getLength(); i++){
					Element node = (Element) nodeList.item(i);
					node.setAttribute("ChartWidth", chartWidth);
					node.setAttribute("ChartHeight", chartHeight);
				}
			}
		}
		
		return superElementContentDocument;
	}

    /**
     * A method that can be overridden by the extender class and modify the
     * arrangement of widgets. The wiEdit will be provided to this method and
     * the implemented can modify the control factory style settings manually.
     * For example, it can be used to show a Saved Search dropdown to choose
     * Saved Search - the modifications are applicable for editing and viewing
     * reports.
     * @param report The Report to be modified.
     * @param pluginParameters The parameters passed into the modification
     * plugin.
     * @param definition The current wiEdit definition.
     * @return True if the definition was modified and false otherwise. If
     * true is returned, then the new definition will be used to re-initialize
     * corresponding wiEdit with the render data plugin.
     * @throws Exception If anything goes wrong.
     */
    @Override
    public Boolean modifyDefinition(Report report, Map<String, String> pluginParameters,
        Document definition) throws Exception {
		String pluginCallId = pluginParameters.get("PluginCallId");
        if (APPLY_REPORT_PERMISSIONS.equals(pluginCallId)) {
            return applyReportPermissions(report, definition);
        }
		return false;
	}
    
    /**
     * Does post-process after an HTML has been built for the specified report.
	 * @param report The report object to be processed.
	 * @param pluginParameters Parameters passed into the data plugin.
	 * @param html The HTML that will be returned to the client.
	 * @return The same HTML since no post-processing required.
     */
    @Override
    public String modifyHtml(Report report, Map<String, String> pluginParameters, String html) {
        NopUtils.unused(report, pluginParameters); // not used at this level
        return html;
    }
    
    /**
     * Builds the result into a well formatted XML data layer string.
     * @param results Report query results.
     * @param report The report for which results are returned.
     * @return The result formatted as xml data layer for the report viewer to read.
     */
    String transformResults(DynamicResultObject results, Report report) {
        NopUtils.unused(report); // not used at this level
		// Example: columns TOTAL and NAME with row {5, null} give <Element total="5" />. Null
		// values are left out, and names are lower-cased.
		StringBuilder result = new StringBuilder("<rdData>");
		String[] columnNames = results.getColumnTitles();
		List<String> elements = new ArrayList<>();
		for (int i = 0; i < results.getRowsData().size(); i++) {
			Object[] row = results.getRowsData().get(i);
			StringBuilder element = new StringBuilder("<Element ");
			for (int j = 0; j < row.length; j++) {
				// Creating attribute name from column name and set the column value
				// to the attribute.
				// escape attribute values for use in XML
				if (row[j] != null) {
					// Column titles line up with row positions by index, so each row must have at
					// most as many values as there are titles.
					element.append(StringUtils.lowerCase(columnNames[j])).append("=\"")
						.append(StringEscapeUtils.escapeXml11(row[j].toString())).append("\" ");
				}
			}
			element.append("/>");
			elements.add(element.toString());
		}
		result.append(StringUtils.join(elements, ""));
		result.append("</rdData>");
		return result.toString();
	}
    
    /**
	 * Get the chunk by name from the report type, which is a part of SQL and used in constructing the report's SQL query.
     * @param chunk The chunk name to be returned.
     * @return The chunk string.
     */
	protected String getChunk(String chunk) {
		// Never returns null. A missing chunk, or any failure reading the chunk map, yields an
		// empty string and only a debug log.
		String chunkContent = "";
		try {
			chunkContent = _reportType.getSqlChunks().get(chunk);
		}
		catch (Throwable ex) {
			LOG.debug("Error getting chunk '{0}' for for report type '{1}'. Error is '{2}'.", chunk, _reportType.getName(),
					String.format(CHUNK_DOES_NOT_EXIST_ERROR_MSG, chunk));
			chunkContent = "";
			return chunkContent;
		}
		if (chunkContent == null) {
			LOG.debug("Error getting chunk '{0}' for for report type '{1}'. Error is '{2}'.", chunk, _reportType.getName(),
					String.format(CHUNK_DOES_NOT_EXIST_ERROR_MSG, chunk));
			chunkContent = "";
		}
		return chunkContent;
	}

    /**
	 * Return the saved search SQL based on the provided Id.
	 * @param id The Id of the saved search.
	 * @return The SQL of the saved search.
     */
	private String getSavedSearchSql(Long id) {
		Validate.notNull(id, "Saved Search id cannot be null.");
		String savedSearchSql = "";
        savedSearchSql = _SERVICES.getNativeSavedSearchQuery(id);
		return savedSearchSql;
	}
		
	/**
	 * Returns the saved search SQL based on the provided Id, executing the call on behalf of the specified user.
     * @param savedSearchId The Id of the saved search.
     * @param reportCreatorId The Id of the report creator.
     * @return The SQL of the saved search.
     */
	protected String getSavedSearchSqlAsUser(final Long savedSearchId, final Long reportCreatorId) {

		// The outer callback runs in the ANALYTICS component context. The inner one impersonates
		// the report creator, so the saved search is resolved as that user rather than as the
		// current viewer.
		SessionContextExecutionCallback<String> componentSessionCallback =
				new SessionContextExecutionCallback<String>() {		
					public String execute() {
						SessionContextExecutionCallback<String> impersonationSessionCallBack =
							new SessionContextExecutionCallback<String>() {
								public String execute() {
									return getSavedSearchSql(savedSearchId);
								}
							};
						return SessionContextExecutionCallbackUtils.executeWithImpersonationContext(
							reportCreatorId, impersonationSessionCallBack);
					}	
		};
		
		return SessionContextExecutionCallbackUtils.executeWithComponentContext(
				SystemComponent.ANALYTICS, componentSessionCallback);
	}	

	/**
	 * Replaces the saved search tokens in the report SQL query with corresponding values. 
     * @param sql The report SQL query
     * @param report The report object
     * @return The SQL with the saved search tokens replaced.
     */
	protected String replaceSavedSearchSql(String sql, Report report) {
		String savedSearchSql = null;
		String savedSearchJoin = "";
		
		if (StringUtils.isNotEmpty(report.getReportParameters().get("inpSavedSearch"))) {
			// A non-empty parameter must parse as a long, or Long.valueOf throws
			// NumberFormatException.
			Long savedSearchId = Long.valueOf(report.getReportParameters().get("inpSavedSearch"));
			savedSearchSql = getSavedSearchSqlAsUser(savedSearchId, report.getCreatedBy());
			savedSearchJoin = _reportType.getSqlChunks().get(SAVED_SEARCH_JOIN_CHUNK);
		}
		
		if (savedSearchSql != null) {
			// The SQL token is replaced last, so one placed inside the SAVED_SEARCH chunk is
			// filled as well. With replaceAll, '$' and '\' in a replacement are read as group
			// references.
			return sql.replaceAll(SAVED_SEARCH_JOIN_TOKEN, savedSearchJoin).
					replaceAll(SAVED_SEARCH_TOKEN, _reportType.getSqlChunks().get(SAVED_SEARCH_CHUNK)).
					replaceAll(SAVED_SEARCH_SQL_TOKEN, savedSearchSql);
		}
		else {
			// With no saved search, the join token takes the NO_SAVED_SEARCH_JOIN chunk and the
			// other two tokens are removed.
			return sql.replaceAll(SAVED_SEARCH_JOIN_TOKEN, _reportType.getSqlChunks().get(NO_SAVED_SEARCH_JOIN_CHUNK)).
					replaceAll(SAVED_SEARCH_TOKEN, "").
					replaceAll(SAVED_SEARCH_SQL_TOKEN, "");
		}
	}

	/**
	 * Replaces the schema and item name tokens in the report SQL query with corresponding values. 
     * @param sql The report SQL query
     * @param report The report object
     * @return The SQL with the schema and item name tokens replaced.
     */
	protected String replaceSchemaAndItemName(String sql, Report report) {
		// Without a workspace item, the tokens are left in place.
		if (report.getWorkspaceItemId() != null) {

			ItemDefinitionVersion item = (ItemDefinitionVersion) _SERVICES
					.getActiveDefinitionVersionByDefinitionIdFromCache(report.getWorkspaceItemId());
			// A missing item gives an empty string. getData runs no query for an empty built
			// query, so this leads to the empty data layer.
			if (item == null) {
				LOG.error("Report: {0}, ID: {1}, and Name: {2}. " +
						"Failed to load because referenced item with id {3} was not found. It may have been deleted.",
						this.getClass(), report.getId().toString(), report.getName(), report.getWorkspaceItemId().toString());
				return "";
			}
			// The item's ITEM_NUMBER field role is used to fill the item number column token.
			return sql.replaceAll(SCHEMA_NAME_TOKEN, item.getSchemaName()).
					replaceAll(ITEM_SHORT_NAME_TOKEN, item.getInternalName()).
					replaceAll(ITEM_NUMBER_FIELD_NAME_TOKEN, item.findFieldByFieldRole(FieldRole.ITEM_NUMBER).getInternalName());
		}
		else {
			return sql;
		}
	}

	/**
	 * Replaces the assignee labels and assignment field in the report SQL query with corresponding values. 
     * @param sql The report SQL query
     * @param report The report object
     * @return The SQL with the assignee labels and assignment field tokens replaced.
     */
	protected String replaceAssignee(String sql, Report report) {
		String assignmentField = "";
		String assignmentFieldId = report.getReportParameters().get(ASSIGNMENT_FIELD_PARAM_NAME);
		// Only a numeric field id is put into the SQL.
		if (StringUtils.isNotEmpty(assignmentFieldId) && assignmentFieldId.matches("-?\\d+")) {
			assignmentField = getChunk(ASSIGNMENT_FIELD_CHUNK);
		}
		else {
			assignmentFieldId = "";
		}
		
		// The field token is replaced before the id token, so an id token inside the inserted
		// ASSIGNMENT_FIELD chunk is also filled.
		return sql.replaceAll(AGENT_LABEL_TOKEN, INDIVIDUAL_USERS).
				replaceAll(TEAM_LABEL_TOKEN, TEAMS).
				replaceAll(UNASSIGNED_LABEL_TOKEN, UNASSIGNED_LABEL_VALUE).
				replaceAll(ASSIGNMENT_FIELD_TOKEN, assignmentField).
				replaceAll(ASSIGNMENT_FIELD_ID_TOKEN, assignmentFieldId);
	}

	/**
	 * Fills the item definition id token from the report's workspace item. Without one, the SQL is
	 * unchanged.
	 */
	protected String replaceItemDefnId(String sql, Report report) {
		if (report.getWorkspaceItemId() != null) {
			return sql.replaceAll(ITEM_DEFN_ID_TOKEN, report.getWorkspaceItemId().toString());
		}
		return sql;
	}	

	/**
	 * Build an XML datalayer with the list of assignment fields in the current item.
     * @param report The report object
     * @return A list of rows representing the list of assignment fields.
     */
	private String buildAssignmentFields(Report report) {
		StringBuilder result = new StringBuilder("<rdData>");
		// A null report or one without an item yields "<rdData></rdData>".
		if (report != null && report.getWorkspaceItemId() != null) {
			// get item ID and then get fields
			Set<FieldDefinitionVersion> fields =
					_SERVICES.getFieldPickerHelper().getItemFields(report.getWorkspaceItemId());
			for (FieldDefinitionVersion field : fields) {
				if (field.getFieldType() == FieldType.ASSIGNMENTFIELD) {
					// Only ASSIGNMENTFIELD fields are listed. The id is written through %d, and
					// the name is XML-escaped because it goes into an attribute.
					result.append(String.format(ASSIGNMENT_FIELD_DATA_ROW,
							field.getDefinition().getId(),
							StringEscapeUtils.escapeXml11(field.getExternalName())));
				}
			}
		}
		result.append("</rdData>");
		return result.toString();
	}
	
	/**
	 * 
	 * SECURITY: Hides controls that are not permitted by the user.
	 * 
	 * The definition for display on reports is altered based on the current user,
	 * the user who created the report, the type of report, and the report's group.
	 * 
	 * A report can be viewed without being able to edit or schedule them.
	 * A report that is not shared can only be edited or scheduled by an agent that created it.
     *
     * @param report The report object to apply the permissions on.
     * @param definition The report definition to apply the permissions on.
	 * @return Always true.
	 * @throws XPathException If an XPath evaluation fails.
	 */
	private boolean applyReportPermissions(Report report, Document definition)
			throws XPathException {
		
		// Get the current user.
		Long currentUserId = SystemSessionContext.getUserIdOrComponentId();
		
		// Is the user an owner of this report?
		// If it's a new, unsaved report, user is the default owner.
		boolean userIsReportOwner = (report.getId() == null ||
				currentUserId.equals(report.getCreatedBy()));

		// For this report type, does the user have the required permissions?
		boolean userCanAccessSharedReports = hasServiceAnalyticsPermission(ServiceAnalyticsPermission.SHARED_REPORTS_ACCESS);
		// Create, edit and delete on shared reports each also require SHARED_REPORTS_ACCESS.
		boolean userCanCreateSharedReports = userCanAccessSharedReports && hasServiceAnalyticsPermission(ServiceAnalyticsPermission.CREATE_SHARED_REPORTS);
		boolean userCanEditSharedReports = userCanAccessSharedReports && hasServiceAnalyticsPermission(ServiceAnalyticsPermission.EDIT_SHARED_REPORTS);
		boolean userCanDeleteSharedReports = userCanAccessSharedReports && hasServiceAnalyticsPermission(ServiceAnalyticsPermission.DELETE_SHARED_REPORTS);

		// These values are unboxed into long, so the report must carry a group id and a type id.
		long groupId = report.getReportGroupId();
		long typeId = report.getReportTypeId();
		boolean userCanManageReportType = hasReportTypePermission(typeId, groupId);
		boolean userCanScheduleReport = hasServiceAnalyticsPermission(ServiceAnalyticsPermission.SCHEDULE_REPORTS);

		// Because && binds tighter than ||, this is create OR (edit AND already saved).
		boolean definitionWasModified = false;

		// Does the user have any of the required permissions to create shared reports?
		if (userCanCreateSharedReports || userCanEditSharedReports && report.getId() != null) {
			// Remove the element that would deny a shared report type.
			definitionWasModified = removeDmfElement(definition, DENY_CREATE_SHARED_DEFINITION_MODIFIER_FILE_ID) || definitionWasModified;
		}

		// Edit and delete are unlocked only for users who can manage this report type in this
		// group, whether they own the report or not.
		if (userCanManageReportType) {
			// If the user is an owner, allow them to edit this report.
			if (userIsReportOwner || userCanEditSharedReports) {
				definitionWasModified = removeDmfElement(definition, DENY_EDIT_DEFINITION_MODIFIER_FILE_ID) || definitionWasModified;
			}

			// If the user is an owner, allow them to delete this report.
			if (userIsReportOwner || userCanDeleteSharedReports) {
				definitionWasModified = removeDmfElement(definition, DENY_DELETE_DEFINITION_MODIFIER_FILE_ID) || definitionWasModified;
			}
		}

		// Scheduling depends only on SCHEDULE_REPORTS, not on ownership or report type.
		if (userCanScheduleReport) {
			definitionWasModified = removeDmfElement(definition, DENY_SCHEDULE_DEFINITION_MODIFIER_FILE_ID) || definitionWasModified;
		}
		
		return true;
	}
	
	/**
	 * Helper to determine if current user has a requested service analytics permission
     * @param permission The requested permission
     * @return Whether the current user has this permission
	 */
	private static boolean hasServiceAnalyticsPermission(ServiceAnalyticsPermission permission) {
		return SecurityUtils.hasServiceAnalyticsPermission(permission);
	}
	
	/**
	 * Helper to determine if the user can manage the report type in the given
	 * report group. The check runs in the system component context.
     * @param typeId The report type Id
     * @param groupId The report group Id
     * @return Whether the current user has permission
	 */
	private static boolean hasReportTypePermission(long typeId, long groupId) {

		SessionContextExecutionCallback<Boolean> callBack =
				new SessionContextExecutionCallback<Boolean>() {
					public Boolean execute() {
						return SecurityUtils.hasReportTypePermission(
								ReportTypePermission.MANAGE, typeId, groupId);
					}};

		// The MANAGE check runs in the SYSTEM component context.
		return SessionContextExecutionCallbackUtils.executeWithComponentContext(
				SystemComponent.SYSTEM, callBack);
	}
	
	/**
	 * Helper to remove an element that defines a DefinitionModifierFile, if
	 * it's present.
     * @param definition The report definition
     * @param dmfId The DefinitionModifierFile Id
     * @return Whether the element was in the definition and was removed
	 * @throws XPathException If a bad xpath query statement is sent in.
	 */
	private boolean removeDmfElement(Document definition, String dmfId)
			throws XPathException {
		
		String dmfXpath = String.format(DEFINITION_MODIFIER_FILE_XPATH, dmfId);
		// NODE returns only the first match, so a duplicate entry with the same ID would stay in
		// place.
		Element dmf = (Element)_xPath.evaluate(dmfXpath, definition, XPathConstants.NODE);
		if (dmf != null) {
			// Removing the deny file from its parent is what enables the matching control.
			dmf.getParentNode().removeChild(dmf);
			return true;
		}
		return false;
	}
	
    /**
     * Gets the container associated with an ItemDefinitionVersion.
     * @param itemDefinitionVersion The item to get the container for.
     * @return The container with the designated item.
     */
    protected ContainerDefinitionVersion getContainerDefinitionVersion(
            ItemDefinitionVersion itemDefinitionVersion) {
        // The item's parent definition version is expected to be a container; any other type fails
        // the cast.
        return (ContainerDefinitionVersion) itemDefinitionVersion.getParentDefinitionVersion();
        
    }
}
