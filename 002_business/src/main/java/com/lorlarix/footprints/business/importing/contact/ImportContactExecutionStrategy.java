/*
 * Supplies the Spring Batch job named "importContactJob" to the inherited import execution logic;
 * prototype scope gives each request for this strategy bean its own instance.
 */
package com.lorlarix.footprints.business.importing.contact;

import com.lorlarix.footprints.business.importing.ImportExecutionStrategy;

import org.springframework.batch.core.Job;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Execution strategy for Contacts
 *
 */
@Component("importContactExecutionStrategy")
@Scope("prototype")
public class ImportContactExecutionStrategy extends ImportExecutionStrategy {

	@Autowired
	@Qualifier("importContactJob")
	private Job _importContactJob;

	/**
	 * The inherited strategy reaches the contact job only through this override.
	 */
	@Override
	protected Job getImportJob() {
		return _importContactJob;
	}


}
