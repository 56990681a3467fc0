package com.lorlarix.footprints.business.calendar.content;

import com.lorlarix.footprints.business.calendar.CalendarServiceErrorCode;
import com.lorlarix.footprints.business.calendar.CalendarServiceException;
import com.lorlarix.footprints.core.dataaccess.dao.CalendarDao;
import com.lorlarix.footprints.core.domain.business.calendar.CollectionOwner;
import com.lorlarix.footprints.core.domain.business.calendar.model.CollectionItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.ContentItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.EventStamp;
import com.lorlarix.footprints.core.domain.business.calendar.model.HomeCollectionItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.ICalendarItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.Item;
import com.lorlarix.footprints.core.domain.business.calendar.model.NoteItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.ScheduleCollectionItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.Ticket;
import com.lorlarix.footprints.core.domain.business.calendar.model.WorkspaceCollectionItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.exception.IcalUidInUseException;
import com.lorlarix.footprints.core.domain.business.calendar.model.exception.ModelValidationException;
import com.lorlarix.footprints.core.domain.business.calendar.model.hibernate.HibEventStamp;
import com.lorlarix.footprints.core.domain.business.calendar.model.hibernate.HibHomeCollectionItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.hibernate.HibItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.hibernate.HibWorkspaceCollectionItem;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.id.IdentifierGenerator;
import org.apache.commons.lang3.Validate;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Creates, updates, removes, copies and moves calendar items and their tickets through
 * CalendarDao. Every item handed to the DAO is cast to HibItem, so callers must pass
 * Hibernate-backed model objects or a ClassCastException follows.
 */
@Component
public class ContentItemProcessor {
	private static final Log LOG = LogFactory.getLog();
	
    @Autowired
    @Qualifier("idGenerator")
    private IdentifierGenerator _idGenerator;

    @Autowired
    @Qualifier("ticketKeyGenerator")
    private IdentifierGenerator _ticketKeyGenerator;
    
    @Autowired
    private ItemPathTranslator _itemPathTranslator;
    
    @Autowired
    private SystemTimeService _systemTimeService;
    
    @Autowired
    private CalendarDao _calendarDao;
    
    public HomeCollectionItem createCollection(HomeCollectionItem collection) {
        validateCollectionRequiredFields(collection);    
        validateUid(collection);
        setBaseItemProps(collection);

        // save collection
        return (HomeCollectionItem) _calendarDao.add((HibItem) collection);
    }
    
    public CollectionItem createCollection(CollectionItem parent,
            CollectionItem collection) {
        Validate.notNull(parent, "parent cannot be null");

        validateCollectionRequiredFields(collection);
        validateUid(collection);
        setBaseItemProps(collection);

        collection.addParent(parent);

        // save collection
        return (CollectionItem) _calendarDao.add((HibItem) collection);
    }
    
    public CollectionItem updateCollection(CollectionItem collection,
            Set<ContentItem> children) {
        // Maps iCal uid to the last note seen with it in this call. It only catches clashes inside
        // the given children; clashes with stored items are checked when each child is created or
        // added.
        Map<String, NoteItem> icalUidMap = new HashMap<String, NoteItem>();

        // Update collection
        updateCollectionInternal(collection);

        for (ContentItem item : children) {
            if (item instanceof NoteItem) {
                if (((NoteItem) item).getIcalUid() != null) {
                    NoteItem note = (NoteItem) item;
                    if (item.getIsActive()) {
                        NoteItem dup = icalUidMap.get(note.getIcalUid());

                        // an earlier item in the set with the same iCal uid is only
                        // allowed if it is the same item
                        if (dup != null && !dup.getUid().equals(item.getUid())) {
                            throw new IcalUidInUseException("iCal uid" + note.getIcalUid() + " already in use for collection " + collection.getUid(), item.getUid(), dup.getUid());
                        }
                    }
                    // Inactive notes are recorded as well, so an active note later in the set with
                    // the same iCal uid but a different uid is rejected. Which note counts as
                    // "earlier" depends on the set's iteration order.
                    icalUidMap.put(note.getIcalUid(), note);
                }
            }

            if (item.getId() == null) {
                // Create item if it has no id
                createContentInternal(collection, item);
            }
            else if (!item.getIsActive()) {
                // For note items, consider parency of mod master
                if (item instanceof NoteItem) {
                    NoteItem note = (NoteItem) item;
                    if (note.getModifies() != null) {
                        // the modification master is no longer active, ignore
                        // modification
                        if (!note.getModifies().getIsActive()) {
                            // Skipped because unlinking the inactive master removes its
                            // modifications from the collection recursively.
                            continue;
                        }
                    }
                }

                // Remove item from collection if it is not active
                removeItemFromCollectionInternal(item, collection);
            } else {
                // Add item to collection if it was not previously a parent
                if (!item.getParents().contains(collection)) {
                    addItemToCollectionInternal(item, collection);
                }

                // Update the item
                updateContentInternal(item);
            }
        }

        // Reloaded by id so the caller sees the stored state after all child changes.
        return (CollectionItem) _calendarDao.findById(collection.getId());
    }
    
