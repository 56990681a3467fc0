package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.business.Association;
import com.lorlarix.footprints.core.domain.business.AssociationType;
import com.lorlarix.footprints.core.domain.business.Definition;
import com.lorlarix.footprints.core.domain.business.DefinitionSubtype;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.TenantPartitionDefinitionVersion;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The DAO for {@link DefinitionVersion}.
 * 
 */
public interface DefinitionVersionDao extends BaseDao<DefinitionVersion> {

    /**
     * Get the {@link Definition} by id.
     * 
     * @param id
     *            - the id to find the defintion by.
     * @return The Definition
     */
    Definition getDefinitionById(long id);

    /**
     * Find all {@link Definition} of {@link DefinitionType}.
     * 
     * @param type
     *            - the type of definition to look for.
     * @return Definition list
     */
    List<Definition> findDefinitionsByType(DefinitionType type);

    /**
     * Find all active versions for given types.
     * 
     * @param types
     *            - the version types to look for.
     * @return version list.
     */
    List<DefinitionVersion> findAllActive(Collection<DefinitionType> types);

    /**
     * Finds definition versions by definition type.
     * 
     * @param type
     *            - the definition type to look for.
     * @param status
     *            - the version status to look for.
     * @param offset
     *            - offset of the first result to return.
     * @param maxResults
     *            - maximal number of results to return.
     * @return version list.
     */
    List<DefinitionVersion> findByTypeAndStatus(DefinitionType type, DefinitionVersionStatus status, int offset,
            int maxResults);

    /**
     * Finds notification template definition versions with the given status.
     *
     * @param status
     *            - the version status to look for.
     * @param offset
     *            - offset of the first result to return.
     * @param maxResults
     *            - maximal number of results to return.
     * @return version list.
     */
    List<DefinitionVersion> findNotificationDefinitionsByStatus(DefinitionVersionStatus status, int offset,
            int maxResults);

    /**
     * Finds version ids by types and status.
     * 
     * @param types
     *            - the definition types to look for.
     * @param status
     *            - the version status to look for.
     * @param offset
     *            - offset of the first result to return.
     * @param maxResults
     *            - maximal number of results to return.
     * @return version list.
     */
    List<Long> findDefinitionVersionIdsByTypesAndStatus(Collection<DefinitionType> types, DefinitionVersionStatus status,
            int offset, int maxResults);

    /**
     * finds a list of definition ids by a type, subtype and status.
     * 
     * @param type
     *            -the definition type
     * @param subtype
     *            -the definition subtype
     * @param status
     *            - the version status to look for.
     * @param offset
     *            - offset of the first result to return.
     * @param maxResults
     *            - maximal number of results to return.
     * 
     * @return List<Long>
     */
    List<Long> findDefinitionIdByTypeAndSubtypeAndStatus(DefinitionType type, DefinitionSubtype subtype,
            DefinitionVersionStatus status, int offset, int maxResults);

    /**
     * Finds list of definition versions by a type, subtype and status.
     * 
     * @param type
     *            -the definition type
     * @param subtype
     *            -the definition subtype
     * @param status
     *            - the version status to look for.
     * @param offset
     *            - offset of the first result to return.
     * @param maxResults
     *            - maximal number of results to return.
     * 
     * @return List<DefinitionVersion>
     */
    List<DefinitionVersion> findByTypeAndSubtypeAndStatus(DefinitionType type, DefinitionSubtype subtype,
            DefinitionVersionStatus status, int offset, int maxResults);

    /**
     * Finds list of definition version ids by a type, subtype and status.
     * 
     * @param type
     *            -the definition type
     * @param subtype
     *            -the definition subtype
     * @param status
     *            - the version status to look for.
     * @param offset
     *            - offset of the first result to return.
     * @param maxResults
     *            - maximal number of results to return.
     * 
     * @return List<Long>
     */
    List<Long> findDefinitionVersionIdByTypeAndSubtypeAndStatus(DefinitionType type, DefinitionSubtype subtype,
            DefinitionVersionStatus status, int offset, int maxResults);

    /**
     * Finds definition version by definition id and version status.
     * 
     * @param definitionId
     *            - the id of the definition to lookfor.
     * @param status
     *            - the version status to look for.
     * @return version.
     */
    DefinitionVersion findByDefinitionIdAndStatus(long definitionId, DefinitionVersionStatus status);

    /**
     * Finds definition version id by definition id and version status.
     * 
     * @param definitionId
     *            - the id of the definition to lookfor.
     * @param status
     *            - the version status to look for.
     * @return version.
     */
    Long findIdByDefinitionIdAndStatus(long definitionId, DefinitionVersionStatus status);

    /**
     * Count version with given type, subtype and status.
     * 
     * @param type
     *            - the definition type to look for.
     * @param subtype
     *            - the definition subtype to look for.
     * @param status
     *            - the version status to look for.
     * @return count
     */
    int countByTypeAndSubtypeAndStatus(DefinitionType type, DefinitionSubtype subtype,
            DefinitionVersionStatus status);

