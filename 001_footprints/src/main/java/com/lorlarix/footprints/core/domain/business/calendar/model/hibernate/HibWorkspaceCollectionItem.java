/*
 * Marks a workspace collection as deleted by stamping a delete date. Its owner, a workspace
 * definition ID, is kept on a separate HibWorkspaceCollectionLink rather than on the item;
 * setOwner builds that link and getOwner reads through it.
 */
package com.lorlarix.footprints.core.domain.business.calendar.model.hibernate;

import com.lorlarix.footprints.core.domain.business.calendar.model.WorkspaceCollectionItem;

import org.joda.time.DateTime;

public class HibWorkspaceCollectionItem extends HibCollectionItem implements WorkspaceCollectionItem {

    private static final long serialVersionUID = -804139572988196131L;

    public static final String FIND_BY_DEFINITION_ID = "WorkspaceCollectionItem.findByDefinitionId";
    public static final String GET_BY_OWNER_ID = "WorkspaceCollectionItem.getByOwnerId";

    private HibWorkspaceCollectionLink _workspaceLink;

    public HibWorkspaceCollectionItem() {
    }

    @Override
    public void delete(DateTime deletingDate) {
    	// Soft delete: only the date is set, and isDeleted reports true from then on; a null
    	// deletingDate throws a NullPointerException.
    	setDeleteDate(deletingDate.toDate());
    }
    
    @Override
    public boolean isDeleted() {
        return getDeleteDate() != null;
    }
    
    @Override
    public boolean isPersonal() {
        return false;
    }
    
    public HibWorkspaceCollectionLink getWorkspaceLink() {
        return _workspaceLink;
    }

    public void setWorkspaceLink(HibWorkspaceCollectionLink workspaceLink) {
        this._workspaceLink = workspaceLink;
    }
    
    @Override
    public void setOwner(Long owner) {

        // Each call replaces any earlier link with a fresh one, so the new link and this item
        // reference each other.
        HibWorkspaceCollectionLink workspaceLink = new HibWorkspaceCollectionLink();
        workspaceLink.setWorkspaceDefinitionId(owner);
        workspaceLink.setCollectionItem(this);
        _workspaceLink = workspaceLink;
    }
    
    @Override
    public Long getOwner() {
        if (_workspaceLink != null) {
            return _workspaceLink.getWorkspaceDefinitionId();
        }
        return null;
    }
}