    public ContentItem createContent(CollectionItem parent, ContentItem content) {
        return createContentInternal(parent, content);
    }
    
    public ContentItem createContent(Set<CollectionItem> parents,
            ContentItem content) {
        return createContentInternal(parents, content);
    }
    
    public CollectionItem updateCollectionTimestamp(CollectionItem collection) {
        CollectionItem collectionItem = collection;
        // Make sure passed in collection is managed by persistence context
        collectionItem = (CollectionItem) _calendarDao.update((HibItem) collectionItem);
        collectionItem.updateTimestamp();
        return collectionItem;
    }
    
    public CollectionItem updateCollection(CollectionItem collection) {
        updateCollectionInternal(collection);
        return collection;
    }
    
    public ContentItem updateContent(ContentItem content) {
        updateContentInternal(content);
        return content;
    }
    
    public void removeCollection(CollectionItem collection) {
        Validate.notNull(collection, "collection cannot be null");
        
        // Also covers workspace roots, which are HomeCollectionItems as well.
        if(collection instanceof HomeCollectionItem) {
            throw new IllegalArgumentException("Cannot remove root item");
        }
        
        // Reload collection from the store before removing it
        CollectionItem refreshed = (CollectionItem) refresh(collection);
        // Works on the reloaded instance so the children reflect the stored state.
        removeCollectionRecursive(refreshed);
    }
    
    public void removeContent(ContentItem content) {
        Validate.notNull(content, "content cannot be null");
        // Reload content from the store before removing it
        ContentItem refreshed = (ContentItem) refresh(content);
        removeContentRecursive(refreshed);
    }
    
    public void removeItem(Item item) {
        Validate.notNull(item, "item cannot be null");
        // Use removeContentRecursive so that modifications are removed
        if (item instanceof ContentItem) {
            removeContent( (ContentItem) item);
        }
        // Collections are removed together with their children
        else if (item instanceof CollectionItem) {
            removeCollection((CollectionItem) item);
        }
        else {
            // Reached only for items that are neither content nor collections.
            removeItemInternal(item);
        }
    }
    
    public void removeItemByPath(String path) {
        // A path that resolves to nothing makes removeItem fail its not-null check.
        Item item = findItemByPath(path);
        removeItem(item);
    }
    
    public void removeItemByUid(String uid) {
        Item item = _calendarDao.findItemByUid(uid);
        removeItem(item);
    }

    public List<HibItem> findByTicketLink(Long itemDefinitionId, Long ticketId, int offset, int limit) {
        return _calendarDao.findByTicketLink(itemDefinitionId, ticketId, offset, limit);
    }
    
    public List<ScheduleCollectionItem> findScheduleCollectionItemByParentId(Long parentId) {
        return _calendarDao.findScheduleCollectionItemByParentId(parentId);
    }

    public void removeItemFromCollection(Item item, CollectionItem collection) {
        removeItemFromCollectionInternal(item, collection);
    }
    
    public void addItemToCollection(Item item, CollectionItem collection) {
        addItemToCollectionInternal(item, collection);
    }

    private void validateCollectionRequiredFields(CollectionItem collection) {
        Validate.notNull(collection, "collection cannot be null");
        // A non-null id means the collection is already stored, so it is rejected.
        if (collection.getId() != null) {
            throw new IllegalArgumentException(
                    "invalid collection id (expected null)");
        }
    }

