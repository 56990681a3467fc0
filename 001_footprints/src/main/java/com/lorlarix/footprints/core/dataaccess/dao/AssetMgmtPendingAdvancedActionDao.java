/*
 * Adds to BaseDao a lookup of pending advanced actions by definition id and dynamic item id, and a
 * bulk delete by dynamic item id.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetMgmtPendingAdvancedAction;

import java.util.List;

public interface AssetMgmtPendingAdvancedActionDao extends BaseDao<AssetMgmtPendingAdvancedAction> {

    List<AssetMgmtPendingAdvancedAction> findAdvancedActionByDefinitionIdAndDynamicItemId( final long definitionId, final long dynamicItemId );

    void deleteAdvancedActionByDynamicItemId ( final long dynamicItemId );
}
