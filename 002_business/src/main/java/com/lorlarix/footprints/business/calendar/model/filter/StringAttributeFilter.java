/*
 * A filter on a string attribute. The qualified name goes to the AttributeFilter base, and the
 * condition, for example from Restrictions.eq, is set afterwards; it stays null until then.
 */
package com.lorlarix.footprints.business.calendar.model.filter;

import com.lorlarix.footprints.core.domain.business.calendar.model.QName;

/**
 * Matches items whose string attribute meets the condition.
 */
public class StringAttributeFilter extends AttributeFilter {

    private FilterCriteria _value;

    public StringAttributeFilter(QName qname) {
        super(qname);
    }

    public FilterCriteria getValue() {
        return _value;
    }

    public void setValue(FilterCriteria value) {
        _value = value;
    }
}