    void removeContentRecursive(ContentItem content) {
        // Brings every parent into the persistence context and takes the item out of its children
        // before the delete. For a master, the same is done for each modification's parents.
        removeContentCommon(content);

        if (content instanceof NoteItem) {
            NoteItem note = (NoteItem) content;
            // item is a modification
            if (note.getModifies() != null) {
                // The master's timestamp changes because its set of modifications changed.
                note.getModifies().removeModification(note);
                // update timestamp on the master as well
                note.getModifies().updateTimestamp();
            }
            // item is modification master
            else {
                for (NoteItem mod : note.getModifications()) {
                    removeContentCommon(mod);
                }
            }
        }

        _calendarDao.remove((HibItem) content);
    }

    private void removeContentCommon(ContentItem content) {
        for (CollectionItem parent : content.getParents()) {
            ((CollectionItem) _calendarDao.update((HibItem) parent)).getChildren().remove(content);
        }
    }

    private void removeCollectionRecursive(CollectionItem collection) {
        // Depth first: subcollections are removed before this collection. Content that is also in
        // other collections is only unlinked from this one (which takes it out of the children, so a copy is walked).
        for (Item item : new ArrayList<Item>(collection.getChildren())) {
            if (item instanceof CollectionItem) {
                removeCollectionRecursive( (CollectionItem) item);
            } else if (item instanceof ContentItem) {
                item.removeParent(collection);
                // only delete content if it has no parents (ie it is in
                // no collections)
                if (item.getParents().size() == 0) {
                    _calendarDao.remove((HibItem) item);
                }
            } else {
                // Items that are neither collections nor content are deleted without parent
                // bookkeeping.
                _calendarDao.remove((HibItem) item);
            }
        }

        _calendarDao.remove((HibItem) collection);
    }

    void removeNoteItemFromCollectionInternal(NoteItem note,
            CollectionItem collection) {
        // Make sure passed in collection and item are managed by persistence context
        CollectionItem collectionItem = (CollectionItem) _calendarDao.update((HibItem) collection);
        NoteItem noteItem = (NoteItem) _calendarDao.update((HibItem) note);

        // Nothing happens if the note is not in the collection. Each modification is unlinked from
        // the same managed collection, and any note or modification left without parents is
        // deleted.
        if (noteItem.getParents().contains(collectionItem)) {
            // Remove item from collection
            noteItem.removeParent(collectionItem);

            // Recursively remove modifications
            for (NoteItem mod : noteItem.getModifications()) {
                removeNoteItemFromCollectionInternal(mod, collectionItem);
            }

            // if item doesn't have any parents left, then remove it
            if (noteItem.getParents().size() == 0) {
                removeItemInternal(noteItem);
            }
        }
    }
    
    /**
     * Creates a new ContentItem in the persistent store.
     * 
     * @param parent
     *            parent collection, which should be a managed entity
     * @param content
     *            ContentItem to create
     * @return created ContentItem
     */
    protected ContentItem createContentInternal(CollectionItem parent,
            ContentItem content) {
        // Content must be new: a non-null id is rejected.
        Validate.notNull(parent, "parent cannot be null");
        Validate.notNull(content, "content cannot be null");
        if (content.getId() != null) {
            throw new IllegalArgumentException(
                    "invalid content id (expected null)");
        }

        validateUid(content);

        // verify icaluid is unique in the given collection
        if (content instanceof ICalendarItem) {
            checkForDuplicateICalUid( (ICalendarItem) content, parent);
        }

        setBaseItemProps(content);
        // A modification takes its parents from the master, not from the given parent alone. The
        // master's timestamp and modification list are changed before the parent check, so a
        // failing check leaves those changes on the master object.
        if (isNoteModification(content)) {
            NoteItem note = (NoteItem) content;
            // update timestamp on master and register the modification with it
            note.getModifies().updateTimestamp();
            note.getModifies().addModification(note);

            // need to verify that parent for master == parent of modification
            if (!note.getModifies().getParents().contains(parent)) {
                throw new ModelValidationException(note,
                        "cannot create modification " + note.getUid()
                                + " in collection " + parent.getUid()
                                + ", master must be created or added first");
            }

            // add any other parents that the master has.
            for (CollectionItem col : note.getModifies().getParents()) {
                // Each master parent is made managed before linking, so the modification
                // references persistent collections.
                CollectionItem collectionItem = (CollectionItem) _calendarDao.update((HibItem) col);
                note.addParent(collectionItem);
            }
        } else {
            content.addParent(parent);
        }

        return (ContentItem) _calendarDao.add((HibItem) content);
    }
    
