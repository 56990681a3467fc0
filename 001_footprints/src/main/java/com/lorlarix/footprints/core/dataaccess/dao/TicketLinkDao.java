/*
 * Ticket link persistence on top of BaseDao, queried mainly by appointment or by item. List
 * queries take firstResult and maxResults bounds, and separate count methods sit beside them.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.business.calendar.model.hibernate.TicketLink;

import java.util.List;

public interface TicketLinkDao extends BaseDao<TicketLink> {

    List<TicketLink> findByAppointment(
            Long appointmentToFindByPrimaryKey,
            int firstResult,
            int maxResults);

    List<TicketLink> findOriginalByAppointment(
            Long appointmentToFindByPrimaryKey,
            int firstResult,
            int maxResults);

    /**
     * Takes an appointment key and drops that appointment's links, whereas removeLinkToField takes
     * a field id instead.
     */
    void deleteLinkedToAppointment(Long appointmentToDeleteForPrimaryKey);

    Long countByAppointment(Long appointmentToCountForPrimaryKey);

    TicketLink getByTicketAndAppointment(
            Long tenantId,
            Long passedTicketPk,
            Long passedAppointmentPk);

    /**
     * Takes the tenant id before the item key, the same order used by findByItem and
     * findByItemWithFields.
     */
    Long countByItem(Long tenantId, Long dynamicItemKey);

    Long countOriginalByAppointment(Long appointmentToCountForPrimaryKey);

    /**
     * As countByItem, tenantId is the item's definition id (the callers pass it first).
     */
    List<TicketLink> findByItemWithFields(Long tenantId, Long dynamicItemKey);

    List<TicketLink> findByAppointmentWithFields(Long appointmentToFindByPrimaryKey);

    List<TicketLink> findByItem(Long tenantId, Long dynamicItemKey, int firstResult, int maxResults);

    List<Long> findDefinitionIdsByAppointmentId(Long appointmentToFindByPrimaryKey);

    void removeLinkToField(Long fieldId);
}
