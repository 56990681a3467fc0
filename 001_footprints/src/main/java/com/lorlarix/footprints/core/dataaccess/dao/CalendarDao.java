package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.business.calendar.model.HomeCollectionItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.Item;
import com.lorlarix.footprints.core.domain.business.calendar.model.ScheduleCollectionItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.Ticket;
import com.lorlarix.footprints.core.domain.business.calendar.model.WorkspaceCollectionItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.hibernate.HibItem;

import java.util.List;

import org.joda.time.DateTime;

/**
 * Provides data access to Calendar model.
 * <p>
 * The calendar model consists of hierarchical collection of items. There are two types of items:
 * collections and regular items. The collection is an item that can have children (other items).
 * Regular item can only be a child of collection.
 * <p>
 * <p>
 * The DAO provides methods for retrieving the items either by ID or by parent ID
 */
public interface CalendarDao extends BaseDao<HibItem> {

    /**
     * Retrieves the item by its UID.
     * <p>
     * UID is a string that comes from iCalendar specification and can be used to identify particular item.
     * Every item has either UID or calendar item name. UID (if present) uniquely identifies the item and
     * can be used as its name.
     *
     * @param uid
     *            -non-null unique identifier
     *
     * @return
     *         Calendar Item or null if not found
     */
    Item findItemByUid(String uid);

    /**
     * Retrieves the item that is associated with the user.
     *
     * @param
     *            userId -non-null user identifier
     *
     * @return
     *         User's calendar item or null.
     *
     */
    WorkspaceCollectionItem getWorkspaceCollection(Long userId);

    /**
     * This method returns the Ticket associated with the item if it exists.
     *
     * @param ticketNumber
     *            -non-null ticket number
     *
     * @return
     *         the ticket associated with the item or null if not found
     */
    Ticket findTicket(String ticketNumber);

    /*
     * Return root entries only for these owners
     */
    List<HibItem> findWorkspaceCollectionByOwnerIds(List<Long> ownerIds);
   
    /**
     * Returns the user's root item as a HomeCollectionItem.
     */
    HomeCollectionItem findUserRootItem(Long userId);

    /**
     * Paged; firstResult and maxResults select the window of linked items under the parent.
     */
    List<HibItem> findByTicketLink(Long containerId, Long parentItemId, int firstResult, int maxResults);

    List<ScheduleCollectionItem> findScheduleCollectionItemByParentId(Long itemId);

    /**
     * Deletes only children of parentId, limited to those before deleteBefore.
     */
    void deleteChildren (DateTime deleteBefore, Long parentId);
    /**
     * Returns ids only, for schedule collections matched on display name under one parent.
     */
    List<Long> findScheduleCollectionIdsByDisplayNameAndParent (String displayName, Long parent);

    /**
     * Both lookups take a parent and an iCal UID but resolve different item kinds, and they return
     * ids rather than items.
     */
    Long getNoteItemIdByParentIdAndIcalUid (Long parentId, String iCalUid);

    Long getICalendarItemIdByParentIdAndIcalUid (Long parentId, String iCalUid);
    
    /**
     * Note the order: name comes first and parentId second, unlike the lookups above.
     */
    List<Long> findIdsByParentIdAndName(String name,Long parentId, int firstResult, int maxResults);


    /**
     * Root items are looked up by owner; other items by their parent item. In both cases the name
     * is matched within that scope.
     */
    Item findRootItemByOwnerAndName (Long ownerId, String name);
    Item findItemByParentAndName (Item parent, String name);
}
