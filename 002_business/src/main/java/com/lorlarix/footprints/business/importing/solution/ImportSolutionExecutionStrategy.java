/*
 * Ties the generic import execution strategy to the solution import job. Prototype scope gives
 * each lookup its own strategy instance, and getImportJob hands the base class the bean qualified
 * as importSolutionJob.
 */
package com.lorlarix.footprints.business.importing.solution;

import com.lorlarix.footprints.business.importing.ImportExecutionStrategy;

import org.springframework.batch.core.Job;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component ("importSolutionExecutionStrategy")
@Scope ("prototype")
public class ImportSolutionExecutionStrategy extends ImportExecutionStrategy
{
	@Autowired
	@Qualifier ("importSolutionJob")
	private Job _importSolutionJob;
	
	@Override
	protected Job getImportJob() {
		return _importSolutionJob;
	}
}
