/*
 * Integer attribute of an item, kept as a Long under its QName. Instance setValue accepts only a
 * Long or null. The static helpers read and write the attribute directly on an item, and copy
 * gives a separate attribute for HibItem copies.
 */
package com.lorlarix.footprints.core.domain.business.calendar.model.hibernate;

import com.lorlarix.footprints.core.domain.business.calendar.model.Attribute;
import com.lorlarix.footprints.core.domain.business.calendar.model.Item;
import com.lorlarix.footprints.core.domain.business.calendar.model.QName;
import com.lorlarix.footprints.core.domain.business.calendar.model.exception.ModelValidationException;

/**
 * An attribute holding an integer (kept as a Long).
 */
public class HibIntegerAttribute extends HibAttribute {

    private static final long serialVersionUID = 1L;
    private Long _value;

    public HibIntegerAttribute() {
    }

    public HibIntegerAttribute(QName qname, Long value) {
        setQName(qname);
        _value = value;
    }

    @Override
    public Long getValue() {
        return _value;
    }

    @Override
    public void setValue(Object value) {
        // Only an exact Long passes. A boxed int, as in setValue(5), arrives as Integer and is
        // rejected; null is accepted and clears the value.
        if (value != null && !(value instanceof Long)) {
            throw new ModelValidationException("attempted to set non Long value on attribute");
        }
        _value = (Long) value;
    }

    @Override
    public Attribute copy() {
        return new HibIntegerAttribute(getQName().copy(), _value);
    }

    /**
     * The value of the integer attribute on the item, or null when the item has none.
     */
    public static Long getValue(Item item, QName qname) {
        // Throws ClassCastException when the attribute stored under this QName is of another kind.
        HibIntegerAttribute attr = (HibIntegerAttribute) item.getAttribute(qname);
        return attr == null ? null : attr.getValue();
    }

    public static void setValue(Item item, QName qname, Long value) {
        // The attribute is added, replacing any under the same QName, only when beforeSetValue
        // returns true.
        if (beforeSetValue(item, qname, value)) {
            item.addAttribute(new HibIntegerAttribute(qname, value));
        }
    }
}
