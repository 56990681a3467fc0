package com.lorlarix.footprints.business.calendar.content;

import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.lorlarix.footprints.business.calendar.CalendarManager;
import com.lorlarix.footprints.business.calendar.CalendarServiceErrorCode;
import com.lorlarix.footprints.business.calendar.CalendarServiceException;
import com.lorlarix.footprints.business.calendar.dao.query.ItemFilterProcessor;
import com.lorlarix.footprints.business.calendar.model.AuditableComparator;
import com.lorlarix.footprints.business.calendar.model.filter.ItemFilter;
import com.lorlarix.footprints.business.calendar.model.util.NoteOccurrenceUtil;
import com.lorlarix.footprints.business.calendar.service.LockManager;
import com.lorlarix.footprints.business.calendar.util.RecurringEventUtils;
import com.lorlarix.footprints.core.dataaccess.TransactionCallbackUtils;
import com.lorlarix.footprints.core.dataaccess.TransactionExecutionCallback;
import com.lorlarix.footprints.core.domain.business.calendar.CollectionOwner;
import com.lorlarix.footprints.core.domain.business.calendar.model.CollectionItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.ContentItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.HomeCollectionItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.Item;
import com.lorlarix.footprints.core.domain.business.calendar.model.ModificationUid;
import com.lorlarix.footprints.core.domain.business.calendar.model.NoteItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.ScheduleCollectionItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.Ticket;
import com.lorlarix.footprints.core.domain.business.calendar.model.WorkspaceCollectionItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.exception.ModelValidationException;
import com.lorlarix.footprints.core.domain.business.calendar.model.hibernate.HibItem;
import com.lorlarix.footprints.core.domain.business.usermanagement.SystemProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.Validate;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Provides high-level methods for managing calendar items. Most of
 * the implementation is delegated to an instance of a content processor.
 */
@Component
public class CalendarContentHelper {

    private static final Log LOG = LogFactory.getLog();

    @Autowired
    private ContentItemProcessor _contentProcessor;
    
    @Autowired
    private LockManager _lockManager;
    
    @Autowired
    private SystemTimeService _systemTimeService;
    
    @Autowired
    @Qualifier("standardItemFilterProcessor")
    private ItemFilterProcessor _itemFilterProcessor;

    @Autowired
    private CalendarManager _calendarManager;

    @Autowired
    private UserManagementService _userManagementService;

    /**
     * Passed as the timeout to every lockCollection call. It stays 0 unless setLockTimeout is
     * called.
     */
    private long _lockTimeout;

    public void setContentProcessor(ContentItemProcessor dao) {
        _contentProcessor = dao;
    }

    public void setItemFilterProcessor(ItemFilterProcessor itemFilterProcessor) {
        _itemFilterProcessor = itemFilterProcessor;
    }

    public LockManager getLockManager() {
        return _lockManager;
    }

    public void setLockManager(LockManager lockManager) {
        _lockManager = lockManager;
    }

    public void setLockTimeout(long lockTimeout) {
        _lockTimeout = lockTimeout;
    }

    /**
     * Checks that the required dependencies are set.
     */
    public void init() {
        // Only the processor and lock manager are checked; the other dependencies are not verified
        // here.
        if (_contentProcessor == null) {
            throw new IllegalStateException("contentDao must not be null");
        }
        if (_lockManager == null) {
            throw new IllegalStateException("lockManager must not be null");
        }
    }

    /* ADD */

    public HomeCollectionItem createRootItem(CollectionOwner owner) {
        // Returns the existing root if there is one, so repeated calls for one owner create a
        // single root.
        HomeCollectionItem rootItem = _contentProcessor.getRootItem(owner);
        if (rootItem == null) {
            rootItem = _contentProcessor.createRootItem(owner);
        }

        return rootItem;
    }

    /* FIND */

    public Item findItemByUid(String uid) {
        Item item = _contentProcessor.findItemByUid(uid);
        if (item != null) {
            return item;
        }

        // uid may be an occurrence
        if (RecurringEventUtils.isOccurrence(uid)) {
            try {
                ModificationUid modUid = RecurringEventUtils
                        .getModificationUid(uid);

                NoteItem parent = (NoteItem) _contentProcessor
                        .findItemByUid(modUid.getParentUid());
                if (parent == null) {
                    return null;
                }

                // return occurrence
                return NoteOccurrenceUtil.getNoteOccurrence(parent, modUid
                        .getRecurrenceId());
            } catch (ModelValidationException e) {
                // ignore...not a valid uid
                return null;
            }
        }

        return null;
    }

    /**
     * Find the item represented by the specified path.
     *
     * @param path
     *            The path of the item
     * @return The item represented by path, or null if the item cannot be found
     */
    public Item findItemByPath(String path) {
        // Returns null when no item matches the path.
        return _contentProcessor.findItemByPath(path);
    }

    /**
     * Find an item given a path relative to the parent with the uid
     * parentUid.
     *
     * @param path
     *            The path of the item to find
     * @param parentUid
     *            The uid of the parent collection.
     * @return The item represented by path, or null if the item cannot be
     *         found.
     */
    public Item findItemByPath(String path, String parentUid) {
        // The path is resolved relative to the collection with uid parentUid.
        return _contentProcessor.findItemByPath(path, parentUid);
    }

