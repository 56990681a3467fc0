/*
 * Copies calendar appointments in both directions between internal note items and an external
 * Exchange-style calendar service, and keeps a mapping record per appointment that pairs the
 * internal id with the external id and change key. Outbound, each note item is turned into a
 * SyncAppointment, then created or updated through the given CalendarPimSyncManager, and the
 * returned id and change key are written back to the mapping record. Inbound, each external
 * appointment is matched to a mapping record, first in the supplied map and then through the DAO.
 * It then creates a new note item or overwrites the existing one when the change key differs.
 * Errors are caught per item in both batch loops, so one failing appointment is logged and the
 * rest still run.
 */
package com.lorlarix.footprints.business.calendar.pimsync;

import com.google.common.collect.Sets;
import com.lorlarix.footprints.business.calendar.CalendarService;
import com.lorlarix.footprints.business.calendar.util.StampUtils;
import com.lorlarix.footprints.core.dataaccess.dao.PimAppointmentInformationDao;
import com.lorlarix.footprints.core.domain.business.calendar.model.CollectionItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.EntityFactory;
import com.lorlarix.footprints.core.domain.business.calendar.model.EventStamp;
import com.lorlarix.footprints.core.domain.business.calendar.model.NoteItem;
import com.lorlarix.footprints.core.domain.business.settings.PimSystemConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.settings.PimUserSystemProfileConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.syncing.ExchangeAppointment;
import com.lorlarix.footprints.core.domain.business.syncing.ExchangeAttendeeList;
import com.lorlarix.footprints.core.domain.business.syncing.ExchangeSyncronizableObject;
import com.lorlarix.footprints.core.domain.business.syncing.SyncAppointment;
import com.lorlarix.footprints.core.domain.core.CalendarSyncType;
import com.lorlarix.footprints.core.externaldata.PimAppointmentInformation;
import com.lorlarix.footprints.core.externaldata.PimInformation;
import com.lorlarix.footprints.core.systemtime.IcalDateTimeZoneUtils;
import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;
import com.lorlarix.footprints.infrastructure.utility.common.HtmlUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jec.dto.EWSRecurrence;
import jec.dto.ExchangeEventAttendeeDTO;

import net.fortuna.ical4j.model.Dur;
import net.fortuna.ical4j.model.property.Trigger;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.text.StringEscapeUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Abstraction of synchronization process
 * between internal PIM data and external data.
 * Currently supports synchronization of Calendars to EWS Calendars.
 *
 */
@Component(value = "appointmentSynchronizer")
public class AppointmentSynchronizer implements ExchangeSynchronizer {

	private static final Log LOG = LogFactory.getLog();
	
	/**
	 * Finds the owner's personal calendar, and creates, reads and updates internal appointments
	 * for the inbound direction.
	 */
	@Autowired 
	private CalendarService _calendarService;

	/**
	 * Holds the mapping records; a record is added after the first outbound create or inbound
	 * create, and updated whenever a change key moves.
	 */
	@Autowired 
	private PimAppointmentInformationDao _pimAppointmentInformationDao;

	@Autowired 
	private EntityFactory _entityFactory;

	@Autowired
	private ApplicationToExchangeRecurrencyHelper _applicationToExchangeRecurrencyHelper;

	@Autowired
	private ExchangeToApplicationRecurrencyHelper _exchangeToApplicationRecurrencyHelper;

	/**
	 * Gives the system-wide sync settings, including the mail domain, and maps user ids to e-mail
	 * addresses and back.
	 */
	@Autowired 
	private CalendarPimSyncService _pimSyncingService;

