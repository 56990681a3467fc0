/*
 * Runs datamart maintenance for the job scheduler. run creates a single-thread executor with
 * DatamartMaintenanceThreadFactory, hands it a new DatamartMaintenance task and returns at once,
 * so the result reports whether the task was handed off, not whether maintenance succeeded. preRun
 * autowires this instance from the business Spring context.
 */
package com.lorlarix.footprints.business.container.datamart;

import com.lorlarix.footprints.business.BusinessSpringContext;
import com.lorlarix.footprints.core.jobscheduling.ScheduledJob;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.context.ApplicationContext;

public class DatamartMaintenanceJob
    implements ScheduledJob
{
    private static final Log LOG = LogFactory.getLog();

    /**
     * The group name of the job.
     */
    public static final String JOB_GROUP = "DatamartMaintenanceJob";

    /**
     * The name of the job.
     */
    public static final String JOB_NAME = "DatamartMaintenanceJob";


    /**
     * Default constructor.
     */
    public DatamartMaintenanceJob()
    {
    }


    /**
     * Performs the job.
     */
    @Override
    public boolean run(String[] jobParameters)
    {
	NopUtils.unused(jobParameters);
	try
	{
	    ExecutorService ex = Executors.newSingleThreadExecutor(new DatamartMaintenanceThreadFactory());
	    ex.execute(new DatamartMaintenance());
	    // shutdown does not wait; it lets the already submitted task run to the end, then lets the
	    // executor's worker thread finish.
	    ex.shutdown();
	    // Exceptions thrown inside DatamartMaintenance.run happen on the executor's thread and
	    // never reach this catch.
	    return true;
	}
	catch (Throwable exception)
	{
	    // Only failures while creating the executor or submitting the task end up here, and they
	    // make the job report false.
	    LOG.error(exception, "Error executing Datamart Maintenance job.", new Object[0]);
	    return false;
	}
    }


    /**
     * Executes any necessary pre-run preparations.
     */
    @Override
    public void preRun(String[] jobParameters)
    {
	NopUtils.unused(jobParameters);

	ApplicationContext applicationContext = BusinessSpringContext.getApplicationContext();
	applicationContext.getAutowireCapableBeanFactory().autowireBean(this);
    }


    /**
     * Performs any necessary post-run clean-up.
     */
    @Override
    public void postRun(String[] jobParameters)
    {
	NopUtils.unused(jobParameters);
    }


    /**
     * Interrupts the job execution.
     */
    @Override
    public void interrupt()
    {
	// Nothing to do.
    }


    /**
     * Returns the system component associated with this job.
     */
    @Override
    public SystemComponent getSystemComponent()
    {
	return SystemComponent.ANALYTICS;
    }

}
