/*
 * Records audit data and answers history queries over it. Activities are pushed by
 * `beginAuditActivity` and popped by `endAuditActivity` without being saved. An activity is
 * persisted only when the first message, data change or snapshot needs it, through
 * `getStoredCurrentActivity` and `store`. Each recorded item is linked to that stored activity,
 * timestamped, given an `AuditingProperty` resolved through the get-or-create dimension service,
 * and persisted. Queries load rows with a named query without a limit, reverse them when
 * descending order is asked, filter them in memory where needed, and cut out pages with `page`.
 * Counts are the size of the same unpaged lists.
 */
package com.lorlarix.footprints.core.audittrail;

import com.lorlarix.footprints.core.dataaccess.DataAccessService;
import com.lorlarix.footprints.core.dataaccess.QueryExecutionCriteria;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DomainObject;
import com.lorlarix.footprints.core.domain.DynamicItem;
import com.lorlarix.footprints.core.domain.audittrail.AuditActivity;
import com.lorlarix.footprints.core.domain.audittrail.AuditEntry;
import com.lorlarix.footprints.core.domain.audittrail.AuditEntryDataChange;
import com.lorlarix.footprints.core.domain.audittrail.AuditEntryMessage;
import com.lorlarix.footprints.core.domain.audittrail.AuditMessage;
import com.lorlarix.footprints.core.domain.audittrail.AuditRuleName;
import com.lorlarix.footprints.core.domain.audittrail.EntitySnapshot;
import com.lorlarix.footprints.core.domain.audittrail.PropertyChange;
import com.lorlarix.footprints.core.domain.business.Definition;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionInfo;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The audit trail: activities (a stack per thread in {@link AuditActivityHolder}, stored with their first entry),
 * business event messages and data changes about domain objects, entity snapshots, and the history queries.
 */
@Service
@Transactional
public class DefaultAuditTrailService implements AuditTrailService {

    /** Entity name under which the events of items are kept (the history looks items up by it). */
    private static final String ITEM_ENTITY_NAME = AggregateDynamicItem.class.getName();

    /** Template code of the activity begun implicitly for an event outside any activity. */
    private static final String DEFAULT_ACTIVITY = "BUSINESS_EVENT";

    @Autowired
    private DataAccessService _dataAccessService;

    @Autowired
    private AuditTrailDimension _auditTrailDimension;

    @Autowired
    private AuditTrailConfiguration _auditTrailConfiguration;

    @Autowired
    private SystemTimeService _systemTimeService;

    @Override
    public void beginAuditActivity(final String activityName, final Long dynamicItemId) {
        // The stack is created on the first begin and reused by nested begins on the same thread.
        Deque<AuditActivity> activities = AuditActivityHolder.getAuditActivities();
        if (activities == null) {
            activities = new ArrayDeque<>();
            AuditActivityHolder.setAuditActivities(activities);
        }
        // The activity is not persisted here. If no entry is recorded while it is current, `store`
        // is never called for it.
        final AuditActivity activity = newActivity(activityName);
        activities.push(activity);
        // The first record keeps the outermost activity until the stack empties again, so nested
        // begins do not replace it.
        if (AuditActivityHolder.getFirstAuditActivityRecord() == null) {
            AuditActivityHolder.setFirstAuditActivityRecord(activity);
        }
    }

    @Override
    public void endAuditActivity(final String activityName) {
        final Deque<AuditActivity> activities = AuditActivityHolder.getAuditActivities();
        if (activities == null || activities.isEmpty()) {
            return;
        }
        // Ends the innermost activity of that name and those begun inside it.
        if (activityName == null || activities.stream().noneMatch(a -> activityName.equals(a.getTemplateCode()))) {
            // With no name, or a name not on the stack, only the top activity is popped. For
            // example, with the stack [EDIT, SAVE, IMPORT] from top to bottom, end("SAVE") pops
            // EDIT and SAVE and leaves IMPORT, while end("X") pops only EDIT.
            activities.pop();
        } else {
            AuditActivity ended;
            do {
                ended = activities.pop();
            } while (!activityName.equals(ended.getTemplateCode()));
        }
        // Once the stack is empty, the next begin on this thread becomes the new first record.
        if (activities.isEmpty()) {
            AuditActivityHolder.resetFirstAuditActivityRecord();
        }
    }

