package com.lorlarix.footprints.business.container.definition;

import com.lorlarix.footprints.business.BusinessSpringContext;
import com.lorlarix.footprints.core.dataaccess.dao.ActiveDefinitionVersionCacheAccessManager;
import com.lorlarix.footprints.core.jobscheduling.ScheduledJob;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

/**
 * If used as a base class, prevents jobs from starting before definition version publishing has completed.
 */
public abstract class ActiveDefinitionVersionCacheAwareJob implements ScheduledJob {

    /**
     * Set by the autowireBean call in preRun rather than at construction, so jobs not built by
     * Spring must not read it before preRun.
     */
    @Autowired
    private DefinitionVersionPublishingHelper _definitionVersionPublishingHelper;


    @Override
    public void preRun(final String[] jobParameters) {
        NopUtils.unused(jobParameters);

        // Autowire this job's dependencies.
        ApplicationContext applicationContext = BusinessSpringContext.getApplicationContext();
        // This must come before the wait below, because the publishing helper field is only filled
        // in by this call.
        applicationContext.getAutowireCapableBeanFactory().autowireBean(this);

        // Wait for definition version publishing to complete before running the job.
        _definitionVersionPublishingHelper.waitForPublishingToComplete();

        // Begin access to the active definition version cache for the current job.
        ActiveDefinitionVersionCacheAccessManager.beginCacheAccess();
    }


    @Override
    public void postRun(final String[] jobParameters) {
        NopUtils.unused(jobParameters);

        // End access to the active definition version cache for the current job.
        ActiveDefinitionVersionCacheAccessManager.endCacheAccess();
    }


    /**
     * Same field that preRun fills in through autowiring.
     */
    public DefinitionVersionPublishingHelper getDefinitionVersionPublishingHelper() {
        return _definitionVersionPublishingHelper;
    }
}
