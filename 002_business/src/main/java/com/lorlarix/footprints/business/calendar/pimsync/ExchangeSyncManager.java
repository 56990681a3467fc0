/*
 * Adapts an Exchange Web Services connector to the calendar PIM sync interface: it creates,
 * updates, deletes and lists appointments, contacts and tasks, and reads changes through pull
 * subscriptions. Most operations check that the argument is the Exchange-specific subtype and then
 * call the connector. They write the returned id and change key back onto the caller's object, and
 * turn an ExchangeGeneralException into a CalendarPimSyncServiceException whose code
 * PimErrorCodeResolver picks from an operation-specific default. A subscription holds up to three
 * notification streams (created, modified and deleted), each with an id and a watermark;
 * createSubscription opens them, getItems reads them and advances the watermarks on that same
 * object, and deleteSubscription closes them.
 */
package com.lorlarix.footprints.business.calendar.pimsync;

import com.lorlarix.footprints.core.domain.business.syncing.EwsContact;
import com.lorlarix.footprints.core.domain.business.syncing.EwsEvent;
import com.lorlarix.footprints.core.domain.business.syncing.EwsTask;
import com.lorlarix.footprints.core.domain.business.syncing.ExchangeAppointment;
import com.lorlarix.footprints.core.domain.business.syncing.ExchangeAppointmentList;
import com.lorlarix.footprints.core.domain.business.syncing.ExchangeAttendeeList;
import com.lorlarix.footprints.core.domain.business.syncing.ExchangeContact;
import com.lorlarix.footprints.core.domain.business.syncing.ExchangeContactList;
import com.lorlarix.footprints.core.domain.business.syncing.ExchangeTask;
import com.lorlarix.footprints.core.domain.business.syncing.ExchangeTaskList;
import com.lorlarix.footprints.core.domain.business.syncing.SubscriptionType;
import com.lorlarix.footprints.core.domain.business.syncing.SyncAppointment;
import com.lorlarix.footprints.core.domain.business.syncing.SyncAppointmentList;
import com.lorlarix.footprints.core.domain.business.syncing.SyncContact;
import com.lorlarix.footprints.core.domain.business.syncing.SyncContactList;
import com.lorlarix.footprints.core.domain.business.syncing.SyncItemStatus;
import com.lorlarix.footprints.core.domain.business.syncing.SyncSearchFilter;
import com.lorlarix.footprints.core.domain.business.syncing.SyncSubscription;
import com.lorlarix.footprints.core.domain.business.syncing.SyncTask;
import com.lorlarix.footprints.core.domain.business.syncing.SyncTaskList;
import com.lorlarix.footprints.core.externaldata.PimAppointmentInformation;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jec.EWSConnectorInterface;
import jec.ExchangeGeneralException;
import jec.ItemNotFoundException;
import jec.dto.AttendeeList;
import jec.dto.EWSEventDTO;
import jec.dto.EWSNotificationEventDTO;
import jec.dto.EWSNotificationsSubscriptionDTO;
import jec.dto.EWSUpdateEventConfiguration;
import jec.dto.ExchangeEventAttendeeDTO;

/**
 * The connector is the only instance state. Item and subscription objects passed in are changed in
 * place with the ids, change keys and watermarks the server returns, so callers see the new values
 * on their own instances.
 */
public class ExchangeSyncManager implements CalendarPimSyncManager {

    /**
     * 24 * 60 = 1440, passed as the timeout argument to each of the three pullSubscriptionRequest
     * calls in createSubscription.
     */
    private static final int SUBSCRIPTION_TIMEOUT = 24 * 60;

    private static final Log LOG = LogFactory.getLog();

    /**
     * Every server call in this class goes through this connector. createSubscription also sets
     * its folder and never resets it, so the folder setting stays as the last subscription left
     * it.
     */
    private EWSConnectorInterface _connector;

    private EWSConnectorInterface getConnector() {
        return _connector;
    }

    private void setConnector(EWSConnectorInterface connector) {
        _connector = connector;
    }

    /**
     * Protected, so instances come from subclasses or same-package code; the connector is stored
     * as given.
     */
    protected ExchangeSyncManager(EWSConnectorInterface connector) {
        _connector = connector;
    }