	/**
	 * Only the map's values are used; its keys play no part here. Each value goes through
	 * syncItemToExchange on its own, and any Throwable is logged with the note item's uid, or with
	 * the class name when the value is not an appointment record.
	 */
	@Override
	public void syncItemsToExchange(Map<Object, PimInformation> itemsToSyncByExternalId,
			PimUserSystemProfileConfigurationInfo pimUserSystemProfileConfigurationInfo,
			CalendarPimSyncManager pimSyncingConnectionHelper) {
		
		Validate.notNull(itemsToSyncByExternalId);
		Collection<PimInformation> itemsToSync = itemsToSyncByExternalId.values();
		for (PimInformation pimInformation : itemsToSync) {
			try {
				syncItemToExchange(pimInformation, pimSyncingConnectionHelper, pimUserSystemProfileConfigurationInfo);
			}
			catch (Throwable e) {
				if (pimInformation instanceof PimAppointmentInformation) {
					NoteItem noteItemToSync = ((PimAppointmentInformation) pimInformation).getNoteItem();
					LOG.error(e , "Could not synchronize appointment from internal to external service with uid={0}."
							, noteItemToSync.getUid());
				}
				else {
					LOG.error(e, "The PIM information reference is not a reference to an Appointment object. Reference type = {0}", 
							pimInformation.getClass().getName());
				}
			}
		}
	}

	/**
	 * Rejects anything other than a PimAppointmentInformation, then applies the sync-type rule
	 * before doing any work. The record is changed in place, so the caller's object holds the new
	 * change key and external id after a create or update.
	 */
	@Override
	public void syncItemToExchange(PimInformation pimInformation, 
			CalendarPimSyncManager pimSyncingConnectionHelper, 
			PimUserSystemProfileConfigurationInfo pimUserSystemProfileConfigurationInfo) {

		Validate.notNull(pimInformation, "PimInformation object is null.");
		Validate.notNull(pimSyncingConnectionHelper, "pimSyncingConnectionHelper object is null.");
		if (!(pimInformation instanceof PimAppointmentInformation)) {
			throw new CalendarPimSyncServiceException(CalendarPimSyncServiceErrorCode.ILLEGAL_PIM_INFORMATION_ARGUMENT, pimInformation.getClass().getName());
		}
		final PimAppointmentInformation pimAppointmentInformation = (PimAppointmentInformation) pimInformation;
		
		if (!syncTypeIsAllowed(pimAppointmentInformation, pimUserSystemProfileConfigurationInfo)) {
			return;
		}

		// getLastSyncDate can fail to parse the stored setting, and that failure is reported as an
		// invalid configuration value named lastSyncDate.
		Date lastSyncDate;
		try {
			lastSyncDate = pimUserSystemProfileConfigurationInfo.getLastSyncDate();
		} 
		catch (ParseException ex) {
			throw new CalendarPimSyncServiceException(CalendarPimSyncServiceErrorCode.INVALID_CONFIGURATION_VALUE
					, "lastSyncDate");
		}
		final NoteItem noteItem = pimAppointmentInformation.getNoteItem(); 
		final DateTime modifiedDate = noteItem.getModifiedDate();
		// The last sync time is taken as UTC so it can be compared in milliseconds with the note's
		// modified date.
		final DateTime normalizeLastSyncDate = DateTimeZoneUtils.normalizeDateTime(lastSyncDate.getTime(), DateTimeZone.UTC);
		// The outgoing appointment is built before the branch, so both create and update send the
		// same content.
		SyncAppointment appointment = populateExchangeAppointment(noteItem, pimUserSystemProfileConfigurationInfo);
		// A record with no change key has never reached the external service and is created.
		// Otherwise it is updated only if the note changed at or after the last sync. A note last
		// changed before that time makes no external call and no DAO write.
		if (pimAppointmentInformation.getChangeKey() == null) {
			appointment = pimSyncingConnectionHelper.createAppointment(appointment);
			pimAppointmentInformation.setChangeKey(appointment.getChangeKey());
			pimAppointmentInformation.setExternalId(appointment.getId());
			_pimAppointmentInformationDao.add(pimAppointmentInformation);
		}
		else if (modifiedDate.isAfter(normalizeLastSyncDate.getMillis()) || 
				modifiedDate.isEqual(normalizeLastSyncDate.getMillis())) {
			appointment.setId(pimAppointmentInformation.getExternalId());
			appointment.setChangeKey(pimAppointmentInformation.getChangeKey());
			appointment = pimSyncingConnectionHelper.updateAppointment(appointment);
			pimAppointmentInformation.setChangeKey(appointment.getChangeKey());
			pimAppointmentInformation.setExternalId(appointment.getId());
			_pimAppointmentInformationDao.update(pimAppointmentInformation);
		}
	}

