/*
 * Stand-in for the connector interface of the "jec" Exchange Web Services client library, which no
 * public registry serves. Written from how this project calls it: only those members.
 */
package jec;

import java.util.Date;
import java.util.List;

import jec.dto.EWSContactDTO;
import jec.dto.EWSEventDTO;
import jec.dto.EWSNotificationEventDTO;
import jec.dto.EWSNotificationsSubscriptionDTO;
import jec.dto.EWSTaskDTO;
import jec.dto.EWSUpdateEventConfiguration;

/**
 * One connection to a mailbox: events, contacts and tasks, and pull subscriptions to their changes.
 * Creating or updating an item returns {id, changeKey}; every change gives the item a new change key.
 */
public interface EWSConnectorInterface {

    void setDomain(String domain);

    void setUseNTLMAuthentication(boolean useNtlm);

    void setMailboxSharingType(int sharingType);

    /**
     * Works on the mailbox of this address instead of the login user's.
     */
    void setForcedSharingAddress(String address);

    /**
     * The folder ("calendar", "contacts", "tasks") that subscriptions watch.
     */
    void setFolder(String folder);

    List<EWSContactDTO> resolveNames(String name) throws ExchangeGeneralException;

    String[] createEvent(EWSEventDTO event, boolean sendInvitations) throws ExchangeGeneralException;

    String[] updateEvent(EWSEventDTO event, EWSUpdateEventConfiguration configuration) throws ExchangeGeneralException;

    EWSEventDTO getEventFull(String id) throws ExchangeGeneralException;

    List<EWSEventDTO> getEvents(Date startDate, Date endDate) throws ExchangeGeneralException;

    List<EWSEventDTO> getRecurrentMastersEvents(Date startDate, Date endDate) throws ExchangeGeneralException;

    String[] createContact(EWSContactDTO contact) throws ExchangeGeneralException;

    String[] updateContact(EWSContactDTO contact) throws ExchangeGeneralException;

    EWSContactDTO getFullContact(String id) throws ExchangeGeneralException;

    @SuppressWarnings("rawtypes")
    List getContacts() throws ExchangeGeneralException;

    String[] createTask(EWSTaskDTO task) throws ExchangeGeneralException;

    String[] updateTask(EWSTaskDTO task) throws ExchangeGeneralException;

    EWSTaskDTO getFullTask(String id) throws ExchangeGeneralException;

    @SuppressWarnings("rawtypes")
    List getTasks() throws ExchangeGeneralException;

    void deleteItem(String id, String changeKey, String deleteType) throws ExchangeGeneralException;

    boolean isItemExists(String id, String changeKey) throws ExchangeGeneralException;

    /**
     * Subscribes to one kind of change ("CreatedEvent", "ModifiedEvent", "DeletedEvent") in the
     * current folder; the returned watermark marks the point from which changes are reported.
     */
    EWSNotificationsSubscriptionDTO pullSubscriptionRequest(String eventType, int timeoutMinutes) throws ExchangeGeneralException;

    /**
     * The changes after the subscription's watermark, each with the watermark that follows it.
     */
    List<EWSNotificationEventDTO> getNotificationEvents(EWSNotificationsSubscriptionDTO subscription) throws ExchangeGeneralException;

    void unSubscriptionRequest(EWSNotificationsSubscriptionDTO subscription) throws ExchangeGeneralException;
}