    @Override
    public void clearAllAuditActivity() {
        // Drops the whole stack and the first record, whatever depth the nesting had reached.
        AuditActivityHolder.setAuditActivities(null);
        AuditActivityHolder.resetFirstAuditActivityRecord();
    }

    @Override
    public void auditBusinessEvent(final AuditEntryMessage auditEntryMessage) {
        // Each single-message overload wraps its message in a list and passes the missing domain
        // object or id as null.
        auditBusinessEvents(Collections.singletonList(auditEntryMessage), null, null);
    }

    @Override
    public void auditBusinessEvent(final AuditEntryMessage auditEntryMessage, final DomainObject domainObject) {
        auditBusinessEvents(Collections.singletonList(auditEntryMessage), domainObject, null);
    }

    @Override
    public void auditBusinessEvent(final AuditEntryMessage auditEntryMessage, final DomainObject domainObject, final Long itemId) {
        auditBusinessEvents(Collections.singletonList(auditEntryMessage), domainObject, itemId);
    }

    @Override
    public void auditBusinessEvents(final List<? extends AuditEntryMessage> auditEntryMessages, final DomainObject domainObject) {
        auditBusinessEvents(auditEntryMessages, domainObject, null);
    }

    /**
     * Stores the messages about the domain object in the current activity. An item's events are kept under the item
     * entity and its definition; another object's under its class and the given id (when given).
     */
    @Override
    public void auditBusinessEvents(final List<? extends AuditEntryMessage> auditEntryMessages, final DomainObject domainObject,
            final Long itemId) {
        // A null or empty list returns before any activity is created or stored.
        if (auditEntryMessages == null || auditEntryMessages.isEmpty()) {
            return;
        }
        // The activity and the timestamp are resolved once, so every message in the list shares
        // the same activity and created date.
        final AuditActivity activity = getStoredCurrentActivity();
        final DateTime now = _systemTimeService.getCurrentUtcDateTime();
        for (final AuditEntryMessage message : auditEntryMessages) {
            message.setAuditActivity(activity);
            message.setCreatedDate(now);
            if (domainObject != null) {
                message.setDomainObjectId(domainObject.getId());
                // For a `DynamicItem`, the `itemId` argument is not used; the entry is keyed by
                // the item entity name and the item's definition id.
                if (domainObject instanceof DynamicItem) {
                    message.setAuditingProperty(_auditTrailDimension.getOrCreateAudititingProperty(ITEM_ENTITY_NAME,
                            ((DynamicItem) domainObject).getDefinitionId()));
                } else {
                    message.setAuditingProperty(_auditTrailDimension.getOrCreateAudititingProperty(
                            domainObject.getClass().getName(), itemId));
                }
            }
            // A template already set is kept. Otherwise the template code from the DTO is used,
            // with a blank code falling back to BUSINESS_EVENT, and the template is created on
            // first use.
            if (message instanceof AuditMessage && ((AuditMessage) message).getAuditMessageTemplate() == null) {
                final AuditMessage auditMessage = (AuditMessage) message;
                auditMessage.setAuditMessageTemplate(_auditTrailDimension.getOrCreateMessageTemplate(
                        StringUtils.defaultIfBlank(auditMessage.getTemplateCodeDTO(), DEFAULT_ACTIVITY)));
            }
            _dataAccessService.persist(message);
        }
    }

    @Override
    public void auditDataChangeEvents(final List<AuditEntryDataChange> auditEntryDataChanges, final AuditActivity auditActivity) {
        for (final AuditEntryDataChange dataChange : auditEntryDataChanges) {
            auditDataChangeEvent(dataChange, auditActivity);
        }
    }

