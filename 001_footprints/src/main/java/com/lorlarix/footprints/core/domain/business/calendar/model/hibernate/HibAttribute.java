package com.lorlarix.footprints.core.domain.business.calendar.model.hibernate;

import com.lorlarix.footprints.core.domain.business.calendar.model.Attribute;
import com.lorlarix.footprints.core.domain.business.calendar.model.Item;
import com.lorlarix.footprints.core.domain.business.calendar.model.QName;

/**
 * Base of the attribute entities: the name and the item the attribute is on.
 */
public abstract class HibAttribute extends HibAuditableObject implements Attribute {

    private static final long serialVersionUID = 1L;
    private QName _qname;
    private Item _item;

    @Override
    public QName getQName() {
        return _qname;
    }

    @Override
    public void setQName(QName qname) {
        _qname = qname;
    }

    @Override
    public Item getItem() {
        return _item;
    }

    @Override
    public void setItem(Item item) {
        _item = item;
    }

    /**
     * Prepares setting an attribute value on an item. A null value removes the attribute; a value
     * for an attribute the item already has is set on it. Returns true only when the caller must
     * add a new attribute.
     */
    protected static boolean beforeSetValue(Item item, QName qname, Object value) {
        Attribute attr = item.getAttribute(qname);
        if (value == null) {
            if (attr != null) {
                item.removeAttribute(qname);
            }
            return false;
        }
        if (attr != null) {
            attr.setValue(value);
            return false;
        }
        return true;
    }
}