    /* UPDATE */

    /**
     * Add an existing item to a collection.
     *
     * @param item
     *            The item to add.
     * @param collection
     *            The destination collection.
     */
    public void addItemToCollection(Item item, CollectionItem collection) {
        LOG.debug("adding item " + item.getUid() + " to collection " + collection
                .getUid());
        // No lock is taken here. The collection's timestamp is updated after the item is added.
        _contentProcessor.addItemToCollection(item, collection);

        // update timestamp on collection
        _contentProcessor.updateCollectionTimestamp(collection);
    }

    /**
     * Copy an item from one collection to another.
     *
     * @param item
     *            The item to copy.
     * @param targetParent
     *            The collection we are copying the item to
     * @param path
     *            The path where the item should be copied
     * @param deepCopy
     *            indicates if child items should be copied also
     */
    public void copyItem(Item item, CollectionItem targetParent, String path,
            boolean deepCopy) {

        Validate.notNull(item);

        if (item instanceof HomeCollectionItem) {
            throw new IllegalArgumentException("cannot copy home collection");
        }

        // make sure we are not overwriting and existing item
        Item toItem = findItemByPath(path);
        if (toItem != null) {
            throw new CalendarServiceException(
                    CalendarServiceErrorCode.DUPLICATE_ITEM, new Object[]{path});
        }

        // For content items, the collection resolved from path must equal targetParent. The copy
        // runs only while that collection is locked. Other items are copied without a lock, and
        // targetParent is not consulted for them.
        if (item instanceof ContentItem) {
            // get parent
            CollectionItem parent = (CollectionItem) _contentProcessor
                    .findItemParentByPath(path);

            // sanity check
            Validate.notNull(parent, "path must match parent collection");
            if (!parent.equals(targetParent)) {
                throw new IllegalArgumentException(
                        "targetParent must mach target path");
            }

            // must get parent lock
            if (!_lockManager.lockCollection(parent, _lockTimeout)) {
                throw new CalendarServiceException(
                        CalendarServiceErrorCode.CALENDAR_LOCKED);
            }

            try {
                _contentProcessor.copyItem(item, path, deepCopy);
            } finally {
                _lockManager.unlockCollection(parent);
            }
        } else {
            _contentProcessor.copyItem(item, path, deepCopy);
        }
    }

    /**
     * Move an item from one collection to another.
     *
     * @param item
     *            The item to move.
     * @param oldParent
     *            The previous parent collection.
     * @param newParent
     *            The destination collection.
     */
    public void moveItem(Item item,
                         CollectionItem oldParent,
                         CollectionItem newParent) {
        if (item instanceof HomeCollectionItem) {
            throw new IllegalArgumentException("cannot move home collection");
        }

        // Locks newParent plus the item's current parents, which include oldParent when the item
        // is in it. The item is added to the new parent before it leaves the old one. Non-content
        // items are moved without locks or timestamp updates.
        if (item instanceof ContentItem) {
            Set<CollectionItem> locks = acquireLocks(newParent, item);

            try {
                _contentProcessor.addItemToCollection(item, newParent);
                _contentProcessor.removeItemFromCollection(item, oldParent);

                // update timestamp on all collections
                for (CollectionItem parent : locks) {
                    _contentProcessor.updateCollectionTimestamp(parent);
                }
            } finally {
                releaseLocks(locks);
            }
        } else {
            _contentProcessor.addItemToCollection(item, newParent);
            _contentProcessor.removeItemFromCollection(item, oldParent);
        }
    }

    /* REMOVE */

    /**
     * Remove an item. Content items and collections are removed by
     * dedicated helpers; home collections cannot be removed this way.
     *
     * @param item
     *            The item to be removed.
     */
    public void removeItem(Item item) {
        LOG.debug("removing item " + item.getUid());

        // remove children/collection of items
        if (item instanceof ContentItem) {
            removeContent((ContentItem) item);
        } else if (item instanceof CollectionItem) {
            removeCollection((CollectionItem) item);
        } else {
            _contentProcessor.removeItem(item);
        }
    }

    /**
     * Remove an Item from the specified collection.
     *
     * @param item
     *            The item to be removed.
     * @param collection
     *            The collection to remove the item from.
     */
    public void removeItemFromCollection(Item item,
                                         CollectionItem collection) {
        LOG.debug("removing item " + item.getUid() + " from collection " +
                collection.getUid());

        // The collection timestamp is updated after the removal.
        _contentProcessor.removeItemFromCollection(item, collection);

        // update timestamp on collection
        _contentProcessor.updateCollectionTimestamp(collection);
    }

    public void removeItemsFromCollection(Collection<Item> items, 
            CollectionItem collection) {
        // A null or empty list does nothing, and the collection timestamp is left untouched.
        // Otherwise the timestamp is updated once after all removals.
        if (CollectionUtils.isNotEmpty(items)) {
            for (Item item : items) {
                _contentProcessor.removeItemFromCollection(item, collection);
            }
            // update timestamp on collection
            _contentProcessor.updateCollectionTimestamp(collection);
        }
    }
    
