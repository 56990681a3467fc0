/*
 * Reads definitions, definition versions and their associations through named queries, and deletes
 * versions together with their incoming relations. Most finders bind type, subtype and status
 * under the shared parameter-name constants. Paged finders hand offset and maxResults to
 * executeNamedQueryWithLimits, or to executeNamedQueryForObjectWithLimits when they return ids.
 * Finders given a null or empty collection return an empty list or map without querying. The
 * active-version look-ups delegate with the status fixed to ACTIVE, and remove passes each parent
 * relation to the injected DefinitionRelationDao before removing the version.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.domain.business.Association;
import com.lorlarix.footprints.core.domain.business.AssociationType;
import com.lorlarix.footprints.core.domain.business.Definition;
import com.lorlarix.footprints.core.domain.business.DefinitionSubtype;
import com.lorlarix.footprints.core.domain.business.DefinitionRelation;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.TenantPartitionDefinitionVersion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Definition versions through the DefinitionVersion.* named queries.
 */
@Repository
public class DefaultDefinitionVersionDao extends DefaultBaseDao<DefinitionVersion> implements DefinitionVersionDao {

    /**
     * Parameter names shared by the named queries. Each one must equal the name used in the query
     * text, so renaming one here breaks every query that binds it.
     */
    private static final String DEFINITION_TYPE = "definitionType";
    private static final String DEFINITION_TYPES = "definitionTypes";
    private static final String DEFINITION_SUBTYPE = "definitionSubtype";
    private static final String STATUS = "status";

    /**
     * Used only by remove, which deletes the version's parent relations through it before deleting
     * the version.
     */
    @Autowired
    private DefinitionRelationDao _definitionRelationDao;

    /** Constructor. */
    public DefaultDefinitionVersionDao() {
        super(DefinitionVersion.class);
    }

    @Override
    public Definition getDefinitionById(long id) {
        // Skips the named queries and loads the Definition by primary key through the data access
        // service, passing Definition.class rather than this DAO's entity class.
        return getDataAccessService().retrieve(Definition.class, id);
    }

    @Override
    public List<Definition> findDefinitionsByType(DefinitionType type) {
        Validate.notNull(type);
        return executeNamedQuery(Definition.FIND_DEFINITIONS_BY_TYPE, new QueryParameter(DEFINITION_TYPE, type));
    }

    @Override
    public List<DefinitionVersion> findAllActive(Collection<DefinitionType> types) {
        // A null or empty type collection returns an empty list, so an empty collection is never
        // bound as definitionTypes.
        if (CollectionUtils.isEmpty(types)) {
            return Collections.emptyList();
        }
        return executeNamedQuery(DefinitionVersion.FIND_ALL_ACTIVE_DEFINITIONS, new QueryParameter(STATUS,
                DefinitionVersionStatus.ACTIVE), new QueryParameter(DEFINITION_TYPES, types));
    }

    @Override
    public List<DefinitionVersion> findByTypeAndStatus(DefinitionType type, DefinitionVersionStatus status, int offset,
            int maxResults) {
        Validate.notNull(type);
        Validate.notNull(status);
        // Both arguments are required. The params helper puts the two parameters into the list
        // form that executeNamedQueryWithLimits takes.
        return executeNamedQueryWithLimits(DefinitionVersion.FIND_DEFINITIONS_BY_TYPE_AND_STATUS, params(
                new QueryParameter(DEFINITION_TYPE, type), new QueryParameter(STATUS, status)), offset, maxResults);
    }

    @Override
    public List<DefinitionVersion> findNotificationDefinitionsByStatus(DefinitionVersionStatus status, int offset,
            int maxResults) {
        // Only fixes the type to NOTIFICATION_TEMPLATE. A null status is still rejected by the
        // Validate check in findByTypeAndStatus.
        return findByTypeAndStatus(DefinitionType.NOTIFICATION_TEMPLATE, status, offset, maxResults);
    }

