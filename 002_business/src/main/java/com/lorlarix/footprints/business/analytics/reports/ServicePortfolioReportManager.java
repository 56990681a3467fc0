/*
 * Builds the SQL and report-definition pieces for a service level target report over ticket items,
 * and for its drill-through query. Both query paths start from a named SQL template chunk and
 * splice in further chunks. They then run a fixed series of token substitutions: selected ticket
 * fields, saved-search SQL, service level target IDs, target type, link type IDs, schema and table
 * names, and the item definition ID. getData serves the XML data layers used to pick a ticket
 * item, its fields and its service level targets, each as an <rdData> document. modifyDefinition
 * edits the report definition DOM, adding state drill links whose parameters (state, target name
 * and inpc_ field values) return as report parameters that buildDrillThroughQuery turns into WHERE
 * conditions.
 */
package com.lorlarix.footprints.business.analytics.reports;

import com.lorlarix.footprints.analytics.pojo.Report;
import com.lorlarix.footprints.analytics.pojo.ReportType;
import com.lorlarix.footprints.core.dataaccess.LogicalDataType;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Report manager for the service level report. Builds the report and drill-through queries
 * from the ticket item, its work target and its service level targets.
 */
public class ServicePortfolioReportManager extends AgBaseReportManager implements DrillThroughReport {
    /**
     * Names of SQL templates loaded with getChunk. The report query starts from SLM_REPORT and the
     * drill-through query from DRILL_THROUGH_BASE_METRIC; replaceChunks splices the four SLM_*
     * chunks into either one.
     */
    private static final String SLM_REPORT_CHUNK = "SLM_REPORT";
    private static final String SLM_FIELDS_CHUNK = "SLM_FIELDS";
    private static final String SLM_JOIN_CHUNK = "SLM_JOIN";
    private static final String SLM_WHERE_CONDITION_CHUNK = "SLM_WHERE_CONDITION";
    private static final String SLM_FIELDS_GROUP_BY_CHUNK = "SLM_FIELDS_GROUP_BY";
    private static final String DRILL_THROUGH_BASE_METRIC_CHUNK = "DRILL_THROUGH_BASE_METRIC";
    private static final String DRILL_STATE_CHUNK = "DRILL_STATE_CHUNK";
    private static final String DRILL_STATE_ON_HOLD_CHUNK = "DRILL_STATE_ON_HOLD_CHUNK";

    /**
     * Work target states. Each is both the inpState value of a drill link and the suffix of the
     * grid label ID the link is attached to, so Breached looks for Label ID agcBreached. Only
     * OnHold selects a different state chunk in the drill-through query.
     */
    private static final String STATE_ACHIEVED = "Achieved";
    private static final String STATE_BREACHED = "Breached";
    private static final String STATE_PENDING = "Pending";
    private static final String STATE_ON_HOLD = "OnHold";

    /**
     * PluginCallId value that makes modifyDefinition add the state drill links; the attribute
     * names below are the ones written onto the Action, Target and LinkParams elements.
     */
    private static final String ADD_STATE_DRILL_LINK = "addStateDrillLink";
    private static final String DRILL_LINK_TYPE_ATTR = "Type";
    private static final String DRILL_LINK_ID_ATTR = "ID";
    private static final String DRILL_LINK_REPORT_ATTR = "Report";
    private static final String DRILL_LINK_FRAME_ID_ATTR = "FrameID";
    private static final String DRILL_LINK_AG_RESET_ATTR = "rdAgReset";
    private static final String DRILL_LINK_REPORT_TYPE_ATTR = "ReportType";

    /**
     * Report parameter names read by this class. inpState and inpSltName are also written as drill
     * link parameters, so the drill-through request receives them back under the same names.
     */
    private static final String STATE_PARAM = "inpState";
    private static final String SLT_NAME_PARAM = "inpSltName";
    private static final String ORIGINAL_REPORT_TYPE_PARAM = "inpOriginalReportType";
    private static final String TARGET_TYPE_PARAM = "inpTargetType";
    private static final String SERVICE_LEVEL_TARGET_PARAM = "inpServiceLevelTarget";

    /**
     * DataLayerId values handled by getData, plus the TargetType request parameter and the column
     * names used on service level target items.
     */
    private static final String DATALAYER_SERVICE_LEVEL_TARGET = "dlServiceLevelTarget";
    private static final String DATALAYER_WORKSPACE_ITEMS = "dlWorkspaceItems";
    private static final String SERVICELEVEL_TARGET_NAME_COLUMN = "slt_name";
    private static final String SERVICELEVEL_TARGET_TYPE_COLUMN = "target_type";
    private static final String TARGET_TYPE_REQUEST_PARAM = "TargetType";
    /**
     * Target type as passed in parameters (RESPONSE, RESOLUTION) and the value stored on service
     * level target items that replaceTargetType maps it to.
     */
    private static final String RESPONSE_VALUE = "RESPONSE";
    private static final String RESOLUTOIN_VALUE = "RESOLUTION";
    private static final String RESPONSE_TARGET_TYPE = "responseTime";
    private static final String RESOLUTOIN_TARGET_TYPE = "resolutionTime";

    private static final String TARGET_TYPE_TOKEN = "___TARGET_TYPE___";

    private static final String SLT_IDS_TOKEN = "___SLT_IDS___";
    private static final String WT_SLT_LINK_TYPE_ID_TOKEN = "___WT_SLT_LINK_TYPE_ID___";
    private static final String TICKET_WT_LINK_TYPE_ID_TOKEN = "___TICKET_WT_LINK_TYPE_ID___";
    private static final String SERVICE_PORTFOLIO_SHEMA_NAME_TOKEN = "___SERVICE_PORTFOLIO_SHEMA_NAME___";
    private static final String SERVICE_LEVEL_TARGET_SHORT_NAME_TOKEN = "___SERVICE_LEVEL_TARGET_SHORT_NAME___";
    private static final String WORK_TARGET_SHORT_NAME_TOKEN = "___WORK_TARGET_SHORT_NAME___";
    private static final String SLM_FIELDS_TOKEN = "___SLM_FIELDS___";
    private static final String SLM_JOIN_TOKEN = "___SLM_JOIN___";
    private static final String SLM_WHERE_CONDITION_TOKEN = "___SLM_WHERE_CONDITION___";
    private static final String SLM_FIELDS_GROUP_BY_TOKEN = "___SLM_FIELDS_GROUP_BY___";
    private static final String ITEM_FIELDS_GROUP_BY_TOKEN = "___ITEM_FIELDS_GROUP_BY___";
    private static final String TITLE_FIELD_TOKEN = "___TITLE_FIELD___";
    private static final String STATE_FIELD_TOKEN = "___STATE_FIELD___";
    private static final String STATUS_FIELD_TOKEN = "___STATUS_FIELD___";

