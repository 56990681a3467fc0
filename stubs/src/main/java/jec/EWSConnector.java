/*
 * Stand-in for the connector implementation of the "jec" Exchange Web Services client library,
 * which no public registry serves. Instead of talking to an Exchange server it keeps one in-memory
 * mailbox per address in this JVM: the items it is sent with their ids and change keys, and a
 * journal of created/modified/deleted items that pull subscriptions read through watermarks.
 */
package jec;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import jec.dto.AttendeeList;
import jec.dto.EWSContactDTO;
import jec.dto.EWSEventDTO;
import jec.dto.EWSNotificationEventDTO;
import jec.dto.EWSNotificationsSubscriptionDTO;
import jec.dto.EWSTaskDTO;
import jec.dto.EWSUpdateEventConfiguration;
import jec.dto.ExchangeEventAttendeeDTO;

public class EWSConnector implements EWSConnectorInterface {

    static final String CALENDAR_FOLDER = "calendar";
    static final String CONTACTS_FOLDER = "contacts";
    static final String TASKS_FOLDER = "tasks";
    static final String SINGLE = "Single";
    static final String RECURRING_MASTER = "RecurringMaster";
    static final String OCCURRENCE = "Occurrence";

    private static final Map<String, Mailbox> MAILBOXES = new ConcurrentHashMap<String, Mailbox>();
    private static final AtomicLong SEQUENCE = new AtomicLong();

    private final String _host;
    private String _mailboxAddress;
    private String _folder = CALENDAR_FOLDER;

    /**
     * A connector on the mailbox of the address (the factory makes them; tests of the sync code behind it make one
     * directly, without the library's key store).
     */
    public EWSConnector(String host, String mailboxAddress) {
        _host = host;
        _mailboxAddress = mailboxAddress;
    }

    /**
     * One change in a mailbox folder.
     */
    private static final class Change {
        private final long _sequence;
        private final String _eventType;
        private final String _folder;
        private final String _itemId;

        Change(long sequence, String eventType, String folder, String itemId) {
            _sequence = sequence;
            _eventType = eventType;
            _folder = folder;
            _itemId = itemId;
        }
    }

    /**
     * A pull subscription to one kind of change in one folder.
     */
    private static final class Subscription {
        private final String _eventType;
        private final String _folder;

        Subscription(String eventType, String folder) {
            _eventType = eventType;
            _folder = folder;
        }
    }

    /**
     * The items, changes and subscriptions of one address.
     */
    private static final class Mailbox {
        private final Map<String, EWSEventDTO> _events = new LinkedHashMap<String, EWSEventDTO>();
        private final Map<String, EWSContactDTO> _contacts = new LinkedHashMap<String, EWSContactDTO>();
        private final Map<String, EWSTaskDTO> _tasks = new LinkedHashMap<String, EWSTaskDTO>();
        private final Map<String, Subscription> _subscriptions = new HashMap<String, Subscription>();
        private final List<Change> _changes = new ArrayList<Change>();

        void record(String eventType, String folder, String itemId) {
            _changes.add(new Change(SEQUENCE.incrementAndGet(), eventType, folder, itemId));
        }
    }

    private Mailbox mailbox() {
        String key = String.valueOf(_mailboxAddress).toLowerCase(Locale.ROOT) + "@" + _host;
        Mailbox mailbox = MAILBOXES.get(key);
        if (mailbox == null) {
            MAILBOXES.putIfAbsent(key, new Mailbox());
            mailbox = MAILBOXES.get(key);
        }
        return mailbox;
    }

    @Override
    public void setDomain(String domain) {
        // the in-memory store has no domains
    }

    @Override
    public void setUseNTLMAuthentication(boolean useNtlm) {
        // the in-memory store does not authenticate
    }

    @Override
    public void setMailboxSharingType(int sharingType) {
        // only the forced sharing address matters for the in-memory store
    }

    @Override
    public void setForcedSharingAddress(String address) {
        _mailboxAddress = address;
    }

    @Override
    public void setFolder(String folder) {
        _folder = folder;
    }

    /**
     * An address resolves to itself; a plain name resolves to the known mailboxes of this host
     * whose address starts with "name@".
     */
    @Override
    public List<EWSContactDTO> resolveNames(String name) throws ExchangeGeneralException {
        List<EWSContactDTO> contacts = new ArrayList<EWSContactDTO>();
        if (name.indexOf('@') > 0) {
            contacts.add(contact(name));
            return contacts;
        }
        String prefix = name.toLowerCase(Locale.ROOT) + "@";
        String suffix = "@" + _host;
        for (String key : MAILBOXES.keySet()) {
            if (key.startsWith(prefix) && key.endsWith(suffix)) {
                contacts.add(contact(key.substring(0, key.length() - suffix.length())));
            }
        }
        return contacts;
    }

