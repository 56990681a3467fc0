/*
 * Lists the workspace items that analytics reports can target, built from cached active item
 * definition versions. Every list is filtered to definitions whose container the current user is
 * assigned to and that the user may view; the general list also excludes the "asset" item
 * definition, and a second list keeps only the "TICKET" subtype. Each definition becomes a
 * WorkspaceItem whose id is the definition id and whose external name joins container and item
 * names. Like the other analytics services, the instance registers itself in ServiceProvider at
 * construction, before its helper is injected.
 */
package com.lorlarix.footprints.business.analytics.impl;

import com.lorlarix.footprints.analytics.AnalyticsSystemDefinitionService;
import com.lorlarix.footprints.analytics.pojo.WorkspaceItem;
import com.lorlarix.footprints.analytics.provider.ServiceProvider;
import com.lorlarix.footprints.business.analytics.impl.helper.AnalyticsServicesHelper;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionSubtype;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.security.SecurityUtils;
import com.lorlarix.footprints.core.security.permission.ItemPermission;
import com.lorlarix.footprints.core.usermanagement.UserUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DefaultAnalyticsSystemDefinitionService implements AnalyticsSystemDefinitionService
{
    /**
     * Joins the container and item external names in createWorkspaceItem.
     */
    private final static String WORKSPACE_ITEM_SEPARATOR     = ".";
    private final static String TICKET_SUBTYPE               = "TICKET";
    /**
     * Compared with the definition's internal name, not its external name, to keep asset items out
     * of getAllWorkspaceItems.
     */
    private final static String ASSET_ITEM_DEFINITION_NAME   = "asset";
    
    @Autowired
    private AnalyticsServicesHelper _servicesHelper;
    
    public DefaultAnalyticsSystemDefinitionService() 
    {
        ServiceProvider.getInstance().setSystemDefinition( this );
    }
    
    /**
     * Expects a definition id, the same value createWorkspaceItem stores as the item id. Both null
     * and 0 return null without a cache lookup.
     */
    public WorkspaceItem getWorkspaceItemById(Long id) 
    {
        if(id == null || id == 0) 
        {
            return null;
        }
        // The cached version is cast to ItemDefinitionVersion, so the id must belong to an item
        // definition or the cast fails. A null result passes through createWorkspaceItem as null.
        ItemDefinitionVersion systemItem = (ItemDefinitionVersion) _servicesHelper
                        .getActiveDefinitionVersionByDefinitionIdFromCache( id );
        
        return createWorkspaceItem(systemItem);
    }

    @Override
    public List<WorkspaceItem> getAllWorkspaceItems()
    {
        List<WorkspaceItem> workspaceItems = new ArrayList<WorkspaceItem>();
        // The -1 arguments are passed to the helper as they stand.
        List<DefinitionVersion> systemItems = _servicesHelper.findActiveDefinitionVersionsByTypeFromCache(
                        DefinitionType.ITEM, -1, -1 );
        for( DefinitionVersion systemItem : systemItems )
        {
            ContainerDefinitionVersion containerDefinitionVersion = ( (ItemDefinitionVersion) systemItem ).getContainerDefinitionVersion();
            // All three conditions must hold, and they are checked in order: the user is assigned
            // to the container, the definition is not "asset", and the user has VIEWING permission
            // on the item definition.
            if( UserUtils.isCurrentUserAssignedToContainer( containerDefinitionVersion.getDefinition().getId() )
            && !ASSET_ITEM_DEFINITION_NAME.equals( systemItem.getDefinition().getName() )
            && SecurityUtils.hasItemDefinitionPermission( ItemPermission.VIEWING, (ItemDefinitionVersion) systemItem ) )
            {
                workspaceItems.add ( createWorkspaceItem( (ItemDefinitionVersion) systemItem ) );
            }
        }
        return workspaceItems;
    }
    
    @Override
    public List<WorkspaceItem> getAllTicketWorkspaceItems()
    {
        List<WorkspaceItem> workspaceItems = new ArrayList<WorkspaceItem>();
        // The subtype is looked up by name on every call before the cached definitions are
        // filtered by it.
        DefinitionSubtype subtype = _servicesHelper.getContainerService().getDefinitionSubtypeByName( TICKET_SUBTYPE );
        List<DefinitionVersion> systemItems = _servicesHelper.findActiveDefinitionVersionsByTypeAndSubTypeFromCache(
                                                                                                   DefinitionType.ITEM,
                                                                                                   subtype, -1, -1 );
        for(DefinitionVersion systemItem : systemItems ) 
        {
            ContainerDefinitionVersion containerDefinitionVersion = ( (ItemDefinitionVersion) systemItem ).getContainerDefinitionVersion();

            // The same assignment and VIEWING checks as getAllWorkspaceItems apply here, but
            // without the asset exclusion.
            if( UserUtils.isCurrentUserAssignedToContainer( containerDefinitionVersion.getDefinition().getId() )
            && SecurityUtils.hasItemDefinitionPermission( ItemPermission.VIEWING, (ItemDefinitionVersion) systemItem ) )
            {
                workspaceItems.add( createWorkspaceItem( (ItemDefinitionVersion) systemItem ) );
            }
        }
        
        return workspaceItems;
    }
    
    private WorkspaceItem createWorkspaceItem(ItemDefinitionVersion systemItem) {
        
        if(systemItem == null) 
        {
            return null;
        }
        
        WorkspaceItem item = new WorkspaceItem();
        // Uses the definition id, not the version id, so the item stays stable across definition
        // versions.
        item.setId(systemItem.getDefinition().getId() );
        // Example: container external name "Service Desk" and item external name "Incident" give
        // "Service Desk.Incident", while itemName keeps only "Incident".
        String externalName = systemItem.getContainerDefinitionVersion().getExternalName()
                        + WORKSPACE_ITEM_SEPARATOR
                        + systemItem.getExternalName();
        
        item.setExternalName(externalName);
        item.setItemName( systemItem.getExternalName() );
        return item;
    }
}