    private static final String CONTAINER_SUBTYPE = "WORKSPACE";
    /**
     * Alias of the ticket item table in the SQL templates. Selected columns and drill-through
     * conditions are qualified with it, and the assignment joins link to t.id.
     */
    private static final String FIELD_NAME_TABLE_PARAM = "t";
    /**
     * Drill-through parameter keys containing this are treated as field filters; addCustomFields
     * builds them as inp plus the c_<code> alias, which gives keys such as inpc_101.
     */
    private static final String CUSTOM_FIELD_CHAR_SEQUENCE = "inpc_";
    private static final String SLT_NAME_DATA_COLUMN = "slt_name";

    /**
     * One <rdData> row. The ID is formatted with %d, so it must be an integer type, and callers
     * XML-escape the name because it lands inside a single-quoted attribute.
     */
    private static final String GENERIC_ID_NAME_DATA_ROW = "<Element Id='%d' ExternalName='%s' />";
    /**
     * Drill-through filter templates over t.<internal name>. replaceCustomFields doubles quotes in
     * values before formatting, and the empty-string form also matches NULL for string and text
     * fields.
     */
    private static final String CUSTOM_FIELDS_WHERE_CONDITION_FORMAT = "and t.%s = '%s' ";
    private static final String CUSTOM_FIELDS_WHERE_LIKE_CONDITION_FORMAT = "and t.%s LIKE '%s' ";
    private static final String CUSTOM_FIELDS_WHERE_CONDITION_NULL_VALUE_FORMAT = "and t.%s is NULL ";
    private static final String CUSTOM_FIELDS_WHERE_CONDITION_EMPTY_STRING_FORMAT = "and (t.%s is NULL or t.%s = '') ";
    private static final String CUSTOM_FIELD_PARAM_DRILL_LINK_FORMAT = "inp%s";
    private static final String CUSTOM_FIELD_VALUE_DRILL_LINK_FORMAT = "@Data.%s~";

    /**
     * Finds the grid label for a state column by its ID, which is agc followed by the state name.
     */
    private static final String AG_STATE_COLUMN_XPATH_FORMAT = "//Label[@ID='agc%s']";

    /**
     * Resolves an assignment field to the assigned user's login, else the team name, else
     * 'unassigned'. Every %s is the field code, which names the au_ and tm_ aliases created by the
     * join template; the select form also aliases the result as c_<code>.
     */
    private static final String ASSIGNMENT_FIELD_GROUPBY_FORMAT = " CASE when au_%s.user_login is not NULL then au_%s.user_login\n" +
                    "when tm_%s.team_name is not NULL then tm_%s.team_name\n" +
                    "else 'unassigned' END ";

    private static final String ASSIGNMENT_FIELD_SELECT_FORMAT = " CASE when au_%s.user_login is not NULL then au_%s.user_login\n" +
                    "when tm_%s.team_name is not NULL then tm_%s.team_name\n" +
                    "else 'unassigned' END  as c_%s ";

    /**
     * Drill-through form of the same CASE, compared with a given value whose quotes are doubled
     * before formatting.
     */
    private static final String ASSIGNMENT_FIELD_DRILL_THROUGH_WHERE_CLAUSE = "and  CASE when au_%s.user_login is not NULL then au_%s.user_login\n" +
                    "when tm_%s.team_name is not NULL then tm_%s.team_name\n" +
                    "else 'unassigned' END  = '%s'";

    private static final String ASSIGNMENT_FIELDID_TOKEN = "___ASSIGNMENT_FIELD_ID___";

    /**
     * Left joins one field's assignment row to the item and then to its user and team. The token
     * becomes the field code, so field 42 gets aliases a_42, au_42 and tm_42, matching the CASE
     * templates. The joins reference t and d, which the surrounding query must define.
     */
    private static final String ASSIGNMENT_FIELD_JOIN_FORMAT = "      left join {h-schema}asgnmt a____ASSIGNMENT_FIELD_ID___ on a____ASSIGNMENT_FIELD_ID___.item_id = t.id" +
                    " and a____ASSIGNMENT_FIELD_ID___.item_defn_id = d.defn_id " +
                    "and a____ASSIGNMENT_FIELD_ID___.field_id = ___ASSIGNMENT_FIELD_ID___\n" +

                    "      left join {h-schema}app_user au____ASSIGNMENT_FIELD_ID___ " +
                    "on au____ASSIGNMENT_FIELD_ID___.app_user_id = a____ASSIGNMENT_FIELD_ID___.app_user_id\n" +

                    "      left join {h-schema}team tm____ASSIGNMENT_FIELD_ID___ " +
                    "on tm____ASSIGNMENT_FIELD_ID___.team_id = a____ASSIGNMENT_FIELD_ID___.team_id\n";

    /**
     * Added once per assignment field so that only assignment rows whose cc_email_addr is NULL are
     * kept.
     */
    private static final String ASSIGNMENT_FIELD_WHERE_FORMAT = "     and a____ASSIGNMENT_FIELD_ID___.cc_email_addr is NULL";

    private static final String ASSIGNMENT_FIELD_JOIN_TOKEN = "___ASSIGNMENT_FIELD_JOINS___";
    private static final String ASSIGNMENT_FIELD_WHERE_TOKEN = "___ASSIGNMENT_FIELD_WHERE_CLAUSE___";
    private static final String STATE_CONDITION_TOKEN = "___STATE_CONDITION___";
    private static final String CUSTOM_FIELDS_CONDITION_TOKEN = "___CUSTOM_FIELDS_CONDITION___";
    private static final String WORK_TARGET_STATE_TOKEN = "___WT_STATE___";
    private static final String SLT_NAME_TOKEN = "___SLT_NAME___";

