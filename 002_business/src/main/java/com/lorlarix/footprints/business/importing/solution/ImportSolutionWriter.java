/*
 * Gives the shared item writer its update hook for solution imports. This hook writes nothing,
 * logs a debug line for the record and reports UNCHANGED.
 */
package com.lorlarix.footprints.business.importing.solution;

import com.lorlarix.footprints.business.importing.AbstractImportItemWriter;
import com.lorlarix.footprints.business.importing.AbstractImportWriter;
import com.lorlarix.footprints.business.importing.ImportDynamicItemWrapper;
import com.lorlarix.footprints.business.importing.ImportLoggingHelper;
import com.lorlarix.footprints.core.domain.core.ImportSolutionOperation;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component ("importSolutionWriter")
@Scope("step")
public class ImportSolutionWriter extends AbstractImportItemWriter<ImportSolutionOperation>
{
	@Autowired
    private ImportLoggingHelper _importLoggingHelper;

    // Every wrapper passed to this hook yields UNCHANGED, so an update through this writer is
    // never counted as a change.
    @Override
	protected AbstractImportWriter.WriteResultType updateDynamicItem(ImportDynamicItemWrapper itemWrapper)
	{
		NopUtils.unused(itemWrapper);

		_importLoggingHelper.debug(getImportOperation(), itemWrapper.getOriginalImportDataRecord(),
								   "Write step is over, existing results remain unchanged.");
		return AbstractImportWriter.WriteResultType.UNCHANGED;
	}
}
