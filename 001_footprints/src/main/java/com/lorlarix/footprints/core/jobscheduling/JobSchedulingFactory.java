/*
 * Finds the scheduler instance row for an id and returns a JobSchedulingService for it. That is
 * either a remote RMI stub built from the row's host and port or the local Spring bean. The data
 * access service is fetched from the Spring context once and cached in a static field shared by
 * all callers. Returns null when no row matches the id.
 */
package com.lorlarix.footprints.core.jobscheduling;

import com.lorlarix.footprints.core.CoreSpringContext;
import com.lorlarix.footprints.core.dataaccess.DataAccessService;
import com.lorlarix.footprints.core.dataaccess.QueryExecutionCriteria;
import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.domain.core.JobSchedulerInstance;
import com.lorlarix.footprints.infrastructure.utility.common.RmiUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.ApplicationContext;

public final class JobSchedulingFactory
{
    /**
     * Parameter name that the named query binds the instance id to.
     */
    private static final String PARAM_NAME_SCHEDULER_INSTANCE_ID = "schedulerInstanceId";
    
    public static final String NAMED_QUERY_GET_SCHEDULER_INSTANCE =
                                                "JobSchedulerInstance.getSchedulerInstance";
    
    /**
     * Volatile, so the double-checked lock below sees a fully set reference.
     */
    private static volatile DataAccessService _DataAccessService;
    
    private static final Object DATA_ACCESS_SERVICE_INITIALIZATION_LOCK = new Object();
    
    protected JobSchedulingFactory()
    {
        // Intentionally blank.
    }
    
    /**
     * The context is fetched on every call, because the local branch returns a bean from it.
     */
    public static JobSchedulingService getInstance (String schedulerInstanceId, boolean isRemoteCheckRequested)
    {
        final ApplicationContext ctx = CoreSpringContext.getApplicationContext();
        
        if (_DataAccessService == null) 
        {
          synchronized (DATA_ACCESS_SERVICE_INITIALIZATION_LOCK) 
          {
            if (_DataAccessService == null) 
            {
              // The second null check under the lock keeps two threads from both looking up the
              // bean.
              _DataAccessService = ctx.getBean(DataAccessService.class);
            }
          }
        }
        
        final List<QueryParameter> jobSchdulerConfigQueryParameters =
                                            getJobSchdulerConfigQueryParameters(schedulerInstanceId);
        final QueryExecutionCriteria criteria = new QueryExecutionCriteria();
        criteria.setQueryParameters(jobSchdulerConfigQueryParameters);
        
        //get the scheduler instance.

        final List<JobSchedulerInstance> results =
                                    _DataAccessService.executeNamedQuery(NAMED_QUERY_GET_SCHEDULER_INSTANCE, criteria);
        
        // If the query returns several rows, only the first is used.
        if (results != null && results.size() > 0)
        {
            final JobSchedulerInstance instance = results.get(0);
            
            if (isRemoteCheckRequested)
            {
                // The port is turned into a string by appending "", so a port of 1099 becomes
                // "1099".
                final Object service = RmiUtils.getService(JobSchedulingService.class, instance.getServiceHostName(),
                                                           instance.getServicePort() + "");
                
                return (JobSchedulingService) service;
            }
            else
            {
                // The row's host and port are not used here; the row only has to exist.
                return ctx.getBean(JobSchedulingService.class);
            }
        }
        else
        {
            return null;
        }
    }

    /**
     * Builds a one-element list that binds the id under schedulerInstanceId.
     */
    private static List<QueryParameter> getJobSchdulerConfigQueryParameters(String schedulerInstanceId)
    {
        List<QueryParameter> queryParameters = new ArrayList<QueryParameter>();

        QueryParameter schedulerInstanceParameter = new QueryParameter();
        schedulerInstanceParameter.setParamName(PARAM_NAME_SCHEDULER_INSTANCE_ID);
        schedulerInstanceParameter.setParamValue(schedulerInstanceId);
        queryParameters.add(schedulerInstanceParameter);
        
        return queryParameters;
    }
}
