/*
 * Stores a notification and two queued recipients through the DAOs on a real database. It then
 * checks that both recipients are due for processing and counted as pending, and that the
 * notification is among those to process. The notification is saved first, so each recipient can
 * refer to it by id.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorlarix.footprints.core.domain.business.notification.NotificationRecipientStatusType;
import com.lorlarix.footprints.core.domain.business.notification.NotificationType;
import com.lorlarix.footprints.core.domain.core.Notification;
import com.lorlarix.footprints.core.domain.core.NotificationRecipient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * A notification with two queued recipients is to be processed, and both recipients are pending.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:core-beans.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class DefaultNotificationDaoTest {

    @Autowired
    private NotificationDao _notificationDao;

    @Autowired
    private NotificationRecipientDao _notificationRecipientDao;

    @Test
    public void storesNotificationWithTwoRecipientsAndFindsThemToProcess() {
        Notification notification = new Notification();
        notification.setNotificationType(NotificationType.NOTIFICATION);
        // nanoTime keeps the subject different on each run in a shared database.
        notification.setSubject("subject " + System.nanoTime());
        // add returns the saved notification, and its id is used for every later lookup.
        Long notificationId = _notificationDao.add(notification).getId();
        for (String contact : new String[] {"first@example.org", "second@example.org"}) {
            NotificationRecipient recipient = new NotificationRecipient();
            // The notification is loaded again for each recipient, so the recipient refers to the
            // stored row rather than the unsaved object.
            recipient.setNotification(_notificationDao.findById(notificationId));
            recipient.setRecipientContact(contact);
            recipient.setRetriesCount(3);
            // QUEUED is the state both asserts below count as waiting to be processed.
            recipient.setStatus(NotificationRecipientStatusType.QUEUED);
            _notificationRecipientDao.add(recipient);
        }

        assertEquals(2, _notificationRecipientDao.findRecipientsToProcessByNotificationId(notificationId).size());
        assertEquals(2L, _notificationRecipientDao.countPendingRecipientsByNotificationId(notificationId));
        // Other notifications may already be in the database, so only membership is checked, with
        // Integer.MAX_VALUE passed as the argument.
        assertTrue(idsOf(_notificationDao.findNotificationsToProcess(Integer.MAX_VALUE)).contains(notificationId));
    }

    /**
     * Turns the notifications into their ids in the same order, so contains can match on the id
     * alone.
     */
    private static List<Long> idsOf(List<Notification> notifications) {
        List<Long> ids = new ArrayList<>();
        for (Notification notification : notifications) {
            ids.add(notification.getId());
        }
        return ids;
    }
}
