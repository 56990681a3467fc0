/*
 * Common state of calendar items: names, owner, active flag, parent collections with the relation
 * to each, attributes keyed by QName, stamps and tickets. The add methods also set the back
 * reference on the added object (the attribute's, stamp's or ticket's item, the parent's
 * children), so both sides agree. copy builds a new instance of the runtime class through its
 * no-argument constructor and fills it through copyToItem, which subclasses extend after calling
 * super.
 */
package com.lorlarix.footprints.core.domain.business.calendar.model.hibernate;

import com.lorlarix.footprints.core.domain.business.calendar.model.Attribute;
import com.lorlarix.footprints.core.domain.business.calendar.model.CollectionItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.Item;
import com.lorlarix.footprints.core.domain.business.calendar.model.QName;
import com.lorlarix.footprints.core.domain.business.calendar.model.RelationType;
import com.lorlarix.footprints.core.domain.business.calendar.model.Stamp;
import com.lorlarix.footprints.core.domain.business.calendar.model.Ticket;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Base of the calendar item entities: names, owner, parents (each with its relation), attributes,
 * stamps and tickets.
 */
public abstract class HibItem extends HibAuditableObject implements Item {

    private static final long serialVersionUID = 1L;
    private String _uid;
    private String _name;
    private String _displayName;
    private Long _owner;
    private Boolean _isActive = Boolean.TRUE;
    /**
     * Insertion ordered, so the first parent added is the one getParent returns. Adding a parent
     * that is already present changes its relation but keeps its place.
     */
    private Map<CollectionItem, RelationType> _parentRelations = new LinkedHashMap<CollectionItem, RelationType>();
    private Map<QName, Attribute> _attributes = new HashMap<QName, Attribute>();
    private Set<Stamp> _stamps = new HashSet<Stamp>();
    private Set<Ticket> _tickets = new HashSet<Ticket>();

    @Override
    public String getUid() {
        return _uid;
    }

    @Override
    public void setUid(String uid) {
        _uid = uid;
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public void setName(String name) {
        _name = name;
    }

    @Override
    public String getDisplayName() {
        return _displayName;
    }

    @Override
    public void setDisplayName(String displayName) {
        _displayName = displayName;
    }

    @Override
    public Long getOwner() {
        return _owner;
    }

    @Override
    public void setOwner(Long owner) {
        _owner = owner;
    }

    @Override
    public Boolean getIsActive() {
        return _isActive;
    }

    @Override
    public void setIsActive(Boolean isActive) {
        _isActive = isActive;
    }

    public Map<CollectionItem, RelationType> getParentRelations() {
        return _parentRelations;
    }

    public void setParentRelations(Map<CollectionItem, RelationType> parentRelations) {
        _parentRelations = parentRelations;
    }

    @Override
    public Set<CollectionItem> getParents() {
        // This is the map's own key set, not a copy: removing a parent through it drops the
        // relation, but it does not take this item out of that parent's children.
        return _parentRelations.keySet();
    }

    /**
     * The first parent, or null when the item has none.
     */
    @Override
    public CollectionItem getParent() {
        return _parentRelations.isEmpty() ? null : _parentRelations.keySet().iterator().next();
    }

    @Override
    public void addParent(CollectionItem parent) {
        addParent(parent, RelationType.OWNER);
    }

    @Override
    public void addParent(CollectionItem parent, RelationType relationType) {
        // Replaces any earlier relation to the same parent, so adding it as INVITEE and then as
        // OWNER leaves only OWNER. Parents that are not HibCollectionItem get no child link back.
        _parentRelations.put(parent, relationType);
        if (parent instanceof HibCollectionItem) {
            ((HibCollectionItem) parent).getChildren().add(this);
        }
    }

    @Override
    public void removeParent(CollectionItem parent) {
        _parentRelations.remove(parent);
        if (parent instanceof HibCollectionItem) {
            ((HibCollectionItem) parent).getChildren().remove(this);
        }
    }

    /**
     * True when the item is in the parent as its owner (not as an invitee).
     */
    @Override
    public boolean isOwner(CollectionItem parent) {
        // A collection that is not a parent gives null here, so the answer is false.
        return _parentRelations.get(parent) == RelationType.OWNER;
    }

    @Override
    public Map<QName, Attribute> getAttributes() {
        return _attributes;
    }

    public void setAttributes(Map<QName, Attribute> attributes) {
        _attributes = attributes;
    }

    @Override
    public Attribute getAttribute(QName qname) {
        return _attributes.get(qname);
    }

    @Override
    public void addAttribute(Attribute attribute) {
        // The attribute now belongs to this item. An attribute already stored under the same QName
        // is replaced.
        attribute.setItem(this);
        _attributes.put(attribute.getQName(), attribute);
    }

    @Override
    public void removeAttribute(QName qname) {
        _attributes.remove(qname);
    }

    @Override
    public Set<Stamp> getStamps() {
        return _stamps;
    }

    public void setStamps(Set<Stamp> stamps) {
        _stamps = stamps;
    }

    @Override
    public void addStamp(Stamp stamp) {
        stamp.setItem(this);
        _stamps.add(stamp);
    }

    @Override
    public Set<Ticket> getTickets() {
        return _tickets;
    }

    public void setTickets(Set<Ticket> tickets) {
        _tickets = tickets;
    }

    @Override
    public void addTicket(Ticket ticket) {
        ticket.setItem(this);
        _tickets.add(ticket);
    }

    @Override
    public void removeTicket(Ticket ticket) {
        _tickets.remove(ticket);
    }

    @Override
    public Item copy() {
        HibItem copy;
        try {
            // The runtime class needs a no-argument constructor that reflection can reach. Any
            // reflection failure is rethrown as IllegalStateException naming the class.
            copy = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot copy " + getClass().getName(), e);
        }
        copyToItem(copy);
        return copy;
    }

    /**
     * Copies this item's data into the copy; subclasses add their own.
     */
    protected void copyToItem(HibItem copy) {
        // The uid, parents, stamps and tickets are not copied, so the copy starts with none of
        // them and without a uid.
        copy.setName(_name);
        copy.setDisplayName(_displayName);
        copy.setOwner(_owner);
        copy.setIsActive(_isActive);
        for (Attribute attribute : _attributes.values()) {
            // Each attribute is copied and then owned by the copy, so later changes to one item's
            // attributes do not reach the other.
            copy.addAttribute(attribute.copy());
        }
    }
}
