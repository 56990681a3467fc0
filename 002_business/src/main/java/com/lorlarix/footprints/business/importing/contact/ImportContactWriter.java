package com.lorlarix.footprints.business.importing.contact;

import com.lorlarix.footprints.business.importing.AbstractImportItemWriter;
import com.lorlarix.footprints.core.domain.core.ImportContactOperation;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Item writer for the Contacts.
 *
 */
@Component("importContactWriter")
@Scope("step")
public class ImportContactWriter extends AbstractImportItemWriter<ImportContactOperation> {


}