    @Override
    public void auditDataChangeEvent(final AuditEntryDataChange auditEntryDataChange, final AuditActivity auditActivity) {
        Validate.notNull(auditEntryDataChange, "auditEntryDataChange is null");
        // The null check runs first, so a null argument throws even with auditing off. When
        // auditing is off, nothing is stored, not even the activity.
        if (!_auditTrailConfiguration.isDataChangesAuditEnabled()) {
            return;
        }
        // An activity passed in is persisted only if it has no id yet. Without one, the thread's
        // current or an implicit activity is used.
        final AuditActivity activity = auditActivity != null ? store(auditActivity) : getStoredCurrentActivity();
        auditEntryDataChange.setAuditActivity(activity);
        // A created date the caller already set is kept.
        if (auditEntryDataChange.getCreatedDate() == null) {
            auditEntryDataChange.setCreatedDate(_systemTimeService.getCurrentUtcDateTime());
        }
        // An `AuditingProperty` already set wins. Otherwise it is resolved from the DTO, using the
        // entity name the DTO itself carries.
        if (auditEntryDataChange.getAuditingProperty() == null && auditEntryDataChange.getAuditingPropertyDTO() != null) {
            auditEntryDataChange.setAuditingProperty(_auditTrailDimension.getOrCreateAudititingPropertyByDTO(
                    auditEntryDataChange.getAuditingPropertyDTO().getEntityName(), auditEntryDataChange.getAuditingPropertyDTO()));
        }
        if (auditEntryDataChange.getPropertyChanges() != null) {
            for (final PropertyChange change : auditEntryDataChange.getPropertyChanges()) {
                // Sets the back-link on each property change before the parent is persisted, so
                // every change row points to its data change.
                change.setAuditEntryDataChange(auditEntryDataChange);
                resolveProperty(change);
            }
        }
        _dataAccessService.persist(auditEntryDataChange);
    }

    @Override
    public void storeEntitySnapshots(final List<EntitySnapshot> entitySnapshots) {
        // Snapshots are not gated by the data-change switch, unlike `auditDataChangeEvent`.
        final AuditActivity activity = getStoredCurrentActivity();
        for (final EntitySnapshot snapshot : entitySnapshots) {
            snapshot.setAuditActivity(activity);
            if (snapshot.getCreatedDate() == null) {
                snapshot.setCreatedDate(_systemTimeService.getCurrentUtcDateTime());
            }
            if (snapshot.getAuditingProperty() == null && snapshot.getAuditingPropertyDTO() != null) {
                snapshot.setAuditingProperty(_auditTrailDimension.getOrCreateAudititingPropertyByDTO(
                        snapshot.getAuditingPropertyDTO().getEntityName(), snapshot.getAuditingPropertyDTO()));
            }
            if (snapshot.getPropertyChanges() != null) {
                for (final PropertyChange change : snapshot.getPropertyChanges()) {
                    resolveProperty(change);
                }
            }
            _dataAccessService.persist(snapshot);
        }
    }

    @Override
    @Transactional(readOnly = true)
    public List<AuditEntryDataChange> findByObjectParams(final Long objectId, final String objectName, final Long dynamicItemId) {
        // Ascending order, no paging.
        return findByObjectParams(objectId, objectName, false, dynamicItemId, null, null);
    }

    @Override
    @Transactional(readOnly = true)
    public List<AuditEntry> findAllByObjectParams(final Long objectId, final String objectName, final Long dynamicItemId) {
        return objectEntries(objectId, objectName, dynamicItemId, false);
    }

    @Override
    @Transactional(readOnly = true)
    public List<AuditEntryDataChange> findByObjectParams(final Long objectId, final String objectName, final Long dynamicItemId,
            final Integer firstResult, final Integer maxResults) {
        return findByObjectParams(objectId, objectName, false, dynamicItemId, firstResult, maxResults);
    }

    @Override
    @Transactional(readOnly = true)
    public List<AuditEntry> findByDateRange(final DateTime startDate, final DateTime endDate) {
        return findByDateRange(startDate, endDate, false, null, null);
    }

    @Override
    @Transactional(readOnly = true)
    public List<AuditEntry> findByDateRange(final DateTime startDate, final DateTime endDate, final Integer firstResult,
            final Integer maxResults) {
        return findByDateRange(startDate, endDate, false, firstResult, maxResults);
    }

    @Override
    public void purgeAuditTrailDataByDateRange(final DateTime startDate, final DateTime endDate) {
        // Deletes the whole ascending, unpaged range; `hardDelete` is called only when at least
        // one entry matched.
        final List<AuditEntry> entries = findByDateRange(startDate, endDate);
        if (!entries.isEmpty()) {
            _dataAccessService.hardDelete(entries);
        }
    }

    @Override
    @Transactional(readOnly = true)
    public List<AuditEntry> findByAuditActivity(final Long auditActivityId) {
        return findByAuditActivity(auditActivityId, null, null);
    }

