/*
 * Holds one advanced action's settings (a workflow flag, the modifying admin, modify time, notes
 * and a type string) on top of the inherited group data. Identity, hashing and display text come
 * from the inherited object id and name. Two instances with the same id are equal even when every
 * field set here differs, so they collapse to one entry in a hash set.
 */
package com.lorlarix.footprints.core.domain.business.assetmgmt;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class AdvancedAction extends AdvancedActionsAttribute
{
    private static final long serialVersionUID = -895880977570252985L;


    private boolean _requiresWorkflow;

    private String _modifyAdmin;

    /**
     * Kept as text exactly as set; nothing here parses or checks its format.
     */
    private String _modifyTime;            

    private String _notes;

    private String _advancedActionType;
    
    
    
    
    public boolean getRequiresWorkflow()
    {
        return _requiresWorkflow;
    }

    public void setRequiresWorkflow(boolean requiresWorkflow)
    {
        _requiresWorkflow = requiresWorkflow;
    }

    public String getModifyAdmin()
    {
        return _modifyAdmin;
    }

    public void setModifyAdmin(String modifyAdmin)
    {
        _modifyAdmin = modifyAdmin;
    }

    public String getModifyTime()
    {
        return _modifyTime;
    }

    public void setModifyTime(String modifyTime)
    {
        _modifyTime = modifyTime;
    }

    public String getNotes()
    {
        return _notes;
    }

    public void setNotes(String notes)
    {
        _notes = notes;
    }
    
    public String getAdvancedActionType()
    {
        return _advancedActionType;
    }

    public void setAdvancedActionType(String advancedActionType)
    {
        _advancedActionType = advancedActionType;
    }
    
    
    @Override
    public int hashCode()
    {
        return new HashCodeBuilder().append(getObjectId()).toHashCode();
    }



    @Override
    public boolean equals(Object obj)
    {
        // An object of another class, such as a folder, is never equal even with the same id,
        // because the instanceof check fails first. Two ids that are both null compare equal
        // through EqualsBuilder.
        return this == obj || obj instanceof AdvancedAction && equals((AdvancedAction) obj);
    }

    private boolean equals(AdvancedAction object)
    {
        return new EqualsBuilder().append(getObjectId(), object.getObjectId()).isEquals();
    }

    
    @Override
    public String toString()
    {
        return getObjectName();
    }
}
