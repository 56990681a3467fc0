/*
 * Pairs one workspace definition ID with the workspace collection item it owns.
 * HibWorkspaceCollectionItem.setOwner creates it and fills both sides, and getOwner returns null
 * until such a link is set.
 */
package com.lorlarix.footprints.core.domain.business.calendar.model.hibernate;

public class HibWorkspaceCollectionLink extends BaseModelObject {

	private static final long serialVersionUID = 4805204272810452079L;

	private Long _workspaceDefinitionId;
	private HibWorkspaceCollectionItem _collectionItem;
	
	public Long getWorkspaceDefinitionId() {
		return _workspaceDefinitionId;
	}
	
	public void setWorkspaceDefinitionId(Long workspaceDefinitionId) {
		this._workspaceDefinitionId = workspaceDefinitionId;
	}
	
	public HibWorkspaceCollectionItem getCollectionItem() {
		return _collectionItem;
	}
	
	public void setCollectionItem(HibWorkspaceCollectionItem collectionItem) {
		this._collectionItem = collectionItem;
	}
	
}
