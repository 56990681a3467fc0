/*
 * Runs a callback in a new transaction taken from Spring's PlatformTransactionManager, commits it
 * on success and rolls it back on any Throwable. The manager is fetched from CoreSpringContext on
 * first use unless setPlatformTransactionManager supplied one earlier.
 */
package com.lorlarix.footprints.core.dataaccess;

import com.lorlarix.footprints.core.CoreSpringContext;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

public final class TransactionCallbackUtils {

    private static PlatformTransactionManager _PlatformTransactionManager;

    /**
     * Looks the bean up only while the field is null; later calls reuse it, and a manager injected
     * beforehand means no lookup happens.
     */
    private static PlatformTransactionManager getPlatformTransactionManager() {
        if (_PlatformTransactionManager == null) {
            _PlatformTransactionManager = CoreSpringContext.getBean(PlatformTransactionManager.class);
        }
        return _PlatformTransactionManager;
    }

    /**
     * Sets externally specified <b>platformTransactionManager</b>.
     * @param platformTransactionManager
     */
    public static void setPlatformTransactionManager(PlatformTransactionManager platformTransactionManager) {
        _PlatformTransactionManager = platformTransactionManager;
    }

    private TransactionCallbackUtils() {

    }

    /**
     * PROPAGATION_REQUIRES_NEW suspends any current transaction, so the callback's work commits or
     * rolls back independently of the caller's transaction.
     */
    public static <T> T executeInNewTransaction(TransactionExecutionCallback<T> callback) {
        TransactionStatus mainTransactionStatus = getPlatformTransactionManager().getTransaction(
            new DefaultTransactionDefinition(
                TransactionDefinition.PROPAGATION_REQUIRES_NEW));
        T result = null;
        try {
            result = callback.execute();
            // Commits only a status that is not yet completed, so a finished transaction is never
            // committed twice.
            if (!mainTransactionStatus.isCompleted()) {
                getPlatformTransactionManager().commit(mainTransactionStatus);
            }
        }
        catch (Throwable t) {
            // Failures from the callback or from the commit end up here and are wrapped with
            // TRANSACTION_FAILURE; if the rollback itself throws, TRANSACTION_ROLLBACK_FAILURE
            // wraps the rollback error instead.
            try {
                if (!mainTransactionStatus.isCompleted()) {
                    getPlatformTransactionManager().rollback(mainTransactionStatus);
                }
            }
            catch (Throwable th) {
                throw new DataAccessServiceException(DataAccessServiceErrorCode.TRANSACTION_ROLLBACK_FAILURE, th);
            }
            throw new DataAccessServiceException(DataAccessServiceErrorCode.TRANSACTION_FAILURE, t);
        }
        finally {
            // Rolls back any status still open on exit; after a successful commit or rollback this
            // does nothing.
            if (!mainTransactionStatus.isCompleted()) {
                getPlatformTransactionManager().rollback(mainTransactionStatus);
            }
        }
        return result;
    }
}
