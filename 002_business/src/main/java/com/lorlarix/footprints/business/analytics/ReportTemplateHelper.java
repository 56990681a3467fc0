/*
 * Converts the analytics reports attached to a container definition to and from a portable XML
 * form, and re-creates them on import. On export, the reports of each item in the container become
 * report elements under a reports root. Search parameters go from numeric search IDs to GUIDs,
 * definition parameters from definition IDs to GUIDs, and SuperElement column references from c_
 * plus ID to c_ plus GUID. On import, from such XML or from ReportDO objects, the reverse mapping
 * runs through guidsReplaceMap (old GUID to new GUID) and the imported search queries. Each report
 * is then stamped with the current user and time, given a unique name and saved through
 * ReportsManagementService. The report type's parameter definitions decide which conversion each
 * parameter gets.
 */
package com.lorlarix.footprints.business.analytics;

import com.lorlarix.footprints.business.container.ContainerServiceErrorCode;
import com.lorlarix.footprints.business.container.ContainerServiceException;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.definition.DefinitionDocumentUtils;
import com.lorlarix.footprints.core.dataaccess.dao.DefinitionVersionDao;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.analytics.ReportConfigurationDO;
import com.lorlarix.footprints.core.domain.business.analytics.ReportDO;
import com.lorlarix.footprints.core.domain.business.analytics.ReportGroupDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.analytics.ReportParameterDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.analytics.ReportTypeDefinitionVersion;
import com.lorlarix.footprints.core.search.query.SearchQuery;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.XmlUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Component
public class ReportTemplateHelper {

	private static final Log LOG = LogFactory.getLog();

	private static final String REPORT_TYPE_ATTR = "reportType";

	private static final String REPORT_GROUP_ATTR = "reportGroup";

	private static final String REPORT_NAME_ATTR = "name";

	private static final String REPORT_COMMENT_ATTR = "comment";

	private static final String PARAMETER_NODE_TAG = "parameter";

	private static final String PARAMETER_NAME_ATTR = "name";

	/**
	 * Configuration entry that carries the report name; it is kept equal to the report name
	 * whenever a suffix is added on import.
	 */
	private static final String REPORT_NAME_PARAMETER_NAME = "inpName";

	/**
	 * Parameter whose value embeds column references; it is converted only when the report type
	 * does not mark it SEARCH or DEFINITION.
	 */
	private static final String SUPER_ELEMENT_PARAM_NAME = "SuperElement";

	private static final String TEMPLATE_TYPE_DEFINITION = "DEFINITION";

	private static final String TEMPLATE_TYPE_SEARCH = "SEARCH";

	/**
	 * Lowercase hex only, so a GUID written in uppercase is treated as an ordinary token and
	 * passed through unchanged.
	 */
	private static final String GUID_REGEXP = "[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}";

	private static final String SUPER_ELEMENT_COLUMN_PREFIX = "c_";
	
	/**
	 * The match includes the leading double quote, e.g. "c_42 with its quote, so a c_ not preceded
	 * by a quote is not touched on export.
	 */
	private static final String SUPER_ELEMENT_COLUMN_WITH_ID_REGEXP = "\"" + SUPER_ELEMENT_COLUMN_PREFIX + "\\d+";
	
	/**
	 * No leading quote here, so on import c_ followed by a GUID is matched wherever it appears.
	 */
	private static final String SUPER_ELEMENT_COLUMN_WITH_GUID_REGEXP = SUPER_ELEMENT_COLUMN_PREFIX + GUID_REGEXP;

	@Autowired
	private ReportsManagementService _reportsManagementService;

	@Autowired
	private ContainerDefinitionService _containerDefinitionService;

	@Autowired
	private DefinitionVersionDao _definitionVersionDao;

	@Autowired
	private SystemTimeService _systemTimeService;

	/**
	 * Returns the reports root element rather than the document. Reports whose search parameter
	 * cannot be mapped are left out, because buildReportNode returns null for them; with a null
	 * searchIdToGuid every report that has a non-empty search-typed parameter is left out.
	 */
	public Node buildReportTemplateForContainer(ContainerDefinitionVersion container, Map<Long, String> searchIdToGuid) {
		List<ReportDO> reports = getContainerReports(container);

		Document reportsXml = XmlUtils.createDocumentWithRoot("reports");
		for (ReportDO report: reports) {
			Node reportNode = buildReportNode(report, reportsXml, searchIdToGuid);
			if (reportNode != null) {
				reportsXml.getFirstChild().appendChild(reportNode);
			}
		}
		return reportsXml.getFirstChild();
	}