    private static EWSContactDTO contact(String address) {
        EWSContactDTO contact = new EWSContactDTO();
        contact.setGalMailboxEmailAddress(address);
        contact.setEmailAddress1(address);
        contact.setGalMailboxName(address);
        return contact;
    }

    @Override
    public String[] createEvent(EWSEventDTO event, boolean sendInvitations) throws ExchangeGeneralException {
        synchronized (MAILBOXES) {
            EWSEventDTO stored = copy(event, new EWSEventDTO(), EWSEventDTO.class);
            stored.setId(newId());
            stored.setChangeKey(newId());
            settle(stored);
            mailbox()._events.put(stored.getId(), stored);
            mailbox().record("CreatedEvent", CALENDAR_FOLDER, stored.getId());
            return new String[] { stored.getId(), stored.getChangeKey() };
        }
    }

    /**
     * DELETE_ATTENDEES removes the given attendees (by address); otherwise the event's data is
     * replaced by the given one. A change key other than the current one is refused. A stored
     * event always has an attendee list (maybe empty).
     */
    @Override
    public String[] updateEvent(EWSEventDTO event, EWSUpdateEventConfiguration configuration)
            throws ExchangeGeneralException {
        synchronized (MAILBOXES) {
            EWSEventDTO stored = mailbox()._events.get(event.getId());
            if (stored == null) {
                throw new ItemNotFoundException(event.getId());
            }
            checkChangeKey(stored.getChangeKey(), event.getChangeKey());
            if (configuration != null && configuration.getAttendeesMode() == EWSUpdateEventConfiguration.DELETE_ATTENDEES) {
                AttendeeList remaining = new AttendeeList();
                for (ExchangeEventAttendeeDTO attendee : stored.getTo()) {
                    if (!contains(event.getTo(), attendee.getEmailAddr())) {
                        remaining.add(attendee);
                    }
                }
                stored.setTo(remaining);
            } else {
                copy(event, stored, EWSEventDTO.class);
                stored.setId(event.getId());
                settle(stored);
            }
            stored.setChangeKey(newId());
            mailbox().record("ModifiedEvent", CALENDAR_FOLDER, stored.getId());
            return new String[] { stored.getId(), stored.getChangeKey() };
        }
    }

    /**
     * Sets the item type of a stored event from its recurrence and gives it an attendee list when
     * it has none.
     */
    private static void settle(EWSEventDTO stored) {
        stored.setRecurrenceMasterRecord(stored.isRecurrent());
        stored.setCalendarItemType(stored.isRecurrent() ? RECURRING_MASTER : SINGLE);
        if (stored.getTo() == null) {
            stored.setTo(new AttendeeList());
        }
    }