    @Override
    public List<Long> findDefinitionVersionIdsByTypesAndStatus(Collection<DefinitionType> types,
            DefinitionVersionStatus status, int offset, int maxResults) {
        if (CollectionUtils.isEmpty(types)) {
            return Collections.emptyList();
        }
        // Returns ids rather than entities, so it uses the object-returning executor. The status
        // is bound as given, without a Validate check.
        return executeNamedQueryForObjectWithLimits(DefinitionVersion.FIND_ID_OF_DEFINITION_VERSIONS_BY_TYPE_AND_STATUS,
                params(new QueryParameter(DEFINITION_TYPES, types), new QueryParameter(STATUS, status)), offset,
                maxResults);
    }

    @Override
    public List<Long> findDefinitionIdByTypeAndSubtypeAndStatus(DefinitionType type, DefinitionSubtype subtype,
            DefinitionVersionStatus status, int offset, int maxResults) {
        // The three subtype-aware finders and countByTypeAndSubtypeAndStatus all build their
        // parameters with typeSubtypeStatus, so they bind the same three names. They differ only
        // in the named query and the executor: findByTypeAndSubtypeAndStatus returns entities, and
        // the other two finders return ids.
        return executeNamedQueryForObjectWithLimits(DefinitionVersion.FIND_DEFINITION_ID_BY_TYPE_AND_SUBTYPE_AND_STATUS,
                typeSubtypeStatus(type, subtype, status), offset, maxResults);
    }

    @Override
    public List<DefinitionVersion> findByTypeAndSubtypeAndStatus(DefinitionType type, DefinitionSubtype subtype,
            DefinitionVersionStatus status, int offset, int maxResults) {
        return executeNamedQueryWithLimits(DefinitionVersion.FIND_DEFINITION_VERSIONS_BY_TYPE_AND_SUBTYPE_AND_STATUS,
                typeSubtypeStatus(type, subtype, status), offset, maxResults);
    }

    @Override
    public List<Long> findDefinitionVersionIdByTypeAndSubtypeAndStatus(DefinitionType type, DefinitionSubtype subtype,
            DefinitionVersionStatus status, int offset, int maxResults) {
        return executeNamedQueryForObjectWithLimits(
                DefinitionVersion.FIND_ID_OF_DEFINITION_VERSIONS_BY_TYPE_AND_SUBTYPE_AND_STATUS,
                typeSubtypeStatus(type, subtype, status), offset, maxResults);
    }

    @Override
    public DefinitionVersion findByDefinitionIdAndStatus(long definitionId, DefinitionVersionStatus status) {
        // Returns the single version for one definition and status.
        // findActiveVersionByDefinitionId reuses it with ACTIVE.
        return executeSingleResultNamedQuery(DefinitionVersion.FIND_DEFINITION_VERSION_BY_DEFINITION_ID_AND_STATUS,
                new QueryParameter("definitionId", definitionId), new QueryParameter(STATUS, status));
    }

    @Override
    public Long findIdByDefinitionIdAndStatus(long definitionId, DefinitionVersionStatus status) {
        return executeSingleResultNamedQuery(DefinitionVersion.FIND_ID_OF_DEFINITION_VERSION_BY_DEFINITION_ID_AND_STATUS,
                new QueryParameter("definitionId", definitionId), new QueryParameter(STATUS, status));
    }

    @Override
    public int countByTypeAndSubtypeAndStatus(DefinitionType type, DefinitionSubtype subtype,
            DefinitionVersionStatus status) {
        // The count is read as a Number so intValue works whatever numeric type the query yields,
        // and a null result becomes 0.
        Number count = executeSingleResultNamedQuery(DefinitionVersion.COUNT_DEFINITIONS_BY_TYPE_AND_SUBTYPE_AND_STATUS,
                typeSubtypeStatus(type, subtype, status));
        return count == null ? 0 : count.intValue();
    }

    @Override
    public int countByTypeAndStatus(DefinitionType type, DefinitionVersionStatus status) {
        Number count = executeSingleResultNamedQuery(DefinitionVersion.COUNT_DEFINITIONS_BY_TYPE_AND_STATUS,
                new QueryParameter(DEFINITION_TYPE, type), new QueryParameter(STATUS, status));
        return count == null ? 0 : count.intValue();
    }