    /**
     * Unsubscribes each of the up to three streams whose id is non-null. A subscription made for a
     * folder other than the appointments folder never got a created stream, so it gets at most two
     * requests. If one request fails, the later ones are not sent, and the failure is resolved
     * with CANNOT_DELETE_SUBSCRIPTION as the default code.
     */
    @Override
    public void deleteSubscription(SyncSubscription subscription) {
        try {

            if (subscription == null) {
                throw new CalendarPimSyncServiceException(CalendarPimSyncServiceErrorCode.UNSUPPORTED_SUBSCRIPTION_TYPE, new String[] {"null"});
            }
            if (!(subscription instanceof ExchangeSubscription)) {
                throw new CalendarPimSyncServiceException(CalendarPimSyncServiceErrorCode.UNSUPPORTED_SUBSCRIPTION_TYPE, new String[] {subscription.getClass().getName()});
            }
            ExchangeSubscription exchangeSubscription = (ExchangeSubscription)subscription;

            // One DTO serves all three requests; each block sets both id and watermark before
            // sending, so no value carries over from the previous stream.
            EWSNotificationsSubscriptionDTO ewsSubscription = new EWSNotificationsSubscriptionDTO();
            if (exchangeSubscription.getCreatedId() != null) {
                ewsSubscription.setSubscriptionId(exchangeSubscription.getCreatedId());
                ewsSubscription.setWatermark(exchangeSubscription.getCreatedWatermark());
                _connector.unSubscriptionRequest(ewsSubscription);
            }
            if (exchangeSubscription.getModifedId() != null) {
                ewsSubscription.setSubscriptionId(exchangeSubscription.getModifedId());
                ewsSubscription.setWatermark(exchangeSubscription.getModifiedWatermark());
                _connector.unSubscriptionRequest(ewsSubscription);
            }
            if (exchangeSubscription.getDeletedId() != null) {
                ewsSubscription.setSubscriptionId(exchangeSubscription.getDeletedId());
                ewsSubscription.setWatermark(exchangeSubscription.getDeletedWatermark());
                _connector.unSubscriptionRequest(ewsSubscription);
            }
        }
        catch (ExchangeGeneralException ex) {
            CalendarPimSyncServiceErrorCode errorCode = PimErrorCodeResolver.resolveError(null, CalendarPimSyncServiceErrorCode.CANNOT_DELETE_SUBSCRIPTION, ex);
            throw new CalendarPimSyncServiceException(errorCode, ex);
        }
    }

    /**
     * Creates the event on the server and writes the returned id and change key onto the caller's
     * appointment, which is returned as the same instance. Connector failures default to
     * CANNOT_CREATE_APPOINTMENT.
     */
    @Override
    public SyncAppointment createAppointment(SyncAppointment appointment) {
        if (appointment == null) {
            throw new CalendarPimSyncServiceException(CalendarPimSyncServiceErrorCode.UNSUPPORTED_APPOINTMENT_TYPE, new String[] {"null"});
        }
        try {
            if (!(appointment instanceof ExchangeAppointment)) {
                throw new CalendarPimSyncServiceException(CalendarPimSyncServiceErrorCode.UNSUPPORTED_APPOINTMENT_TYPE, new String[] {appointment.getClass().getName()});
            }
            ExchangeAppointment exchangeAppointment = (ExchangeAppointment)appointment;
            EwsEvent event = exchangeAppointment.getAppointment();
            String[] result = _connector.createEvent(event, true);
            // The connector returns a two-element array with the id first and then the change key.
            // Every create and update in this class reads it in that order.
            exchangeAppointment.setId(result[0]);
            exchangeAppointment.setChangeKey(result[1]);

            return exchangeAppointment;
        }
        catch (ExchangeGeneralException ex) {
            CalendarPimSyncServiceErrorCode errorCode = PimErrorCodeResolver.resolveError(null, CalendarPimSyncServiceErrorCode.CANNOT_CREATE_APPOINTMENT, ex);
            throw new CalendarPimSyncServiceException(errorCode, ex);
        }
    }

    /**
     * An update takes up to two server writes. First synchronizeAttendees removes attendees that
     * are no longer wanted, then the full event is written with SET_ATTENDEES. The id and change
     * key left on the appointment after the second write are the ones to use for the next update.
     */
    @Override
    public SyncAppointment updateAppointment(SyncAppointment appointment) {
        ExchangeAppointment updatedExchangeAppointment = null;
        if (appointment == null) {
            throw new CalendarPimSyncServiceException(CalendarPimSyncServiceErrorCode.UNSUPPORTED_APPOINTMENT_TYPE, new String[] {"null"});
        }
        try {
            if (!(appointment instanceof ExchangeAppointment)) {
                throw new CalendarPimSyncServiceException(CalendarPimSyncServiceErrorCode.UNSUPPORTED_APPOINTMENT_TYPE, new String[] {appointment.getClass().getName()});
            }
            updatedExchangeAppointment = (ExchangeAppointment)appointment;

            // The current server copy supplies both the latest change key and the attendee list to
            // diff against. A null reply stops the update with APPOINTMENT_NOT_FOUND, carrying the
            // id that was looked up.
            EWSEventDTO currentExchangeEvent = _connector.getEventFull(updatedExchangeAppointment.getId());
            if (currentExchangeEvent == null) {
                throw new CalendarPimSyncServiceException(CalendarPimSyncServiceErrorCode.APPOINTMENT_NOT_FOUND, new Object[] {updatedExchangeAppointment.getId()});
            }
            // The server's change key replaces whatever the caller held, so the attendee removal
            // is sent against the server's latest version.
            updatedExchangeAppointment.setChangeKey(currentExchangeEvent.getChangeKey());
            synchronizeAttendees(updatedExchangeAppointment, currentExchangeEvent);

            EWSUpdateEventConfiguration configuration = new EWSUpdateEventConfiguration(EWSUpdateEventConfiguration.SET_ATTENDEES, "SendToAllAndSaveCopy");
            EWSEventDTO event = updatedExchangeAppointment.getAppointment();
            // This write comes after the attendee removal, so it follows the id and change key
            // that step stored. The returned pair then replaces them on the appointment again.
            String[] result = _connector.updateEvent(event, configuration);
            updatedExchangeAppointment.setId(result[0]);
            updatedExchangeAppointment.setChangeKey(result[1]);

            return updatedExchangeAppointment;
        }
        catch (ExchangeGeneralException ex) {
            CalendarPimSyncServiceErrorCode errorCode = PimErrorCodeResolver.resolveError(null, CalendarPimSyncServiceErrorCode.CANNOT_UPDATE_APPOINTMENT, ex);
            throw new CalendarPimSyncServiceException(errorCode, ex);
        }
    }