    /* CREATE */
    /**
     * Create new collection.
     *
     * @param homeCollectionItem
     *            The collection to created.
     */
    public HomeCollectionItem createCollection(HomeCollectionItem homeCollectionItem) {
        // Delegates directly to the processor, with no lock or logging.
        return _contentProcessor.createCollection(homeCollectionItem);
    }

    /**
     * Create new collection.
     *
     * @param collection
     *            The collection to added to parent.
     * @param parent
     *            The collection parent collection.
     */
    public <T extends CollectionItem> T createCollection(CollectionItem parent, T collection) {
        LOG.debug("creating collection " + collection.getName() + " in " +
                parent.getName());

        // No lock is taken, and no timestamp is updated on parent.
        return (T) _contentProcessor.createCollection(parent, collection);
    }

    /**
     * Create new collection with children.
     *
     * @param collection
     *            The collection to added to parent.
     * @param parent
     *            The collection parent collection.
     * @param children
     *            The children of collection.
     * @return The new collection.
     */
    public CollectionItem createCollection(CollectionItem parent, CollectionItem collection, 
            Iterable<Item> children) {
        CollectionItem collectionItem = collection;
        LOG.debug("creating collection " + collectionItem.getName() + " in " + parent.getName());

        // Only the children's current parents are locked here. The parent argument and the new
        // collection are not locked.
        Set<CollectionItem> locks = acquireLocks(children);
        try {
            // create collection
            collectionItem = _contentProcessor.createCollection(parent, collectionItem);

            // A LinkedHashSet keeps insertion order. Masters are added while scanning and
            // modifications are added after the scan. In the set handed to updateCollection, every
            // master therefore comes before any modification, whatever order the caller used.
            Set<ContentItem> childrenToUpdate = new LinkedHashSet<>();
            // add children
            Collection<NoteItem> modifications = new ArrayList<>();
            // Only NoteItem children are associated; other item types in children are skipped
            // silently.
            for (Item item : children) {
                if (item instanceof NoteItem) {
                    NoteItem note = (NoteItem) item;
                    if (note.getModifies() != null) {
                        modifications.add(note);
                        continue;
                    }
                    childrenToUpdate.add(note);
                }
            }

            for (NoteItem mod : modifications) {
                childrenToUpdate.add(mod);
            }

            // associate children items with new collection
            collectionItem = _contentProcessor.updateCollection(collectionItem, childrenToUpdate);

            // update timestamp on all collections
            for (CollectionItem lockedCollection : locks) {
                _contentProcessor.updateCollectionTimestamp(lockedCollection);
            }

            // update timestamp on collection explicitly since updateCollectionTimestamp
            // would be skipped if none of children parents are locked
            collectionItem = _contentProcessor.updateCollectionTimestamp(collectionItem);
        } finally {
            releaseLocks(locks);
        }
        return collectionItem;
    }


    public <T extends CollectionItem> T updateCollection(T collection) {

        // Home collections are rejected before any lock is taken. Only the collection itself is
        // locked during the update.
        if (collection instanceof HomeCollectionItem) {
            throw new IllegalArgumentException("cannot update home collection");
        }

        if (!_lockManager.lockCollection(collection, _lockTimeout)) {
            throw new CalendarServiceException(
                    CalendarServiceErrorCode.CALENDAR_LOCKED);
        }

        try {
            return (T) _contentProcessor.updateCollection(collection);

        } finally {
            _lockManager.unlockCollection(collection);
        }
    }

    /**
     * Update a collection and the given items in it. Modifications are only
     * updated if the item they modify is active.
     *
     * @param collection
     *            The collection to update.
     * @param updates
     *            The items to update.
     * @return The updated collection.
     */
    public CollectionItem updateCollection(CollectionItem collection, Iterable<Item> updates) {
        CollectionItem collectionItem = collection;
        LOG.debug("updating collection " + collectionItem.getUid());

        // Locks the target collection plus every current parent of each update, and of the items
        // they modify.
        Set<CollectionItem> locks = acquireLocks(collectionItem, updates);
        try {
            Set<ContentItem> childrenToUpdate = new LinkedHashSet<>();
            Collection<NoteItem> modifications = new ArrayList<>();
            for (Item item : updates) {
                if (item instanceof NoteItem) {
                    NoteItem note = (NoteItem) item;
                    if (note.getModifies() != null) {
                        modifications.add(note);
                        continue;
                    }
                    childrenToUpdate.add(note);
                }
            }

            // A modification is kept only when the item it modifies is active. Modifications of an
            // inactive master are dropped from this update.
            for (NoteItem mod : modifications) {
                if (mod.getModifies().getIsActive()) {
                    childrenToUpdate.add(mod);
                }
            }

            // update collection
            collectionItem = _contentProcessor.updateCollection(collectionItem, childrenToUpdate);

            // update timestamp on all locked collections
            for (CollectionItem lockedCollection : locks) {
                CollectionItem updatedLockedCollection = _contentProcessor.updateCollectionTimestamp(lockedCollection);

                // update local collection object with new timestamp
                if (updatedLockedCollection.getUid().equals(collectionItem.getUid())) {
                    collectionItem = updatedLockedCollection;
                }
            }
        } finally {
            releaseLocks(locks);
        }
        return collectionItem;
    }

