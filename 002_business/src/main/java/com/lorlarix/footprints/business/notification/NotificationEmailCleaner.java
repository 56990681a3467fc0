/*
 * Callable that deletes the entire notification recipient history. call first autowires the
 * instance from the business Spring context. It then runs the DAO cleanup inside the NOTIFICATION
 * component session context and returns that callback's result.
 */
package com.lorlarix.footprints.business.notification;

import com.lorlarix.footprints.business.BusinessSpringContext;
import com.lorlarix.footprints.core.dataaccess.dao.NotificationDao;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.concurrent.Callable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

/**
 * A command that execute a cleaning for notification emails in background.
 * It is commonly used from a scheduled job.
 */
public class NotificationEmailCleaner implements Callable<Boolean> {

    private static final Log LOG = LogFactory.getLog();

    @Autowired
    private NotificationDao _notificationDao;

    @Override
    public Boolean call() {

        initialize();

        // The result is whatever executeWithComponentContext returns for the callback; the
        // callback itself returns true once the cleanup completes without throwing.
        Boolean executionResult = SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.NOTIFICATION,
                new SessionContextExecutionCallback<Boolean>() {
                    @Override
                    public Boolean execute() {
                        _notificationDao.cleanNotificationRecipientEntireHistory();
                        return true;
                    }
                });

        return executionResult;
    }

    protected void initialize() {
        ApplicationContext applicationContext = BusinessSpringContext.getApplicationContext();
        // autowireBean fills the @Autowired DAO field, so a DAO given through setNotificationDao
        // before call is replaced by the context's bean.
        applicationContext.getAutowireCapableBeanFactory().autowireBean(this);
    }

    public void setNotificationDao(NotificationDao notificationDao) {
        _notificationDao = notificationDao;
    }

}