    @Override
    @Transactional(readOnly = true)
    public List<AuditEntry> findByAuditActivity(final Long auditActivityId, final Integer firstResult, final Integer maxResults) {
        final QueryExecutionCriteria criteria = criteria(firstResult, maxResults);
        criteria.addQueryParameter("activityId", auditActivityId);
        return _dataAccessService.executeNamedQuery("AuditEntry.findByAuditActivity", criteria);
    }

    @Override
    @Transactional(readOnly = true)
    public AuditRuleName findByAuditActivityRuleName(final Long auditActivityId) {
        final AuditActivity activity = _dataAccessService.retrieve(AuditActivity.class, auditActivityId);
        return activity == null ? null : activity.getAuditRuleName();
    }

    @Override
    public void notifyPublish(final Map<Definition, Boolean> publishingDefinitons) {
        _auditTrailConfiguration.updateDynamicObjectConfig(publishingDefinitons);
    }

    @Override
    public void enableDataChangesAudit(final boolean mustAudit) {
        _auditTrailConfiguration.enableDataChangesAudit(mustAudit);
    }

    @Override
    public boolean isDataChangesAuditEnabled() {
        return _auditTrailConfiguration.isDataChangesAuditEnabled();
    }

    @Override
    @Transactional(readOnly = true)
    public Long countByDateRangeForBrowsing(final DateTime startDate, final DateTime endDate) {
        // Loads every entry in the range and counts them in memory.
        return Long.valueOf(findByDateRange(startDate, endDate).size());
    }

    @Override
    @Transactional(readOnly = true)
    public List<AuditEntry> findByDateRange(final DateTime startDate, final DateTime endDate, final boolean descending,
            final Integer firstResult, final Integer maxResults) {
        // The query is unlimited; ordering and paging happen in memory afterwards.
        final QueryExecutionCriteria criteria = QueryExecutionCriteria.createQueryExecutionCriteriaWithoutLimit();
        criteria.addQueryParameter("startDate", startDate);
        criteria.addQueryParameter("endDate", endDate);
        final List<AuditEntry> entries = _dataAccessService.executeNamedQuery("AuditEntry.findByDateRange", criteria);
        // Descending order is just the reverse of the order the named query returns.
        return page(order(entries, descending), firstResult, maxResults);
    }

    @Override
    @Transactional(readOnly = true)
    public Long countByObjectParams(final Long objectId, final String objectName, final Long dynamicItemId) {
        return Long.valueOf(findByObjectParams(objectId, objectName, dynamicItemId).size());
    }

    @Override
    @Transactional(readOnly = true)
    public List<AuditEntryDataChange> findByObjectParams(final Long objectId, final String objectName, final boolean descending,
            final Long dynamicItemId, final Integer firstResult, final Integer maxResult) {
        final List<AuditEntryDataChange> changes = new ArrayList<>();
        // Only data changes are kept before paging, so `firstResult` and `maxResult` count data
        // changes alone. For example, with firstResult 2, the third data change is first, however
        // many messages come between.
        for (final AuditEntry entry : objectEntries(objectId, objectName, dynamicItemId, descending)) {
            if (entry instanceof AuditEntryDataChange) {
                changes.add((AuditEntryDataChange) entry);
            }
        }
        return page(changes, firstResult, maxResult);
    }

    @Override
    @Transactional(readOnly = true)
    public Long countByAuditActivity(final Long auditActivityId) {
        return Long.valueOf(findByAuditActivity(auditActivityId).size());
    }

    @Override
    @Transactional(readOnly = true)
    public AuditEntryDataChange getAuditEntryDataChangeById(final long auditEntryDataChangeId) {
        return _dataAccessService.retrieve(AuditEntryDataChange.class, Long.valueOf(auditEntryDataChangeId));
    }

    /** Proposed changes have no store in these files (nothing calls them). */
    @Override
    public void deleteProposedAuditEntry(final long proposalId) {
        throw new UnsupportedOperationException();
    }

    /** Proposed changes have no store in these files (nothing calls them). */
    @Override
    public List<AuditEntryDataChange> findProposedByItemIdAndChangeAction(final long itemId, final String changeAction) {
        throw new UnsupportedOperationException();
    }

