/*
 * Stores, finds and deletes configuration objects through the data access service. List lookups
 * use named queries by type, or by type and owner; single lookups use the entity class and id.
 * List results are narrowed to the requested class, so rows of another subclass are dropped rather
 * than failing a cast. Deletes are hard deletes, and null arguments are rejected through
 * Validate.notNull, which throws NullPointerException.
 */
package com.lorlarix.footprints.core.systemconfiguration;

import com.lorlarix.footprints.core.dataaccess.DataAccessService;
import com.lorlarix.footprints.core.dataaccess.QueryExecutionCriteria;
import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Configurable objects ({@link ConfigurationObject}s with their setting values) stored by type and owner.
 */
@Service
public class DefaultSystemConfigurableObjectService implements SystemConfigurableObjectService {

    private static final String TYPE_PARAMETER = "type";

    private static final String OWNER_ID_PARAMETER = "ownerId";

    @Autowired
    private DataAccessService _dataAccessService;

    @Override
    @Transactional(readOnly = true)
    public <T extends ConfigurationObject> List<T> findByType(final ConfigurationObjectType objectType, final Class<T> objectClass,
            final int firstResult, final int maxResults) {
        Validate.notNull(objectType, "objectType is null");
        // The criteria constructor takes the limit first and the offset second. For example,
        // findByType(t, c, 20, 10) asks for at most 10 rows starting at row 20.
        final QueryExecutionCriteria criteria = new QueryExecutionCriteria(maxResults, firstResult);
        criteria.addQueryParameter(TYPE_PARAMETER, objectType);
        return ofClass(_dataAccessService.<ConfigurationObject>executeNamedQuery(
                ConfigurationObject.FIND_CONFIGURABLE_OBJECT_BY_TYPE, criteria), objectClass);
    }

    @Override
    @Transactional(readOnly = true)
    public <T extends ConfigurationObject> T findById(final Long objectID, final Class<T> objectClass) {
        Validate.notNull(objectID, "objectID is null");
        // Looks the object up by the given class and id; a null id is rejected before the lookup.
        return _dataAccessService.retrieve(objectClass, objectID);
    }

    @Override
    @Transactional
    public <T extends ConfigurationObject> T save(final T entity) {
        Validate.notNull(entity, "entity is null");
        _dataAccessService.persist(entity);
        return entity;
    }

    @Override
    @Transactional
    public <T extends ConfigurationObject> T update(final T entity) {
        Validate.notNull(entity, "entity is null");
        // Only an already saved entity, one with an id, can be updated. The returned object is the
        // one persistAndReload gives back.
        Validate.notNull(entity.getId(), "entity is not saved");
        return _dataAccessService.persistAndReload(entity);
    }

    @Override
    @Transactional
    public void delete(final ConfigurationObject entity) {
        Validate.notNull(entity, "entity is null");
        _dataAccessService.hardDelete(entity);
    }

    @Override
    @Transactional
    public <T extends ConfigurationObject> void delete(final Long entityId, final Class<T> objectClass) {
        // An unknown id is a no-op, while a null id fails in findById.
        final T entity = findById(entityId, objectClass);
        if (entity != null) {
            _dataAccessService.hardDelete(entity);
        }
    }

    @Override
    @Transactional(readOnly = true)
    public <T extends ConfigurationObject> List<T> findByOwnerIdAndType(final ConfigurationObjectType objectType,
            final Class<T> objectClass, final long ownerId) {
        Validate.notNull(objectType, "objectType is null");
        // Owner lookups are unlimited, unlike findByType, which pages.
        final QueryExecutionCriteria criteria = QueryExecutionCriteria.createQueryExecutionCriteriaWithoutLimit();
        criteria.addQueryParameter(TYPE_PARAMETER, objectType);
        criteria.addQueryParameter(OWNER_ID_PARAMETER, Long.valueOf(ownerId));
        return ofClass(_dataAccessService.<ConfigurationObject>executeNamedQuery(
                ConfigurationObject.FIND_CONFIGURABLE_OBJECT_BY_OWNER_ID_AND_TYPE, criteria), objectClass);
    }

    @Override
    @Transactional(readOnly = true)
    public <T extends ConfigurationObject> T findSingleObjectByOwnerIdAndType(final ConfigurationObjectType objectType,
            final Class<T> objectClass, final long ownerId) {
        final List<T> objects = findByOwnerIdAndType(objectType, objectClass, ownerId);
        // With several objects for one owner and type, only the first the query returns is used;
        // none gives null.
        return objects.isEmpty() ? null : objects.get(0);
    }

    @Override
    @Transactional
    public <T extends ConfigurationObject> void deleteByOwnerIdAndType(final ConfigurationObjectType objectType,
            final Class<T> objectClass, final long ownerId) {
        final List<T> objects = findByOwnerIdAndType(objectType, objectClass, ownerId);
        // The hard delete is skipped when nothing matches.
        if (!objects.isEmpty()) {
            _dataAccessService.hardDelete(objects);
        }
    }

    private static <T extends ConfigurationObject> List<T> ofClass(final List<ConfigurationObject> objects, final Class<T> objectClass) {
        final List<T> result = new ArrayList<>();
        for (final ConfigurationObject object : objects) {
            // isInstance filters before the cast, so a mismatched subclass is dropped. For
            // example, asking for AuthenticationMethod from rows of two types keeps only the
            // authentication methods.
            if (objectClass.isInstance(object)) {
                result.add(objectClass.cast(object));
            }
        }
        return result;
    }
}