    /**
     * Create a new content.
     *
     * @param parent
     *            The parent collection.
     * @param content
     *            The content item being created.
     * @return The new content item.
     */
    public <T extends ContentItem> T createContent(CollectionItem parent, T content) {
        ContentItem contentItem = content;

        LOG.debug("creating content item " + contentItem.getName() + " in " + parent
                .getName());
        // Locks the target parent plus the content's current parents and those of the item it
        // modifies. Every collection in that set gets a new timestamp.
        Set<CollectionItem> locks = acquireLocks(parent, contentItem);
        try {
            // create collection item
            contentItem = _contentProcessor.createContent(parent, contentItem);

            // update timestamp on all collections
            for (CollectionItem col : locks) {
                _contentProcessor.updateCollectionTimestamp(col);
            }
        } finally {
            releaseLocks(locks);
        }
        // The cast back to T relies on the processor returning an instance of the same type it was
        // given.
        return (T)contentItem;
    }

    /**
     * Create a new content.
     *
     * @param parents
     *            The parent collections.
     * @param content
     *            The content item being created.
     * @return The new content item.
     */
    public ContentItem createContent(Set<CollectionItem> parents, ContentItem content) {

        ContentItem contentItem = content;

        // hold lock on all parents during update
        Set<CollectionItem> locks = acquireParentLocks(parents, content);

        try {
            // create collection item
            contentItem = _contentProcessor.createContent(parents, contentItem);

            // update timestamp on all collections
            for (CollectionItem col : parents) {
                _contentProcessor.updateCollectionTimestamp(col);
            }

        } finally {
            releaseLocks(locks);
        }
        return contentItem;
    }


    /**
     * Create a new content item in a separate transaction
     * @see CalendarContentHelper#createContent(CollectionItem, ContentItem)
     */
    public <T extends ContentItem> NoteItem createContentInSeparateTransaction(final CollectionItem parent,
                                                                                  final NoteItem content) {
        // Runs the single-parent createContent inside executeInNewTransaction. Locking and
        // timestamp rules are the same as a direct call.
        return TransactionCallbackUtils.executeInNewTransaction(new TransactionExecutionCallback<NoteItem>() {
            @Override
            public NoteItem execute() {
                return createContent(parent, content);
            }
        });

    }

    /**
     * Create content items in an existing Collection
     *
     * @param parent
     *            The parent collection.
     * @param contentItems
     *            The content items being created.
     */
    public void createContentItems(CollectionItem parent,
                                   Iterable<ContentItem> contentItems) {

        if (LOG.isDebugEnabled()) {
            // Building the message is skipped unless debug logging is enabled.
            LOG.debug("creating content items in " + parent.getName());
        }

        // must get parent lock
        if (!_lockManager.lockCollection(parent, _lockTimeout)) {
            throw new CalendarServiceException(
                    CalendarServiceErrorCode.CALENDAR_LOCKED);
        }

        try {
            for (ContentItem content : contentItems) {
                _contentProcessor.createContent(parent, content);
            }

            // update timestamp on parent
            _contentProcessor.updateCollectionTimestamp(parent);

        } finally {
            _lockManager.unlockCollection(parent);

        }
    }

    /**
     * Update, create or remove content items. If a content item has a null creation date then
     * it will be added to the parent collections.
     * @param parents parent collections of content item
     * @param contentItems the content items
     */
    public void updateContentItems(Set<CollectionItem> parents, Iterable<ContentItem> contentItems) {
        LOG.debug("updating content items");

        // Locks come from each item's current parents, not from parents. The timestamp loop below
        // covers only the collections locked here.
        Set<CollectionItem> locks = acquireLocks(contentItems);

        try {
            for (ContentItem content : contentItems) {
                // A null creation date marks a new item, which is created in parents. Only an
                // explicit FALSE for isActive removes an item; a null isActive counts as active
                // and the item is updated.
                if (content.getCreationDate() == null) {
                    _contentProcessor.createContent(
                            parents, content);
                } else if (Boolean.FALSE
                        .equals(content.getIsActive())) {
                    _contentProcessor.removeContent(content);
                } else {
                    _contentProcessor.updateContent(content);
                }
            }

            for (CollectionItem parent : locks) {
                // update timestamp on all parents
                _contentProcessor.updateCollectionTimestamp(parent);
            }
        } finally {
            releaseLocks(locks);
        }
    }

    /**
     * Update content items in separate transaction
     * @param parents parent collections of content item
     * @param contentItems the content items
     */
    public void updateContentItemsInNewTransaction(final Set<CollectionItem> parents, final Iterable<ContentItem> contentItems) {
        // Runs updateContentItems unchanged inside executeInNewTransaction and discards the
        // callback result.
        TransactionCallbackUtils.executeInNewTransaction(new TransactionExecutionCallback<Object>(){
            @Override
            public Object execute() {
                updateContentItems(parents, contentItems);
                return null;
            }
        });
    }
    /**
     * Update, create or remove a content item. If the content item has a null creation date then
     * it will be added to the parent collections.
     * @param parents parent collections of a content item
     * @param contentItem
     *            The content item.
     */