    private void synchronizeAttendees(ExchangeAppointment updatedExchangeAppointment, EWSEventDTO currentExchangeEvent) throws ExchangeGeneralException {
        // Remove the attendees that are no longer in the appointment
        ExchangeAttendeeList newAttendeeList = (ExchangeAttendeeList)updatedExchangeAppointment.getAttendees();
        AttendeeList currentAttendeeList = currentExchangeEvent.getTo();
        // With both lists empty nothing can need removal. If only the new list is empty, the loop
        // below removes every current attendee.
        if (newAttendeeList.getAttendees().size() == 0 && currentAttendeeList.size() == 0) {
            return;
        }
        // The removal request carries only the id, the change key and the addresses to drop, not
        // the rest of the event.
        EWSEventDTO removeAttendeesEvent = new EWSEventDTO();
        removeAttendeesEvent.setId(currentExchangeEvent.getId());
        removeAttendeesEvent.setChangeKey(currentExchangeEvent.getChangeKey());
        // A nested scan that makes (current count × new count) comparisons at most. Attendees are
        // matched only by email address, ignoring case.
        for (int i = 0; i < currentAttendeeList.size(); i++) {
            boolean isAttendeeStillInAppointment = false;
            ExchangeEventAttendeeDTO currentAttendee = (ExchangeEventAttendeeDTO)currentAttendeeList.get(i);
            for (ExchangeEventAttendeeDTO newAttendee : newAttendeeList.getAttendees()) {
                if (currentAttendee.getEmailAddr().equalsIgnoreCase(newAttendee.getEmailAddr())) {
                    isAttendeeStillInAppointment = true;
                    break;
                }
            }
            if (!isAttendeeStillInAppointment) {
                // A fresh attendee holding only the email address is added, so no other field of
                // the current attendee goes into the removal.
                ExchangeEventAttendeeDTO removedAttendee = new ExchangeEventAttendeeDTO();
                removedAttendee.setEmailAddr(currentAttendee.getEmailAddr());
                removeAttendeesEvent.addTo(removedAttendee);
            }
        }
        if (removeAttendeesEvent.getTo().size() == 0) {
            return;
        }
        String[] result = _connector.updateEvent(removeAttendeesEvent, new EWSUpdateEventConfiguration(EWSUpdateEventConfiguration.DELETE_ATTENDEES));
        // Storing the pair returned by the removal write leaves the appointment holding the key of
        // the version that write produced.
        updatedExchangeAppointment.setId(result[0]);
        updatedExchangeAppointment.setChangeKey(result[1]);
    }

    /**
     * Deletes by the external id and change key recorded in the PIM information. The temporary
     * ExchangeAppointment only carries those two values to the connector, and "HardDelete" is
     * passed as the deletion mode. Failures default to CANNOT_DELETE_APPOINTMENT.
     */
    @Override
    public void deleteAppointment(PimAppointmentInformation pimAppointmentInformation) {
        ExchangeAppointment exchangeAppointment = new ExchangeAppointment();
        exchangeAppointment.setId(pimAppointmentInformation.getExternalId());
        exchangeAppointment.setChangeKey(pimAppointmentInformation.getChangeKey());
        try {
            _connector.deleteItem(exchangeAppointment.getId(), exchangeAppointment.getChangeKey(), "HardDelete");
        }
        catch (ExchangeGeneralException ex) {
            CalendarPimSyncServiceErrorCode errorCode = PimErrorCodeResolver.resolveError(null, CalendarPimSyncServiceErrorCode.CANNOT_DELETE_APPOINTMENT, ex);
            throw new CalendarPimSyncServiceException(errorCode, ex);
        }
    }

    /**
     * Public range search: the same as the private overload with isConnectionTest false, so
     * failures default to APPOINTMENTS_SEARCH_ERROR.
     */
    @Override
    public SyncAppointmentList getAppointments(Date startDate, Date endDate) {
        return getAppointments(startDate, endDate, false);
    }

