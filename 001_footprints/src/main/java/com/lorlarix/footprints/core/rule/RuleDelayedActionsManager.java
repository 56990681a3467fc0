package com.lorlarix.footprints.core.rule;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.core.audittrail.AuditActivityHolder;
import com.lorlarix.footprints.core.dataaccess.dao.ActiveDefinitionVersionCacheAccessManager;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallback;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Holds a thread local list of delayed actions.
 *
 * It is used for delaying the execution of Rule engine side effects, for example
 * sending messages etc. If the current transaction rolls back, the actions
 * accumulated so far will be discarded.
 *
 * Upon transaction commit the actions are executed in the same thread.
 */
public final class RuleDelayedActionsManager extends TransactionSynchronizationAdapter
{
    private static final Log LOG = LogFactory.getLog();

    /**
     * Only the static members are used. The private constructor prevents instances.
     */
    private RuleDelayedActionsManager()
    {
        //hidden constructor
    }

    /*
     * Thread local value - a List of Callables.
     */
    private static final ThreadLocal<List<Callable<Boolean>>> THREAD_LOCAL_DELAYED_ACTIONS = new ThreadLocal<List<Callable<Boolean>>>()
    {
        // Each thread starts with its own empty list, so get() never returns null here.
        @Override
        protected List<Callable<Boolean>> initialValue()
        {
            return Lists.newArrayList();
        }
    };

    /**
     * Add Callable to a list of actions to be executed after the current transaction commit.
     *
     * @param action Callable<Boolean>
     */
    public static void addAfterTransactionAction(Callable<Boolean> action) {
        // Must be called inside an active Spring transaction synchronization, because
        // registerSynchronization throws IllegalStateException otherwise.
        THREAD_LOCAL_DELAYED_ACTIONS.get().add(action);
        // One synchronization is registered per call. With three queued actions there are three
        // callbacks. On commit, the first callback runs all three and swaps in an empty list, so
        // the other two find nothing to run.
        TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter()
        {
            @Override
            public void afterCompletion(int status)
            {
                if (status == STATUS_COMMITTED)
                {
                    //transaction was committed. run the actions
                    runActions();
                    // The reset happens only on commit, after the actions have run.
                    AuditActivityHolder.resetFirstAuditActivityRecord();
                }
                else
                {
                    if (LOG.isDebugEnabled())
                    {
                        List<String> actionNames = THREAD_LOCAL_DELAYED_ACTIONS.get().stream().map(action -> action.getClass().getName()).collect(
                            Collectors.toList());
                        String statusName;
                        // Any status other than committed or rolled back is logged as unknown.
                        if (status == STATUS_ROLLED_BACK)
                        {
                            statusName = "STATUS_ROLLED_BACK";
                        }
                        else
                        {
                            statusName = "STATUS_UNKNOWN";
                        }
                        LOG.debug("Database transaction failed with status " + statusName + " for Rule Delayed Actions: " + actionNames);
                    }

                    //Need to clear the actions. otherwise they will be processed in the next transaction!
                    clearActions();
                }
            }
        });
    }

    /**
     * Clear the thread local list of actions
     */
    public static void clearActions()
    {
        THREAD_LOCAL_DELAYED_ACTIONS.get().clear();
    }

    /**
     * Run the delayed actions in the current thread
     */
    public static void runActions()
    {
        // Actions run in the calling thread under the RULE component context.
        SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.RULE, new SessionContextExecutionCallback<Void>()
        {
            @Override
            public Void execute()
            {
                List<Callable<Boolean>> actionsToRun =  THREAD_LOCAL_DELAYED_ACTIONS.get();

                // The list is swapped out before iterating. Actions queued by a running action go
                // to the fresh list and are not run in this pass.
                THREAD_LOCAL_DELAYED_ACTIONS.set(new ArrayList<>());

                for (Callable<Boolean> action : actionsToRun)
                {
                    // The zero defaults give the error log values even when the identifier lookup
                    // itself throws.
                    Long currentID = 0L;
                    Long latestID = 0L;
                    try
                    {
                        currentID = ActiveDefinitionVersionCacheAccessManager.getCurrentThreadLocalCacheIdentifier();
                        latestID = ActiveDefinitionVersionCacheAccessManager.getLatestCacheIdentifier();
                        // A null current identifier skips the check. A mismatch only warns, and
                        // the action still runs.
                        if (currentID != null && !currentID.equals(latestID))
                        {
                            LOG.warn("Active Definition Version Cache ids are not the same!  Current cache ID=" + currentID + "   Latest cache ID=" + latestID);
                        }

                        action.call();
                    }
                    catch (Throwable ex)
                    {
                        // Throwables, including Errors, are logged per action, so one failing
                        // action does not stop the rest.
                        LOG.error(ex, "Error processing delayed action.  Using current Active Definition Version Cache ID=" + currentID
                                + "    Latest Active Definition Version Cache ID=" + latestID);
                    }
                }

                return null;
            }
        });
    }

    /**
     * Schedule resetting the {@link AuditActivityHolder} first activity for current thread
     */
    public static void scheduleAuditActivityHolderFirstAuditActivityForCurrentThreadReset()
    {
        // This callable does nothing itself. Queuing it registers a commit callback, and that
        // callback calls resetFirstAuditActivityRecord. A rollback performs no reset.
        addAfterTransactionAction(new Callable<Boolean>()
        {
            @Override
            public Boolean call() throws Exception
            {
                return true;
            }
        });
    }
}
