/*
 * Prototype-scoped import strategy that hands the Spring Batch job qualified as importUserJob to
 * the inherited import flow, so each request for this bean gets a new instance.
 */
package com.lorlarix.footprints.business.importing.user;

import com.lorlarix.footprints.business.importing.ImportExecutionStrategy;

import org.springframework.batch.core.Job;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("importUserExecutionStrategy")
@Scope("prototype")
public class ImportUserExecutionStrategy extends ImportExecutionStrategy {

	@Autowired
	@Qualifier("importUserJob")
	private Job _importUserJob;

	@Override
	protected Job getImportJob() {
		return _importUserJob;
	}

}