    public void updateContentItem(Set<CollectionItem> parents,
                                   ContentItem contentItem) {

        LOG.debug("updating content item");

        Set<CollectionItem> locks = acquireParentLocks(parents, contentItem);
        try {
            if (contentItem.getCreationDate() == null) {
                _contentProcessor.createContent(parents, contentItem);
            } else if (Boolean.FALSE.equals(contentItem.getIsActive())) {
                _contentProcessor.removeContent(contentItem);
            } else {
                _contentProcessor.updateContent(contentItem);
            }

            // Timestamps are updated on parents only, not on any other collection locked for the
            // item.
            for (CollectionItem parent : parents) {
                // update timestamp on all parents
                _contentProcessor.updateCollectionTimestamp(parent);
            }

        } finally {
            releaseLocks(locks);

        }
    }

    /**
     * Update a content item.
     *
     * @param content
     *            The content item to be updated
     * @return updated content item
     */
    public <T extends ContentItem> T updateContent(T content) {
        ContentItem contentItem = content;

        LOG.debug("updating content item " + contentItem.getUid());

        // collection lock for all parent collections during update
        Set<CollectionItem> locks = acquireLocks(contentItem);

        try {
            // update content item
            contentItem = _contentProcessor.updateContent(contentItem);

            // Covers the item's parents and the parents of the item it modifies.
            for (CollectionItem parent : locks) {
                // update timestamp on all parents
                _contentProcessor.updateCollectionTimestamp(parent);
            }
        } finally {
            releaseLocks(locks);
        }

        return (T) contentItem;
    }

    /**
     * Update a content item in a new transaction.
     *
     * @param content
     *            The content item to be updated
     * @return updated content item
     */
    public ContentItem updateContentInNewTransaction(final ContentItem content) {
        // Runs updateContent unchanged inside executeInNewTransaction and returns its result.
        return TransactionCallbackUtils.executeInNewTransaction(new TransactionExecutionCallback<ContentItem>(){
            @Override
            public ContentItem execute() {
                return updateContent(content);
            }
        });
    }

    /* Filters */

    public <T extends Item> Set<T> findItems(ItemFilter filter) {
        // The cast is unchecked. The caller chooses T, and the elements are not checked against
        // it.
        return (Set<T>) (Set) _itemFilterProcessor.processFilter(filter);
    }

    /* Tickets */

    /**
     * Create a ticket on a item.
     *
     * @param item
     *            The item to create the ticket on.
     * @param ticket
     *            The ticket to be created.
     */
    public void createTicket(Item item, Ticket ticket) {
        LOG.debug("creating ticket on item " + item.getUid());
        // No lock is taken and no timestamp is updated when a ticket is created.
        _contentProcessor.createTicket(item, ticket);
    }

    /**
     * Get the ticket with specified key for an item.
     *
     * @param item
     *            The item to get ticket for.
     * @param key
     *            The ticket key
     * @return Ticket
     *            Requested ticket
     */
    public Ticket getTicket(Item item, String key) {
        // The key is written to the debug log as given.
        LOG.debug("getting ticket " + key + " for item " + item.getUid());
        return _contentProcessor.getTicket(item, key);
    }

    /**
     * Remove a ticket from an item.
     *
     * @param item
     *            The item to remove the ticket from.
     * @param ticket
     *            The ticket to be removed.
     */
    public void removeTicket(Item item, Ticket ticket) {
        LOG.debug("removing ticket " + ticket.getKey() + " on item " + item
                .getUid());
        // No lock is taken and no timestamp is updated when a ticket is removed.
        _contentProcessor.removeTicket(item, ticket);
    }


    /**************** utility API **************************************/

    /**
     * Finds all content items for the specified collection matching specified filter.
     *
     * @param collection   the collection
     * @param filter the filter
     * @return the matching note items, may be empty
     */
    public SortedSet<NoteItem> findContents(CollectionItem collection, ItemFilter filter) {

        // The comparator decides the order. A TreeSet also drops any item that compares equal to
        // one already present.
        SortedSet<NoteItem> contents = new TreeSet<>(new AuditableComparator(true));

        if (filter != null) {
            // Writes the collection id into the caller's filter, so the filter stays scoped to
            // this collection after the call.
            if (collection != null) {
                filter.setParentId(collection.getId());
            }
            // find all item children that matches the filter
            Set<Item> items = findItems(filter);
            for (Item item : items) {
                // Every filter result is cast to NoteItem, so the filter must only match note
                // items.
                contents.add((NoteItem)item);
            }

        } else {
            // add all note items
            for (Item child : collection.getChildren()) {
                if (child instanceof NoteItem) {
                    contents.add((NoteItem) child);
                }
            }
        }
        return contents;
    }

    /**
     * Returns personal Calendar Collection of userId, if user doesn't have calendar it will create by default
     */
    public CollectionItem getPersonalCalendarByUserId(Long userId) {

        Set<Item> children = getHomeCollectionChildren(userId);

        // The first child that is not a ScheduleCollectionItem is returned. Which one comes first
        // among several depends on the iteration order of the children set. A home collection
        // holding only schedules fails.
        for (Item child : children) {
            if (child instanceof ScheduleCollectionItem) {
                continue;
            }

            // The cast is safe only for non-schedule children that are collections.
            return (CollectionItem) child;
        }

        throw new IllegalArgumentException("Personal calendar for userId='" + userId + "' is not found");
    }

