/*
 * Declares the item lookups that rule actions reach through DynamicItemServiceHolder: a definition
 * version by definition id and class, an item by id, customer and dependency filter, and the
 * assignees of an item.
 */
package com.lorlarix.footprints.core.rule.operation.action;

import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DependencyFilter;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;

import java.util.List;

public interface DynamicItemServiceDelegate {

    <T extends DefinitionVersion> T getByDefinitionId(long definitionId, Class<T> metaClass);

    AggregateDynamicItem get(Long itemId, Long customerId, DependencyFilter filter);

    AggregateDynamicItem getWithViewOrEditPermission(Long itemId, Long customerId, DependencyFilter filter);

    List<Assignment> findAssigneesByItem(long id, long definitionId);
}
