/*
 * Contract that returns the dynamic item ids meeting the given business conditions for a user,
 * from a supplied id list.
 */
package com.lorlarix.footprints.core.search;

import java.util.List;

public interface BusinessPermissionsSearchQueryDelegate {


    List<Long> getDynamicItemsThatSatisfyBusinessConditions(final List<BusinessCondition> businessConditions, final Long userId, final List<Long> idsList);
}