    /**
     * Creates a new ContentItem in the persistence store.
     * 
     * @param parents
     *            set of parent collections, which should be a managed entity
     * @param content
     *            ContentItem to create
     * @return created ContentItem
     */
    private ContentItem createContentInternal(Collection<CollectionItem> parents,
            ContentItem content) {
        validateNewContentItem(parents, content);
        setBaseItemProps(content);

        if (isNoteModification(content)) {
            NoteItem note = (NoteItem) content;
            // update timestamp on master and register the modification with it
            NoteItem master = note.getModifies();
            master.updateTimestamp();
            master.addModification(note);
           
            // Make sure the modification is in the same collections
            // as master
            if(!master.getParents().equals(parents)) {
                StringBuilder modParents = new StringBuilder();
                StringBuilder masterParents = new StringBuilder();
                
                for(CollectionItem p: parents) {
                    modParents.append(p.getUid()).append(",");
                }
                
                for(CollectionItem p: master.getParents()) {
                    masterParents.append(p.getUid()).append(",");
                }
                
                throw new ModelValidationException(note, "cannot create modification " + note.getUid()
                        + " in collections " + modParents.toString()
                        + " because master's parents are different: " + masterParents.toString());
            }
        }

        // Unlike the single-parent overload, parents are linked as passed without going through
        // update first, so they must already be managed entities.
        for(CollectionItem parent: parents) {
            content.addParent(parent);
        }
        
        return (ContentItem) _calendarDao.add((HibItem) content);
    }
    
    private void validateNewContentItem(Collection<CollectionItem> parents,
            ContentItem content) {
        Validate.notNull(parents, "parent cannot be null");
        Validate.notNull(content, "content cannot be null");
        Validate.isTrue(content.getId() == null,
                "invalid content id (expected null)");
        // Owner and a non-empty parent collection are required here but not by the single-parent
        // overload.
        Validate.notNull(content.getOwner(), "content must have owner");
        // An empty parent collection is rejected.
        Validate.isTrue(parents.size() > 0,
                "content must have at least one parent");
        
        validateUid(content);

        // verify icaluid is unique in the given collection
        if (content instanceof ICalendarItem) {
            checkForDuplicateICalUid( (ICalendarItem) content, parents);
        }
    }
    
    /**
     * Updates a ContentItem in the persistent store.
     * 
     * @param content
     *            item to update
     */
    protected void updateContentInternal(ContentItem content) {
        Validate.notNull(content, "content cannot be null");
        // A null isActive is allowed; only an explicit false is rejected.
        if (Boolean.FALSE.equals(content.getIsActive())) {
            throw new IllegalArgumentException(
                    "content must be active");
        }

        // Make sure passed in content is managed by persistence context
        ContentItem updatedContent = (ContentItem) _calendarDao.update((HibItem) content);
        // The timestamp is set on the managed instance returned by update, not on the argument.
        updatedContent.updateTimestamp();

        // Update the timestamp of the master as well
        // if the item updated is a modification
        if (isNoteModification(updatedContent)) {
            ((NoteItem) updatedContent).getModifies().updateTimestamp();
        }
    }
    
    /**
     * Updates a collection in the persistent store. Updating only applies to the
     * collection's properties, not its children.
     * 
     * @param collection
     *            collection to update
     */
    private void updateCollectionInternal(CollectionItem collection) {
        Validate.notNull(collection, "collection cannot be null");

        // make sure collection is managed entity
        CollectionItem updatedCollection = (CollectionItem) _calendarDao.update((HibItem) collection);
        
        // Schedule collections may have no owner; every other collection must have one.
        if(!(updatedCollection instanceof ScheduleCollectionItem)) {
            Validate.notNull(updatedCollection.getOwner(),
                    "collection must have owner");
        }

        updatedCollection.updateTimestamp();
    }

