/*
 * Spring service behind the calendar. It creates, updates, deletes and queries appointments
 * (NoteItem) in personal and workspace calendars, keeps ticket links between appointments and
 * dynamic items, and passes work-schedule and holiday calls to WorkScheduleManager. Create and
 * update go through normalization, then invitee handling that turns user ids into extra calendar
 * parents and event attendees, then a save through CalendarContentHelper, then the post-processor
 * chain built in init, whose warnings are handed back to the caller. Link maps keyed by
 * REMOVED_LINKS and UPDATED_LINKS are applied only after the appointment itself is stored. Links
 * may only point at items whose parent container matches the appointment's workspace calendar.
 * synchronizeAppointmentsWithItem works the other way, moving a linked appointment when the linked
 * date field of an item changes.
 */
package com.lorlarix.footprints.business.calendar;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.business.calendar.content.CalendarContentHelper;
import com.lorlarix.footprints.business.calendar.model.filter.EventStampFilter;
import com.lorlarix.footprints.business.calendar.model.filter.ItemFilter;
import com.lorlarix.footprints.business.calendar.model.filter.NoteItemFilter;
import com.lorlarix.footprints.business.calendar.model.filter.Restrictions;
import com.lorlarix.footprints.business.calendar.pimsync.CalendarPimSyncService;
import com.lorlarix.footprints.business.calendar.schedule.ReportingScheduleHelper;
import com.lorlarix.footprints.business.calendar.schedule.WorkScheduleManager;
import com.lorlarix.footprints.business.calendar.schedule.WorkWeek;
import com.lorlarix.footprints.business.calendar.service.AvailabilityInfo;
import com.lorlarix.footprints.business.calendar.service.PagedQueryResult;
import com.lorlarix.footprints.business.calendar.util.QueryFilterUtils;
import com.lorlarix.footprints.business.calendar.util.RecurringEventUtils;
import com.lorlarix.footprints.business.calendar.util.StampUtils;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.core.dataaccess.dao.TicketLinkDao;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.TextValidationUtils;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.calendar.model.AppointmentInfo;
import com.lorlarix.footprints.core.domain.business.calendar.model.AvailabilityItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.CollectionItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.ContentItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.EventStamp;
import com.lorlarix.footprints.core.domain.business.calendar.model.Item;
import com.lorlarix.footprints.core.domain.business.calendar.model.NoteItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.ScheduleCollectionItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.WorkspaceCollectionItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.hibernate.TicketLink;
import com.lorlarix.footprints.core.domain.business.usermanagement.AgentSystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.Profile;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.WorkspaceProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.security.ValidatePermission;
import com.lorlarix.footprints.core.security.permission.ItemPermission;
import com.lorlarix.footprints.core.security.permission.SystemPermission;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemtime.IcalDateTimeZoneUtils;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.core.usermanagement.FilterType;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.core.usermanagement.UserUtils;
import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import javax.annotation.PostConstruct;

