package com.lorlarix.footprints.core.domain.business.calendar.model;

/**
 * A named value kept on an item.
 */
public interface Attribute {

    QName getQName();

    void setQName(QName qname);

    Object getValue();

    void setValue(Object value);

    Item getItem();

    void setItem(Item item);

    Attribute copy();
}