	/**
	 * Walks every reports element in the template and its direct report children in document
	 * order. Each report is mapped, stamped, renamed if needed and saved before the next one is
	 * read, and the saved instances are returned.
	 */
	public List<ReportDO> buildReportsFromTemplate(Document template, Map<String, String> guidsReplaceMap, Iterable<SearchQuery> importedQueries) {
		List<ReportDO> reports = new ArrayList<ReportDO>();
		Map<String, Long> searchGuidToId = buildSearchGuidToId(importedQueries);
		NodeList parentNodeList = template.getElementsByTagName("reports");
		if (DefinitionDocumentUtils.nodeListExists(parentNodeList)) {
			int listLength = parentNodeList.getLength();
			for (int i=0; i<listLength; i++) {
				NodeList reportNodeList = parentNodeList.item(i).getChildNodes();
				if (DefinitionDocumentUtils.nodeListExists(reportNodeList)) {
					for (int j=0; j<reportNodeList.getLength(); j++) {
						Node reportNode = reportNodeList.item(j);
						if ("report".equals(reportNode.getNodeName())) {
							ReportDO report = buildReportFromNode(reportNode, guidsReplaceMap, searchGuidToId);
							// override report creation date by actual date and time
							setReportAttributes(report);
							// set appropriate report name for case if with such name already exists in database
							String baseName = report.getName();
							// The suffix is always appended to the base name, not to the last
							// candidate: if "Sales" exists for this type, it tries "Sales (2)",
							// then "Sales (3)", and so on, querying the service once per attempt.
							int suffix = 2;
							List<ReportDO> existingReportDOs = _reportsManagementService.getReportByNameAndType(report.getName(), report.getReportType());
							while (existingReportDOs.size() > 0) {
								String newName = baseName + " (" + suffix + ")";
								report.setName(newName);
								// Only the first inpName entry is updated, so the stored parameter
								// and the report name stay the same.
								for (ReportConfigurationDO conf : report.getReportConfigurations()) {
									if (conf.getName().equals(REPORT_NAME_PARAMETER_NAME)) {
										conf.setValue(newName);
										break;
									}
								}
								suffix++;
								existingReportDOs = _reportsManagementService.getReportByNameAndType(report.getName(), report.getReportType());
							}
							// The instance returned by saveReport is the one collected, so callers
							// get the saved state.
							report = _reportsManagementService.saveReport(report);
							reports.add(report);
						}
					}
				}
			}
		}
		return reports;
	}

	/**
	 * Same stamping, renaming and saving as the XML path, but starting from reports already in
	 * memory; a null or empty collection gives an empty list.
	 */
	public List<ReportDO> buildReports(Map<String, String> guidsReplaceMap, Iterable<SearchQuery> importedQueries, Collection<ReportDO> originalReports) {
		List<ReportDO> reports = new ArrayList<ReportDO>();
		Map<String, Long> searchGuidToId = buildSearchGuidToId(importedQueries);
		if (CollectionUtils.isNotEmpty(originalReports)) {
			for (ReportDO originalReport : originalReports) {
				ReportDO report = buildReportFromOriginal(originalReport, guidsReplaceMap, searchGuidToId);
				// override report creation date by actual date and time
				setReportAttributes(report);
				// set appropriate report name for case if with such name already exists in database
				String baseName = report.getName();
				int suffix = 2;
				List<ReportDO> existingReportDOs = _reportsManagementService.getReportByNameAndType(report.getName(), report.getReportType());
				while (existingReportDOs.size() > 0) {
					String newName = baseName + " (" + suffix + ")";
					report.setName(newName);
					for (ReportConfigurationDO conf : report.getReportConfigurations()) {
						if (conf.getName().equals(REPORT_NAME_PARAMETER_NAME)) {
							conf.setValue(newName);
							break;
						}
					}
					suffix++;
					existingReportDOs = _reportsManagementService.getReportByNameAndType(report.getName(), report.getReportType());
				}
				report = _reportsManagementService.saveReport(report);
				reports.add(report);
			}
		}
		return reports;
	}