    /**
     * Joins the container and item external names in the workspace item list, giving
     * Container.Item.
     */
    private static final String WORKSPACE_ITEM_SEPARATOR = ".";
    private static final String VARIABLE_TOKEN = "___VARIABLE_DEFINITIONS___";

    /**
     * XPath engine created once per manager and reused by every addDrillLink lookup.
     */
    private final XPathFactory _xPathFactory;
    private final XPath _xPath;


    public ServicePortfolioReportManager(ReportType reportType) {
        super(reportType);
        _xPathFactory = XPathFactory.newInstance();
        _xPath = _xPathFactory.newXPath();
    }

    /**
     * Fills the report template in a fixed order: selected fields, saved search, SLT IDs, target
     * type, link type IDs, schema and item names, then the item definition ID.
     */
    @Override
    String buildQuery(Report report) {
        List<String> selectedFields = getSelectedFields(report);
        Long itemId = report.getWorkspaceItemId();
        String sql = getChunk(SLM_REPORT_CHUNK);

        // Runs first because any token inside the spliced chunks is only filled by steps that run
        // after this one.
        sql = replaceChunks(sql);
        sql = replaceItemFields(sql, itemId, selectedFields);
        sql = replaceSavedSearchSql(sql, report);
        sql = replaceSltIds(sql, report);
        sql = replaceSltTargetType(sql, report);
        sql = replaceLinkTypeIds(sql);
        sql = replaceSchemaAndItemName(sql, report);
        sql = replaceItemDefnId(sql, report);

        return sql;
    }

    /**
     * True only with a report, its parameter map, a workspace item ID, and non-blank inpTargetType
     * and inpServiceLevelTarget values. modifyDefinition checks this before either of its plugin
     * calls.
     */
    @Override
    boolean isRequiredParamProvided(Report report) {
        if (report != null
                && report.getReportParameters() != null
                && report.getWorkspaceItemId() != null
                && !StringUtils.isBlank(report.getReportParameters().get(TARGET_TYPE_PARAM))
                && !StringUtils.isBlank(report.getReportParameters().get(SERVICE_LEVEL_TARGET_PARAM))) {

            return true;
        }
        return false;
    }

    /**
     * Dispatches on the DataLayerId plugin parameter. Any other layer falls through to the base
     * class, and so does a known layer that lacks its needed report or workspace item ID.
     */
    @Override
    public String getData(Report report, Map<String, String> pluginParameters) throws Exception {
        if ("dlAvailableFields".equals(pluginParameters.get("DataLayerId"))) {
            if (report != null && report.getWorkspaceItemId() != null) {
                return buildAvailableFields(report.getWorkspaceItemId());
            }
        } else if ("dlSelectedFields".equals(pluginParameters.get("DataLayerId"))) {
            if (report != null && report.getWorkspaceItemId() != null) {
                return buildSelectedFields(report);
            }
        } else if (DATALAYER_SERVICE_LEVEL_TARGET.equals(pluginParameters.get("DataLayerId"))) {
            if (report != null && report.getWorkspaceItemId() != null) {
                return buildServiceLevelTarget(report.getWorkspaceItemId(), pluginParameters);
            }
        } else if (DATALAYER_WORKSPACE_ITEMS.equals(pluginParameters.get("DataLayerId"))) {
            // The workspace item list needs only a report, not a workspace item ID.
            if (report != null) {
                return buildWorkspaceItemsWithSlm();
            }
        }

        return super.getData(report, pluginParameters);
    }

    /**
     * Lists ticket item definitions that can reach a work target, through their own relationships
     * or through a link type of their container. Each is written as a row of definition ID and
     * Container.Item name.
     */
    private String buildWorkspaceItemsWithSlm() {
        StringBuilder result = new StringBuilder("<rdData>");
        List<DefinitionVersion> items =
                getAnalyticsServicesHelper()
                        .findActiveDefinitionVersionsByTypeAndSubTypeFromCache
                                (DefinitionType.ITEM,
                                        getAnalyticsServicesHelper().
                                                getContainerService().
                                                getDefinitionSubtypeByName("TICKET"), -1, -1);
        List<DefinitionVersion> linkTypes =
                getAnalyticsServicesHelper()
                        .findActiveDefinitionVersionsByTypeFromCache
                                (DefinitionType.LINK_TYPE, -1, -1);
        LinkTypeDefinitionVersion linkType = new LinkTypeDefinitionVersion();
        // Picks the link type whose second node is WORK_TARGET. If several match, the last one
        // wins; if none match, the empty LinkTypeDefinitionVersion created above stays in place
        // for the checks below.
        for (DefinitionVersion linkTypeDefn : linkTypes) {
            LinkTypeDefinitionVersion tmpLinkType = (LinkTypeDefinitionVersion) linkTypeDefn;

            if ("WORK_TARGET".equals(tmpLinkType.getItemTypeNode2())) {
                linkType = tmpLinkType;
            }
        }

        for (DefinitionVersion defn : items) {
            ((ItemDefinitionVersion) defn).getContainerDefinitionVersion();
            Set<LinkTypeDefinitionVersion> containerLinkTypes =
                    getAnalyticsServicesHelper()
                            .findAllLinkTypeDefinitionVersionFromCache(
                                    ((ItemDefinitionVersion) defn).getContainerDefinitionVersion());
            // An item qualifies when it has a relationship for that link type or when its
            // container's link types include it.
            if (((ItemDefinitionVersion) defn).
                    findRelationshipDefinitionVersion(linkType) != null
                    || containerLinkTypes.contains(linkType)) {
                ItemDefinitionVersion item = (ItemDefinitionVersion) defn;
                String externalName = item.getContainerDefinitionVersion().getExternalName()
                        + WORKSPACE_ITEM_SEPARATOR + item.getExternalName();
                String escapedExternalName = StringEscapeUtils.escapeXml11(externalName);
                // The row ID is the item's definition ID, not its version ID.
                result.append(String.format(GENERIC_ID_NAME_DATA_ROW, item.getDefinition().getId(),
                        escapedExternalName));
            }
        }
        result.append("</rdData>");
        return result.toString();
    }