    protected void addItemToCollectionInternal(Item item,
            CollectionItem collection) {
        // Modifications cannot be added on their own. They follow their master in the loop below.
        if (isNoteModification(item)) {
            throw new ModelValidationException(item,
                    "cannot add modification " + item.getUid()
                            + " to collection " + collection.getUid()
                            + ", only master");
        }

        // verify icaluid is unique in the given collection
        if (item instanceof ICalendarItem) {
            checkForDuplicateICalUid( (ICalendarItem) item, collection);
        }

        // Each call checks name uniqueness, so every modification's name must also be free in the
        // collection. The iCal uid check covers only the master.
        addItemToCollectionImpl(item, collection);

        // If item is a NoteItem then recursively add modifications
        if (item instanceof NoteItem) {
            for (NoteItem mod : ( (NoteItem) item).getModifications()) {
                addItemToCollectionImpl(mod, collection);
            }
        }
    }
    
    protected void removeItemFromCollectionInternal(Item item,
            CollectionItem collection) {
        // Use removeContentRecursive so that modifications are removed correctly
        if (item instanceof NoteItem) {
            NoteItem note = (NoteItem) item;
            // A modification is deleted outright through removeContentRecursive, not just unlinked
            // from this collection. A master is unlinked from this collection together with its
            // modifications.
            if (note.getModifies() != null) {
                removeContentRecursive((ContentItem) item);
            }
            // handle removal of all mods...
            else {
            removeNoteItemFromCollectionInternal((NoteItem) item, collection);
        }
        }
        else {
            // make sure collection and item are managed entities
            CollectionItem updatedCollection = (CollectionItem) _calendarDao.update((HibItem) collection);
            Item updatedItem = (Item) _calendarDao.update((HibItem) item);
            
            // Remove item from collection
            if (updatedItem.getParents().contains(updatedCollection)) {
                updatedItem.removeParent(updatedCollection);
                // if item doesn't have any parents left, then remove it
                if (updatedItem.getParents().size() == 0) {
                    removeItemInternal(updatedItem);
                }
            }
        }
    }

	public void deleteChildren(DateTime deleteDate, Long parentId) {
		_calendarDao.deleteChildren(deleteDate, parentId);
	}

	public List<Long> findScheduleCollectionIdsByDisplayNameAndParent(
			String displayName, Long parentId) {
		return _calendarDao.findScheduleCollectionIdsByDisplayNameAndParent(displayName, parentId);
	}

	public Item findById(Long id) {
		return (Item) _calendarDao.findById(id);
	}

	protected void checkForDuplicateICalUid(ICalendarItem item, CollectionItem parent) {
		// Allow success if no icaluid
        if (item.getIcalUid() == null) {
            return;
        }
        // Allow success if item is modification - only the master can
        // have an icaluid
        if (isNoteModification(item)) {
            return;
        }

        // Get the id of item with same uid
        Long persistentItemId;
		// Notes and other iCalendar items use separate DAO lookups.
		if (item instanceof NoteItem) {
            persistentItemId = _calendarDao.getNoteItemIdByParentIdAndIcalUid(
                    parent.getId(), item.getIcalUid());
        } else {
            persistentItemId = _calendarDao.getICalendarItemIdByParentIdAndIcalUid(
            		parent.getId(), item.getIcalUid());
        }
        
        // Succeed if no dup item
        if (persistentItemId == null) {
            return;
        }

        // If item (new item) doesn't have an id, then ids aren't equal
        // and we have a dup.
        if (item.getId() == null) {
        	// A new item clashes with any stored item in the parent that has the same iCal uid. It
        	// throws only if that id still loads.
        	Item dup = (Item) _calendarDao.findById(persistentItemId); 
        	if(dup != null) {
                throw new IcalUidInUseException(
                        "iCal uid" + item.getIcalUid()
                                + " already in use for collection "
                                + parent.getUid(), item.getUid(), dup.getUid());	
        	}
        }

        // Id of item with uid is same as item - no dup
        if (item.getId().equals(persistentItemId)) {
            return;
        }
        
        // There is a dup
    	Item dup = (Item) _calendarDao.findById(persistentItemId); 
    	if(dup != null) {
            throw new IcalUidInUseException(
                    "iCal uid" + item.getIcalUid()
                            + " already in use for collection "
                            + parent.getUid(), item.getUid(), dup.getUid());	
    	}
	}

