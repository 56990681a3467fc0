/*
 * Declares filtering item ids by business conditions within one item definition, and compiling a
 * search query string for several definitions under one item permission.
 */
package com.lorlarix.footprints.business.container.search;

import com.lorlarix.footprints.core.search.BusinessCondition;
import com.lorlarix.footprints.core.security.permission.ItemPermission;
import java.util.List;

public interface BusinessPermissionsSearchQuery {

	List<Long> getDynamicItemsThatSatisfyBusinessConditions(List<BusinessCondition> businessConditions, Long itemDefnId, List<Long> dynamicItemIds);

	String getCompiledSearchQueryThatSatisfyBusinessConditions(List<Long> itemDefnIds, ItemPermission permission);

}