	/**
	 * Copies name, comment, group ID and type ID unchanged, so the group and type are assumed to
	 * exist under the same IDs. Each configuration is a new object linked to the new report, and
	 * keeps the original value type code instead of the fixed 'T' used by the XML path.
	 */
	private ReportDO buildReportFromOriginal(ReportDO originalReport, Map<String, String> guidsReplaceMap, Map<String, Long> searchGuidToId) {
		ReportDO report = new ReportDO();
		report.setName(originalReport.getName());
		report.setComment(originalReport.getComment());
		report.setReportGroup(originalReport.getReportGroup());
		report.setReportType(originalReport.getReportType());

		ReportTypeDefinitionVersion type = _reportsManagementService.getReportTypeById(originalReport.getReportType());
		Map<String, ReportParameterDefinitionVersion> parametersByName = type.getParameters();

		report.setReportConfigurations(new HashSet<ReportConfigurationDO>());
		for (ReportConfigurationDO reportConfigurationDO : originalReport.getReportConfigurations()) {
			String name = reportConfigurationDO.getName();
			ReportConfigurationDO conf = new ReportConfigurationDO();
			conf.setReport(report);
			conf.setName(name);
			conf.setValueTypeCode(reportConfigurationDO.getValueTypeCode());
			String value = reportConfigurationDO.getValue().toString();
			
			ReportParameterDefinitionVersion parameterType = parametersByName.get(name);
			if ((parameterType != null) && TEMPLATE_TYPE_SEARCH.equals(parameterType.getTemplateType())) {
				// The stored value is the old search GUID: it is mapped to the new GUID, then to
				// the ID of the imported query. If either lookup misses, the value becomes empty
				// and a warning is logged, but the report is still built.
				String searchNewGuid = guidsReplaceMap.get(value);
				Long searchId = searchGuidToId.get(searchNewGuid);
				if (searchId != null) {
					value = String.valueOf(searchId);
				} else {
					LOG.warn("Cannot find search ID by GUID=" + searchNewGuid);
					value = StringUtils.EMPTY;
				}
			} else if ((parameterType != null) && TEMPLATE_TYPE_DEFINITION.equals(parameterType.getTemplateType())) {
				value = replaceDefnGuidWithId(value, guidsReplaceMap);
			} else if (name.equals(SUPER_ELEMENT_PARAM_NAME)) {
				value = replaceDefnGuidWithIdInSuperElementContent(value, guidsReplaceMap);
			}

			conf.setValue(value);
			report.getReportConfigurations().add(conf);
		}
		return report;
	}

	/**
	 * Parses only: no GUID translation, no user or time stamps and no saving, so parameter values
	 * keep the GUIDs written in the XML.
	 */
	public List<ReportDO> extractReportsFromTemplate(Document template) {
		List<ReportDO> reports = new ArrayList<ReportDO>();
		NodeList parentNodeList = template.getElementsByTagName("reports");
		if (DefinitionDocumentUtils.nodeListExists(parentNodeList)) {
			int listLength = parentNodeList.getLength();
			for (int i=0; i<listLength; i++) {
				NodeList reportNodeList = parentNodeList.item(i).getChildNodes();
				if (DefinitionDocumentUtils.nodeListExists(reportNodeList)) {
					for (int j=0; j<reportNodeList.getLength(); j++) {
						Node reportNode = reportNodeList.item(j);
						if ("report".equals(reportNode.getNodeName())) {
							ReportDO report = buildReportFromNode(reportNode);
							reports.add(report);
						}
					}
				}
			}
		}
		return reports;
	}