import net.fortuna.ical4j.model.Date;
import net.fortuna.ical4j.model.Dur;
import net.fortuna.ical4j.model.PeriodList;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DefaultCalendarService implements CalendarService {

    private static final Log LOG = LogFactory.getLog();

    /**
     * Keys of the linkModifications map taken by the link-aware create and update overloads. Links
     * under REMOVED_LINKS are deleted. Links under UPDATED_LINKS are checked against the
     * appointment's workspace calendar, then added on create or updated on update. The create path
     * reads only UPDATED_LINKS.
     */
    public static final String REMOVED_LINKS = "removed";
    public static final String UPDATED_LINKS = "updated";

    /**
     * Path segment placed between the base application URL and a calendar uid by
     * getPersonalCalendarURLByUserId.
     */
    private static final String DAV_COLLECTION_CONTEXT = "/dav/collection";

    /**
     * Translatable field labels. TITLE_LABEL and LOCATION_LABEL are passed to
     * TextValidationUtils.getValidString in normalizeAppointment together with the value they
     * name.
     */
    @TranslatableSpecification(namespace = TranslationNamespace.TEXT_VALIDATION, element = "Description",
            usageType = StringUsageType.LABEL)
    public static final String DESCRIPTION_LABEL = "Description";

    @TranslatableSpecification(namespace = TranslationNamespace.TEXT_VALIDATION, element = "Title",
            usageType = StringUsageType.LABEL)
    public static final String TITLE_LABEL = "Title";

    @TranslatableSpecification(namespace = TranslationNamespace.TEXT_VALIDATION, element = "Location",
            usageType = StringUsageType.LABEL)
    public static final String LOCATION_LABEL = "Location";

    @Autowired
    private UserManagementService _userManagementService;

    @Autowired
    private CalendarContentHelper _contentHelper;

    @Autowired
    private ContainerDefinitionService _containerDefinitionService;

    @Autowired
    private WorkScheduleManager _workScheduleManager;

    @Autowired
    private TicketLinkDao _ticketLinkDao;

    @Autowired
    private DynamicItemSynchronizer _dynamicItemSynchronizer;

    /**
     * Optional beans (required = false), so each of these three may be null. For that reason init
     * adds the notification and pim beans to the chain only when present, and deleteAppointment
     * checks the pim service before calling it.
     */
    @Autowired(required = false)
    private CalendarPimSyncService _pimSyncingService;

    @Autowired(required = false)
    private TicketLinkHelper _ticketLinkHelper;

    @Autowired(required = false)
    private CalendarNotificationHelper _notificationHelper;

    @Autowired
    private ReportingScheduleHelper _reportingScheduleHelper;


    /**
     * Listeners run after every create, update and delete. The list is filled once by init and
     * afterwards only read. Its order (notification helper, pim sync service, dynamic item
     * synchronizer) is the order in which their warnings appear in the lists returned to callers.
     */
    private final Collection<AppointmentPostProcessor> _postProcessors = new ArrayList<>();


    /**
     * Runs after injection, once the optional beans are known. Each call appends again, so calling
     * it a second time would run every processor twice.
     */
    @PostConstruct
    public void init() {
        if (_notificationHelper != null) {
            _postProcessors.add(_notificationHelper);
        }
        // The pim service is added through a raw Collection view, which skips the compile-time
        // check on the element type. The post-processor loops still cast each element to
        // AppointmentPostProcessor when they read it.
        if (_pimSyncingService != null) {
            ((Collection) _postProcessors).add(_pimSyncingService);
        }
        // The dynamic item synchronizer is a required bean, so it is always present and always
        // last in the chain.
        _postProcessors.add(_dynamicItemSynchronizer);
    }

    /**
     * Creates the appointment first, then attaches each UPDATED_LINKS link to it. Each link needs
     * the new appointment's parent to be a workspace calendar, otherwise ensureContainerCalendar
     * throws NOT_CONTAINER_CALENDAR. That check and validateParentCalendar run only after the
     * create call has returned. REMOVED_LINKS entries are not read on this path.
     */
    @ValidatePermission(system = SystemPermission.CALENDAR)
    public NoteItem createAppointment(String calendarUid, NoteItem appointment,
                                      Map<String, List<TicketLink>> linkModifications, List<String> warnings) {
        final NoteItem newAppoitnment = createAppointment(calendarUid, appointment, false, warnings);
        if (MapUtils.isNotEmpty(linkModifications)) {
            List<TicketLink> ticketLinks = linkModifications.get(UPDATED_LINKS);
            if (CollectionUtils.isNotEmpty(ticketLinks)) {
                WorkspaceCollectionItem workspaceCollectionItem = ensureContainerCalendar(newAppoitnment);
                for (TicketLink ticketLink : ticketLinks) {
                    validateParentCalendar(workspaceCollectionItem.getOwner(), ticketLink);
                    // The link takes the id of the saved item returned by the create call, not of
                    // the argument passed in.
                    ticketLink.setAppointmentId(newAppoitnment.getId());
                    _ticketLinkDao.add(ticketLink);
                }
            }
        }
        return newAppoitnment;

    }


    /**
     * Same as the four-argument overload, but the warnings go into a throwaway list.
     */
    @ValidatePermission(system = SystemPermission.CALENDAR)
    public NoteItem createAppointment(String calendarUid, NoteItem appointment,
                                      Map<String, List<TicketLink>> linkModifications) {
        return createAppointment(calendarUid, appointment, linkModifications, Lists.<String>newArrayList());
    }

    /**
     * Shared by every create overload and by persistAppointment. For a personal calendar, its
     * owner becomes the appointment owner and joins the invitee set. For a workspace calendar the
     * owner stays null and no owner invitee is added. After the save, the personal calendar of
     * every other invitee is added as an extra parent and the item is saved again. The
     * post-processors then run, and their warnings are appended to the caller's list, which
     * therefore has to be mutable.
     */
    @ValidatePermission(system = SystemPermission.CALENDAR)
    public NoteItem createAppointment(String calendarUid, NoteItem appointment, boolean updateActionComesFromSyncing,
                                      List<String> warnings) {
        // validate only normalizes title, location and description. It dereferences the event
        // stamp, so an appointment without one fails here, before anything is stored.
        validate(appointment);
        if (LOG.isDebugEnabled()) {
            LOG.debug("createAppointment: Create appointment with calendarUid = {0}, appointment = {1}, " +
                    "updateActionComesFromSyncing = {2}", new Object[]{
                    calendarUid, appointment.getDisplayName(), updateActionComesFromSyncing
            });
        }

        CollectionItem ownerCollection = _contentHelper.getItemOfClass(calendarUid, CollectionItem.class);

        // A workspace calendar's owner is not a user invitee, so ownerInviteeId stays null and the
        // appointment owner becomes null too.
        Long ownerInviteeId = null;
        if (!(ownerCollection instanceof WorkspaceCollectionItem)) {
            ownerInviteeId = ownerCollection.getOwner();
        }
        // Returns the invitees plus the owner when there is one. As a side effect it adds
        // attendees to the appointment's event stamp.
        Set<Long> appointmentInvitees = addInvitees(appointment, ownerInviteeId);
        appointment.setOwner(ownerInviteeId);

        // Both client dates get the same UTC instant, so a newly created item has equal creation
        // and modification dates.
        appointment.setClientCreationDate(DateTime.now(DateTimeZone.UTC));
        appointment.setClientModifiedDate(appointment.getClientCreationDate());

        final NoteItem createdItem = _contentHelper.createContentInSeparateTransaction(ownerCollection, appointment);

        // add invitee calendars to newly created item
        if (CollectionUtils.isNotEmpty(appointmentInvitees)) {
            // Example: the target is user 7's calendar and the invitees are {12}, giving {7, 12}.
            // Both personal calendars are found. User 7's has the same uid as calendarUid and is
            // skipped, and user 12's becomes a second parent. The extra save runs only for a
            // non-empty invitee set, and that set is never empty when the target calendar has an
            // owner.
            final Collection<CollectionItem> calendars = _contentHelper.findPersonalCalendarsByUserIds(appointmentInvitees);
            for (final CollectionItem parent : calendars) {
                // Skips null entries and the calendar the item was created in, matched by uid.
                if (parent != null && !parent.getUid().equals(calendarUid)) {
                    createdItem.addParent(parent);
                }
            }
            _contentHelper.updateContentInNewTransaction(createdItem);
        }


        // The flag tells the post-processors whether this create came from a sync; the link-aware
        // overload always passes false.
        final NoteItemChangeDetails noteItemChangeDetails = new NoteItemChangeDetails(createdItem,
                updateActionComesFromSyncing);
        warnings.addAll(onPostCreate(noteItemChangeDetails));
        return createdItem;
    }

    @Override
    @ValidatePermission(system = SystemPermission.CALENDAR)
    public NoteItem createAppointment(String calendarUid, NoteItem appointment, boolean updateActionComesFromSyncing) {
        return createAppointment(calendarUid, appointment, updateActionComesFromSyncing, Lists.<String>newArrayList());
    }

    /**
     * Public update: runs the full invitee sync (isDateTimeSync false) and flags the change as an
     * item update (updateItem true). Warnings are discarded.
     */
    @Override
    @ValidatePermission(system = SystemPermission.CALENDAR)
    public NoteItem updateAppointment(String uid, NoteItem noteItem, boolean updateActionComesFromSyncing) {
        return updateAppointment(uid, noteItem, updateActionComesFromSyncing, true, false, Lists.<String>newArrayList());
    }

    @ValidatePermission(system = SystemPermission.CALENDAR)
    public NoteItem updateAppointment(String uid, NoteItem appointment,
                                      Map<String, List<TicketLink>> linkModifications) {
        return updateAppointment(uid, appointment, linkModifications, Lists.<String>newArrayList());
    }

    /**
     * Updates the appointment before touching links. Removed links are deleted whatever calendar
     * the appointment is in. Updated links then need a workspace parent, so NOT_CONTAINER_CALENDAR
     * can be thrown after the removals have already run.
     */
    @ValidatePermission(system = SystemPermission.CALENDAR)
    public NoteItem updateAppointment(String uid, NoteItem appointment,
                                      Map<String, List<TicketLink>> linkModifications,
                                      List<String> warnings) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("createAppointment: Create appointment with uid = {0}, appointment = {1}", new Object[]{
                    uid, appointment.getDisplayName()
            });
        }
        NoteItem persisted = updateAppointment(uid, appointment, false, true, false, warnings);
        if (MapUtils.isNotEmpty(linkModifications)) {
            List<TicketLink> removed = linkModifications.get(REMOVED_LINKS);
            removeLinks(removed);

            List<TicketLink> updated = linkModifications.get(UPDATED_LINKS);
            if (CollectionUtils.isNotEmpty(updated)) {
                WorkspaceCollectionItem workspaceCollectionItem = ensureContainerCalendar(persisted);
                updateLinks(updated, workspaceCollectionItem);
            }
        }
        return persisted;
    }

    @Override
    @ValidatePermission(system = SystemPermission.CALENDAR)
    public NoteItem getAppointment(String uid) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("getAppointment: Get appointment with uid = {0}", new Object[]{uid});
        }
        return _contentHelper.getItemOfClass(uid, NoteItem.class);
    }

    @Override
    @ValidatePermission(system = SystemPermission.CALENDAR)
    public void deleteAppointment(String calendarUid, String uid) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("deleteAppointment: Delete appointment with calendarUid = {0}, uid = {1}", new Object[]{
                    calendarUid, uid
            });
        }

        String noteItemUid = uid;

        if (RecurringEventUtils.isOccurrence(uid)) {
            noteItemUid = RecurringEventUtils.getModificationUid(uid).getParentUid();
        }

        NoteItem item = _contentHelper.getItemOfClass(noteItemUid, NoteItem.class);

        if (LOG.isDebugEnabled()) {
            LOG.debug("deleting entry for item " + item.getUid());
        }

        // delete links if there are ones
        _ticketLinkDao.deleteLinkedToAppointment(item.getId());

        // Loaded only so that removeItem can choose between deleting the item and detaching it
        // from this calendar.
        final CollectionItem collectionItem = _contentHelper.getItemOfClass(calendarUid, CollectionItem.class);

        if (_pimSyncingService != null) {
            _pimSyncingService.deleteAppointmentFromExchange(item);
        }

        removeItem(item, collectionItem);

        onPostRemove(new NoteItemChangeDetails(item, false));
    }

    @Override
    @ValidatePermission(system = SystemPermission.CALENDAR)
    public Set<NoteItem> find(String calendarUid, DateTime startDate, DateTime endDate) {
        // A null itemDefinitionId is passed through to setItemLink.
        return find(calendarUid, startDate, endDate, null);
    }

    @Override
    @ValidatePermission(system = SystemPermission.CALENDAR)
    public CollectionItem getPersonalCalendarByUserId(Long userId) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("getPersonalCalendarByUserId: Get personal calendar by userId = {0}", new Object[]{
                    userId
            });
        }
        return _contentHelper.getPersonalCalendarByUserId(userId);
    }

    @Override
    @ValidatePermission(system = SystemPermission.CALENDAR)
    public CollectionItem getWorkspaceCalendar(ContainerDefinitionVersion container) {
        Validate.notNull(container, "Container cannot be null");
        Long definitionId = container.getDefinition().getId();
        if (LOG.isDebugEnabled()) {
            LOG.debug("getWorkspaceCalendar: Get personal calendar by definitionId = {0}", new Object[]{
                    definitionId
            });
        }
        return _contentHelper.getWorkspaceCalendarByDefinitionId(definitionId);
    }

    /**
     * Delegates paging and the VIEWING permission to the optional _ticketLinkHelper bean.
     */
    @ValidatePermission(system = SystemPermission.CALENDAR)
    public PagedQueryResult<TicketLink> findTicketLinksByAppointment(Long appointmentId, int offset, int limit) {
        return _ticketLinkHelper
                .findByAppointment(appointmentId, ItemPermission.VIEWING, offset, limit);
    }

    /**
     * Links are looked up by the item's definition id, not the given version id, so any version id
     * resolves to the same links. Only an ACTIVE version is served; otherwise an info line is
     * logged and an empty set is returned. Offset and limit page the links. The results go into a
     * HashSet, so link order is lost and equal NoteItems collapse into one entry.
     */
    @ValidatePermission(system = SystemPermission.CALENDAR)
    public Set<NoteItem> findAppointmentsByTicket(Long itemDefinitionVersionId,
                                                  Long linkedTicketId, int offset,
                                                  int limit) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("findAppointmentsByTicket: Find appointments by itemDefinitionVersionId = {0}, linkedTicketId = {1}", new Object[]{
                    itemDefinitionVersionId, linkedTicketId
            });
        }
        ItemDefinitionVersion itemDefinitionVersion =
                _containerDefinitionService.getItemDefinitionVersionById(itemDefinitionVersionId);
        Set<NoteItem> appointments = new HashSet<>();
        if (itemDefinitionVersion.getDefinitionVersionStatus() == DefinitionVersionStatus.ACTIVE) {
            Long itemDefinitionId = itemDefinitionVersion.getDefinition().getId();
            List<TicketLink> links = _ticketLinkDao.findByItem(itemDefinitionId, linkedTicketId, offset, limit);
            for (TicketLink link : links) {
                NoteItem appointementbyLink = getAppointementByLink(link);
                appointments.add(appointementbyLink);
            }

        } else {
            LOG.info("Requested appointements are for not active item definition ID=" + itemDefinitionVersion.getId() +
                    ". Skipping processing.");
        }
        return appointments;
    }

    /**
     * The time range becomes a filter through QueryFilterUtils. When that returns null, a plain
     * NoteItemFilter with no time range is used instead. The includeMasterItems property is set to
     * false on both paths, and itemDefinitionId is handed to setItemLink, null included.
     */
    @ValidatePermission(system = SystemPermission.CALENDAR)
    public Set<NoteItem> find(String calendarUid, DateTime startDate, DateTime endDate,
                              Long itemDefinitionId) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("find: Find  calendarUid = {0}, startDate = {1}, endDate = {2}, itemDefinitionId = {3}", new Object[]{
                    calendarUid, startDate, endDate, itemDefinitionId
            });
        }
        CollectionItem calendar = _contentHelper.getItemOfClass(calendarUid, CollectionItem.class);

        NoteItemFilter noteItemFilter = QueryFilterUtils.createQueryFilter(startDate, endDate);
        if (noteItemFilter == null) {
            noteItemFilter = new NoteItemFilter();
        }
        noteItemFilter.setFilterProperty("cosmo.filter.eventStamp.timeRange.includeMasterItems", String.valueOf(false));
        noteItemFilter.setItemLink(itemDefinitionId);
        return _contentHelper.findContents(calendar, noteItemFilter);
    }


    @Override
    @ValidatePermission(system = SystemPermission.CALENDAR)
    public Set<AvailabilityInfo> findAvailabilityInfo(DateTime startDate, DateTime endDate, List<Long> userIds,
                                                      FilterType userFilter) {
        // Unlike find, this does not replace a null filter from QueryFilterUtils; the filter goes
        // to findContents for each calendar as it is.
        ItemFilter itemFilter = QueryFilterUtils.createQueryFilter(startDate, endDate);
        return findAvailabilityInfos(startDate, endDate, userIds, userFilter, itemFilter);
    }

    /**
     * Collects recurring appointments that have linked items. findContents is given null instead
     * of a calendar, so the search is not tied to one calendar. Master items are excluded by the
     * same property used in find, and the recurring flag is set on the event stamp filter.
     */
    @Override
    public Set<NoteItem> findRecurringAppointmentsWithItems(DateTime startDate, DateTime endDate) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("findRecurringAppointmentsWithItems: Find by startDate = {0}, endDate = {1}", new Object[]{
                    startDate, endDate
            });
        }
        NoteItemFilter noteItemFilter = QueryFilterUtils.createQueryFilter(startDate, endDate);
        if (noteItemFilter == null) {
            noteItemFilter = new NoteItemFilter();
        }
        noteItemFilter.setFilterProperty("cosmo.filter.eventStamp.timeRange.includeMasterItems", String.valueOf(false));
        noteItemFilter.setHasLinkedItems(true);
        EventStampFilter stampFilter = noteItemFilter.getStampFilter(EventStampFilter.class);
        stampFilter.setIsRecurring(true);
        return _contentHelper.findContents(null, noteItemFilter);

    }

    /**
     * Applies appointment changes made from a ticket. Every updated appointment must be
     * propagated, or NOT_CONTAINER_CALENDAR is thrown and entries handled earlier in the loop are
     * not revisited. A blank uid means a new appointment; it is created in the workspace calendar
     * of the item's container and its id is stored on the link. An existing appointment goes
     * through the private update with updateItem false. Each link gets the dynamic item id. After
     * the loop, every removed link id is looked up and deleted.
     */
    @Override
    @ValidatePermission(system = SystemPermission.CALENDAR)
    public void persistAppointment(AppointmentInfo appointments, ItemDefinitionVersion item,
                                   Long dynamicItemId) {
        Validate.notNull(item, "ItemDefinitionVersion cannot be null");
        if (LOG.isDebugEnabled()) {
            LOG.debug("persistAppointment: Add appointments by itemDefnVersion = {0}, dynamicItemId = {1}", new Object[]{
                    item.getId(), dynamicItemId
            });
        }
        Map<NoteItem, TicketLink> updated = appointments.getUpdated();

        if (MapUtils.isNotEmpty(updated)) {
            for (Map.Entry<NoteItem, TicketLink> entry : updated.entrySet()) {
                NoteItem appointment = entry.getKey();
                if (!appointment.isPropagated()) {
                    throw new CalendarServiceException(CalendarServiceErrorCode.NOT_CONTAINER_CALENDAR);
                }
                TicketLink ticketLink = entry.getValue();
                ticketLink.setTicketId(dynamicItemId);
                if (StringUtils.isBlank(appointment.getUid())) {
                    // Non-propagated appointments were rejected above, so resolveOwnerCalendarUid
                    // takes its workspace branch here.
                    String calendarUid = resolveOwnerCalendarUid(appointment, item);
                    NoteItem newAppointment = createAppointment(calendarUid, appointment, false);
                    ticketLink.setAppointmentId(newAppointment.getId());
                } else {
                    updateAppointment(appointment.getUid(), appointment, false, false,
                            false, Lists.<String>newArrayList());
                }
                // Saved after the appointment so that, on the create path, the link already
                // carries the new appointment id.
                _ticketLinkDao.updateInNewTransaction(ticketLink);
            }
        }

        List<Long> removed = appointments.getRemovedLinksIds();
        if (CollectionUtils.isNotEmpty(removed)) {
            for (Long ticketLinkId : removed) {
                removeTicketLink(ticketLinkId);
            }
        }
    }

    /**
     * Links are stored against the item definition id, so the version id is first resolved to its
     * definition.
     */
    public TicketLink getTicketLinkByItemAndAppointment(Long appointmentId, Long itemDefinitionVersionId,
                                                        Long dynamicItemId) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("getTicketLinkByItemAndAppointment: Get ticket links by appointmentId = {0}, " +
                    "itemDefinitionVersionId = {1}, dynamicItemId = {2}", new Object[]{
                    appointmentId, itemDefinitionVersionId, dynamicItemId
            });
        }
        Long itemDefinitionId = getItemDefinitionIdByVersionId(itemDefinitionVersionId);
        return _ticketLinkDao.getByTicketAndAppointment(appointmentId, itemDefinitionId, dynamicItemId);
    }

    /**
     * Example: base "B" and calendar uid "u1" give "B/dav/collection/u1". A trailing slash on the
     * base is kept, which produces a double slash.
     */
    @ValidatePermission(system = SystemPermission.CALENDAR)
    public String getPersonalCalendarURLByUserId(String baseAppUrl, Long userId) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("getPersonalCalendarURLByUserId: Get by baseAppUrl = {0}, userId = {1}", new Object[]{
                    baseAppUrl, userId
            });
        }
        CollectionItem personalCalendar = _contentHelper.getPersonalCalendarByUserId(userId);
        String calendarUid = personalCalendar.getUid();
        return baseAppUrl + DAV_COLLECTION_CONTEXT + "/" + calendarUid;
    }

    @Override
    @ValidatePermission(system = SystemPermission.CALENDAR)
    public Set<NoteItem> findNoteItemsToSync(Long userId, DateTime startDate, DateTime endDate) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("findNoteItemsToSync: Find by startDate = {0}, endDate = {1}, userId = {2}", new Object[]{
                    startDate, endDate, userId
            });
        }
        CollectionItem personalCalendar = getPersonalCalendarByUserId(userId);
        NoteItemFilter filter = QueryFilterUtils.createQueryFilter(startDate, endDate);
        filter.setSyncWithOutlook(Restrictions.eq(true));
        return _contentHelper.findContents(personalCalendar, filter);
    }

    @Override
    @ValidatePermission(system = SystemPermission.CALENDAR)
    public Set<NoteItem> findNoteItemsToSyncByModificationDate(Long userId, DateTime startDate, DateTime endDate) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("findNoteItemsToSyncByModificationDate: Find by startDate = {0}, endDate = {1}, userId = {2}", new Object[]{
                    startDate, endDate, userId
            });
        }
        CollectionItem personalCalendar = getPersonalCalendarByUserId(userId);
        NoteItemFilter itemFilter = new NoteItemFilter();
        itemFilter.setModificationDate(Restrictions.between(startDate.getMillis(), endDate.getMillis()));
        itemFilter.setSyncWithOutlook(Restrictions.eq(true));
        return _contentHelper.findContents(personalCalendar, itemFilter);
    }

    /**
     * Requests the first page of size one (offset 0) with VIEWING permission. Which link comes
     * first is set by the helper's ordering.
     */
    public PagedQueryResult<TicketLink> getLatestTicketLinkByAppointment(Long appointmentId) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("findNoteItemsToSyncByModificationDate: Find by appointmentId = {0}", new Object[]{
                    appointmentId
            });
        }
        return _ticketLinkHelper
                .findByAppointment(appointmentId, ItemPermission.VIEWING, 0, 1);
    }

    /**
     * The personal calendar is always first in the list, followed by the workspace calendars for
     * the definition ids of the user's workspace profiles. The profile lookup runs in the CALENDAR
     * component context, and no workspace lookup is made when the user has no profiles.
     */
    @ValidatePermission(system = SystemPermission.CALENDAR)
    public List<CollectionItem> findCalendarsByApplicationUser(Long userId) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("findCalendarsByApplicationUser: Find by userId = {0}", new Object[]{
                    userId
            });
        }
        List<CollectionItem> userCalendars = new ArrayList<>();
        CollectionItem personalCalendar = _contentHelper.getPersonalCalendarByUserId(userId);
        userCalendars.add(personalCalendar);

        List<WorkspaceProfile> userWorkspaceProfiles = findUserWorkspaceProfiles(userId);

        if (CollectionUtils.isNotEmpty(userWorkspaceProfiles)) {
            List<Long> workspaceDefinitionIds = new ArrayList<>();
            for (WorkspaceProfile profile : userWorkspaceProfiles) {
                workspaceDefinitionIds.add(profile.getDefinitionId());
            }
            List<CollectionItem> workspaceCalendars = _contentHelper
                    .findWorkspaceCollectionsByIds(workspaceDefinitionIds);
            userCalendars.addAll(workspaceCalendars);
        }

        return userCalendars;
    }

    public PagedQueryResult<TicketLink> findOriginalTicketLinkByAppointment(Long appointmentId, int offset,
                                                                            int limit) {
        return _ticketLinkHelper
                .findOriginalByAppointment(appointmentId, ItemPermission.VIEWING, offset, limit);
    }

    /**
     * Passes -1 for both offset and limit, as removeLinkToItem does for findByItem.
     */
    @Override
    public List<TicketLink> findAllOriginalTicketLinksByAppointment(Long appointmentId) {
        return _ticketLinkDao.findOriginalByAppointment(appointmentId, -1, -1);
    }

    /**
     * Adds each link as given. Null or empty lists do nothing, and no workspace-calendar check is
     * made on this path.
     */
    @Override
    public void createTicketLinks(List<TicketLink> links) {
        if (CollectionUtils.isNotEmpty(links)) {
            for (TicketLink link : links) {
                _ticketLinkDao.add(link);
            }
        }
    }

    /**
     * A null count from the DAO is reported as 0.
     */
    public long countTicketLinksByItem(Long itemDefinitionVersionId, Long dynamicItemId) {
        Long itemDefinitionId = getItemDefinitionIdByVersionId(itemDefinitionVersionId);
        Long count = _ticketLinkDao.countByItem(itemDefinitionId, dynamicItemId);
        if (count != null) {
            return count.longValue();
        }
        return 0;
    }

    /**
     * Pushes date changes from a dynamic item to every appointment linked to it through a date
     * field. Each link is handled on its own: any Throwable is logged with the item, definition
     * and link ids, and the loop moves on. One failing link therefore does not stop the others.
     */
    @Override
    public void synchronizeAppointmentsWithItem(ItemDefinitionVersion itemDefinitionVersion,
                                                AggregateDynamicItem dynamicItem,
                                                boolean synchronizeRecurring) {

        Validate.notNull(itemDefinitionVersion, "itemDefinitionVersion cannot be null");
        Validate.notNull(dynamicItem, "dynamicItem cannot be null");

        if (LOG.isDebugEnabled()) {
            LOG.debug("synchronizeAppointmentsWithItem: synchronize by itemDefinitionVersionId = {0}, dynamicItemId = {1}, synchronizeRecurring = {2}", new Object[]{
                    itemDefinitionVersion.getId(), dynamicItem.getId(), synchronizeRecurring
            });
        }

        // Links are keyed by the definition id shared by all versions, while the field lookup in
        // synchronizeAppointment uses the version passed in.
        Long itemDefinitionId = itemDefinitionVersion.getDefinition().getId();
        Long dynamicItemId = dynamicItem.getId();

        List<TicketLink> links = _ticketLinkDao.findByItemWithFields(itemDefinitionId, dynamicItemId);

        if (CollectionUtils.isNotEmpty(links)) {
            for (TicketLink link : links) {
                try {
                    synchronizeAppointment(link, itemDefinitionVersion,
                            dynamicItem, synchronizeRecurring);
                } catch (Throwable e) {
                    LOG.error("Synchronization failed for Dynamic Item " +
                            "id='" + dynamicItemId + "', itemDefinitionId='" + itemDefinitionId + "' " +
                            "and link id='" + link.getId() + "'", e);
                }
            }
        } else {
            LOG.debug("Dynamic Item id='" + dynamicItemId + "', itemDefinitionId='" + itemDefinitionId + "'" +
                    " is not linked to any appointment by the field.");
        }
    }

    /**
     * The work-schedule and holiday methods from here on delegate straight to WorkScheduleManager.
     * Only getWidestWorkDayBoundaries and performWorkScheduleUpdate add steps of their own.
     */
    public AvailabilityItem addHoliday(String scheduleUid, AvailabilityItem availabilityItem) {
        return _workScheduleManager.addHoliday(scheduleUid, availabilityItem);
    }

    public WorkWeek getWorkWeek(CollectionItem workSchedule) {
        return _workScheduleManager.getWorkWeek(workSchedule);
    }

    public List<AvailabilityItem> findHolidays(String scheduleUid) {
        return _workScheduleManager.findHolidays(scheduleUid);
    }

    /**
     * Computed for the current session user in that user's local time zone; getCurrentUser must
     * not return null here.
     */
    public DateTime[] getWidestWorkDayBoundaries() {
        Long currentUserId = getCurrentUser().getId();
        String timeZoneId = UserUtils.getCurrentUserLocalTimeZone();
        return _workScheduleManager.getWidestWorkDayBoundaries(currentUserId, timeZoneId);
    }

    public void persistWorkSchedule(String uid, ScheduleCollectionItem newSchedule, WorkWeek workWeek,
                                    List<Long> assignedContainers) {
        _workScheduleManager.persistWorkSchedule(uid, newSchedule, workWeek, assignedContainers);
    }

    /**
     * Rereads the stored schedule by uid. It then refreshes the reporting schedule and the system
     * schedule cache, then requests a datamart update, in that order and all from the same reread
     * object, which it returns.
     */
    public ScheduleCollectionItem performWorkScheduleUpdate(String uid) {
        ScheduleCollectionItem updatedWorkSchedule = getWorkSchedule(uid);
        _reportingScheduleHelper.updateReportingSchedule(updatedWorkSchedule);
        _workScheduleManager.updateSystemScheduleCache(updatedWorkSchedule);
        _workScheduleManager.requestUpdateOfDatamarts(updatedWorkSchedule);
        return updatedWorkSchedule;
    }

    public ScheduleCollectionItem changeDefaultSystemWorkSchedule(String defaultScheduleUid) {
        return _workScheduleManager.changeDefaultSystemWorkSchedule(defaultScheduleUid);
    }

    public void removeHoliday(String scheduleUid, String holidayUid) {
        _workScheduleManager.removeHoliday(scheduleUid, holidayUid);
    }

    @Override
    public String getPersonalWorkScheduleUid(Long userId) {
        return _workScheduleManager.getWorkScheduleUid(userId);
    }

    public AvailabilityItem updateHoliday(AvailabilityItem availabilityItem) {
        return _workScheduleManager.updateHoliday(availabilityItem);
    }

    public ScheduleCollectionItem assignWorkScheduleToContainer(String scheduleUid, Long containerId) {
        return _workScheduleManager.assignToContainer(scheduleUid, containerId);
    }

    public void removeWorkSchedule(String uid) {
        _workScheduleManager.removeWorkSchedule(uid);
    }

    public ScheduleCollectionItem getWorkSchedule(String uid) {
        return _workScheduleManager.getWorkSchedule(uid);
    }

    public Iterable<ScheduleCollectionItem> findAllSystemWorkSchedules() {
        return _workScheduleManager.findAllSystemWorkSchedules();
    }

    public AvailabilityItem getHoliday(String scheduleUid, String holidayUid) {
        return _workScheduleManager.getHoliday(scheduleUid, holidayUid);
    }

    public ScheduleCollectionItem createSystemWorkSchedule(ScheduleCollectionItem schedule, WorkWeek workWeek,
                                                           List<Long> assignedContainers) {
        return _workScheduleManager.createSystemWorkSchedule(schedule, workWeek, assignedContainers);
    }

    /**
     * Fetches every link to the item in one call, then removes each one by id through
     * removeTicketLink.
     */
    public void removeLinkToItem(Long itemDefinitionId, Long dynamicItemId) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("removeLinkToItem: remove by itemDefinitionId = {0}, dynamicItemId = {1}", new Object[]{
                    itemDefinitionId, dynamicItemId
            });
        }
        List<TicketLink> linksToItem = _ticketLinkDao.findByItem(itemDefinitionId, dynamicItemId, -1, -1);
        removeLinks(linksToItem);
    }

    /**
     * Validate.notNull throws NullPointerException for a null id before the DAO is called.
     */
    public TicketLink getTicketLink(Long ticketLinkId) {
        Validate.notNull(ticketLinkId);
        return _ticketLinkDao.findById(ticketLinkId);
    }

    /**
     * Shared by every update path. The stored appointment is read first only to capture its old
     * start date and recurrence. From `item = appointment;` on, `item` is the incoming appointment,
     * so every later step, including the parents read by `item.getParents()`, works on what the
     * caller passed in.
     */
    private NoteItem updateAppointment(String uid, NoteItem appointment, boolean updateFromPim, boolean updateItem, boolean isDateTimeSync,
                                       List<String> warnings) {
        validate(appointment);
        if (LOG.isDebugEnabled()) {
            LOG.debug("updateAppointment: update appointment by uid = {0}, updateFromPim = {1}, updateItem = {2}," +
                    " isDateTimeSync = {3}", new Object[]{
                    uid, updateFromPim, updateItem, isDateTimeSync
            });
        }
        // need to get appointment because an update event cannot tell us
        // about other modifications in a recurring series
        NoteItem item = getAppointment(uid);
        // calculate modifications in case this is a recurring
        // event, we need to check for deltas
        EventStamp es = StampUtils.getEventStamp(item);
        // Stays null when the stored item has no event stamp. It is still handed to the
        // post-processors as the old start date.
        Date oldstart = null;
        if (es != null) {
            oldstart = es.getStartDate();
        }

        item = appointment;
        Set<ContentItem> updates = null;
        // Occurrence deltas are computed only for a recurring stored event that had a start date.
        // When `updates` stays null, the single item is saved by updateContentInNewTransaction instead.
        if (oldstart != null && es != null && es.isRecurring()) {
            updates = RecurringEventUtils.findUpdatedOccurences(item, oldstart);
        }

        // Only synchronizeAppointment passes true here, so on that path dates change while
        // invitees and parents stay as they are.
        if (!isDateTimeSync) {
            // sync invitee calendars with the item's parents
            Long itemOwnerId = item.getOwner();
            // The owner id comes from the incoming item. It is null for workspace appointments,
            // and then only the listed invitees count.
            Set<Long> appointmentInvitees = addInvitees(appointment, itemOwnerId);
            Collection<CollectionItem> oldParents = item.getParents();

            Collection<CollectionItem> newParents = _contentHelper.findPersonalCalendarsByUserIds(appointmentInvitees);
            // Example: old parents {A, B, C}, where the item owns A, and the invitees' calendars
            // are {A, C, D}. The kept set is {A, C}, removeInvitees drops B, addInvitees adds D,
            // and neither touches A because the item owns it.
            Collection<CollectionItem> inviteesToKeep = CollectionUtils.intersection(oldParents, newParents);

            removeInvitees(item, oldParents, inviteesToKeep);

            addInvitees(item, newParents, inviteesToKeep);
        }


        // Both saves come after the parent changes above, so the adjusted parent set is what gets
        // stored.
        if (updates != null) {
            _contentHelper.updateContentItemsInNewTransaction(item.getParents(), updates);
        } else {
            _contentHelper.updateContentInNewTransaction(item);
        }
        // updateFromPim and updateItem go to the post-processors unchanged; persistAppointment and
        // synchronizeAppointment pass updateItem false.
        NoteItemChangeDetails noteItemChangeDetails = new NoteItemChangeDetails(item, updateFromPim, updateItem);
        noteItemChangeDetails.setOldStartDate(oldstart);
        warnings.addAll(onPostUpdate(noteItemChangeDetails));

        return item;
    }

    /**
     * Returns the invitees plus the owner (see adjustInvitees). As a side effect, it adds an
     * attendee to the event stamp for each of those users whose system profile is an
     * AgentSystemProfile, using that profile's primary email and username. Users with another kind
     * of profile or none stay invitees but get no attendee. getInvitees must not return null,
     * because HashSet.addAll rejects null.
     */
    private Set<Long> addInvitees(NoteItem appointment, Long ownerId) {
        Set<Long> invitees = appointment.getInvitees();
        Set<Long> adjustedInvitees = adjustInvitees(invitees, ownerId);
        EventStamp appointmentStamp = StampUtils.getEventStamp(appointment);
        List<UserProfile> systemProfiles = findSystemProfilesByUserIds(adjustedInvitees);
        for (UserProfile systemProfile : systemProfiles) {
            Profile profile = systemProfile.getProfile();
            if (profile != null && profile instanceof AgentSystemProfile) {
                AgentSystemProfile agentProfile = (AgentSystemProfile) profile;
                String email = agentProfile.getPrimaryEmail();
                String name = agentProfile.getUsername();
                appointmentStamp.addAttendee(email, name);
            }
        }
        return adjustedInvitees;
    }

    /**
     * A propagated item goes to the workspace calendar of the container that holds the item
     * definition. Any other item goes to the personal calendar of the session's user or component
     * id.
     */
    private String resolveOwnerCalendarUid(NoteItem item, ItemDefinitionVersion itemDefinitionVersion) {
        CollectionItem ownerCollection;
        if (item.isPropagated()) {
            Long workspaceId = itemDefinitionVersion.getContainerDefinitionVersion().getDefinition().getId();
            ownerCollection = _contentHelper.getWorkspaceCalendarByDefinitionId(workspaceId);
        } else {
            final Long currentUserId = SystemSessionContext.getUserIdOrComponentId();
            ownerCollection = _contentHelper.getPersonalCalendarByUserId(currentUserId);
        }
        return ownerCollection.getUid();
    }


    /**
     * May return null when the session has no user; removeItem allows for that.
     */
    public ApplicationUser getCurrentUser() {
        return SystemSessionContext.getUser();
    }

    /**
     * Builds one AvailabilityInfo for each personal calendar found, using the calendar owner as
     * user id. Each entry holds that calendar's appointments matching the filter and the periods
     * the user's work schedule marks as unavailable between the two dates. With AVAILABLE_AGENTS,
     * users whose schedule isBusy reports busy are left out entirely; other filter types include
     * everyone found. The LinkedHashSet keeps the calendars' order.
     */
    private Set<AvailabilityInfo> findAvailabilityInfos(DateTime startDate, DateTime endDate,
                                                        Iterable<Long> userIds, FilterType userFilter,
                                                        ItemFilter noteItemFilter) {

        final Collection<CollectionItem> calendars = _contentHelper.findPersonalCalendarsByUserIds(userIds);
        final Set<AvailabilityInfo> availabilityInfos = new LinkedHashSet<>();
        for (CollectionItem calendar : calendars) {
            Long userId = calendar.getOwner();
            AvailabilityInfo detail = new AvailabilityInfo();
            detail.setUserId(userId);
            String scheduleUid = _workScheduleManager.getWorkScheduleUid(userId);
            if (userFilter == FilterType.AVAILABLE_AGENTS) {
                boolean isBusy = _workScheduleManager.isBusy(scheduleUid);
                if (isBusy) {
                    continue;
                }
            }
            SortedSet<NoteItem> contents = _contentHelper.findContents(calendar, noteItemFilter);
            detail.setAppointments(contents);
            PeriodList notAvailablePeriods = _workScheduleManager.findNotAvailablePeriods(scheduleUid, startDate, endDate);
            detail.setNotAvailablePeriods(notAvailablePeriods);
            availabilityInfos.add(detail);
        }
        return availabilityInfos;
    }

    /**
     * Adds each new parent calendar unless the item owns it or it is already in the kept set.
     * Counterpart of removeInvitees.
     */
    private void addInvitees(NoteItem item, Iterable<CollectionItem> newParents,
                             Collection<CollectionItem> inviteesToKeep) {

        for (CollectionItem parent : newParents) {
            if (!item.isOwner(parent) && !inviteesToKeep.contains(parent)) {
                item.addParent(parent);
            }
        }

    }

    /**
     * Detaches old parents that the new invitee set no longer covers, but never the calendar that
     * owns the item.
     */
    private void removeInvitees(NoteItem item, Iterable<CollectionItem> oldParents, Collection<CollectionItem> inviteesToKeep) {
        for (CollectionItem parent : oldParents) {
            if (!item.isOwner(parent) && !inviteesToKeep.contains(parent)) {
                item.removeParent(parent);
            }
        }
    }

    /**
     * Example: user 5 deletes an item from a calendar that user 5 owns and that owns the item, so
     * the item is removed everywhere. The same request made against user 9's invitee calendar only
     * detaches the item from it. With no session user, currentUserId is null and equals(null) is
     * false, so the item is only detached.
     */
    void removeItem(Item item, CollectionItem collection) {

        ApplicationUser user = getCurrentUser();
        Long currentUserId = null;
        if (user != null) {
            currentUserId = user.getId();
        }

        // if the current user owns the collection and the collection owns the item, remove the item entirely;
        // otherwise only detach it from the collection
        if (collection.getOwner().equals(currentUserId) && item.isOwner(collection)) {
            _contentHelper.removeItem(item);
        } else {
            _contentHelper.removeItemFromCollection(item, collection);
        }
    }

    /**
     * Runs under the CALENDAR system component context rather than the caller's context, as
     * findSystemProfilesByUserIds does.
     */
    List<WorkspaceProfile> findUserWorkspaceProfiles(final Long userId) {
        return SessionContextExecutionCallbackUtils
                .executeWithComponentContext(SystemComponent.CALENDAR,
                        () -> _userManagementService.findUserWorkspaceProfiles(userId));
    }

    List<UserProfile> findSystemProfilesByUserIds(final Collection<Long> userIds) {
        return SessionContextExecutionCallbackUtils
                .executeWithComponentContext(SystemComponent.CALENDAR,
                        () -> _userManagementService.findSystemProfilesByUserIds(userIds));
    }

    /**
     * Copies into a new set, so the appointment's own invitee set is left unchanged and duplicates
     * collapse. Example: invitees {3, 4} with owner 3 give {3, 4}; with owner null they also give
     * {3, 4}; with owner 8 they give {3, 4, 8}.
     */
    private Set<Long> adjustInvitees(Collection<Long> invitees, Long ownerInviteeId) {
        final Set<Long> appointmentInvitees = new HashSet<>();
        appointmentInvitees.addAll(invitees);

        if (ownerInviteeId != null) {
            appointmentInvitees.add(ownerInviteeId);
        }
        return appointmentInvitees;
    }

    /**
     * Validates and updates one link at a time, so an invalid link throws after the earlier links
     * were already updated.
     */
    private void updateLinks(Collection<TicketLink> links, WorkspaceCollectionItem workspaceCollectionItem) {
        if (CollectionUtils.isNotEmpty(links)) {
            for (TicketLink link : links) {
                validateParentCalendar(workspaceCollectionItem.getOwner(), link);
                _ticketLinkDao.update(link);
            }
        }
    }


    private void removeLinks(Collection<TicketLink> links) {
        if (CollectionUtils.isNotEmpty(links)) {
            for (TicketLink link : links) {
                removeTicketLink(link.getId());
            }
        }
    }

    /**
     * Only the id is used: the DAO removes the copy it loads by that id, not the object the caller
     * held.
     */
    private void removeTicketLink(Long ticketLinkId) {
        TicketLink ticketLink = _ticketLinkDao.findById(ticketLinkId);
        _ticketLinkDao.remove(ticketLink);
    }

    private Long getItemDefinitionIdByVersionId(Long itemDefinitionVersionId) {
        ItemDefinitionVersion item = _containerDefinitionService.getItemDefinitionVersionById(itemDefinitionVersionId);
        return item.getDefinition().getId();
    }

    /**
     * Calls each post-processor in chain order and concatenates their warnings; null or empty
     * results add nothing.
     */
    private List<String> onPostUpdate(final NoteItemChangeDetails noteItemChangeDetails) {
        List<String> warnings = Lists.newArrayList();
        for (AppointmentPostProcessor postProcessor : _postProcessors) {
            List<String> warningList = postProcessor.onPostUpdate(noteItemChangeDetails);
            if (CollectionUtils.isNotEmpty(warningList)) {
                warnings.addAll(warningList);
            }
        }
        return warnings;
    }

    /**
     * Same collection rule as onPostUpdate, applied to creates.
     */
    private List<String> onPostCreate(NoteItemChangeDetails noteItemChangeDetails) {
        List<String> warnings = Lists.newArrayList();
        for (AppointmentPostProcessor postProcessor : _postProcessors) {
            List<String> warningList = postProcessor.onPostCreate(noteItemChangeDetails);
            if (CollectionUtils.isNotEmpty(warningList)) {
                warnings.addAll(warningList);
            }
        }
        return warnings;
    }

    /**
     * Remove callbacks return nothing, so deletes never produce warnings.
     */
    private void onPostRemove(NoteItemChangeDetails noteItemChangeDetails) {
        for (AppointmentPostProcessor postProcessor : _postProcessors) {
            postProcessor.onPostRemove(noteItemChangeDetails);
        }
    }

    /**
     * Moves the appointment so that its start equals the linked date field, keeping its length.
     * Recurring series are skipped unless synchronizeRecurring is set. Example: an event from
     * 10:00 to 11:30 has a 90-minute duration; if the field now reads 14:00, the start becomes
     * 14:00 and the end 15:30, both as UTC date-times. The save passes isDateTimeSync true, so
     * invitees and parents are not touched.
     */
    private void synchronizeAppointment(TicketLink ticketLink,
                                        ItemDefinitionVersion itemDefinitionVersion,
                                        AggregateDynamicItem dynamicItem, boolean synchronizeRecurring) {
        NoteItem appointment = _contentHelper.getNoteItemById(ticketLink.getAppointmentId());

        EventStamp eventStamp = StampUtils.getEventStamp(appointment);
        if (eventStamp.isRecurring() && !synchronizeRecurring) {
            LOG.debug("Recurring appointments are not synchronized, skipping '{0}'.", appointment.getUid());
            return;
        }

        Date startDate = eventStamp.getStartDate();

        // The link records which field of the item definition it follows, and that field's name is
        // used to read the dynamic item's value.
        FieldDefinitionVersion field = itemDefinitionVersion.getFieldByDefinitionId(ticketLink.getFieldDefinitionId());

        DateTime fieldValue = dynamicItem.getDateTimeValueByName(field.getName());

        DateTime startDateAsDateTime = DateTimeZoneUtils.convertDateToDateTime(startDate);
        // Joda DateTime.equals compares the chronology, including the time zone, as well as the
        // instant. The same instant expressed in another zone therefore counts as changed and is
        // saved again.
        if (startDateAsDateTime.equals(fieldValue)) {
            LOG.debug("Linked field value was not changed, no synchronization is needed.");
        } else {

            Dur duration = eventStamp.getDuration();
            net.fortuna.ical4j.model.DateTime endDateTime = IcalDateTimeZoneUtils.getUtcDateTimeInstance(duration, fieldValue);
            net.fortuna.ical4j.model.DateTime startDateTime = IcalDateTimeZoneUtils.getUtcDateTimeInstance(fieldValue);

            eventStamp.setStartDate(startDateTime);
            eventStamp.setEndDate(endDateTime);

            updateAppointment(appointment.getUid(), appointment, false, false, true,
                    Lists.<String>newArrayList());
        }
    }


    /**
     * Prefers the occurrence named on the link. If its uid is blank, or no item has that uid, the
     * master appointment is loaded by the link's appointment id, with a warning logged in the
     * second case. The found item is cast to NoteItem, so a uid that names another item type
     * throws ClassCastException.
     */
    private NoteItem getAppointementByLink(TicketLink link) {
        String occurrenceUid = link.getOccurrenceUid();
        if (StringUtils.isNotBlank(occurrenceUid)) {
            Item itemByUid = _contentHelper.findItemByUid(occurrenceUid);
            if (itemByUid != null) {
                return (NoteItem) itemByUid;
            }
            LOG.warn("Occurrence not found by UID='" + occurrenceUid + "', use master item instead.");
        }
        return _contentHelper.getNoteItemById(link.getAppointmentId());
    }

    private void validate(NoteItem appointment) {
        normalizeAppointment(appointment);
    }

    /**
     * Uses the single parent returned by getParent. Anything other than a workspace calendar
     * throws NOT_CONTAINER_CALENDAR.
     */
    private WorkspaceCollectionItem ensureContainerCalendar(NoteItem appointment) {
        CollectionItem parent = appointment.getParent();
        if (parent instanceof WorkspaceCollectionItem) {
            return (WorkspaceCollectionItem) parent;
        }
        throw new CalendarServiceException(CalendarServiceErrorCode.NOT_CONTAINER_CALENDAR);
    }

    /**
     * The workspace calendar's owner is compared as a container definition id. The link's item
     * definition, looked up in its ACTIVE version, must have that container as its parent.
     * Otherwise INVALID_ITEM_LINKED is thrown, carrying the external names of the linked item and
     * of the container.
     */
    private void validateParentCalendar(Long containerDefnId, TicketLink ticketLink) {
        ItemDefinitionVersion linkedItem = getItemDefinitionVersion(ticketLink.getItemDefinitionId());
        Long parentDefnId = linkedItem.getParentDefinitionVersion().getDefinition().getId();
        if (!parentDefnId.equals(containerDefnId)) {
            ContainerDefinitionVersion currentContainer = getContainerDefinitionVersion(containerDefnId);
            throw new CalendarServiceException(CalendarServiceErrorCode.INVALID_ITEM_LINKED,
                    linkedItem.getExternalName(), currentContainer.getExternalName());
        }
    }

    private ItemDefinitionVersion getItemDefinitionVersion(Long definitionId) {
        return _containerDefinitionService.getDefinitionVersionByDefinitionIdAndStatus(
                definitionId, ItemDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);
    }

    private ContainerDefinitionVersion getContainerDefinitionVersion(Long definitionId) {
        return _containerDefinitionService.getDefinitionVersionByDefinitionIdAndStatus(
                definitionId, ContainerDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);
    }

    /**
     * The title is checked with the flag set to true and the location without it. The body is
     * copied unchanged into the event description, so after every create or update the stamp
     * description matches the note body.
     */
    private void normalizeAppointment(NoteItem noteItem) {
        EventStamp event = StampUtils.getEventStamp(noteItem);

        String title = TextValidationUtils.getValidString(noteItem.getDisplayName(), true, TITLE_LABEL);
        String description = noteItem.getBody();
        String location = TextValidationUtils.getValidString(event.getLocation(), LOCATION_LABEL);

        noteItem.setDisplayName(title);
        noteItem.setBody(description);
        event.setDescription(description);
        event.setLocation(location);
    }


}
