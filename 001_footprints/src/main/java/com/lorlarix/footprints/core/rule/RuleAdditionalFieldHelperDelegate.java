/*
 * Declares the single callback a rule helper uses to add fields from a related item onto a
 * map-accessible dynamic item.
 */
package com.lorlarix.footprints.core.rule;

import com.lorlarix.footprints.core.domain.AggregateDynamicItem;

/**
 * AdditionalField operations delegate for RuleHelper
 */
public interface RuleAdditionalFieldHelperDelegate
{
    public void addAdditionalFields(
            MapAccessibleAggregateDynamicItem dynamicItem,
            AggregateDynamicItem relatedItem);
}