    public Collection<CollectionItem> findPersonalCalendarsByUserIds(Iterable<Long> userIds) {
        // A HashSet holds the result, so repeated user ids or shared calendars appear once. One
        // user without a personal calendar fails the whole call.
        Collection<CollectionItem> personalCalendars = new HashSet<>();
        for (Long id : userIds) {
            CollectionItem personalCalendar = getPersonalCalendarByUserId(id);
            personalCalendars.add(personalCalendar);
        }
        return personalCalendars;
    }

    /**
     * Get an item by uid and verify that it's of the right type.
     *
     * @param uid   Item uid.
     * @param clazz Type of the item.
     * @return Item.
     */
    public <T extends Item> T getItemOfClass(String uid, Class<T> clazz) {
        // Validate params.
        Validate.notEmpty(uid, "UID for Calendar Item should be specified.");

        Item item = findItemByUid(uid);
        if (item == null) {
            throw new CalendarServiceException(CalendarServiceErrorCode.CALENDAR_NOT_FOUND, uid);
        }

        if (clazz.isInstance(item)) {
            return (T) item;
        } else {
            throw new CalendarServiceException(CalendarServiceErrorCode.TYPE_MISMATCH, uid, clazz);
        }
    }

    /**
     * Removed home collection along with all its children.
     * @param owner the owner of the home collection
     */
    public void removeRootItem(CollectionOwner owner) {
        // remove home collection
        HomeCollectionItem homeCollection = _contentProcessor.getRootItem(owner);
        if (homeCollection == null) {
            // A missing home collection is logged and nothing else happens; the call does not
            // fail.
            LOG.info("There is no home collection for owner " + owner);
        } else {
            LOG.debug("Removing home collection " + homeCollection.getUid());
            // One timestamp is used for the children and for the home collection itself, so they
            // all carry the same delete date. The home collection is marked through delete(date)
            // and saved, not removed through removeCollection. No locks are taken.
            DateTime deleteDate = _systemTimeService.getCurrentUtcDateTime();
            // Delete all children of the home collection
            _contentProcessor.deleteChildren(deleteDate, homeCollection.getId());
            homeCollection.delete(deleteDate);
            _contentProcessor.updateCollection(homeCollection);
        }
    }

    /*
     * Searches items matched to provided ItemDefinition and that have link
     * to the provided linked ticket.
     *
     * @param definitionId  - id of ItemDefinition to search by. Mandatory.
     * @param dynamicItemId - 'linked ticket' identifier to search by. Mandatory.
     * @param offset        - search offset
     * @param limit         - search limit (max found items)
     */
    public Set<NoteItem> findNoteItemsByLinkedTicket(Long definitionId, Long dynamicItemId, int offset, int limit) {
        Validate.notNull(definitionId, "itemDefinitionId is not specified!");
        Validate.notNull(dynamicItemId, "Linked ticket id is not specified!");
        // offset and limit go to the query as given. Both ids must be non-null.
        List<HibItem> items = _contentProcessor.findByTicketLink(definitionId, dynamicItemId, offset, limit);

        if (CollectionUtils.isNotEmpty(items)) {
            Function<HibItem, NoteItem> hibItemToNoteItemFunction = new Function<HibItem, NoteItem>() {
                @Override
                public NoteItem apply(HibItem hibItem) {
                    if (hibItem instanceof NoteItem) {
                        return (NoteItem) hibItem;
                    }

                    return null;
                }
            };
            // transform and filter are lazy views. Copying into a HashSet evaluates them once.
            // Rows that are not NoteItem become null and are filtered out, so the result can hold
            // fewer than limit items.
            Collection<NoteItem> transformedResult = Collections2.transform(items, hibItemToNoteItemFunction);
            Collection<NoteItem> filtered = Collections2.filter(transformedResult, Predicates.notNull());

            // The result is a new set that the caller may change.
            return new HashSet<>(filtered);
        }
        // A null or empty query result gives an empty set.
        return new HashSet<>();
    }

    /**
     * Retrieves workspace calendar for required container.
     *
     * @param definitionId - container definition id.
     */
    public WorkspaceCollectionItem getWorkspaceCalendarByDefinitionId(Long definitionId) {
        // A null id fails before the lookup.
        Validate.notNull(definitionId, "Container definition id is null");

        return _contentProcessor.getWorkspaceCollection(definitionId);
    }

    /**
     * Finds workspace calendars that reference to the provided workspace containers.
     *
     * @param workspaceIds - workspace container id's.
     */
    public List<CollectionItem> findWorkspaceCollectionsByIds(List<Long> workspaceIds) {
        List<CollectionItem> workspaceCalendars = new ArrayList<>();

        // A null or empty id list returns an empty list without querying.
        if (CollectionUtils.isNotEmpty(workspaceIds)) {
            List<HibItem> items = _contentProcessor.findWorkspaceCollectionByOwnerIds(workspaceIds);
            CollectionUtils.addAll(workspaceCalendars, (List) items);
        }

        return workspaceCalendars;
    }