    private static boolean contains(AttendeeList attendees, String address) {
        if (attendees != null) {
            for (ExchangeEventAttendeeDTO attendee : attendees) {
                if (attendee.getEmailAddr() != null && attendee.getEmailAddr().equalsIgnoreCase(address)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public EWSEventDTO getEventFull(String id) throws ExchangeGeneralException {
        synchronized (MAILBOXES) {
            EWSEventDTO stored = mailbox()._events.get(id);
            if (stored == null) {
                throw new ItemNotFoundException(id);
            }
            return copy(stored, new EWSEventDTO(), EWSEventDTO.class);
        }
    }

    /**
     * The events overlapping the range. A recurring series that started before the end of the
     * range is listed as one occurrence (same change key as its master).
     */
    @Override
    public List<EWSEventDTO> getEvents(Date startDate, Date endDate) throws ExchangeGeneralException {
        synchronized (MAILBOXES) {
            List<EWSEventDTO> events = new ArrayList<EWSEventDTO>();
            for (EWSEventDTO stored : mailbox()._events.values()) {
                if (stored.isRecurrent()) {
                    if (startsBefore(stored, endDate)) {
                        EWSEventDTO occurrence = copy(stored, new EWSEventDTO(), EWSEventDTO.class);
                        occurrence.setId(stored.getId() + ":" + OCCURRENCE);
                        occurrence.setCalendarItemType(OCCURRENCE);
                        occurrence.setRecurrenceMasterRecord(false);
                        events.add(occurrence);
                    }
                } else if (startsBefore(stored, endDate) && (stored.getEndDate() == null || stored.getEndDate().after(startDate))) {
                    events.add(copy(stored, new EWSEventDTO(), EWSEventDTO.class));
                }
            }
            return events;
        }
    }

    @Override
    public List<EWSEventDTO> getRecurrentMastersEvents(Date startDate, Date endDate) throws ExchangeGeneralException {
        synchronized (MAILBOXES) {
            List<EWSEventDTO> events = new ArrayList<EWSEventDTO>();
            for (EWSEventDTO stored : mailbox()._events.values()) {
                if (stored.isRecurrent() && startsBefore(stored, endDate)) {
                    events.add(copy(stored, new EWSEventDTO(), EWSEventDTO.class));
                }
            }
            return events;
        }
    }

    private static boolean startsBefore(EWSEventDTO event, Date date) {
        return event.getStartDate() == null || event.getStartDate().before(date);
    }

    @Override
    public String[] createContact(EWSContactDTO contact) throws ExchangeGeneralException {
        synchronized (MAILBOXES) {
            EWSContactDTO stored = copy(contact, new EWSContactDTO(), EWSContactDTO.class);
            stored.setId(newId());
            stored.setChangeKey(newId());
            mailbox()._contacts.put(stored.getId(), stored);
            mailbox().record("CreatedEvent", CONTACTS_FOLDER, stored.getId());
            return new String[] { stored.getId(), stored.getChangeKey() };
        }
    }

    @Override
    public String[] updateContact(EWSContactDTO contact) throws ExchangeGeneralException {
        synchronized (MAILBOXES) {
            EWSContactDTO stored = mailbox()._contacts.get(contact.getId());
            if (stored == null) {
                throw new ItemNotFoundException(contact.getId());
            }
            checkChangeKey(stored.getChangeKey(), contact.getChangeKey());
            copy(contact, stored, EWSContactDTO.class);
            stored.setChangeKey(newId());
            mailbox().record("ModifiedEvent", CONTACTS_FOLDER, stored.getId());
            return new String[] { stored.getId(), stored.getChangeKey() };
        }
    }

    @Override
    public EWSContactDTO getFullContact(String id) throws ExchangeGeneralException {
        synchronized (MAILBOXES) {
            EWSContactDTO stored = mailbox()._contacts.get(id);
            if (stored == null) {
                throw new ItemNotFoundException(id);
            }
            return copy(stored, new EWSContactDTO(), EWSContactDTO.class);
        }
    }

    @Override
    @SuppressWarnings("rawtypes")
    public List getContacts() throws ExchangeGeneralException {
        synchronized (MAILBOXES) {
            List<EWSContactDTO> contacts = new ArrayList<EWSContactDTO>();
            for (EWSContactDTO stored : mailbox()._contacts.values()) {
                contacts.add(copy(stored, new EWSContactDTO(), EWSContactDTO.class));
            }
            return contacts;
        }
    }

    @Override
    public String[] createTask(EWSTaskDTO task) throws ExchangeGeneralException {
        synchronized (MAILBOXES) {
            EWSTaskDTO stored = copy(task, new EWSTaskDTO(), EWSTaskDTO.class);
            stored.setId(newId());
            stored.setChangeKey(newId());
            mailbox()._tasks.put(stored.getId(), stored);
            mailbox().record("CreatedEvent", TASKS_FOLDER, stored.getId());
            return new String[] { stored.getId(), stored.getChangeKey() };
        }
    }

    @Override
    public String[] updateTask(EWSTaskDTO task) throws ExchangeGeneralException {
        synchronized (MAILBOXES) {
            EWSTaskDTO stored = mailbox()._tasks.get(task.getId());
            if (stored == null) {
                throw new ItemNotFoundException(task.getId());
            }
            checkChangeKey(stored.getChangeKey(), task.getChangeKey());
            copy(task, stored, EWSTaskDTO.class);
            stored.setChangeKey(newId());
            mailbox().record("ModifiedEvent", TASKS_FOLDER, stored.getId());
            return new String[] { stored.getId(), stored.getChangeKey() };
        }
    }

    @Override
    public EWSTaskDTO getFullTask(String id) throws ExchangeGeneralException {
        synchronized (MAILBOXES) {
            EWSTaskDTO stored = mailbox()._tasks.get(id);
            if (stored == null) {
                throw new ItemNotFoundException(id);
            }
            return copy(stored, new EWSTaskDTO(), EWSTaskDTO.class);
        }
    }

    @Override
    @SuppressWarnings("rawtypes")
    public List getTasks() throws ExchangeGeneralException {
        synchronized (MAILBOXES) {
            List<EWSTaskDTO> tasks = new ArrayList<EWSTaskDTO>();
            for (EWSTaskDTO stored : mailbox()._tasks.values()) {
                tasks.add(copy(stored, new EWSTaskDTO(), EWSTaskDTO.class));
            }
            return tasks;
        }
    }

    /**
     * Removes an event, contact or task. A change key other than the current one is refused.
     */
    @Override
    public void deleteItem(String id, String changeKey, String deleteType) throws ExchangeGeneralException {
        synchronized (MAILBOXES) {
            Mailbox mailbox = mailbox();
            String folder;
            String currentKey;
            if (mailbox._events.containsKey(id)) {
                folder = CALENDAR_FOLDER;
                currentKey = mailbox._events.get(id).getChangeKey();
            } else if (mailbox._contacts.containsKey(id)) {
                folder = CONTACTS_FOLDER;
                currentKey = mailbox._contacts.get(id).getChangeKey();
            } else if (mailbox._tasks.containsKey(id)) {
                folder = TASKS_FOLDER;
                currentKey = mailbox._tasks.get(id).getChangeKey();
            } else {
                throw new ItemNotFoundException(id);
            }
            checkChangeKey(currentKey, changeKey);
            mailbox._events.remove(id);
            mailbox._contacts.remove(id);
            mailbox._tasks.remove(id);
            mailbox.record("DeletedEvent", folder, id);
        }
    }

    @Override
    public boolean isItemExists(String id, String changeKey) throws ExchangeGeneralException {
        synchronized (MAILBOXES) {
            Mailbox mailbox = mailbox();
            String currentKey = null;
            if (mailbox._events.containsKey(id)) {
                currentKey = mailbox._events.get(id).getChangeKey();
            } else if (mailbox._contacts.containsKey(id)) {
                currentKey = mailbox._contacts.get(id).getChangeKey();
            } else if (mailbox._tasks.containsKey(id)) {
                currentKey = mailbox._tasks.get(id).getChangeKey();
            } else {
                return false;
            }
            return changeKey == null || changeKey.equals(currentKey);
        }
    }

    @Override
    public EWSNotificationsSubscriptionDTO pullSubscriptionRequest(String eventType, int timeoutMinutes)
            throws ExchangeGeneralException {
        synchronized (MAILBOXES) {
            String id = newId();
            // The timeout is not stored in this stub, so a subscription lasts until
            // unSubscriptionRequest removes it, whereas an Exchange pull subscription expires once
            // it goes unpolled for its timeout.
            mailbox()._subscriptions.put(id, new Subscription(eventType, _folder));
            EWSNotificationsSubscriptionDTO subscription = new EWSNotificationsSubscriptionDTO();
            subscription.setSubscriptionId(id);
            subscription.setWatermark(String.valueOf(SEQUENCE.get()));
            return subscription;
        }
    }

    @Override
    public List<EWSNotificationEventDTO> getNotificationEvents(EWSNotificationsSubscriptionDTO subscription)
            throws ExchangeGeneralException {
        synchronized (MAILBOXES) {
            Subscription known = mailbox()._subscriptions.get(subscription.getSubscriptionId());
            if (known == null) {
                throw new ExchangeGeneralException("ErrorSubscriptionNotFound: " + subscription.getSubscriptionId());
            }
            long watermark = subscription.getWatermark() == null ? 0 : Long.parseLong(subscription.getWatermark());
            List<EWSNotificationEventDTO> notifications = new ArrayList<EWSNotificationEventDTO>();
            for (Change change : mailbox()._changes) {
                if (change._sequence > watermark && change._eventType.equals(known._eventType)
                        && change._folder.equals(known._folder)) {
                    notifications.add(new EWSNotificationEventDTO(change._itemId, String.valueOf(change._sequence)));
                }
            }
            return notifications;
        }
    }

    @Override
    public void unSubscriptionRequest(EWSNotificationsSubscriptionDTO subscription) throws ExchangeGeneralException {
        synchronized (MAILBOXES) {
            if (mailbox()._subscriptions.remove(subscription.getSubscriptionId()) == null) {
                throw new ExchangeGeneralException("ErrorSubscriptionNotFound: " + subscription.getSubscriptionId());
            }
        }
    }

    private static void checkChangeKey(String current, String given) throws ExchangeGeneralException {
        if (given != null && !given.equals(current)) {
            throw new ExchangeGeneralException("ErrorIrresolvableConflict: the change key is out of date");
        }
    }

    private static String newId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Copies the readable and writable properties declared by the DTO type (attendee lists as new
     * lists) from source to target.
     */
    private static <T> T copy(T source, T target, Class<T> type) {
        try {
            for (PropertyDescriptor property : Introspector.getBeanInfo(type, Object.class).getPropertyDescriptors()) {
                if (property.getReadMethod() == null || property.getWriteMethod() == null) {
                    continue;
                }
                Object value = property.getReadMethod().invoke(source);
                if (value instanceof AttendeeList) {
                    AttendeeList attendees = new AttendeeList();
                    attendees.addAll((AttendeeList) value);
                    value = attendees;
                }
                property.getWriteMethod().invoke(target, value);
            }
            return target;
        } catch (IntrospectionException | ReflectiveOperationException e) {
            throw new IllegalStateException("cannot copy " + type.getName(), e);
        }
    }
}
