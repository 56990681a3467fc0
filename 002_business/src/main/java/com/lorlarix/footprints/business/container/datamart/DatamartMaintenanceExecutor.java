package com.lorlarix.footprints.business.container.datamart;

import com.lorlarix.footprints.business.BusinessSpringContext;

import org.springframework.context.ApplicationContext;

/**
 * Runnable that autowires itself from the business Spring context when run.
 */
public class DatamartMaintenanceExecutor
    implements Runnable
{
    /**
     * Executing the thread.
     */
    @Override
    public void run()
    {
	init();
    }


    private void init()
    {
	ApplicationContext applicationContext = BusinessSpringContext.getApplicationContext();
	// Injects this instance's annotated dependencies from the business Spring context each time
	// run() is called.
	applicationContext.getAutowireCapableBeanFactory().autowireBean(this);
    }

}
