/*
 * Records one problem found while publishing: the item's id and name, its severity, the kind of
 * location with its name and identifier, a message, and the id of the owning publishing log.
 * equals and hashCode work by reflection over every field except _id, so two records with the same
 * content but different ids are equal. compareTo orders by id alone and puts null ids first, so
 * ordering and equality depend on different fields.
 */
package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.core.domain.DomainObject;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class PublishingError implements DomainObject, Comparable<PublishingError> {

    private static final long serialVersionUID = 189795729198680507L;

    /**
     * Query name constant; code that looks the query up must use this exact string.
     */
    public static final String FIND_BY_PUBLISHING_LOG_ID = "PublishingError.findByPublishingLogId";

    private Long _id;
    /**
     * Primitive long, so it reads 0 when never set, unlike the nullable id fields.
     */
    private long _itemId;
    private String _itemName;
    private PublishingErrorType _type;
    private PublishingErrorLocation _locationType;
    private String _locationName;
    private String _locationIdentifier;
    private String _message;
    private Long _publishingLogId;

    @Override
    public Long getId() {
        return _id;
    }

    public void setId(Long id) {
        _id = id;
    }

    public long getItemId() {
        return _itemId;
    }

    public void setItemId(long itemDefinitionVersionId) {
        _itemId = itemDefinitionVersionId;
    }

    public String getItemName() {
        return _itemName;
    }

    public void setItemName(String itemName) {
        _itemName = itemName;
    }

    public PublishingErrorType getType() {
        return _type;
    }

    public void setType(PublishingErrorType type) {
        _type = type;
    }

    public PublishingErrorLocation getLocationType() {
        return _locationType;
    }

    public void setLocationType(PublishingErrorLocation location) {
        _locationType = location;
    }

    public String getLocationName() {
        return _locationName;
    }

    public void setLocationName(String locationName) {
        _locationName = locationName;
    }

    public String getLocationIdentifier() {
        return _locationIdentifier;
    }

    public void setLocationIdentifier(String locationIdentifier) {
        _locationIdentifier = locationIdentifier;
    }

    public String getMessage() {
        return _message;
    }

    public void setMessage(String message) {
        _message = message;
    }

    public Long getPublishingLogId() {
        return _publishingLogId;
    }

    public void setPublishingLogId(Long publishingLogId) {
        _publishingLogId = publishingLogId;
    }

    /**
     * Sets only the severity; the other object fields stay null and the item id stays 0.
     */
    public PublishingError(PublishingErrorType type) {
        _type = type;
    }

    @SuppressWarnings("unused")
    public PublishingError() {
    }

    @Override
    public int hashCode() {
        // Leaving _id out means assigning an id doesn't change the hash, which keeps it consistent
        // with equals.
        return HashCodeBuilder.reflectionHashCode(this, new String[]{"_id"});
    }

    @Override
    public boolean equals(Object another) {
        // A null or non-PublishingError argument compares unequal; otherwise every field but _id
        // must match.
        return EqualsBuilder.reflectionEquals(this, another, new String[]{"_id"});
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
    }

    @Override
    public int compareTo(PublishingError another) {
        // A null argument sorts before this object.
        if (another == null) {
            return 1;
        }
        // With ids null and 5 the result is -1; with 5 and null it is 1; with 3 and 7
        // Long.compareTo gives a negative value.
        if (this.getId() == null && another.getId() == null) {
            return 0;
        } else if (this.getId() == null && another.getId() != null) {
            return -1;
        } else if (another.getId() == null) {
            return 1;
        } else {
            return this.getId().compareTo(another.getId());
        }
    }
}