    @Override
    public List<DefinitionVersion> findByIdsAndStatus(Collection<Long> ids, DefinitionVersionStatus status) {
        if (CollectionUtils.isEmpty(ids)) {
            return Collections.emptyList();
        }
        return executeNamedQuery(DefinitionVersion.FIND_DEFINITION_VERSIONS_BY_IDS_AND_STATUS, new QueryParameter("ids",
                ids), new QueryParameter(STATUS, status));
    }

    @Override
    public DefinitionVersion findActiveVersionByDefinitionId(long definitionId) {
        return findByDefinitionIdAndStatus(definitionId, DefinitionVersionStatus.ACTIVE);
    }

    @Override
    public List<DefinitionVersion> findActiveVersionsByDefinitionIds(Collection<Long> definitionIds) {
        // Delegates to the generic finder with ACTIVE, and T is inferred as DefinitionVersion
        // here.
        return findDeifnitionVersionsByDefinitionIdsAndStatus(definitionIds, DefinitionVersionStatus.ACTIVE);
    }

    /**
     * Generic in T so a caller can take the result as a list of a DefinitionVersion subclass.
     * Nothing in this method checks that the returned versions are of that class.
     */
    @Override
    public <T extends DefinitionVersion> List<T> findDeifnitionVersionsByDefinitionIdsAndStatus(
            Collection<Long> definitionIds, DefinitionVersionStatus status) {
        if (CollectionUtils.isEmpty(definitionIds)) {
            return Collections.emptyList();
        }
        return executeNamedQuery(DefinitionVersion.FIND_DEFINITION_VERSIONS_BY_DEFINITION_IDS_AND_STATUS,
                new QueryParameter("definitionIds", definitionIds), new QueryParameter(STATUS, status));
    }

    @Override
    public List<DefinitionVersion> findByDefinitionGuid(String guid) {
        // Binds the same guid parameter name as findByGuid but runs a different named query.
        return executeNamedQuery(DefinitionVersion.FIND_DEFINITION_VERSION_BY_DEFINITION_GUID, new QueryParameter(
                "guid", guid));
    }

    @Override
    public List<DefinitionVersion> findActiveVersionByDefinitionGuid(String guid) {
        // Filters in memory rather than in the query. It loads every version for the definition
        // guid and keeps only those with status ACTIVE, in the order returned. For example, three
        // versions where only the second is ACTIVE give a one-element list.
        List<DefinitionVersion> result = new ArrayList<DefinitionVersion>();
        for (DefinitionVersion version : findByDefinitionGuid(guid)) {
            if (version.getDefinitionVersionStatus() == DefinitionVersionStatus.ACTIVE) {
                result.add(version);
            }
        }
        return result;
    }

    @Override
    public List<DefinitionVersion> findByGuid(String guid) {
        return executeNamedQuery(DefinitionVersion.FIND_DEFINITION_VERSION_BY_GUID, new QueryParameter("guid", guid));
    }

    @Override
    public TenantPartitionDefinitionVersion getTenantPartitionDefinitionVersion() {
        // Takes the first active TENANT_PARTITION version, passing -1 as offset and max results.
        // It returns null if there is none, and the cast throws ClassCastException if that version
        // is not a TenantPartitionDefinitionVersion.
        List<DefinitionVersion> partitions = findByTypeAndStatus(DefinitionType.TENANT_PARTITION,
                DefinitionVersionStatus.ACTIVE, -1, -1);
        return partitions.isEmpty() ? null : (TenantPartitionDefinitionVersion) partitions.get(0);
    }

    @Override
    public List<DefinitionVersion> findByIds(Collection<Long> ids) {
        if (CollectionUtils.isEmpty(ids)) {
            return Collections.emptyList();
        }
        return executeNamedQuery(DefinitionVersion.FIND_DEFINITION_VERSIONS_BY_IDS, new QueryParameter("ids", ids));
    }

    @Override
    public List<Association> findFromAssociationsForDefinitionVersions(Set<Long> definitionVersionIds) {
        if (CollectionUtils.isEmpty(definitionVersionIds)) {
            return Collections.emptyList();
        }
        // The from and to association finders bind the same id set as definitionVersionIds and
        // differ only in the named query.
        return executeNamedQuery(Association.FIND_FROM_ASSOCIATIONS_FOR_DEFINITION_VERSIONS, new QueryParameter(
                "definitionVersionIds", definitionVersionIds));
    }

