/*
 * Runs a time-based rule as a background task. run checks the job arguments, wraps the job name
 * and rule definition version id in a TimeBasedRuleTask and hands it to the queued execution
 * helper, returning before the rule executes. On a pool thread, the task loads the rule version
 * inside one transaction and searches for the records its conditions match. It then updates each
 * record in its own new transaction, so a failing record rolls back alone. preRun must run before
 * any task, because it creates both transaction templates the task uses, and interrupt sets a
 * shared volatile flag that the task checks between records.
 */
package com.lorlarix.footprints.business.rule;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.business.container.definition.ActiveDefinitionVersionCacheAwareJob;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.core.audittrail.AuditTrailService;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleActionDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleExecutionScope;
import com.lorlarix.footprints.core.domain.business.rule.RuleTrigger;
import com.lorlarix.footprints.core.domain.business.rule.TimeBasedRuleAgendaGroup;
import com.lorlarix.footprints.core.rule.operation.ContainerDefinitionServiceDelegate;
import com.lorlarix.footprints.core.search.RowData;
import com.lorlarix.footprints.core.search.SearchResult;
import com.lorlarix.footprints.core.search.SearchService;
import com.lorlarix.footprints.core.search.query.SearchQuery;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.time.StopWatch;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

public class TimeBasedRulesJob extends ActiveDefinitionVersionCacheAwareJob {
    private static final Log LOG = LogFactory.getLog();

    /**
     * Rule operation names whose actions may be applied through updateWithoutUnlock; a rule takes
     * that path only if every one of its actions' operations is in this set.
     */
    private static final Set<String> ACTIONS_WITHOUT_UNLOCK = Sets.newHashSet("globalTicketAlert", "sendEmail", "writeToLog",
            "executePendingAdvancedAction", "sendSurveyTo", "setColor");

    @Autowired
    private ContainerDynamicItemService _dynamicItemService;
    @Autowired
    private SearchService _searchService;
    @Autowired
    private ContainerDefinitionServiceDelegate _containerDefinitionService;
    @Autowired
    private RuleDefinitionSearchQueryTransformer _ruleDefinitionSearchQueryTransformer;
    @Autowired
    private PlatformTransactionManager _platformTransactionManager;
    /**
     * Written by interrupt and read by task threads from the pool, hence volatile; the task checks
     * it before each record and skips the rest of the run once it is set.
     */
    private volatile boolean _isInterrupted;

    @Autowired
    private TimeBasedRulesQueuedExecutionHelper _timeBasedRulesNonDuplicatesExecutor;

    @Autowired
    private AuditTrailService _auditTrailService;

    // initialized in preRun()
    private TransactionTemplate _transactionTemplate;

    // initialized in preRun()
    private TransactionTemplate _transactionTemplateRequiresNew;
    
    @Override
    public void preRun(String[] jobParameters) {
        super.preRun(jobParameters);
        initTransactionTemplates();
    }

    /**
     * The first template keeps the default REQUIRED propagation and wraps a whole rule run. The
     * second uses REQUIRES_NEW, so each record gets its own transaction that commits or rolls back
     * apart from the outer one.
     */
    protected void initTransactionTemplates() {
        _transactionTemplate = new TransactionTemplate(_platformTransactionManager);
        _transactionTemplateRequiresNew = new TransactionTemplate(_platformTransactionManager);
        _transactionTemplateRequiresNew.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
    }

    /**
     * Only enqueues the task, so true means the task was handed to the executor, not that the rule
     * ran. Any failure here is logged and returns false, for example fewer than three arguments or
     * a non-numeric third argument that makes parseLong throw. Argument 0 is the job name and
     * argument 2 is the rule definition version id.
     */
    public boolean run(String[] jobParameters) {
        try {
            Validate.notNull(jobParameters, "Job arguments cannot be null");
            Validate.isTrue(jobParameters.length > 2, "Expected at least 3 job arguments. Got: " + Arrays.toString(jobParameters));

            Validate.notEmpty(jobParameters[0]);
            Validate.notEmpty(jobParameters[2]);

            LOG.debug("Schedule next run with parameters: " + Arrays.toString(jobParameters));

            String jobName = jobParameters[0];
            Long ruleDefinitionVersionId = Long.parseLong(jobParameters[2]);

            Runnable ruleTask = new TimeBasedRuleTask(jobName, ruleDefinitionVersionId);
            _timeBasedRulesNonDuplicatesExecutor.enqueue(ruleTask);
            return true;
        } catch (Throwable th) {
            LOG.error(th, "Error executing Time-Based Rules job.");
            return false;
        }

    }

