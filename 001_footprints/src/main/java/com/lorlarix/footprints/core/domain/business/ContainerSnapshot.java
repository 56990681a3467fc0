package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.core.domain.DomainObject;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.joda.time.DateTime;

/**
 * Domain class describing a container snapshot. 
 *
 */

public class ContainerSnapshot implements DomainObject  {
   
    private static final long serialVersionUID = 464156225795304957L;
    /**
     * Lookup names for queries. The string values, not the constant names, are what identify the
     * query.
     */
    public static final String FIND_CONTAINER_BY_ID_AND_SNAPSHOT_STATUS = "ContainerSnapshot.getContainerSnapshotForDefinitionIdAndStatus";
    public static final String IS_CONTAINER_SNAPSHOT_AVAILABLE = "ContainerSnapshot.isContainerSnapshotAvailable";
    private Long _id;
    private Long _definitionId;
    
    private DateTime _createDate;
    private String _snapshotType;
    
    /**
     * Gets the Id.
     * @return The Id.
     */
    @Override
    public Long getId() {
        return _id;
    }
    
    /**
     * Sets the Id to the supplied value.
     * @param id The new value for id.
     */
    public void setId(final Long id) {
        _id = id;
    }
    
    /**
     * Gets the definitionId corresponding to the snapshot.
     * @return the definitionId.
     */
    public Long getDefinitionId() {
        return _definitionId;
    }

    /**
    * Gets the create date.
    * @return The createDate.
    */
    public DateTime getCreateDate() {
        return _createDate;
    }

    /**
     * Gets the snapshot type. 
     * @return The snapshot type. 
     */
    public String getSnapshotType() {
        return _snapshotType;
    }

    
    /**
     * Sets the value for definitionId.
     * @param definitionId The new value for definitionId.
     */
    public void setDefinitionId(final Long definitionId) {
        _definitionId = definitionId;
    }

    /**
     * Sets the value for createDate.
     * @param createDate The new value for createDate.
     */
    public void setCreateDate(final DateTime createDate) {
        _createDate = createDate;
    }
    
    /**
     * Sets the value for snapshotType. 
     * @param snapshotType The new value for snapshotType.
     */
    public void setSnapshotType(final String snapshotType) {
        _snapshotType = snapshotType;
    }

    /**
     * Gets the hashcode value for this entity, built from the id, definitionId,
     * createDate and snapshotType.
     * @return hash code value 
     */
    @Override
    public int hashCode() {
       // Uses the same four fields as equals, so equal snapshots hash alike. Changing any of these
       // fields while the object sits in a hash-based collection makes it unfindable. The seeds
       // must be odd and non-zero.
       return new HashCodeBuilder(11, 31).
          append(_id).
          append(_definitionId).
          append(_createDate).
          append(_snapshotType).
          toHashCode();
    }

    /**
     * Indicates whether some other object is "equal to" this one.
     * This method will return <code>true</code> if the other object is also an instance of the {@link ContainerSnapshot}
     * class and all it's properties are equal. 
     * @param other The other object to compare to this instance.
     * @return <code>true</code> if the other object is an instance of the {@link ContainerSnapshot} class and all it's properties are equal; <code>false</code> otherwise.
     */
    @Override
    public final boolean equals(final Object other) {
       // Null-safe, with an identity short-circuit. It is final and requires the exact same class,
       // so an instance of a subclass never equals a ContainerSnapshot.
       return (other != null) && 
             ((this == other) || ((other.getClass().equals(getClass())) && isEquals((ContainerSnapshot) other))
             );
    }
   
    /**
     * Indicates whether some other object is "equal to" this one.
     *
     * @param other The other object to compare to this instance.
     * @return <code>true</code> if the other object is an instance of the {@link ContainerSnapshot} class and all it's properties are equal; <code>false</code> otherwise.
     */
    private boolean isEquals(final ContainerSnapshot other) {
       // EqualsBuilder compares null fields as equal to each other, so two unsaved snapshots with
       // null ids are equal when the other three fields match.
       final EqualsBuilder builder = new EqualsBuilder();
       builder.append(_id, other._id);
       builder.append(_definitionId, other._definitionId);
       builder.append(_createDate,other._createDate);
       builder.append(_snapshotType,other._snapshotType);
       return builder.isEquals();
    }

    /**
     * Gets a string repesentation of this object. 
     * @return This object as a string. 
     */
    @Override
    public String toString() {
        final ToStringBuilder builder = new ToStringBuilder(this);
        builder.append("id", _id);
        builder.append("definitionId", _definitionId);
        builder.append("createDate", _createDate);
        builder.append("snapshotType", _snapshotType);
        return builder.toString();

     }

}