    /**
     * Checks for duplicate iCalUids amongst children of parent collections
     */
	protected void checkForDuplicateICalUid(ICalendarItem item, Iterable<CollectionItem> parents) {
		// Allow success if no icaluid
        if (item.getIcalUid() == null) {
            return;
        }
        // Allow success if item is modification - only the master can
        // have an icaluid
        if (isNoteModification(item)) {
            return;
        }

        for (CollectionItem parent : parents) {
            checkForDuplicateICalUid(item, parent);
        }
	}

    private boolean isNoteModification(Item item) {
        if (item instanceof NoteItem) {
            return ((NoteItem) item).getModifies() != null;
        }
        return false;
    }

    private void addItemToCollectionImpl(Item item, CollectionItem collection) {
        // Check that no item with the same name exists in the collection
        verifyItemNameUnique(item, collection);
        
        // Make sure item and collection are managed by persistence context
        Item updatedItem = (Item) _calendarDao.update((HibItem) item);
        CollectionItem updatedCollection = (CollectionItem) _calendarDao.update((HibItem) collection);
        updatedItem.addParent(updatedCollection);
    }
    
    public Item findItemByPath(String path) {
        return _itemPathTranslator.findItemByPath(path);
    }
    
    public Item findItemByPath(String path, String parentUid) {
        // Returns null for an unknown parent uid. A uid that names a non-collection fails the
        // CollectionItem cast.
        Item parent = _calendarDao.findItemByUid(parentUid);
        if(parent == null)
            return null;
        
        return _itemPathTranslator.findItemByPath(path, (CollectionItem) parent);
    }
    
    public Item findItemParentByPath(String path) {
        return _itemPathTranslator.findItemParent(path);
    }
    
    public Item findItemByUid(String uid) {
        return _calendarDao.findItemByUid(uid);
    }
    
    public WorkspaceCollectionItem getWorkspaceCollection(Long ownerId) {
        return _calendarDao.getWorkspaceCollection(ownerId);
    }

    public HomeCollectionItem getRootItem(CollectionOwner owner) {
        // User owners resolve through the user root lookup; all other owners resolve through their
        // workspace collection.
        if (owner.isUserOwner()) {
            return _calendarDao.findUserRootItem(owner.getOwnerId());
        } else {
            return _calendarDao.getWorkspaceCollection(owner.getOwnerId());
        }
    }

    public HomeCollectionItem createRootItem(CollectionOwner owner) {
        Validate.notNull(owner, "Owner argument is null");
        
        // Only one root is allowed per owner. A second attempt is logged and fails with
        // UNEXPECTED_ERROR.
        HomeCollectionItem existingRootItem = getRootItem(owner);
        
        // root item already exists
        if (existingRootItem != null) {
            LOG.error("The owner {0} already has a root item", owner);
            throw new CalendarServiceException(
                    CalendarServiceErrorCode.UNEXPECTED_ERROR);
        }

        HomeCollectionItem rootItem;
        if (owner.isUserOwner()) {
            rootItem = new HibHomeCollectionItem();
        } else {
            rootItem = new HibWorkspaceCollectionItem();
        }
        rootItem.setOwner(owner.getOwnerId());
        // The root is named after the owner id, so owner 42 gets name and display name "42".
        // setBaseItemProps keeps that name and only assigns a uid.
        rootItem.setName(String.valueOf(owner.getOwnerId()));
        rootItem.setDisplayName(rootItem.getName());
        setBaseItemProps(rootItem);
        return (HomeCollectionItem) _calendarDao.add((HibItem) rootItem);
    }
    
    public Set<Ticket> getTickets(Item item) {
        Validate.notNull(item, "item cannot be null");
        // Refresh item
        Item refreshed = refresh(item);
        return refreshed.getTickets();
    }
    
