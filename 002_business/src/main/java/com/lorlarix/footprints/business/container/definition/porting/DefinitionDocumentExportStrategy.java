/*
 * Spring component registered for TemplatePackage exports. Its createExportDocument override adds
 * nothing, so queued packages produce no export documents here.
 */
package com.lorlarix.footprints.business.container.definition.porting;

import com.lorlarix.footprints.core.domain.business.TemplatePackage;

import org.springframework.stereotype.Component;

@Component
public class DefinitionDocumentExportStrategy extends SystemExportStrategy<TemplatePackage>
{
    DefinitionDocumentExportStrategy()
    {
        super(TemplatePackage.class);
    }

    @Override
    protected void createExportDocument()
    {
    }
}
