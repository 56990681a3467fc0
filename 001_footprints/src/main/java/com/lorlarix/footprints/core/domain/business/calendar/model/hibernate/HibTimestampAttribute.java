package com.lorlarix.footprints.core.domain.business.calendar.model.hibernate;

import com.lorlarix.footprints.core.domain.business.calendar.model.Attribute;
import com.lorlarix.footprints.core.domain.business.calendar.model.Item;
import com.lorlarix.footprints.core.domain.business.calendar.model.QName;
import com.lorlarix.footprints.core.domain.business.calendar.model.TimestampAttribute;
import com.lorlarix.footprints.core.domain.business.calendar.model.exception.ModelValidationException;
import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;

import org.joda.time.DateTime;

/**
 * Represents an attribute containing a timestamp value.
 */
public class HibTimestampAttribute extends HibAttribute implements TimestampAttribute
{
    
    private static final long serialVersionUID = 5263977785074085449L;
    private DateTime _value;

    public HibTimestampAttribute() {
    }

    /**
     * Stores the value as given, without the normalization setValue applies. The static setValue
     * creates attributes through this path.
     */
    public HibTimestampAttribute(QName qname,
                              DateTime value) {
        setQName(qname);
        _value = value;
    }

    public DateTime getValue() {
        return _value;
    }

    /**
     * Sets the value of the attribute, normalized from its milliseconds.
     *
     * @param value
     *            DateTime representing timestamp
     */
    public void setValue(DateTime value) {
        // A null value fails here with NullPointerException, since getMillis() is called on it.
        _value = DateTimeZoneUtils.normalizeDateTime(value.getMillis());
    }

    /**
     * Sets the value of the attribute.
     * @param value object representing timestamp
     */
    public void setValue(Object value) {
        // Null is rejected with ModelValidationException, the same as any non-DateTime value.
        if (value != null && value instanceof DateTime) {
            setValue((DateTime) value);
        } else {
            throw new ModelValidationException("attempted to set non Date value on attribute");
        }
    }

    // static helper methods

    /**
     * Get value of timestamp attribute on item.
     *
     * @param item
     *            item containing timestamp attribute
     * @param qname
     *            qname of timestamp attribute
     * @return value of the attribute
     */
    public static DateTime getValue(Item item,
                                    QName qname) {
        // Throws ClassCastException if the attribute under this name is of another type. Returns
        // null when the item has no such attribute.
        TimestampAttribute ta = (TimestampAttribute) item.getAttribute(qname);
        if (ta == null) {
            return null;
        }
        return ta.getValue();
    }

    /**
     * Set value of timestamp attribute on item.
     *
     * @param item item that will contain the attribute
     * @param qname
     *            qname of attribute
     * @param value
     *            value of the attribute
     */
    public static void setValue(Item item,
                                QName qname,
                                DateTime value) {
        // The attribute is added only when beforeSetValue returns true.
        if (beforeSetValue(item, qname, value)) {
            Attribute attr = new HibTimestampAttribute(qname, value);
            item.addAttribute(attr);
        }
    }

    public Attribute copy() {
        Attribute attr = new HibTimestampAttribute();
        attr.setQName(getQName().copy());
        // Goes through setValue, so the copy's value is normalized even when the original was not.
        attr.setValue(new DateTime(_value));
        return attr;
    }
}
