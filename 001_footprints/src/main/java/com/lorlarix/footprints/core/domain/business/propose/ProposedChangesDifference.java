/*
 * Serializable snapshot of one item's pending changes. It records where the item sits (container,
 * definition, number), who created it and when, and who proposed the change and when, along with
 * the list of per-property changes. Accessors store and return values as given, with no checks, so
 * any field may be null.
 */
package com.lorlarix.footprints.core.domain.business.propose;

import java.io.Serializable;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Proposed changes in an Item.
 */
public class ProposedChangesDifference implements Serializable {

    private static final long serialVersionUID = -4268139708207033965L;

    private String _containerName;
    private String _itemDefinitionName;
    private String _itemNumber;
    /**
     * Typed as Object, unlike _proposedOn, so readers must cast it; serializing this holder needs
     * whatever is stored here to be Serializable.
     */
    private Object _createdOn;
    private String _createdBy;

    private DateTime _proposedOn;
    private String _proposedBy;

    /**
     * The setter keeps the caller's list and the getter hands it back, so changes through either
     * reference are shared; the field is null until set.
     */
    private List<ProposedPropertyChange> _proposedChanges;

    public String getContainerName() {
        return _containerName;
    }

    public void setContainerName(String containerName) {
        this._containerName = containerName;
    }

    public String getItemDefinitionName() {
        return _itemDefinitionName;
    }

    public void setItemDefinitionName(String itemDefinitionName) {
        this._itemDefinitionName = itemDefinitionName;
    }

    public String getItemNumber() {
        return _itemNumber;
    }

    public void setItemNumber(String itemNumber) {
        this._itemNumber = itemNumber;
    }

    public Object getCreatedOn() {
        return _createdOn;
    }

    public void setCreatedOn(Object createdOn) {
        this._createdOn = createdOn;
    }

    public String getCreatedBy() {
        return _createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this._createdBy = createdBy;
    }

    public DateTime getProposedOn() {
        return _proposedOn;
    }

    public void setProposedOn(DateTime proposedOn) {
        this._proposedOn = proposedOn;
    }

    public String getProposedBy() {
        return _proposedBy;
    }

    public void setProposedBy(String proposedBy) {
        this._proposedBy = proposedBy;
    }

    public List<ProposedPropertyChange> getProposedChanges() {
        return _proposedChanges;
    }

    public void setProposedChanges(List<ProposedPropertyChange> proposedChanges) {
        this._proposedChanges = proposedChanges;
    }

}
