/*
 * Serves analytics report groups, report types and saved reports, checking the current user's
 * permissions on reads and writes and trimming results to what that user may see. Groups and types
 * come as definition versions from the analytics helper's cache. The ...AsReportGroups and
 * ...AsReportTypes methods also keep transformed copies in two lists that are filled on first use
 * and then filtered for each caller. Reports are loaded with named queries and pruned through
 * isReportVisibleForCurrentUser, which combines type permissions, shared or private visibility and
 * container and item access. Saving and deleting check ownership and shared-report permissions,
 * and deletion also removes the scheduled tasks tied to the report.
 */
package com.lorlarix.footprints.business.analytics.service;

import com.lorlarix.footprints.analytics.pojo.ReportGroup;
import com.lorlarix.footprints.analytics.pojo.ReportProperty;
import com.lorlarix.footprints.analytics.pojo.ReportType;
import com.lorlarix.footprints.business.analytics.ReportsManagementService;
import com.lorlarix.footprints.business.analytics.impl.helper.AnalyticsServicesHelper;
import com.lorlarix.footprints.business.analytics.reports.helper.AnalysisGridBaseReportHelper;
import com.lorlarix.footprints.business.analytics.reports.helper.DimensionGridBaseReportHelper;
import com.lorlarix.footprints.business.analytics.transformer.AnalyticsDefinitionTransformer;
import com.lorlarix.footprints.core.dataaccess.DataAccessService;
import com.lorlarix.footprints.core.dataaccess.QueryExecutionCriteria;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.analytics.ReportConfigurationDO;
import com.lorlarix.footprints.core.domain.business.analytics.ReportDO;
import com.lorlarix.footprints.core.domain.business.analytics.ReportGroupDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.analytics.ReportPropertyDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.analytics.ReportTypeDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.security.SecurityServiceErrorCode;
import com.lorlarix.footprints.core.security.SecurityServiceException;
import com.lorlarix.footprints.core.security.SecurityUtils;
import com.lorlarix.footprints.core.security.ValidatePermission;
import com.lorlarix.footprints.core.security.permission.ItemPermission;
import com.lorlarix.footprints.core.security.permission.ReportGroupPermission;
import com.lorlarix.footprints.core.security.permission.ReportTypePermission;
import com.lorlarix.footprints.core.security.permission.ServiceAnalyticsPermission;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.taskmanagement.original.ScheduledTask;
import com.lorlarix.footprints.core.taskmanagement.original.TaskManagementService;
import com.lorlarix.footprints.core.translation.Translatable;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationHelper;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.core.usermanagement.UserChangeObserver;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.core.usermanagement.UserUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.w3c.dom.NodeList;

/**
 * Default ReportsManagementService implementation.
 */
@Service
public class DefaultReportsManagementService implements ReportsManagementService, Translatable, UserChangeObserver {

