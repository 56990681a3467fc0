package com.lorlarix.footprints.core.domain.business.calendar.model;

import com.lorlarix.footprints.core.domain.DomainObject;

import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * An item of the calendar store: a collection or a piece of content.
 */
public interface Item extends DomainObject {

    String getUid();

    void setUid(String uid);

    String getName();

    void setName(String name);

    String getDisplayName();

    void setDisplayName(String displayName);

    Long getOwner();

    void setOwner(Long owner);

    Boolean getIsActive();

    void setIsActive(Boolean isActive);

    DateTime getCreationDate();

    DateTime getModifiedDate();

    void updateTimestamp();

    Set<CollectionItem> getParents();

    CollectionItem getParent();

    void addParent(CollectionItem parent);

    void addParent(CollectionItem parent, RelationType relationType);

    void removeParent(CollectionItem parent);

    boolean isOwner(CollectionItem parent);

    Map<QName, Attribute> getAttributes();

    Attribute getAttribute(QName qname);

    void addAttribute(Attribute attribute);

    void removeAttribute(QName qname);

    Set<Stamp> getStamps();

    void addStamp(Stamp stamp);

    Set<Ticket> getTickets();

    void addTicket(Ticket ticket);

    void removeTicket(Ticket ticket);

    /**
     * A new, unsaved item of the same kind with a copy of this item's data (no uid, parents or
     * tickets).
     */
    Item copy();
}
