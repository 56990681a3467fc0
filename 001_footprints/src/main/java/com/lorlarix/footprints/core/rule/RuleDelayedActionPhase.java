package com.lorlarix.footprints.core.rule;

/**
 * Delayed rule actions execution phase enum. Describes when the delayed actions related to the enum should be executed.
 */

public enum RuleDelayedActionPhase
{
    /**
     * Run after current database transaction completion. If the active transaction is rolled back, the actions will not be executed.
     */
    END_OF_TRANSACTION,
    /**
     * Run at the end of the rules batch activity.
     */
    END_OF_RULES_BATCH_ACTIVITY
}