	/**
	 * Returns null to tell the caller to omit the whole report. Any exception, including a failed
	 * lookup or a non-numeric search ID, is wrapped as UNABLE_TO_EXPORT_REPORT with the report
	 * name.
	 */
	private Node buildReportNode(ReportDO report, Document reportsXml, Map<Long, String> searchIdToGuid) {
		try {
			Element reportNode = reportsXml.createElement("report");
			reportNode.setAttribute(REPORT_NAME_ATTR, report.getName());
			reportNode.setAttribute(REPORT_COMMENT_ATTR, report.getComment());

			ReportGroupDefinitionVersion group = _reportsManagementService.getReportGroupById(report.getReportGroup());
			// Group and type are written by analytics name; the import path looks them up again by
			// name.
			reportNode.setAttribute(REPORT_GROUP_ATTR, group.getAnalyticsName());

			ReportTypeDefinitionVersion type = _reportsManagementService.getReportTypeById(report.getReportType());
			reportNode.setAttribute(REPORT_TYPE_ATTR, type.getAnalyticsName());

			Map<String, ReportParameterDefinitionVersion> parametersByName = type.getParameters();

			for (ReportConfigurationDO conf : report.getReportConfigurations()) {
				// Entries with a null or empty value or name are not written, so they will be
				// absent from reports rebuilt from this XML.
				if ((conf.getValue() == null) || StringUtils.isEmpty(conf.getValue().toString()) || StringUtils.isEmpty(conf.getName())) {
					continue;
				}
				String name = conf.getName();
				String value = conf.getValue().toString();
				ReportParameterDefinitionVersion parameter = parametersByName.get(name);
				if ((parameter != null) && TEMPLATE_TYPE_SEARCH.equals(parameter.getTemplateType())) {
					// Example: value "17" with a map holding 17 gives that search's GUID. A
					// missing key or a null map gives null.
					value = replaceSearchIdWithGuid(value, searchIdToGuid);
					if (value == null) {
						return null;
					}
				} else if ((parameter != null) && TEMPLATE_TYPE_DEFINITION.equals(parameter.getTemplateType())) {
					value = replaceDefnIdWithGuid(value);
				} else if (name.equals(SUPER_ELEMENT_PARAM_NAME)) {
					value = replaceDefnIdWithGuidInSuperElementContent(value);
				}

				Element parameterNode = reportsXml.createElement(PARAMETER_NODE_TAG);
				parameterNode.setAttribute(PARAMETER_NAME_ATTR, name);
				parameterNode.setTextContent(value);

				reportNode.appendChild(parameterNode);
			}
			return reportNode;
		} catch (Throwable th) {
			throw new ContainerServiceException(ContainerServiceErrorCode.UNABLE_TO_EXPORT_REPORT, new Object[] { report.getName() }, th);
		}
	}

	/**
	 * Reports are fetched by the definition ID of each item definition in the container; a null
	 * list from the service is skipped.
	 */
	private List<ReportDO> getContainerReports(ContainerDefinitionVersion container) {
		List<ReportDO> reports = new ArrayList<ReportDO>();
		Collection<ItemDefinitionVersion> items = container.findItemDefinitionVersions();
		for (ItemDefinitionVersion item : items) {
			List<ReportDO> itemReports = _reportsManagementService.getReportsByItemId(item.getDefinition().getId());
			if (itemReports != null) {
				reports.addAll(itemReports);
			}
		}
		return reports;
	}

	private String replaceSearchIdWithGuid(String value, Map<Long, String> searchIdToGuidMap) {
		if (searchIdToGuidMap == null) {
			return null;
		}
		long searchId = Long.parseLong(value);
		return searchIdToGuidMap.get(searchId);
	}

	/**
	 * Example: "12,,abc,99" where 12 has an active version and 99 has none gives "<guid of
	 * 12>,abc". Empty tokens are skipped, numeric tokens become GUIDs, and anything else passes
	 * through. IDs without an active version are dropped and logged.
	 */
	private String replaceDefnIdWithGuid(String value) {
		List<String> guids = new ArrayList<String>();
		String [] ids = value.split(",");
		for (String id : ids) {
			if (StringUtils.isNotEmpty(id)) {
				if (id.matches("^\\d+$")) {
					DefinitionVersion definitionVersion = _containerDefinitionService.findActiveVersionByDefinitionId(Long.parseLong(id));
					if (definitionVersion != null) {
						String guid = definitionVersion.getDefinitionGuid();
						guids.add(guid);
					} else {
						LOG.error("Active Definition Version was not found for definitionId={0}", id);
					}
				} else {
					guids.add(id);
				}
			}
		}
		return StringUtils.join(guids, ",");
	}

