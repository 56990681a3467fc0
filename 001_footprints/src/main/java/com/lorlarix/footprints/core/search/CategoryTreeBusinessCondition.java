/*
 * Business condition listing the allowed tree node definition ids, with a flag for whether an
 * empty category tree field is allowed.
 */
package com.lorlarix.footprints.core.search;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

public class CategoryTreeBusinessCondition implements BusinessCondition {
    /**
     * Final and only ever appended to; no method here removes or replaces entries.
     */
    private final List<Long> _allowedTreeNodeDefinitionIds = Lists.newArrayList();
    private boolean _allowEmptyCategoryTreeField;

    /**
     * @return the allowEmptyCategoryTreeField
     */
    public boolean getAllowEmptyCategoryTreeField() {
        return _allowEmptyCategoryTreeField;
    }

    /**
     * @param allowEmptyCategoryTreeField the allowEmptyCategoryTreeField to set
     */
    public void setAllowEmptyCategoryTreeField(final boolean allowEmptyCategoryTreeField) {
        _allowEmptyCategoryTreeField = allowEmptyCategoryTreeField;
    }

    public List<Long> getAllowedTreeNodeDefinitionIds() {
        // Returns the live internal list, so changes made through it affect this condition.
        return _allowedTreeNodeDefinitionIds;
    }

    /**
     * Appends rather than replaces, keeps duplicates, and ignores null.
     */
    public void setAllowedTreeNodeDefinitionIds(final Collection<Long> allowedTreeNodeDefinitionIds) {
        if (allowedTreeNodeDefinitionIds != null) {
            _allowedTreeNodeDefinitionIds.addAll(allowedTreeNodeDefinitionIds);
        }
    }

    public void addAllowedTreeNodeDefinitionId(final Long allowedTreeNodeDefinitionId) {
        _allowedTreeNodeDefinitionIds.add(allowedTreeNodeDefinitionId);
    }
}