    /**
     * Retrieves all the appointments in the provided date range.
     * @param startDate the beginning of the date range
     * @param endDate end of the date range
     * @param isConnectionTest set to true when only testing the connection; failures are then reported as connection errors
     * @return the list of all appointments, in the range provided
     */
    private SyncAppointmentList getAppointments(Date startDate, Date endDate, boolean isConnectionTest) {
        // Two server lists are read first: the events in the range and the recurring masters in
        // the range. Each event is then fetched in full, one server call per event, so the cost
        // grows with the number of events found.
        try {
            List<EWSEventDTO> eventsDTO = _connector.getEvents(startDate, endDate);
            List<EWSEventDTO> masterEvents = _connector.getRecurrentMastersEvents(startDate, endDate);
            List<EwsEvent> events = new ArrayList<>();
            for (EWSEventDTO ewsEventDTO : eventsDTO) {
                try {
                    EWSEventDTO ewsFullEventDTO = null;
                    // An occurrence is replaced by its full master event, located through
                    // findMasterEvent; an occurrence whose master is not found is left out. Every
                    // other item type is fetched by its own id. So three occurrences of one series
                    // that all match add three entries built from the same master.
                    if (ewsEventDTO.getCalendarItemType().equals("Occurrence")) {
                        EWSEventDTO masterRecord = findMasterEvent(ewsEventDTO, masterEvents);
                        if (masterRecord != null) {
                            ewsFullEventDTO = _connector.getEventFull(masterRecord.getId());
                        }
                    }
                    else {
                        ewsFullEventDTO = _connector.getEventFull(ewsEventDTO.getId());
                    }
                    if (ewsFullEventDTO != null) {
                        events.add(new EwsEvent(ewsFullEventDTO));
                    }
                } catch (IllegalAccessException ex) {
                    throw new CalendarPimSyncServiceException(CalendarPimSyncServiceErrorCode.ITEM_PROPERTIES_COPY_ERROR, ex);
                } catch (InvocationTargetException ex) {
                    throw new CalendarPimSyncServiceException(CalendarPimSyncServiceErrorCode.ITEM_PROPERTIES_COPY_ERROR, ex);
                }
            }
            return new ExchangeAppointmentList(events);
        } catch (ExchangeGeneralException ex) {
            CalendarPimSyncServiceErrorCode defaultError = CalendarPimSyncServiceErrorCode.APPOINTMENTS_SEARCH_ERROR;
            // checkConnection passes true, so a connector failure there defaults to
            // CANNOT_CONNECT_TO_SERVER instead of a search error.
            if (isConnectionTest) {
                defaultError = CalendarPimSyncServiceErrorCode.CANNOT_CONNECT_TO_SERVER;
            }
            CalendarPimSyncServiceErrorCode errorCode = PimErrorCodeResolver.resolveError(null, defaultError, ex);
            throw new CalendarPimSyncServiceException(errorCode, ex);
        }
    }

    /**
     * Linear scan that returns the first master whose change key equals the occurrence's change
     * key, or null when none does. The match uses the change key only.
     */
    private EWSEventDTO findMasterEvent(EWSEventDTO ewsEventDTO, List<EWSEventDTO> masterEvents) {
        for (EWSEventDTO masterEvent : masterEvents) {
            if (masterEvent.getChangeKey().equals(ewsEventDTO.getChangeKey())) {
                return masterEvent;
            }
        }
        return null;
    }

    /**
     * Filtered search is not supported: the filter is ignored and every call throws
     * UnsupportedOperationException.
     */
    public SyncAppointmentList getAppointments(SyncSearchFilter filter) {

        NopUtils.unused(filter);

        throw new UnsupportedOperationException("The method ExchangeService.getAppointments(SyncSearchFilter filter)");
    }

    /**
     * Opens pull subscriptions for the type's folder. The created stream is opened only when the
     * folder string equals the appointments folder; the modified and deleted streams are opened
     * for every folder. Each returned id and watermark is stored on a new ExchangeSubscription,
     * which getItems later reads and advances. The type is recorded only once all requests have
     * succeeded.
     */
    @Override
    public SyncSubscription createSubscription(SubscriptionType subscriptionType) {
        String folder = subscriptionType.getFolder();
        ExchangeSubscription exchangeSubscription = new ExchangeSubscription();
        EWSNotificationsSubscriptionDTO subscription;
        _connector.setFolder(folder);
        try {
            // The comparison is by folder string, so any type whose folder equals the appointments
            // folder also gets a created stream.
            if (folder.equals(SubscriptionType.APPOINTMENTS.getFolder())) {
                subscription = _connector.pullSubscriptionRequest("CreatedEvent", SUBSCRIPTION_TIMEOUT);
                exchangeSubscription.setCreatedId(subscription.getSubscriptionId());
                exchangeSubscription.setCreatedWatermark(subscription.getWatermark());
            }
            subscription = _connector.pullSubscriptionRequest("ModifiedEvent", SUBSCRIPTION_TIMEOUT);
            exchangeSubscription.setModifedId(subscription.getSubscriptionId());
            exchangeSubscription.setModifiedWatermark(subscription.getWatermark());
            // If any request here fails, the exception carries no subscription back, so streams
            // already opened are unsubscribed again before the error is raised.
            subscription = _connector.pullSubscriptionRequest("DeletedEvent", SUBSCRIPTION_TIMEOUT);
            exchangeSubscription.setDeletedId(subscription.getSubscriptionId());
            exchangeSubscription.setDeletedWatermark(subscription.getWatermark());

            exchangeSubscription.setType(subscriptionType);

            return exchangeSubscription;
        } catch (ExchangeGeneralException ex) {
            try {
                // deleteSubscription only unsubscribes streams whose id was already stored. For
                // example, if the modified request fails for a non-appointments folder, no
                // unsubscribe is sent at all.
                deleteSubscription(exchangeSubscription);
            }
            catch (CalendarPimSyncServiceException cleanupEx) {
                // the original failure is reported below
            }
            CalendarPimSyncServiceErrorCode errorCode = PimErrorCodeResolver.resolveError(null, CalendarPimSyncServiceErrorCode.CANNOT_CREATE_SUBSCRIPTION, ex);
            throw new CalendarPimSyncServiceException(errorCode, ex);
        }
    }

