/*
 * Spring component that indexes every injected SystemImportStrategy by the domain class it
 * imports, for lookup by class. Spring fills the map once through the autowired method. A class
 * with no registered strategy gets null.
 */
package com.lorlarix.footprints.business.container.definition.porting;

import com.lorlarix.footprints.core.domain.DomainObject;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public final class SystemImportStrategyFactory
{
    private static final Log LOG = LogFactory.getLog();
    /**
     * Keyed by getImportClass; if two strategies report the same class, the one iterated later
     * replaces the earlier one.
     */
    private final Map<Class<? extends DomainObject>, SystemImportStrategy> _strategiesByClass = new HashMap<Class<? extends DomainObject>, SystemImportStrategy>();

    @Autowired
    private void addStrategies(Collection<SystemImportStrategy> importStrategies)
    {
        // A null or empty collection only logs an error and leaves the map empty, so every lookup
        // returns null.
        if (CollectionUtils.isEmpty(importStrategies))
        {
            LOG.error("No SystemImportStrategy has been defined for the system.");
            return;
        }
        for (SystemImportStrategy<?> strategy : importStrategies)
        {
            _strategiesByClass.put(strategy.getImportClass(), strategy);
        }
    }

    /**
     * Gets the import strategy for the specified class
     *
     * @param clazz the class being imported
     * @return the import strategy
     */
    public SystemImportStrategy getImportStrategy(Class<? extends DomainObject> clazz)
    {
        // Exact class match only: a subclass of a registered class is not found and yields null.
        return _strategiesByClass.get(clazz);
    }

    private SystemImportStrategyFactory()
    {
    }
}
