/*
 * String attribute of an item, stored under its QName. Instance setValue takes a String or null.
 * The static helpers read and write the attribute directly on an item, and copy yields a separate
 * attribute with a copied QName.
 */
package com.lorlarix.footprints.core.domain.business.calendar.model.hibernate;

import com.lorlarix.footprints.core.domain.business.calendar.model.Attribute;
import com.lorlarix.footprints.core.domain.business.calendar.model.Item;
import com.lorlarix.footprints.core.domain.business.calendar.model.QName;
import com.lorlarix.footprints.core.domain.business.calendar.model.exception.ModelValidationException;

/**
 * An attribute holding a string.
 */
public class HibStringAttribute extends HibAttribute {

    private static final long serialVersionUID = 1L;
    private String _value;

    public HibStringAttribute() {
    }

    public HibStringAttribute(QName qname, String value) {
        setQName(qname);
        _value = value;
    }

    @Override
    public String getValue() {
        return _value;
    }

    @Override
    public void setValue(Object value) {
        // A non-String value, such as a StringBuilder, is rejected with ModelValidationException.
        // Null is accepted and clears the value.
        if (value != null && !(value instanceof String)) {
            throw new ModelValidationException("attempted to set non String value on attribute");
        }
        _value = (String) value;
    }

    @Override
    public Attribute copy() {
        return new HibStringAttribute(getQName().copy(), _value);
    }

    /**
     * The value of the string attribute on the item, or null when the item has none.
     */
    public static String getValue(Item item, QName qname) {
        // Throws ClassCastException when the attribute under this QName is another kind, such as
        // an integer attribute.
        HibStringAttribute attr = (HibStringAttribute) item.getAttribute(qname);
        return attr == null ? null : attr.getValue();
    }

    public static void setValue(Item item, QName qname, String value) {
        // Added, replacing any attribute under the same QName, only when beforeSetValue returns
        // true.
        if (beforeSetValue(item, qname, value)) {
            item.addAttribute(new HibStringAttribute(qname, value));
        }
    }
}
