/*
 * Data access for ContainerL records, filtered by subtype and status, by status alone or not at
 * all, each returned as a page bounded by firstResult and maxResults. It also returns a single
 * record for a definition id in one status.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.business.ContainerL;
import com.lorlarix.footprints.core.domain.business.DefinitionSubtype;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;

import java.util.List;

public interface ContainerLdao extends BaseDao<ContainerL> {
    List<ContainerL> findBySubtypeAndStatus(DefinitionSubtype subtype, DefinitionVersionStatus status, int firstResult, int maxResults);

    ContainerL getByDefinitionIdAndStatus(Long definitionId, DefinitionVersionStatus status);

    List<ContainerL> findByStatus(DefinitionVersionStatus status, int firstResult, int maxResults);

    List<ContainerL> findAll(int firstResult, int maxResults);
}