    /**
     * Returns personal Schedule Collection of userId, if user doesn't have schedule it will create by default
     */
    public ScheduleCollectionItem getPersonalWorkScheduleByUserId(Long userId) {

        Set<Item> children = getHomeCollectionChildren(userId);

        // A calendar is created only when the home collection is missing or empty. A home
        // collection that has children but no schedule fails here.
        for (Item child : children) {
            if (child instanceof ScheduleCollectionItem) {
                // The first schedule found is returned.
                return (ScheduleCollectionItem) child;
            }
        }

        throw new IllegalArgumentException("Personal Work Schedule for userId='" + userId + "' is not found");
    }

    /**
     * Searches Schedule Collection Items in Home Collection
     * @param parentId - home collection id; mandatory filter.
     */
    public List<ScheduleCollectionItem> findScheduleCollectionItemByParentId(Long parentId) {
        // The parent id goes to the processor as given, with no null check here.
        return _contentProcessor.findScheduleCollectionItemByParentId(parentId);
    }


    /**
     * Retrieves NoteItem by its id.
     * @throws CalendarServiceException
     */
    public NoteItem getNoteItemById(Long id) {
        // A missing id maps to CALENDAR_NOT_FOUND; an item that is not a NoteItem maps to
        // TYPE_MISMATCH.
        Item item = _contentProcessor.findById(id);
        if (item == null) {
            throw new CalendarServiceException(CalendarServiceErrorCode.CALENDAR_NOT_FOUND, id);
        }

        if (item instanceof NoteItem) {
            return (NoteItem) item;
        } else {
            throw new CalendarServiceException(CalendarServiceErrorCode.TYPE_MISMATCH, id, NoteItem.class);
        }
    }

    /**
     * Returns true when another schedule under parentId already has displayName. scheduleId is a
     * Long, so remove(Object) drops it by value and a schedule never clashes with its own name.
     * The list returned by the processor must be modifiable.
     */
    public boolean isScheduleWithSameNameExist(String displayName, Long scheduleId,  Long parentId) {
        List<Long> schedules = _contentProcessor.findScheduleCollectionIdsByDisplayNameAndParent(displayName, parentId);
        // display name is not changed
        schedules.remove(scheduleId);

        // An empty list after removal means no other schedule uses the name.
        return CollectionUtils.isNotEmpty(schedules);
    }

    /**************** private helpers **************************************/

    private void removeContent(ContentItem content) {
        LOG.debug("removing content item " + content.getUid());

        // collection lock for all parent collections during update
        Set<CollectionItem> locks = acquireLocks(content);

        try {
            _contentProcessor.removeContent(content);
            // update timestamp on all collections
            for (CollectionItem parent : locks) {
                _contentProcessor.updateCollectionTimestamp(parent);
            }
        } finally {
            releaseLocks(locks);
        }
    }

    /**
     * No lock is taken; removal is left entirely to the processor.
     */
    private void removeCollection(CollectionItem collection) {
        LOG.debug("removing collection " + collection.getUid());

        if (collection instanceof HomeCollectionItem) {
            throw new IllegalArgumentException("cannot remove home collection");
        }

        // Collections other than a home collection are handed to the processor unchanged.
        _contentProcessor.removeCollection(collection);
    }


    /* LOCK Management */

    /**
     * Lock the collections to which these items and the items they modify belong to.
     *
     * @param children
     *            the items
     * @return set of locked parent collections
     */
    private Set<CollectionItem> acquireLocks(Iterable<? extends Item> children) {
        Set<CollectionItem> locks = new HashSet<>();

        // On any runtime failure the partly filled set is released before rethrowing. A refused
        // lock therefore reaches the caller as UNEXPECTED_ERROR wrapping CALENDAR_LOCKED, and no
        // collection stays locked.
        try {
            for (Item child : children) {
                acquireLocks(locks, child);
            }
        } catch (RuntimeException e) {
            releaseLocks(locks);
            throw new CalendarServiceException(
                    CalendarServiceErrorCode.UNEXPECTED_ERROR, e);
        }

        return locks;
    }

    /**
     * Lock the collections to which these items and the items they modify
     * belong to plus the target collection.
     *
     * @param collection
     *            the target collection
     * @param children
     *            the items
     * @return set of locked parent collections
     */
    private Set<CollectionItem> acquireLocks(CollectionItem collection,
                                             Iterable<Item> children) {
        Set<CollectionItem> locks = new HashSet<>();

        try {
            // must get lock on the target collection
            if (!_lockManager.lockCollection(collection, _lockTimeout)) {
                // A refused target lock is caught below and rethrown wrapped as UNEXPECTED_ERROR.
                throw new CalendarServiceException(
                        CalendarServiceErrorCode.CALENDAR_LOCKED);
            }

            // The target goes into the set first. If a child already lives in the target, the
            // per-item step sees it as held and does not try to lock it a second time.
            locks.add(collection);

            for (Item child : children) {
                acquireLocks(locks, child);
            }
        } catch (RuntimeException e) {
            releaseLocks(locks);
            throw new CalendarServiceException(
                    CalendarServiceErrorCode.UNEXPECTED_ERROR, e);
        }

        return locks;
    }

    /**
     * Lock the collections to which this item and the item it modifies belong
     * to plus the target collection.
     *
     * @param collection
     *            the target collection
     * @param item
     *            the item
     * @return set of locked parent collections
     */
    private Set<CollectionItem> acquireLocks(CollectionItem collection, Item item) {
        // Wraps the single item so that the target-plus-children overload does the locking.
        Collection<Item> items = new HashSet<>();
        items.add(item);
        return acquireLocks(collection, items);
    }