    /** Proposed changes have no store in these files (nothing calls them). */
    @Override
    public void addProposedChanges(final AuditEntryDataChange dataChange) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Transactional(readOnly = true)
    public List<AuditEntry> findByObjectParamsDesc(final Long itemId, final String moduleCode, final Long itemDefinitionId,
            final List<String> validRefIds, final List<String> validEntityNames, final int pageIndex, final int pageSize) {
        // `pageIndex` is zero-based. For example, pageIndex 2 with pageSize 10 returns entries 20
        // to 29 of the filtered history. A pageSize of 0 returns the whole history.
        return page(history(itemId, moduleCode, itemDefinitionId, validRefIds, validEntityNames, null, null),
                Integer.valueOf(pageIndex * pageSize), Integer.valueOf(pageSize));
    }

    @Override
    @Transactional(readOnly = true)
    public Long countAuditEntriesByObjectParams(final Long itemId, final String moduleCode, final Long itemDefinitionId,
            final List<String> validRefIds, final List<String> validEntityNames) {
        // Uses the same filters as the paged query, so the count matches the total the pages are
        // cut from.
        return Long.valueOf(history(itemId, moduleCode, itemDefinitionId, validRefIds, validEntityNames, null, null).size());
    }

    @Override
    @Transactional(readOnly = true)
    public List<AuditEntry> findByObjectParamsFilteredDesc(final Long itemId, final String moduleCode, final Long itemDefinitionId,
            final List<String> validRefIds, final List<String> validEntityNames, final Long selectedLaneId,
            final String selectedLaneCode, final int pageIndex, final int pageSize) {
        return page(history(itemId, moduleCode, itemDefinitionId, validRefIds, validEntityNames, selectedLaneId, selectedLaneCode),
                Integer.valueOf(pageIndex * pageSize), Integer.valueOf(pageSize));
    }

    @Override
    @Transactional(readOnly = true)
    public Long countAuditEntriesByObjectParamsFiltered(final Long itemId, final String moduleCode, final Long itemDefinitionId,
            final List<String> validRefIds, final List<String> validEntityNames, final Long selectedLaneId, final String selectedLaneCode) {
        return Long.valueOf(history(itemId, moduleCode, itemDefinitionId, validRefIds, validEntityNames, selectedLaneId,
                selectedLaneCode).size());
    }

    /**
     * An object's history, newest first: its messages, and its data changes that touch at least one property among
     * the valid ones (when given) and none among the excluded names; in a lane (a user and an activity code), only
     * the entries of activities of that user and code.
     */
    private List<AuditEntry> history(final Long itemId, final String moduleCode, final Long itemDefinitionId,
            final List<String> validRefIds, final List<String> excludedNames, final Long selectedLaneId, final String selectedLaneCode) {
        final List<AuditEntry> history = new ArrayList<>();
        // Asks for the reversed order so the newest entries come first.
        for (final AuditEntry entry : objectEntries(itemId, moduleCode, itemDefinitionId, true)) {
            // The lane filter applies only when a lane id is given; a lane code without an id is
            // ignored.
            if (selectedLaneId != null && !inLane(entry.getAuditActivity(), selectedLaneId, selectedLaneCode)) {
                continue;
            }
            // Entries that are not data changes, such as messages, skip the property filter and
            // are always kept once past the lane check.
            if (entry instanceof AuditEntryDataChange && !touchesValidProperty((AuditEntryDataChange) entry, validRefIds, excludedNames)) {
                continue;
            }
            history.add(entry);
        }
        return history;
    }

    private static boolean inLane(final AuditActivity activity, final Long laneId, final String laneCode) {
        // An activity without a user never matches a lane.
        if (activity == null || activity.getUser() == null || !laneId.equals(activity.getUser().getId())) {
            return false;
        }
        // A null lane code matches any activity template code.
        return laneCode == null || laneCode.equals(activity.getTemplateCode());
    }

    private static boolean touchesValidProperty(final AuditEntryDataChange change, final List<String> validRefIds,
            final List<String> excludedNames) {
        if (change.getPropertyChanges() == null || change.getPropertyChanges().isEmpty()) {
            // A data change with no property changes is kept only when no valid names are given.
            return validRefIds == null || validRefIds.isEmpty();
        }
        for (final PropertyChange propertyChange : change.getPropertyChanges()) {
            // A property change without an `AuditingProperty` gets a null name. It passes only
            // when no valid names are given, and the excluded list does not contain null.
            final String name = propertyChange.getAuditingProperty() == null ? null : propertyChange.getAuditingProperty().getPropertyName();
            // For example, with valid ["status"] and excluded ["owner"], a change touching owner
            // and status is kept because of status, while one touching only owner is dropped. An
            // empty valid list accepts every name not excluded.
            final boolean valid = validRefIds == null || validRefIds.isEmpty() || validRefIds.contains(name);
            final boolean excluded = excludedNames != null && excludedNames.contains(name);
            if (valid && !excluded) {
                return true;
            }
        }
        return false;
    }

