/*
 * A prototype-scoped strategy that gives its ImportExecutionStrategy base, through getImportJob,
 * the Job bean qualified as importRecordJob.
 */
package com.lorlarix.footprints.business.importing;

import org.springframework.batch.core.Job;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component(value = "importRecordExecutionStrategy")
@Scope("prototype")
public class ImportRecordExecutionStrategy extends ImportExecutionStrategy {

    /**
     * The qualifier selects the Job bean by the name importRecordJob.
     */
    @Autowired
    @Qualifier(value = "importRecordJob")
    private Job _importRecordJob;

    @Override
    protected Job getImportJob() {
        return _importRecordJob;
    }

}
