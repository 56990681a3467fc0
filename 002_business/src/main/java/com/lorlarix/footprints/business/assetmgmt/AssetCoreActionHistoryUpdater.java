/*
 * Scheduled job that moves logged Asset Core action history into the audit trail. The scheduler
 * first calls preRun, which autowires the job's services from the business Spring context, and
 * then calls run. run returns early when Asset Core is disabled. Otherwise it reads the pending
 * history, saves it to the audit trail and purges it by the records' context ids. postRun and
 * interrupt do nothing.
 */
package com.lorlarix.footprints.business.assetmgmt;

import com.lorlarix.footprints.business.BusinessSpringContext;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetCoreLogginHistory;
import com.lorlarix.footprints.core.jobscheduling.ScheduledJob;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

/**
 * Updates the asset history actions that are saved with audit trail logs
 *
 */
public class AssetCoreActionHistoryUpdater implements ScheduledJob {

    /**
     * The initializer uses this same value as both the job name and the group name.
     */
    public static final String JOB_NAME = "AssetCoreActionHistoryUpdater";
    private static final Log LOG = LogFactory.getLog();

    @Autowired
    private AssetManagementService _assetManagementService;

    @Autowired
    private AssetMgmtHelper _assetMgmtHelper;

    @Autowired
    private AssetManagementAdministrationService _assetManagementAdministrationService;

    /**
     * Returns true both when Asset Core is disabled and when the work completes, and false only
     * when a Throwable is caught and logged. The purge runs only after the save returns, so if
     * saving throws, the history is left in place for the next run.
     */
    public boolean run(final String[] jobParameters) {
        NopUtils.unused(jobParameters);
        try {
            if (!_assetManagementAdministrationService.isAssetCoreEnabledForSystem()) {
                LOG.debug("Asset Core is not Enabled");
                return true;
            }

            List<AssetCoreLogginHistory> history = _assetManagementService.getLogginHistory();
            if (!history.isEmpty()) {
                _assetManagementService.saveAssetCoreActionHistoryInAuditTrail(history);
                // Context ids are collected in history order, and duplicates are kept.
                List<Integer> contextIds = new ArrayList<Integer>();
                for (AssetCoreLogginHistory record : history) {
                    contextIds.add(record.getContextId());
                }
                _assetManagementService.purgeLoggingHistory(contextIds);
            }
            return true;
        } catch (Throwable e) {
            LOG.error(e, "Error during the execution of the " + JOB_NAME + " job");
            return false;
        }
    }

    public void preRun(final String[] jobParameters) {
        NopUtils.unused(jobParameters);
        final ApplicationContext applicationContext = BusinessSpringContext.getApplicationContext();
        applicationContext.getAutowireCapableBeanFactory().autowireBean(this);
    }

    public void postRun(final String[] jobParameters) {
        NopUtils.unused(jobParameters);
    }

    public void interrupt() {
        //Not implemented;
    }

    public SystemComponent getSystemComponent() {
        return SystemComponent.ASSET_MANAGEMENT;
    }

}
