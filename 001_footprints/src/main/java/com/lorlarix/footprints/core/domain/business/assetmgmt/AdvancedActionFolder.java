/*
 * Models a folder in a tree of advanced actions: each folder holds its own actions and its child
 * folders, and can flatten the whole subtree into one list. Getters return the stored lists
 * themselves, so edits made through them change the folder. Equality, hashing and toString follow
 * the inherited object id and name.
 */
package com.lorlarix.footprints.core.domain.business.assetmgmt;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class AdvancedActionFolder extends AdvancedActionsAttribute
{
    private static final long serialVersionUID = 5933330166288718234L;
    
    
    private List<AdvancedAction> _advancedActions = new ArrayList<AdvancedAction>();

    private List<AdvancedActionFolder> _advancedActionFolders = new ArrayList<AdvancedActionFolder>();
    
    
    
    public List<AdvancedActionFolder> getAdvancedActionFolders()
    {
        return _advancedActionFolders;
    }


    public void setAdvancedActionFolders(List<AdvancedActionFolder> advancedActionFolders)
    {
        _advancedActionFolders = advancedActionFolders;
    }


    public List<AdvancedAction> getAdvancedActions()
    {
        return _advancedActions;
    }
    
    public void setAdvanceActions(List<AdvancedAction> advancedActions)
    {
        _advancedActions = advancedActions;
    }
    
    /**
     * Walks depth first over the child folders. A child with subfolders contributes its whole
     * recursive result, and a child without subfolders contributes its own actions. This folder's
     * actions come last. For example, a root holding [R1], with child A holding [A1] plus
     * subfolder B holding [B1], and child C holding [C1], gives [B1, A1, C1, R1]. Duplicates are
     * kept, and a folder that is its own descendant recurses without end.
     */
    public List<AdvancedAction> getAllChildAdvancedActions()
    {
        List<AdvancedAction> advancedActions = Lists.newArrayList(); 
        
        List<AdvancedActionFolder> advancedActionFolders = getAdvancedActionFolders();
        
        for (AdvancedActionFolder advancedActionFolder : advancedActionFolders)
        {
            if (!advancedActionFolder.getAdvancedActionFolders().isEmpty())
            {
                advancedActions.addAll(advancedActionFolder.getAllChildAdvancedActions());
            }
            else
            {
                for (AdvancedAction advancedAction : advancedActionFolder.getAdvancedActions())
                {
                    advancedActions.add(advancedAction);
                }
            }
        }
        
        List<AdvancedAction> advancedActionsWithoutParentFolder = getAdvancedActions();
        
        // A null or empty own list adds nothing. This is the only null check, so a null folder
        // list, or a null action list on a child without subfolders, throws NullPointerException.
        if (advancedActionsWithoutParentFolder != null && !advancedActionsWithoutParentFolder.isEmpty())
        {
            advancedActions.addAll(advancedActionsWithoutParentFolder);
        }
               
        return advancedActions;
    }


    @Override
    public int hashCode()
    {
        return new HashCodeBuilder().append(getObjectId()).toHashCode();
    }



    @Override
    public boolean equals(Object obj)
    {
        return this == obj || obj instanceof AdvancedActionFolder && equals((AdvancedActionFolder) obj);
    }

    private boolean equals(AdvancedActionFolder object)
    {
        return new EqualsBuilder().append(getObjectId(), object.getObjectId()).isEquals();
    }
    
    
    @Override
    public String toString()
    {
        return getObjectName();
    }
}
