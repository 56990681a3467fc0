/*
 * One connection to a PIM server. It offers appointment create, update and delete; change
 * subscriptions, created by type and deleted; listings either over a date span or for a
 * subscription; and checks of the connection and of whether an item exists.
 */
package com.lorlarix.footprints.business.calendar.pimsync;

import com.lorlarix.footprints.core.domain.business.syncing.SubscriptionType;
import com.lorlarix.footprints.core.domain.business.syncing.SyncAppointment;
import com.lorlarix.footprints.core.domain.business.syncing.SyncAppointmentList;
import com.lorlarix.footprints.core.domain.business.syncing.SyncSubscription;
import com.lorlarix.footprints.core.externaldata.PimAppointmentInformation;

import java.util.Date;

/**
 * One connection to a PIM server: appointments and subscriptions of one mailbox.
 */
public interface CalendarPimSyncManager {

    void deleteSubscription(SyncSubscription subscription);

    SyncAppointment createAppointment(SyncAppointment appointment);

    SyncAppointment updateAppointment(SyncAppointment appointment);

    void deleteAppointment(PimAppointmentInformation pimAppointmentInformation);

    SyncAppointmentList getAppointments(Date startDate, Date endDate);

    SyncSubscription createSubscription(SubscriptionType subscriptionType);

    SyncAppointmentList getAppointments(SyncSubscription subscription);

    /**
     * Returns nothing, so a failed check can only surface as an exception.
     */
    void checkConnection();

    /**
     * Takes both the item id and a change key, not the id alone.
     */
    boolean doesItemExist(String itemId, String changeKeyId);
}

