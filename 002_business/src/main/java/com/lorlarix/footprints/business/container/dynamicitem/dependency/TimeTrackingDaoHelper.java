/*
 * Writes a dynamic item's time-entry changes and audits them as one batch. Updated entries are
 * split into updates (with an id) and additions (without), and deleted entries are loaded by id.
 * Then all updates, additions and removals are written in that order, their audit messages are
 * collected, and the messages go to the audit helper in a single call.
 */
package com.lorlarix.footprints.business.container.dynamicitem.dependency;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.business.container.audit.DynamicItemTimeEntryAuditHelper;
import com.lorlarix.footprints.core.dataaccess.dao.TimeTrackingDao;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.audittrail.AuditEntryMessage;
import com.lorlarix.footprints.core.domain.business.TimeEntry;
import com.lorlarix.footprints.core.domain.business.TimeTrackingInfo;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TimeTrackingDaoHelper {

    @Autowired
    private DynamicItemTimeEntryAuditHelper _auditHelper;

    @Autowired
    private TimeTrackingDao _timeTrackingDao;

    public void updateTimeEntries(TimeTrackingInfo timeTrackingInfo, AggregateDynamicItem dynamicItem) {
        List<TimeEntry> allEntries = timeTrackingInfo.getUpdatedEntries();
        List<TimeEntry> entriesToUpdate = Lists.newArrayList();
        List<TimeEntry> entriesToAdd = Lists.newArrayList();
        if (CollectionUtils.isNotEmpty(allEntries)) {
            for (TimeEntry updatedEntry : allEntries) {
                // An entry without an item id is attached to this item before it is sorted; null
                // entries are skipped when sorted.
                if (updatedEntry != null && updatedEntry.getItemId() == null) {
                    updatedEntry.setItemId(dynamicItem.getId());
                }
                persistTimeEntry(updatedEntry, entriesToUpdate, entriesToAdd);
            }
        }
        List<TimeEntry> removeEntries = Lists.newArrayList();
        List<Long> deletedEntires = timeTrackingInfo.getDeletedEntries();
        if (CollectionUtils.isNotEmpty(deletedEntires)) {
            for (Long deletedEntry : deletedEntires) {
                // Each deleted id is loaded here so the entry itself can be passed both to remove
                // and to its audit message.
                TimeEntry entry = _timeTrackingDao.findById(deletedEntry);
                removeEntries.add(entry);
            }
        }
        List<AuditEntryMessage> messages = Lists.newArrayList();
        for (TimeEntry timeEntry : entriesToUpdate) {
            _timeTrackingDao.update(timeEntry);
            messages.addAll(_auditHelper.getUpdateAuditMessages(timeEntry, dynamicItem));
        }
        for (TimeEntry timeEntry : entriesToAdd) {
            _timeTrackingDao.add(timeEntry);
            messages.addAll(_auditHelper.getAddAuditMessages(timeEntry, dynamicItem));
        }
        for (TimeEntry timeEntry : removeEntries) {
            _timeTrackingDao.remove(timeEntry);
            messages.addAll(_auditHelper.getRemoveAuditMessages(timeEntry, dynamicItem));
        }
        // The audit call is made even when no messages were gathered.
        _auditHelper.auditMessages(messages, dynamicItem);
    }

    /**
     * Queues an entry with an id for update and one without an id for addition; null is ignored.
     */
    private void persistTimeEntry(TimeEntry timeEntry, List<TimeEntry> updateEntries, List<TimeEntry> addEntries) {
        if (timeEntry == null) {
            return;
        }
        if (timeEntry.getId() != null) {
            updateEntries.add(timeEntry);
        } else {
            addEntries.add(timeEntry);
        }
    }
}