    /**
     * Wraps the field picker's field list for the item, ordered by TICKET_FIELDS_ORDER, in
     * <rdData>.
     */
    private String buildAvailableFields(long workspaceItemId) {
        StringBuilder result = new StringBuilder("<rdData>");
        result.append(getAnalyticsServicesHelper().getFieldPickerHelper().buildItemFields(workspaceItemId, TICKET_FIELDS_ORDER));
        result.append("</rdData>");

        return result.toString();
    }

    /**
     * Echoes the stored field selection as FieldCode rows, skipping empty codes.
     */
    private String buildSelectedFields(Report report) {
        List<String> fieldCodes = getSelectedFields(report);
        StringBuilder result = new StringBuilder("<rdData>");
        for (String fieldCode : fieldCodes) {
            if (StringUtils.isNotEmpty(fieldCode)) {
                result.append(String.format("<Element FieldCode='%s' />", fieldCode));
            }
        }
        result.append("</rdData>");

        return result.toString();
    }


    /**
     * Lists the service level target items of one target type for a ticket item. The path runs
     * from the ticket to its work target, then to that work target's service level target
     * definitions, then to their items.
     */
    private String buildServiceLevelTarget(Long itemDefinitionVersionId, Map<String, String> pluginParameters) {
        StringBuilder result = new StringBuilder("<rdData>");
        String targetType = pluginParameters.get(TARGET_TYPE_REQUEST_PARAM);
        // An empty TargetType returns an empty document without any lookups.
        if (!targetType.isEmpty()) {
            ItemDefinitionVersion itemDefinitionVersion =
                    (ItemDefinitionVersion) getAnalyticsServicesHelper()
                            .getActiveDefinitionVersionByDefinitionIdFromCache(itemDefinitionVersionId);
            List<ItemDefinitionVersion> workTargets = getAnalyticsServicesHelper()
                    .findRelatedItemsByRelationshipType(itemDefinitionVersion,
                            itemDefinitionVersion.getDefinition().getDefinitionSubtype().getName(),
                            "WORK_TARGET");
            // With no work target the result is an empty <rdData></rdData>.
            if (workTargets.isEmpty()) {
                result.append("</rdData>");
                return result.toString();
            }
            // Only the first work target is followed.
            List<ItemDefinitionVersion> serviceLevelTargets = getAnalyticsServicesHelper()
                    .findRelatedItemsByRelationshipType(workTargets.get(0), "WORK_TARGET",
                            "SERVICE_LEVEL_TARGET");
            for (ItemDefinitionVersion serviceLevelTarget : serviceLevelTargets) {
                List<AggregateDynamicItem> serviceLevelTargetItems = getAnalyticsServicesHelper()
                        .findAllDynamicItemsFromCache(serviceLevelTarget.getId());
                // Each service level target definition is expected to have a
                // SERVICE_PORTFOLIO_TARGET_TYPE field; definitions without a TITLE field add no
                // rows.
                String targetTypeFieldColumnName = serviceLevelTarget
                        .findFieldByFieldRole(
                                FieldRole.SERVICE_PORTFOLIO_TARGET_TYPE).getInternalName();
                if (serviceLevelTarget.findFieldByFieldRole(FieldRole.TITLE) != null) {
                    String targetNameFieldColumnName = serviceLevelTarget
                            .findFieldByFieldRole(FieldRole.TITLE).getInternalName();

                    for (AggregateDynamicItem serviceLevelTargetItem : serviceLevelTargetItems) {
                        // Compares the mapped type with the item's stored value.
                        // Objects.toString(..., null) keeps a missing value null, so it never
                        // matches. For TargetType RESPONSE only items holding responseTime are
                        // listed, and an unknown type maps to the empty string.
                        if ((replaceTargetType(targetType)).equals(Objects.toString(
                                serviceLevelTargetItem.getDynamicFieldValue(
                                        targetTypeFieldColumnName), null))) {
                            // The title value must be non-null, since toString is called on it;
                            // the text is XML-escaped into the row.
                            String name = serviceLevelTargetItem.getDynamicFieldValue(
                                    targetNameFieldColumnName).toString();
                            result.append(
                                    String.format(GENERIC_ID_NAME_DATA_ROW,
                                            serviceLevelTargetItem.getId(),
                                            StringEscapeUtils.escapeXml11(name)));
                        }
                    }
                }
            }
        }
        result.append("</rdData>");
        return result.toString();
    }


    /**
     * Replaces every occurrence of each SLM_* token with its chunk; the inserted chunk text is not
     * scanned again by this method.
     */
    private String replaceChunks(String sql) {
        return sql
                .replace(SLM_FIELDS_TOKEN, getChunk(SLM_FIELDS_CHUNK))
                .replace(SLM_JOIN_TOKEN, getChunk(SLM_JOIN_CHUNK))
                .replace(SLM_WHERE_CONDITION_TOKEN, getChunk(SLM_WHERE_CONDITION_CHUNK))
                .replace(SLM_FIELDS_GROUP_BY_TOKEN, getChunk(SLM_FIELDS_GROUP_BY_CHUNK));

    }

