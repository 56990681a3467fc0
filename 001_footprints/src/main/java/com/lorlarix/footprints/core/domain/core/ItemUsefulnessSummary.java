/*
 * Aggregates usefulness feedback for one item and item definition version: three counters for the
 * yes, no and yes-but-inaccurate answers plus the list of individual ItemUsefulnessDetail records.
 * The counters are set directly and are not computed from the list here, so code that adds a
 * detail must update the matching counter itself.
 */
package com.lorlarix.footprints.core.domain.core;

import com.lorlarix.footprints.core.domain.DomainObject;

import java.util.ArrayList;
import java.util.List;

public class ItemUsefulnessSummary implements DomainObject {

	private static final long serialVersionUID = 4123017849484941578L;

	private Long _id;

    private Long _itemDefinitionId;

    private Long _itemDefinitionVersionId;

    private Long _itemId;

    /**
     * Counters start at zero for a new summary.
     */
    private int _yesCount;

    private int _noCount;

    private int _yesButInnacurateCount;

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

    public int getYesCount() {
        return _yesCount;
    }

    public void setYesCount(int yesCount) {
        this._yesCount = yesCount;
    }

    public int getNoCount() {
        return _noCount;
    }

    public void setNoCount(int noCount) {
        this._noCount = noCount;
    }

    public int getYesButInnacurateCount() {
        return _yesButInnacurateCount;
    }

    public void setYesButInnacurateCount(int yesButInnacurateCount) {
        this._yesButInnacurateCount = yesButInnacurateCount;
    }
    
    /**
     * Starts as an empty ArrayList, so the getter returns a list rather than null until
     * setItemUsefulnessDetails replaces it. The getter hands out the live list, so changes made
     * through it change this summary.
     */
    private List<ItemUsefulnessDetail> _itemUsefulnessDetails = new ArrayList<ItemUsefulnessDetail>();

    public List<ItemUsefulnessDetail> getItemUsefulnessDetails() {
        return _itemUsefulnessDetails;
    }

    public void setItemUsefulnessDetails(List<ItemUsefulnessDetail> itemUsefulnessDetails) {
        this._itemUsefulnessDetails = itemUsefulnessDetails;
    }
}
