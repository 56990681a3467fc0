/*
 * Gives Spring Batch the next job parameters by incrementing a run.id counter, so each launch gets
 * a distinct parameter set.
 */
package com.lorlarix.footprints.business.importing;

import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.JobParametersIncrementer;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Component used to increment batch job execution ID.
 *
 */
@Component(value = "importJobParametersIncrementer")
@Scope("prototype")
public class ImportJobParametersIncrementer implements JobParametersIncrementer {

    @Override
    public JobParameters getNext(JobParameters parameters) {
        // With no previous parameters, numbering starts at 1.
        if (parameters == null || parameters.isEmpty()) {
            return new JobParametersBuilder().addLong("run.id", 1L).toJobParameters();
        }
        // Other parameters are carried over. A missing run.id is read as 1, so the next value is
        // 2, and a run.id of 5 becomes 6.
        long id = parameters.getLong("run.id", 1L) + 1;
        return new JobParametersBuilder(parameters).addLong("run.id", id).toJobParameters();
    }
}
