/*
 * Reads ticket alerts through named queries: the not-sent alerts of one user, alerts by a list of
 * ids, and the alerts of one item under one definition version.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.domain.core.TicketAlert;

import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.stereotype.Repository;

/**
 * Default implementation of {@link TicketAlertDao}. An alert is not sent to a user until an Alert
 * marks it read by them.
 */
@Repository("ticketAlertDao")
public class DefaultTicketAlertDao extends DefaultBaseDao<TicketAlert> implements TicketAlertDao {

    public DefaultTicketAlertDao() {
        // Binds the base DAO to TicketAlert so its generic operations and named queries work on
        // that entity.
        super(TicketAlert.class);
    }

    @Override
    public List<TicketAlert> findNotSentTicketAlertsByUserId(Long passedUserId) {
        Validate.notNull(passedUserId);
        return executeNamedQuery(TicketAlert.FIND_NOT_SENT_TICKET_ALERTS_QUERY, new QueryParameter("userId",
                passedUserId));
    }

    @Override
    public List<TicketAlert> findByIds(List<Long> ids) {
        // A null or empty id list returns an immutable empty list, and no query runs.
        if (CollectionUtils.isEmpty(ids)) {
            return Collections.emptyList();
        }
        return executeNamedQuery(TicketAlert.FIND_BY_IDS_QUERY, new QueryParameter("ids", ids));
    }

    @Override
    public List<TicketAlert> findByDefinitionVersionAndItemId(Long definitionVersionId, Long itemId) {
        Validate.notNull(definitionVersionId);
        // Both keys must be present; a null in either throws a NullPointerException before the
        // query.
        Validate.notNull(itemId);
        return executeNamedQuery(TicketAlert.FIND_BY_DEFN_VER_AND_ITEM_QUERY, new QueryParameter(
                "definitionVersionId", definitionVersionId), new QueryParameter("itemId", itemId));
    }
}
