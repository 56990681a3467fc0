/*
 * Decides which changes the audit trail records, from three sources: a global data-change switch,
 * `NotAuditable` annotations on domain classes and their underscore-prefixed fields, and a map of
 * audit flags per published definition id. `updateDynamicObjectConfig` fills that map, and
 * `isAuditableDynamicObjectProperty` reads it. `isAuditableProperty` builds on `isAuditable`.
 * `getMappedClassesConfig` walks every Hibernate-mapped `DomainObject` class and applies the same
 * annotation rule through the shared `findField` lookup. The switch and the map are written and
 * read by any caller thread, so both use thread-visible storage.
 */
package com.lorlarix.footprints.core.audittrail;

import com.lorlarix.footprints.core.domain.business.Definition;
import com.lorlarix.footprints.core.domain.DomainObject;
import com.lorlarix.footprints.core.domain.audittrail.AuditingPropertyDTO;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.hibernate.SessionFactory;
import org.hibernate.metadata.ClassMetadata;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * What the audit trail records: data changes when enabled, of mapped domain classes and properties that are not
 * {@link NotAuditable}, and of the dynamic objects (item definitions) whose audit is switched on at publishing.
 */
@Component
public class DefaultAuditTrailConfiguration implements AuditTrailConfiguration {

    @Autowired
    @Qualifier("staticSessionFactory")
    private SessionFactory _sessionFactory;

    /**
     * Volatile, so a call to `enableDataChangesAudit` on one thread is seen by checks on other
     * threads. It starts as true, so changes are audited until someone switches it off.
     */
    private volatile boolean _dataChangesAuditEnabled = true;

    /** Audit switch of each published definition by definition id. */
    private final Map<Long, Boolean> _dynamicObjectConfig = new ConcurrentHashMap<>();

    @Override
    public boolean isAuditableCollectionEntity(final String entityProperty) {
        // `classOf` returns null for a null name or a class that cannot be loaded, so such names
        // count as not auditable instead of throwing.
        final Class<?> entityClass = classOf(entityProperty);
        return entityClass != null && DomainObject.class.isAssignableFrom(entityClass)
               && !entityClass.isAnnotationPresent(NotAuditable.class);
    }

    @Override
    public boolean isAuditableProperty(final Class<? extends DomainObject> parameterClass, final String propertyName,
            final String auditablePropertyName) {
        // A null `auditablePropertyName` means no narrowing. For example, ("status", null) depends
        // only on `isAuditable`, while ("status", "name") is always false.
        return isAuditable(parameterClass, propertyName) && (auditablePropertyName == null || auditablePropertyName.equals(propertyName));
    }

    @Override
    public boolean isAuditable(final Class<? extends DomainObject> parentClass, final String propertyName) {
        // With the global switch off, every class and property is reported as not auditable,
        // whatever its annotations.
        if (!_dataChangesAuditEnabled || parentClass == null || parentClass.isAnnotationPresent(NotAuditable.class)) {
            return false;
        }
        // Property "status" is checked on field "_status", searched up the superclass chain. A
        // property with no such field is treated as auditable.
        final Field field = findField(parentClass, "_" + propertyName);
        return field == null || !field.isAnnotationPresent(NotAuditable.class);
    }

    @Override
    public void updateDynamicObjectConfig(final Map<Definition, Boolean> definitionAuditConfig) {
        for (final Map.Entry<Definition, Boolean> entry : definitionAuditConfig.entrySet()) {
            // Entries whose definition or id is null are skipped, and a null flag is stored as
            // false. A later publish overwrites the earlier flag for the same id.
            if (entry.getKey() != null && entry.getKey().getId() != null) {
                _dynamicObjectConfig.put(entry.getKey().getId(), Boolean.TRUE.equals(entry.getValue()));
            }
        }
    }

    @Override
    public boolean isAuditableDynamicObjectProperty(final Class<? extends DomainObject> parametrizedClass, final Long definitionId,
            final String propertyName) {
        // Only the definition id matters here; the class and property name are not consulted. An
        // id never published gives null from the map, which counts as false.
        return _dataChangesAuditEnabled && definitionId != null && Boolean.TRUE.equals(_dynamicObjectConfig.get(definitionId));
    }

    @Override
    public void enableDataChangesAudit(final boolean mustAudit) {
        _dataChangesAuditEnabled = mustAudit;
    }

    @Override
    public boolean isDataChangesAuditEnabled() {
        return _dataChangesAuditEnabled;
    }

    @Override
    public Set<AuditingPropertyDTO> getMappedClassesConfig() {
        final Set<AuditingPropertyDTO> config = new HashSet<>();
        // Covers every entity Hibernate maps; classes that are not `DomainObject`s are skipped.
        for (final ClassMetadata metadata : _sessionFactory.getAllClassMetadata().values()) {
            final Class<?> mappedClass = metadata.getMappedClass();
            if (mappedClass == null || !DomainObject.class.isAssignableFrom(mappedClass)) {
                continue;
            }
            final boolean classAuditable = !mappedClass.isAnnotationPresent(NotAuditable.class);
            for (final String propertyName : metadata.getPropertyNames()) {
                final AuditingPropertyDTO dto = new AuditingPropertyDTO();
                dto.setDomainClass(mappedClass);
                dto.setEntityName(metadata.getEntityName());
                dto.setPropertyName(propertyName);
                dto.setPropertyClass(metadata.getPropertyType(propertyName).getReturnedClass());
                final Field field = findField(mappedClass, "_" + propertyName);
                // Same class-and-field rule as `isAuditable`, but this flag does not take the
                // global switch into account.
                dto.setIsAuditable(classAuditable && (field == null || !field.isAnnotationPresent(NotAuditable.class)));
                config.add(dto);
            }
        }
        return config;
    }

    private static Field findField(final Class<?> type, final String name) {
        // The first declared match wins, so a subclass field hides a same-named one in a parent.
        // The search stops before `Object`.
        for (Class<?> current = type; current != null && current != Object.class; current = current.getSuperclass()) {
            try {
                return current.getDeclaredField(name);
            } catch (final NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    private static Class<?> classOf(final String className) {
        try {
            return className == null ? null : Class.forName(className);
        } catch (final ClassNotFoundException e) {
            return null;
        }
    }
}