    public void interrupt() {
        _isInterrupted = true;
    }
    
    public SystemComponent getSystemComponent() {
        return SystemComponent.RULE;
    }

    protected TransactionTemplate getTransactionTemplate() {
        return _transactionTemplate;
    }

    protected TransactionTemplate getTransactionTemplateRequiresNew() {
        return _transactionTemplateRequiresNew;
    }
    
    /**
     * One rule version under one job name; equality and hash use only those two fields, so two
     * tasks built from the same arguments are equal.
     */
    class TimeBasedRuleTask implements Runnable {
        private final String _jobName;
        private final Long _ruleDefinitionVersionId;

        TimeBasedRuleTask(String jobName, Long ruleDefinitionVersionId) {
            super();
            _jobName = jobName;
            _ruleDefinitionVersionId = ruleDefinitionVersionId;
        }

        @Override
        public void run() {
            // The thread carries the job name as a prefix while the task runs, so job TBR1 on
            // thread pool-1-thread-2 shows as TBR1-pool-1-thread-2. The finally block restores the
            // old name because pool threads are reused by later tasks.
            String originalThreadName = Thread.currentThread().getName();
            Thread.currentThread().setName(_jobName + "-" + originalThreadName);
            try {
                // The rule is read in the job's transaction (the component context opens none of its own).
                SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.RULE, () -> _transactionTemplate.execute(status -> {
                    executeRule();
                    return null;
                }));
            } finally {
                Thread.currentThread().setName(originalThreadName);
            }
        }

        /**
         * Exceptions are caught and logged here rather than propagated, so a failure ends this run
         * of the rule without throwing out of the outer transaction callback. Records already
         * processed keep their changes, since each committed in its own transaction.
         */
        protected void executeRule() {
            try {
                RuleDefinitionVersion ruleDefinitionVersion = _containerDefinitionService.getById(_ruleDefinitionVersionId,
                        RuleDefinitionVersion.class);
                if (ruleDefinitionVersion.getEnabled()) {
                    SearchQuery searchQuery =
                            _ruleDefinitionSearchQueryTransformer.fromRuleDefinition(ruleDefinitionVersion,
                                    ruleDefinitionVersion.findRuleConditionDefinitionVersions());

                    // The search runs once up front, so records that start matching during the run
                    // wait for a later run.
                    SearchResult searchResult = _searchService.executeWithoutTotal(searchQuery);
                    int numberOfRecordsToProcess = searchResult.getRowsData().size();

                    LOG.debug("Executing rule: {0}. Number of records to process {1}", ruleDefinitionVersion.getExternalName(),
                            numberOfRecordsToProcess);

                    int recordNumber = 1;
                    // Records are processed in a random order that differs on each run rather than
                    // in search order.
                    List<RowData> shuffledCopy = shuffledList(searchResult.getRowsData());
                    // Decided once for the rule, not per record. A rule with no actions passes
                    // allMatch on an empty stream and so also uses updateWithoutUnlock.
                    boolean canRunWithoutUnlock = ruleDefinitionVersion.findRuleActionDefinitionVersions().stream()
                            .map(RuleActionDefinitionVersion::getRuleOperation)
                            .allMatch(ACTIONS_WITHOUT_UNLOCK::contains);
                    Long ruleDefinitionId = ruleDefinitionVersion.getDefinition().getId();
                    for (RowData row : shuffledCopy) {
                        // recordNumber is 1-based and names the record about to be processed, so
                        // an interrupt before the first record reports record #1 of N.
                        if (_isInterrupted) {
                            LOG.warn("Time-based rules processing was interrupted at record #" + recordNumber + " of "
                                    + numberOfRecordsToProcess + " records. Rule {0}", ruleDefinitionVersion.getExternalName());
                            return;
                        }

                        // Called for every record, not once per run, so its wait also covers
                        // publishing that starts partway through the run.
                        getDefinitionVersionPublishingHelper().waitForPublishingToComplete();

                        processRecord(row, numberOfRecordsToProcess, recordNumber, canRunWithoutUnlock, ruleDefinitionId);

                        recordNumber++;
                    }
                } else {
                    LOG.debug("Execution of rule {0} is disabled.", ruleDefinitionVersion.getExternalName());
                }
            } catch (Throwable ex) {
                LOG.error(ex, "Time-based rules processing failed.");
            }
        }