    private List<AuditEntry> objectEntries(final Long objectId, final String objectName, final Long definitionId, final boolean descending) {
        final QueryExecutionCriteria criteria = QueryExecutionCriteria.createQueryExecutionCriteriaWithoutLimit();
        criteria.addQueryParameter("objectId", objectId);
        criteria.addQueryParameter("objectName", objectName);
        criteria.addQueryParameter("definitionId", definitionId);
        final List<AuditEntry> entries = _dataAccessService.executeNamedQuery("AuditEntry.findByObjectParams", criteria);
        return order(entries, descending);
    }

    private static <T> List<T> order(final List<T> entries, final boolean descending) {
        // Copies the list first so reversing never changes the list the query returned.
        final List<T> ordered = new ArrayList<>(entries);
        if (descending) {
            Collections.reverse(ordered);
        }
        return ordered;
    }

    private static <T> List<T> page(final List<T> entries, final Integer firstResult, final Integer maxResults) {
        // For example, with 25 entries, firstResult 20 and maxResults 10 give from 20 and to
        // min(25, 30) = 25, which is 5 entries. A firstResult of 40 clamps to 25 and gives an
        // empty list. A null or negative start means 0, and a null or non-positive maximum means
        // up to the end.
        final int from = firstResult == null || firstResult.intValue() < 0 ? 0 : Math.min(firstResult.intValue(), entries.size());
        final int to = maxResults == null || maxResults.intValue() <= 0 ? entries.size() : Math.min(entries.size(), from + maxResults.intValue());
        // Copies the sublist so the returned page is independent of the full list.
        return new ArrayList<>(entries.subList(from, to));
    }

    private static QueryExecutionCriteria criteria(final Integer firstResult, final Integer maxResults) {
        // A null becomes -1. The constructor takes the maximum first and the first result second.
        return new QueryExecutionCriteria(maxResults == null ? -1 : maxResults.intValue(), firstResult == null ? -1 : firstResult.intValue());
    }

    private void resolveProperty(final PropertyChange change) {
        // Leaves an already-resolved property untouched; only an unresolved change with a DTO is
        // looked up or created.
        if (change.getAuditingProperty() == null && change.getAuditingPropertyDTO() != null) {
            change.setAuditingProperty(_auditTrailDimension.getOrCreateAudititingPropertyByDTO(
                    change.getAuditingPropertyDTO().getEntityName(), change.getAuditingPropertyDTO()));
        }
    }

    /**
     * The current activity, stored; one begun for this event when none is current.
     */
    private AuditActivity getStoredCurrentActivity() {
        AuditActivity activity = AuditActivityHolder.getCurrentActivity();
        if (activity == null) {
            // The implicit activity is not pushed on the stack, so each call made outside any
            // activity gets its own new activity.
            activity = newActivity(DEFAULT_ACTIVITY);
        }
        return store(activity);
    }

    private AuditActivity store(final AuditActivity activity) {
        // Only an activity without an id is persisted; one that already has an id is returned as
        // is. The start date fallback covers activities built by callers without one.
        if (activity.getId() == null) {
            if (activity.getStartedDate() == null) {
                activity.setStartedDate(_systemTimeService.getCurrentUtcDateTime());
            }
            _dataAccessService.persist(activity);
        }
        return activity;
    }

    private AuditActivity newActivity(final String activityName) {
        // Session info is read only when a valid session exists, so the component is null
        // otherwise. The user is taken either way.
        final SystemSessionInfo sessionInfo = SystemSessionContext.hasValidSession() ? SystemSessionContext.getSessionInfo() : null;
        return new AuditActivity(_systemTimeService.getCurrentUtcDateTime(), SystemSessionContext.getUser(),
                sessionInfo == null ? null : sessionInfo.getComponent(), activityName, null);
    }
}
