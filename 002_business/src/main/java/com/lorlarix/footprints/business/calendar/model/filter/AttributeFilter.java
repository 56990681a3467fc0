/*
 * Serves as the base for item filters that match on one attribute, identified by its qualified
 * name, while subclasses hold the condition.
 */
package com.lorlarix.footprints.business.calendar.model.filter;

import com.lorlarix.footprints.core.domain.business.calendar.model.QName;

/**
 * Matches items by an attribute.
 */
public abstract class AttributeFilter {

    /**
     * Fixed at construction; it names the attribute that the filter tests.
     */
    private final QName _qname;

    protected AttributeFilter(QName qname) {
        _qname = qname;
    }

    public QName getQname() {
        return _qname;
    }
}
