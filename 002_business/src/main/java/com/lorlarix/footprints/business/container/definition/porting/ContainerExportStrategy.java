/*
 * Package-private Spring component that exports ContainerDefinitionVersion objects through the
 * default behaviour. It produces one marshalled document per queued object, registered under its
 * class.
 */
package com.lorlarix.footprints.business.container.definition.porting;

import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;

import org.springframework.stereotype.Component;

@Component
class ContainerExportStrategy extends SystemExportStrategy<ContainerDefinitionVersion>
{
    ContainerExportStrategy()
    {
        super(ContainerDefinitionVersion.class);
    }
}
