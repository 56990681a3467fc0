/*
 * Attaches a stamp to one Item and forwards attribute lookups, additions and removals to that
 * item, so the attributes a stamp handles live on the item itself. setItem must be called first:
 * with no item, each protected helper fails with a NullPointerException on getItem().
 */
package com.lorlarix.footprints.core.domain.business.calendar.model.hibernate;

import com.lorlarix.footprints.core.domain.business.calendar.model.Attribute;
import com.lorlarix.footprints.core.domain.business.calendar.model.Item;
import com.lorlarix.footprints.core.domain.business.calendar.model.QName;
import com.lorlarix.footprints.core.domain.business.calendar.model.Stamp;

public abstract class HibStamp extends HibAuditableObject implements Stamp {
    
    private static final long serialVersionUID = -3237857876176863136L;
    private Item _item;

    public HibStamp() {
    }

    public Item getItem() {
        return _item;
    }

    public void setItem(Item item) {
        _item = item;
    }

    protected Attribute getAttribute(QName qname) {
        return getItem().getAttribute(qname);
    }

    protected void addAttribute(Attribute attribute) {
        getItem().addAttribute(attribute);
    }

    protected void removeAttribute(QName qname) {
        getItem().removeAttribute(qname);
    }
}
