/*
 * Scheduled job that hands each run to the incoming email execution manager and reports that
 * manager's boolean result back to the scheduler. It also logs the start and end of each run and
 * tags itself with the email request system component.
 */
package com.lorlarix.footprints.business.emailrequest;

import com.lorlarix.footprints.business.container.definition.ActiveDefinitionVersionCacheAwareJob;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Job used to execute the email incoming manager
 * periodically.
 */
public class EmailIncomingProcessorJob extends ActiveDefinitionVersionCacheAwareJob {
    
    /** Email incoming execution manager. */
    @Autowired
    private IncomingEmailExecutionManager _incomingEmailExecutionManager;
    
    /** Email incoming logging helper. */
    @Autowired
    private IncomingEmailLoggingHelper _loggingHelper;

    /**
     * Job parameters are ignored. The boolean result comes straight from the execution manager and
     * is logged before being returned.
     */
    @Override
    public boolean run(String[] jobParameters) {
        NopUtils.unused(jobParameters);
        _loggingHelper.debug("Starting incoming email job execution");
        boolean executionResult = _incomingEmailExecutionManager.run();
        _loggingHelper.debug("Finished incoming email job execution. Result = {0}", executionResult);
        return executionResult;
    }
    
    /**
     * Only writes a debug line. Nothing is signalled to the execution manager, so an interrupt
     * does not reach the work it is doing.
     */
    @Override
    public void interrupt() {
        _loggingHelper.debug("Called interrupt method in Email Incoming Processor Job");        
    }
    
    /**
     * Ties this job to the EMAIL_REQUEST system component.
     */
    @Override
    public SystemComponent getSystemComponent() {
        return SystemComponent.EMAIL_REQUEST;
    }
    
}