	/**
	 * Builds a new ExchangeAppointment from the note and its event stamp. Subject, body and
	 * location are XML-escaped, and the description is always flagged as HTML.
	 */
	private SyncAppointment populateExchangeAppointment(NoteItem noteItem
			, PimUserSystemProfileConfigurationInfo organizerInfo) {
		final SyncAppointment appointment = new ExchangeAppointment();
		appointment.setSubject(escapeToXmlEntities(noteItem.getDisplayName()));
		appointment.setHtmlDescription(true);
		appointment.setDescription(escapeToXmlEntities(noteItem.getBody()));
		final EventStamp eventStamp = StampUtils.getEventStamp(noteItem);
		appointment.setStartDate(eventStamp.getStartDate());
		appointment.setEndDate(eventStamp.getEndDate());
		appointment.setLocation(escapeToXmlEntities(eventStamp.getLocation()));
		appointment.setRecurrent(eventStamp.isRecurring());
		// A recurring event gets its rule as Exchange recurrence XML on the wrapped appointment,
		// which is why the cast to ExchangeAppointment is needed.
		if (appointment.isRecurrent()) {
			final String exchangeXMLForRecurrency = _applicationToExchangeRecurrencyHelper.generateExchangeXMLForRecurrencies(eventStamp);
			((ExchangeAppointment) appointment).getAppointment().setRecurrenceRule(new EWSRecurrence(exchangeXMLForRecurrency));
		}
		Trigger reminderTrigger = eventStamp.getDisplayAlarmTrigger();
		// The reminder is set only when the event has a display alarm trigger. Otherwise it is
		// explicitly switched off. Its weeks, days and hours are counted in the minutes too.
		if (reminderTrigger != null) {
			final Dur reminder = reminderTrigger.getDuration();
			appointment.setReminderIsSet(true);
			// For example, a trigger of 1 week, 2 days, 3 hours and 4 minutes gives ((1 × 7 + 2) ×
			// 24 + 3) × 60 + 4 = 13144 minutes.
			appointment.setReminderMinutesBeforeStart(((reminder.getWeeks() * 7 + reminder.getDays()) * 24 + reminder.getHours()) * 60 + reminder.getMinutes());
		}
		else {
			appointment.setReminderIsSet(false);
		}
		// Invitees come last, so a missing system configuration only leaves the attendees and
		// organizer unset and does not discard the rest of the appointment.
		populateExchangeAppointmentInvitees(noteItem, appointment, organizerInfo);
		return appointment;
	}

	/**
	 * Builds the attendee list with the organizer as its first entry, type 2, followed by each
	 * invitee whose address resolves, type 1.
	 */
	private void populateExchangeAppointmentInvitees(NoteItem noteItem
			, SyncAppointment appointment
			, PimUserSystemProfileConfigurationInfo organizerInfo) {
		
		final PimSystemConfigurationInfo syncConfigurationInfo = _pimSyncingService.getPimSystemConfiguration();
		// Without the system configuration there is no domain for the organizer address, so
		// neither attendees nor organizer are set.
		if (syncConfigurationInfo == null) {
			LOG.error("Could not retrieve PimSystemConfigurationInfo to be able to populate appointment invitees."
					, new Object [0]);
			return;
		}
		final String exchangeDomain = syncConfigurationInfo.getDomain();
		final List<ExchangeEventAttendeeDTO> internalInviteeList = new ArrayList<>();
		// The organizer address joins the profile's external user name and the domain, and the
		// whole result is lower-cased.
		final String organizerEmailAddress = (organizerInfo.getExternalUsername() + "@" + exchangeDomain).toLowerCase();
		final ExchangeEventAttendeeDTO exchangeOrganizer = new ExchangeEventAttendeeDTO();
		exchangeOrganizer.setEmailAddr(organizerEmailAddress);
		exchangeOrganizer.setType(2);
		internalInviteeList.add(exchangeOrganizer);
		appointment.setOrganizer(organizerInfo.getExternalUsername());
		
		// Invitees are internal user ids. One with a blank or unknown address is skipped, so the
		// list can end up holding only the organizer.
		Set<Long> invitees = noteItem.getInvitees();
		if (invitees != null && invitees.size() > 0) {
			for (Long inviteeUserId : invitees) {
				final String attendeeEmailAddress = _pimSyncingService.getEmailAddressByUserId(inviteeUserId);
				LOG.debug("Adding appointment invitee with email address {0}", attendeeEmailAddress);
				if (StringUtils.isBlank(attendeeEmailAddress)) {
					LOG.debug("Could not find email address for appointment invitee user ID={0}"
							,inviteeUserId);
					continue;
				}
				final ExchangeEventAttendeeDTO exchangeAttendee = new ExchangeEventAttendeeDTO();
				exchangeAttendee.setEmailAddr(attendeeEmailAddress);
				exchangeAttendee.setType(1);
				internalInviteeList.add(exchangeAttendee);
			}
		}
		final ExchangeAttendeeList exchangeInviteeList = new ExchangeAttendeeList(internalInviteeList); 
		appointment.setAttendees(exchangeInviteeList);
	}
	
