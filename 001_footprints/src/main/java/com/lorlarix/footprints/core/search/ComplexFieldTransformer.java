/*
 * Transforms field values for search. transform returns the value unchanged unless the subclass's
 * isComplexField accepts the field definition, in which case the subclass's transformToNewValue
 * produces the replacement. The injected caching service is shared with subclasses through
 * getCachingService, which they use to build and read their lookup caches.
 */
package com.lorlarix.footprints.core.search;

import com.lorlarix.footprints.core.caching.CachingService;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;

import java.io.Serializable;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class ComplexFieldTransformer<K extends Serializable, V extends Serializable> {
    @Autowired private CachingService<K, V> _cachingService;

    protected abstract boolean isComplexField(final FieldDefinitionVersion fieldDefinitionVersion);


    public V transform(final FieldDefinitionVersion fieldDefinitionVersion, final V oldValue) {
        // Non-complex fields pass through as the same object.
        V newValue = oldValue;
        if (isComplexField(fieldDefinitionVersion)) {
            newValue = transformToNewValue(oldValue);
        }
        return newValue;
    }

    protected abstract V transformToNewValue(final V oldValue);

    
    
    /**
     * @return the cachingService
     */
    public CachingService<K, V> getCachingService() {
        return _cachingService;
    }

    
    /**
     * @param cachingService the cachingService to set
     */
    public void setCachingService(final CachingService<K, V> cachingService) {
        _cachingService = cachingService;
    }
    
    
}
