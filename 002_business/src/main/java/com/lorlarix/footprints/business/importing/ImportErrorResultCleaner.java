/*
 * Deletes stored import error results older than fifteen days. The job creates instances with new,
 * so call() first fills the @Autowired fields from the business application context. It then runs
 * the purge inside the IMPORT component session context: it reads the current UTC time, subtracts
 * fifteen days and hands that cutoff to the DAO.
 */
package com.lorlarix.footprints.business.importing;

import com.lorlarix.footprints.business.BusinessSpringContext;
import com.lorlarix.footprints.core.dataaccess.dao.ImportErrorResultDao;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.concurrent.Callable;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

/**
 * The Class ImportErrorResultCleaner.
 */
public class ImportErrorResultCleaner implements Callable<Boolean> {

    /** The Constant LOG. */
    private static final Log LOG = LogFactory.getLog();

    /** The system time service. */
    @Autowired
    private SystemTimeService _systemTimeService;

    /** The import error result dao. */
    @Autowired
    private ImportErrorResultDao _importErrorResultDao;

    /*
     * (non-Javadoc)
     * 
     * @see java.util.concurrent.Callable#call()
     */
    public Boolean call() {
        // Must run before the callback reads the fields; the time service has no setter, so this
        // autowiring is the only way it gets a value.
        initialize();
        Boolean executionResult = SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.IMPORT, new SessionContextExecutionCallback<Boolean>() {
            @Override
            public Boolean execute() {
                // Cutoff example: a current time of 10:00 UTC gives a cutoff of 10:00 UTC fifteen
                // days earlier. Only this instant reaches the DAO, so the DAO decides which rows
                // count as older.
                DateTime currentSystemDateTime = _systemTimeService.getCurrentUtcDateTime();
                DateTime maxAgeDate = currentSystemDateTime.minusDays(15);
                _importErrorResultDao.cleanImportErrorResults(maxAgeDate);
                // The callback itself only returns true; any other result comes from
                // executeWithComponentContext.
                return true;
            }
        });
        return executionResult;
    }

    /**
     * Initialize.
     */
    protected void initialize() {
        // autowireBean injects the @Autowired fields of this existing object without registering
        // it as a bean.
        ApplicationContext applicationContext = BusinessSpringContext.getApplicationContext();
        applicationContext.getAutowireCapableBeanFactory().autowireBean(this);
    }

    /**
     * Sets the import error result dao.
     *
     * @param importErrorResultDao
     *            the new import error result dao
     */
    public void setImportErrorResultDao(ImportErrorResultDao importErrorResultDao) {
        this._importErrorResultDao = importErrorResultDao;
    }

}