    /**
     * Same pattern as createAppointment, for contacts. The argument must be an ExchangeContact,
     * and because nothing is returned, the server's id and change key are written onto it in
     * place.
     */
    public void createContact(SyncContact contact) {
        if (contact == null) {
            throw new CalendarPimSyncServiceException(CalendarPimSyncServiceErrorCode.UNSUPPORTED_CONTACT_TYPE, new String[] {"null"});
        }
        try {
            if (!(contact instanceof ExchangeContact)) {
                throw new CalendarPimSyncServiceException(CalendarPimSyncServiceErrorCode.UNSUPPORTED_CONTACT_TYPE, new String[] {contact.getClass().getName()});
            }
            ExchangeContact exchangeContact = (ExchangeContact)contact;
            String[] result = _connector.createContact(exchangeContact.getContact());
            exchangeContact.setId(result[0]);
            exchangeContact.setChangeKey(result[1]);
        }
        catch (ExchangeGeneralException ex) {
            CalendarPimSyncServiceErrorCode errorCode = PimErrorCodeResolver.resolveError(null, CalendarPimSyncServiceErrorCode.CANNOT_CREATE_CONTACT, ex);
            throw new CalendarPimSyncServiceException(errorCode, ex);
        }
    }

    /**
     * A failed update is not reported at once: doesItemExist is asked whether the id and change
     * key still exist, and only then is the error raised. If the item is gone, createContact
     * creates it again and gives it a new id and change key. If the existence check itself fails,
     * its CANNOT_RETRIEVE_ITEM_DETAILS error is thrown in place of the update error.
     */
    public void updateContact(SyncContact contact) {
        if (contact == null) {
            throw new CalendarPimSyncServiceException(CalendarPimSyncServiceErrorCode.UNSUPPORTED_CONTACT_TYPE, new String[] {"null"});
        }
        try {
            if (!(contact instanceof ExchangeContact)) {
                throw new CalendarPimSyncServiceException(CalendarPimSyncServiceErrorCode.UNSUPPORTED_CONTACT_TYPE, new String[] {contact.getClass().getName()});
            }
            ExchangeContact exchangeContact = (ExchangeContact)contact;

            String[] result = _connector.updateContact(exchangeContact.getContact());
            exchangeContact.setId(result[0]);
            exchangeContact.setChangeKey(result[1]);
        }
        catch (ExchangeGeneralException ex) {
            if (doesItemExist(contact.getId(), contact.getChangeKey())) {
                CalendarPimSyncServiceErrorCode errorCode = PimErrorCodeResolver.resolveError(null, CalendarPimSyncServiceErrorCode.CANNOT_CREATE_CONTACT, ex);
                throw new CalendarPimSyncServiceException(errorCode, ex);
            }
            createContact(contact); // the contact no longer exists, so recreate it
        }
    }

    /**
     * Hard-deletes by the contact's id and change key. Failures default to CANNOT_DELETE_CONTACT,
     * and unlike the update there is no existence check.
     */
    public void deleteContact(SyncContact contact) {
        if (contact == null) {
            throw new CalendarPimSyncServiceException(CalendarPimSyncServiceErrorCode.UNSUPPORTED_CONTACT_TYPE, new String[] {"null"});
        }
        try {
            if (!(contact instanceof ExchangeContact)) {
                throw new CalendarPimSyncServiceException(CalendarPimSyncServiceErrorCode.UNSUPPORTED_CONTACT_TYPE, new String[] {contact.getClass().getName()});
            }
            ExchangeContact exchangeContact = (ExchangeContact)contact;
            _connector.deleteItem(exchangeContact.getId(), exchangeContact.getChangeKey(), "HardDelete");
        }
        catch (ExchangeGeneralException ex) {
            CalendarPimSyncServiceErrorCode errorCode = PimErrorCodeResolver.resolveError(null, CalendarPimSyncServiceErrorCode.CANNOT_DELETE_CONTACT, ex);
            throw new CalendarPimSyncServiceException(errorCode, ex);
        }
    }