	/**
	 * The matcher runs over the original value while replacements go into a separate copy, so
	 * rewriting does not disturb the search. An ID without an active version keeps its numeric
	 * reference and is logged.
	 */
	private String replaceDefnIdWithGuidInSuperElementContent(String value){
		String fixedValue = value;
		// looks for Super Element fields with IDs
		Pattern fieldPattern = Pattern.compile(SUPER_ELEMENT_COLUMN_WITH_ID_REGEXP);
		Matcher m = fieldPattern.matcher(value);
		// replace field IDs with GUIDs
		while (m.find()) {
			// Splitting on the underscore leaves the digits after c_, e.g. "c_42 (with its quote)
			// gives "42".
			String fieldId = m.group().split("_")[1];
			DefinitionVersion field = _containerDefinitionService.findActiveVersionByDefinitionId(Long.parseLong(fieldId));
			if (field != null) {
				String fieldGuid = field.getDefinitionGuid();
				// m.group() is matched literally and only where no digit, hex letter or hyphen
				// follows, so a shorter ID never matches the start of a longer one or of a GUID
				// already put in. The leading quote is kept.
				fixedValue = fixedValue.replaceAll(Pattern.quote(m.group()) + "(?![\\da-f-])", "\"" + SUPER_ELEMENT_COLUMN_PREFIX + fieldGuid);
			} else {
				LOG.error("Field Active Definition Version was not found for definitionId={0}", fieldId);
			}
		}
		return fixedValue;
	}
	
	/**
	 * Group and type are resolved by name to their definition IDs. Every parameter element becomes
	 * a text-typed configuration holding its raw text.
	 */
	private ReportDO buildReportFromNode(Node reportNode) {
		ReportDO report = new ReportDO();

		Element reportElem = (Element) reportNode;
		report.setName(reportElem.getAttribute(REPORT_NAME_ATTR));
		report.setComment(reportElem.getAttribute(REPORT_COMMENT_ATTR));

		ReportGroupDefinitionVersion group = _reportsManagementService.getReportGroupByName(reportElem.getAttribute(REPORT_GROUP_ATTR));
		report.setReportGroup(group.getDefinition().getId());

		ReportTypeDefinitionVersion type = _reportsManagementService.getReportTypeByName(reportElem.getAttribute(REPORT_TYPE_ATTR));
		report.setReportType(type.getDefinition().getId());

		report.setReportConfigurations(new HashSet<ReportConfigurationDO>());
		for (int i=0; i<reportNode.getChildNodes().getLength(); i++) {
			if (PARAMETER_NODE_TAG.equals(reportNode.getChildNodes().item(i).getNodeName())) {
				Element param = (Element) reportNode.getChildNodes().item(i);

				ReportConfigurationDO conf = new ReportConfigurationDO();
				String name = param.getAttribute(PARAMETER_NAME_ATTR);
				conf.setReport(report);
				conf.setName(name);
				conf.setValueTypeCode('T');

				String value = param.getTextContent();
				conf.setValue(value);

				report.getReportConfigurations().add(conf);
			}
		}
		return report;
	}

	/**
	 * Same parsing as the single-argument version, but each parameter value is mapped from the
	 * template's GUIDs back to IDs in this system.
	 */
	private ReportDO buildReportFromNode(Node reportNode, Map<String, String> guidsReplaceMap, Map<String, Long> searchGuidToId) {
		ReportDO report = new ReportDO();

		Element reportElem = (Element) reportNode;
		report.setName(reportElem.getAttribute(REPORT_NAME_ATTR));
		report.setComment(reportElem.getAttribute(REPORT_COMMENT_ATTR));

		ReportGroupDefinitionVersion group = _reportsManagementService.getReportGroupByName(reportElem.getAttribute(REPORT_GROUP_ATTR));
		report.setReportGroup(group.getDefinition().getId());

		ReportTypeDefinitionVersion type = _reportsManagementService.getReportTypeByName(reportElem.getAttribute(REPORT_TYPE_ATTR));
		report.setReportType(type.getDefinition().getId());

		// Looked up by parameter name to choose the conversion; names unknown to the type fall
		// through to the SuperElement check or keep their text.
		Map<String, ReportParameterDefinitionVersion> parametersByName = type.getParameters();

		report.setReportConfigurations(new HashSet<ReportConfigurationDO>());
		for (int i=0; i<reportNode.getChildNodes().getLength(); i++) {
			if (PARAMETER_NODE_TAG.equals(reportNode.getChildNodes().item(i).getNodeName())) {
				Element param = (Element) reportNode.getChildNodes().item(i);

				ReportConfigurationDO conf = new ReportConfigurationDO();
				String name = param.getAttribute(PARAMETER_NAME_ATTR);
				conf.setReport(report);
				conf.setName(name);
				// Values read from XML are always stored with text type code 'T'.
				conf.setValueTypeCode('T');

				String value = param.getTextContent();
				ReportParameterDefinitionVersion parameterType = parametersByName.get(name);
				if ((parameterType != null) && TEMPLATE_TYPE_SEARCH.equals(parameterType.getTemplateType())) {
					String searchNewGuid = guidsReplaceMap.get(value);
					Long searchId = searchGuidToId.get(searchNewGuid);
					if (searchId != null) {
						value = String.valueOf(searchId);
					} else {
						LOG.warn("Cannot find search ID by GUID=" + searchNewGuid);
						value = StringUtils.EMPTY;
					}
				} else if ((parameterType != null) && TEMPLATE_TYPE_DEFINITION.equals(parameterType.getTemplateType())) {
					value = replaceDefnGuidWithId(value, guidsReplaceMap);
				} else if (name.equals(SUPER_ELEMENT_PARAM_NAME)) {
					value = replaceDefnGuidWithIdInSuperElementContent(value, guidsReplaceMap);
				} else {
					value = param.getTextContent();
				}
				conf.setValue(value);

				report.getReportConfigurations().add(conf);
			}
		}
		return report;
	}

