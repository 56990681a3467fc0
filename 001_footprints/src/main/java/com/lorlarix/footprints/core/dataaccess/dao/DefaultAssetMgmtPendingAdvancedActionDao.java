/*
 * Reads and deletes the pending advanced actions of an asset management item through the entity's
 * named queries, binding the definition and dynamic item ids as named parameters.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetMgmtPendingAdvancedAction;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * DefaultAssetMgmtPendingAdvancedActionDao class.
 * 
 */
@Repository
public class DefaultAssetMgmtPendingAdvancedActionDao extends DefaultBaseDao<AssetMgmtPendingAdvancedAction> implements
        AssetMgmtPendingAdvancedActionDao {

    /** Constructor. */
    public DefaultAssetMgmtPendingAdvancedActionDao() {
        // The entity class tells the base DAO which mapped type its generic helpers work on.
        super(AssetMgmtPendingAdvancedAction.class);
    }

    @Override
    public List<AssetMgmtPendingAdvancedAction> findAdvancedActionByDefinitionIdAndDynamicItemId(final long definitionId,
            final long dynamicItemId) {
        // Both ids are bound, so only actions of this item under this definition are returned.
        return executeNamedQuery(AssetMgmtPendingAdvancedAction.FIND_PENDING_ADVANCED_ACTION_BY_DEFINITION_AND_DYNAMIC_ITEM,
                new QueryParameter("definitionId", definitionId), new QueryParameter("dynamicItemId", dynamicItemId));
    }

    @Override
    public void deleteAdvancedActionByDynamicItemId(final long dynamicItemId) {
        // Only the dynamic item id is bound, so the update query removes the item's pending
        // actions whatever their definition.
        executeNamedQueryUpdate(AssetMgmtPendingAdvancedAction.DELETE_PENDING_ADVANCED_ACTION_BY_DYNAMIC_ITEM,
                new QueryParameter("dynamicItemId", dynamicItemId));
    }
}