    /**
     * Turns the selected field codes into select columns and group-by terms, and into joins and
     * where clauses for assignment fields, then fills the four matching tokens. Only all-digit
     * codes naming a field of itemId are used; all other codes add nothing.
     */
    @Override
    public String replaceItemFields(String sql, Long itemId, List<String> selectedFields) {
        List<String> sqlFields = new ArrayList<>();
        List<String> sqlFieldsGroupBy = new ArrayList<>();
        List<String> assignmentFieldJoins = new ArrayList<>();
        List<String> assignmentFieldWheres = new ArrayList<>();
        for (String fieldCode : selectedFields) {
            if (fieldCode.matches("^\\d+$")) {
                FieldDefinitionVersion field =
                        (FieldDefinitionVersion) getAnalyticsServicesHelper().
                                getActiveDefinitionVersionByDefinitionIdFromCache(Long.parseLong(fieldCode));
                if (itemId.equals(field.getItemDefinitionId())) {
                    String fieldName = FIELD_NAME_TABLE_PARAM + "." + field.getInternalName();
                    String fieldAlias = "c_" + fieldCode;

                    FieldRole fieldRole = field.getFieldRole();
                    final FieldType fieldType = field.getFieldType();

                    // Assignment-typed fields and fields with the ASSIGNMENT role get the same
                    // treatment: a CASE column c_<code>, the same CASE in GROUP BY, the three left
                    // joins and the cc_email_addr filter. The continue skips the plain-column
                    // path.
                    if (fieldType ==  FieldType.ASSIGNMENTFIELD) {
                        String assignmentFieldSelect = String.format(ASSIGNMENT_FIELD_SELECT_FORMAT,
                                fieldCode, fieldCode, fieldCode, fieldCode, fieldCode);
                        sqlFields.add(assignmentFieldSelect);
                        String assignmentFieldGroupBy = String.format(ASSIGNMENT_FIELD_GROUPBY_FORMAT,
                                fieldCode, fieldCode, fieldCode, fieldCode);
                        sqlFieldsGroupBy.add(assignmentFieldGroupBy);
                        String assignmentFieldJoin = ASSIGNMENT_FIELD_JOIN_FORMAT;
                        assignmentFieldJoin = assignmentFieldJoin.replaceAll(
                                ASSIGNMENT_FIELDID_TOKEN, fieldCode);
                        assignmentFieldJoins.add(assignmentFieldJoin);
                        String assignmentFieldWhere = ASSIGNMENT_FIELD_WHERE_FORMAT;
                        assignmentFieldWhere = assignmentFieldWhere.replaceAll(
                                ASSIGNMENT_FIELDID_TOKEN, fieldCode);
                        assignmentFieldWheres.add(assignmentFieldWhere);
                        continue;
                    } else if (fieldRole != null) {

                        if (fieldRole == FieldRole.ATTRIBUTE_CREATED_BY
                                || fieldRole == FieldRole.ATTRIBUTE_UPDATED_BY) {
                            // Created-by and updated-by fields add the raw column as c_<code>_int
                            // and register a user name field. With no continue, they then fall
                            // through and are also selected as c_<code>.
                            sqlFields.add(fieldName + " as " + fieldAlias + "_int");
                            addUserNameField(fieldAlias, field);
                        } else if (fieldRole == FieldRole.ASSIGNMENT) {
                            String assignmentFieldSelect = String.format(ASSIGNMENT_FIELD_SELECT_FORMAT,
                                    fieldCode, fieldCode, fieldCode, fieldCode, fieldCode);
                            sqlFields.add(assignmentFieldSelect);
                            String assignmentFieldGroupBy = String.format(ASSIGNMENT_FIELD_GROUPBY_FORMAT,
                                    fieldCode, fieldCode, fieldCode, fieldCode);
                            sqlFieldsGroupBy.add(assignmentFieldGroupBy);
                            String assignmentFieldJoin = ASSIGNMENT_FIELD_JOIN_FORMAT;
                            assignmentFieldJoin = assignmentFieldJoin.replaceAll(
                                    ASSIGNMENT_FIELDID_TOKEN, fieldCode);
                            assignmentFieldJoins.add(assignmentFieldJoin);
                            String assignmentFieldWhere = ASSIGNMENT_FIELD_WHERE_FORMAT;
                            assignmentFieldWhere = assignmentFieldWhere.replaceAll(
                                    ASSIGNMENT_FIELDID_TOKEN, fieldCode);
                            assignmentFieldWheres.add(assignmentFieldWhere);
                            continue;
                        }
                    }
                    // Timestamp fields register a date-time field for the alias before being
                    // selected as plain columns.
                    if (LogicalDataType.TIMESTAMP.equals(field.getLogicalDataType())) {
                        addDateTimeField(fieldAlias, field);
                    }

                    // Plain column path: code 101 with internal name cf_x gives select t.cf_x as
                    // c_101 and group by t.cf_x.
                    sqlFields.add(fieldName + " as " + fieldAlias);
                    sqlFieldsGroupBy.add(fieldName);
                }
            }
        }

        String itemFields = StringUtils.join(sqlFields, ", ");
        String itemFieldsGroupBy = StringUtils.join(sqlFieldsGroupBy, ", ");
        String assignmentFieldJoinSql = StringUtils.join(assignmentFieldJoins, "\n");
        String assignmentFieldWhereSql = StringUtils.join(assignmentFieldWheres, "\n");


        // The comma is prepended only to non-empty lists, so one field gives ', t.cf_x as c_101'
        // and none gives an empty string. Joins and where clauses are newline-joined with no
        // prefix.
        if (StringUtils.isNotEmpty(itemFields)) {
            itemFields = "," + itemFields;
        }

        if (StringUtils.isNotEmpty(itemFieldsGroupBy)) {
            itemFieldsGroupBy = "," + itemFieldsGroupBy;
        }

        return sql.replace("___ITEM_FIELDS___", itemFields).
                replace(ITEM_FIELDS_GROUP_BY_TOKEN, itemFieldsGroupBy).
                replace(ASSIGNMENT_FIELD_JOIN_TOKEN, assignmentFieldJoinSql).
                replace(ASSIGNMENT_FIELD_WHERE_TOKEN, assignmentFieldWhereSql);
    }

