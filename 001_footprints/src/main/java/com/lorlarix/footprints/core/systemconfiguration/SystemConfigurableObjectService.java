package com.lorlarix.footprints.core.systemconfiguration;

import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.infrastructure.framework.component.ApplicationService;
import com.lorlarix.footprints.infrastructure.framework.error.DefaultServiceException;

import java.util.List;

/**
 * The service for accessing metadata for all configurable object.
 *
 */
@DefaultServiceException("com.lorlarix.footprints.core.systemconfiguration.SystemConfigurationServiceException")
public interface SystemConfigurableObjectService
    extends ApplicationService {
    /**
     * Returns the configurable objects of the given type.
     * 
     * @param objectType the type of object.
     * @param objectClass the object type derived from ConfigurationObject.
     * @param firstResult first search result.
     * @param maxResults max results per page.
     * @param <T> the generic type of configurable objects.
     * @return the object specific configurable objects.
     */
    <T extends ConfigurationObject> List<T> findByType(ConfigurationObjectType objectType, Class<T> objectClass,
        int firstResult, int maxResults);

    /** Finds by ID.
     *
     * @param objectID unique ID
     * @param objectClass the object type derived from ConfigurationObject.
     * @return object
     */
    <T extends ConfigurationObject> T findById(Long objectID, Class<T> objectClass);

    /**
     * Saves the given entity.
     * 
     * @param entity entity
     * @param <T> the generic type of configurable
     * @return persistent object
     */
    <T extends ConfigurationObject> T save(T entity);

    /**
     * Updates the given entity.
     * 
     * @param entity entity
     * @return the update configuration object
     */
    public <T extends ConfigurationObject> T update(T entity);

    /**
     * Deletes the given entity.
     * 
     * @param entity entity
     */
    void delete(ConfigurationObject entity);

    /**
     * Deletes the given entity ID of the associated class.
     * 
     * @param entityId entity ID
     * @param objectClass the given associated object class type.
     */
    @SuppressWarnings("rawtypes")
    <T extends ConfigurationObject> void delete(final Long entityId, final Class<T> objectClass);

    /**
     * Returns the list of persistent objects corresponding to the ownerID.
     *
     * @param objectType the type of the object to be found.
     * @param objectClass the class definition of the object.
     * @param ownerId the owner id to find.
     * @param <T> the generic type of configurable.
     * @return the list of persistent objects corresponding to the ownerID.
     */
    <T extends ConfigurationObject> List<T> findByOwnerIdAndType(ConfigurationObjectType objectType,
        Class<T> objectClass,
        long ownerId);

    /**
     * Returns the persistent object corresponding to the ownerID.
     *
     * @param objectType the type of the object to be found.
     * @param objectClass the class definition of configurable.
     * @param ownerId of the configurable object.
     * @param <T> the generic type of configurable.
     * @return the persistent object corresponding to the ownerID.
     */
    <T extends ConfigurationObject> T findSingleObjectByOwnerIdAndType(ConfigurationObjectType objectType, Class<T> objectClass,
                                                                       long ownerId);

    /**
     * Deletes the persistent object corresponding to the ownerID.
     *
     * @param objectType the type of the object to be deleted.
     * @param objectClass the class definition of configurable to be deleted.
     * @param ownerId of the configurable object.
     * @param <T> the generic type of configurable.
     */
    <T extends ConfigurationObject> void deleteByOwnerIdAndType(ConfigurationObjectType objectType, Class<T> objectClass,
        long ownerId);
}
