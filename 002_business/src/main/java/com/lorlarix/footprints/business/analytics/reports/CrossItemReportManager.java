package com.lorlarix.footprints.business.analytics.reports;

import com.lorlarix.footprints.analytics.pojo.Report;
import com.lorlarix.footprints.analytics.pojo.ReportType;
import com.lorlarix.footprints.business.BusinessSpringContext;
import com.lorlarix.footprints.business.analytics.reports.helper.FieldPickerHelper;
import com.lorlarix.footprints.business.analytics.reports.helper.TimeTrackingCalculatedFieldsHelper;
import com.lorlarix.footprints.business.container.dynamicitem.copy.FieldMatcher;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CrossItemReportManager extends AgBaseReportManager {

    public static final String WORKSPACE_ITEMS_PARAM_NAME = "inpWorkspaceItems"; // comma delimited string: Workspace1, Workspace2...
    private static final String CROSS_ITEM_CHUNK = "CROSS_ITEM";
    private static final String ITEM_DEFINITION_NAME_TOKEN = "___ITEM_DEFINITION_NAME___";
    private static final String ITEM_DEFINITION_VERSION_ID_TOKEN = "___ITEM_DEFINITION_VERSION_ID___";
    private static final String ITEM_DEFN_VERSION_ID_PARAM = "@Data.item_defn_ver_id~";
    private static final String UNION_CHUNK = "UNION";
    private static final String JS_OPEN_ITEM = "window.open('application.html#runtimecontainer/view/workspace/@Data.item_defn_ver_id~/@Data.id~', '')";
    public static final String CROSS_ITEM_REPORT_TYPE = "CROSS_ITEM";
    private static final String DATALAYER_PRINT_ITEMS = "dlPrintItems";
    /**
     * The value is placed inside single quotes, so it must be XML-escaped before formatting.
     */
    private static final String PRINT_ITEMS_DATA_ROW = "<Element PrintItems='%s' />";

    /**
     * XPath objects are not thread-safe. This one belongs to the manager and must not be used by
     * concurrent calls.
     */
    private final XPathFactory _xPathFactory = XPathFactory.newInstance();
    private final XPath _xPath = _xPathFactory.newXPath();

    private final FieldMatcher _fieldMatcher;

    /**
     * Constructor
     *
     * @param reportType - type of the report
     */
    public CrossItemReportManager(ReportType reportType) {
        super(reportType);

        // Looked up once per manager from the Spring context, since the manager is built with only
        // a report type.
        _fieldMatcher = BusinessSpringContext.getApplicationContext().getBean(FieldMatcher.class);
    }

    @Override
    String buildQuery(Report report) {
        final List<String> sqlAll = new ArrayList<>();

        // 1. Parse the parameters
        final String[] items = StringUtils.split(report.getReportParameters().get(WORKSPACE_ITEMS_PARAM_NAME), ",");
        final String fieldList = report.getReportParameters().get("inpSelectedFieldCodesList");
        final Map<String, Set<FieldDefinitionVersion>> selectedItemFields = getSelectedItemFields(fieldList);
        List<String> selectedFields = new ArrayList<>();
        // Related-item fields are matched once, against the first workspace item only, and the
        // same list is used in the SQL of every item.
        selectedFields.addAll(getRelatedItemFields(Long.valueOf(items[0]),selectedItemFields));
        selectedFields.addAll(getSelectedCalculatedFields(fieldList));

        // 2.1 Concat SQL for each item
        for (String item : items) {
            Long itemId = Long.valueOf(item);
            // The report is pointed at the current item before the replacements that receive it,
            // so each one runs with this item. After the loop the report keeps the last item's id.
            report.setWorkspaceItemId(itemId);
            String sql = getChunk(CROSS_ITEM_CHUNK);
            // This returns an empty string when the item is not in the cache, and the later
            // replacements then work on that empty string.
            sql = replaceItemDefinitionMeta(sql, itemId);
            sql = replaceItemFieldsForItem(sql, itemId, getTicketFields(itemId, selectedItemFields));
            sql = replaceCalculatedFields(sql, report, selectedFields);
            sql = replaceTimeTrackingCalculatedFields(sql, selectedFields);
            sql = replaceRelatedFields(sql, itemId, selectedFields);
            sql = replaceSavedSearchSql(sql, report);
            sql = replaceSchemaAndItemName(sql, report);
            sql = replaceItemDefnId(sql, report);
            if (StringUtils.isNotEmpty(sql)) {
                sqlAll.add(sql);
            }
        }

        // 2.2 Concat items with UNION
        return StringUtils.join(sqlAll, getChunk(UNION_CHUNK));
    }

    @Override
    boolean isRequiredParamProvided(Report report) {
        if (report != null
                && report.getReportParameters() != null
                && !StringUtils.isEmpty(report.getReportParameters().get(WORKSPACE_ITEMS_PARAM_NAME))
                && !StringUtils.isEmpty(report.getReportParameters().get("inpSelectedFieldCodesList"))) {
            // Both the workspace item list and the selected field list must be non-empty. The
            // modifyDefinition branches rely on this check.
            return true;
        } else return false;
    }

    @Override
    public String getData(Report report, Map<String, String> pluginParameters) throws Exception {
        if ("dlAvailableFields".equals(pluginParameters.get("DataLayerId"))) {
            if (report != null && StringUtils.isNotEmpty(report.getReportParameters().get(WORKSPACE_ITEMS_PARAM_NAME))) {
                return buildAvailableFields(report);
            }
        } else if ("dlSelectedFields".equals(pluginParameters.get("DataLayerId"))) {
            if (report != null && StringUtils.isNotEmpty(report.getReportParameters().get(WORKSPACE_ITEMS_PARAM_NAME))) {
                return buildSelectedFields(report);
            }
        } else if ("dlDescription".equals(pluginParameters.get("DataLayerId"))) {
            return getAnalyticsServicesHelper().getIframeCalculatedFieldsHelper().buildDescription(pluginParameters);
        } else if (DATALAYER_PRINT_ITEMS.equals(pluginParameters.get("DataLayerId"))) {
            return buildCrossItemsForPrint(pluginParameters);
        }
        // Also reached when a known datalayer was requested but the report or its workspace items
        // are missing.
        return super.getData(report, pluginParameters);
    }

    /**
     * Creates XML data for available fields datalayer for specific Items.
     *
     * @param report - report which Available Fields datalayer should be generated for
     * @return String representing XML
     */
    private String buildAvailableFields(Report report) {
        StringBuilder result = new StringBuilder("<rdData>");

        result.append(buildItemFields(report));
        result.append(buildRelatedFields(report));
        result.append(getAnalyticsServicesHelper().getFieldPickerHelper().buildCalculatedFields(CALCULATED_FIELDS_ORDER));
        result.append(getAnalyticsServicesHelper().getIframeCalculatedFieldsHelper().buildCalculatedFieldDescription(CALCULATED_FIELDS_ORDER));
        result.append(TimeTrackingCalculatedFieldsHelper.buildTimeTrackingCalculatedFields(CALCULATED_FIELDS_ORDER));

        result.append("</rdData>");
        return result.toString();
    }

    /**
     * Creates XML for selected fields
     *
     * @param report - report holding the selected field codes
     * @return String representing XML
     */
    private String buildSelectedFields(Report report) {
        StringBuilder result = new StringBuilder("<rdData>");

        String fieldList = report.getReportParameters().get("inpSelectedFieldCodesList");

        for (String fieldCode : getAnalyticsServicesHelper().getFieldPickerHelper().convertSelectedFieldsIntoList(fieldList)) {
            result.append(String.format("<Element FieldCode='%s' />", fieldCode));
        }

        result.append("</rdData>");
        return result.toString();
    }

    /**
     * generates rdData to build Items List for printing in 'Items included' section
     *
     * @param pluginParameters parameters passed into report plugin
     * @return report data
     */
    private String buildCrossItemsForPrint(Map<String, String> pluginParameters) {
        String result = "<rdData>";
        StringBuilder selectedItems = new StringBuilder();
        for (String selectedItem : StringUtils.split(pluginParameters.get("SelectedWorkspaceItems"), ',')) {
            if (StringUtils.isNotEmpty(selectedItem)) {
                ItemDefinitionVersion item = (ItemDefinitionVersion) getAnalyticsServicesHelper().getActiveDefinitionVersionByDefinitionIdFromCache(Long.parseLong(selectedItem));
                if (item == null) {
                    LOG.error("Report: {0}. Failed to load referenced item with id: {1}. Referenced item may have been deleted.", getClass(), selectedItem);
                    // One missing item drops the whole datalayer, not just its row. The result is
                    // an empty string, without the rdData wrapper.
                    return "";
                }
                String externalName = item.getContainerDefinitionVersion().getExternalName() + "." + item.getExternalName();
                // Escaped because the value goes into a single-quoted XML attribute.
                selectedItems.append(StringEscapeUtils.escapeXml11(externalName)).append(", ");
            }
        }
        if (selectedItems.length() > 0) {
            // Removes the trailing ", ": "A.T, B.T, " becomes "A.T, B.T". Nothing is written when
            // no item was listed.
            result += String.format(PRINT_ITEMS_DATA_ROW, selectedItems.toString().substring(0, selectedItems.length() - 2));
        }
        result += "</rdData>";
        return result;
    }

    /**
     * Builds available fields for specific items
     *
     * @param report - report object
     * @return - String representing rdData for 'available fields' datalayer for Item fields
     */
    private String buildItemFields(Report report) {
        final List<Long> items = new ArrayList<>();

        for (final String item : StringUtils.split(report.getReportParameters().get(WORKSPACE_ITEMS_PARAM_NAME), ',')) {
            items.add(Long.valueOf(item));
        }

        return buildCommonFields(items, TICKET_FIELDS_ORDER);
    }

    /**
     * Builds rdData for 'available fields' datalayer.
     *
     * @param report report object
     * @return String representing rdData for related fields
     */
    private String buildRelatedFields(Report report) {
        final Map<String, Set<Long>> itemsByType = findRelatedItems(report);
        StringBuilder result = new StringBuilder();
        for (final Map.Entry<String, Set<Long>> entry : itemsByType.entrySet()) {
            // Related fields get ParentOrder 1, item fields get 0, which keeps the two groups
            // apart in the picker.
            result.append(buildCommonFields(entry.getValue(), RELATED_FIELDS_ORDER));
        }
        return result.toString();
    }

    /**
     * Formats the common available fields of specified items into a rd data string
     *
     * @param items - IDs of the parent items
     * @param order - parent order written to each row
     * @return - String representing rdData from all common fields
     */
    private String buildCommonFields(final Collection<Long> items, final long order) {
        Set<FieldDefinitionVersion> fields = getAnalyticsServicesHelper().getFieldPickerHelper().getCommonFields(items);
        if (fields.isEmpty()) return "";

        StringBuilder result = new StringBuilder();
        for (final FieldDefinitionVersion field : fields) {
            ItemDefinitionVersion item = field.getParentItemDefinitionVersion();
            String container = item.getContainerDefinitionVersion().getDefinition().getDefinitionSubtype().getDescription();
            result.append(String.format("<Element ParentName='%s' ParentOrder='%s' FieldName='%s' FieldCode='%s' />",
                    StringEscapeUtils.escapeXml11(container),
                    order,
                    StringEscapeUtils.escapeXml11(field.getExternalName()),
                    field.getDefinition().getId().toString()));
        }
        return result.toString();
    }

    /**
     * Finds all items that are related to the items in the given report by the different relationship types.
     *
     * @param report - report object
     * @return - Map containing the related items organized by relationship type
     */
    private Map<String, Set<Long>> findRelatedItems(Report report) {
        final Map<String, Set<Long>> relatedItems = new HashMap<>();

        final Set<String> relatedTypes = FieldPickerHelper.getRelatedTypes();
        for (final String type : relatedTypes) {
            relatedItems.put(type, new HashSet<>());
        }

        final String[] workspaceItems = StringUtils.split(report.getReportParameters().get(WORKSPACE_ITEMS_PARAM_NAME), ',');
        final Set<String> emptiedTypes = new HashSet<>();
        for (final String workspaceItem : workspaceItems) {
            for (final String type : relatedTypes) {
                final Set<Long> relatedItemIds = findRelatedItemIdsByType(Long.valueOf(workspaceItem), type);
                // An item with no related items of this type empties what has been gathered for
                // the type, and later items add nothing more to it, so the result does not
                // depend on the order of the workspace items.
                if (relatedItemIds.isEmpty()) {
                    relatedItems.get(type).clear();
                    emptiedTypes.add(type);
                } else if (!emptiedTypes.contains(type)) {
                    relatedItems.get(type).addAll(relatedItemIds);
                }
            }
        }

        return relatedItems;
    }

    /**
     * Finds all related items to a given item
     *
     * @param item      - Item to find related items
     * @param node2Type - type of the desired items
     * @return -- Set of the Item IDs that are related to the given item
     */
    private Set<Long> findRelatedItemIdsByType(final Long item, final String node2Type) {
        ItemDefinitionVersion itemDefinitionVersion = (ItemDefinitionVersion) getAnalyticsServicesHelper().getActiveDefinitionVersionByDefinitionIdFromCache(item);
        if (itemDefinitionVersion == null) {
            LOG.error("Report: {0}. Failed to load referenced item with id: {1}. Referenced item may have been deleted.", getClass(), item.toString());
            // A missing item gives an empty set, which findRelatedItems treats the same as having
            // no related items.
            return new HashSet<>();
        }
        // The item's own subtype name is passed as the first node type and node2Type as the
        // second.
        List<ItemDefinitionVersion> relatedItems = getAnalyticsServicesHelper().findRelatedItemsByRelationshipType(itemDefinitionVersion, itemDefinitionVersion.getDefinition().getDefinitionSubtype().getName(), node2Type);
        Set<Long> relatedItemIds = new HashSet<>();
        for (ItemDefinitionVersion relatedItem : relatedItems) {
            // Definition ids are collected, not version ids, matching how items are passed around
            // in the report parameters.
            relatedItemIds.add(relatedItem.getDefinition().getId());
        }
        return relatedItemIds;
    }

    /**
     * Replaces all item definition meta data in the execution Sql: item definition id and item name
     *
     * @param sql    - Query base for item
     * @param itemId - item definition version id of the current item
     * @return - Sql string with item definition meta data replaced
     */
    private String replaceItemDefinitionMeta(String sql, Long itemId) {
        ItemDefinitionVersion item = (ItemDefinitionVersion) getAnalyticsServicesHelper().getActiveDefinitionVersionByDefinitionIdFromCache(itemId);
        if (item == null) {
            LOG.error("Report: {0}. Failed to load referenced item with id: {1}. Referenced item may have been deleted.", getClass(), itemId.toString());
            return "";
        }
        ContainerDefinitionVersion container = item.getContainerDefinitionVersion();
        String itemLabel = container.getExternalName() + '.' + item.getExternalName();
        // The version token gets the version id, not the definition id. Single quotes in the label
        // are doubled for an SQL literal: O'Neil.Tickets becomes O''Neil.Tickets.
        return sql.replace(ITEM_DEFINITION_VERSION_ID_TOKEN, item.getId().toString())
                .replace(ITEM_DEFINITION_NAME_TOKEN, itemLabel.replace("'", "''"));
    }

    @Override
    public Boolean modifyDefinition(Report report, Map<String, String> pluginParameters, Document definition) throws Exception {
        String pluginCallId = pluginParameters.get("PluginCallId");

        // Each plugin call is handled here only when the required parameters are present.
        // Otherwise it falls through to the base class.
        if ("modifyAnalysisGridColumns".equals(pluginCallId) && isRequiredParamProvided(report)) {
            // Grid columns come from the first workspace item only. The other items' SQL has to
            // produce the same column set.
            List<String> selectedFields = getSelectedFieldsForFirstWorkspaceItem(report);
            return modifyAnalysisGridColumns(definition, selectedFields);
        }

        if ("modifyAnalysisGridMir".equals(pluginCallId) && isRequiredParamProvided(report)) {
            return addIframeFields(report, definition);
        }

        if ("addItemDrillLink".equals(pluginCallId) && isRequiredParamProvided(report)) {
            return addCrossItemDrillLink(definition);
        }

        return super.modifyDefinition(report, pluginParameters, definition);
    }

    /**
     * Adds iframe fields if 'description' is in selected fields.
     *
     * @param report - report holding the selected field codes
     * @param definition - definition to modify
     * @return true if the description was added
     * @throws XPathException
     */
    private Boolean addIframeFields(Report report, Document definition) throws XPathException {
        String selectedFields = report.getReportParameters().get("inpSelectedFieldCodesList");
        // This is a substring test on the raw comma separated list, not a match against each code.
        if (selectedFields.contains("description")) {
            Element mir = addMoreInfoRow(definition);
            addDescription(definition, mir, ITEM_DEFN_VERSION_ID_PARAM);
            return true;
        } else
            return false;
    }

    /**
     * Groups the selected numeric field IDs by the type of their parent item (ticket, contact, CI).
     *
     * @param fieldList - comma separated selected field codes
     * @return a map of the selected fields keyed by parent item type.
     */
    private Map<String, Set<FieldDefinitionVersion>> getSelectedItemFields(String fieldList) {
        // List of selected fields by type
        Map<String, Set<FieldDefinitionVersion>> selectedFields = new HashMap<>();
        selectedFields.put("TICKET", new HashSet<>());
        selectedFields.put("CONTACT", new HashSet<>());
        selectedFields.put("CI", new HashSet<>());

        // Separate out the selected fields by type
        for (String fieldId : StringUtils.split(fieldList, ",")) {
            // Only purely numeric codes are field definition ids. Anything else is a calculated
            // field code and is picked up by getSelectedCalculatedFields.
            if (fieldId.matches("^\\d+$")) {
                FieldDefinitionVersion field = (FieldDefinitionVersion) getAnalyticsServicesHelper().getActiveDefinitionVersionByDefinitionIdFromCache(Long.parseLong(fieldId));
                if (field == null) {
                    // A deleted field is logged and left out, and the report still runs without
                    // it.
                    LOG.error("Report: {0}. Failed to load referenced field with id: {1}. Referenced field may have been deleted.", getClass(), fieldId);
                } else {
                    ItemDefinitionVersion item = (ItemDefinitionVersion) getAnalyticsServicesHelper().getActiveDefinitionVersionByDefinitionIdFromCache(field.getItemDefinitionId());
                    // The parent item's subtype name is used as the map key, so it must be TICKET,
                    // CONTACT or CI.
                    selectedFields.get(item.getDefinition().getDefinitionSubtype().getName()).add(field);
                }
            }
        }

        return selectedFields;
    }

    /**
     * Returns the non-numeric field codes of the list, i.e. the selected calculated fields.
     *
     * @param fieldList - comma separated selected field codes
     * @return list of calculated field codes
     */
    private List<String> getSelectedCalculatedFields(String fieldList) {
        List<String> selectedFieldsList = new ArrayList<>();

        for (String fieldId : StringUtils.split(fieldList, ",")) {
            if (!fieldId.matches("^\\d+$")) {
                selectedFieldsList.add(fieldId);
            }
        }

        return selectedFieldsList;
    }

    /**
     * The fields form a ticket to which you want to match is the selected fields of the parent item and
     * the fields to match are those of the selected workspace items.
     * Returns a list of IDs of the matched ticket fields
     *
     * @param itemId - item to match the fields against
     * @param selectedItemFields - selected fields by parent item type
     * @return list of field definition IDs
     */
    private List<String> getTicketFields(Long itemId, Map<String, Set<FieldDefinitionVersion>> selectedItemFields) {
        List<String> selectedFieldsList = new ArrayList<>();

        Map<FieldDefinitionVersion, FieldDefinitionVersion> resultTicket =
                _fieldMatcher.reportingMatch(selectedItemFields.get("TICKET"),
                        getAnalyticsServicesHelper().getFieldPickerHelper().getItemFields(itemId)).getFirstElement();
        // reportingMatch pairs each selected ticket field with a field of this item. Only the
        // matched fields of this item are kept, as definition ids.
        for (FieldDefinitionVersion field : resultTicket.values()) {
            selectedFieldsList.add(field.getDefinition().getId().toString());
        }

        return selectedFieldsList;
    }

    /**
     * The fields form a ticket to which you want to match is the selected fields of the parent item and
     * the fields to match are those of the selected workspace items.
     * Returns a list of IDs of the matched fields of the related items
     *
     * @param itemId - item whose related items are matched
     * @param selectedItemFields - selected fields by parent item type
     * @return list of field definition IDs
     */
    private List<String> getRelatedItemFields(Long itemId, Map<String, Set<FieldDefinitionVersion>> selectedItemFields) {
        List<String> selectedFieldsList = new ArrayList<>();
        Set<String> relatedTypes = FieldPickerHelper.getRelatedTypes();
        for (String type : relatedTypes) {
            Set<Long> relatedItems = findRelatedItemIdsByType(itemId, type);
            // Types with no related item for this item add nothing.
            if (relatedItems.isEmpty()) {
                continue;
            }

            for (Long relatedItemId : relatedItems) {
                // The selected fields are grouped by the related type, so every related type must
                // also be a key of selectedItemFields.
                Map<FieldDefinitionVersion, FieldDefinitionVersion> resultRelated =
                        _fieldMatcher.reportingMatch(selectedItemFields.get(type),
                                getAnalyticsServicesHelper().getFieldPickerHelper().getItemFields(relatedItemId)).getFirstElement();
                for (FieldDefinitionVersion field : resultRelated.values()) {
                    selectedFieldsList.add(field.getDefinition().getId().toString());
                }
            }

        }

        return selectedFieldsList;
    }

    /**
     * The fields form a ticket to which you want to match is the selected fields of the parent item and
     * the fields to match are those of the selected workspace items.
     * Returns a list of selected fields for first item including calculated fields
     *
     * @param report - report holding the selected items and fields
     * @return list of field codes
     */
    private List<String> getSelectedFieldsForFirstWorkspaceItem(Report report) {
        //Get selected report fields and build a map of the fields for related items (ticket, contact, ci)
        final String fieldList = report.getReportParameters().get("inpSelectedFieldCodesList"); // comma separated field codes
        final Map<String, Set<FieldDefinitionVersion>> selectedItemFields = getSelectedItemFields(fieldList);
        List<String> selectedFields = new ArrayList<>();
        Long itemId = getFirstWorkspaceItemId(report);

        //Get ticket fields and related item fields of the parent item
        selectedFields.addAll(getTicketFields(itemId, selectedItemFields));
        selectedFields.addAll(getRelatedItemFields(itemId, selectedItemFields));

        //Retrieve the calculated fields selected by user
        selectedFields.addAll(getSelectedCalculatedFields(fieldList));

        return selectedFields;
    }

    /**
     * Identifies first workspace item
     *
     * @param report - report holding the selected items
     * @return ID of the first workspace item
     */
    private long getFirstWorkspaceItemId(Report report) {
        String[] items = StringUtils.split(report.getReportParameters().get(WORKSPACE_ITEMS_PARAM_NAME), ',');
        if (items == null || items.length == 0) {
            // StringUtils.split gives null for a null parameter, and both null and empty are
            // reported here instead of failing later.
            throw new IllegalArgumentException("Can't find first workspace item from the list.");
        }
        return Long.parseLong(items[0]);
    }

    /**
     * Adds a Open Item action with the Item label column to the grid.
     * Add the drill link, if item label column is present in grid
     *
     * @param definition - definition to modify
     * @return true if the action was added
     * @throws XPathException
     */
    private boolean addCrossItemDrillLink(final Document definition) throws XPathException {
        // The drill link is added only when the item number column is in the grid. The action is
        // attached to that column.
        Element itemLabel = (Element) _xPath.evaluate(AG_ITEM_NUMBER_COLUMN_XPATH, definition, XPathConstants.NODE);
        if (itemLabel == null) return false;

        Element action = definition.createElement("Action");
        action.setAttribute("Type", "Javascript");
        action.setAttribute("ID", "actOpenItem");
        action.setAttribute("Javascript", JS_OPEN_ITEM);
        itemLabel.appendChild(action);

        return true;
    }

    /**
     * Replaces the brackets field in the execution sql with the fields of the requested item.
     *
     * @param sql - Query base for item
     * @param itemId - item whose fields are inserted
     * @param selectedFields - selected field IDs
     * @return Sql string with the item fields replaced
     */
    private String replaceItemFieldsForItem(String sql, Long itemId, List<String> selectedFields) {
        List<String> sqlFields = processSqlFields(itemId, selectedFields);
        // The field list is joined before the null check, so processSqlFields runs even when the
        // item cannot be loaded.
        ItemDefinitionVersion item = (ItemDefinitionVersion) getAnalyticsServicesHelper().getActiveDefinitionVersionByDefinitionIdFromCache(itemId);
        String itemFields = StringUtils.join(sqlFields, ", ");
        if (item == null) {
            LOG.error("Report: {0}. Failed to load referenced item with id: {1}. Referenced item may have been deleted.", getClass(), itemId.toString());
            return "";
        }
        FieldDefinitionVersion itemNumberField = item.findFieldByFieldRole(FieldRole.ITEM_NUMBER);
        // The item number column is always put first and aliased item_id. The result always starts
        // with a comma, so the placeholder must follow another column in the chunk. Example:
        // ",s.t.num as item_id, \n f1, f2".
        itemFields = item.getSchemaName() + '.' + item.getInternalName() + '.' + itemNumberField.getInternalName() + " as item_id, \n" + itemFields;
        if (StringUtils.isNotEmpty(itemFields)) {
            itemFields = "," + itemFields;
        }
        return sql.replace("___ITEM_FIELDS___", itemFields);
    }
}