    protected Item refresh(Item item) {
        // load the item from the persistent store.
        return (Item) _calendarDao.findById(item.getId());
    }
    
    public Ticket findTicket(String key) {
        return _calendarDao.findTicket(key);
    }
    
    public void createTicket(Item item, Ticket ticket) {
        Validate.notNull(ticket, "ticket cannot be null");
        Validate.notNull(item, "item cannot be null");
        Long ownerId = ticket.getOwnerId();
        Validate.notNull(ownerId, "ticket must have owner");
        // create key if it doesn't exist
        if (ticket.getKey() == null) {
            // A key is generated only when absent, but the created time is always overwritten with
            // current UTC time.
            ticket.setKey(_ticketKeyGenerator.nextIdentifier().toString());
        }

        ticket.setCreated(_systemTimeService.getCurrentUtcDateTime());

        Item updatedItem = (Item) _calendarDao.update((HibItem) item);
        updatedItem.addTicket(ticket);
    }
    
    public Ticket getTicket(Item item, String key) {
        Item refreshed = refresh(item);
        // Searches the item first, then every ancestor depth first through all parents. The first
        // ticket with a matching key wins.
        return getTicketRecursive(refreshed, key);
    }
    
    public void removeTicket(Item item, Ticket ticket) {
        HibItem updatedItem = _calendarDao.update((HibItem) item);
        updatedItem.removeTicket(ticket);
    }
    
    public void copyItem(Item item, String destPath, boolean deepCopy) {
        String copyName = _itemPathTranslator.getItemName(destPath);
        // Fails for a null or empty name.
        Validate.notEmpty(copyName, "path must include name");
        if (item instanceof HomeCollectionItem) {
            throw new IllegalArgumentException("cannot copy root collection");
        }

        CollectionItem newParent = (CollectionItem) _itemPathTranslator.findItemParent(destPath);
        Validate.notNull(newParent, "parent collection not found");
        verifyNotInLoop(item, newParent);

        // The copy is stored under the source's name and then renamed on the returned instance.
        Item newItem = copyItemInternal(item, newParent, deepCopy);
        newItem.setName(copyName);

    }
    
    public void moveItem(String fromPath, String toPath) {
        Item item = _itemPathTranslator.findItemByPath(fromPath);
        if (item == null) {
            throw new CalendarServiceException(
                    CalendarServiceErrorCode.CALENDAR_ITEM_NOT_FOUND, fromPath);
        }

        if (item instanceof HomeCollectionItem) {
            throw new IllegalArgumentException("cannot move root collection");
        }

        String moveName = _itemPathTranslator.getItemName(toPath);
        Validate.notEmpty(moveName, "path must include name");

        CollectionItem parent = (CollectionItem) _itemPathTranslator.findItemParent(toPath);
        Validate.notNull(parent, "parent collecion not found");
        
        CollectionItem oldParent = (CollectionItem) _itemPathTranslator.findItemParent(fromPath);

        verifyNotInLoop(item, parent);

        // Set the new name
        item.setName(moveName);

        // Only switch parents if the final path points to a new parent
        if (!parent.getUid().equals(oldParent.getUid())) {
            item.addParent(parent);
            item.removeParent(oldParent);
        }
    }
    
    public String generateUid() {
        return _idGenerator.nextIdentifier().toString();
    }
    
    public List<HibItem> findWorkspaceCollectionByOwnerIds(List<Long> ownerIds) {
        return _calendarDao.findWorkspaceCollectionByOwnerIds(ownerIds);
    }
    
    /**
     * Copies an item into a new parent collection. The children of a
     * collection are copied as well if deepCopy is set.
     * @param item item to copy
     * @param newParent parent collection of the copy
     * @param deepCopy whether children of a collection are copied too
     * @return the copied item
     */
    protected Item copyItemInternal(Item item,
            CollectionItem newParent, boolean deepCopy) {

        Item itemCopy = item.copy();
        itemCopy.setName(item.getName());
        setBaseItemProps(itemCopy);

        // The parent is linked before the add so the copy is stored with its link. Deep copies
        // recurse under the new copy at every level.
        itemCopy.addParent(newParent);

        // save the copy
        itemCopy = (Item) _calendarDao.add((HibItem) itemCopy);

        if (deepCopy && item instanceof CollectionItem) {
            CollectionItem collection = (CollectionItem) item;
            for (Item child : collection.getChildren()) {
                copyItemInternal(child, (CollectionItem) itemCopy, true);
            }
        }

        return itemCopy;
    }
    