    /**
     * Resolves the ticket's first work target and one service level target definition. It fills
     * the SLT title, work target status, schema and table name tokens, then passes the result to
     * the base class version.
     */
    @Override
    public String replaceSchemaAndItemName(String sql, Report report) {

        DefinitionVersion item =
                getAnalyticsServicesHelper().getActiveDefinitionVersionByDefinitionIdFromCache(
                        report.getWorkspaceItemId());
        List<ItemDefinitionVersion> workTargets =
                getAnalyticsServicesHelper().findRelatedItemsByRelationshipType(
                        (ItemDefinitionVersion) item, "TICKET",
                        "WORK_TARGET");

        // Takes the first work target; an empty list throws NoSuchElementException.
        ItemDefinitionVersion workTarget = workTargets.iterator().next();
        List<ItemDefinitionVersion> slTargets =
                getAnalyticsServicesHelper().findRelatedItemsByRelationshipType(workTarget,
                        "WORK_TARGET",
                        "SERVICE_LEVEL_TARGET");

        // Pick the SLT whose items have a target_type value and which has a title field
        ItemDefinitionVersion serviceLevelTarget = new ItemDefinitionVersion();
        // The last definition that has a title field and at least one item with a target_type
        // value is used. If none qualifies, the empty ItemDefinitionVersion created above stays.
        for (ItemDefinitionVersion slTarget : slTargets) {
            List<AggregateDynamicItem> serviceLevelTargetItems = getAnalyticsServicesHelper()
                    .findAllDynamicItemsFromCache(slTarget.getId());

            for (AggregateDynamicItem serviceLevelTargetItem : serviceLevelTargetItems) {
                if ((serviceLevelTargetItem.getDynamicFieldValue(SERVICELEVEL_TARGET_TYPE_COLUMN)
                        != null)
                        && (slTarget.findFieldByFieldRole(FieldRole.TITLE) != null)) {
                    serviceLevelTarget = slTarget;
                }
            }
        }
        String fixedSql = replaceSltTitleField(sql, serviceLevelTarget);
        fixedSql = replaceWorkTargetStateField(fixedSql, workTarget);
        // These are regex replacements, but the tokens hold only letters and underscores, so they
        // match literally.
        fixedSql = fixedSql
                .replaceAll(SERVICE_PORTFOLIO_SHEMA_NAME_TOKEN, workTarget.getSchemaName())
                .replaceAll(WORK_TARGET_SHORT_NAME_TOKEN, workTarget.getInternalName())
                .replaceAll(SERVICE_LEVEL_TARGET_SHORT_NAME_TOKEN,
                        serviceLevelTarget.getInternalName());

        return super.replaceSchemaAndItemName(fixedSql, report);
    }

    /**
     * Normalizes the comma-separated SLT IDs by parsing each one as a long, so ' 12, 007' becomes
     * '12,7'. Any non-numeric entry throws NumberFormatException and stops the build, and the
     * parameter must be present.
     */
    private String replaceSltIds(String sql, Report report) {
        String[] ids = StringUtils.split(report.getReportParameters().get(SERVICE_LEVEL_TARGET_PARAM), ",");
        List<String> sltIds = new ArrayList<>();
        for (String id : ids) {
            sltIds.add(Long.toString(Long.parseLong(id.trim())));
        }
        return sql.replace(SLT_IDS_TOKEN, StringUtils.join(sltIds, ","));
    }

    /**
     * Requires the chosen SLT definition to have a TITLE field, whose internal name fills the
     * title token.
     */
    private String replaceSltTitleField(String sql, ItemDefinitionVersion serviceLevelTarget) {
        FieldDefinitionVersion titleField = serviceLevelTarget.findFieldByFieldRole(FieldRole.TITLE);
        return sql.replace(TITLE_FIELD_TOKEN, titleField.getInternalName());
    }

    /**
     * Fills the state token with the internal name of the work target's STATUS field.
     */
    private String replaceWorkTargetStateField(String sql, ItemDefinitionVersion workTarget) {
        FieldDefinitionVersion titleField = workTarget.findFieldByFieldRole(FieldRole.STATUS);
        return sql.replace(STATE_FIELD_TOKEN, titleField.getInternalName());
    }

    private String replaceSltTargetType(String sql, Report report) {
        String targetType = report.getReportParameters().get(TARGET_TYPE_PARAM);
        return sql.replace(TARGET_TYPE_TOKEN, replaceTargetType(targetType));
    }

    /**
     * RESPONSE gives responseTime and RESOLUTION gives resolutionTime; any other value, including
     * null, gives an empty string.
     */
    private String replaceTargetType(String targetType) {
        String type = "";
        if (RESPONSE_VALUE.equals(targetType)) {
            type = RESPONSE_TARGET_TYPE;
        } else if (RESOLUTOIN_VALUE.equals(targetType)) {
            type = RESOLUTOIN_TARGET_TYPE;
        }
        return type;
    }

    /**
     * Looks up the ticket-to-work-target and work-target-to-SLT link types by name and splices in
     * their IDs. Both must exist, because toString is called on each result.
     */
    private String replaceLinkTypeIds(String sql) {

        Long ticketWtLinkTypeId =
                getAnalyticsServicesHelper().findLinkTypeIdbyNameFromCache(
                        "ticketWorkTarget");
        Long wtSltLinkTypeId =
                getAnalyticsServicesHelper().findLinkTypeIdbyNameFromCache(
                        "workTargetSLT");

        return sql.replace(TICKET_WT_LINK_TYPE_ID_TOKEN, ticketWtLinkTypeId.toString())
                .replace(WT_SLT_LINK_TYPE_ID_TOKEN, wtSltLinkTypeId.toString());
    }



    /**
     * Handles two plugin calls, each only when isRequiredParamProvided holds.
     * modifyAnalysisGridColumns rebuilds the grid columns from the selected fields, and
     * addStateDrillLink adds the state drill links; anything else goes to the base class.
     */
    @Override
    public Boolean modifyDefinition(Report report, Map<String, String> pluginParameters,
            Document definition) throws Exception {
        String pluginCallId = pluginParameters.get("PluginCallId");

        if ("modifyAnalysisGridColumns".equals(pluginCallId)
                && isRequiredParamProvided(report)) {

            List<String> selectedFields = getSelectedFields(report);
            return modifyAnalysisGridColumns(definition, selectedFields);
        } else if (ADD_STATE_DRILL_LINK.equals(pluginCallId)
                && isRequiredParamProvided(report)) {
            return addStateDrillLinks(report, definition);
        }

        return super.modifyDefinition(report, pluginParameters, definition);
    }

    /**
     * Builds the query behind one state drill link, filtered by SLT name, state and the passed
     * field values. replaceItemFields is not run on this path, so replaceCustomFields is what
     * fills the assignment join and where tokens.
     */
    @Override
    public String buildDrillThroughQuery(Report report) {
        String sql = getChunk(DRILL_THROUGH_BASE_METRIC_CHUNK);
        sql = replaceChunks(sql);
        sql = replaceSltIds(sql, report);
        sql = replaceSltTargetType(sql, report);
        sql = replaceSltName(sql, report);
        sql = replaceLinkTypeIds(sql);
        sql = replaceSavedSearchSql(sql, report);
        sql = replaceItemDefnId(sql, report);
        sql = replaceState(sql, report);
        sql = replaceCustomFields(sql, report);
        sql = replaceStatusField(sql, report);
        sql = replaceSchemaAndItemName(sql, report);

        return sql;
    }

