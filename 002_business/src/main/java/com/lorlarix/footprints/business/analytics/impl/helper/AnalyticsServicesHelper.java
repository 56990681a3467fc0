/*
 * Gives analytics code one Spring bean through which it reaches many injected platform services,
 * and wraps a set of definition, item, search and time-tracking lookups in an
 * ActiveDefinitionVersionCacheAccessManager access scope. Each wrapper first asks whether the
 * current thread already has a cache identifier. If none is set, it opens a scope, runs the lookup
 * and closes the scope in a finally block. If one is set, it runs the lookup inside the existing
 * scope and leaves opening and closing to whoever started it. The getters hand out the injected
 * services unchanged, and several wrappers reach their services through these same getters.
 */
package com.lorlarix.footprints.business.analytics.impl.helper;

import com.google.common.collect.Multimap;
import com.lorlarix.footprints.business.analytics.ReportsManagementService;
import com.lorlarix.footprints.business.analytics.reports.helper.FieldPickerHelper;
import com.lorlarix.footprints.business.analytics.reports.helper.IframeCalculatedFieldsHelper;
import com.lorlarix.footprints.business.container.datamart.ContainerDatamartService;
import com.lorlarix.footprints.business.container.datamart.DatamartWorkScheduleHelper;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.definition.RelationshipHelper;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.business.container.search.ContainerSearchService;
import com.lorlarix.footprints.business.container.timetracking.ContainerTimeTrackingService;
import com.lorlarix.footprints.business.rule.ServicePortfolioHelper;
import com.lorlarix.footprints.core.caching.CachingService;
import com.lorlarix.footprints.core.dataaccess.DataAccessService;
import com.lorlarix.footprints.core.dataaccess.dao.ActiveDefinitionVersionCacheAccessManager;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionSubtype;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.RelationshipDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.TimeEntry;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.core.search.SearchService;
import com.lorlarix.footprints.core.security.SecurityUtils;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;
import com.lorlarix.footprints.core.systemtime.TimeZoneProvider;
import com.lorlarix.footprints.core.taskmanagement.original.TaskManagementService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.core.usermanagement.team.UserManagementTeamService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTimeZone;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AnalyticsServicesHelper {

	@Autowired
	private TaskManagementService _taskManagementService;

	@Autowired
	private DataAccessService _dataAccessService;

	@Autowired
	private ContainerSearchService _containerSearchService;

	@Autowired
	private SearchService _searchService;

	/**
	 * This field and _containerDefinitionService below are both declared as
	 * ContainerDefinitionService; the wrappers call through either one, and each has its own
	 * getter.
	 */
	@Autowired
	private ContainerDefinitionService _containerService;

	@Autowired
	private FieldPickerHelper _fieldPickerHelper;

	@Autowired
	private UserManagementService _userManagementService;

	@Autowired
	private ReportsManagementService _reportsManagementService;

	@Autowired
	private IframeCalculatedFieldsHelper _iframeCalculatedFieldsHelper;

	@Autowired
	private UserManagementTeamService _userManagementTeamService;

	@Autowired
	private DatamartWorkScheduleHelper _datamartWorkScheduleHelper;

	@Autowired
	private ContainerDynamicItemService _dynamicItemService;

	@Autowired
	private ContainerTimeTrackingService _containerTimeTrackingService;

	@Autowired
	private SystemTimeService _systemTimeService;

	@Autowired
	private TimeZoneProvider _timeZoneProvider;

	@Autowired
	private ContainerDatamartService _datamartService;

	@Autowired
	private ServicePortfolioHelper _servicePortfolioHelper;

	/**
	 * Returned by getContainerDefinitionService and used by findAllDynamicItemsFromCache; the
	 * other definition lookups go through _containerService.
	 */
	@Autowired
	private ContainerDefinitionService _containerDefinitionService;

	@Autowired
	private RelationshipHelper _relationshipHelper;

	@Autowired
	private CachingService _cachingService;

	/**
	 * The getters from here down to getRelationshipHelper return the injected fields as they are,
	 * without wrapping them in a cache scope; callers who need a scope must use the
	 * FromCache-style methods or open one themselves.
	 */
	public TaskManagementService getTaskManagementService() {
		return _taskManagementService;
	}

	public ServicePortfolioHelper getServicePortfolioHelper() {
		return _servicePortfolioHelper;
	}

	public ContainerDatamartService getContainerDatamartService() {
		return _datamartService;
	}

	public CachingService getCachingService() {
		return _cachingService;
	}

	public ContainerTimeTrackingService getContainerTimeTrackingService() {
		return _containerTimeTrackingService;
	}

	public SystemTimeService getSystemTimeService() {
		return _systemTimeService;
	}

	/**
	 * Returns only the ID string of the system default work-schedule time zone, unlike
	 * getParentContainerWorkscheduleTimeZone, which resolves a DateTimeZone for a specific
	 * container.
	 */
	public String getDefaultTimeZoneId() {
		return _timeZoneProvider.getDefaultSystemWorkScheduleTimeZoneId();
	}

	public IframeCalculatedFieldsHelper getIframeCalculatedFieldsHelper() {
		return _iframeCalculatedFieldsHelper;
	}

	public UserManagementTeamService getUserManagementTeamService() {
		return _userManagementTeamService;
	}

	public DatamartWorkScheduleHelper getDatamartWorkScheduleHelper() {
		return _datamartWorkScheduleHelper;
	}

	public ContainerDynamicItemService getContainerDynamicItemService() {
		return _dynamicItemService;
	}

	public ReportsManagementService getReportsManagementService() {
		return _reportsManagementService;
	}

	public ContainerSearchService getContainerSearchService() {
		return _containerSearchService;
	}

	public SearchService getSearchService() {
		return _searchService;
	}

	public DataAccessService getDataAccessService() {
		return _dataAccessService;
	}

	public UserManagementService getUserManagementService() {
		return _userManagementService;
	}

	public ContainerDefinitionService getContainerService() {
		return _containerService;
	}

	public ContainerDefinitionService getContainerDefinitionService() {
		return _containerDefinitionService;
	}

	public FieldPickerHelper getFieldPickerHelper() {
		return _fieldPickerHelper;
	}

	public RelationshipHelper getRelationshipHelper() {
		return _relationshipHelper;
	}

	/**
	 * Resolves the active version of a definition by definition ID, making sure the lookup runs
	 * inside an active-definition-version cache scope.
	 */
	public DefinitionVersion getActiveDefinitionVersionByDefinitionIdFromCache(long id) {

		DefinitionVersion definitionVersion = null;

		// A null identifier means no scope is open on this thread, so this call has to open one
		// and is also responsible for closing it.
		if (ActiveDefinitionVersionCacheAccessManager.getCurrentThreadLocalCacheIdentifier() == null) {
			ActiveDefinitionVersionCacheAccessManager.beginCacheAccess();

			try {
				definitionVersion = _containerService.findActiveVersionByDefinitionId(id);
			} finally {
				// Closing in finally ends the scope even when the lookup throws; otherwise the
				// thread would keep a scope open and later calls would take the else branch
				// wrongly.
				ActiveDefinitionVersionCacheAccessManager.endCacheAccess();
			}
		}
		else {
			// An outer caller already owns the scope, so nothing is opened or closed here; ending
			// it at this point would close the caller's scope early.
			definitionVersion = _containerService.findActiveVersionByDefinitionId(id);
		}

		return definitionVersion;
	}

	/**
	 * Only versions with status ACTIVE are returned; offset and limit go to
	 * findByTypeAndSubtypeAndStatus unchanged to page the results.
	 */
	public List<DefinitionVersion> findActiveDefinitionVersionsByTypeAndSubTypeFromCache(DefinitionType type, DefinitionSubtype subtype, int offset, int limit) {

		List<DefinitionVersion> definitionVersions = null;

		if (ActiveDefinitionVersionCacheAccessManager.getCurrentThreadLocalCacheIdentifier() == null) {
			ActiveDefinitionVersionCacheAccessManager.beginCacheAccess();

			try {
				definitionVersions = _containerService.findByTypeAndSubtypeAndStatus(type, subtype, DefinitionVersionStatus.ACTIVE, offset, limit);

			} finally {
				ActiveDefinitionVersionCacheAccessManager.endCacheAccess();
			}
		}
		else {
			definitionVersions = _containerService.findByTypeAndSubtypeAndStatus(type, subtype, DefinitionVersionStatus.ACTIVE, offset, limit);

		}

		return definitionVersions;
	}

	/**
	 * Same as the subtype variant but filters by type alone; the element type T is chosen by the
	 * caller and the list from findByTypeAndStatus is returned as T without any check here.
	 */
	public <T extends DefinitionVersion> List<T> findActiveDefinitionVersionsByTypeFromCache(DefinitionType type, int offset, int limit) {
		List<T> definitionVersions = null;

		if (ActiveDefinitionVersionCacheAccessManager.getCurrentThreadLocalCacheIdentifier() == null) {
			ActiveDefinitionVersionCacheAccessManager.beginCacheAccess();

			try {
				definitionVersions = _containerService.findByTypeAndStatus(type, DefinitionVersionStatus.ACTIVE, offset, limit);

			} finally {
				ActiveDefinitionVersionCacheAccessManager.endCacheAccess();
			}
		}
		else {
			definitionVersions = _containerService.findByTypeAndStatus(type, DefinitionVersionStatus.ACTIVE, offset, limit);

		}

		return definitionVersions;
	}

	/**
	 * Loads the ItemDefinitionVersion for the given ID, then fetches its dynamic items with the NO
	 * dependencies filter, offset 0 and limit -1.
	 */
	public List<AggregateDynamicItem> findAllDynamicItemsFromCache(long id) {

		List<AggregateDynamicItem> items = null;

		if (ActiveDefinitionVersionCacheAccessManager.getCurrentThreadLocalCacheIdentifier() == null) {
			ActiveDefinitionVersionCacheAccessManager.beginCacheAccess();

			try {
				// getById is given ItemDefinitionVersion.class, so id has to identify an item
				// definition version; if getById returns null, the getId call on the next line
				// throws.
				ItemDefinitionVersion itemDefinitionVersion = getContainerDefinitionService().getById(id, ItemDefinitionVersion.class);
				items = getContainerDynamicItemService().findAll(itemDefinitionVersion.getId(), DynamicItemDependencies.NO.getFilter(), 0, -1);
			} finally {
				ActiveDefinitionVersionCacheAccessManager.endCacheAccess();
			}
		}
		else {
			ItemDefinitionVersion itemDefinitionVersion = getContainerDefinitionService().getById(id, ItemDefinitionVersion.class);
			items = getContainerDynamicItemService().findAll(itemDefinitionVersion.getId(), DynamicItemDependencies.NO.getFilter(), 0, -1);
		}
		return items;
	}

	/**
	 * The link type ID is resolved by name through the service portfolio helper and returned as a
	 * boxed Long, exactly as the helper gives it.
	 */
	public Long findLinkTypeIdbyNameFromCache(String linkTypeName) {

		Long linkTypeId = null;

		if (ActiveDefinitionVersionCacheAccessManager.getCurrentThreadLocalCacheIdentifier() == null) {
			ActiveDefinitionVersionCacheAccessManager.beginCacheAccess();

			try {
				linkTypeId = getServicePortfolioHelper().findLinkTypeIdByName(linkTypeName);
			} finally {
				ActiveDefinitionVersionCacheAccessManager.endCacheAccess();
			}
		}
		else {
			linkTypeId = getServicePortfolioHelper().findLinkTypeIdByName(linkTypeName);
		}

		return linkTypeId;
	}

	/**
	 * Collects the item definition versions related to item through every link type matching
	 * fromType and type, concatenated in link-type order into a new list that is empty when
	 * nothing matches.
	 */
	public List<ItemDefinitionVersion> findRelatedItemsByRelationshipType(ItemDefinitionVersion item, String fromType, String type) {
		List<ItemDefinitionVersion> relatedItems = new ArrayList<>();

		// The link types are resolved before any scope is opened, so this lookup runs outside the
		// scope that this method creates.
		List<LinkTypeDefinitionVersion> linkTypeDefinitionVersions = getFieldPickerHelper().getLinkTypeDefinitionVersions(fromType, type);

		if (ActiveDefinitionVersionCacheAccessManager.getCurrentThreadLocalCacheIdentifier() == null) {
			ActiveDefinitionVersionCacheAccessManager.beginCacheAccess();

			try {
				getAllRelatedItems(item, relatedItems, linkTypeDefinitionVersions);
			} finally {
				ActiveDefinitionVersionCacheAccessManager.endCacheAccess();
			}
		}
		else {
			getAllRelatedItems(item, relatedItems, linkTypeDefinitionVersions);
		}

		return relatedItems;
	}

	/**
	 * Appends to the caller's list rather than returning a new one; an item reached through two
	 * link types appears twice because a List keeps duplicates.
	 */
	private void getAllRelatedItems(ItemDefinitionVersion item, List<ItemDefinitionVersion> relatedItems, List<LinkTypeDefinitionVersion> linkTypeDefinitionVersions) {
		for (LinkTypeDefinitionVersion linkTypeDefinitionVersion : linkTypeDefinitionVersions) {
			Set<ItemDefinitionVersion> items = getContainerService().getRelatedItemDefinitionVersions(item.getId(), linkTypeDefinitionVersion.getId());
			// Sets that are null or empty are skipped, so a link type with no related items adds
			// nothing and never causes a null dereference.
			if (items != null && !items.isEmpty()) {
				relatedItems.addAll(items);
			}
		}
	}

	/**
	 * Fetches the time entries recorded for one item under one definition version, inside a cache
	 * scope.
	 */
	public List<TimeEntry> findTimeTrackingEntriesByItemIdAndDefinitionVersionIdFromCache(long itemId, long definitionVersionId) {
		List<TimeEntry> timeEntries = null;

		if (ActiveDefinitionVersionCacheAccessManager.getCurrentThreadLocalCacheIdentifier() == null) {
			ActiveDefinitionVersionCacheAccessManager.beginCacheAccess();

			try {
				timeEntries = getContainerTimeTrackingService().findEntriesByItemIdAndDefinitionVersionId(itemId, definitionVersionId);
			} finally {
				ActiveDefinitionVersionCacheAccessManager.endCacheAccess();
			}
		}
		else {
			timeEntries = getContainerTimeTrackingService().findEntriesByItemIdAndDefinitionVersionId(itemId, definitionVersionId);

		}
		return timeEntries;
	}

	/**
	 * Compiles the saved search with this ID into a native query string for service analytics; the
	 * initial value is always replaced, either by the compiled query or by an exception that
	 * propagates.
	 */
	public String getNativeSavedSearchQuery(long id) {

		String sqlQuery = "";

		if (ActiveDefinitionVersionCacheAccessManager.getCurrentThreadLocalCacheIdentifier() == null) {
			ActiveDefinitionVersionCacheAccessManager.beginCacheAccess();

			try {
				sqlQuery = getContainerSearchService().compileToNativeQueryForServiceAnalytics(id);
			} finally {
				ActiveDefinitionVersionCacheAccessManager.endCacheAccess();
			}
		}
		else {

			sqlQuery = getContainerSearchService().compileToNativeQueryForServiceAnalytics(id);

		}

		return sqlQuery;
	}

	/**
	 * Looks up the assignments stored for one field of one item, running
	 * findAssigneesByItemAndFieldWithoutCache inside the same kind of scope as the other lookups.
	 */
	public List<Assignment> getAssignmentsByItemAndFieldId(long itemDefinitionId, long itemId, long fieldId) {
		List<Assignment> assignments = null;
		if (ActiveDefinitionVersionCacheAccessManager.getCurrentThreadLocalCacheIdentifier() == null) {
			ActiveDefinitionVersionCacheAccessManager.beginCacheAccess();

			try {
				assignments = getContainerDynamicItemService().findAssigneesByItemAndFieldWithoutCache(itemDefinitionId, itemId, fieldId);
			} finally {
				ActiveDefinitionVersionCacheAccessManager.endCacheAccess();
			}
		}
		else {
			assignments = getContainerDynamicItemService().findAssigneesByItemAndFieldWithoutCache(itemDefinitionId, itemId, fieldId);
		}
		return assignments;
	}

	/**
	 * Reads the date format from the current SystemSessionContext directly, with no cache scope.
	 */
	public String getCurrentUserDateFormat() {
		return SystemSessionContext.getDateFormat();
	}

	/**
	 * Reads the locale code from the current SystemSessionContext in the same way.
	 */
	public String getCurrentUserLocale() {
		return SystemSessionContext.getLocaleCode();
	}

	/**
	 * Resolves the default work-schedule time zone of the container that owns the given item
	 * definition version.
	 */
	public DateTimeZone getParentContainerWorkscheduleTimeZone(ItemDefinitionVersion itemDefinitionVersion) {

		DateTimeZone dateTimeZone = null;

		if (ActiveDefinitionVersionCacheAccessManager.getCurrentThreadLocalCacheIdentifier() == null) {
			ActiveDefinitionVersionCacheAccessManager.beginCacheAccess();

			try {
				// The parent definition version is cast to ContainerDefinitionVersion, so this
				// assumes item definitions sit directly under a container; any other parent type
				// throws ClassCastException.
				ContainerDefinitionVersion parentContainerDefinitionVersion = (ContainerDefinitionVersion) itemDefinitionVersion.getParentDefinitionVersion();
				// The definition ID of the parent, not its version ID, is what the work-schedule
				// helper is given.
				Long containerId = parentContainerDefinitionVersion.getDefinition().getId();

				dateTimeZone = getDatamartWorkScheduleHelper().getDefaultWorkspaceScheduleTimeZone(containerId);

			} finally {
				ActiveDefinitionVersionCacheAccessManager.endCacheAccess();
			}
		}
		else {

			// Same steps as the scoped branch, run inside the caller's existing scope.
			ContainerDefinitionVersion parentContainerDefinitionVersion = (ContainerDefinitionVersion) itemDefinitionVersion.getParentDefinitionVersion();
			Long containerId = parentContainerDefinitionVersion.getDefinition().getId();

			dateTimeZone = getDatamartWorkScheduleHelper().getDefaultWorkspaceScheduleTimeZone(containerId);

		}
		return dateTimeZone;
	}

	/**
	 * Asks the reports management service whether the given report type ID
	 * belongs to a workspace-based report type.
	 */
	public boolean isWorkspaceBasedReport(long reportTypeId) {
		return getReportsManagementService().isReportTypeWorkspaceBased(reportTypeId);
	}

	/**
	 * Returns the items associated with sourceItem grouped by relationship definition version; a
	 * Multimap lets one relationship map to several items.
	 */
	public Multimap<RelationshipDefinitionVersion, ItemDefinitionVersion> collectAssociatedItemVersionsFromCache(ItemDefinitionVersion sourceItem) {
		Multimap<RelationshipDefinitionVersion, ItemDefinitionVersion> associatedItems = null;
		if (ActiveDefinitionVersionCacheAccessManager.getCurrentThreadLocalCacheIdentifier() == null) {
			ActiveDefinitionVersionCacheAccessManager.beginCacheAccess();

			try {
				associatedItems = getRelationshipHelper().findAssociatedItemVersions(sourceItem);

			} finally {
				ActiveDefinitionVersionCacheAccessManager.endCacheAccess();
			}
		}
		else {
			associatedItems = getRelationshipHelper().findAssociatedItemVersions(sourceItem);

		}

		return associatedItems;
	}

	/**
	 * Finds all link type definitions configured inside the provided container.
	 *
	 * @param containerDefinitionVersion the container definition version associated to finding the link types
	 * @return all link types found for the container
	 */
	public Set<LinkTypeDefinitionVersion> findAllLinkTypeDefinitionVersionFromCache(ContainerDefinitionVersion containerDefinitionVersion) {
		// Delegates to the relationship helper, using the field directly instead of the getter,
		// with the usual open-or-join scope handling.
		Set<LinkTypeDefinitionVersion> containerLinkTypes = null;
		if (ActiveDefinitionVersionCacheAccessManager.getCurrentThreadLocalCacheIdentifier() == null) {
			ActiveDefinitionVersionCacheAccessManager.beginCacheAccess();

			try {
				containerLinkTypes = _relationshipHelper.findAllConfiguredLinkTypesInsideContainer(containerDefinitionVersion);

			} finally {
				ActiveDefinitionVersionCacheAccessManager.endCacheAccess();
			}
		}
		else {
			containerLinkTypes = _relationshipHelper.findAllConfiguredLinkTypesInsideContainer(containerDefinitionVersion);
		}

		return containerLinkTypes;
	}

	/**
	 * Delegates to SecurityUtils outside any cache scope and returns the set of the item's fields
	 * that pass its viewing-permission check.
	 */
	public Set<FieldDefinitionVersion> filterFieldsByViewingPermissions(ItemDefinitionVersion item) {
		return SecurityUtils.filterFieldsByViewingPermissions(item);
	}
}