        private void processRecord(RowData row, int numberOfRecordsToProcess, int recordNumber, boolean canRunWithoutUnlock,
                Long ruleDefinitionId) {
            // Begun once per record and outside the per-record transaction, keyed by job name and
            // rule definition id (not the version id).
            _auditTrailService.beginAuditActivity(_jobName, ruleDefinitionId);
            _transactionTemplateRequiresNew.execute(new TransactionCallbackWithoutResult() {
                protected void doInTransactionWithoutResult(TransactionStatus status) {
                    // Both ids start at -1 so the error log still shows a value when reading the
                    // row itself fails, for example when column 0 is not a Long and the cast
                    // throws.
                    Long ticketId = -1L;
                    Long definitionVersionId = -1L;
                    try {
                        StopWatch sw = new StopWatch();
                        sw.start();
                        ticketId = (Long) row.getRowValues().get(0);
                        definitionVersionId = row.getMetaId();

                        String processingMessage = null;
                        if (LOG.isDebugEnabled()) {
                            processingMessage = "record #" + recordNumber + " of " + numberOfRecordsToProcess
                                    + " records. Ticket ID=" + ticketId + ", Definition Version ID=" + definitionVersionId;
                            LOG.debug("Processing " + processingMessage);
                        }
                        AggregateDynamicItem dynamicItem = null;
                        ItemDefinitionVersion item = _containerDefinitionService.getById(definitionVersionId,
                                ItemDefinitionVersion.class);
                        // If either lookup returns null, nothing is updated and the record's
                        // transaction commits with no changes.
                        if (item != null) {
                            dynamicItem = _dynamicItemService.getById(item.getId(), ticketId, DynamicItemDependencies.RULES.getFilter());
                        }

                        if (dynamicItem != null) {
                            // Both branches pass the same arguments: the TIME_BASED trigger only,
                            // no workflow validation and an agenda group named after the job. They
                            // differ only in which service method is called.
                            if (canRunWithoutUnlock) {
                                _dynamicItemService.updateWithoutUnlock(definitionVersionId, dynamicItem,
                                        RuleExecutionScope.NO_WORKFLOW_VALIDATION,
                                        Sets.newHashSet(RuleTrigger.TIME_BASED),
                                        true,
                                        DynamicItemDependencies.NO.getFilter(),
                                        new TimeBasedRuleAgendaGroup(_jobName));
                            } else {
                                _dynamicItemService.update(definitionVersionId, dynamicItem,
                                        RuleExecutionScope.NO_WORKFLOW_VALIDATION,
                                        Sets.newHashSet(RuleTrigger.TIME_BASED), true,
                                        DynamicItemDependencies.NO.getFilter(),
                                        new TimeBasedRuleAgendaGroup(_jobName));
                            }
                        }

                        if (LOG.isDebugEnabled()) {
                            LOG.debug("Completed processing " + processingMessage + ", Time=" + sw.getTime() + " msecs.");
                        }
                    } catch (Throwable ex) {
                        LOG.error(ex, "Could not process time-based rules for Ticket ID=" + ticketId + ", Definition Version ID="
                                + definitionVersionId + ". Changes to ticket were not committed. Continuing processing other records.");
                        // Marking rollback-only instead of rethrowing lets the template roll back
                        // just this record's REQUIRES_NEW transaction while the loop in
                        // executeRule moves on to the next record.
                        status.setRollbackOnly();
                    }
                }
            });
        }

        /**
         * Shuffles a copy so the search result's list keeps its order; seeding from
         * System.nanoTime gives each call a different order.
         */
        private <T> List<T> shuffledList(Iterable<T> inputlist) {
            List<T> copy = Lists.newArrayList(inputlist);
            long seed = System.nanoTime();
            Collections.shuffle(copy, new Random(seed));
            return copy;
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder().append(_jobName).append(_ruleDefinitionVersionId).toHashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj == this) {
                return true;
            }
            // This is an exact class match, not instanceof, so a subclass instance never equals a
            // TimeBasedRuleTask even when its fields match.
            if (obj.getClass() != getClass()) {
                return false;
            }
            TimeBasedRuleTask rhs = (TimeBasedRuleTask) obj;
            return new EqualsBuilder().append(_jobName, rhs._jobName).append(_ruleDefinitionVersionId, rhs._ruleDefinitionVersionId)
                    .isEquals();
        }

    }

}