    /**
     * Uses the internal name of the ticket item's STATUS field, taking the last one if there are
     * several; the item is expected to have one.
     */
    private String replaceStatusField(String sql, Report report) {
        String status = null;
        Set<FieldDefinitionVersion> fields =
                getAnalyticsServicesHelper().getFieldPickerHelper().
                        getItemFields(report.getWorkspaceItemId());
        for (FieldDefinitionVersion field : fields) {
            if (field.getFieldRole() == FieldRole.STATUS) {
                status = field.getInternalName();
            }
        }
        return sql.replaceAll(STATUS_FIELD_TOKEN, status);
    }

    /**
     * OnHold inserts its own chunk and does no work target state substitution. Any other state
     * inserts the general chunk and sets the state token to the lowercased value with quotes
     * doubled, so Breached becomes breached. inpState must be present.
     */
    private String replaceState(String sql, Report report) {
        if (STATE_ON_HOLD.equals(report.getReportParameters().get(STATE_PARAM))) {
            return sql.replace(STATE_CONDITION_TOKEN, getChunk(DRILL_STATE_ON_HOLD_CHUNK));
        }
        return sql.replace(STATE_CONDITION_TOKEN, getChunk(DRILL_STATE_CHUNK))
                .replace(WORK_TARGET_STATE_TOKEN, StringUtils.replace(
                        report.getReportParameters().get(STATE_PARAM).toLowerCase(), "'", "''"));
    }

    /**
     * Turns each parameter whose key contains inpc_ into a filter on the field whose ID is the
     * second part of the key split on underscores, so inpc_101 targets field 101. Assignment
     * fields get joins and a CASE comparison, and other fields get one of the t.<column>
     * conditions.
     */
    private String replaceCustomFields(String sql, Report report) {
        List<String> sqlCustomFields = new ArrayList<>();
        List<String> assignmentFieldJoins = new ArrayList<>();
        List<String> assignmentFieldWheres = new ArrayList<>();
        String keyValue;
        Set<String> keySet = report.getReportParameters().keySet();
        for (String key : keySet) {

            if (key.contains(CUSTOM_FIELD_CHAR_SEQUENCE)) {
                keyValue = report.getReportParameters().get(key);
                String fieldCodes[] = StringUtils.split(key, "_");
                FieldDefinitionVersion field = (FieldDefinitionVersion)
                        getAnalyticsServicesHelper().
                                getActiveDefinitionVersionByDefinitionIdFromCache(
                                        Long.parseLong(fieldCodes[1]));
                FieldRole fieldRole = field.getFieldRole();
                // Assignment fields are compared on the same CASE expression the report selects as
                // c_<code>, so the linked value is the login, team name or 'unassigned' shown in
                // the cell.
                if (field.getFieldType() == FieldType.ASSIGNMENTFIELD
                        || (fieldRole != null && fieldRole == FieldRole.ASSIGNMENT)) {

                    // Join the assignment, user and team tables for this field
                    String assignmentFieldWhere = ASSIGNMENT_FIELD_WHERE_FORMAT;
                    String assignmentFieldJoin = ASSIGNMENT_FIELD_JOIN_FORMAT;
                    assignmentFieldJoin = assignmentFieldJoin.replaceAll(
                            ASSIGNMENT_FIELDID_TOKEN, fieldCodes[1]);
                    assignmentFieldJoins.add(assignmentFieldJoin);

                    assignmentFieldWhere = assignmentFieldWhere + "\n"
                            +
                            String.format(ASSIGNMENT_FIELD_DRILL_THROUGH_WHERE_CLAUSE, fieldCodes[1],
                                    fieldCodes[1], fieldCodes[1], fieldCodes[1],
                                    StringUtils.replace(keyValue, "'", "''"));
                    // Fills the alias token in the cc_email_addr line; the formatted CASE part
                    // already holds the field code.
                    assignmentFieldWhere = assignmentFieldWhere.replaceAll(
                            ASSIGNMENT_FIELDID_TOKEN, fieldCodes[1]);
                    assignmentFieldWheres.add(assignmentFieldWhere);

                } else {
                    // When a matching _int parameter exists, as addCustomFields adds for
                    // created-by and updated-by fields, its value is used instead.
                    if (keySet.contains(key + "_int")) {
                        keyValue = report.getReportParameters().get(key + "_int");
                    }
                    // Escape quotes, the value is placed inside an SQL string literal
                    keyValue = StringUtils.replace(keyValue, "'", "''");

                    // An empty value filters for missing data: string and text fields match NULL
                    // or '', and other types match only NULL.
                    if (keyValue.isEmpty()) {
                        if (!(field.getLogicalDataType().equals(LogicalDataType.STRING)
                                || field.getLogicalDataType().equals(LogicalDataType.TEXT))) {
                            sqlCustomFields.add(
                                    String.format(CUSTOM_FIELDS_WHERE_CONDITION_NULL_VALUE_FORMAT,
                                            field.getInternalName()));
                        } else {
                            sqlCustomFields.add(String.format(
                                    CUSTOM_FIELDS_WHERE_CONDITION_EMPTY_STRING_FORMAT,
                                    field.getInternalName(),
                                    field.getInternalName()));

                        }
                    } else {
                        // Description fields use a substring match, so value abc gives and
                        // t.<column> LIKE '%abc%'; all other fields use equality.
                        if (fieldRole == FieldRole.DESCRIPTION) {
                            sqlCustomFields.add(String.format(CUSTOM_FIELDS_WHERE_LIKE_CONDITION_FORMAT,
                                    field.getInternalName(), "%"
                                            + keyValue + "%"));
                        } else {
                            sqlCustomFields.add(String.format(CUSTOM_FIELDS_WHERE_CONDITION_FORMAT,
                                    field.getInternalName(), keyValue));

                        }
                    }
                }
            }
        }

        String assignmentFieldJoinSql = StringUtils.join(assignmentFieldJoins, "\n");
        String assignmentFieldWhereSql = StringUtils.join(assignmentFieldWheres, "\n");

        // Conditions are space-joined, and each begins with and, so they append to whatever
        // condition precedes the token.
        return sql.replace(CUSTOM_FIELDS_CONDITION_TOKEN,
                StringUtils.join(sqlCustomFields, " "))
                .replace(ASSIGNMENT_FIELD_JOIN_TOKEN, assignmentFieldJoinSql)
                .replace(ASSIGNMENT_FIELD_WHERE_TOKEN, assignmentFieldWhereSql);
    }

