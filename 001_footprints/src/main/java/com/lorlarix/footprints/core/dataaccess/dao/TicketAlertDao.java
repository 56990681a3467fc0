/*
 * Ticket alert persistence on top of the shared BaseDao contract, adding lookups by user, by a
 * list of ids, and by definition version and item.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.core.TicketAlert;

import java.util.List;

public interface TicketAlertDao extends BaseDao<TicketAlert> {

    List<TicketAlert> findNotSentTicketAlertsByUserId(Long passedUserId);

    List<TicketAlert> findByIds(List<Long> ids);

    List<TicketAlert> findByDefinitionVersionAndItemId(Long definitionVersionId, Long itemId);
}