	/**
	 * Keeps Java Xml entities [&lt;, &gt;, etc.] from getting lost when passing this string as 
	 * an XML parameter in the EWS, but also keeps illegal XML
	 * characters from breaking the EWS envelope and causing problems.
	 * 
	 * @param text the text on which to escape to XML 1.1 entities.
	 * @return the XML 1.1 text.
	 */
	private String escapeToXmlEntities(final String text){
		// A null text gives null back.
		return StringEscapeUtils.escapeXml11(text);
	}

	/**
	 * Blocks an outbound item only when the internal-to-external sync type is PERSONAL and the
	 * note's owner is not the profile's owner. Every other sync type lets every item through.
	 */
	private boolean syncTypeIsAllowed(PimAppointmentInformation pimAppointmentInformation,
			PimUserSystemProfileConfigurationInfo pimUserSystemProfileConfigurationInfo) {
		if (pimUserSystemProfileConfigurationInfo.getEventsInternalToExternalSyncType() == CalendarSyncType.PERSONAL && 
				!pimUserSystemProfileConfigurationInfo.getOwnerId().equals(pimAppointmentInformation.getNoteItem().getOwner())) {
			return false;
		}
		return true;
	}

	/**
	 * With no container calendar, the target becomes the profile owner's personal calendar.
	 */
	@Override
	public void syncFromExchange(Iterable<ExchangeSyncronizableObject> exchangeSynchronizableObjects
			, Map<Object, PimInformation> pimInfoByExternalId
			, PimUserSystemProfileConfigurationInfo pimUserSystemProfileConfigurationInfo) {
		syncFromExchangeToContainer(exchangeSynchronizableObjects, pimInfoByExternalId, pimUserSystemProfileConfigurationInfo, null);
	}