    /**
     * Inserts inpSltName with single quotes doubled, as it is placed inside an SQL string literal.
     */
    private String replaceSltName(String sql, Report report) {
        return sql.replace(SLT_NAME_TOKEN,
                StringUtils.replace(report.getReportParameters().get(SLT_NAME_PARAM), "'", "''"));
    }

    /**
     * Tries all four states; addDrillLink skips any state whose label is not in the definition,
     * and the result is always true.
     */
    private boolean addStateDrillLinks(Report report, Document definition) throws XPathException {
        addDrillLink(report, definition, STATE_ACHIEVED);
        addDrillLink(report, definition, STATE_BREACHED);
        addDrillLink(report, definition, STATE_PENDING);
        addDrillLink(report, definition, STATE_ON_HOLD);

        return true;
    }

    private void addDrillLink(Report report, Document definition, String state)
            throws XPathException {
        // Looks up the state's grid label, for example //Label[@ID='agcPending'] for Pending; with
        // no such label, nothing is added.
        Element stateLabel =
                (Element) _xPath.evaluate(String.format(AG_STATE_COLUMN_XPATH_FORMAT,
                        state), definition,
                        XPathConstants.NODE);
        if (stateLabel == null) {
            return;
        }

        // Builds an Action holding a Target and LinkParams under the label. The target opens the
        // DrillThrough report in a new window. The parameters carry the original report type, a
        // grid reset flag, the DRILL_THROUGH report type, the state and the row's slt_name value.
        Element action = definition.createElement("Action");
        action.setAttribute(DRILL_LINK_TYPE_ATTR,
                "Report");
        action.setAttribute(DRILL_LINK_ID_ATTR,
                "actOpenDrillThough");

        Element target = definition.createElement("Target");
        target.setAttribute(DRILL_LINK_TYPE_ATTR, "Report");
        target.setAttribute(DRILL_LINK_REPORT_ATTR,
                "DrillThrough");
        target.setAttribute(DRILL_LINK_FRAME_ID_ATTR,
                "NewWindow");


        Element linkParams = definition.createElement("LinkParams");
        linkParams.setAttribute(ORIGINAL_REPORT_TYPE_PARAM,
                "@Request.ReportType~");
        linkParams.setAttribute(DRILL_LINK_AG_RESET_ATTR, "True");
        linkParams.setAttribute(DRILL_LINK_REPORT_TYPE_ATTR,
                "DRILL_THROUGH");
        linkParams.setAttribute(STATE_PARAM, state);
        linkParams.setAttribute(SLT_NAME_PARAM,
                String.format("@Data.%s~",
                        SLT_NAME_DATA_COLUMN));

        // Field filters are added only when the report has a selected field list.
        if (StringUtils.isNotBlank(
                report.getReportParameters().get("inpSelectedFieldCodesList"))) {
            addCustomFields(linkParams, report);
        }

        action.appendChild(target);
        action.appendChild(linkParams);
        stateLabel.appendChild(action);
    }

    /**
     * Adds custom fields from the list of selected fields in parameters to the drill-through
     * hyperlink. "inp" is added to the field name and it's value is added in the format
     * "@Data.fieldname~" in order for Aurora Generate to be able to pass the selected value of
     * that field.
     *
     * @param linkParam - link parameters to append custom fields to.
     * @param report    - report with the list of selected fields.
     */
    private void addCustomFields(Element linkParam, Report report) {
        List<String> selectedFields = getSelectedFields(report);

        for (String fieldCode : selectedFields) {
            if (fieldCode.matches("^\\d+$")) {
                FieldDefinitionVersion field =
                        (FieldDefinitionVersion) getAnalyticsServicesHelper().
                                getActiveDefinitionVersionByDefinitionIdFromCache(
                                        Long.parseLong(fieldCode));
                // Same filter as replaceItemFields, with only all-digit codes of fields on this
                // workspace item, so every link parameter names a column the report query selects.
                if (report.getWorkspaceItemId().equals(field.getItemDefinitionId())) {

                    String fieldAlias = "c_" + fieldCode;
                    FieldRole fieldRole = field.getFieldRole();
                    // Created-by and updated-by fields also pass their c_<code>_int column, which
                    // replaceCustomFields uses in place of c_<code> when filtering.
                    if (fieldRole != null
                            && (fieldRole == FieldRole.ATTRIBUTE_CREATED_BY
                            || fieldRole == FieldRole.ATTRIBUTE_UPDATED_BY)) {
                        linkParam.setAttribute(
                                String.format(CUSTOM_FIELD_PARAM_DRILL_LINK_FORMAT,
                                        fieldAlias + "_int"),
                                String.format(CUSTOM_FIELD_VALUE_DRILL_LINK_FORMAT,
                                        fieldAlias + "_int"));
                    }
                    // Description fields get no link parameter, so a drill link never filters on
                    // them.
                    if (fieldRole != FieldRole.DESCRIPTION) {
                        linkParam.setAttribute(
                                String.format(CUSTOM_FIELD_PARAM_DRILL_LINK_FORMAT,
                                        fieldAlias),
                                String.format(CUSTOM_FIELD_VALUE_DRILL_LINK_FORMAT, fieldAlias));
                    }
                }
            }
        }
    }

    /**
     * Removes the variable definitions token from the drill-through query.
     *
     * @param sql    - base metric query.
     * @param report - base metric report.
     * @return - base metric query with variable definitions replaced with empty string.
     */
    @Override
    public String replaceDrillThroughVariableDefinitions(String sql,
            Report report) {

        NopUtils.unused(report);
        return sql.replaceAll(VARIABLE_TOKEN, "");
    }
}