    /**
     * Each constant below carries a TranslatableSpecification whose element equals the constant's
     * own text, marking that text as message text in the ANALYTICS namespace.
     */
    @TranslatableSpecification(namespace = TranslationNamespace.ANALYTICS, element = "Ticket Management", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String TICKET_MANAGEMENT_RPT_GROUP = "Ticket Management";

    @TranslatableSpecification(namespace = TranslationNamespace.ANALYTICS, element = "Service Portfolio", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String SERVICE_PORTFOLIO_RPT_GROUP_AND_TYPE = "Service Portfolio";

    @TranslatableSpecification(namespace = TranslationNamespace.ANALYTICS, element = "Custom", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String CUSTOM_RPT_GROUP = "Custom";

    @TranslatableSpecification(namespace = TranslationNamespace.ANALYTICS, element = "Cross Item", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String CROSS_ITEM_RPT_GROUP_AND_TYPE = "Cross Item";

    @TranslatableSpecification(namespace = TranslationNamespace.ANALYTICS, element = "Time Tracking", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String TIME_TRACKING_RPT_GROUP = "Time Tracking";

    @TranslatableSpecification(namespace = TranslationNamespace.ANALYTICS, element = "Dashboard", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String DASHBOARD_RPT_GROUP = "Dashboard";

    @TranslatableSpecification(namespace = TranslationNamespace.ANALYTICS, element = "Activity", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String ACTIVITY_RPT_TYPE = "Activity";

    @TranslatableSpecification(namespace = TranslationNamespace.ANALYTICS, element = "Shows ticket activity during a particular time period.", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String ACTIVITY_RPT_TYPE_NOTES = "Shows ticket activity during a particular time period.";

    @TranslatableSpecification(namespace = TranslationNamespace.ANALYTICS, element = "Average Age", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String AVERAGE_AGE_RPT_TYPE = "Average Age";

    @TranslatableSpecification(namespace = TranslationNamespace.ANALYTICS, element = "Shows average ages of unresolved tickets by assignee.", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String AVERAGE_AGE_RPT_TYPE_NOTES = "Shows average ages of unresolved tickets by assignee.";

    @TranslatableSpecification(namespace = TranslationNamespace.ANALYTICS, element = "Ticket Lifecycle Statistics", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String TICKET_LIFECYCLE_STATISTICS_RPT_TYPE = "Ticket Lifecycle Statistics";

    @TranslatableSpecification(namespace = TranslationNamespace.ANALYTICS, element = "Provides a comparison of the number of tickets in a specified state during two specified time periods.", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String TICKET_LIFECYCLE_STATISTICS_RPT_TYPE_NOTES = "Provides a comparison of the number of tickets in a specified state during two specified time periods.";

    @TranslatableSpecification(namespace = TranslationNamespace.ANALYTICS, element = "Resolution Response Rate", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String RESOLUTION_RESPONSE_RATE_RPT_TYPE = "Resolution Response Rate";

    @TranslatableSpecification(namespace = TranslationNamespace.ANALYTICS, element = "Shows Response or resolution times for tickets between two lifecycle events during a specific period.", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String RESOLUTION_RESPONSE_RATE_RPT_TYPE_NOTES = "Shows Response or resolution times for tickets between two lifecycle events during a specific period.";

    @TranslatableSpecification(namespace = TranslationNamespace.ANALYTICS, element = "State 1 vs. State 2", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String STATE_RPT_TYPE = "State 1 vs. State 2";

    @TranslatableSpecification(namespace = TranslationNamespace.ANALYTICS, element = "Provides a comparison of the number of tickets in one state to the number of tickets in another state for a particular time period.", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String STATE_RPT_TYPE_NOTES = "Provides a comparison of the number of tickets in one state to the number of tickets in another state for a particular time period.";

    @TranslatableSpecification(namespace = TranslationNamespace.ANALYTICS, element = "State Transition Statistics", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String STATE_TRANSITION_STATISTICS_RPT_TYPE = "State Transition Statistics";

    @TranslatableSpecification(namespace = TranslationNamespace.ANALYTICS, element = "Lists counts of tickets and average times for transition between states.", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String STATE_TRANSITION_STATISTICS_RPT_TYPE_NOTES = "Lists counts of tickets and average times for transition between states.";

    @TranslatableSpecification(namespace = TranslationNamespace.ANALYTICS, element = "Turn-around Time by Status", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String TURN_AROUND_BY_STATUS_RPT_TYPE = "Turn-around Time by Status";

    @TranslatableSpecification(namespace = TranslationNamespace.ANALYTICS, element = "Shows time metrics on tickets remaining in a particular state.", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String TURN_AROUND_BY_STATUS_RPT_TYPE_NOTES = "Shows time metrics on tickets remaining in a particular state.";

    @TranslatableSpecification(namespace = TranslationNamespace.ANALYTICS, element = "Turn-around Time between Statuses", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String TURN_AROUND_BETWEEN_STATUSES_RPT_TYPE = "Turn-around Time between Statuses";

    @TranslatableSpecification(namespace = TranslationNamespace.ANALYTICS, element = "Shows time metrics on tickets moving from one state to another.", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String TURN_AROUND_BETWEEN_STATUSES_RPT_TYPE_NOTES = "Shows time metrics on tickets moving from one state to another.";

    @TranslatableSpecification(namespace = TranslationNamespace.ANALYTICS, element = "Watchlist", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String WATCHLIST_RPT_TYPE = "Watchlist";

    @TranslatableSpecification(namespace = TranslationNamespace.ANALYTICS, element = "Shows the number of tickets in a specified state.", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String WATCHLIST_RPT_TYPE_NOTES = "Shows the number of tickets in a specified state.";

    @TranslatableSpecification(namespace = TranslationNamespace.ANALYTICS, element = "Shows response or resolution times for SLAs during a specific period..", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String SERVICE_PORTFOLIO_RPT_TYPE_NOTES = "Shows response or resolution times for SLAs during a specific period..";

    @TranslatableSpecification(namespace = TranslationNamespace.ANALYTICS, element = "Custom Report", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String CUSTOM_REPORT_RPT_TYPE = "Custom Report";

    @TranslatableSpecification(namespace = TranslationNamespace.ANALYTICS, element = "Shows data based on any combination of criteria.", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String CUSTOM_REPORT_RPT_TYPE_NOTES = "Shows data based on any combination of criteria.";

    @TranslatableSpecification(namespace = TranslationNamespace.ANALYTICS, element = "Shows data on multiple ticket types in one or more workspaces.", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String CROSS_ITEM_RPT_TYPE_NOTES = "Shows data on multiple ticket types in one or more workspaces.";

    @TranslatableSpecification(namespace = TranslationNamespace.ANALYTICS, element = "Time Tracking Report", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String TIME_TRACKING_RPT_TYPE = "Time Tracking Report";

    @TranslatableSpecification(namespace = TranslationNamespace.ANALYTICS, element = "Reports on Time Tracking statistics.", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String TIME_TRACKING_RPT_TYPE_NOTES = "Reports on Time Tracking statistics.";

    @TranslatableSpecification(namespace = TranslationNamespace.ANALYTICS, element = "Custom Dashboard, it allows you to add different reports as widgets to dashboard.", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String DASHBORD_REPORT_RPT_TYPE_NOTES = "Custom Dashboard, it allows you to add different reports as widgets to dashboard.";

    /**
     * Converts ReportGroupDefinitionVersion and ReportTypeDefinitionVersion objects into the
     * ReportGroup and ReportType objects held in _reportGroups and _reportTypes.
     */
    private final AnalyticsDefinitionTransformer _definitionTransformer = new AnalyticsDefinitionTransformer();
    private static final Log LOG = LogFactory.getLog();
    /**
     * Only the exact lowercase value "true" hides a group or type, because both hidden checks use
     * equals; "TRUE" or "1" leave it visible.
     */
    private static final String PROPERTY_HIDDEN = "Hidden";
    private static final String PROPERTY_HIDDEN_TRUE_VALUE = "true";

    /**
     * WorkspaceBased is read by isReportTypeWorkspaceBased. ReportEditorDefinition names the
     * editor, and getReportEditorDefinition falls back to "ReportEditor" when that property is
     * absent or empty.
     */
    private static final String WORKSPACE_BASED_PROPERTY_NAME = "WorkspaceBased";
    private static final String REPORT_EDITOR_DEFINITION_PROPERTY_NAME = "ReportEditorDefinition";
    private static final String DEFAULT_REPORT_EDITOR_DEFINITION = "ReportEditor";

    /**
     * Matched against a type's analytics name by getReportTypeByName when the dashboard reports
     * are listed.
     */
    private static final String DASHBOARD_REPORT_TYPE_NAME = "DASHBOARD";

    /**
     * Report configuration keys that hold either one workspace item id or a comma-separated list
     * of ids; hasContainerAndItemPermissions checks the single key first.
     */
    private static final String REPORT_WORKSPACE_NAME = "inpWorkspaceItem";
    private static final String REPORT_WORKSPACE_NAMES = "inpWorkspaceItems";

    /**
     * Runs the named report queries and retrieves, persists and deletes ReportDO rows.
     */
    @Autowired
    private DataAccessService _dataAccessService;
    /**
     * Supplies cached active definition versions by type or by id, and the task management service
     * used when scheduled reports are removed.
     */
    @Autowired
    private AnalyticsServicesHelper _analyticsServicesHelper;

    /* 
     * List of report types. if filled, no need to query the DB or the definitions service for report types.
     */
    private final List<ReportType> _reportTypes = new ArrayList<ReportType>();

    /* 
     * List of report groups.
     */
    private final List<ReportGroup> _reportGroups = new ArrayList<ReportGroup>();

    /**
     * Used only in initialize, to register this service for user change callbacks.
     */
    @Autowired
    private UserManagementService _userManagementService;

    /**
     * Runs after injection, so _userManagementService is already set when the observer is added.
     * From then on, userRemovedWithUserPermissions deletes the private reports of removed users.
     */
    @PostConstruct
    private void initialize() {
        _userManagementService.addUserChangeObserver(this);
    }

    /** {@inheritDoc} */
    @ValidatePermission(analytics = ServiceAnalyticsPermission.SERVICE_ANALYTICS)
    public List<ReportGroupDefinitionVersion> getReportGroups(boolean showHidden) {
        // Reads the helper cache on every call and keeps no local copy. A group is kept if the
        // user holds ALLOWED on it and, unless showHidden is true, it is not marked Hidden.
        List<ReportGroupDefinitionVersion> reportGroupDefinitionVersions;

        reportGroupDefinitionVersions = getAllReportGroupsAsDefinitionVersions();
        List<ReportGroupDefinitionVersion> reportGroups = new LinkedList<ReportGroupDefinitionVersion>();

        for (ReportGroupDefinitionVersion grp : reportGroupDefinitionVersions) {
            if (canViewReportGroup(grp.getDefinition().getId())) {
                if (showHidden || !hiddenPropertyIsEnabled(grp.getProperties())) {
                    reportGroups.add(grp);
                }
            }
        }

        return reportGroups;
    }

    /**
     * Casts each cached REPORT_GROUP definition version into a new LinkedList, so callers get
     * their own list to filter and can change it without altering the helper's list.
     */
    private List<ReportGroupDefinitionVersion> getAllReportGroupsAsDefinitionVersions() {
        List<ReportGroupDefinitionVersion> reportGroupDefinitionVersions;
        reportGroupDefinitionVersions = _analyticsServicesHelper.findActiveDefinitionVersionsByTypeFromCache(DefinitionType.REPORT_GROUP, -1, -1);
        List<ReportGroupDefinitionVersion> reportGroups = new LinkedList<ReportGroupDefinitionVersion>();

        for (DefinitionVersion type : reportGroupDefinitionVersions) {
            reportGroups.add((ReportGroupDefinitionVersion)type);
        }
        return reportGroups;
    }

    /** {@inheritDoc} */
    @Override
    @ValidatePermission(analytics = ServiceAnalyticsPermission.SERVICE_ANALYTICS)
    public synchronized List<ReportGroup> getReportGroupsAsReportGroups(boolean showHiddenGroups) {
        // if the list of report groups is not empty, use it. Otherwise, query the DB.
        if (_reportGroups != null && !_reportGroups.isEmpty()) {
            // Cached branch. The cache holds every group for all users, so permission and hidden
            // filtering are repeated for each caller.
            List<ReportGroup> visibleReportGroups = new LinkedList<ReportGroup>();
            // The loop variable is reassigned to a clone below, so the shared cached object itself
            // is never localized.
            for (ReportGroup group : _reportGroups) {
                if (canViewReportGroup(group.getId())) {
                    if (showHiddenGroups || !hiddenReportPropertyIsEnabled(group.getProperties())) {

                        // The caller gets a copy, so the localized text of the shared cached group is not overwritten.
                        group = SerializationUtils.clone(group);
                        String description = group.getDescription();
                        // The untranslated description is used as the translation key in the
                        // ANALYTICS namespace.
                        String localizedDescription = TranslationHelper.getTranslatedLabel(TranslationNamespace.ANALYTICS, description);
                        group.setLocalizedDescription(localizedDescription);

                        visibleReportGroups.add(group);
                    }
                }
            }
            return visibleReportGroups;
        } else {
            // Cache is empty: fill it from the definition versions, then re-enter this method to
            // filter and localize.
            List<ReportGroupDefinitionVersion> reportGroupDefinitionVersions = getAllReportGroupsAsDefinitionVersions();
            for (DefinitionVersion type : reportGroupDefinitionVersions) {
                ReportGroup analyticsReportGroup = _definitionTransformer.toReportGroup((ReportGroupDefinitionVersion)type);
                // An id already in the list is skipped, so a repeated definition id from the
                // helper adds only one group.
                boolean alreadyInGroups = false;
                for (ReportGroup existingGroup : _reportGroups) {
                    if (existingGroup.getId().longValue() == analyticsReportGroup.getId().longValue()) {
                        alreadyInGroups = true;
                    }
                }
                if (!alreadyInGroups) {
                    _reportGroups.add(analyticsReportGroup);
                }
            }
            // Stops the recursion. If the helper returned no groups the cache is still empty, and
            // re-entering would loop forever, so an empty list is returned instead.
            if (_reportGroups.isEmpty()) {
                return new LinkedList<ReportGroup>();
            }
            // Re-entering is allowed because the method is synchronized and the lock is reentrant.
            // The cache is now non-empty, so this call takes the cached branch exactly once.
            return getReportGroupsAsReportGroups(showHiddenGroups);
        }
    }

    /** {@inheritDoc} */
    @Override
    @ValidatePermission(analytics = ServiceAnalyticsPermission.SERVICE_ANALYTICS)
    public ReportGroupDefinitionVersion getReportGroupById(long id) {
        // Throws SecurityServiceException for a group the user may not use, instead of returning
        // null.
        validateReportGroupPermission(id);
        return (ReportGroupDefinitionVersion)_analyticsServicesHelper.getActiveDefinitionVersionByDefinitionIdFromCache(id);
    }

    /** {@inheritDoc} */
    @Override
    @ValidatePermission(analytics = ServiceAnalyticsPermission.SERVICE_ANALYTICS)
    public ReportGroupDefinitionVersion getReportGroupByName(String name) {
        Validate.notNull(name);
        // Passing true includes hidden groups, but only groups the user can view are searched, so
        // an unpermitted name returns null rather than throwing.
        List<ReportGroupDefinitionVersion> groups = getReportGroups(true);
        for (ReportGroupDefinitionVersion group : groups) {
            // Exact, case-sensitive match on the analytics name. The first match wins.
            if (name.equals(group.getAnalyticsName())) {
                validateReportGroupPermission(group.getDefinition().getId());
                return group;
            }
        }
        return null;
    }

    /** {@inheritDoc} */
    @ValidatePermission(analytics = ServiceAnalyticsPermission.SERVICE_ANALYTICS)
    public List<ReportTypeDefinitionVersion> getReportTypes(boolean showHiddenTypes) {
        // Like getReportGroups, this reads the helper cache on each call and keeps no local copy.
        List<ReportTypeDefinitionVersion> reportTypeDefinitionVersions = getAllReportTypesAsDefinitionVersions();
        List<ReportTypeDefinitionVersion> reportTypes = new LinkedList<ReportTypeDefinitionVersion>();

        for (DefinitionVersion type : reportTypeDefinitionVersions) {
            ReportTypeDefinitionVersion reportType = (ReportTypeDefinitionVersion)type;
            // A null group id means the VIEW or MANAGE check is made for the type alone, without a
            // group context.
            if (canViewReportType(reportType.getDefinition().getId(), null)) {
                if (showHiddenTypes || !hiddenPropertyIsEnabled(reportType.getProperties())) {
                    reportTypes.add(reportType);
                }
            }
        }
        return reportTypes;

    }

    public List<ReportTypeDefinitionVersion> getAllReportTypesAsDefinitionVersions() {
        List<ReportTypeDefinitionVersion> reportTypeDefinitionVersions;
        reportTypeDefinitionVersions = _analyticsServicesHelper.findActiveDefinitionVersionsByTypeFromCache(DefinitionType.REPORT_TYPE, -1, -1);
        List<ReportTypeDefinitionVersion> reportTypes = new LinkedList<ReportTypeDefinitionVersion>();
        for (DefinitionVersion type : reportTypeDefinitionVersions) {
            reportTypes.add((ReportTypeDefinitionVersion)type);
        }
        return reportTypes;
    }

    /** {@inheritDoc} */
    @Override
    @ValidatePermission(analytics = ServiceAnalyticsPermission.SERVICE_ANALYTICS)
    public synchronized List<ReportType> getReportTypesAsReportTypes(boolean showHiddenTypes) {

        // if the list of report types is not empty, use it. Otherwise, query the DB.
        if (_reportTypes != null && !_reportTypes.isEmpty()) {
            List<ReportType> visibleReportTypes = new LinkedList<ReportType>();
            for (ReportType type : _reportTypes) {

                // Unlike getReportTypes, this check passes the type's own group id, so
                // group-specific report type permissions apply.
                if (canViewReportType(type.getId(), type.getReportGroupId())) {
                    if (showHiddenTypes || !hiddenReportPropertyIsEnabled(type.getProperties())) {

                        // The caller gets a copy, so the localized text of the shared cached type is not overwritten.
                        type = SerializationUtils.clone(type);
                        String description = type.getDescription();
                        String localizedDescription = TranslationHelper.getTranslatedLabel(TranslationNamespace.ANALYTICS, description);
                        type.setLocalizedDescription(localizedDescription);

                        // Notes are localized the same way as the description, with the
                        // untranslated notes text as the key.
                        String notes = type.getNotes();
                        String localizedNotes = TranslationHelper.getTranslatedLabel(TranslationNamespace.ANALYTICS, notes);
                        type.setLocalizedNotes(localizedNotes);

                        visibleReportTypes.add(type);
                    }
                }

            }
            return visibleReportTypes;
        } else {
            // Cache is empty: transform each active type version and add it once per id, following
            // the same fill-then-recurse pattern as getReportGroupsAsReportGroups.
            List<ReportTypeDefinitionVersion> reportTypeDefinitionVersions = getAllReportTypesAsDefinitionVersions();
            for (DefinitionVersion type : reportTypeDefinitionVersions) {
                ReportTypeDefinitionVersion reportType = (ReportTypeDefinitionVersion)type;
                ReportType analyticsReportType = _definitionTransformer.toReportType(reportType);
                boolean alreadyInTypes = false;
                for (ReportType existingType : _reportTypes) {
                    if (existingType.getId().longValue() == analyticsReportType.getId().longValue()) {
                        alreadyInTypes = true;
                    }
                }
                if (!alreadyInTypes) {
                    _reportTypes.add(analyticsReportType);
                }
            }
            // Ends the recursion when no types exist. Without this, the call below would re-enter
            // the fill branch forever.
            if (_reportTypes.isEmpty()) {
                return new LinkedList<ReportType>();
            }
            return getReportTypesAsReportTypes(showHiddenTypes);
        }
    }

    /** {@inheritDoc} */
    @Override
    @ValidatePermission(analytics = ServiceAnalyticsPermission.SERVICE_ANALYTICS)
    public ReportTypeDefinitionVersion getReportTypeById(long id) {
        // The lookup comes first because the permission check needs the type's definition id. An
        // unknown id yields null, and Validate.notNull in validateViewReportTypePermission then
        // throws.
        ReportTypeDefinitionVersion type = (ReportTypeDefinitionVersion)_analyticsServicesHelper.getActiveDefinitionVersionByDefinitionIdFromCache(id);

        validateViewReportTypePermission(type);

        return type;
    }

    @Override
    public ReportTypeDefinitionVersion getReportTypeByName(String name) {
        // A null name is rejected at once. The search covers hidden types, and only those the user
        // can view or manage.
        Validate.notNull(name);
        List<ReportTypeDefinitionVersion> types = getReportTypes(true);
        for (ReportTypeDefinitionVersion type : types) {
            // Exact, case-sensitive match on the analytics name. The first match is checked again
            // with validateViewReportTypePermission and returned.
            if (name.equals(type.getAnalyticsName())) {
                validateViewReportTypePermission(type);
                return type;
            }
        }
        return null;
    }

    /** {@inheritDoc} */
    @ValidatePermission(analytics = ServiceAnalyticsPermission.SERVICE_ANALYTICS)
    public List<ReportTypeDefinitionVersion> getReportTypesByGroupId(long groupId, boolean showHiddenTypes) {
        NopUtils.unused(showHiddenTypes);
        // The group permission is enforced before any lookup, so an unpermitted group id throws
        // instead of returning an empty list.
        validateReportGroupPermission(groupId);

        ReportGroupDefinitionVersion group = getReportGroupById(groupId);

        // The children come from the group definition version and can include versions of other
        // kinds; only report types are kept below.
        Set<DefinitionVersion> childs = group.findAllChildren();

        List<ReportTypeDefinitionVersion> types = new ArrayList<ReportTypeDefinitionVersion>();
        for (DefinitionVersion child : childs) {
            // Exact class comparison, so subclasses of ReportTypeDefinitionVersion are left out.
            if (child.getClass() == ReportTypeDefinitionVersion.class) {
                ReportTypeDefinitionVersion type = (ReportTypeDefinitionVersion)child;
                // Each type is checked in the context of this group, so a user may see some types
                // of a group and not others.
                if (canViewReportType(type.getDefinition().getId(), groupId)) {
                    types.add(type);
                }
            }
        }

        return types;
    }



    /** {@inheritDoc} */
    @Override
    @ValidatePermission(analytics = ServiceAnalyticsPermission.SERVICE_ANALYTICS)
    public List<ReportDO> getReports() {
        // Loads all reports, then removes in place those the current user may not see. The query
        // result must therefore be a modifiable list.
        List<ReportDO> reports = _dataAccessService.executeNamedQuery("Report.getAll", null);
        filterReportsVisibleForUser(reports);
        return reports;
    }

    /** {@inheritDoc} */
    @Override
    @ValidatePermission(analytics = ServiceAnalyticsPermission.SERVICE_ANALYTICS)
    public ReportDO getReportById(long reportId) {
        // Retrieval happens before any check. Access is decided per report by
        // isReportVisibleForCurrentUser, and a report the user cannot see is returned as null
        // rather than raising an error.
        ReportDO report = _dataAccessService.retrieve(ReportDO.class, reportId);

        try {
            if (report == null) {
                return null;
            } else if (!isReportVisibleForCurrentUser(report)) {
                return null;
            } else {
                return report;
            }
        } catch (Throwable t) {
            LOG.error(t, "Report: {0}, ID: {1}, Name: {2}. Failed to load.", this.getClass(), report.getId().toString(), report.getName());
            return null;
        }
    }

    /** {@inheritDoc} */
    @Override
    @ValidatePermission(analytics = ServiceAnalyticsPermission.SERVICE_ANALYTICS)
    public List<ReportDO> getReportsByTypeId(long reportTypeId) {
        // getReportTypeById already checks VIEW or MANAGE on the type and throws for an unknown
        // id, so an invalid type fails before the query runs.
        validateViewReportTypePermission(getReportTypeById(reportTypeId));

        QueryExecutionCriteria criteria = new QueryExecutionCriteria();
        // The type id is bound as a Long for this query, whereas getReportsByItemId binds its id
        // as a String.
        criteria.addQueryParameter("reportTypeId", Long.valueOf(reportTypeId));
        List<ReportDO> reports = _dataAccessService.executeNamedQuery("Report.getByReportTypeId", criteria);
        filterReportsVisibleForUser(reports);
        return reports;
    }

    /** {@inheritDoc} */
    @Override
    @ValidatePermission(analytics = ServiceAnalyticsPermission.SERVICE_ANALYTICS)
    public List<ReportDO> getReportByNameAndType(String name, long reportTypeId) {
        validateViewReportTypePermission(getReportTypeById(reportTypeId));

        // Validate.notEmpty rejects both null and "" before the query. The type check above runs
        // first, so an invalid type id fails before the name is checked.
        Validate.notEmpty(name);

        QueryExecutionCriteria criteria = new QueryExecutionCriteria();
        criteria.addQueryParameter("name", name);
        criteria.addQueryParameter("reportTypeId", Long.valueOf(reportTypeId));
        List<ReportDO> reports = _dataAccessService.executeNamedQuery("Report.getByNameAndType", criteria);
        filterReportsVisibleForUser(reports);
        return reports;
    }

    /** {@inheritDoc} */
    @Override
    @ValidatePermission(analytics = ServiceAnalyticsPermission.SERVICE_ANALYTICS)
    public List<ReportDO> getDashboardReports() {
        // Requires VIEW or MANAGE on the type whose analytics name is DASHBOARD. If no such type
        // is visible, getReportTypeByName returns null and Validate.notNull inside the check
        // throws.
        validateViewReportTypePermission(getReportTypeByName(DASHBOARD_REPORT_TYPE_NAME));

        List<ReportDO> reports = _dataAccessService.executeNamedQuery("Report.getDashboardReports", null);

        // The widget filter runs first. It fetches each report's type with a permission check, and
        // any report whose check throws is dropped by the catch in filterWidgetReports.
        filterWidgetReports(reports);
        filterReportsVisibleForUser(reports);

        return reports;
    }

    /** {@inheritDoc} */
    @ValidatePermission(analytics = ServiceAnalyticsPermission.SERVICE_ANALYTICS)
    public List<ReportDO> getServiceAnalyticsReports() {
        // Same two-stage filtering as getDashboardReports, but with no dashboard type check before
        // the query.
        List<ReportDO> reports = _dataAccessService.executeNamedQuery("Report.getServiceAnalyticsReports", null);

        filterWidgetReports(reports);
        filterReportsVisibleForUser(reports);

        return reports;
    }

    /** {@inheritDoc} */
    @Override
    @ValidatePermission(analytics = ServiceAnalyticsPermission.SERVICE_ANALYTICS)
    public List<ReportDO> getReportsByItemId(long itemDefnId) {
        QueryExecutionCriteria criteria = new QueryExecutionCriteria();
        // The item definition id is bound as a String, which suggests the query compares it with
        // the text stored in the report configuration.
        criteria.addQueryParameter("itemDefnId", String.valueOf(itemDefnId));
        List<ReportDO> reports = _dataAccessService.executeNamedQuery("Report.getByWorkspaceItemId", criteria);
        filterReportsVisibleForUser(reports);
        return reports;
    }

    /** {@inheritDoc} */
    @Override
    @ValidatePermission(analytics = ServiceAnalyticsPermission.SERVICE_ANALYTICS)
    public void deleteReport(long reportId) {
        // Permission checks need the stored report, so it is loaded first. A missing id is only
        // logged, and nothing is thrown.
        ReportDO report = _dataAccessService.retrieve(ReportDO.class, reportId);

        if (report != null) {
            // Checks run before anything is removed, so a denied caller leaves both the scheduled
            // tasks and the report untouched.
            validateReportDeletePermissions(report);
            // Tasks tied to the report are removed before the report row is deleted.
            deleteAssociatedScheduledReports(reportId);
            _dataAccessService.delete(report);
        } else {
            LOG.error("Object with id: " + reportId + " doesn't exist");
        }
    }

    private void deleteAssociatedScheduledReports(final long reportId) {
        // Runs as the SYSTEM component, so listing and deleting tasks does not depend on the
        // current user's own task permissions. The callback's return value is not used by callers.
        SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.SYSTEM, new SessionContextExecutionCallback<Object>() {
            @Override
            public Object execute() {
                TaskManagementService taskManagementService = _analyticsServicesHelper.getTaskManagementService();
                // Scans every scheduled task. Tasks with no report id are skipped, and Long.equals
                // compares the boxed id with the autoboxed reportId, so one report can remove
                // several tasks.
                List<ScheduledTask> allTasks = taskManagementService.getScheduledTasks();
                for (ScheduledTask tasks : allTasks) {
                    if (tasks.getReportId() != null) {
                        if (tasks.getReportId().equals(reportId)) {
                            taskManagementService.deleteTask(tasks.getTypeName().name(), tasks.getTaskId());
                        }
                    }
                }
                return allTasks;
            }
        });

    }

    private void validateReportDeletePermissions(ReportDO report) {
        // MANAGE on the report's type and group is needed in every case. A shared report also
        // needs DELETE_SHARED_REPORTS, and a private one may only be deleted by its creator.
        validateReportTypePermission(ReportTypePermission.MANAGE, report.getReportType(), report.getReportGroup());

        if (isReportShared(report)) {
            SecurityUtils.validateServiceAnalyticsPermission(ServiceAnalyticsPermission.DELETE_SHARED_REPORTS);
        } else {
            if (!isCurrentUserReportOwner(report)) {
                throw new SecurityServiceException(SecurityServiceErrorCode.ACCESS_DENIED);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    @ValidatePermission(analytics = ServiceAnalyticsPermission.SERVICE_ANALYTICS)
    public ReportDO saveReport(ReportDO report) {
        // A null report is rejected before any lookup.
        Validate.notNull(report);
        if (report.getId() != null) {
            // When the report already exists, its stored state must also pass the save checks.
            // Changing the visibility or type in the incoming copy therefore cannot get past a
            // check that the stored copy would fail.
            ReportDO storedReport = _dataAccessService.retrieve(ReportDO.class, report.getId());
            if (storedReport != null) {
                validateReportSavePermissions(storedReport);
            }
        }
        validateReportSavePermissions(report);

        ReportDO reportForSave = report;
        if (report.getId() != null) {
            // Reloads through getReportById, which returns null if the user cannot see the stored
            // report. In that case the error is logged, and the merge below then throws on
            // Validate.notNull(savedReport).
            ReportDO tmpReport = getReportById(report.getId());

            if (tmpReport == null) {
                LOG.error("Report: {0}, ID: {1}, Name: {2}. Failed to save correctly.", this.getClass(), report.getId().toString(), report.getName());
            }
            // Copies the stored configuration ids onto matching new configurations before
            // persisting, so existing configuration rows are reused.
            reportForSave = mergeReportConfigurationsId(tmpReport, report);
        }

        _dataAccessService.persist(reportForSave);
        return reportForSave;
    }

    private void validateReportSavePermissions(ReportDO report) {
        // MANAGE on the type and group is always required. A shared report then needs
        // CREATE_SHARED_REPORTS when it is new or owned by the caller, and EDIT_SHARED_REPORTS
        // when another user created it. A private report must belong to the caller.
        validateReportTypePermission(ReportTypePermission.MANAGE, report.getReportType(), report.getReportGroup());
        if (isReportShared(report)) {
            if (report.getId() == null) {
                SecurityUtils.validateServiceAnalyticsPermission(ServiceAnalyticsPermission.CREATE_SHARED_REPORTS);
            } else if (report.getId() == null || isCurrentUserReportOwner(report)) {
                SecurityUtils.validateServiceAnalyticsPermission(ServiceAnalyticsPermission.CREATE_SHARED_REPORTS);
            } else {
                SecurityUtils.validateServiceAnalyticsPermission(ServiceAnalyticsPermission.EDIT_SHARED_REPORTS);
            }
        } else {
            // A private report passes only when the caller is its creator. In any other case,
            // including a report with no creator, access is denied.
            if (!isCurrentUserReportOwner(report)) {
                throw new SecurityServiceException(SecurityServiceErrorCode.ACCESS_DENIED);
            }
        }
    }

    private ReportDO mergeReportConfigurationsId(ReportDO savedReport, ReportDO newReport) {
        // Both reports and both configuration collections must be non-null, or Validate throws
        // NullPointerException.
        Validate.notNull(savedReport);
        Validate.notNull(newReport);
        Validate.notNull(savedReport.getReportConfigurations());
        Validate.notNull(newReport.getReportConfigurations());

        Map<String, Long> cfgIds = new HashMap<String, Long>();
        // Maps each stored configuration's name to its id. If two stored configurations share a
        // name, the later one's id wins.
        for (ReportConfigurationDO cfg : savedReport.getReportConfigurations()) {
            cfgIds.put(cfg.getName(), cfg.getId());
        }
        for (ReportConfigurationDO cfg : newReport.getReportConfigurations()) {
            // Only configurations with no id get one. For example, a stored "inpVisibility" with
            // id 7 and a new "inpVisibility" with a null id leaves the new configuration with id
            // 7, while a configuration that already has an id keeps it.
            if (cfg.getId() == null && cfgIds.get(cfg.getName()) != null) {
                cfg.setId(cfgIds.get(cfg.getName()));
            }
        }
        return newReport;
    }

    private List<ReportDO> getReportsByUserId(Long userId) {
        // A null user id is rejected. All of the user's reports are returned unfiltered; the
        // caller picks the private ones.
        Validate.notNull(userId);

        QueryExecutionCriteria criteria = new QueryExecutionCriteria();
        criteria.addQueryParameter("userId", userId);
        return _dataAccessService.executeNamedQuery("Report.getByUserId", criteria);
    }

    /**
     * Mutates the given list through its iterator, so it must be modifiable. Reports the user may
     * not see are removed, and so are reports whose visibility check throws; those are also
     * logged.
     */
    private void filterReportsVisibleForUser(List<ReportDO> reports) {
        Iterator<ReportDO> i = reports.iterator();
        while (i.hasNext()) {
            ReportDO report = i.next();
            try {
                if (!isReportVisibleForCurrentUser(report)) {
                    i.remove();
                }
            } catch (Throwable t) {
                i.remove();
                LOG.error("Report: {0}, ID: {1}, Name: {2}. Failed to load.", this.getClass(), report.getId().toString(), report.getName());
            }

        }
    }

    /**
     * Keeps only reports that can appear as widgets. Any exception during the check, such as a
     * denied type lookup, removes the report and logs it.
     */
    private void filterWidgetReports(List<ReportDO> reports) {
        Iterator<ReportDO> i = reports.iterator();
        while (i.hasNext()) {
            ReportDO report = i.next();
            try {
                if (!isReportCanBeShownAsWidget(report)) {
                    i.remove();
                }
            } catch (Throwable t) {
                i.remove();
                LOG.error("Report: {0}, ID: {1}, Name: {2}. Failed to load.", this.getClass(), report.getId().toString(), report.getName());
            }

        }
    }

    @Override
    public boolean isReportVisibleForCurrentUser(ReportDO report) {
        // Type-level VIEW or MANAGE is required first. A shared report then also needs
        // SHARED_REPORTS_ACCESS plus container and item access, while any other report is visible
        // only to its creator.
        boolean userCanViewReport = canViewReport(report);

        if (userCanViewReport) {
            boolean reportIsShared = isReportShared(report);

            if (reportIsShared) {
                // The && short-circuits, so item lookups and the item id parsing happen only when
                // the shared-report permission is held.
                return SecurityUtils.hasServiceAnalyticsPermission(ServiceAnalyticsPermission.SHARED_REPORTS_ACCESS) && hasContainerAndItemPermissions(report);
            } else {
                return isCurrentUserReportOwner(report);
            }
        } else {
            return false;
        }
    }

    /* Returns true if the user has access to the container and view permission for all workspace items in the report.
     * Items that can no longer be found are logged and skipped.
     */
    private boolean hasContainerAndItemPermissions(ReportDO report) {
        List<String> itemIds = new ArrayList<String>();
        // The single-item key takes precedence. When both keys are present, the comma list is
        // ignored.
        String wsItemId = report.getReportConfigurationMap().get(REPORT_WORKSPACE_NAME);
        if (wsItemId == null) {
            String wsItemIds = report.getReportConfigurationMap().get(REPORT_WORKSPACE_NAMES);
            if (wsItemIds == null) {
                // A report that names no workspace item does not depend on item permissions and
                // passes.
                return true;
            } else {
                // Splits the list on commas, so "12,34" gives "12" and "34". Each id goes through
                // Long.parseLong, and text such as " 34" with a space throws NumberFormatException
                // out of this method.
                itemIds = Arrays.asList(wsItemIds.split(","));
            }
        } else {
            itemIds.add(wsItemId);
        }
        for (String itemId : itemIds) {
            // An id that parses but has no active definition version yields null and is handled by
            // the logging branch below.
            ItemDefinitionVersion item = (ItemDefinitionVersion)_analyticsServicesHelper.getActiveDefinitionVersionByDefinitionIdFromCache(Long.parseLong(itemId));
            if (item != null) {
                ContainerDefinitionVersion containerDefinitionVersion = item.getContainerDefinitionVersion();
                // The user must be assigned to the container that holds the item and must have
                // VIEWING on the item itself. The first item that fails either check makes the
                // result false.
                if (!UserUtils.isCurrentUserAssignedToContainer(containerDefinitionVersion.getDefinition().getId())) {
                    return false;
                }
                if (!SecurityUtils.hasItemDefinitionPermission(ItemPermission.VIEWING, item)) {
                    return false;
                }
            } else {
                // An item that cannot be found does not deny access. It is logged and skipped, so
                // a report whose only item was deleted still passes.
                LOG.error(
                        "Report: {0}, ID: {1}, and Name: {2}. Failed to load because referenced item with id {3} was not found. It may have been deleted.",
                        this.getClass(), report.getId().toString(), report.getName(), itemId);
            }
        }
        return true;
    }

    private boolean isCurrentUserReportOwner(ReportDO report) {
        // Compares the session's user id, or component id when a system component is running, with
        // the report's creator. Long.equals returns false when the creator is null.
        Long currentUserId = SystemSessionContext.getUserIdOrComponentId();
        return currentUserId.equals(report.getCreatedBy());
    }

    private boolean isReportShared(ReportDO report) {
        Map<String, String> configurationMap = report.getReportConfigurationMap();
        // Only the exact value "SHARED" counts as shared. A missing or different visibility value
        // is treated as private, meaning owner-only.
        return "SHARED".equals(configurationMap.get("inpVisibility"));
    }

    /**
     * Has no permission check of its own. It deletes only reports whose visibility is exactly
     * "PRIVATE", removing their scheduled tasks first, and leaves shared reports in place.
     */
    public void deletePersonalUserReports(long userId) {
        List<ReportDO> findedReports = getReportsByUserId(userId);
        for (ReportDO reportDO : findedReports) {
            Map<String, String> map = reportDO.getReportConfigurationMap();
            if ("PRIVATE".equals(map.get("inpVisibility"))) {
                deleteAssociatedScheduledReports(reportDO.getId());
                _dataAccessService.delete(reportDO);
            }
        }

    }

    public NodeList getChartNodeList(ReportDO report) {
        // Returns null instead of throwing when the user lacks VIEW and MANAGE on the report's
        // type.
        if (canViewReport(report)) {
            return AnalysisGridBaseReportHelper.getChartNodeList(report);
        }
        return null;
    }

    public boolean isChartExist(String chartId, Long reportId) {
        // The report must exist and be visible to the caller, because getReportById returns null
        // otherwise, which gives false here.
        Validate.notNull(reportId);
        ReportDO report = getReportById(reportId);
        if (report == null) {
            return false;
        }

        String superElement = report.getReportConfigurationMap().get("SuperElement");
        if (StringUtils.isEmpty(superElement)) {
            return false;
        }

        // A plain substring test on the report's SuperElement configuration value, so the chart id
        // may match anywhere within that string.
        return superElement.contains(chartId);
    }

    private boolean hiddenPropertyIsEnabled(Map<String, ReportPropertyDefinitionVersion> properties) {
        // A group or type with no Hidden property is visible. It is hidden only when the property
        // exists and its value equals "true".
        return ((properties.get(PROPERTY_HIDDEN) != null) && (PROPERTY_HIDDEN_TRUE_VALUE.equals(properties.get(PROPERTY_HIDDEN).getAnalyticsPropertyValue())));
    }

    private boolean hiddenReportPropertyIsEnabled(Map<String, ReportProperty> properties) {
        // Same rule as hiddenPropertyIsEnabled, applied to ReportProperty values held in the
        // cached pojos.
        return ((properties.get(PROPERTY_HIDDEN) != null) && (PROPERTY_HIDDEN_TRUE_VALUE.equals(properties.get(PROPERTY_HIDDEN).getValue())));
    }

    private void validateReportGroupPermission(long groupId) {
        // Throws rather than returning a boolean; canViewReportGroup is the non-throwing
        // counterpart.
        SecurityUtils.validateReportGroupPermission(ReportGroupPermission.ALLOWED, groupId);
    }

    private void validateReportTypePermission(ReportTypePermission permission, Long reportTypeDefinitionId, Long reportGroupDefinitionId) {
        SecurityUtils.validateReportTypePermission(permission, reportTypeDefinitionId, reportGroupDefinitionId);
    }

    /**
     * Package-private, and rejects a null group id with Validate.notNull.
     */
    boolean canViewReportGroup(Long groupId) {
        Validate.notNull(groupId);
        return SecurityUtils.hasReportGroupPermission(ReportGroupPermission.ALLOWED, groupId);
    }

    /**
     * Either VIEW or MANAGE is enough. A null groupId asks about the type without a group context.
     */
    boolean canViewReportType(Long typeId, Long groupId) {
        Validate.notNull(typeId);
        List<ReportTypePermission> permissions = new ArrayList<ReportTypePermission>(2);
        permissions.add(ReportTypePermission.VIEW);
        permissions.add(ReportTypePermission.MANAGE);
        return SecurityUtils.hasAtLeastOneReportTypePermission(permissions, typeId, groupId);
    }

    /**
     * Same VIEW-or-MANAGE rule as canViewReportType, using the report's stored type and group ids.
     */
    private boolean canViewReport(ReportDO report) {
        Validate.notNull(report);
        List<ReportTypePermission> permissions = new ArrayList<ReportTypePermission>();
        permissions.add(ReportTypePermission.VIEW);
        permissions.add(ReportTypePermission.MANAGE);
        return SecurityUtils.hasAtLeastOneReportTypePermission(permissions, report.getReportType(), report.getReportGroup());
    }

    void validateViewReportTypePermission(ReportTypeDefinitionVersion type) {
        // A null type, for example from an unknown id or a missing dashboard type, throws
        // NullPointerException before any permission check.
        Validate.notNull(type);

        long typeId = type.getDefinition().getId();

        List<ReportTypePermission> permissions = new ArrayList<ReportTypePermission>();
        permissions.add(ReportTypePermission.VIEW);
        permissions.add(ReportTypePermission.MANAGE);

        // Throws unless the user holds VIEW or MANAGE on the type. A null group means group
        // context is not considered.
        SecurityUtils.validateAtLeastOneReportTypePermission(permissions, typeId, null);
    }

    @Override
    public String getReportEditorDefinition(long reportTypeId) {
        // getReportTypeById already checks the permission; the check below repeats it on the same
        // type.
        ReportTypeDefinitionVersion reportType = getReportTypeById(reportTypeId);

        validateViewReportTypePermission(reportType);

        // The property must exist and have a non-empty value. For example, an empty value falls
        // through to "ReportEditor".
        if (reportType.getProperties().get(REPORT_EDITOR_DEFINITION_PROPERTY_NAME) != null
                && StringUtils.isNotEmpty(reportType.getProperties().get(REPORT_EDITOR_DEFINITION_PROPERTY_NAME)
                        .getAnalyticsPropertyValue())) {
            return reportType.getProperties().get(REPORT_EDITOR_DEFINITION_PROPERTY_NAME).getAnalyticsPropertyValue();
        }

        return DEFAULT_REPORT_EDITOR_DEFINITION;
    }

    private boolean isReportCanBeShownAsWidget(ReportDO report) {
        if (!canViewReport(report)) {
            return false;
        }
        // Analysis grid reports qualify only if at least one chart node exists; a null NodeList
        // counts as no chart.
        if ("ANALYSIS_GRID".equals(getReportSuperElement(report))) {
            NodeList charts = AnalysisGridBaseReportHelper.getChartNodeList(report);
            return charts != null && charts.getLength() > 0;
        }
        // Dimension grid reports defer to the helper's chart-enabled test, and every other super
        // element, including none, qualifies.
        if ("DIMENSION_GRID".equals(getReportSuperElement(report))) {
            return DimensionGridBaseReportHelper.isChartEnabled(report);
        }

        return true;
    }

    private String getReportSuperElement(ReportDO report) {
        String superElement = null;

        // Fetches the type with a permission check, which throws if the type is unknown or not
        // viewable. It runs once for each comparison in isReportCanBeShownAsWidget.
        ReportTypeDefinitionVersion reportType = getReportTypeById(report.getReportType());

        // Returns null when the type has no SuperElement property, and neither grid branch matches
        // null.
        if (reportType.getProperties().get("SuperElement") != null) {
            superElement = reportType.getProperties().get("SuperElement").getAnalyticsPropertyValue();
        }

        return superElement;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isReportTypeWorkspaceBased(long reportTypeId) {
        ReportTypeDefinitionVersion reportType = getReportTypeById(reportTypeId);
        // A type without a WorkspaceBased property counts as workspace based.
        ReportPropertyDefinitionVersion property = reportType.getProperties().get(WORKSPACE_BASED_PROPERTY_NAME);

        if (property == null) {
            return true;
        }

        String propertyValue = property.getAnalyticsPropertyValue();
        // "true" or "1" in any letter case gives true, and any other value gives false. For
        // example, "TRUE" and "1" return true, while "yes" and "0" return false. A property whose
        // value is null throws NullPointerException here.
        if (!(propertyValue.equalsIgnoreCase("true") || propertyValue.equalsIgnoreCase("1"))) {
            return false;
        }
        return true;
    }

    /** {@inheritDoc} */
    public void userAdded(Long userId, String userProfileTimeZone) {
        // Adding a user does not affect reports.
        NopUtils.unused(userId);
        NopUtils.unused(userProfileTimeZone);
    }

    /** {@inheritDoc} */
    public void userRemoved(Long userId) {
        // Plain removal keeps the user's reports. Only userRemovedWithUserPermissions deletes
        // them.
        NopUtils.unused(userId);
    }

    /** {@inheritDoc} */
    public void userRemovedWithUserPermissions(Long userId) {
        // Deletes the removed user's private reports and their scheduled tasks. Shared reports
        // remain.
        deletePersonalUserReports(userId);
    }

    /** {@inheritDoc} */
    public void userProfileUpdated(Long userId, String userProfileTimeZone) {
        // Profile and time zone changes do not affect stored reports.
        NopUtils.unused(userId);
        NopUtils.unused(userProfileTimeZone);
    }


}
