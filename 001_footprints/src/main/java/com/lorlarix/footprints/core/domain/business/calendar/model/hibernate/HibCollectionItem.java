package com.lorlarix.footprints.core.domain.business.calendar.model.hibernate;

import com.lorlarix.footprints.core.domain.business.calendar.model.CollectionItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.Item;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * A collection item; its children are the items that name it as a parent. Root collections are
 * deleted softly, by a delete date.
 */
public class HibCollectionItem extends HibItem implements CollectionItem {

    private static final long serialVersionUID = 1L;
    private Set<Item> _children = new HashSet<Item>();
    private Date _deleteDate;

    public Date getDeleteDate() {
        return _deleteDate;
    }

    public void setDeleteDate(Date deleteDate) {
        _deleteDate = deleteDate;
    }

    @Override
    public Set<Item> getChildren() {
        return _children;
    }

    public void setChildren(Set<Item> children) {
        _children = children;
    }
}