	@Override
	public void syncFromExchangeToContainer(Iterable<ExchangeSyncronizableObject> exchangeSynchronizableObjects
			, Map<Object, PimInformation> pimInfoByExternalId
			, PimUserSystemProfileConfigurationInfo pimUserSystemProfileConfigurationInfo
			, CollectionItem containerCalendar) {
		
		Validate.notNull(exchangeSynchronizableObjects);
		Validate.notNull(pimInfoByExternalId);
		Validate.notNull(pimUserSystemProfileConfigurationInfo);

		NoteItem noteItem = null;
		final Long userId = pimUserSystemProfileConfigurationInfo.getOwnerId();
		CollectionItem calendarItem = containerCalendar;
		// The personal calendar is looked up only for a positive owner id. A null container
		// together with a missing or non-positive id ends the whole call after one error log.
		if (calendarItem == null && userId != null && userId > 0) {
			// Get the user's personal calendar item.
			calendarItem = _calendarService.getPersonalCalendarByUserId(userId);
		}
		if (calendarItem == null) {
			LOG.error("Could not find Calendar item to synchronize because either the container calendar reference is null or user ID={0} is invalid."
					, userId);
			return;
		}
		
		for (ExchangeSyncronizableObject exchangeSyncronizableObject : exchangeSynchronizableObjects) {
			// Objects that are not appointments are skipped silently.
			if (exchangeSyncronizableObject instanceof SyncAppointment) {
				PimAppointmentInformation pimAppointmentInformation = null;
				final SyncAppointment syncAppointment = (SyncAppointment) exchangeSyncronizableObject;
				try {
					// The supplied map is checked first because it already holds the note item.
					// Otherwise the DAO is asked by external id and the note is loaded by the
					// record's internal id.
					if (pimInfoByExternalId.containsKey(syncAppointment.getId())) {
						pimAppointmentInformation = (PimAppointmentInformation) pimInfoByExternalId.get(syncAppointment.getId());
						noteItem = pimAppointmentInformation.getNoteItem();
					}
					else {
						pimAppointmentInformation = _pimAppointmentInformationDao.findByExternalId(syncAppointment.getId());
						if (pimAppointmentInformation != null) {
							noteItem = _calendarService.getAppointment(pimAppointmentInformation.getInternalId());
						}
					}
					// No mapping record means the appointment is new to this side.
					if (pimAppointmentInformation == null) {
						// Create new appointment item.
						createNewNoteItem(userId, calendarItem, syncAppointment);
					}
					else {
						updateExistingNoteItem(noteItem, exchangeSyncronizableObject
								, pimAppointmentInformation, syncAppointment, userId);
					}
				}
				catch (Throwable e) {
					// A failure on one appointment is logged with its external id, and the loop
					// goes on with the next.
					LOG.error(e, "The appointment with external id {0} could not be synchronized from external to internal service."
							, syncAppointment.getId());
				}
			}
		}
	}
	
	/**
	 * Creates the internal appointment in the given calendar and then stores a new mapping record
	 * with the external id, change key, new internal uid and user id.
	 */
	private void createNewNoteItem(final Long userId, final CollectionItem calendarItem, final SyncAppointment syncAppointment) {
		NoteItem noteItem = _entityFactory.createNote();
		EventStamp stamp = _entityFactory.createEventStamp(noteItem);
		noteItem.addStamp(stamp);
		// The stamp must be attached and its calendar created before populateNoteItem runs,
		// because that method reads the event stamp and its alarms.
		stamp.createCalendar();
		
		populateNoteItem(noteItem, syncAppointment, userId);

		NoteItem internalAppointmentItem = _calendarService.createAppointment(calendarItem.getUid(), noteItem, true);

		PimAppointmentInformation pimAppointmentInformation = new PimAppointmentInformation();
		pimAppointmentInformation.setExternalId(syncAppointment.getId());
		pimAppointmentInformation.setChangeKey(syncAppointment.getChangeKey());
		pimAppointmentInformation.setInternalId(internalAppointmentItem.getUid());
		pimAppointmentInformation.setUserId(userId);
		// The record is stored only after the internal create returns, because its internal id is
		// the uid of the item that was created.
		_pimAppointmentInformationDao.add(pimAppointmentInformation);
	}

	private void updateExistingNoteItem(NoteItem noteItem, ExchangeSyncronizableObject exchangeSyncronizableObject
			, PimAppointmentInformation pimAppointmentInformation, SyncAppointment syncAppointment, final Long userId) {
		// Equal change keys mean the external appointment has not changed since the last sync, so
		// the note is left alone. Any difference overwrites the note, updates it and stores the
		// new key.
		if (!pimAppointmentInformation.getChangeKey().equals(exchangeSyncronizableObject.getChangeKey())) {
			populateNoteItem(noteItem, syncAppointment, userId);
			_calendarService.updateAppointment(noteItem.getUid(), noteItem, true);
			pimAppointmentInformation.setChangeKey(syncAppointment.getChangeKey());
			_pimAppointmentInformationDao.update(pimAppointmentInformation);
		}
		else {
			LOG.debug("Did not update existing Note Item ID={0} because Exchange change keys are the same.", noteItem.getId());
		}
	}
	
