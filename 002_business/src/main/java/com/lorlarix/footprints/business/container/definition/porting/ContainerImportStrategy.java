/*
 * Spring component that imports ContainerDefinitionVersion objects with the inherited unmarshall.
 * It is registered in the import factory under that class.
 */
package com.lorlarix.footprints.business.container.definition.porting;

import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;

import org.springframework.stereotype.Component;

@Component
public class ContainerImportStrategy extends SystemImportStrategy<ContainerDefinitionVersion>
{
    ContainerImportStrategy()
    {
        super(ContainerDefinitionVersion.class);
    }
}
