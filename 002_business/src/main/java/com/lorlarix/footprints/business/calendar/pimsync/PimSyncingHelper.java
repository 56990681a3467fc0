/*
 * Connects calendar data to the appointment synchronizer and the user and container services.
 * Appointments fetched from the external calendar are split by sensitivity into private and normal
 * lists. Each list is handed to the synchronizer, which writes it either to the user's own
 * calendar or to a workspace container calendar, as set by the user's profile configuration.
 * Stored PIM appointment records are looked up for internal note items and keyed into the maps the
 * synchronizer consumes. Other methods resolve user ids and email addresses, gather the calendars
 * of a user's agent workspaces, and merge their items with the user's own items.
 */
package com.lorlarix.footprints.business.calendar.pimsync;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.lorlarix.footprints.business.calendar.CalendarService;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.business.container.search.ContainerSearchService;
import com.lorlarix.footprints.core.dataaccess.dao.PimAppointmentInformationDao;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DependencyFilter;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.calendar.model.CollectionItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.NoteItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.NoteOccurrence;
import com.lorlarix.footprints.core.domain.business.settings.PimUserSystemProfileConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.syncing.ExchangeSyncronizableObject;
import com.lorlarix.footprints.core.domain.business.syncing.SyncAppointment;
import com.lorlarix.footprints.core.domain.business.syncing.SyncAppointmentList;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserType;
import com.lorlarix.footprints.core.domain.business.usermanagement.WorkspaceProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.CalendarSyncType;
import com.lorlarix.footprints.core.externaldata.PimAppointmentInformation;
import com.lorlarix.footprints.core.externaldata.PimInformation;
import com.lorlarix.footprints.core.search.RowData;
import com.lorlarix.footprints.core.search.SearchResult;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class PimSyncingHelper {

    private static final Log LOG = LogFactory.getLog();
    /**
     * These strings are keys of the map built by filterAppoitments, and they are also compared
     * case-insensitively with each appointment's sensitivity value.
     */
    private static final String NORMAL_KEY = "Normal";
    private static final String PRIVATE_KEY = "Private";

    @Autowired
    private ContainerSearchService _queryExecutor;
    @Autowired
    private ContainerDynamicItemService _dynamicItemService;
    @Autowired
    private ContainerDefinitionService _containerDefinitionService;
    @Autowired
    private UserManagementService _userManagementService;
    /**
     * The synchronizer bean selected by this qualifier; every sync method in this class delegates
     * to it.
     */
    @Autowired
    @Qualifier("appointmentSynchronizer")
    private ExchangeSynchronizer _appointmentSynchronizer;
    @Autowired
    private CalendarService _calendarService;
    @Autowired
    private PimAppointmentInformationDao _pimAppointmentInformationDao;

    @SuppressWarnings("PMD.UnnecessaryParentheses")
    public List<AggregateDynamicItem> getSearchResults(ApplicationUser applicationUser, long searchQueryId, DependencyFilter filter) {
        NopUtils.unused(applicationUser);
        SearchResult searchResult = _queryExecutor.executeBySearchQueryId(searchQueryId, null);
        List<AggregateDynamicItem> dynamicItems = new ArrayList<>();
        for (RowData rowData : searchResult.getRowsData()) {
            long definitionId = rowData.getDefinitionId();
            ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService
                            .getDefinitionVersionByDefinitionIdAndStatus(definitionId, ItemDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);
            // The first value of each row is cast to Long as the item id, so a row whose first
            // value is not a Long throws ClassCastException.
            dynamicItems.add(_dynamicItemService.getById(itemDefinitionVersion.getId().longValue(), ((Long) (rowData.getRowValues().get(0)))
                            .longValue(), filter));
        }
        return dynamicItems;
    }

    @SuppressWarnings("PMD.UnnecessaryParentheses")
    public void syncAppoitments(ApplicationUser applicationUser, PimUserSystemProfileConfigurationInfo pimUserSystemProfileConfigurationInfo,
                    Set<NoteItem> noteItems, SyncAppointmentList appointments) {
        // A null appointment list does nothing. Private and normal appointments are then handled
        // independently, and appointments with any other sensitivity are not synced at all.
        if ((appointments == null) == false) {
            Map<String, List<ExchangeSyncronizableObject>> appoitmentsByPrivacy = filterAppoitments(appointments);
            /* Private Events */
            if (pimUserSystemProfileConfigurationInfo.getEventsExternalToInternalPrivateSyncType().equals(
                            CalendarSyncType.PERSONAL)) {
                // The map is keyed by external id and is built without creating records, so it
                // holds only items that already have a stored link to an external appointment.
                Map<Object, PimInformation> appointmentsToSyncByExternalId = getPimAppointmentInfo(noteItems, applicationUser.getId(), false);
                _appointmentSynchronizer.syncFromExchange(appoitmentsByPrivacy.get(PRIVATE_KEY), appointmentsToSyncByExternalId,
                                pimUserSystemProfileConfigurationInfo);
            } else {
                Map<Object, PimInformation> appointmentsToSyncByExternalId = getPimAppointmentInfo(noteItems, applicationUser.getId(), false);
                // The profile's container id is used as a definition id, and its active version
                // identifies the workspace whose calendar receives the appointments.
                ContainerDefinitionVersion containerDefinitionVersion = _containerDefinitionService
                                .findDefinitionVersionByDefinitionIdAndStatus(pimUserSystemProfileConfigurationInfo.getContainerId().longValue(),
                                                ContainerDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);
                CollectionItem containerCalendar = _calendarService.getWorkspaceCalendar(containerDefinitionVersion);
                _appointmentSynchronizer.syncFromExchangeToContainer(appoitmentsByPrivacy.get(PRIVATE_KEY), appointmentsToSyncByExternalId,
                                pimUserSystemProfileConfigurationInfo, containerCalendar);
            }

            /* Public Events */
            if (pimUserSystemProfileConfigurationInfo.getEventsExternalToInternalPublicSyncType().equals(CalendarSyncType.PERSONAL)) {
                Map<Object, PimInformation> appointmentsToSyncByExternalId = getPimAppointmentInfo(noteItems, applicationUser.getId(), false);
                _appointmentSynchronizer.syncFromExchange(appoitmentsByPrivacy.get(NORMAL_KEY), appointmentsToSyncByExternalId,
                                pimUserSystemProfileConfigurationInfo);
            } else {
                Map<Object, PimInformation> appointmentsToSyncByExternalId = getPimAppointmentInfo(noteItems, applicationUser.getId(), false);
                ContainerDefinitionVersion containerDefinitionVersion = _containerDefinitionService
                                .findDefinitionVersionByDefinitionIdAndStatus(pimUserSystemProfileConfigurationInfo.getContainerId().longValue(),
                                                ContainerDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);
                CollectionItem containerCalendar = _calendarService.getWorkspaceCalendar(containerDefinitionVersion);
                _appointmentSynchronizer.syncFromExchangeToContainer(appoitmentsByPrivacy.get(NORMAL_KEY), appointmentsToSyncByExternalId,
                                pimUserSystemProfileConfigurationInfo, containerCalendar);
            }
        }
    }

    /**
     * Occurrence items are dropped and only master items are kept. The flag both chooses the key
     * and is passed on as createInstance. With true, items without a stored record get a new
     * in-memory record and everything is keyed by internal id. With false, only stored records are
     * returned, keyed by external id. For example, item A has a stored record with external id X
     * and item B has none: false gives {X: A's record}, while true gives {A's uid: A's record, B's
     * uid: new record}.
     */
    public Map<Object, PimInformation> getPimAppointmentInfo(Set<NoteItem> noteItems, final Long applicationUserId, final boolean byInternalId) {
        Iterable<NoteItem> onlyMasterRecords = Iterables.filter(noteItems, new Predicate<NoteItem>() {
            @Override
            public boolean apply(NoteItem noteItem) {
                if (noteItem instanceof NoteOccurrence) {
                    return false;
                } else {
                    return true;
                }
            }
        });
        Map<Object, PimInformation> appointmentInfoByExternalId = new HashMap<Object, PimInformation>();
        for (NoteItem noteItem : onlyMasterRecords) {
            PimAppointmentInformation pimAppointmentInformation = getPimAppointmentInformation(noteItem, applicationUserId, byInternalId);
            // Null is returned only when no record exists and none was created, so such items are
            // simply left out of the map.
            if ((pimAppointmentInformation == null) == false) {
                if (byInternalId) {
                    appointmentInfoByExternalId.put(pimAppointmentInformation.getInternalId(), pimAppointmentInformation);
                } else {
                    appointmentInfoByExternalId.put(pimAppointmentInformation.getExternalId(), pimAppointmentInformation);
                }
            }
        }
        return appointmentInfoByExternalId;
    }

    /**
     * The lookup runs inside the CALENDAR component session context. Any Throwable is logged and
     * turned into null, so callers must check for a null id.
     */
    public Long getUserIdByEmailAddress(final String userEmailAddress) {
        try {
            Long userId = SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.CALENDAR,
                            new SessionContextExecutionCallback<Long>() {
                @Override
                public Long execute() {
                    ApplicationUser user = _userManagementService.getByEmail(userEmailAddress);
                    return user.getId();
                }
            });
            return userId;
        } catch (Throwable th) {
            LOG.error("Could not get the user ID from the email address: " + userEmailAddress + ". Reason: " + th.getMessage());
            return null;
        }
    }

    public String getEmailAddressByUserId(final Long userId) {
        try {
            // Like the id lookup, a failure here is logged and returned as null, but this call
            // does not run in a component context.
            return _userManagementService.getUserPrimaryEmail(userId);
        } catch (Throwable th) {
            LOG.error("Could not get primary email address for user ID=" + userId + ". Reason: " + th.getMessage());
            return null;
        }
    }

    /**
     * Only AGENT workspace profiles contribute. Profiles without an active container version, or
     * whose container has no calendar, are skipped, so the result may be empty.
     */
    public List<CollectionItem> getUserContainerCalendars(final ApplicationUser applicationUser) {
        List<WorkspaceProfile> workspaceProfiles = findUserWorkspaceProfiles(applicationUser);
        List<CollectionItem> workspaceCalendars = new ArrayList<CollectionItem>();
        for (WorkspaceProfile workspaceProfile : workspaceProfiles) {
            if (workspaceProfile.getType().equals(UserType.AGENT)) {
                ContainerDefinitionVersion containerDefinitionVersion = _containerDefinitionService
                                .findDefinitionVersionByDefinitionIdAndStatus(workspaceProfile.getDefinitionId(), ContainerDefinitionVersion.class,
                                                DefinitionVersionStatus.ACTIVE);
                if ((containerDefinitionVersion == null) == false) {
                    CollectionItem calendar = _calendarService.getWorkspaceCalendar(containerDefinitionVersion);
                    if ((calendar == null) == false) {
                        workspaceCalendars.add(calendar);
                    }
                }
            }
        }
        return workspaceCalendars;
    }

    @SuppressWarnings("unchecked")
    private List<WorkspaceProfile> findUserWorkspaceProfiles(final ApplicationUser applicationUser) {
        // The profile lookup runs inside the CALENDAR component session context, the same one used
        // for the email lookup.
        return SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.CALENDAR,
                        new SessionContextExecutionCallback<List<WorkspaceProfile>>() {
                            @Override
                            public List<WorkspaceProfile> execute() {
                                return _userManagementService.findUserWorkspaceProfiles(applicationUser);
                            }
                        });
    }

    /**
     * Both keys are always put into the map, even with empty lists, so the get calls in
     * syncAppoitments never return null. Objects that are not SyncAppointment are dropped.
     * Sensitivities other than Private or Normal, compared ignoring case so that "PRIVATE"
     * matches, are dropped too.
     */
    private Map<String, List<ExchangeSyncronizableObject>> filterAppoitments(SyncAppointmentList appointments) {
        Map<String, List<ExchangeSyncronizableObject>> appoitmentsBySensitivity = new HashMap<String, List<ExchangeSyncronizableObject>>();
        List<ExchangeSyncronizableObject> privateAppoitments = new ArrayList<ExchangeSyncronizableObject>();
        List<ExchangeSyncronizableObject> publicAppoitments = new ArrayList<ExchangeSyncronizableObject>();
        for (ExchangeSyncronizableObject exchangeSyncronizableObject : appointments) {
            if (exchangeSyncronizableObject instanceof SyncAppointment) {
                SyncAppointment syncAppointment = (SyncAppointment) exchangeSyncronizableObject;
                if (syncAppointment.getSensitivity().equalsIgnoreCase(PRIVATE_KEY)) {
                    privateAppoitments.add(exchangeSyncronizableObject);
                } else if (syncAppointment.getSensitivity().equalsIgnoreCase(NORMAL_KEY)) {
                    publicAppoitments.add(exchangeSyncronizableObject);
                }
            }
        }
        appoitmentsBySensitivity.put(PRIVATE_KEY, privateAppoitments);
        appoitmentsBySensitivity.put(NORMAL_KEY, publicAppoitments);
        return appoitmentsBySensitivity;
    }

    /**
     * Looks up the stored record using the note item's uid as the internal id. When none exists
     * and createInstance is true, it builds a new record carrying the user id and the uid; this
     * method does not save it. Any record returned has the note item attached, so the synchronizer
     * can reach the item through the record.
     */
    public PimAppointmentInformation getPimAppointmentInformation(NoteItem noteItem, long applicationUserId, boolean createInstance) {
        PimAppointmentInformation pimAppointmentInformation = _pimAppointmentInformationDao.findByInternalId(noteItem.getUid());
        if ((pimAppointmentInformation == null) && createInstance) {
            pimAppointmentInformation = new PimAppointmentInformation();
            pimAppointmentInformation.setUserId(applicationUserId);
            pimAppointmentInformation.setInternalId(noteItem.getUid());
        }
        if ((pimAppointmentInformation == null) == false) {
            pimAppointmentInformation.setNoteItem(noteItem);
        }
        return pimAppointmentInformation;
    }

    public void syncAppoitmentToExchange(PimInformation pimInformation, CalendarPimSyncManager pimSyncingConnectionHelper,
                    PimUserSystemProfileConfigurationInfo pimUserSystemProfileConfigurationInfo) {
        // Delegates a single item; the argument order differs from syncAppoitmentsToExchange,
        // which takes the connection helper last.
        _appointmentSynchronizer.syncItemToExchange(pimInformation, pimSyncingConnectionHelper, pimUserSystemProfileConfigurationInfo);
    }

    public void syncAppoitmentsToExchange(Map<Object, PimInformation> itemsToSyncByExternalId,
                    PimUserSystemProfileConfigurationInfo pimUserSystemProfileConfigurationInfo,
                    CalendarPimSyncManager pimSyncingConnectionHelper) {
        _appointmentSynchronizer.syncItemsToExchange(itemsToSyncByExternalId, pimUserSystemProfileConfigurationInfo, pimSyncingConnectionHelper);
    }

    @SuppressWarnings("PMD.UnnecessaryParentheses")
    public Set<NoteItem> getUserAndContainersAppoitments(ApplicationUser applicationUser, Date dateFrom, Date dateTo, Set<NoteItem> noteItems) {
        List<CollectionItem> calendars = getUserContainerCalendars(applicationUser);
        Set<NoteItem> containerNoteItems = new HashSet<NoteItem>();
        for (CollectionItem calendar : calendars) {
            // The Date bounds are converted to the date-time type that CalendarService.find
            // expects.
            containerNoteItems.addAll(_calendarService.find(calendar.getUid(), DateTimeZoneUtils.convertDateToDateTime(dateFrom),
                            DateTimeZoneUtils.convertDateToDateTime(dateTo)));
        }
        Set<NoteItem> allNoteItems = new HashSet<NoteItem>();
        allNoteItems.addAll(noteItems);
        for (NoteItem containerNoteItem : containerNoteItems) {
            boolean isNoteItemToAdd = true;
            for (NoteItem noteItem : noteItems) {
                if (noteItem.getUid().equals(containerNoteItem.getUid())) {
                    isNoteItemToAdd = false;
                    break;
                }
            }
            if (isNoteItemToAdd) {
                allNoteItems.add(containerNoteItem);
            }
        }
        return allNoteItems;
    }
}
