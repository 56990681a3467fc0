/*
 * Lets the rule engine load item definitions, dynamic items and their assignees through the
 * DynamicItemServiceDelegate interface, each method forwarding to ContainerDefinitionService or
 * ContainerDynamicItemService. After injection, init puts this bean into the holder qualified
 * "dynamicItemServiceHolder", where callers of the delegate can reach it. The bean puts its Spring
 * proxy there, not the raw instance, so the transaction settings on the item getters take effect.
 */
package com.lorlarix.footprints.business.rule;

import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DependencyFilter;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.core.rule.operation.action.DynamicItemServiceDelegate;
import com.lorlarix.footprints.core.rule.operation.action.ExternalServiceHolder;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
public class DynamicItemServiceWrapper implements DynamicItemServiceDelegate {

    private static final Log LOGGER = LogFactory.getLog();

    @Autowired
    @Qualifier("dynamicItemServiceHolder")
    private ExternalServiceHolder<DynamicItemServiceDelegate> _externalServiceHolder;

    @Autowired
    private ContainerDynamicItemService _dynamicItemService;

    @Autowired
    private ContainerDefinitionService _containerDefinitionService;

    @Autowired
    @Lazy
    @Qualifier("dynamicItemServiceWrapper")
    private DynamicItemServiceDelegate _self;

    @PostConstruct
    public void init() {
        LOGGER.debug("DynamicItemServiceWrapper postconstruct");
        // Must run after injection, since _self and the holder are both injected fields; until
        // this runs the holder has no service to hand out.
        _externalServiceHolder.setService(_self);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends DefinitionVersion> T getByDefinitionId(long id, Class<T> definitionSubclass) {
        // The class argument serves only to infer T; the cast below is unchecked, so a caller
        // whose T does not match the active version type gets a ClassCastException at its own
        // assignment.
        NopUtils.unused(definitionSubclass);
        return (T) _containerDefinitionService.findActiveVersionByDefinitionId(id);
    }

    @Override
    public List<Assignment> findAssigneesByItem(long itemDefinitionId, long itemId) {
        // No transaction setting here, unlike the getters below, so it runs in whatever
        // transaction the caller already has.
        return _dynamicItemService.findAssigneesByItem(itemDefinitionId, itemId);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public AggregateDynamicItem get(Long itemDefinitionVersionId, Long dynamicItemId, DependencyFilter filter) {
        return _dynamicItemService.getById(itemDefinitionVersionId, dynamicItemId, filter);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public AggregateDynamicItem getWithViewOrEditPermission(Long itemDefinitionVersionId, Long dynamicItemId, DependencyFilter filter) {
        return _dynamicItemService.getByIdWithViewOrEditPermission(itemDefinitionVersionId, dynamicItemId, filter);
    }

}
