/*
 * Domain object that links four Long ids (definition, dynamic item, advanced action and asset)
 * under its own Long id, which getId exposes for DomainObject.
 */
package com.lorlarix.footprints.core.domain.business.assetmgmt;

import com.lorlarix.footprints.core.domain.DomainObject;

public class AssetMgmtPendingAdvancedAction implements DomainObject
{
    private static final long serialVersionUID = -5936171562723104041L;

    /**
     * These keys pair the simple class name with a query name, so callers can refer to the
     * find-by-definition-and-item query and the delete-by-item query through constants.
     */
    public static final String FIND_PENDING_ADVANCED_ACTION_BY_DEFINITION_AND_DYNAMIC_ITEM =
        "AssetMgmtPendingAdvancedAction.findPendingAdvancedActionByDefinitionAndDynamicItem";

    public static final String DELETE_PENDING_ADVANCED_ACTION_BY_DYNAMIC_ITEM =
        "AssetMgmtPendingAdvancedAction.deletePendingAdvancedActionByDynamicItem";

    /**
     * Boxed and null until set. With no equals or hashCode override, two instances with the same
     * id are still different objects to collections.
     */
    private Long _id;

    private Long _definitionId;

    private Long _dynamicItemId;

    private Long _advancedActionId;

    private Long _assetId;

    @Override
    public Long getId()
    {
        return _id;
    }

    public void setId(Long id)
    {
        _id = id;
    }

    public Long getDefinitionId()
    {
        return _definitionId;
    }

    public void setDefinitionId(Long definitionId)
    {
        _definitionId = definitionId;
    }

    public Long getDynamicItemId()
    {
        return _dynamicItemId;
    }

    public void setDynamicItemId(Long dynamicItemId)
    {
        _dynamicItemId = dynamicItemId;
    }

    public Long getAdvancedActionId()
    {
        return _advancedActionId;
    }

    public void setAdvancedActionId(Long advancedActionId)
    {
        _advancedActionId = advancedActionId;
    }

    public Long getAssetId()
    {
        return _assetId;
    }

    public void setAssetId(Long assetId)
    {
        _assetId = assetId;
    }

}
