package com.lorlarix.footprints.core.domain.business.calendar.model;

import org.w3c.dom.Element;

/**
 * An attribute holding an xml element.
 */
public interface XmlAttribute extends Attribute {

    Element getValue();

    void setValue(Element value);
}