    /**
     * Count version with given type and status.
     * 
     * @param type
     *            - the definition type to look for.
     * @param status
     *            - the version status to look for.
     * @return count
     */
    int countByTypeAndStatus(DefinitionType type, DefinitionVersionStatus status);

    /**
     * Finds list of definition versions by ids and status.
     * 
     * @param ids
     *            - list of identificators of definition versions.
     * @param status
     *            - the version status to look for.
     * @return list of definition versions.
     */
    List<DefinitionVersion> findByIdsAndStatus(Collection<Long> ids, DefinitionVersionStatus status);

    /**
     * Finds active version for specified definition.
     * 
     * @param definitionId
     *            - the id of the definition.
     * @return active version of specified definition, <code>null</code> if id of wrong definition was passed
     *         (definition with given id does not exist
     */
    DefinitionVersion findActiveVersionByDefinitionId(long definitionId);

    /**
     * Finds list of active definition versions of given definition ids. For not found definition ids, the corresponding
     * active version is missing in a list. If active version for specified definition was not found this does not mean
     * that definition id is invalid.
     * 
     * @param definitionIds
     *            list of definition ids
     * @return a <code>List</code> of <code>DefinitionVersion</code> objects found by specified definition ids.
     */
    List<DefinitionVersion> findActiveVersionsByDefinitionIds(Collection<Long> definitionIds);

    /**
     * Finds list of definition versions by definition ids and status.
     * 
     * @param definitionIds
     *            - the ids of the definitions to lookfor.
     * @param status
     *            - the version status to look for.
     * @return version.
     */
    <T extends DefinitionVersion> List<T> findDeifnitionVersionsByDefinitionIdsAndStatus(Collection<Long> definitionIds,
            DefinitionVersionStatus status);

    /**
     * Finds definition versions by the definition guid.
     * 
     * @param guid
     *            - guid for the definition.
     * @return version list.
     */
    List<DefinitionVersion> findByDefinitionGuid(String guid);

    /**
     * Finds active definition versions by the definition guid.
     * 
     * @param guid
     *            - guid for the definition.
     * @return version list.
     */
    List<DefinitionVersion> findActiveVersionByDefinitionGuid(String guid);

    /**
     * Finds definition versions by the guid.
     * 
     * @param guid
     *            - guid for the definition.
     * @return version list.
     */
    List<DefinitionVersion> findByGuid(String guid);

    /**
     * Returns the {@link TenantPartitionDefinitionVersion}.
     * 
     * @return the {@link TenantPartitionDefinitionVersion} object.
     */
    TenantPartitionDefinitionVersion getTenantPartitionDefinitionVersion();

    /**
     * Finds list of definition versions by a list of ids.
     * 
     * @param ids
     *            - the ids of the definition versions to lookfor.
     * @return list of definition versions.
     */
    List<DefinitionVersion> findByIds(Collection<Long> ids);

    /**
     * Finds all from associations for the given definitionVersions. Note that this only finds associations that are
     * defined on the corresponding definition version.
     * 
     * @param definitionVersionIds
     *            - the list of definition version ids to find associations for.
     * @return the list of associations.
     */
    List<Association> findFromAssociationsForDefinitionVersions(Set<Long> definitionVersionIds);

    /**
     * Finds all to associations for the given definitionVersions. Note that this only finds associations that are
     * defined on the corresponding definition version.
     * 
     * @param definitionVersionIds
     *            - the list of definition version ids to find associations for.
     * @return the list of associations.
     */
    List<Association> findToAssociationsForDefinitionVersions(Set<Long> definitionVersionIds);

    /**
     * Finds all from associations for the given definition version with the same status as the definition version and
     * with the given association type.
     * 
     * @param definitionVersion
     *            - the definition version to find from associations for.
     * @param associationType
     *            - the association type to find from associations for.
     * @return the list of associations.
     */
    List<Association> findFromAssociationsWithSameDefinitionVersionStatusByAssociationType(
            DefinitionVersion definitionVersion,
            AssociationType associationType);

    /**
     * Finds a collection of definition ids by definition version ids.
     * 
     * @param definitionVersionIds
     *            The ids to lookfor.
     * @return A map from definition version id to definition id.
     */
    Map<Long, Long> findDefnitionIdsByDefinitionVersionIds(List<Long> definitionVersionIds);
    
    /**
     * Finds definition version ids by definition ids and version status.
     * 
     * @param definitionIds
     *            The definition ids to lookfor.
     * @param status
     *            - the version status to look for.
     * @return A map between definition ids and definition version ids.
     */
    Map<Long, Long> findVersionIdsByDefnitionIdsAndStatus(List<Long> definitionIds, DefinitionVersionStatus status);
}