    protected void verifyNotInLoop(Item item, CollectionItem newParent) {
        // Ids are compared, so moving or copying an item into itself or any descendant is
        // rejected. For example, if A contains B, moving A into B recurses to B, whose id equals
        // the new parent's id, and throws. Each subcollection is reloaded so its current children
        // are walked.
        if (item.getId().equals(newParent.getId())) {
            throw new ModelValidationException(newParent,
                    "Invalid parent - will cause loop");
        } else if (item instanceof CollectionItem) {
            CollectionItem collection = (CollectionItem) item;
            collection = (CollectionItem) refresh(collection);
            for (Item nextItem : collection.getChildren()) {
                verifyNotInLoop(nextItem, newParent);
            }
        }
    }
    
    protected void verifyItemNameUnique(Item item, CollectionItem collection) {
        // Only existence matters, so the query fetches at most one id (offset 0, limit 1). The
        // name comes before the parent id.
        List<Long> results = _calendarDao.findIdsByParentIdAndName(
                item.getName(), collection.getId(), 0, 1);
        if (results.size() > 0) {
            throw new CalendarServiceException(CalendarServiceErrorCode.DUPLICATE_ITEM,
                    item.getName());
        }
    }
    
    /**
     * Fills in only what is missing. The uid is generated, the name defaults to the uid, and the
     * iCal uid defaults to the uid and is copied onto any event stamp so both agree.
     */
    protected void setBaseItemProps(Item item) {
        if (item.getUid() == null) {
            item.setUid(_idGenerator.nextIdentifier().toString());
        }

        if (item.getName() == null) {
            item.setName(item.getUid());
        }

        if (item instanceof ICalendarItem) {
            ICalendarItem ical = ((ICalendarItem) item);
            if (ical.getIcalUid() == null) {
                ical.setIcalUid(item.getUid());

                EventStamp es = HibEventStamp.getStamp(ical);
                if (es != null) {
                    es.setIcalUid(ical.getIcalUid());
                }
            }

        }

        // A ticket's owner defaults to the item's owner, its key is generated and its timeout
        // defaults to "Infinite". Its created time is always reset to now.
        for (Ticket ticket : item.getTickets()) {
            // set owner first - if not set
            if (ticket.getOwnerId() == null) {
                ticket.setOwnerId(item.getOwner());
            }

            // create key if it doesn't exist
            if (ticket.getKey() == null) {
                ticket.setKey(_ticketKeyGenerator.nextIdentifier().toString());
            }

            if (ticket.getTimeout() == null) {
                ticket.setTimeout("Infinite");
            }

            ticket.setCreated(_systemTimeService.getCurrentUtcDateTime());
        }
    }
    
    /**
     * Validates an item based on an item's UID. An item's UID must not be
     * in use by another item.
     * 
     */
    protected void validateUid(Item item) {
        String itemUid = item.getUid();
        // A null uid skips the check, and setBaseItemProps generates one later. Any stored item
        // with this uid throws UID_IN_USE, including the same item, so this suits new items only.
        if (itemUid != null) {
              Item persistentItem = _calendarDao.findItemByUid(itemUid);
              
              if(persistentItem != null) {
                  throw new CalendarServiceException(CalendarServiceErrorCode.UID_IN_USE, itemUid);
              }
        }
    }
    
    protected Ticket getTicketRecursive(Item item, String key) {
        if (item != null) {
            for (Ticket ticket : item.getTickets()) {
                if (ticket.getKey().equals(key)) {
                    return ticket;
                }
            }

            for (Item parent : item.getParents()) {
                Ticket ticket = getTicketRecursive(parent, key);
                if (ticket != null) {
                    return ticket;
                }
            }
        }

        return null;
    }
    
    protected void removeItemInternal(Item item) {
        Validate.notNull(item, "item cannot be null");

        // Deletes without touching parents or modifications.
        _calendarDao.remove((HibItem) item);
    }
}
