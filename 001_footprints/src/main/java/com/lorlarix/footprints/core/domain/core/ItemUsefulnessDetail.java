/*
 * Records one user's usefulness feedback on an item: which item and item definition version it
 * concerns, who gave it, when, the chosen usefulness code and any free-text comment. A detail can
 * point to the ItemUsefulnessSummary that groups feedback for the same item, and that summary
 * holds a list of details. Neither side's setter updates the other, so code wiring them together
 * must keep both references consistent.
 */
package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.domain.DomainObject;

import java.util.Date;

public class ItemUsefulnessDetail implements DomainObject {

    private static final long serialVersionUID = 4189753009318197338L;

    /**
     * Identifier returned through the DomainObject interface; it is null until assigned.
     */
    private Long _id;

    /**
     * The three item identifiers are plain ids rather than object references, matching the same
     * fields on ItemUsefulnessSummary.
     */
    private Long _itemDefinitionId;

    private Long _itemDefinitionVersionId;

    private Long _itemId;

    private ApplicationUser _applicationUser;

    private ItemUsefulnessSummary _itemUsefulnessSummary;

    private String _userComments;

    /**
     * Set only by callers; nothing here fills it in when the object is created.
     */
    private Date _creationDate;

    private UsefulnessCode _usefulnessCode;

    @Override
    public Long getId() {
        return _id;
    }

    public void setId(Long id) {
        this._id = id;
    }

    public Long getItemDefinitionId() {
        return _itemDefinitionId;
    }

    public void setItemDefinitionId(Long itemDefinitionId) {
        this._itemDefinitionId = itemDefinitionId;
    }

    public Long getItemDefinitionVersionId() {
        return _itemDefinitionVersionId;
    }

    public void setItemDefinitionVersionId(Long itemDefinitionVersionId) {
        this._itemDefinitionVersionId = itemDefinitionVersionId;
    }

    public Long getItemId() {
        return _itemId;
    }

    public void setItemId(Long itemId) {
        this._itemId = itemId;
    }

	public ApplicationUser getApplicationUser() {
		return _applicationUser;
	}

	public void setApplicationUser(ApplicationUser applicationUser) {
		this._applicationUser = applicationUser;
	}

    public ItemUsefulnessSummary getItemUsefulnessSummary() {
        return _itemUsefulnessSummary;
    }

    public void setItemUsefulnessSummary(ItemUsefulnessSummary summary) {
        this._itemUsefulnessSummary = summary;
    }

    public String getUserComments() {
        return _userComments;
    }

    public void setUserComments(String userComments) {
        this._userComments = userComments;
    }

    public Date getCreationDate() {
        return _creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this._creationDate = creationDate;
    }

    public UsefulnessCode getUsefulnessCode() {
        return _usefulnessCode;
    }

    public void setUsefulnessCode(UsefulnessCode usefulnessCode) {
        this._usefulnessCode = usefulnessCode;
    }
}
