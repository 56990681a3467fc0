/*
 * Step-scoped Spring bean that writes processed CI items; all writing behaviour comes from
 * AbstractImportItemWriter, typed to the CI import operation.
 */
package com.lorlarix.footprints.business.importing.ci;

import com.lorlarix.footprints.business.importing.AbstractImportItemWriter;
import com.lorlarix.footprints.core.domain.business.importing.ImportCIOperation;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("importCIWriter2")
@Scope("step")
public class ImportCIWriter extends AbstractImportItemWriter<ImportCIOperation> {
}
