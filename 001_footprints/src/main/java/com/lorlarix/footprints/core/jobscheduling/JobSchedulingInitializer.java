/*
 * Starts the configured job scheduler on construction: it looks up the JobSchedulingService bean,
 * logs its instance id and calls startScheduler.
 */
package com.lorlarix.footprints.core.jobscheduling;

import com.lorlarix.footprints.core.CoreSpringContext;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import org.springframework.context.ApplicationContext;

public class JobSchedulingInitializer 
{
    private static final Log LOG = LogFactory.getLog();
    
    /**
     * Cached across instances, so later constructions reuse it but still call startScheduler
     * again.
     */
    private static volatile JobSchedulingService _JobSchedulingService;

    private static final Object JOB_SCHEDULING_SERVICE_INITIALIZATION_LOCK = new Object();
    
    public JobSchedulingInitializer()
    {
        final ApplicationContext ctx = CoreSpringContext.getApplicationContext();
        
        // Double-checked locking on the volatile field, so at most one thread performs the bean
        // lookup.
        if (_JobSchedulingService == null) 
        {
            synchronized (JOB_SCHEDULING_SERVICE_INITIALIZATION_LOCK) 
            {
                if (_JobSchedulingService == null) 
                {
                  _JobSchedulingService = ctx.getBean(JobSchedulingService.class);
                }
            }
        }
        
        LOG.info("Found Configured Scheduler Instance: " + _JobSchedulingService.getSchedulerInstanceId());
    
        _JobSchedulingService.startScheduler();
    }
}
