/*
 * Scheduled job that hands one import operation, given by id as the first job parameter, to its
 * execution strategy on a fixed pool of five threads. preRun must come first: it injects the job's
 * dependencies from the business Spring context, waits for import publishing to finish, and
 * creates the pool. run only queues the work, and postRun shuts the pool down.
 */
package com.lorlarix.footprints.business.importing;

import com.lorlarix.footprints.business.BusinessSpringContext;
import com.lorlarix.footprints.core.dataaccess.dao.ImportOperationDao;
import com.lorlarix.footprints.core.domain.core.ImportOperation;
import com.lorlarix.footprints.core.jobscheduling.ScheduledJob;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

public class ValidateImportJob implements ScheduledJob {
	

	private static final int POOL_SIZE = 5;

	private ThreadPoolExecutor _importsToValidateExecutor;
	
	@Autowired
	private ImportOperationDao _importOperationDao; 
	
	@Autowired
	private ImportExecutionStrategyFactory _importExecutionStrategyFactory;
	
	@Autowired
	private ImportPublishingHelper _importPublishingHelper;
	
	private static final Log LOG = LogFactory.getLog();

	/**
	 * No parameters is treated as nothing to do and returns true; an id that is not a number
	 * returns false. The true returned after submit means the strategy was queued, not that
	 * validation finished; lookup or submit errors are logged and return false.
	 */
	@Override
	public boolean run(String[] jobParameters) {
		Long importOperationId = null;
		if (jobParameters == null || jobParameters.length == 0) {
			LOG.debug("No job parameters specified. Exiting job execution.");
			return true;
		} else {
			try {
				importOperationId = Long.parseLong(jobParameters[0]);
			} catch (NumberFormatException ex) {
				LOG.error("Could not convert job parameter into a Long. Value specfied: " + jobParameters[0]);
				return false;
			}
		}
		
		try {
			ImportOperation importOperationToValidate = _importOperationDao.findById(importOperationId);
			ImportExecutionStrategy importExecutionStrategy = _importExecutionStrategyFactory.getExecutor(importOperationToValidate);
			importExecutionStrategy.setImportOperation(importOperationToValidate);
			_importsToValidateExecutor.submit(importExecutionStrategy);
			
			return true;
		} catch (Throwable th) {
			LOG.error(th, "Error executing Validate Import job.");
			return false;
		}
	}

	/**
	 * The pool is created only when absent, so repeated preRun calls on one instance reuse it.
	 */
	@Override
	public void preRun(String[] jobParameters) {
		NopUtils.unused(jobParameters);
		ApplicationContext applicationContext = BusinessSpringContext.getApplicationContext();
		applicationContext.getAutowireCapableBeanFactory().autowireBean(this);
		_importPublishingHelper.waitForPublishingToComplete(null, null);
		if (_importsToValidateExecutor == null) {
			_importsToValidateExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(POOL_SIZE);
		}
	}

	/**
	 * shutdown accepts no new work but lets already submitted validations finish.
	 */
	@Override
	public void postRun(String[] jobParameters) {
		NopUtils.unused(jobParameters);
		if (_importsToValidateExecutor != null) {
			_importsToValidateExecutor.shutdown();
		}
	}

	@Override
	public void interrupt() {
		
	}


	@Override
	public SystemComponent getSystemComponent() {
		return SystemComponent.IMPORT;
	}
}