    @Override
    public List<Association> findToAssociationsForDefinitionVersions(Set<Long> definitionVersionIds) {
        if (CollectionUtils.isEmpty(definitionVersionIds)) {
            return Collections.emptyList();
        }
        return executeNamedQuery(Association.FIND_TO_ASSOCIATIONS_FOR_DEFINITION_VERSIONS, new QueryParameter(
                "definitionVersionIds", definitionVersionIds));
    }

    @Override
    public List<Association> findFromAssociationsWithSameDefinitionVersionStatusByAssociationType(
            DefinitionVersion definitionVersion, AssociationType associationType) {
        Validate.notNull(definitionVersion);
        // The version must not be null, but only its id is bound. Neither that id nor
        // associationType is checked.
        return executeNamedQuery(Association.FIND_FROM_ASSOCIATIONS_WITH_SAME_DEFINITION_VERSION_STATUS_BY_ASSOCIATION_TYPE,
                new QueryParameter("definitionVersionId", definitionVersion.getId()), new QueryParameter(
                        "associationType", associationType));
    }

    @Override
    public Map<Long, Long> findDefnitionIdsByDefinitionVersionIds(List<Long> definitionVersionIds) {
        Map<Long, Long> result = new HashMap<Long, Long>();
        if (CollectionUtils.isEmpty(definitionVersionIds)) {
            return result;
        }
        // Each result row has two columns: column 0 becomes the key and column 1 the value. A
        // repeated key keeps the last row, because HashMap.put overwrites. For example, rows (10,
        // 1) and (11, 1) give {10=1, 11=1}.
        List<Object[]> rows = executeNamedQuery("DefinitionVersion.findDefinitionIdsByDefinitionVersionIds",
                params(new QueryParameter("ids", definitionVersionIds)));
        for (Object[] row : rows) {
            result.put((Long) row[0], (Long) row[1]);
        }
        return result;
    }

    @Override
    public Map<Long, Long> findVersionIdsByDefnitionIdsAndStatus(List<Long> definitionIds, DefinitionVersionStatus status) {
        Map<Long, Long> result = new HashMap<Long, Long>();
        if (CollectionUtils.isEmpty(definitionIds)) {
            return result;
        }
        // Uses the same two-column row mapping as the method above, bound to the definition ids
        // and the status.
        List<Object[]> rows = executeNamedQuery("DefinitionVersion.findVersionIdsByDefinitionIdsAndStatus",
                params(new QueryParameter("definitionIds", definitionIds), new QueryParameter(STATUS, status)));
        for (Object[] row : rows) {
            result.put((Long) row[0], (Long) row[1]);
        }
        return result;
    }

    /**
     * Deletes the relations of the version's parents to it first, so the parents' cascade does not save it again.
     */
    @Override
    public void remove(DefinitionVersion version) {
        // The relations are copied first because DefaultDefinitionRelationDao.remove takes each
        // relation out of the linked versions' sets, including this version's
        // getFromDefinitionRelations. Iterating that live set while it changes could throw
        // ConcurrentModificationException.
        for (DefinitionRelation relation : new ArrayList<>(version.getFromDefinitionRelations())) {
            _definitionRelationDao.remove(relation);
        }
        super.remove(version);
    }

    /**
     * Builds the type, subtype and status parameters, in that order, for the subtype-aware
     * queries.
     */
    private static List<QueryParameter> typeSubtypeStatus(DefinitionType type, DefinitionSubtype subtype,
            DefinitionVersionStatus status) {
        return params(new QueryParameter(DEFINITION_TYPE, type), new QueryParameter(DEFINITION_SUBTYPE, subtype),
                new QueryParameter(STATUS, status));
    }

    /**
     * Arrays.asList returns a fixed-size list backed by the array. That is enough for binding, but
     * adding a parameter later throws UnsupportedOperationException.
     */
    private static List<QueryParameter> params(QueryParameter... parameters) {
        return Arrays.asList(parameters);
    }
}
