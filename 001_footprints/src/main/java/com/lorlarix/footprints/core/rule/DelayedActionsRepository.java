/*
 * Collects callables to run after rules finish and routes each one by phase.
 * END_OF_RULES_BATCH_ACTIVITY actions wait in a local queue until runDelayedActions.
 * END_OF_TRANSACTION actions go to RuleDelayedActionsManager instead. runDelayedActions runs the
 * queued actions in insertion order and then empties the queue.
 */
package com.lorlarix.footprints.core.rule;

import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.Validate;

public class DelayedActionsRepository
{
    private static final Log LOG = LogFactory.getLog();

    private Queue<Callable<Boolean>> _delayedActionsQueue = new LinkedList<Callable<Boolean>>();

    public void runDelayedActions()
    {
        // The Boolean each action returns is ignored; only failures are acted on.
        for (Callable<Boolean> action : getDelayedActionsQueue())
        {
            try
            {
                // Any Throwable, errors included, is logged and the loop goes on, so one failing
                // action does not stop the rest.
                action.call();
            }
            catch (Throwable ex)
            {
                // Swallow the exception and continue
                LOG.error(ex, "Error processing delayed action"); //NON-NLS
            }
        }

        // Cleared after the loop rather than per action, so every queued action, failed or not, is
        // dropped and will not run on a later call.
        getDelayedActionsQueue().clear();
    }

    public void addDelayedAction(Callable<Boolean> action, RuleDelayedActionPhase executionPhase)
    {
        // Validate.notNull throws NullPointerException for a null action or phase before anything
        // is queued.
        Validate.notNull(action);
        Validate.notNull(executionPhase);

        switch (executionPhase)
        {
            case END_OF_RULES_BATCH_ACTIVITY:
                _delayedActionsQueue.add(action);
                break;

            case END_OF_TRANSACTION:
                RuleDelayedActionsManager.addAfterTransactionAction(action);
                break;

            // Reached only by a phase value other than the two handled above.
            default:
                throw new UnsupportedOperationException("Phase RuleDelayedActionPhase." + executionPhase.name() + " is not known."); //NON-NLS
        }
    }

    public Queue<Callable<Boolean>> getDelayedActionsQueue()
    {
        return _delayedActionsQueue;
    }
}