	/**
	 * Overwrites the note's name, body, owner, event details and invitees from the external
	 * appointment. Missing start, end or recurrence values leave the note's current ones in place.
	 */
	private void populateNoteItem(NoteItem noteItem, SyncAppointment syncAppointment, final Long userId) {
		String subject = syncAppointment.getSubject();
		// A blank external subject becomes "N/A", so name and display name are never empty.
		if (StringUtils.isBlank(subject)) {
			subject = "N/A";
		}
		noteItem.setName(subject);
		noteItem.setDisplayName(subject);
		noteItem.setOwner(userId);
		noteItem.setSyncWithOutlook(true);
		String description = syncAppointment.getDescription();
		// For an HTML description only the body content is kept, and that text goes to both the
		// note body and the event description.
		if (syncAppointment.isHtmlDescription()) {
			description = HtmlUtils.getBodyContentFromHtml(description);
		}
		noteItem.setBody(description);
		
		final EventStamp event = StampUtils.getEventStamp(noteItem);
		event.setDescription(description);
		event.setLocation(syncAppointment.getLocation());
		// A display alarm is created when the event has none, so there is always an alarm to carry
		// the trigger.
		if (CollectionUtils.isEmpty(event.getEvent().getAlarms())) {
			event.creatDisplayAlarm();
		}
		
		// The trigger is set only while the external reminder is on; otherwise it is removed, which
		// switches the reminder off. For example, 15 minutes gives Dur(0, 0, 15, 0).
		event.setDisplayAlarmTrigger(syncAppointment.isReminderIsSet() ? new Trigger(new Dur(0, 0, syncAppointment.getReminderMinutesBeforeStart(), 0)) : null);

		// Dates are turned into UTC ical4j date-times before they are stored on the event.
		if (syncAppointment.getStartDate() != null) {
			net.fortuna.ical4j.model.DateTime startDate = getDateTimeInstance(syncAppointment.getStartDate());
			event.setStartDate(startDate);
		}
		if (syncAppointment.getEndDate() != null) {
			net.fortuna.ical4j.model.DateTime endDate = getDateTimeInstance(syncAppointment.getEndDate());
			event.setEndDate(endDate);
		}
		
		// When the external side sends no recurrence XML, the event's existing recurrence rule is
		// kept.
		if (syncAppointment.getRecurrencyXmlString() != null) {
			event.setRecurrenceRule(_exchangeToApplicationRecurrencyHelper.generateEventStampForRecurrencies(syncAppointment.getRecurrencyXmlString()));
		}
		
		populateInternalInvitees(noteItem, syncAppointment);
	}

	/**
	 * Replaces the note's invitees with the internal user ids found for the external attendee
	 * addresses. Unknown addresses are dropped, and the set keeps each user once.
	 */
	private void populateInternalInvitees(NoteItem noteItem, SyncAppointment syncAppointment) {
		final Set<Long> internalInvitees = Sets.newHashSet();
		final ExchangeAttendeeList exchangeAttendees = (ExchangeAttendeeList) syncAppointment.getAttendees();
		// A null attendee list returns early, so the note keeps its current invitees instead of
		// having them cleared.
		if (exchangeAttendees == null) {
			return;
		}
		for (ExchangeEventAttendeeDTO exchangeAttendee : exchangeAttendees.getAttendees()) {
			final String exchangeEmailAddress = exchangeAttendee.getEmailAddr();
			LOG.debug("Processing Exchange attendee with email address: {0}", exchangeEmailAddress);
			Long internalUserId = _pimSyncingService.getUserIdByEmailAddress(exchangeEmailAddress);
			if (internalUserId != null) {
				internalInvitees.add(internalUserId);
			}
		}
		noteItem.setInvitees(internalInvitees);
	}

	/**
	 * Converts through IcalDateTimeZoneUtils into a UTC ical4j date-time.
	 */
	private net.fortuna.ical4j.model.DateTime getDateTimeInstance(Date date) {
		return IcalDateTimeZoneUtils.getUtcDateTimeInstance(date);
	}
}
