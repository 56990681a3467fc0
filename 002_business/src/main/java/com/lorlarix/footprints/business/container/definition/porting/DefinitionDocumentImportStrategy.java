/*
 * Spring component that imports TemplatePackage objects with the inherited unmarshall, keyed in
 * the import factory by that class.
 */
package com.lorlarix.footprints.business.container.definition.porting;

import com.lorlarix.footprints.core.domain.business.TemplatePackage;

import org.springframework.stereotype.Component;

@Component
public class DefinitionDocumentImportStrategy extends SystemImportStrategy<TemplatePackage>
{
    DefinitionDocumentImportStrategy()
    {
        super(TemplatePackage.class);
    }
}
