package com.lorlarix.footprints.business.container.datamart;

import com.lorlarix.footprints.business.BusinessSpringContext;
import com.lorlarix.footprints.core.audittrail.NotAuditable;
import com.lorlarix.footprints.core.dataaccess.dao.ActiveDefinitionVersionCacheAccessManager;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import org.springframework.context.ApplicationContext;

/**
 * This unit of work performs maintenance on the datamart after events take
 * place that indicate performing maintenance on the datamart is required.
 */
@NotAuditable
public class DatamartMaintenance
    implements Runnable
{
    private static final Log LOG = LogFactory.getLog();

    private static ContainerDatamartService _DatamartService = null;
    private static DatamartMaintenanceQueueProcessor _DatamartMaintenanceQueueProcessor = null;


    /**
     * Executing the thread.
     */
    @Override
    public void run()
    {
	LOG.debug("Datamart Maintenance task is started.", new Object[0]);
	try
	{
	    // Cache access begins before init() so that the endCacheAccess() in the finally block is
	    // always paired with it, even when the bean lookup or the load throws.
	    ActiveDefinitionVersionCacheAccessManager.beginCacheAccess();
	    init();

	    _DatamartService.requestIncrementalLoadOfAllDatamarts(true);

	    _DatamartMaintenanceQueueProcessor.processQueue();
	}
	finally
	{
	    // The finished message is logged even when the run ends with an exception.
	    LOG.debug("Datamart Maintenance task is finished.", new Object[0]);
	    ActiveDefinitionVersionCacheAccessManager.endCacheAccess();
	}
    }


    /**
     * Initializes required objects for the datamart maintenance job.
     */
    private void init()
    {
	// Only the processor field guards the lookups, so bean resolution and queue initialization
	// happen on the first successful run in this class loader only. Later runs reuse the static instances.
	if (_DatamartMaintenanceQueueProcessor == null)
	{
	    ApplicationContext applicationContext = BusinessSpringContext.getApplicationContext();

	    DatamartMaintenanceQueueProcessor processor = applicationContext.getBean(DatamartMaintenanceQueueProcessor.class);
	    processor.initializeDatamartMaintenanceQueue();

	    _DatamartService = applicationContext.getBean(ContainerDatamartService.class);
	    _DatamartMaintenanceQueueProcessor = processor;
	}
    }

}
