/*
 * Acts as the final ticket-import step and writes nothing further. For each wrapper it logs a
 * debug message against the original data record and reports UNCHANGED, so existing results stay
 * as they are.
 */
package com.lorlarix.footprints.business.importing.ticket;

import com.lorlarix.footprints.business.importing.AbstractImportItemWriter;
import com.lorlarix.footprints.business.importing.AbstractImportWriter;
import com.lorlarix.footprints.business.importing.ImportDynamicItemWrapper;
import com.lorlarix.footprints.business.importing.ImportLoggingHelper;
import com.lorlarix.footprints.core.domain.core.ImportRecordOperation;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("importTicketWriter")
@Scope("step")
public class ImportTicketWriter extends AbstractImportItemWriter<ImportRecordOperation> {
    
    @Autowired
    private ImportLoggingHelper _importLoggingHelper;

    @Override
    protected AbstractImportWriter.WriteResultType updateDynamicItem(ImportDynamicItemWrapper itemWrapper) {
        NopUtils.unused(itemWrapper);
        // The original record comes from the wrapper, where the processor stored it with
        // setOriginalImportDataRecord.
        _importLoggingHelper.debug(getImportOperation(), itemWrapper.getOriginalImportDataRecord(),
                "Write step is over, existing results remain unchanged.");
        // Returned for every wrapper, whatever operation type it carries.
        return AbstractImportWriter.WriteResultType.UNCHANGED;
    }
}