    /**
     * Returns every contact the connector lists, with no filtering here.
     */
    public SyncContactList getContacts() {
        try {
            List<EwsContact> events = _connector.getContacts();

            return new ExchangeContactList(events);
        }
        catch (ExchangeGeneralException ex) {
            CalendarPimSyncServiceErrorCode errorCode = PimErrorCodeResolver.resolveError(null, CalendarPimSyncServiceErrorCode.CONTACTS_SEARCH_ERROR, ex);
            throw new CalendarPimSyncServiceException(errorCode, ex);
        }
    }

    /**
     * Filtered search is not supported: the filter is ignored and every call throws
     * UnsupportedOperationException.
     */
    public SyncContactList getContacts(SyncSearchFilter filter) {

        NopUtils.unused(filter);

        throw new UnsupportedOperationException("The method ExchangeService.getContacts(SyncSearchFilter filter)");
    }

    /**
     * Task counterpart of createContact: the id and change key from the connector are written onto
     * the caller's ExchangeTask.
     */
    public void createTask(SyncTask task) {
        if (task == null) {
            throw new CalendarPimSyncServiceException(CalendarPimSyncServiceErrorCode.UNSUPPORTED_TASK_TYPE, new String[] {"null"});
        }
        try {
            if (!(task instanceof ExchangeTask)) {
                throw new CalendarPimSyncServiceException(CalendarPimSyncServiceErrorCode.UNSUPPORTED_TASK_TYPE, new String[] {task.getClass().getName()});
            }
            ExchangeTask exchangeContact = (ExchangeTask)task;
            String[] result = _connector.createTask(exchangeContact.getTask());
            exchangeContact.setId(result[0]);
            exchangeContact.setChangeKey(result[1]);
        }
        catch (ExchangeGeneralException ex) {
            CalendarPimSyncServiceErrorCode errorCode = PimErrorCodeResolver.resolveError(null, CalendarPimSyncServiceErrorCode.CANNOT_CREATE_TASK, ex);
            throw new CalendarPimSyncServiceException(errorCode, ex);
        }
    }

    /**
     * Follows updateContact. On a failed update the task is recreated when doesItemExist reports
     * it gone; otherwise the failure is raised with CANNOT_UPDATE_TASK as the default code.
     */
    public void updateTask(SyncTask task) {
        if (task == null) {
            throw new CalendarPimSyncServiceException(CalendarPimSyncServiceErrorCode.UNSUPPORTED_TASK_TYPE, new String[] {"null"});
        }
        try {
            if (!(task instanceof ExchangeTask)) {
                throw new CalendarPimSyncServiceException(CalendarPimSyncServiceErrorCode.UNSUPPORTED_TASK_TYPE, new String[] {task.getClass().getName()});
            }
            ExchangeTask exchangeTask = (ExchangeTask)task;
            String[] result = _connector.updateTask(exchangeTask.getTask());
            exchangeTask.setId(result[0]);
            exchangeTask.setChangeKey(result[1]);
        }
        catch (ExchangeGeneralException ex) {
            if (doesItemExist(task.getId(), task.getChangeKey())) {
                CalendarPimSyncServiceErrorCode errorCode = PimErrorCodeResolver.resolveError(null, CalendarPimSyncServiceErrorCode.CANNOT_UPDATE_TASK, ex);
                throw new CalendarPimSyncServiceException(errorCode, ex);
            }
            createTask(task); // the task no longer exists, so recreate it
        }
    }

    /**
     * Hard-deletes by the task's id and change key, with CANNOT_DELETE_TASK as the default failure
     * code.
     */
    public void deleteTask(SyncTask task) {
        if (task == null) {
            throw new CalendarPimSyncServiceException(CalendarPimSyncServiceErrorCode.UNSUPPORTED_TASK_TYPE, new String[] {"null"});
        }
        try {
            if (!(task instanceof ExchangeTask)) {
                throw new CalendarPimSyncServiceException(CalendarPimSyncServiceErrorCode.UNSUPPORTED_TASK_TYPE, new String[] {task.getClass().getName()});
            }
            ExchangeTask exchangeTask = (ExchangeTask)task;
            _connector.deleteItem(exchangeTask.getId(), exchangeTask.getChangeKey(), "HardDelete");
        }
        catch (ExchangeGeneralException ex) {
            CalendarPimSyncServiceErrorCode errorCode = PimErrorCodeResolver.resolveError(null, CalendarPimSyncServiceErrorCode.CANNOT_DELETE_TASK, ex);
            throw new CalendarPimSyncServiceException(errorCode, ex);
        }
    }

