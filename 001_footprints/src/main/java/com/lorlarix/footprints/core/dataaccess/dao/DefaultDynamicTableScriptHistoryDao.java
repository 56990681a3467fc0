/*
 * Fetches table script history rows for an item definition, either all of them or only those of
 * one table script, through named queries on the inherited base DAO.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.domain.DynamicTableScriptHistory;

import java.util.List;

import org.apache.commons.lang3.Validate;
import org.springframework.stereotype.Repository;

/**
 * Runs of the item-level table scripts, per item definition.
 */
@Repository
public class DefaultDynamicTableScriptHistoryDao extends DefaultBaseDao<DynamicTableScriptHistory> implements
        DynamicTableScriptHistoryDao {

    /** Constructor. */
    public DefaultDynamicTableScriptHistoryDao() {
        super(DynamicTableScriptHistory.class);
    }

    @Override
    public List<DynamicTableScriptHistory> findByItemDefinitionId(Long itemDefinitionId) {
        // Rejects a null id with NullPointerException before querying.
        Validate.notNull(itemDefinitionId);
        return executeNamedQuery(DynamicTableScriptHistory.FIND_BY_ITEM_DEFINITION_ID, new QueryParameter(
                "itemDefinitionId", itemDefinitionId));
    }

    @Override
    public List<DynamicTableScriptHistory> findByDynamicTableScriptId(Long dynamicTableScriptId, Long itemDefinitionId) {
        // Both ids are required; the script id narrows the results to one script within the
        // definition.
        Validate.notNull(dynamicTableScriptId);
        Validate.notNull(itemDefinitionId);
        return executeNamedQuery(DynamicTableScriptHistory.FIND_BY_DYNAMIC_TABLE_SCRIPT_ID, new QueryParameter(
                "dynamicTableScriptId", dynamicTableScriptId), new QueryParameter("itemDefinitionId", itemDefinitionId));
    }
}
