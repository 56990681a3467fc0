/*
 * Builds the SQL and the XML rows for a report that compares two lifecycle states of items,
 * optionally broken down by one extra field. buildQuery loads a template chunk and passes it
 * through a chain of token substitutions. The custom-field step records in _customFieldIsUserName
 * whether that field holds user ids, and transformResults reads this to turn the ids into user
 * names, so buildQuery must run on the same instance first. getData also answers a data layer that
 * lists the item's selectable fields, whose ids come back later in inpCustomField.
 */
package com.lorlarix.footprints.business.analytics.reports;

import com.lorlarix.footprints.analytics.pojo.Report;
import com.lorlarix.footprints.analytics.pojo.ReportType;
import com.lorlarix.footprints.business.analytics.lifecycle.LifeCycleEvent;
import com.lorlarix.footprints.core.dataaccess.DynamicResultObject;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.usermanagement.UserUtils;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class StateOnevsStateTwoReportManager extends BaseReportManager {
	
	/**
	 * Names the template chunk that holds the base query; the two CUSTOM_FIELD chunks are spliced
	 * into it only when a custom field is chosen.
	 */
	private static final String REPORT_CHUNK = "STATE_1_VS_STATE_2"; 
	
	private static final String CUSTOM_FIELD_TOKEN = "___CUSTOM_FIELD___";
	private static final String CUSTOM_FIELD_GROUP_BY_TOKEN = "___CUSTOM_FIELD_GROUP_BY___";
	private static final String CUSTOM_FIELD_NAME_TOKEN = "___CUSTOM_FIELD_NAME___";
	
	private static final String CUSTOM_FIELD_CHUNK = "CUSTOM_FIELD";
	private static final String CUSTOM_FIELD_GROUP_BY_CHUNK = "CUSTOM_FIELD_GROUP_BY";
	
	private static final String STATE_ONE_PARAM_TOKEN = "___STATE_ONE_PARAM___";
	private static final String STATE_TWO_PARAM_TOKEN = "___STATE_TWO_PARAM___";
	private static final String PRIORITY_FIELD_TOKEN = "___PRIORITY_FIELD___";
	
	private static final String STATE_ONE_PARAM_NAME = "inpStateOne";
	private static final String STATE_TWO_PARAM_NAME = "inpStateTwo";
	private static final String CUSTOM_FIELD_PARAM_NAME = "inpCustomField";
	
	private static final String CUSTOM_FIELDS_DATALAYER_ID = "dlCustomFields";
	private static final String CUSTOM_FIELDS_DATALAYER_ROW = "<Element Id='%s' InternalName='%s' ExternalName='%s' />";
	/**
	 * Appended to a field's display name when it equals one of the captions below, e.g. Time
	 * becomes Time_2.
	 */
	private static final String EXISTS_FIELD_PREFIX = "_2";

	private static final String ASSIGNEE_FIELD_CAPTION = "Assignee";
	private static final String TIME_FIELD_CAPTION = "Time";
	private static final String PRIOITY_FIELD_CAPTION = "Priority";
	
	private static final String ITEM_TABLE_PREFIX = "p.";
	
	/**
	 * Set to true by replaceCustomField when the chosen field is a created-by or updated-by field;
	 * transformResults then maps the custom_field column from user ids to names. It is kept on the
	 * instance, so it also applies to later calls on that instance.
	 */
	private boolean _customFieldIsUserName;
	
	public StateOnevsStateTwoReportManager(ReportType reportType) {
		super(reportType);
	}


	@Override 
	String buildQuery(Report report) {
		// A step that cannot find its field returns an empty string, and later replace calls on an
		// empty string keep it empty, so the whole query comes out empty; replaceStates still
		// parses both state parameters in that case.
		String sql = getChunk(REPORT_CHUNK);
		sql = replaceSavedSearchSql(sql, report);
		sql = replaceSchemaAndItemName(sql, report);
		sql = replaceAssignee(sql, report);
		sql = replaceItemDefnId(sql, report);
		sql = replacePriorityField(sql, report);
		sql = replaceStates(sql, report);
		sql = replaceCustomField(sql, report);
		
		return sql;
	}

	
	@Override
	boolean isRequiredParamProvided(Report report) {
		// The custom field parameter is optional and is not checked here; only the two states are
		// required.
		if (report == null || report.getReportParameters() == null || report.getWorkspaceItemId() == null) {
			return false;
		}
		
		String stateOne = report.getReportParameters().get(STATE_ONE_PARAM_NAME);
		String stateTwo = report.getReportParameters().get(STATE_TWO_PARAM_NAME);

		
		if (StringUtils.isBlank(stateOne) || StringUtils.isBlank(stateTwo)) {
			return false;
		}
		
		return true;
 
	}
	
	
	@Override
	public String getData(Report report, Map<String, String> pluginParameters) throws Exception {
		String result = "<rdData/>";
		
		// Only the dlCustomFields layer is answered here and any other layer id goes to the base
		// class; without a report or a workspace item id the empty rdData element is returned.
		if (CUSTOM_FIELDS_DATALAYER_ID.equals(pluginParameters.get("DataLayerId"))) {
			if (report != null && report.getWorkspaceItemId() != null) {
				result = buildCustomFields(report.getWorkspaceItemId());
			}
		} else {
			result = super.getData(report, pluginParameters);
		}
		
		return result;
	}
	
	
	private String buildCustomFields(Long workspaceItemId) {
		Set<FieldDefinitionVersion> fields = getAnalyticsServicesHelper().getFieldPickerHelper().getItemFields(workspaceItemId);
		
		StringBuilder result = new StringBuilder("<rdData>");
		
		for (FieldDefinitionVersion field : fields) {
			
			// Priority-role fields and assignment-type fields are not offered; every other field
			// gets one Element row.
			if (field.getFieldRole() != FieldRole.PRIORITY && field.getFieldType() != FieldType.ASSIGNMENTFIELD) {
				String fieldName = field.getExternalName();
				
				// Suffix names that clash with the report's own columns
				if (PRIOITY_FIELD_CAPTION.equals(field.getExternalName()) || TIME_FIELD_CAPTION.equals(field.getExternalName()) || ASSIGNEE_FIELD_CAPTION.equals(field.getExternalName())) {
					fieldName += EXISTS_FIELD_PREFIX;
				}
				
				// The id written is the definition id, which replaceCustomField later parses from
				// inpCustomField to look the field up.
				result.append(String.format(CUSTOM_FIELDS_DATALAYER_ROW, field.getDefinition().getId(), StringEscapeUtils.escapeXml11(field.getInternalName()), StringEscapeUtils.escapeXml11(fieldName)));
			}
		}
		
		result.append("</rdData>");
		
		return result.toString();
	}
	
	
	private String replaceStates(String sql, Report report) {
		String result = replaceState(STATE_ONE_PARAM_NAME, STATE_ONE_PARAM_TOKEN, sql, report);
		result = replaceState(STATE_TWO_PARAM_NAME, STATE_TWO_PARAM_TOKEN, result, report);
		return result;
	}
	

	
	private String replaceState(String stateName, String stateParamToken, String sql, Report report) {
		String state = report.getReportParameters().get(stateName);
		// The parameter holds a numeric lifecycle event id: for example "3" is looked up with
		// getById(3), and its toString text goes into the SQL. A non-numeric value throws
		// NumberFormatException.
		LifeCycleEvent event = LifeCycleEvent.getById(Integer.valueOf(state));
		return sql.replace(stateParamToken, event.toString());
	}
	
	
	private String replaceCustomField(String sql, Report report) {
		String result;
		
		String customFieldId = report.getReportParameters().get(CUSTOM_FIELD_PARAM_NAME);
		
		// With no custom field, both placeholders are removed, so the query gets no extra column
		// or grouping.
		if (StringUtils.isBlank(customFieldId)) { 
			result = sql.replace(CUSTOM_FIELD_TOKEN, "").replace(CUSTOM_FIELD_GROUP_BY_TOKEN, "");
		} else {
			// Parses the parameter as a definition id; a non-numeric value throws
			// NumberFormatException.
			FieldDefinitionVersion field = (FieldDefinitionVersion) getAnalyticsServicesHelper().getActiveDefinitionVersionByDefinitionIdFromCache(Long.parseLong(customFieldId));
			
			if (field == null) {
				LOG.error("Report: {0}, ID: {1}, Name: {2}. Failed to load referenced field with id {3} because it does not exist. It may have been deleted.", 
						new Object[] {getClass(), report.getId().toString(), report.getName(), customFieldId });
				// This is the last step of buildQuery, so the empty string becomes the query.
				return "";
			}
			
			FieldRole fieldRole = field.getFieldRole();
			// Created-by and updated-by columns hold user ids, which transformResults converts to
			// names.
			if (fieldRole != null && (fieldRole == FieldRole.ATTRIBUTE_CREATED_BY || fieldRole == FieldRole.ATTRIBUTE_UPDATED_BY)) {
				_customFieldIsUserName = true;
			}
			 
			// The name token is replaced after both chunks are inserted, so occurrences inside the
			// chunks are filled too; e.g. internal name cf_7 becomes p.cf_7.
			result = sql.replace(CUSTOM_FIELD_TOKEN, getChunk(CUSTOM_FIELD_CHUNK)).replace(CUSTOM_FIELD_GROUP_BY_TOKEN, getChunk(CUSTOM_FIELD_GROUP_BY_CHUNK)).replace(CUSTOM_FIELD_NAME_TOKEN, ITEM_TABLE_PREFIX + field.getInternalName());
		}
		
		return result;
	}
	
	
	private String replacePriorityField(String sql, Report report) {
		String result;
		String priorityField = StringUtils.EMPTY;
		
		Set<FieldDefinitionVersion> fields = getAnalyticsServicesHelper().getFieldPickerHelper().getItemFields(report.getWorkspaceItemId());
		// If no item fields are loaded, the query is abandoned and an empty string is returned.
		if (fields.isEmpty()) {
			LOG.error("Report: {0}, ID: {1}, Name: {2}. Failed to load referenced fields because they do not exist. They or their containing item may have been deleted.", 
					new Object[] {getClass(), report.getId().toString(), report.getName() });
			return "";
		}

		for (FieldDefinitionVersion field : fields) {
			
			// Uses the first priority-role field in the set's iteration order, taking its external
			// name lowercased and prefixed, e.g. Priority becomes p.priority.
			if (field.getFieldRole() == FieldRole.PRIORITY) {
				priorityField = ITEM_TABLE_PREFIX + field.getExternalName().toLowerCase();
				break;
			}
		}
		
		if (StringUtils.isNotBlank(priorityField)) {
			result = sql.replace(PRIORITY_FIELD_TOKEN, priorityField);
		} else {
			LOG.error("Report: {0}, ID: {1}, Name: {2}. Failed to load priority field because it does not exist. It may have been deleted.", 
					new Object[] {getClass(), report.getId().toString(), report.getName()});
			return "";
		}
		
		return result;
	}
	
	
	@Override
	String transformResults(DynamicResultObject results, Report report) {

		NopUtils.unused(report);
		
		String result = "<rdData>";

		String[] columnNames = results.getColumnTitles();

		List<String> elements = new ArrayList<String>();
		StringBuilder element;
		Object[] row;

		// Each row becomes one Element whose attributes are named after the lowercased column
		// titles; with no rows the result is an empty rdData pair.
		for (int i = 0; i < results.getRowsData().size(); i++) {
			row = results.getRowsData().get(i);
			element = new StringBuilder("<Element ");
			
			for (int j = 0; j < row.length; j++) {
				
				// A null cell is left out, so its attribute is missing from the Element rather
				// than set to an empty value.
				if (row[j] == null) {
					continue;
				}
				
				String columnData = row[j].toString();
				
				if (_customFieldIsUserName && columnNames[j].equals("custom_field")) {
					columnData = UserUtils.getAnyUserNameByIdUnsecured(Long.parseLong(columnData)); // Don't check display/edit privilege on user
				}
				
				// Parsing as HTML and taking the text strips tags and decodes entities before the
				// value is escaped again below. For example, <b>A &amp; B</b> becomes A & B and is
				// written as A &amp; B.
				Document tempDoc = Jsoup.parse(columnData);
				columnData = tempDoc.text();
				
				element.append(StringUtils.lowerCase(columnNames[j])).append("=\"").append(StringEscapeUtils.escapeXml11(columnData)).append("\" ");
			}

			element.append("/>");
			elements.add(element.toString());
		}

		result += StringUtils.join(elements, "");
		result += "</rdData>";

		return result;
	}


}
