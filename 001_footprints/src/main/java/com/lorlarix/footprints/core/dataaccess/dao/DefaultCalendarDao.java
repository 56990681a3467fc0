/*
 * Spring repository bean over HibItem that looks up calendar items, collections and tickets by
 * uid, owner, parent, name or ticket link. Single-result lookups rely on generic inference, so the
 * declared return type (Item, Ticket, Long and so on) is what the result is cast to. Most methods
 * reject null arguments with Validate before binding named parameters. The two root and
 * parent-name lookups do not validate and return the first row of a list query, or null.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.dataaccess.QueryExecutionCriteria;
import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.domain.DomainObject;
import com.lorlarix.footprints.core.domain.business.calendar.model.HomeCollectionItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.Item;
import com.lorlarix.footprints.core.domain.business.calendar.model.ScheduleCollectionItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.Ticket;
import com.lorlarix.footprints.core.domain.business.calendar.model.WorkspaceCollectionItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.hibernate.HibItem;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.Validate;
import org.joda.time.DateTime;
import org.springframework.stereotype.Repository;

/**
 * DefaultCalendarDao class.
 * 
 */
@Repository("calendarDao")
public class DefaultCalendarDao extends DefaultBaseDao<HibItem> implements CalendarDao {

    /** Constructor. */
    public DefaultCalendarDao() {
        // HibItem.class is what inherited findById retrieves.
        super(HibItem.class);
    }

    @Override
    public Item findItemByUid(String uid) {
        Validate.notNull(uid);
        // The unique result is cast to Item through inference of the helper's generic return type.
        return executeSingleResultNamedQuery("HibItem.getByUid", new QueryParameter("uid", uid));
    }

    @Override
    public WorkspaceCollectionItem getWorkspaceCollection(Long ownerId) {
        Validate.notNull(ownerId);
        // Parameter names differ in case between queries ("ownerid" here, "ownerId" below), and
        // each must match its named query exactly.
        return executeSingleResultNamedQuery("WorkspaceCollectionItem.getByOwnerId",
                new QueryParameter("ownerid", ownerId));
    }

    @Override
    public Ticket findTicket(String key) {
        Validate.notNull(key, "key cannot be null");
        return executeSingleResultNamedQuery("HibTicket.getByKey", new QueryParameter("key", key));
    }

    @Override
    public List<HibItem> findWorkspaceCollectionByOwnerIds(List<Long> ownerIds) {
        // notEmpty rejects both a null list and an empty list. The whole list is bound as one
        // collection-valued parameter.
        Validate.notEmpty(ownerIds);
        return executeNamedQuery("WorkspaceCollectionItem.findByDefinitionId", new QueryParameter(
                "ownerids", ownerIds));
    }

    @Override
    public List<Long> findIdsByParentIdAndName(String itemName, Long parentId, int offset, int limit) {
        Validate.notNull(itemName);
        Validate.notNull(parentId);
        // Arrays.asList over the array gives a fixed-size list, which is enough since the criteria
        // only reads it.
        List<QueryParameter> params = Arrays.asList(new QueryParameter[] {
            new QueryParameter("name", itemName), new QueryParameter("parentid", parentId)
        });

        // The ForObject variant lets the result be typed as a list of Long ids rather than
        // entities.
        return executeNamedQueryForObjectWithLimits("HibItem.findIdByParentIdAndName", params, offset, limit);
    }

    @Override
    public HomeCollectionItem findUserRootItem(Long userId) {
        Validate.notNull(userId);
        return executeSingleResultNamedQuery("HibHomeCollectionItem.getByOwnerId",
                new QueryParameter("ownerId", userId));
    }

    @Override
    public List<HibItem> findByTicketLink(Long itemDefinitionId, Long ticketId, int offset, int limit) {
        Validate.notNull(itemDefinitionId);
        Validate.notNull(ticketId);

        List<QueryParameter> parameters = Arrays.asList(new QueryParameter[] {
            new QueryParameter("itemDefinitionId", itemDefinitionId),
            new QueryParameter("ticketId", ticketId),
        });

        // Uses the entity-typed paged variant, so the results are typed as HibItem.
        return executeNamedQueryWithLimits("HibNoteItem.findByTicketLink", parameters, offset, limit);
    }

    @Override
    public List<ScheduleCollectionItem> findScheduleCollectionItemByParentId(Long parentId) {
        Validate.notNull(parentId);

        // Built directly instead of through a helper, so read-only stays at the criteria default
        // and no paging is applied.
        QueryExecutionCriteria criteria = new QueryExecutionCriteria();
        criteria.addQueryParameter(new QueryParameter("parentId", parentId));

        return getDataAccessService().executeNamedQuery("ScheduleCollectionItem.findByParentId", criteria);
    }

    @Override
    public void deleteChildren(DateTime deleteDate, Long homeCollectionId) {
        Validate.notNull(deleteDate);
        Validate.notNull(homeCollectionId);

        // The Joda DateTime is converted to java.util.Date before binding. Both parameters are
        // passed as varargs to the update helper.
        executeNamedQueryUpdate("HibHomeCollectionItem.softDeleteAllChildren",
                new QueryParameter("deleteDate", deleteDate.toDate()), new QueryParameter("homeCollectionId",
                        homeCollectionId));
    }

    @Override
    public List<Long> findScheduleCollectionIdsByDisplayNameAndParent(String displayName, Long parentId) {
        Validate.notNull(displayName);
        Validate.notNull(parentId);

        List<QueryParameter> params = Arrays.asList(new QueryParameter[] {
            new QueryParameter("displayName", displayName), new QueryParameter("parentId", parentId)
        });

        // Passes -1 for offset and limit, as the unpaged form here.
        return executeNamedQueryForObjectWithLimits("ScheduleCollectionItem.findIdsByDisplayNameAndParentId",
                params, -1, -1);
    }

    @Override
    public Long getNoteItemIdByParentIdAndIcalUid(Long parentId, String icalUid) {
        Validate.notNull(parentId);
        Validate.notNull(icalUid);

        // Both lookups return the unique result inferred as a Long id.
        return executeSingleResultNamedQuery("HibNoteItem.getByParentIdAndIcalUid",
                new QueryParameter("parentid", parentId), new QueryParameter("icaluid", icalUid));
    }

    @Override
    public Long getICalendarItemIdByParentIdAndIcalUid(Long parentId, String icalUid) {
        Validate.notNull(parentId);
        Validate.notNull(icalUid);

        return executeSingleResultNamedQuery("HibICalendarItem.getByParentIdAndIcalUid",
                new QueryParameter("parentid", parentId), new QueryParameter("icaluid", icalUid));
    }

    @Override
    public Item findRootItemByOwnerAndName(Long userId, String name) {
        // No argument checks. All matching rows are loaded and only the first is returned, so
        // which one wins depends on the query's ordering. An empty result gives null.
        List<DomainObject> domainObjects = executeNamedQuery("HibItem.findRootByOwnerIdAndName",
                new QueryParameter("userId", userId), new QueryParameter("name", name));

        if (domainObjects.size() > 0) {
            return (Item) domainObjects.get(0);
        }
        return null;
    }

    @Override
    public Item findItemByParentAndName(Item parent, String name) {
        // parent.getId() is read before the query, so a null parent throws a NullPointerException.
        // As above, the first row wins and an empty result gives null.
        List<DomainObject> domainObjects = executeNamedQuery("HibItem.findByParentIdAndName",
                new QueryParameter("parentid", parent.getId()), new QueryParameter("name", name));

        if (domainObjects.size() > 0) {
            return (Item) domainObjects.get(0);
        }
        return null;
    }
}
