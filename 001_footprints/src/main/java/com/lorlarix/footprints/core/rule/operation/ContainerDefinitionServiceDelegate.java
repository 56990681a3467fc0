/*
 * Declares the lookups that rule operations need on definition versions and containers: by
 * definition id, by definition-version id, by GUID and status, or by business process id, plus a
 * configuration update and a publishing check. The generic finders take their DefinitionVersion
 * subtype from the caller's assignment, so a wrong choice fails as a ClassCastException at the
 * caller; getById names the type explicitly instead.
 */
package com.lorlarix.footprints.core.rule.operation;

import com.lorlarix.footprints.core.domain.business.ContainerL;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.TenantPartitionDefinitionVersion;

import java.util.List;

public interface ContainerDefinitionServiceDelegate {

    <T extends DefinitionVersion> T getActiveDefinitionVersionByDefinitionId(long definitionId);

    <T extends DefinitionVersion> T getDraftDefinitionVersionByDefinitionId(long definitionId);

    TenantPartitionDefinitionVersion getTenantPartitionDefinitionVersion();

    void updateConfigurationValues(DefinitionVersion version);

    <T extends DefinitionVersion> T findDefinitionVersionByDefinitionGuidAndStatus(
        String definitionGuid, DefinitionVersionStatus definitionStatus);

    <T extends DefinitionVersion> T findActiveVersionByDefinitionId(long definitionId);

    <T extends DefinitionVersion> List<T> findContainersByBusinessProcessId(Long processId);

    LinkTypeDefinitionVersion getLinkTypeByDefinitionId(Long definitionId);

    ContainerL getContainerLByDefinitionVersionId(long definitionVersionId);

    ContainerL getDraftContainerL(long definitionId);

    <T extends DefinitionVersion> T getById(long definitionVersionId, Class<T> type);

    /**
     * The answer is tied to the calling thread, so two threads can get different results at the
     * same moment.
     */
    boolean isCurrentThreadPublishing();
}
