/*
 * Reads, counts and deletes the links between tickets and calendar appointments with named
 * queries. They are keyed either by appointment or by item, meaning definition id plus ticket id.
 * Paged finders pass firstResult and maxResults through to the base DAO, and the count methods
 * return the single Long each count query yields. None of the methods checks its arguments for
 * null before querying.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.domain.business.calendar.model.hibernate.TicketLink;

import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * DefaultTicketLinkDao class. The interface's tenantId is the item's definition id; getByTicketAndAppointment
 * takes the appointment id first, as its caller passes it. Lists come newest link first.
 * 
 */
@Repository
public class DefaultTicketLinkDao extends DefaultBaseDao<TicketLink> implements TicketLinkDao {

    /** Constructor. */
    public DefaultTicketLinkDao() {
        super(TicketLink.class);
    }

    @Override
    public List<TicketLink> findByAppointment(Long appointmentToFindByPrimaryKey, int firstResult, int maxResults) {
        // Paging is passed straight through: firstResult 20 with maxResults 10 asks for the 21st
        // to 30th links of the appointment.
        return executeNamedQueryWithLimits(TicketLink.FIND_BY_APPOINTMENT,
                Arrays.asList(new QueryParameter("appointmentId", appointmentToFindByPrimaryKey)), firstResult, maxResults);
    }

    @Override
    public List<TicketLink> findOriginalByAppointment(Long appointmentToFindByPrimaryKey, int firstResult, int maxResults) {
        // Same appointment key and paging as findByAppointment, but over the
        // FIND_ORIGINAL_BY_APPOINTMENT query, which countOriginalByAppointment counts.
        return executeNamedQueryWithLimits(TicketLink.FIND_ORIGINAL_BY_APPOINTMENT,
                Arrays.asList(new QueryParameter("appointmentId", appointmentToFindByPrimaryKey)), firstResult, maxResults);
    }

    @Override
    public void deleteLinkedToAppointment(Long appointmentToDeleteForPrimaryKey) {
        // Runs one update named query for the appointment rather than loading TicketLink entities
        // here.
        executeNamedQueryUpdate(TicketLink.DELETE_LINKED_TO_APPOINTMENT, new QueryParameter("appointmentId",
                appointmentToDeleteForPrimaryKey));
    }

    @Override
    public Long countByAppointment(Long appointmentToCountForPrimaryKey) {
        return executeSingleResultNamedQuery(TicketLink.COUNT_BY_APPOINTMENT, new QueryParameter("appointmentId",
                appointmentToCountForPrimaryKey));
    }

    @Override
    public TicketLink getByTicketAndAppointment(Long appointmentId, Long itemDefinitionId, Long ticketId) {
        // The parameters are bound by name, so their order in this list does not matter. First
        // result 0 and max 1 fetch at most one link, and an empty result gives null.
        List<TicketLink> links = executeNamedQueryWithLimits(TicketLink.GET_BY_ITEM_AND_APPOINTMENT, Arrays.asList(
                new QueryParameter("itemDefinitionId", itemDefinitionId), new QueryParameter("ticketId", ticketId),
                new QueryParameter("appointmentId", appointmentId)), 0, 1);
        return links.isEmpty() ? null : links.get(0);
    }

    @Override
    public Long countByItem(Long tenantId, Long dynamicItemKey) {
        // Counts the item's links with the same two bindings that findByItem uses.
        return executeSingleResultNamedQuery(TicketLink.COUNT_BY_ITEM, new QueryParameter("itemDefinitionId", tenantId),
                new QueryParameter("ticketId", dynamicItemKey));
    }

    @Override
    public Long countOriginalByAppointment(Long appointmentToCountForPrimaryKey) {
        return executeSingleResultNamedQuery(TicketLink.COUNT_ORIGINAL_BY_APPOINTMENT, new QueryParameter(
                "appointmentId", appointmentToCountForPrimaryKey));
    }

    @Override
    public List<TicketLink> findByItemWithFields(Long tenantId, Long dynamicItemKey) {
        // Loads the item's links with their fields in one unpaged query, unlike findByItem.
        return executeNamedQuery(TicketLink.FIND_BY_ITEM_WITH_FIELDS, Arrays.asList(new QueryParameter("itemDefinitionId", tenantId),
                new QueryParameter("ticketId", dynamicItemKey)));
    }

    @Override
    public List<TicketLink> findByAppointmentWithFields(Long appointmentToFindByPrimaryKey) {
        return executeNamedQuery(TicketLink.FIND_BY_APPOINTMENT_WITH_FIELDS, new QueryParameter("appointmentId",
                appointmentToFindByPrimaryKey));
    }

    @Override
    public List<TicketLink> findByItem(Long tenantId, Long dynamicItemKey, int firstResult, int maxResults) {
        return executeNamedQueryWithLimits(TicketLink.FIND_BY_ITEM, Arrays.asList(new QueryParameter("itemDefinitionId", tenantId),
                new QueryParameter("ticketId", dynamicItemKey)), firstResult, maxResults);
    }

    @Override
    public List<Long> findDefinitionIdsByAppointmentId(Long appointmentToFindByPrimaryKey) {
        // The query selects definition ids rather than entities, so the list holds Long values,
        // one per row the query returns.
        return executeNamedQuery(TicketLink.FIND_DEFINITION_IDS_BY_APPOINTMENT_ID, Arrays.asList(new QueryParameter(
                "appointmentId", appointmentToFindByPrimaryKey)));
    }

    @Override
    public void removeLinkToField(Long fieldId) {
        // Like deleteLinkedToAppointment, this runs one update query covering every link to the
        // field.
        executeNamedQueryUpdate(TicketLink.REMOVE_LINK_TO_FIELD, new QueryParameter("fieldId", fieldId));
    }
}
