/*
 * Spring component that indexes every injected SystemExportStrategy by the domain class it
 * exports, so callers can look one up by class. Spring fills the map once through the autowired
 * method. A class with no registered strategy gets null.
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
public final class SystemExportStrategyFactory
{
    private static final Log LOG = LogFactory.getLog();
    /**
     * Keyed by getExportClass; if two strategies report the same class, the one iterated later
     * replaces the earlier one.
     */
    private final Map<Class<? extends DomainObject>, SystemExportStrategy> _strategiesByClass = new HashMap<Class<? extends DomainObject>, SystemExportStrategy>();

    @Autowired
    private void addStrategies(Collection<SystemExportStrategy> exportStrategies)
    {
        // A null or empty collection only logs an error and leaves the map empty, so every lookup
        // returns null.
        if (CollectionUtils.isEmpty(exportStrategies))
        {
            LOG.error("No SystemExportStrategy has been defined for the system.");
            return;
        }
        for (SystemExportStrategy<?> strategy : exportStrategies)
        {
            _strategiesByClass.put(strategy.getExportClass(), strategy);
        }
    }

    /**
     * Gets the export strategy for the specified class
     *
     * @param clazz the class being exported
     * @return the export strategy
     */
    public SystemExportStrategy getExportStrategy(Class<? extends DomainObject> clazz)
    {
        // Exact class match only: a subclass of a registered class is not found and yields null.
        return _strategiesByClass.get(clazz);
    }

    private SystemExportStrategyFactory()
    {
    }
}
