package com.lorlarix.footprints.core.audittrail;

import com.lorlarix.footprints.core.domain.DomainObject;
import com.lorlarix.footprints.core.domain.audittrail.AuditActivity;
import com.lorlarix.footprints.core.domain.audittrail.AuditEntry;
import com.lorlarix.footprints.core.domain.audittrail.AuditEntryDataChange;
import com.lorlarix.footprints.core.domain.audittrail.AuditEntryMessage;
import com.lorlarix.footprints.core.domain.audittrail.AuditRuleName;
import com.lorlarix.footprints.core.domain.audittrail.EntitySnapshot;
import com.lorlarix.footprints.core.domain.business.Definition;
import com.lorlarix.footprints.infrastructure.framework.component.ApplicationService;
import com.lorlarix.footprints.infrastructure.framework.error.DefaultServiceException;

import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * Service used for auditing operations and for extracting audits.
 */
@DefaultServiceException("com.lorlarix.footprints.core.audittrail.AuditTrailServiceException")
public interface AuditTrailService extends ApplicationService {

	/**
	 * Record the beginning of an activity. Activities can be nested, meaning that
	 * calling this method twice without calling {@link #endAuditActivity} will
	 * create a two level nest structure of audit activity.
	 * <p>
	 * <strong>IMPORTANT:</strong> The {@link #endAuditActivity} method should be
	 * called for every activity.
	 */
	void beginAuditActivity(String activityName, Long dynamicItemId);

	/**
	 * Must be called once for each beginAuditActivity, innermost first, because activities nest as
	 * a stack.
	 */
	void endAuditActivity(String activityName);

	/**
	 * Remove all AuditActiviy objects stored as a stack.
	 */
	void clearAllAuditActivity();

	/**
	 * Store a business event in the AuditEntry without an associated entity.
	 */
	void auditBusinessEvent(AuditEntryMessage auditEntryMessage);

	/**
	 * Store a business event in the AuditEntry linked to the given domain object.
	 */
	void auditBusinessEvent(AuditEntryMessage auditEntryMessage, DomainObject domainObject);

	/**
	 * Store a business event in the AuditEntry linked to the given domain object and item.
	 */
	void auditBusinessEvent(AuditEntryMessage auditEntryMessage, DomainObject domainObject, Long itemId);

	/**
	 * Store a list of business events in the AuditEntry linked to the given domain object and item.
	 */
	void auditBusinessEvents(List<? extends AuditEntryMessage> auditEntryMessage, DomainObject domainObject, Long itemId);

	/**
	 * Store a list of business events in the AuditEntry linked to the given domain object.
	 */
	void auditBusinessEvents(List<? extends AuditEntryMessage> auditEntryMessage, DomainObject domainObject);

	/**
	 * Store a list of low-level data changes as {@link AuditEntryDataChange} instances.
	 */
	void auditDataChangeEvents(List<AuditEntryDataChange> auditEntryDataChanges, AuditActivity auditActivity);

	/**
	 * Store instance of {@link AuditEntryDataChange} .
	 */
	void auditDataChangeEvent(AuditEntryDataChange auditEntryDataChange, AuditActivity auditActivity);

	/**
	 * Store instances of {@link EntitySnapshot}.
	 */
	void storeEntitySnapshots(List<EntitySnapshot> entitySnapshots);

	/**
	 * Finds the data changes recorded for the object with this id and entity name, within the
	 * given dynamic item.
	 */
	List<AuditEntryDataChange> findByObjectParams(Long objectId, String objectName, Long dynamicItemId);

	List<AuditEntry> findAllByObjectParams(Long objectId, String objectName, Long dynamicItemId);

	/**
	 * Paged form of the same query. For example, firstResult 20 with maxResults 10 asks for the
	 * third page of ten rows.
	 */
	List<AuditEntryDataChange> findByObjectParams(Long objectId, String objectName, Long dynamicItemId, Integer firstResult, Integer maxResults);

	/**
	 * Unpaged; for large ranges, use the overloads that take firstResult and maxResults.
	 */
	List<AuditEntry> findByDateRange(DateTime startDate, DateTime endDate);

