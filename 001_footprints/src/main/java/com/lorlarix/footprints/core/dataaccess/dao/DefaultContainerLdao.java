/*
 * Repository of ContainerL light views. Each method binds its arguments to one named query whose
 * name is a constant on ContainerL. Three finders are paged by firstResult and maxResults, and one
 * returns a single container for a definition id and status. A null subtype, status or definition
 * id is rejected by Validate before the query runs.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.domain.business.ContainerL;
import com.lorlarix.footprints.core.domain.business.DefinitionSubtype;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.Validate;
import org.springframework.stereotype.Repository;

/**
 * Light views of containers.
 */
@Repository
public class DefaultContainerLdao extends DefaultBaseDao<ContainerL> implements ContainerLdao {

    /** Constructor. */
    public DefaultContainerLdao() {
        super(ContainerL.class);
    }

    @Override
    public List<ContainerL> findBySubtypeAndStatus(DefinitionSubtype subtype, DefinitionVersionStatus status,
            int firstResult, int maxResults) {
        Validate.notNull(subtype);
        Validate.notNull(status);
        // Arrays.asList builds the fixed parameter list that executeNamedQueryWithLimits expects,
        // with the subtype bound as definitionSubtype and the status as status.
        return executeNamedQueryWithLimits(ContainerL.FIND_BY_SUBTYPE_AND_STATUS, Arrays.asList(new QueryParameter(
                "definitionSubtype", subtype), new QueryParameter("status", status)), firstResult, maxResults);
    }

    @Override
    public ContainerL getByDefinitionIdAndStatus(Long definitionId, DefinitionVersionStatus status) {
        Validate.notNull(definitionId);
        Validate.notNull(status);
        return executeSingleResultNamedQuery(ContainerL.FIND_BY_DEFINITIONID_AND_STATUS, new QueryParameter(
                "definitionId", definitionId), new QueryParameter("status", status));
    }

    @Override
    public List<ContainerL> findByStatus(DefinitionVersionStatus status, int firstResult, int maxResults) {
        Validate.notNull(status);
        return executeNamedQueryWithLimits(ContainerL.FIND_BY_STATUS, Arrays.asList(new QueryParameter("status",
                status)), firstResult, maxResults);
    }

    @Override
    public List<ContainerL> findAll(int firstResult, int maxResults) {
        // The typed empty list supplies no parameters because the find-all query filters on
        // nothing, so only the page window applies.
        return executeNamedQueryWithLimits(ContainerL.FIND_ALL, Collections.<QueryParameter>emptyList(), firstResult,
                maxResults);
    }
}
