package com.lorlarix.footprints.core.domain.business.calendar.model.hibernate;

import com.lorlarix.footprints.core.domain.business.calendar.model.Attribute;
import com.lorlarix.footprints.core.domain.business.calendar.model.Item;
import com.lorlarix.footprints.core.domain.business.calendar.model.QName;
import com.lorlarix.footprints.core.domain.business.calendar.model.XmlAttribute;
import com.lorlarix.footprints.core.domain.business.calendar.model.exception.ModelValidationException;

import org.w3c.dom.Element;

/**
 * Represents an attribute containing content that is also an xml element.
 */
public class HibXmlAttribute extends HibAttribute implements XmlAttribute
{
    
    private static final long serialVersionUID = 3618374564480790440L;
    /**
     * Transient, so Java serialization drops the element. After deserialization the value is null.
     */
    private transient Element _value;

    public HibXmlAttribute() {
    }

    public HibXmlAttribute(QName qname,
                        Element value) {
        setQName(qname);
        _value = value;
    }

    public Element getValue() {
        return _value;
    }

    public Attribute copy() {
        XmlAttribute attr = new HibXmlAttribute();
        attr.setQName(getQName().copy());
        // A deep clone keeps the copy from sharing DOM nodes with the original. A null value stays
        // null.
        attr.setValue(_value == null ? null : (Element) _value.
                      cloneNode(true));
        return attr;
    }

    /**
     * Sets the value of the attribute.
     *
     * @param value
     *            DOM Element
     */
    public void setValue(Element value) {
        _value = value;
    }

    /**
     * Sets the value of the attribute.
     * @param value object representing xml element
     */
    public void setValue(Object value) {
        // Unlike the timestamp attribute, null is accepted here and clears the value. Only a
        // non-null non-Element is rejected.
        if (value != null && ! (value instanceof Element)) {
            throw new ModelValidationException("attempted to set non-Element value");
        }
        setValue((Element) value);
    }

    // static helper methods

    /**
     * Get value of xml attribute on item.
     *
     * @param item item containing xml attribute
     * @param qname
     *            qname of xml attribute
     * @return value of the attribute
     */
    public static Element getValue(Item item,
                                QName qname) {
        // Throws ClassCastException if the attribute under this name is of another type. Returns
        // null when the item has no such attribute.
        XmlAttribute xa = (XmlAttribute) item.getAttribute(qname);
        if (xa == null) {
            return null;
        }
        return xa.getValue();
    }

    /**
     * Set value of xml attribute on item.
     *
     * @param item item that will contain the attribute
     * @param qname qname of attribute
     * @param value value of the attribute
     */
    public static void setValue(Item item,
                                QName qname,
                                Element value) {
        // The attribute is added only when beforeSetValue returns true.
        if (beforeSetValue(item, qname, value)) {
            Attribute attr = new HibXmlAttribute(qname, value);
            item.addAttribute(attr);
        }
    }

}
