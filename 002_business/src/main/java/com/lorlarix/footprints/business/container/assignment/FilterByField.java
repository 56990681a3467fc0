/*
 * Guava Predicate that keeps assignments whose field id equals the one given at construction; null
 * assignments are never kept.
 */
package com.lorlarix.footprints.business.container.assignment;

import com.google.common.base.Predicate;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;

class FilterByField implements Predicate<Assignment> {

    private Long _fieldId;
    
    FilterByField(Long fieldId) {
        _fieldId = fieldId;
    }
    
    @Override
    public boolean apply(Assignment assignment) {
        boolean result = false;
        if(assignment!=null) {
            // Compares with equals, so distinct Long objects holding the same id still match.
            result = _fieldId.equals(assignment.getFieldId());
        }
        return result;
    }
}
