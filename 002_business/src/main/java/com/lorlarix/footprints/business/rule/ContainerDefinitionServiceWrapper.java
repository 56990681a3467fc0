/*
 * Adapts the container definition service, the business process service and the link type helper
 * to the ContainerDefinitionServiceDelegate interface used by rule operations. After injection the
 * bean registers itself in the qualified ExternalServiceHolder, so rule code can reach these
 * services through the holder only once init has run. Most methods forward a single call
 * unchanged. The generic ones cast the returned DefinitionVersion to the caller's type T without a
 * check, so a mismatched T surfaces as a ClassCastException where the caller uses the result.
 */
package com.lorlarix.footprints.business.rule;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.business.businessprocess.BusinessProcessService;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.core.dataaccess.dao.ActiveDefinitionVersionCacheAccessManager;
import com.lorlarix.footprints.core.definition.LinkTypeHelper;
import com.lorlarix.footprints.core.domain.business.BusinessProcess;
import com.lorlarix.footprints.core.domain.business.ContainerL;
import com.lorlarix.footprints.core.domain.business.Definition;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.TenantPartitionDefinitionVersion;
import com.lorlarix.footprints.core.rule.operation.ContainerDefinitionServiceDelegate;
import com.lorlarix.footprints.core.rule.operation.action.ExternalServiceHolder;

import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class ContainerDefinitionServiceWrapper implements ContainerDefinitionServiceDelegate {

    /**
     * Shared slot through which rule operations obtain this delegate; it is filled by init, not at
     * injection.
     */
    @Autowired @Qualifier("containerDefinitionServiceHolder")
    private ExternalServiceHolder<ContainerDefinitionServiceDelegate> _externalServiceHolder;

    @Autowired
    private ContainerDefinitionService _containerDefinitionService;

    @Autowired
    private BusinessProcessService _businessProcessService;

    @Autowired
    private LinkTypeHelper _linkTypeHelper;

    /**
     * Runs once after all fields are injected; until then the holder does not point at this bean.
     */
    @PostConstruct
    public void init() {
        _externalServiceHolder.setService(this);
    }

    /**
     * Makes the same lookup as findActiveVersionByDefinitionId below, but without opening a
     * cache-access scope around it.
     */
    @Override
    public <T extends DefinitionVersion> T getActiveDefinitionVersionByDefinitionId(long definitionId) {
        return (T)_containerDefinitionService.findActiveVersionByDefinitionId(definitionId);
    }

    /**
     * Fetches the definition's version in DRAFT status as the base DefinitionVersion type, then
     * casts it to T.
     */
    @Override
    public <T extends DefinitionVersion> T getDraftDefinitionVersionByDefinitionId(long definitionId) {
        DefinitionVersion version = _containerDefinitionService.findDefinitionVersionByDefinitionIdAndStatus(definitionId, DefinitionVersion.class, DefinitionVersionStatus.DRAFT);
        return (T)version;
    }

    @Override
    public ContainerL getDraftContainerL(long definitionId) {
        return _containerDefinitionService.getLightweightContainerByDefinitionIdAndStatus(definitionId, DefinitionVersionStatus.DRAFT);
    }

    @Override
    public <T extends DefinitionVersion> T getById(long id, Class<T> definitionSubclass) {
        return _containerDefinitionService.getById(id, definitionSubclass);
    }

    @Override
    public boolean isCurrentThreadPublishing() {
        return _containerDefinitionService.isCurrentThreadPublishing();
    }

    @Override
    public TenantPartitionDefinitionVersion getTenantPartitionDefinitionVersion() {
        return _containerDefinitionService.getTenantPartitionDefinitionVersion();
    }

    @Override
    public void updateConfigurationValues(DefinitionVersion configurable) {
        _containerDefinitionService.updateConfigurationValues(configurable);
    }

    /**
     * Takes a definition version id, whereas getDraftContainerL takes a definition id and picks
     * the DRAFT version itself.
     */
    @Override
    public ContainerL getContainerLByDefinitionVersionId(long definitionVersionId) {
        return _containerDefinitionService.findLightweightContainerById(definitionVersionId);
    }

    @Override
    public <T extends DefinitionVersion> T findDefinitionVersionByDefinitionGuidAndStatus(String fieldDefinitionGuid, DefinitionVersionStatus versionStatus) {
        return (T)_containerDefinitionService.findDefinitionVersionByDefinitionGuidAndStatus(fieldDefinitionGuid, versionStatus);
    }

    /**
     * Brackets the lookup between beginCacheAccess and endCacheAccess; the end call sits in
     * finally so the scope is closed even when the lookup throws.
     */
    @Override
    public <T extends DefinitionVersion> T findActiveVersionByDefinitionId(long definitionId) {
        ActiveDefinitionVersionCacheAccessManager.beginCacheAccess();
        try {
            return (T)_containerDefinitionService.findActiveVersionByDefinitionId(definitionId);
        } finally {
            ActiveDefinitionVersionCacheAccessManager.endCacheAccess();
        }
    }

    /**
     * Does one active-version lookup per container, in the order the business process lists them;
     * no containers, or an unknown process, gives an empty list. Uses the variant without
     * cache-access wrapping.
     */
    @Override
    public <T extends DefinitionVersion> List<T> findContainersByBusinessProcessId(Long businessProcessId) {
        BusinessProcess businessProcess = _businessProcessService.getBusinessProcess(businessProcessId);

        List<T> versions = Lists.newArrayList();
        if (businessProcess == null) {
            return versions;
        }
        List<Definition> containerDefinitions = businessProcess.getContainers();

        // Each container's definition id is turned into its active version and added as returned,
        // with nothing filtered out, so the list has one entry per listed container.
        for(Definition definition : containerDefinitions) {
            versions.add(this.<T>getActiveDefinitionVersionByDefinitionId(definition.getId()));
        }

        return versions;
    }

    /**
     * Answered by the link type helper rather than the container definition service.
     */
    @Override
    public LinkTypeDefinitionVersion getLinkTypeByDefinitionId(Long definitionId) {
        return _linkTypeHelper.getLinkTypeVersionByDefinitionId(definitionId);
    }
}
