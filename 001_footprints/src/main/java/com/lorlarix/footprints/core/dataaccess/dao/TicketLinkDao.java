package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.business.calendar.model.hibernate.TicketLink;

import java.util.List;

public interface TicketLinkDao extends BaseDao<TicketLink> {

    /**
     * Paged with firstResult and maxResults; countByAppointment gives the total for sizing pages.
     */
    List<TicketLink> findByAppointment(
            Long appointmentToFindByPrimaryKey,
            int firstResult,
            int maxResults);

    /**
     * Paged counterpart of countOriginalByAppointment.
     */
    List<TicketLink> findOriginalByAppointment(
            Long appointmentToFindByPrimaryKey,
            int firstResult,
            int maxResults);

    void deleteLinkedToAppointment(Long appointmentToDeleteForPrimaryKey);

    Long countByAppointment(Long appointmentToCountForPrimaryKey);

    TicketLink getByTicketAndAppointment(
            Long tenantId,
            Long passedTicketPk,
            Long passedAppointmentPk);

    Long countByItem(Long tenantId, Long dynamicItemKey);

    Long countOriginalByAppointment(Long appointmentToCountForPrimaryKey);

    /**
     * Takes the item key before the tenant id, the reverse of countByItem.
     */
    List<TicketLink> findByItemWithFields(Long dynamicItemKey, Long tenantId);

    List<TicketLink> findByAppointmentWithFields(Long appointmentToFindByPrimaryKey);

    List<TicketLink> findByItem(Long dynamicItemKey, Long tenantId, int firstResult, int maxResults);

    List<Long> findDefinitionIdsByAppointmentId(Long appointmentToFindByPrimaryKey);

    void removeLinkToField(Long fieldId);
}
