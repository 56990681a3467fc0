package com.lorlarix.footprints.core.domain.business.calendar.model;

/**
 * A namespace-qualified name of an item attribute.
 */
public interface QName {

    String getNamespace();

    String getLocalName();

    QName copy();
}
