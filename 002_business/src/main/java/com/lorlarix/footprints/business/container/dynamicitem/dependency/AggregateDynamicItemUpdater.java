/*
 * Writes the pending dependency changes carried by an AggregateDynamicItem back to storage: time
 * entries, calendar appointments, journals, assignments, links and attachments, in that fixed
 * order. Each step checks the item's own modified flag and delegates to a helper or service. Most
 * steps then empty the pending change collections so a later call does not repeat them. The
 * incoming DynamicItem must really be an AggregateDynamicItem. Its isNew flag is read while links
 * are handled and is set to false only at the end.
 */
package com.lorlarix.footprints.business.container.dynamicitem.dependency;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.business.calendar.CalendarService;
import com.lorlarix.footprints.business.container.attachment.ContainerAttachmentService;
import com.lorlarix.footprints.core.dataaccess.JournalManager;
import com.lorlarix.footprints.core.definition.LinkTypeHelper;
import com.lorlarix.footprints.core.definition.LinkTypeNameEnum;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DependencyFilter;
import com.lorlarix.footprints.core.domain.DynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItemLink;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AggregateDynamicItemUpdater extends AggregateDynamicItemDaoAction {

    private static final Log LOG = LogFactory.getLog();

    @Autowired
    private TimeTrackingDaoHelper _timeTrackingDao;

    @Autowired
    private AssignmentDaoHelper _assignmentDao;

    @Autowired
    private JournalManager _journalManager;

    @Autowired
    private DynamicItemLinkDaoHelper _linkDao;

    @Autowired
    private ContainerAttachmentService _attachmentDao;

    @Autowired
    private CalendarService _calendarService;

    @Autowired
    private LinkTypeHelper _linkTypeHelper;

    @Override
    public AggregateDynamicItem perform(final ItemDefinitionVersion element,
            final DependencyFilter filter, final DynamicItem dynamicItem) {
        // A null item fails here with an exception, whereas the remover returns null.
        Validate.notNull(dynamicItem);
        
        NopUtils.unused(filter);

        ItemDefinitionVersion definitionVersion = element;
        if (definitionVersion == null) {
            definitionVersion = getItemDefinitionVersion(dynamicItem.getDefinitionId());
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug(
                    "Update dependencies for dynamic item by itemDefinitionId = {0}, dynamicItemId = {1}",
                    dynamicItem.getDefinitionId(), dynamicItem.getId());
        }
        // Throws ClassCastException if the caller passes a DynamicItem that is not an
        // AggregateDynamicItem.
        final AggregateDynamicItem currentDynamicItem = (AggregateDynamicItem) dynamicItem;

        // Every step runs before isNew is reset, because persistLinks reads isNew to decide on
        // auditing and on clearing the link collections.
        persistTimeEntries(currentDynamicItem);
        processCalendarDependencies(definitionVersion, currentDynamicItem);
        persistJournals(definitionVersion, currentDynamicItem);
        persistAssignments(definitionVersion, currentDynamicItem);
        persistLinks(currentDynamicItem);
        persistAttachments(definitionVersion, currentDynamicItem);
        // Reset last, so every step above sees the item's original new or existing state.
        currentDynamicItem.setIsNew(false);
        return currentDynamicItem;
    }

    /**
     * When appointments are flagged as modified, persists them and then empties the updated map
     * and the removed link ids so they are not persisted twice. Independently, a pending
     * synchronization request runs once and its flag is reset.
     */
    private void processCalendarDependencies(final ItemDefinitionVersion itemDefinitionVersion,
            final AggregateDynamicItem dynamicItem) {
        if (dynamicItem.areAppointmentsModified()) {
            if (LOG.isDebugEnabled()) {
                LOG.debug(
                        "processCalendarDependencies: Persist calendar dependencies for dynamic item by definitionId = "
                                        + "{0}, dynamicItemId = {1}",
                        dynamicItem.getDefinitionId(), dynamicItem.getId());
            }
            _calendarService.persistAppointment(dynamicItem.getAppointments(),
                    itemDefinitionVersion, dynamicItem.getId());
            // The emptiness checks also skip a null collection, so clear is only called on a
            // present, non-empty one.
            if (MapUtils.isNotEmpty(dynamicItem.getAppointments().getUpdated())) {
                dynamicItem.getAppointments().getUpdated().clear();
            }
            if (CollectionUtils.isNotEmpty(dynamicItem.getAppointments().getRemovedLinksIds())) {
                dynamicItem.getAppointments().getRemovedLinksIds().clear();
            }
        }
        if (dynamicItem.isSynchronizeAppointments()) {
            if (LOG.isDebugEnabled()) {
                LOG.debug(
                        "processCalendarDependencies: Synchronize appointments for dynamic item by definitionId = {0}, "
                                        + "dynamicItemId = {1}",
                        dynamicItem.getDefinitionId(), dynamicItem.getId());
            }
            _calendarService.synchronizeAppointmentsWithItem(itemDefinitionVersion, dynamicItem,
                    false);
            dynamicItem.setSynchronizeAppointments(false);
        }
    }

    /**
     * After the update, a non-empty attachment list is replaced by a new empty list rather than
     * cleared in place.
     */
    private void persistAttachments(final ItemDefinitionVersion definitionVersion,
            final AggregateDynamicItem currentDynamicItem) {
        if (currentDynamicItem.areAttachmentsModified()) {
            if (LOG.isDebugEnabled()) {
                LOG.debug(
                        "persistAttachments: Persist attachments for dynamic item by definitionId = {0}, dynamicItemId = {1}",
                        currentDynamicItem.getDefinitionId(), currentDynamicItem.getId());
            }
            _attachmentDao.updateAttachments(definitionVersion, currentDynamicItem);
            if (CollectionUtils.isNotEmpty(currentDynamicItem.getAttachments())) {
                currentDynamicItem.setAttachments(Lists.newArrayList());
            }
        }
    }

    /**
     * Normalizes the created and deleted links through updateLinks, then saves them in a single
     * call to the link helper. Auditing is enabled only for an item that is not new.
     */
    @SuppressWarnings({
        "rawtypes", "unchecked"
    })
    private void persistLinks(final AggregateDynamicItem currentDynamicItem) {
        if (currentDynamicItem.areLinksModified()) {
            if (LOG.isDebugEnabled()) {
                LOG.debug(
                        "persistLinks: Persist links for dynamic item by definitionId = {0}, dynamicItemId = {1}",
                        currentDynamicItem.getDefinitionId(), currentDynamicItem.getId());
            }
            if (CollectionUtils.isNotEmpty(currentDynamicItem.getLinks().getCreatedLinks())) {
                updateLinks(currentDynamicItem, currentDynamicItem.getLinks().getCreatedLinks());
            }
            if (CollectionUtils.isNotEmpty(currentDynamicItem.getLinks().getDeletedLinks())) {
                updateLinks(currentDynamicItem, currentDynamicItem.getLinks().getDeletedLinks());
            }
            // For a new item doAudit is false, so the created and deleted link sets are kept after
            // the save instead of being cleared below.
            currentDynamicItem.getLinks().setDoAudit(!currentDynamicItem.isNew());
            _linkDao.updateLinks(currentDynamicItem.getLinks());
            if (currentDynamicItem.getLinks().getDoAudit()) {
                if (CollectionUtils.isNotEmpty(currentDynamicItem.getLinks().getCreatedLinks())) {
                    currentDynamicItem.getLinks().getCreatedLinks().clear();
                }
                if (CollectionUtils.isNotEmpty(currentDynamicItem.getLinks().getDeletedLinks())) {
                    currentDynamicItem.getLinks().getDeletedLinks().clear();
                }
            }
        }
    }

    /**
     * Moves contact links to the end and fills in the missing end of each link with the current
     * item's id when the other end is a different item. It then rebuilds the collection through a
     * set, which drops duplicates by equals and hashCode. A link that still lacks an id but has
     * the current item as its to or from object is added to the other linked item's created links
     * and removed from this item's created links.
     */
    private void updateLinks(final AggregateDynamicItem currentDynamicItem,
            final Collection<DynamicItemLink> links) {
        //ensure the uniqeness of the links
        final Set<DynamicItemLink> uniqueLinkHolder = Sets.newHashSet();
        // id stays a boxed Long and is compared with equals in the helpers. definitionId is
        // unboxed here, so a null definition id throws NullPointerException at this point.
        final Long id = currentDynamicItem.getId();
        final long definitionId = currentDynamicItem.getDefinitionId();
        final Set<DynamicItemLink> removedLinks = Sets.newHashSet();
        //contact link type Id
        final long contactTypeLinkId = _linkTypeHelper.getID(LinkTypeNameEnum.TICKET_TO_CONTACT);
        //contact created links
        final Set<DynamicItemLink> contactCreatedLinks = Sets.newHashSet();
        //all created links
        final List<DynamicItemLink> allCreatedLinks = Lists.newArrayList();
        //build the links list. Contact links should be last
        for (final DynamicItemLink link : links) {
            final Long linkTypeId = link.getLinkTypeId();
            // A null link type id never matches, so such a link stays in the non-contact group.
            // For example, links A (contact), B and C (contact) come out as B followed by A and C,
            // with A and C in set order.
            if (linkTypeId != null && linkTypeId == contactTypeLinkId) {
                contactCreatedLinks.add(link);
            } else {
                allCreatedLinks.add(link);
            }
        }
        allCreatedLinks.addAll(contactCreatedLinks);
        for (final DynamicItemLink link : allCreatedLinks) {
            // Example: current item id 7 in definition 3, and a link with a null from id, from
            // definition 3 and to id 9. The from id becomes 7. If the to side were also item 7 in
            // definition 3, neither branch would apply and the link would stay unchanged.
            if (isFromItemNullAndToItemNotEqualCurrent(currentDynamicItem, id, definitionId, link)) {
                link.setFromDynamicItemId(currentDynamicItem.getId());
            } else if (isToItemNullAndFromItemNotEqualCurrent(currentDynamicItem, id, definitionId,
                    link)) {
                link.setToDynamicItemId(currentDynamicItem.getId());
            }
            // Reached when neither fill applied, or when the current item's id is itself null and
            // so filled nothing.
            if (link.getToDynamicItemId() == null || link.getFromDynamicItemId() == null) {
                if (link.getToDynamicItem() != null
                        && link.getToDynamicItem().equals(currentDynamicItem)) {
                    removedLinks.add(link);
                    //the item is just created in this request and it hasn't been audited.
                    if (!currentDynamicItem.isNew()) {
                        link.setLinkedItemJustCreated(false);
                    }
                    link.getFromDynamicItem().getLinks().getCreatedLinks().add(link);
                } else if (link.getFromDynamicItem() != null
                        && link.getFromDynamicItem().equals(currentDynamicItem)) {
                    removedLinks.add(link);
                    //the item is just created in this request and it hasn't been audited.
                    if (!currentDynamicItem.isNew()) {
                        link.setLinkedItemJustCreated(false);
                    }
                    link.getToDynamicItem().getLinks().getCreatedLinks().add(link);
                }
            }
            uniqueLinkHolder.add(link);
        }
        // Rewrites the caller's collection in place, which is the item's own created or deleted
        // link collection, with the de-duplicated links.
        links.clear();
        links.addAll(uniqueLinkHolder);
        // Links handed to the other linked item are taken out of this item's created links so that
        // this item does not save them too.
        currentDynamicItem.getLinks().getCreatedLinks().removeAll(removedLinks);
    }

    /**
     * True when the to id is missing, the to definition matches the current item's definition, and
     * the from side names a different item, meaning a different id or a different definition.
     */
    private boolean isToItemNullAndFromItemNotEqualCurrent(
            final AggregateDynamicItem currentDynamicItem, final Long id,
            final long definitionId, final DynamicItemLink link) {
        return link.getToDynamicItemId() == null
                && link.getToItemDefinitionId() == currentDynamicItem.getDefinitionId().longValue()
                && link.getFromDynamicItemId() != null
                && (!link.getFromDynamicItemId().equals(id)
                        || link.getFromItemDefinitionId() != definitionId);
    }

    /**
     * Mirror of the check above: the from id is missing, the from definition matches the current
     * item's definition, and the to side names a different item.
     */
    private boolean isFromItemNullAndToItemNotEqualCurrent(
            final AggregateDynamicItem currentDynamicItem, final Long id,
            final long definitionId, final DynamicItemLink link) {
        return link.getFromDynamicItemId() == null
                && link.getFromItemDefinitionId() == currentDynamicItem.getDefinitionId()
                                .longValue() && link.getToDynamicItemId() != null
                && (!link.getToDynamicItemId().equals(id)
                        || link.getToItemDefinitionId() != definitionId);
    }

    /**
     * Without a dependency filter, the assignments-modified flag decides. With a filter, only its
     * isLoadingAssignments value decides, and the modified flag is ignored.
     */
    private void persistAssignments(final ItemDefinitionVersion item,
            final AggregateDynamicItem currentDynamicItem) {
        if (currentDynamicItem.getDependencyFilter() == null
                && currentDynamicItem.areAssignmentsModified()
                || (currentDynamicItem.getDependencyFilter() != null && currentDynamicItem
                        .getDependencyFilter().isLoadingAssignments())) {
            if (LOG.isDebugEnabled()) {
                LOG.debug(
                        "persistAssignments: Persist assignments for dynamic item by definitionId = {0}, dynamicItemId = {1}",
                        currentDynamicItem.getDefinitionId(), currentDynamicItem.getId());
            }
            _assignmentDao.updateAssignments(item, currentDynamicItem);
        }
    }

    /**
     * Calls the journal manager only when journals are flagged as modified. Unlike the other
     * steps, it clears no pending collection afterwards.
     */
    private void persistJournals(final ItemDefinitionVersion itemDefinitionVersion,
            final AggregateDynamicItem dynamicItem) {
        if (dynamicItem.areJournalsModified()) {
            if (LOG.isDebugEnabled()) {
                LOG.debug(
                        "persistJournals: Persist journals for dynamic item by definitionId = {0}, dynamicItemId = {1}",
                        dynamicItem.getDefinitionId(), dynamicItem.getId());
            }
            _journalManager.updateJournalValues(itemDefinitionVersion, dynamicItem);
        }
    }

    /**
     * Saves time entry changes when they are flagged, then clears the updated and deleted entry
     * lists so a repeated update does not send them again.
     */
    private void persistTimeEntries(final AggregateDynamicItem dynamicItem) {
        if (dynamicItem.areTimeEntriesModified()) {
            if (LOG.isDebugEnabled()) {
                LOG.debug(
                        "persistTimeEntries: Persist time entries for dynamic item by definitionId = {0}, dynamicItemId = {1}",
                        dynamicItem.getDefinitionId(), dynamicItem.getId());
            }
            _timeTrackingDao.updateTimeEntries(dynamicItem.getTimeTrackingInfo(), dynamicItem);
            if (CollectionUtils.isNotEmpty(dynamicItem.getTimeTrackingInfo().getUpdatedEntries())) {
                dynamicItem.getTimeTrackingInfo().getUpdatedEntries().clear();
            }
            if (CollectionUtils.isNotEmpty(dynamicItem.getTimeTrackingInfo().getDeletedEntries())) {
                dynamicItem.getTimeTrackingInfo().getDeletedEntries().clear();
            }
        }
    }
}
