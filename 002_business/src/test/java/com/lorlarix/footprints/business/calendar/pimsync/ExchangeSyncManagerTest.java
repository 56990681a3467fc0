/*
 * Runs ExchangeSyncManager over an `EWSConnector` bound to a mailbox name made unique for each
 * test. The first test checks that a subscription reports a newly created appointment on one poll
 * only, even with a full date-range query in between. The second test checks that an update issues
 * a new change key. After that, the old key no longer matches the item, and a delete that carries
 * the old key fails with `CANNOT_DELETE_APPOINTMENT`.
 */
package com.lorlarix.footprints.business.calendar.pimsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorlarix.footprints.core.domain.business.syncing.ExchangeAppointment;
import com.lorlarix.footprints.core.domain.business.syncing.ExchangeSyncronizableObject;
import com.lorlarix.footprints.core.domain.business.syncing.SubscriptionType;
import com.lorlarix.footprints.core.domain.business.syncing.SyncAppointment;
import com.lorlarix.footprints.core.domain.business.syncing.SyncAppointmentList;
import com.lorlarix.footprints.core.domain.business.syncing.SyncSubscription;
import com.lorlarix.footprints.core.externaldata.PimAppointmentInformation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jec.EWSConnector;

import org.junit.Test;

public class ExchangeSyncManagerTest {

    /** A manager on a fresh mailbox of the in-memory Exchange replacement (its connector made directly: no key store is made). */
    private static ExchangeSyncManager manager(String mailbox) throws Exception {
        return new ExchangeSyncManager(new EWSConnector("exchange.test", mailbox));
    }

    private static SyncAppointment appointment(String subject) {
        ExchangeAppointment appointment = new ExchangeAppointment();
        appointment.getAppointment().setSubject(subject);
        appointment.getAppointment().setStartDate(new Date(1704700800000L));
        // The end is 3,600,000 ms after the start, which is one hour.
        appointment.getAppointment().setEndDate(new Date(1704704400000L));
        return appointment;
    }

    /**
     * A list keeps duplicates, so a size check can catch an appointment that is reported twice.
     */
    private static List<String> ids(SyncAppointmentList appointments) {
        List<String> ids = new ArrayList<String>();
        for (ExchangeSyncronizableObject appointment : appointments) {
            ids.add(appointment.getId());
        }
        return ids;
    }

    @Test
    public void subscriptionReportsEachPushedAppointmentOnce() throws Exception {
        // `nanoTime` keeps each run's mailbox apart, so no earlier appointments show up in the
        // counts.
        ExchangeSyncManager manager = manager("push-" + System.nanoTime() + "@example.test");
        // The subscription must exist before the appointment is created for the creation to be
        // reported.
        SyncSubscription subscription = manager.createSubscription(SubscriptionType.APPOINTMENTS);

        SyncAppointment created = manager.createAppointment(appointment("Review"));

        assertEquals(1, ids(manager.getAppointments(subscription)).size());
        // From 0 to `Long.MAX_VALUE` covers every date. This query sits between the two polls to
        // show that it does not restore what the first poll consumed.
        assertEquals(created.getId(), ids(manager.getAppointments(new Date(0), new Date(Long.MAX_VALUE))).get(0));
        // The second poll is empty because the first one already reported the new appointment.
        assertTrue(ids(manager.getAppointments(subscription)).isEmpty());
    }

    @Test
    public void changeKeysFollowEveryChange() throws Exception {
        ExchangeSyncManager manager = manager("keys-" + System.nanoTime() + "@example.test");
        SyncAppointment created = manager.createAppointment(appointment("Review"));
        // The key is kept before the update so it can be tested as stale afterwards.
        String firstKey = created.getChangeKey();

        // The appointment is sent back unchanged, yet the update still yields a new change key.
        SyncAppointment updated = manager.updateAppointment(created);

        assertFalse(manager.doesItemExist(updated.getId(), firstKey));
        assertTrue(manager.doesItemExist(updated.getId(), updated.getChangeKey()));

        // This carries the current id together with the outdated key.
        PimAppointmentInformation stale = new PimAppointmentInformation();
        stale.setExternalId(updated.getId());
        stale.setChangeKey(firstKey);
        try {
            manager.deleteAppointment(stale);
            // This is reached only if the delete returns normally.
            fail("a stale change key must be refused");
        } catch (CalendarPimSyncServiceException e) {
            assertEquals(CalendarPimSyncServiceErrorCode.CANNOT_DELETE_APPOINTMENT, e.getErrorCode());
        }
    }
}