	/**
	 * StringUtils.split drops empty tokens. Each GUID token is mapped to its new GUID and then to
	 * a definition ID; tokens that cannot be resolved are dropped without a log, and non-GUID
	 * tokens are kept. Example: "g1,5", where g1 maps to a GUID whose definition ID is 30, gives
	 * "30,5".
	 */
	private String replaceDefnGuidWithId(String value, Map<String, String> guidsReplaceMap) {
		List<String> ids = new ArrayList<String>();
		String [] guids = StringUtils.split(value, ',');
		for (String guid : guids) {
			if (guid.matches(GUID_REGEXP)) {
				String newGuid = guidsReplaceMap.get(guid);
				Long defnId = getDefnIdByGuid(newGuid);
				if (defnId != null) {
					ids.add(defnId.toString());
				}
			} else {
				ids.add(guid);
			}
		}
		return StringUtils.join(ids, ',');
	}

	/**
	 * Like the export counterpart, it scans the original and rewrites a copy. A GUID that cannot
	 * be resolved leaves its c_ reference unchanged, and nothing is logged.
	 */
	private String replaceDefnGuidWithIdInSuperElementContent(String value, Map<String, String> guidsReplaceMap){
		String fixedValue = value;
		// looks for Super Element fields with GUIDs
		Pattern fieldPattern = Pattern.compile(SUPER_ELEMENT_COLUMN_WITH_GUID_REGEXP);
		Matcher m = fieldPattern.matcher(value);
		// replace field GUIDs with IDs
		while (m.find()) {
			// The GUID itself contains only hyphens, so the second part after splitting on the
			// underscore is the whole GUID.
			String guid = m.group().split("_")[1];
			String newGuid = guidsReplaceMap.get(guid);
			Long fieldId = getDefnIdByGuid(newGuid);
			if (fieldId != null) {
				fixedValue = fixedValue.replaceAll(m.group(), SUPER_ELEMENT_COLUMN_PREFIX + fieldId.toString());
			}
		}
		return fixedValue;
	}

	/**
	 * If two imported queries share a GUID, the later one's ID wins.
	 */
	private Map<String, Long> buildSearchGuidToId(Iterable<SearchQuery> importedQueries) {
		Map<String, Long> searchGuidToId = new HashMap<String, Long>();
		for (SearchQuery query : importedQueries) {
			searchGuidToId.put(query.getGuid(), query.getId());
		}
		return searchGuidToId;
	}

	/**
	 * The definition ID is taken from the first version the DAO returns; an empty or null result
	 * gives null, which callers treat as not found.
	 */
	private Long getDefnIdByGuid(String guid) {
		List<DefinitionVersion> definitionVersions = _definitionVersionDao.findByDefinitionGuid(guid);
		if ((definitionVersions != null) && (definitionVersions.size() > 0)) {
			return definitionVersions.get(0).getDefinition().getId();
		}
		return null;
	}

	/**
	 * Created and modified fields get the same user and the same UTC instant, so an imported
	 * report looks newly created rather than carrying the source system's values.
	 */
	private void setReportAttributes(ReportDO report) {
		// modified_by, created_by
		Long currentUser = SystemSessionContext.getUserIdOrComponentId();
		report.setCreatedBy(currentUser);
		report.setModifiedBy(currentUser);

		// created_on, modified_on
		Date now = _systemTimeService.getCurrentUtcDateTime().toDate();
		report.setCreatedOn(now);
		report.setModifiedOn(now);
	}
}
