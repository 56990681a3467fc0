/*
 * Repository for ItemUsefulnessSummary rows that adds one look-up keyed by both a definition id
 * and an item id, run as a single-result named query of DefaultBaseDao.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.domain.core.ItemUsefulnessSummary;

import org.springframework.stereotype.Repository;

/**
 * Default implementation of {@link ItemUsefulnessSummaryDao}.
 */
@Repository("itemUsefulnessSummaryDao")
public class DefaultItemUsefulnessSummaryDao extends DefaultBaseDao<ItemUsefulnessSummary> implements ItemUsefulnessSummaryDao {

    public DefaultItemUsefulnessSummaryDao() {
        super(ItemUsefulnessSummary.class);
    }

    @Override
    public ItemUsefulnessSummary getUsefulnessSummaryEntry(long definitionId, long itemId) {
        // Binds definitionId and itemId under those exact names, which the named query
        // ItemUsefulnessSummary.getByDefinitionIdAndItemId must declare.
        return executeSingleResultNamedQuery("ItemUsefulnessSummary.getByDefinitionIdAndItemId", new QueryParameter(
                "definitionId", definitionId), new QueryParameter("itemId", itemId));
    }
}
