/*
 * Keeps the date field of ticket-linked dynamic items equal to an appointment's start after the
 * appointment is created or updated. Both hooks route into onChange, which acts only when the
 * change details flag an item update. It then loads every ticket link with a field for the
 * appointment and passes each link to synchronizeDynamicItem. That method resolves the active item
 * definition version, loads the item, and writes the converted start date into the linked field
 * only when the value differs. Removal does nothing.
 */
package com.lorlarix.footprints.business.calendar;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.business.calendar.util.StampUtils;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.core.dataaccess.dao.TicketLinkDao;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.calendar.model.EventStamp;
import com.lorlarix.footprints.core.domain.business.calendar.model.NoteItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.hibernate.TicketLink;
import com.lorlarix.footprints.core.systemtime.IcalDateTimeZoneUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.List;

import net.fortuna.ical4j.model.Date;

import org.apache.commons.collections4.CollectionUtils;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DynamicItemSynchronizer implements AppointmentPostProcessor {

	private static final Log LOG = LogFactory.getLog();

	@Autowired
	private TicketLinkDao _ticketLinkDao;

	@Autowired
	private ContainerDynamicItemService _dynamicItemService;

	@Autowired
	private ContainerDefinitionService _containerDefinitionService;

	/**
	 * Recurring appointments are left alone here; any other appointment takes the same path as
	 * creation. The returned list is always new and empty.
	 */
	@Override
	public List<String> onPostUpdate(NoteItemChangeDetails changeDetails) {

		NoteItem appointment = changeDetails.getAppointment();
		EventStamp eventStamp = StampUtils.getEventStamp(appointment);
		if (eventStamp.isRecurring()) {
			LOG.debug("Recurring appointments are not synchronized during update, skipping appointment UID='" + appointment.getUid() + "'.");
		} else {
			onChange(changeDetails);
		}

		return Lists.newArrayList();
	}

	@Override
	public List<String> onPostCreate(NoteItemChangeDetails changeDetails) {
		onChange(changeDetails);

		return Lists.newArrayList();
	}

	@Override
	public void onPostRemove(final NoteItemChangeDetails changeDetails) {
		// Removal needs no synchronization, so the details are only marked as used.
		NopUtils.unused(changeDetails);
	}

	private void onChange(NoteItemChangeDetails changeDetails) {

		// Without the update flag, neither hook touches any dynamic item.
		if (changeDetails.isUpdateItem()) {
			NoteItem appointment = changeDetails.getAppointment();
			EventStamp eventStamp = StampUtils.getEventStamp(appointment);
			Date newStart = eventStamp.getStartDate();
			final List<TicketLink> links = _ticketLinkDao.findByAppointmentWithFields(appointment.getId());
			if (CollectionUtils.isNotEmpty(links)) {
				for (TicketLink link : links) {
					// Each link is handled on its own: an exception from one link is logged and
					// the loop moves on, so one broken item does not stop the rest.
					try {
						synchronizeDynamicItem(link, newStart);
					} catch (Throwable e) {
						LOG.error(e, "Synchronization failed for '{0}', it was skiped.", link);
					}

				}
			}
		}
	}

	private void synchronizeDynamicItem(TicketLink link, Date startDate) {
		final Long itemDefinitionId = link.getItemDefinitionId();
		final Long dynamicItemId = link.getTicketId();
		ItemDefinitionVersion item = (ItemDefinitionVersion) _containerDefinitionService
				.findActiveVersionByDefinitionId(itemDefinitionId);
		if (item != null) {
			Long definitionVersionId = item.getId();

			// The item is loaded by the active version's id, not by the definition id held in the
			// link.
			AggregateDynamicItem dynamicItem = _dynamicItemService.getById(item.getId(), dynamicItemId,
					DynamicItemDependencies.NO.getFilter());
			if (dynamicItem != null) {
				// The link stores a field definition id, and the version's field supplies the name
				// by which the item's values are keyed.
				FieldDefinitionVersion field = item.getFieldByDefinitionId(link.getFieldDefinitionId());
				String fieldName = field.getName();
				DateTime fieldValue = dynamicItem.getDateTimeValueByName(fieldName);
				DateTime startDateTime = IcalDateTimeZoneUtils.convertToJodaDateTime(startDate);
				// The iCal start is converted to a Joda DateTime before the comparison, so an
				// unchanged start causes no update call.
				if (!startDateTime.equals(fieldValue)) {
					dynamicItem.setDynamicFieldValue(fieldName, startDateTime);
					// The write is saved with appointment synchronization turned off on the item.
					dynamicItem.setSynchronizeAppointments(false);
					_dynamicItemService.update(definitionVersionId, dynamicItem, DynamicItemDependencies.NO.getFilter());
				}
			}
		} else {
			LOG.debug("Active DefinitionVersion was not found by id='" + itemDefinitionId
					+ "' for dynamicItemId='" + dynamicItemId + "', nothing to synchronize.");
		}
	}
}