	List<AuditEntry> findByDateRange(DateTime startDate, DateTime endDate, Integer firstResult, Integer maxResults);

	/**
	 * Removes the audit trail data that is in the given date range.
	 */
	void purgeAuditTrailDataByDateRange(DateTime startDate, DateTime endDate);

	/**
	 * Return a list of {@link AuditEntry} given an {@link AuditActivity} id.
	 */
	List<AuditEntry> findByAuditActivity(Long auditActivityId);

	/**
	 * Paged form of findByAuditActivity; countByAuditActivity gives the matching total.
	 */
	List<AuditEntry> findByAuditActivity(Long auditActivityId, Integer firstResult, Integer maxResults);

	/**
	 * Given an {@link AuditActivity} id, return its {@link AuditRuleName}
	 */
	AuditRuleName findByAuditActivityRuleName(Long auditActivityId);

	/**
	 * Takes the same map of definition to audit flag as
	 * AuditTrailConfiguration.updateDynamicObjectConfig.
	 */
	void notifyPublish(Map<Definition, Boolean> publishingDefinitons);

	/**
	 * Same switch as AuditTrailConfiguration.enableDataChangesAudit, which covers low-level data
	 * change auditing.
	 */
	void enableDataChangesAudit(boolean mustAudit);

	boolean isDataChangesAuditEnabled();

	/**
	 * count the audits available for a time period
	 */
	Long countByDateRangeForBrowsing(DateTime startDate, DateTime endDate);

	/**
	 * Returns the audits that are performed in a time period
	 *
	 * @param descending true if is descending, false otherwise
	 */
	List<AuditEntry> findByDateRange(DateTime startDate, DateTime endDate, boolean descending, Integer firstResult, Integer maxResults);

	/**
	 * count the audit data changes available for an object
	 */
	Long countByObjectParams(Long objectId, String objectName, Long dynamicItemId);

	/**
	 * Lists the audit data changes available for an object
	 */
	List<AuditEntryDataChange> findByObjectParams(Long objectId, String objectName, boolean descending, Long dynamicItemId, Integer firstResult, Integer maxResult);

	/**
	 * count the audit entries available for a certain activity
	 */
	Long countByAuditActivity(Long auditActivityId);

	/**
	 * Returns the audit data change with the given id.
	 */
	AuditEntryDataChange getAuditEntryDataChangeById(long auditEntryDataChangeId);

	void deleteProposedAuditEntry(long proposalId);

	/**
	 * Returns only entries recorded as proposed changes for the item and change action, not
	 * applied ones.
	 */
	List<AuditEntryDataChange> findProposedByItemIdAndChangeAction(long itemId, String changeAction);

	void addProposedChanges(AuditEntryDataChange dataChange);

    /**
     * Pages by pageIndex and pageSize, unlike the finders that take firstResult and maxResults.
     * countAuditEntriesByObjectParams takes the same filters and gives the total.
     */
    List<AuditEntry> findByObjectParamsDesc(Long itemId, String moduleCode, Long itemDefinitionId,
            List<String> validRefIds, List<String> validEntityNames, int pageIndex, int pageSize);

    Long countAuditEntriesByObjectParams(Long itemId, String moduleCode, Long itemDefinitionId,
            List<String> validRefIds, List<String> validEntityNames);

    /**
     * Same filters as findByObjectParamsDesc, narrowed further by lane id and lane code. Pair it
     * with countAuditEntriesByObjectParamsFiltered for the total.
     */
    List<AuditEntry> findByObjectParamsFilteredDesc(Long itemId, String moduleCode, Long itemDefinitionId,
            List<String> validRefIds, List<String> validEntityNames, Long selectedLaneId, String selectedLaneCode,
            int pageIndex, int pageSize);

    Long countAuditEntriesByObjectParamsFiltered(Long itemId, String moduleCode, Long itemDefinitionId,
            List<String> validRefIds, List<String> validEntityNames, Long selectedLaneId, String selectedLaneCode);
}
