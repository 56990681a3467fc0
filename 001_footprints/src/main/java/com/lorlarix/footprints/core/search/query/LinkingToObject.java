/*
 * Mutable holder that ties a child item to the link toward its parent: the item id, item
 * definition version id, link type definition version id, Directionality and a list of field query
 * conditions, plus an id returned through DomainObject's getId. It has no logic of its own; each
 * setter stores the reference as given and each getter returns it.
 */
package com.lorlarix.footprints.core.search.query;

import com.lorlarix.footprints.core.domain.DomainObject;
import com.lorlarix.footprints.core.domain.business.Directionality;

import java.util.List;

/**
 * Object for query between a child object and it's parent link
 */
public class LinkingToObject implements DomainObject {

    private static final long serialVersionUID = 7606583367125277864L;
    private Long _id;
    private Long _itemDefnVerId;
    private Long _itemId;
    private Long _linkTypeDefnVerId;
    private Directionality _direction;
    /**
     * Null until setFields is called; the list is kept as given, so later changes made through the
     * caller's reference show up here.
     */
    private List<FieldQueryCondition> _fields;

    public Long getItemId() {
        return _itemId;
    }

    public void setItemId(Long itemId) {
        this._itemId = itemId;
    }

    public Long getItemDefnVerId() {
        return _itemDefnVerId;
    }

    public void setItemDefnVerId(Long itemDefnVerId) {
        this._itemDefnVerId = itemDefnVerId;
    }

    public Long getLinkTypeDefnVerId() {
        return _linkTypeDefnVerId;
    }

    public void setLinkTypeDefnVerId(Long linkTypeDefnVerId) {
        this._linkTypeDefnVerId = linkTypeDefnVerId;
    }

    public Directionality getDirection() {
        return _direction;
    }

    public void setDirection(Directionality direction) {
        this._direction = direction;
    }

    public List<FieldQueryCondition> getFields() {
        return _fields;
    }

    public void setFields(List<FieldQueryCondition> fields) {
        this._fields = fields;
    }

    @Override
    public Long getId() {
        return _id;
    }

    public void setId(Long id) {
        this._id = id;
    }
}
