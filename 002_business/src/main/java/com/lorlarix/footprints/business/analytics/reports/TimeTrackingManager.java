/*
 * Builds a time-tracking report and answers its data-layer and grid-definition requests.
 * buildQuery turns a SQL chunk into the report query by passing it through a chain of rewriting
 * helpers. getData routes each request by its DataLayerId. The requests return field and agent
 * picker rows or per-entry time details as "<rdData>" XML strings, and they read filter settings
 * from the report's own parameter map. The detail rows go through a date filter and an agent
 * filter, and only entries that pass both are kept. The filter can be relative (the last N hours,
 * days, weeks, months or years) or exact (on, before, after or between calendar days).
 * modifyDefinition edits the analysis grid's column layout and adds description fields to its
 * MoreInfoRow.
 */
package com.lorlarix.footprints.business.analytics.reports;

import com.lorlarix.footprints.analytics.pojo.Report;
import com.lorlarix.footprints.analytics.pojo.ReportType;
import com.lorlarix.footprints.business.analytics.reports.helper.TimeTrackingCalculatedFieldsHelper;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.TimeEntry;
import com.lorlarix.footprints.core.domain.business.usermanagement.SystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.Team;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.usermanagement.UserUtils;
import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TimeTrackingManager extends AgBaseReportManager {

    /**
     * Keys and values read from the report parameter map. The CALENDAR_* and RELATIVE_* entries
     * drive the date filter, and SELECTED_AGENT_PARAM_NAME holds the comma-separated agent ids
     * used by both the agent filter and the selected-agents layer.
     */
    private static final String CALENDAR_TYPE_CHOOSE = "inpTimeTrackingCalendarChoose";
    private static final String CALENDAR_TYPE_CHOOSE_RELATIVE = "RELATIVE";
    private static final String RELATIVE_NUMBER = "inpRelativeNumber";
    private static final String RELATIVE_PERIOD = "inpRelativePeriod";
    private static final String RELATIVE_TYPE_YEAR = "YEAR";
    private static final String RELATIVE_TYPE_MONTH = "MONTH";
    private static final String RELATIVE_TYPE_WEEK = "WEEK";
    private static final String RELATIVE_TYPE_DAY = "DAY";
    private static final String RELATIVE_TYPE_HOUR = "HOUR";
    private static final String CALENDAR_TYPE_ON = "ON";
    private static final String CALENDAR_TYPE_BETWEEN = "BETWEEN";
    private static final String CALENDAR_TYPE_AFTER = "AFTER";
    private static final String CALENDAR_TYPE_BEFORE = "BEFORE";
    private static final String CALENDAR_TYPE = "inpTimeCalendarData";
    private static final String CALENDAR_END_REFORMAT_PARAM_NAME = "inpCalendarEnd_Hidden";
    private static final String CALENDAR_START_REFORMAT_PARAM_NAME = "inpCalendarStart_Hidden";
    private static final String SELECTED_AGENT_PARAM_NAME = "inpSelectedAgentCodesList";
    /**
     * Team name written for an agent who belongs to no team, so such agents still get one row in
     * the available-agents layer.
     */
    private static final String INDIVIDUAL_ASSIGNEE = "";
    private static final String TIME_TRACKING_REPORT_CHUNK = "TIME_TRACKING";
    /**
     * DataLayerId values that getData matches to pick which XML fragment to build.
     */
    private static final String AVAILABLE_AGENTS_DATALAYER_ID = "dlAvailableAgents";
    private static final String SELECTED_AGENTS_DATALAYER_ID = "dlSelectedAgents";
    private static final String TIME_TRACKING_DETAILS_DATALAYER_ID = "dlTimeTrackingDetails";
    /**
     * Row templates filled by String.format. Text values are escaped with escapeXml11 before they
     * are inserted, but the dates, rate and cost in the details row are inserted as formatted.
     */
    private static final String SELECTED_AGENT_DATA_ROW = "<Element AgentID='%s' />";
    private static final String AVAILABLE_AGENT_DATA_ROW
            = "<Element Agent='%s' Team='%s' AgentID='%s'/>";
    private static final String TIME_TRACKING_DETAILS_DATA_ROW
            = "<Element StartDate='%s' EndDate='%s' User='%s' Time='%s' Rate='%s' Cost='%s'/>";
    /**
     * Divisor for splitting a duration in minutes into hours and leftover minutes in
     * processMinutesToHHmm.
     */
    private static final long MINUTES_IN_HOUR = 60;
    /**
     * Number of decimal places, rounded with CEILING, for the rate and cost values in detail rows.
     */
    private static final int DEFAULT_SCALE = 5;

    /**
     * One XPath instance, created with the manager, that addIframeFields uses to find the grid's
     * MoreInfoRow.
     */
    private final XPathFactory _xPathFactory = XPathFactory.newInstance();
    private final XPath _xPath = _xPathFactory.newXPath();

    public TimeTrackingManager(ReportType reportType) {
        super(reportType);
    }

    /**
     * Build query.
     *
     * @param report report to build query for
     * @return generated query
     */
    @Override
    String buildQuery(Report report) {
        // The same selected field codes are passed to every rewriting step that needs them, so all
        // steps work from one list.
        List<String> selectedFields = getSelectedFields(report);

        // Each following step takes the SQL text produced by the one before it and returns a
        // rewritten string. The result is the text after all seven rewrites.
        String sql = getChunk(TIME_TRACKING_REPORT_CHUNK);

        Long itemId = report.getWorkspaceItemId();

        sql = replaceItemFields(sql, itemId, selectedFields);
        sql = replaceCalculatedFields(sql, report, selectedFields);
        sql = replaceTimeTrackingCalculatedFields(sql, selectedFields);
        sql = replaceRelatedFields(sql, itemId, selectedFields);
        sql = replaceSavedSearchSql(sql, report);
        sql = replaceSchemaAndItemName(sql, report);
        sql = replaceItemDefnId(sql, report);
        return sql;
    }

    /**
     * Check if the mandatory parameter is not empty.
     *
     * @param report report.
     * @return If the mandatory parameter is provided.
     */
    @Override
    boolean isRequiredParamProvided(Report report) {
        // Returns false when the report, its parameter map or its workspace item id is missing, or
        // when the selected field list is null, empty or only whitespace. Both modifyDefinition
        // branches depend on this check.
        if (report == null || report.getReportParameters() == null || report.getWorkspaceItemId() == null
            || StringUtils.isBlank(report.getReportParameters().get("inpSelectedFieldCodesList"))) {
            return false;
        }
        return true;
    }

    @Override
    public String getData(Report report, Map<String, String> pluginParameters) throws Exception {
        // For the field and agent layers, a null report or a missing workspace item id falls
        // through to super.getData instead of returning data. The details layer has no such check,
        // and the description layer only uses the plugin parameters.
        if ("dlAvailableFields".equals(pluginParameters.get("DataLayerId"))) {
            if (report != null && report.getWorkspaceItemId() != null) {
                return buildAvailableFields(report.getWorkspaceItemId());
            }
        } else if ("dlSelectedFields".equals(pluginParameters.get("DataLayerId"))) {
            if (report != null && report.getWorkspaceItemId() != null) {
                return buildSelectedFields(report);
            }
        } else if (AVAILABLE_AGENTS_DATALAYER_ID.equals(pluginParameters.get("DataLayerId"))) {
            if (report != null && report.getWorkspaceItemId() != null) {
                return buildAvailableAgents(report);
            }
        } else if (SELECTED_AGENTS_DATALAYER_ID.equals(pluginParameters.get("DataLayerId"))) {
            if (report != null && report.getWorkspaceItemId() != null) {
                return buildSelectedAgents(report);
            }
        } else if (TIME_TRACKING_DETAILS_DATALAYER_ID.equals(pluginParameters.get("DataLayerId"))) {
            return buildTimeTrackingDetails(report, pluginParameters);
        } else if ("dlDescription".equals(pluginParameters.get("DataLayerId"))) {
            return getAnalyticsServicesHelper().getIframeCalculatedFieldsHelper().buildDescription(pluginParameters);
        }
        return super.getData(report, pluginParameters);
    }

    /**
     * Joins the field picker fragments in a fixed order: item fields, then related fields, then
     * calculated fields with their descriptions, then the time-tracking calculated fields, all
     * inside a single rdData element.
     */
    private String buildAvailableFields(long workspaceItemId) {
        StringBuilder result = new StringBuilder("<rdData>");
        result.append(getAnalyticsServicesHelper().getFieldPickerHelper().buildItemFields(workspaceItemId, TICKET_FIELDS_ORDER));
        result.append(getAnalyticsServicesHelper().getFieldPickerHelper().buildRelatedFields(workspaceItemId, RELATED_FIELDS_ORDER));
        result.append(getAnalyticsServicesHelper().getFieldPickerHelper().buildCalculatedFields(CALCULATED_FIELDS_ORDER));
        result.append(getAnalyticsServicesHelper().getIframeCalculatedFieldsHelper().buildCalculatedFieldDescription(CALCULATED_FIELDS_ORDER));
        result.append(TimeTrackingCalculatedFieldsHelper.buildTimeTrackingCalculatedFields(CALCULATED_FIELDS_ORDER));
        result.append("</rdData>");
        return result.toString();
    }

    /**
     * Writes one Element row per selected field code and skips null or empty codes, so a list such
     * as "a,,b" split into three entries gives two rows.
     */
    private String buildSelectedFields(Report report) {
        List<String> fieldCodes = getSelectedFields(report);

        StringBuilder result = new StringBuilder("<rdData>");
        for (String fieldCode : fieldCodes) {
            if (StringUtils.isNotEmpty(fieldCode)) {
                result.append(String.format("<Element FieldCode='%s' />", StringEscapeUtils.escapeXml11(fieldCode)));
            }
        }
        result.append("</rdData>");
        return result.toString();
    }

    /**
     * Turns the map built by getAvailableAgents into XML rows. If that method returns null,
     * processAvailableAgents returns an empty list, and the result is an empty
     * "<rdData></rdData>".
     */
    private String buildAvailableAgents(Report report) {
        StringBuilder result = new StringBuilder("<rdData>");
        List<String> resultList = processAvailableAgents(getAvailableAgents(report));
        for (String rgDataSample : resultList) {
            result.append(rgDataSample);
        }
        result.append("</rdData>");
        return result.toString();
    }

    /**
     * Reads the same comma-separated agent list that isAppropriateForSelectedUsers filters on, and
     * echoes each id back as a row so the picker can show the current selection.
     */
    private String buildSelectedAgents(Report report) {
        StringBuilder result = new StringBuilder("<rdData>");
        String selectedAgents = report.getReportParameters().get(SELECTED_AGENT_PARAM_NAME);
        List<String> agentIds = getAnalyticsServicesHelper().getFieldPickerHelper().convertSelectedFieldsIntoList(selectedAgents);
        for (String agentId : agentIds) {
            result.append(String.format(SELECTED_AGENT_DATA_ROW, StringEscapeUtils.escapeXml11(agentId)));
        }
        result.append("</rdData>");
        return result.toString();
    }

    /**
     * Looks up the user's system profile inside the SYSTEM component context. It wraps the service
     * call in a callback and runs it through SessionContextExecutionCallbackUtils, then returns
     * whatever the callback returned.
     */
    private SystemProfile findUserProfileByUserAsComponent(final ApplicationUser applicationUser) {
        SessionContextExecutionCallback<SystemProfile> callBack = new SessionContextExecutionCallback<SystemProfile>() {
            @Override
            public SystemProfile execute() {
                return BaseReportManager.getAnalyticsServicesHelper().getUserManagementService().findUserSystemProfile(applicationUser);
            }
        };
        return SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.SYSTEM, callBack);
    }

    /**
     * Loads all agents of a workspace the same way, running the service call inside the SYSTEM
     * component context.
     */
    private List<ApplicationUser> findAllAgentsByWorkspaceId(final long wsId) {
        SessionContextExecutionCallback<List<ApplicationUser>> callBack = new SessionContextExecutionCallback<List<ApplicationUser>>() {
            @Override
            public List<ApplicationUser> execute() {
                return BaseReportManager.getAnalyticsServicesHelper().getUserManagementService().findAllAgentsByWorkspaceId(wsId);
            }
        };
        return SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.SYSTEM, callBack);
    }

    /**
     * Maps each agent's user id to a list of single-entry maps from username to team name, with
     * one map per team. For example, user 42 in teams A and B gives 42 -> [{agent1=A},
     * {agent1=B}], and a user with no team gives 42 -> [{agent1=""}]. Users whose profile is not
     * an agent get no entry.
     */
    Map<Long, List<Map<String, String>>> getAvailableAgents(Report report) {
        ItemDefinitionVersion item = (ItemDefinitionVersion) getAnalyticsServicesHelper().getActiveDefinitionVersionByDefinitionIdFromCache(report.getWorkspaceItemId());
        // A missing active definition version is logged and produces an empty map. A workspace
        // with no agents instead produces null, and callers need to handle both results.
        if (item == null) {
            Object[] params = {this.getClass(), report.getId().toString(), report.getName(), report.getWorkspaceItemId().toString()};
            LOG.error("Report: {0}, ID: {1}, Name: {2}. Failed to load referenced item with id {3} because it does not exist. It may have been deleted.", params);
            return new HashMap<Long, List<Map<String, String>>>();
        }

        // The workspace id is taken from the definition that contains the item's active version,
        // not from the report's item id.
        Long wsID = item.getContainerDefinitionVersion().getDefinition().getId();
        List<ApplicationUser> agents = findAllAgentsByWorkspaceId(wsID);
        if (agents != null && !agents.isEmpty()) {
            Map<Long, List<Map<String, String>>> map = new HashMap<Long, List<Map<String, String>>>();
            for (ApplicationUser applicationUser : agents) {
                List<Team> teams = null;
                teams = getAnalyticsServicesHelper().getUserManagementTeamService()
                        .findLightTeamsByUserId(applicationUser.getId());
                List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                SystemProfile systemProfile = findUserProfileByUserAsComponent(applicationUser);
                if (systemProfile.isAgent()) {
                    if (!teams.isEmpty()) {
                        for (Team team : teams) {
                            Map<String, String> userNameTeamName = new HashMap<String, String>();
                            userNameTeamName.put(systemProfile.getUsername(), team.getName());
                            list.add(userNameTeamName);
                            map.put(applicationUser.getId(), list);
                        }
                    } else {
                        list = new ArrayList<Map<String, String>>();
                        Map<String, String> userIdAndUsername = new HashMap<String, String>();
                        userIdAndUsername.put(systemProfile.getUsername(), INDIVIDUAL_ASSIGNEE);
                        list.add(userIdAndUsername);
                        map.put(applicationUser.getId(), list);
                    }
                }
            }
            return map;
        }
        return null;
    }

    /**
     * Build string in correct format to hand over to rgData.
     *
     * @param hugeMap MUST have Long as Key and List as Value
     * @return String List of available agents
     */
    List<String> processAvailableAgents(Map<Long, List<Map<String, String>>> hugeMap) {
        List<String> rgDataList = new ArrayList<String>();
        // A null map, as returned by getAvailableAgents when there are no agents, gives an empty
        // list.
        if (hugeMap == null) {
            return rgDataList;
        }
        // Get all lists of the map
        Collection<List<Map<String, String>>> allListsFromMapResult = hugeMap.values();

        // Give every entry in list their ID
        for (List<Map<String, String>> list : allListsFromMapResult) {
            for (Map<String, String> map : list) {

                // A raw Iterator is used so that entries can be removed while looping.
                Iterator it = map.entrySet().iterator();
                while (it.hasNext()) {
                    StringBuilder result = new StringBuilder();

                    Map.Entry pairs = (Map.Entry) it.next();
                    // Build structure
                    result.append(
                            String.format(
                                    AVAILABLE_AGENT_DATA_ROW,
                                    StringEscapeUtils.escapeXml11((String) pairs.getKey()),
                                    StringEscapeUtils.escapeXml11((String) pairs.getValue()),
                                    getKeyFromHugeMapValue(hugeMap, list)));
                    // Removing the entry after its row is built empties each inner map of the
                    // caller's map. After this call the input no longer holds its username/team
                    // pairs.
                    it.remove();
                    rgDataList.add(result.toString());
                }
            }
        }
        return rgDataList;
    }

    /**
     * Returns your Long key to the List it belongs to.
     * @param map MUST have Long as Key and List as Value !
     * @param list List that is the Value for the Long key
     * @return Returns Key of List
     */
    public static Long getKeyFromHugeMapValue(Map<Long, List<Map<String, String>>> map, List<Map<String, String>> list) {
        for (Map.Entry<Long, List<Map<String, String>>> entry : map.entrySet()) {
            if (entry.getValue().equals(list)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Builds one detail row per time entry of the item. The item id comes from the plugin
     * parameter "ItemId", and the filters come from the report's parameters. If the definition
     * version is missing, the result is an empty rdData element.
     */
    private String buildTimeTrackingDetails(Report report, Map<String, String> defaultPluginParameters) throws ParseException {
        Map<String, String> reportPluginParameters = report.getReportParameters();
        StringBuilder result = new StringBuilder("<rdData>");
        ItemDefinitionVersion definitionVersion = (ItemDefinitionVersion) getAnalyticsServicesHelper().getActiveDefinitionVersionByDefinitionIdFromCache(report.getWorkspaceItemId());
        String itemId = defaultPluginParameters.get("ItemId");

        if (definitionVersion != null) {
            // Long.parseLong throws NumberFormatException when "ItemId" is absent or not numeric.
            List<TimeEntry> timeEntries = getAnalyticsServicesHelper().findTimeTrackingEntriesByItemIdAndDefinitionVersionIdFromCache(Long.parseLong(itemId), definitionVersion.getId());
            for (TimeEntry timeEntry : timeEntries) {
                // An entry is kept only if it passes both the date filter, which looks at the
                // entry's start time alone, and the agent filter.
                if (isAppropriateForDates(timeEntry, reportPluginParameters) && isAppropriateForSelectedUsers(timeEntry, reportPluginParameters)) {
                    String ratePerHour = "";
                    String cost = "";
                    // Cost is rate per hour divided by 60, rounded up to 5 places, times the
                    // duration in minutes. For example, rate 30 and 45 minutes give 0.50000 × 45 =
                    // 22.50000, and rate 10 and 90 minutes give 0.16667 × 90 = 15.00030 because of
                    // the earlier rounding. With no rate, both cells stay empty.
                    if (timeEntry.getRatePerHour() != null) {
                        ratePerHour = timeEntry.getRatePerHour().setScale(DEFAULT_SCALE, RoundingMode.CEILING).toPlainString();
                        cost = timeEntry.getRatePerHour().divide(BigDecimal.valueOf(60), DEFAULT_SCALE, RoundingMode.CEILING).multiply(BigDecimal.valueOf(timeEntry.getDuration())).setScale(DEFAULT_SCALE, RoundingMode.CEILING).toPlainString();
                    }
                    String userName = "";
                    if (timeEntry.getApplicationUser() != null) {
                        Long agentId = timeEntry.getApplicationUser().getId();
                        // Only entries that have a user get a name. The name comes from the user
                        // id and is left empty otherwise.
                        userName = UserUtils.getAnyUserNameByIdUnsecured(agentId);
                    }
                    String currentUserDateFormat = getAnalyticsServicesHelper().getCurrentUserDateFormat();
                    // Falls back to a year-month-day pattern when the user has no date format. The
                    // time and zone part " HH:mm:ss z" is appended in either case.
                    if (currentUserDateFormat.isEmpty()) {
                        currentUserDateFormat = "yyyy-MM-dd ";
                    }
                    currentUserDateFormat += " HH:mm:ss z";
                    //Display dates in the work schedule time zone of the parent container.
                    DateTimeZone displayDateTimeZone = getAnalyticsServicesHelper().getParentContainerWorkscheduleTimeZone(definitionVersion);
                    DateTime startDate = timeEntry.getStartDateTime().toDateTime(displayDateTimeZone);
                    DateTime endDate = timeEntry.getEndDateTime().toDateTime(displayDateTimeZone);
                    // Joda pattern formatting turns both endpoints into the same display format,
                    // after they are converted to the parent container's work-schedule zone.
                    String startDateString = startDate.toString(currentUserDateFormat);
                    String endDateString = endDate.toString(currentUserDateFormat);
                    result.append(
                            String.format(
                                    TIME_TRACKING_DETAILS_DATA_ROW,
                                    startDateString,
                                    endDateString,
                                    StringEscapeUtils.escapeXml11(userName),
                                    processMinutesToHHmm(timeEntry.getDuration()),
                                    ratePerHour,
                                    cost));
                }
            }
        }
        result.append("</rdData>");
        return result.toString();
    }

    /**
     * Check date criteria for timeTrackingEntry.
     *
     * @param ticket time tracking entry to check
     * @param reportPluginParameters report parameters holding the date criteria
     * @return true if the timeTrackingEntry corresponds to user's criteria and
     * should be visible on the tab. In other way returns false.
     * @throws ParseException if a calendar date can't be parsed
     */
    private boolean isAppropriateForDates(final TimeEntry ticket, Map<String, String> reportPluginParameters) throws ParseException {
        // Any value other than "RELATIVE", including a missing one, leads to the exact-calendar
        // check.
        String calendarTypeChoose = reportPluginParameters.get(CALENDAR_TYPE_CHOOSE);
        Date ticketStartDate = ticket.getStartDateTime().toDate();

        if (CALENDAR_TYPE_CHOOSE_RELATIVE.equals(calendarTypeChoose)) {
            return isAppropriateForRelative(reportPluginParameters, ticketStartDate);
        } else {
            return isAppropriateForExact(reportPluginParameters, ticketStartDate);
        }
    }

    /**
     * Keeps entries whose start falls in [start, end). start is now minus N units, and end is the
     * current minute for HOUR or today's midnight for other types. For example, DAY with N=3 keeps
     * the three whole days before today and not today itself. HOUR with N=2 at 14:37:50 keeps
     * start minutes from 12:37 up to but not including 14:37.
     */
    private boolean isAppropriateForRelative(Map<String, String> reportPluginParameters, Date ticketStartDate) {

        String relativePeriodType = reportPluginParameters.get(RELATIVE_PERIOD);

        // If the relative count parameter is absent or empty, the count defaults to 1. A value
        // that is not numeric makes Integer.parseInt throw.
        int relativePeriodLength = 1;
        if (!StringUtils.isEmpty(reportPluginParameters.get(RELATIVE_NUMBER))) {
            relativePeriodLength = Integer.parseInt(reportPluginParameters.get(RELATIVE_NUMBER));
        }
        //Calculate start range for current date(depends on relative type)
        Date startDate = calculateStartDateForPreviousPeriod(relativePeriodType, relativePeriodLength);
        //Calculate last range for current date(depends on relative type)
        Date endDate = calculateEndDateForPreviousPeriod(relativePeriodType);
        //Truncate ticketStartDate to the minute or to the day
        Date ticketRoundDate = null;
        // HOUR periods compare at minute precision and all others at day precision, matching how
        // the bounds are truncated. DateUtils.truncate uses the JVM's default time zone for these
        // boundaries.
        if (RELATIVE_TYPE_HOUR.equals(relativePeriodType)) {
            ticketRoundDate = DateUtils.truncate(ticketStartDate, Calendar.MINUTE);
        } else {
            ticketRoundDate = DateUtils.truncate(ticketStartDate, Calendar.DATE);
        }
        return ticketRoundDate.getTime() >= startDate.getTime() && ticketRoundDate.getTime() < endDate.getTime();
    }

    /**
     * Compares the entry's start day with one or two calendar days parsed in the default time zone
     * and truncated to the day.
     */
    private boolean isAppropriateForExact(Map<String, String> reportPluginParameters, Date ticketStartDate) throws ParseException {
        String calendarType = reportPluginParameters.get(CALENDAR_TYPE);
        Date ticketRoundDate = DateUtils.truncate(ticketStartDate, Calendar.DATE);
        String calendarStartDateText = reportPluginParameters.get(CALENDAR_START_REFORMAT_PARAM_NAME);

        // If no start date is given, the exact filter lets every entry through.
        if (StringUtils.isEmpty(calendarStartDateText)) {
            return true;
        }
        Date firstCalendarDate = DateUtils.truncate(DateTimeZoneUtils.parseDateTimeStringWithoutTime(calendarStartDateText, 
                getAnalyticsServicesHelper().getDefaultTimeZoneId()).toDate(), Calendar.DATE);
        // AFTER and BEFORE are strict, so an entry on the chosen day itself does not match either
        // one.
        if (CALENDAR_TYPE_AFTER.equals(calendarType)) {
            return ticketRoundDate.after(firstCalendarDate);
        } else if (CALENDAR_TYPE_BEFORE.equals(calendarType)) {
            return ticketRoundDate.before(firstCalendarDate);
        } else if (CALENDAR_TYPE_ON.equals(calendarType)) {
            return ticketRoundDate.getTime() == firstCalendarDate.getTime();
        } else if (CALENDAR_TYPE_BETWEEN.equals(calendarType)) {
            String calendarEndDateText = reportPluginParameters.get(CALENDAR_END_REFORMAT_PARAM_NAME);
            if (StringUtils.isEmpty(calendarEndDateText)) {
                return false;
            }
            Date secondCalendarDate = DateUtils.truncate(DateTimeZoneUtils.parseDateTimeStringWithoutTime(calendarEndDateText, 
                    getAnalyticsServicesHelper().getDefaultTimeZoneId()).toDate(), Calendar.DATE);
            return ticketRoundDate.getTime() >= firstCalendarDate.getTime() && secondCalendarDate.getTime() >= ticketRoundDate.getTime();
        }
        return false;
    }

    private boolean isAppropriateForSelectedUsers(final TimeEntry timeEntry, Map<String, String> reportPluginParameters) {
        String listOfAgents = reportPluginParameters.get(SELECTED_AGENT_PARAM_NAME);
        // StringUtils.split drops empty tokens and returns null for null input, so the split is
        // safe even before the emptiness check below.
        String[] agents = StringUtils.split(listOfAgents, ",");
        // If no agents are selected, every entry passes. Once agents are selected, an entry with
        // no user fails, and an entry passes only if its user id string exactly matches one of the
        // ids. For example, "12,7" keeps entries of users 12 and 7.
        if (StringUtils.isEmpty(listOfAgents)) {
            return true;
        }
        if (timeEntry.getApplicationUser() == null) {
            return false;
        }
        return ArrayUtils.contains(agents, timeEntry.getApplicationUser().getId().toString());
    }

    /**
     * Integer division and remainder by 60. For example, 135 gives "2 hours and 15 minutes", and
     * 59 gives "0 hours and 59 minutes". The duration must not be null because it is unboxed.
     */
    private String processMinutesToHHmm(Long duration) {
        long hours = duration / MINUTES_IN_HOUR;
        long minutes = duration % MINUTES_IN_HOUR;
        return hours + " hours and " + minutes + " minutes";
    }

    /**
     * Method modifies definition, before the data will be calculated and send to
     * the frontend site.
     *
     * @param report report to modify the definition for
     * @param pluginParameters plugin parameters of the call
     * @param definition Analysis grid definition.
     *
     * @return If the definition was changed
     *
     * @throws Exception If the definition processing fails
     */
    @Override
    public Boolean modifyDefinition(Report report, Map<String, String> pluginParameters, Document definition) throws Exception {
        // Acts only on the two known PluginCallId values and only when isRequiredParamProvided
        // passes. Every other call goes to the base implementation.
        String pluginCallId = pluginParameters.get("PluginCallId");
        if ("modifyAnalysisGridColumns".equals(pluginCallId) && isRequiredParamProvided(report)) {
            // The count column is adjusted first, and then the grid columns are rebuilt from the
            // selected field codes. The return value comes only from the column rebuild.
            modifyAnalysisGridCountColumn(definition, report);
            List<String> selectedFields = getSelectedFields(report);
            return modifyAnalysisGridColumns(definition, selectedFields);
        } else if ("modifyAnalysisGridMir".equals(pluginCallId) && isRequiredParamProvided(report)) {
            return addIframeFields(report, definition);
        }
        return super.modifyDefinition(report, pluginParameters, definition);
    }

    /**
     * Adds description support to the MoreInfoRow when the selected field list contains
     * "description". The check is a substring match on the raw comma-separated text. Returns false
     * when description is not selected or the active definition version cannot be found.
     */
    private boolean addIframeFields(Report report, Document originalDefinition) throws XPathException {
        String selectedFields = report.getReportParameters().get("inpSelectedFieldCodesList");
        if (selectedFields.contains("description")) {
            // The XPath result is cast to Element, and it is null if the grid definition has no
            // MoreInfoRow.
            Element mir = (Element) _xPath.evaluate("//AnalysisGrid/MoreInfoRow", originalDefinition, XPathConstants.NODE);
            ItemDefinitionVersion itemDefnVer = (ItemDefinitionVersion) getAnalyticsServicesHelper().getActiveDefinitionVersionByDefinitionIdFromCache(report.getWorkspaceItemId());
            if (itemDefnVer == null) {
                return false;
            }
            Long itemDefnVerId = itemDefnVer.getId();
            addDescription(originalDefinition, mir, itemDefnVerId.toString());
            return true;
        }
        return false;
    }

    /**
     * Method returns the beginning of the previous period to display.
     *
     * @param periodType type of period to display
     * @param periodLength length of period
     * @return date of the beginning of period
     */
    Date calculateStartDateForPreviousPeriod(String periodType, int periodLength) {
        // Counts back from the current UTC time. HOUR truncates to the minute and subtracts hours.
        // DAY, WEEK, MONTH and YEAR truncate to midnight and subtract that many units. For
        // example, MONTH with 2 gives midnight two months before today. An unrecognised type
        // returns null.
        Date result = null;
        if (RELATIVE_TYPE_HOUR.equals(periodType)) {
            Date currentDate = DateUtils.truncate(getAnalyticsServicesHelper().getSystemTimeService().getCurrentUtcDateTime().toDate(), Calendar.MINUTE);
            result = DateUtils.addHours(currentDate, -periodLength);
        } else if (RELATIVE_TYPE_DAY.equals(periodType)) {
            Date currentDate = DateUtils.truncate(getAnalyticsServicesHelper().getSystemTimeService().getCurrentUtcDateTime().toDate(), Calendar.DATE);
            result = DateUtils.addDays(currentDate, -periodLength);
        } else if (RELATIVE_TYPE_WEEK.equals(periodType)) {
            Date currentDate = DateUtils.truncate(getAnalyticsServicesHelper().getSystemTimeService().getCurrentUtcDateTime().toDate(), Calendar.DATE);
            result = DateUtils.addWeeks(currentDate, -periodLength);
        } else if (RELATIVE_TYPE_MONTH.equals(periodType)) {
            Date currentDate = DateUtils.truncate(getAnalyticsServicesHelper().getSystemTimeService().getCurrentUtcDateTime().toDate(), Calendar.DATE);
            result = DateUtils.addMonths(currentDate, -periodLength);
        } else if (RELATIVE_TYPE_YEAR.equals(periodType)) {
            Date currentDate = DateUtils.truncate(getAnalyticsServicesHelper().getSystemTimeService().getCurrentUtcDateTime().toDate(), Calendar.DATE);
            result = DateUtils.addYears(currentDate, -periodLength);
        }
        return result;
    }

    /**
     * Method returns the ending of the previous period to display.
     *
     * @param periodType type of period to display
     * @return date of the ending of period
     */
    Date calculateEndDateForPreviousPeriod(String periodType) {
        // Depends only on the period type: the current minute for HOUR, and midnight today for
        // every other value, including unrecognised ones. This makes the relative range end just
        // before the current minute or the current day.
        Date result = null;
        Date currentDate = DateUtils.truncate(getAnalyticsServicesHelper().getSystemTimeService().getCurrentUtcDateTime().toDate(), Calendar.MINUTE);
        if (RELATIVE_TYPE_HOUR.equals(periodType)) {
            result = DateUtils.truncate(currentDate, Calendar.MINUTE);
        } else {
            result = DateUtils.truncate(currentDate, Calendar.DATE);
        }
        return result;
    }
}