    /**
     * Lock the collections to which this item and the item it modifies belong to.
     *
     * @param item
     *            the item to acquire locks for
     * @return set of locked parent collections
     */
    private Set<CollectionItem> acquireLocks(Item item) {
        // Same release-and-wrap rule on failure as the other overloads.
        Set<CollectionItem> locks = new HashSet<>();

        try {
            acquireLocks(locks, item);
        } catch (RuntimeException e) {
            releaseLocks(locks);
            throw new CalendarServiceException(
                    CalendarServiceErrorCode.UNEXPECTED_ERROR, e);
        }

        return locks;
    }

    /**
     * Lock the given collections plus the collections to which this item and the item it
     * modifies belong to.
     *
     * @param collections
     *            the collections to lock
     * @param item
     *            the item
     * @return set of locked collections
     */
    private Set<CollectionItem> acquireParentLocks(Iterable<CollectionItem> collections, Item item) {
        Set<CollectionItem> locks = new HashSet<>();

        try {
            for (CollectionItem collection : collections) {
                if (!_lockManager.lockCollection(collection, _lockTimeout)) {
                    throw new CalendarServiceException(
                            CalendarServiceErrorCode.CALENDAR_LOCKED);
                }
                locks.add(collection);
            }

            acquireLocks(locks, item);
        } catch (RuntimeException e) {
            releaseLocks(locks);
            throw new CalendarServiceException(
                    CalendarServiceErrorCode.UNEXPECTED_ERROR, e);
        }

        return locks;
    }

    /**
     * Acquire locks on the parents of an item and of the item it modifies.
     *
     * @param locks
     *            set of locked parent collections
     * @param item
     *            the item to acquire locks for
     */
    private void acquireLocks(Set<CollectionItem> locks, Item item) {
        // Locks every current parent of the item that is not already in the set, so a collection
        // shared by several items is locked once. If a lock is refused, CALENDAR_LOCKED is thrown
        // and the locks taken so far stay in the set for the caller to release.
        for (CollectionItem parent : item.getParents()) {
            if (locks.contains(parent)) {
                // Skipping keeps each collection locked once, so it is unlocked once.
                continue;
            }

            // must get parent lock
            if (!_lockManager.lockCollection(parent, _lockTimeout)) {
                throw new CalendarServiceException(
                        CalendarServiceErrorCode.CALENDAR_LOCKED);
            }

            // Recorded only after the lock succeeds, so release never touches unheld locks.
            locks.add(parent);
        }

        // clients may update the modifies item directly, so we need to
        // get locks on its parents as well
        if (item instanceof NoteItem) {
            NoteItem note = (NoteItem) item;
            if (note.getModifies() != null) {
                acquireLocks(locks, note.getModifies());
            }
        }
    }

    /**
     * Unlocks every collection in the set, in the set's iteration order.
     */
    private void releaseLocks(Iterable<CollectionItem> locks) {
        for (CollectionItem lock : locks) {
            _lockManager.unlockCollection(lock);
        }
    }

    /**
     * Gets the children of the user's home collection; if there is no home
     * collection or it has no children, a calendar is created for the user first.
     */
    private Set<Item> getHomeCollectionChildren(Long userId) {

        Validate.notNull(userId, "UserId is null");

        // The home collection is looked up through the user owner for this id.
        HomeCollectionItem home = _contentProcessor.getRootItem(CollectionOwner.getUserOwner(userId));

        // Creates a calendar and reads the home collection again, repeating until the home
        // collection exists and has at least one child. Once a home collection has any child,
        // nothing more is created here.
        if (home == null || CollectionUtils.isEmpty(home.getChildren())) {
            createCalendarForUser(userId);
            // The retry reads the home collection again after createCalendarForUser has returned
            // from its own new transaction.
            return getHomeCollectionChildren(userId);
        }

        return home.getChildren();
    }


    /**
     * The user and system profile are read inside the CALENDAR component context. The calendar is
     * added in a new transaction using the user's id and local time zone. A null result from
     * addCalendar becomes CALENDAR_NOT_FOUND.
     */
    private void createCalendarForUser(final Long userId) {

        SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.CALENDAR, new SessionContextExecutionCallback<Object>() {

            @Override
            public Object execute() {
                // Both lookups must return non-null values, because their getters are called
                // below.
                final ApplicationUser applicationUser = _userManagementService.findUserById(userId);
                final SystemProfile systemProfile = _userManagementService.getSystemProfileByUserId(userId);

                return TransactionCallbackUtils.executeInNewTransaction(new TransactionExecutionCallback<Object>() {
                    @Override
                    public Object execute() {
                        // The calendar is created using the user's id and the profile's local time
                        // zone.
                        CollectionItem createdCalendar = _calendarManager.addCalendar(applicationUser.getId(), systemProfile.getLocalTimeZone());
                        if (createdCalendar == null) {
                            throw new CalendarServiceException(
                                    CalendarServiceErrorCode.CALENDAR_NOT_FOUND);
                        }
                        return null;
                    }
                });
            }

        });

    }

}