    /**
     * The date range is ignored: every task the connector returns is listed, so this gives no
     * range filtering.
     */
    public SyncTaskList getTasks(Date startDate, Date endDate) {

        NopUtils.unused(startDate, endDate);

        try {
            List<EwsTask> tasks = _connector.getTasks();

            return new ExchangeTaskList(tasks);
        }
        catch (ExchangeGeneralException ex) {
            CalendarPimSyncServiceErrorCode errorCode = PimErrorCodeResolver.resolveError(null, CalendarPimSyncServiceErrorCode.TASKS_SEARCH_ERROR, ex);
            throw new CalendarPimSyncServiceException(errorCode, ex);
        }
    }

    /**
     * Filtered search is not supported: the filter is ignored and every call throws
     * UnsupportedOperationException.
     */
    public SyncTaskList getTasks(SyncSearchFilter filter) {

        NopUtils.unused(filter);

        throw new UnsupportedOperationException("The method ExchangeService.getTasks(SyncSearchFilter filter)");
    }

    /**
     * Gives getItems the appointment-specific steps: fetch the full event for a notified id, wrap
     * the results in an ExchangeAppointmentList, and tag each event with its stream's status.
     */
    @Override
    public SyncAppointmentList getAppointments(SyncSubscription subscription) {
        SyncAppointmentList itemList = getItems(subscription,  new ItemDetails<EwsEvent, SyncAppointmentList>() {
            @Override
            public EwsEvent getItemDetails(String itemId) throws ExchangeGeneralException {
                try {
                    // A reflection failure while building the EwsEvent aborts the whole
                    // notification read with ITEM_PROPERTIES_COPY_ERROR.
                    return new EwsEvent(_connector.getEventFull(itemId));
                }
                catch (IllegalAccessException ex) {
                    throw new CalendarPimSyncServiceException(CalendarPimSyncServiceErrorCode.ITEM_PROPERTIES_COPY_ERROR, ex);
                } catch (InvocationTargetException ex) {
                    throw new CalendarPimSyncServiceException(CalendarPimSyncServiceErrorCode.ITEM_PROPERTIES_COPY_ERROR, ex);
                }
            }

            @Override
            public SyncAppointmentList createSyncItemList(List<EwsEvent> items) {
                return new ExchangeAppointmentList(items);
            }

            @Override
            public void setStatus(EwsEvent event, SyncItemStatus status) {
                event.setStatus(status);
            }
        });
        return itemList;
    }

    /**
     * Contact version of the same pattern: full contacts come from getFullContact and are
     * collected into an ExchangeContactList.
     */
    public SyncContactList getContacts(SyncSubscription subscription) {
        SyncContactList itemList = getItems(subscription,  new ItemDetails<EwsContact, SyncContactList>() {
            @Override
            public EwsContact getItemDetails(String itemId) throws ExchangeGeneralException {
                try {
                    return new EwsContact(_connector.getFullContact(itemId));
                }
                catch (IllegalAccessException ex) {
                    throw new CalendarPimSyncServiceException(CalendarPimSyncServiceErrorCode.ITEM_PROPERTIES_COPY_ERROR, ex);
                } catch (InvocationTargetException ex) {
                    throw new CalendarPimSyncServiceException(CalendarPimSyncServiceErrorCode.ITEM_PROPERTIES_COPY_ERROR, ex);
                }
            }

            @Override
            public SyncContactList createSyncItemList(List<EwsContact> items) {
                return new ExchangeContactList(items);
            }

            @Override
            public void setStatus(EwsContact contact, SyncItemStatus status) {
                contact.setStatus(status);
            }
        });
        return itemList;
    }

    /**
     * Task version of the same pattern. The status is set through setCalendarStatus, whereas
     * events and contacts use setStatus.
     */
    public SyncTaskList getTasks(SyncSubscription subscription) {
        SyncTaskList itemList = getItems(subscription,  new ItemDetails<EwsTask, SyncTaskList>() {
            @Override
            public EwsTask getItemDetails(String itemId) throws ExchangeGeneralException {
                try {
                    return new EwsTask(_connector.getFullTask(itemId));
                }
                catch (IllegalAccessException ex) {
                    throw new CalendarPimSyncServiceException(CalendarPimSyncServiceErrorCode.ITEM_PROPERTIES_COPY_ERROR, ex);
                } catch (InvocationTargetException ex) {
                    throw new CalendarPimSyncServiceException(CalendarPimSyncServiceErrorCode.ITEM_PROPERTIES_COPY_ERROR, ex);
                }
            }

            @Override
            public SyncTaskList createSyncItemList(List<EwsTask> items) {
                return new ExchangeTaskList(items);
            }

            @Override
            public void setStatus(EwsTask task, SyncItemStatus status) {
                task.setCalendarStatus(status);
            }
        });
        return itemList;
    }

    /**
     * Reads the pending notifications of one stream and turns each one that has an item id into a
     * full item tagged with the given status. The watermark moves to each such notification before
     * the item is fetched, so an item dropped by the catch below still counts as read. Example:
     * notifications W1 (item A), W2 (no item), W3 (item B) give two items and leave the watermark
     * at W3. A notification without an item id neither yields an item nor moves the watermark.
     */
    private <T, E> List<T> getNotificationEvents(EWSNotificationsSubscriptionDTO subscription, ItemDetails<T, E> itemDetails, SyncItemStatus status) throws ExchangeGeneralException {
        List<T> items = new ArrayList<>();
        List<EWSNotificationEventDTO> notifications = _connector.getNotificationEvents(subscription);
        for (EWSNotificationEventDTO notification : notifications) {
            if (notification.getItemId() != null) {
                subscription.setWatermark(notification.getWatermark());
                try {
                    T item = itemDetails.getItemDetails(notification.getItemId());
                    itemDetails.setStatus(item, status);
                    items.add(item);
                }
                catch (ItemNotFoundException ex) {
                    // the item no longer exists; skip it
                }
            }
        }
        return items;
    }

    /**
     * Reads the created, modified and deleted streams in that order into one list. Each stream's
     * advanced watermark is written back onto the caller's ExchangeSubscription, so the caller
     * must keep or persist that object for the next read to continue where this one stopped. An
     * item changed in several ways can appear once per stream. If a later stream fails, the
     * earlier streams' watermarks have already advanced even though their items are lost with the
     * error.
     */
    private <T, E> E getItems(SyncSubscription subscription, ItemDetails<T, E> itemDetails) {
        try {
            if (subscription == null) {
                throw new CalendarPimSyncServiceException(CalendarPimSyncServiceErrorCode.UNSUPPORTED_SUBSCRIPTION_TYPE, new String[] {"null"});
            }
            if (!(subscription instanceof ExchangeSubscription)) {
                throw new CalendarPimSyncServiceException(CalendarPimSyncServiceErrorCode.UNSUPPORTED_SUBSCRIPTION_TYPE, new String[] {subscription.getClass().getName()});
            }
            ExchangeSubscription exchangeSubscription = (ExchangeSubscription)subscription;
            // One DTO serves all three streams; each block sets both id and watermark before use,
            // so nothing carries over between streams.
            EWSNotificationsSubscriptionDTO ewsSubscription = new EWSNotificationsSubscriptionDTO();

            List<T> items = new ArrayList<>();
            if (exchangeSubscription.getCreatedId() != null) {
                ewsSubscription.setSubscriptionId(exchangeSubscription.getCreatedId());
                ewsSubscription.setWatermark(exchangeSubscription.getCreatedWatermark());
                items.addAll(getNotificationEvents(ewsSubscription, itemDetails, SyncItemStatus.CREATED));
                exchangeSubscription.setCreatedWatermark(ewsSubscription.getWatermark());
            }
            if (exchangeSubscription.getModifedId() != null) {
                ewsSubscription.setSubscriptionId(exchangeSubscription.getModifedId());
                ewsSubscription.setWatermark(exchangeSubscription.getModifiedWatermark());
                items.addAll(getNotificationEvents(ewsSubscription, itemDetails, SyncItemStatus.MODIFIED));
                exchangeSubscription.setModifiedWatermark(ewsSubscription.getWatermark());
            }
            if (exchangeSubscription.getDeletedId() != null) {
                ewsSubscription.setSubscriptionId(exchangeSubscription.getDeletedId());
                ewsSubscription.setWatermark(exchangeSubscription.getDeletedWatermark());
                items.addAll(getNotificationEvents(ewsSubscription, itemDetails, SyncItemStatus.DELETED));
                exchangeSubscription.setDeletedWatermark(ewsSubscription.getWatermark());
            }

            return itemDetails.createSyncItemList(items);
        } catch (ExchangeGeneralException ex) {
            CalendarPimSyncServiceErrorCode errorCode = PimErrorCodeResolver.resolveError(null, CalendarPimSyncServiceErrorCode.CANNOT_RETRIEVE_ITEM_DETAILS, ex);
            throw new CalendarPimSyncServiceException(errorCode, ex);
        }
    }

    /**
     * Tests the connection by searching from one calendar day before now up to now. The result is
     * discarded; only an exception matters, and it defaults to CANNOT_CONNECT_TO_SERVER. Because
     * the search fetches each event in full, the check makes one extra server call per event in
     * that day.
     */
    @Override
    public void checkConnection() {
        Calendar rightNow = Calendar.getInstance();
        Date endDate = rightNow.getTime();
        rightNow.add(Calendar.DATE, -1);
        Date startDate = rightNow.getTime();
        getAppointments(startDate, endDate, true);
    }

    /**
     * Asks the connector whether this id and change key pair exists. updateContact and updateTask
     * use the answer to choose between raising the error and recreating the item. Failures here
     * default to CANNOT_RETRIEVE_ITEM_DETAILS.
     */
    @Override
    public boolean doesItemExist(String itemId, String changeKeyId) {
        try {
            return _connector.isItemExists(itemId, changeKeyId);
        }
        catch (ExchangeGeneralException ex) {
            CalendarPimSyncServiceErrorCode errorCode = PimErrorCodeResolver.resolveError(null, CalendarPimSyncServiceErrorCode.CANNOT_RETRIEVE_ITEM_DETAILS, ex);
            throw new CalendarPimSyncServiceException(errorCode, ex);
        }
    }
}
