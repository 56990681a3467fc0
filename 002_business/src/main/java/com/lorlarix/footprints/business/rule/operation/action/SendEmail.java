/*
 * Implements the rule action that emails the people tied to an item, resolving recipients through
 * a pluggable operation chosen by recipient type. `run` builds a task that prepares the recipient
 * map, template id and importance, hands it to a fork-join pool and then waits for its result. It
 * uses that result to build a per-thread duplicate key, and registers a delayed action that sends
 * the mails at the end of the transaction. Two pieces of shared state keep repeats out: a
 * per-thread list of already-queued mail keys, cleared only by `clearThreadLocal`, and the rule
 * context's activation counters, which only the first preparation for a key passes.
 */
package com.lorlarix.footprints.business.rule.operation.action;

import com.google.common.base.Stopwatch;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.business.container.history.HistoryEventType;
import com.lorlarix.footprints.business.notification.NotificationService;
import com.lorlarix.footprints.business.notification.administration.NotificationAdministrationHelper;
import com.lorlarix.footprints.business.rule.operation.argumentconverter.ToLongConverter;
import com.lorlarix.footprints.core.audittrail.AuditActivityHolder;
import com.lorlarix.footprints.core.dataaccess.TransactionCallbackUtils;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.audittrail.AuditActivity;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.NotificationTemplateDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.usermanagement.Role;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserType;
import com.lorlarix.footprints.core.domain.business.usermanagement.WorkspaceProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.rule.AggregateDynamicItemRuleContext;
import com.lorlarix.footprints.core.rule.DelayedActionsRepository;
import com.lorlarix.footprints.core.rule.RuleDelayedActionPhase;
import com.lorlarix.footprints.core.rule.operation.RuleActionGroup;
import com.lorlarix.footprints.core.rule.operation.RuleOperationArgument;
import com.lorlarix.footprints.core.rule.operation.RuleOperationOrder;
import com.lorlarix.footprints.core.rule.operation.RunMethod;
import com.lorlarix.footprints.core.rule.operation.action.NotificationServiceWrapper;
import com.lorlarix.footprints.core.rule.operation.argument.BooleanArgument;
import com.lorlarix.footprints.core.rule.operation.argument.CustomViewArgument;
import com.lorlarix.footprints.core.rule.operation.argument.DelayedActionsHolderArgument;
import com.lorlarix.footprints.core.rule.operation.argument.EnumArgument;
import com.lorlarix.footprints.core.rule.operation.argument.FieldNameArgument;
import com.lorlarix.footprints.core.rule.operation.argument.RuleDefinitionGuidArgument;
import com.lorlarix.footprints.core.rule.operation.argument.RuleSpecificationExternalNameArgument;
import com.lorlarix.footprints.core.rule.operation.argument.StringArgument;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.core.usermanagement.role.UserManagementRoleService;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.StackUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ForkJoinTask;
import java.util.concurrent.RecursiveTask;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Registered as a Spring bean so the autowired services below are injected; the superclass
 * receives the operation code and label in the constructor.
 */
@Component
public class SendEmail extends AnnotatedRuleAction {

    private static final Log LOG = LogFactory.getLog();

    /**
     * Operation code used both as the translation element of the label below and as the prefix of
     * the activation-counter key built during preparation.
     */
    public static final String RULE_OPERATION_CODE = "sendEmail";

    /**
     * Label text registered for translation under the element equal to the operation code; it is
     * also passed to the superclass as the operation name.
     */
    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_CODE, usageType = StringUsageType.LABEL)
    private static final String RULE_OPERATION_NAME = "Send email to";

    /**
     * Each label below is registered for translation under the same element string that its
     * matching `_KEY` constant holds, and the argument definitions use that key.
     */
    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = "RULE_OPERATION_ARGUMENT_RECIPIENT", usageType = StringUsageType.LABEL)
    private static final String RULE_OPERATION_ARGUMENT_RECIPIENT = "Recipient";

    private static final String RULE_OPERATION_ARGUMENT_RECIPIENT_KEY = "RULE_OPERATION_ARGUMENT_RECIPIENT";

    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = "RULE_OPERATION_ARGUMENT_EMAIL_TEMPLATE", usageType = StringUsageType.LABEL)
    private static final String RULE_OPERATION_ARGUMENT_EMAIL_TEMPLATE = "Email Template";

    private static final String RULE_OPERATION_ARGUMENT_EMAIL_TEMPLATE_KEY = "RULE_OPERATION_ARGUMENT_EMAIL_TEMPLATE";

    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = "RULE_OPERATION_ARGUMENT_IMPORTANCE", usageType = StringUsageType.LABEL)
    private static final String RULE_OPERATION_ARGUMENT_IMPORTANCE = "Importance";

    private static final String RULE_OPERATION_ARGUMENT_IMPORTANCE_KEY = "RULE_OPERATION_ARGUMENT_IMPORTANCE";

    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = "RULE_OPERATION_ARGUMENT_EXCLUDE_ADDRESSES", usageType = StringUsageType.LABEL)
    private static final String RULE_OPERATION_ARGUMENT_EXCLUDE_ADDRESSES = "Exclude addresses of last modifying Agent";

    private static final String RULE_OPERATION_ARGUMENT_EXCLUDE_ADDRESSES_KEY = "RULE_OPERATION_ARGUMENT_EXCLUDE_ADDRESSES";

    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = "RULE_OPERATION_ARGUMENT_EMAIL_ADDRESSES", usageType = StringUsageType.LABEL)
    private static final String RULE_OPERATION_ARGUMENT_EMAIL_ADDRESSES = "Email Addresses";

    private static final String RULE_OPERATION_ARGUMENT_EMAIL_ADDRESSES_KEY = "RULE_OPERATION_ARGUMENT_EMAIL_ADDRESSES";

    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = "RULE_OPERATION_ARGUMENT_FIELD_NAME", usageType = StringUsageType.LABEL)
    private static final String RULE_OPERATION_ARGUMENT_FIELD_NAME = "Field Name";

    private static final String RULE_OPERATION_ARGUMENT_FIELD_NAME_KEY = "RULE_OPERATION_ARGUMENT_FIELD_NAME";

    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = "RULE_OPERATION_ARGUMENT_PRIMARY_EMAIL", usageType = StringUsageType.LABEL)
    private static final String RULE_OPERATION_ARGUMENT_PRIMARY_EMAIL = "Primary email";

    private static final String RULE_OPERATION_ARGUMENT_PRIMARY_EMAIL_KEY = "RULE_OPERATION_ARGUMENT_PRIMARY_EMAIL";

    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = "RULE_OPERATION_ARGUMENT_SECONDARY_EMAIL", usageType = StringUsageType.LABEL)
    private static final String RULE_OPERATION_ARGUMENT_SECONDARY_EMAIL = "Secondary email";

    private static final String RULE_OPERATION_ARGUMENT_SECONDARY_EMAIL_KEY = "RULE_OPERATION_ARGUMENT_SECONDARY_EMAIL";

    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = "RULE_OPERATION_ARGUMENT_TERTIARY_EMAIL", usageType = StringUsageType.LABEL)
    private static final String RULE_OPERATION_ARGUMENT_TERTIARY_EMAIL = "Tertiary email";

    private static final String RULE_OPERATION_ARGUMENT_TERTIARY_EMAIL_KEY = "RULE_OPERATION_ARGUMENT_TERTIARY_EMAIL";

    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = "RULE_OPERATION_ARGUMENT_USER_DESIGNATED_EMAILS", usageType = StringUsageType.LABEL)
    private static final String RULE_OPERATION_ARGUMENT_USER_DESIGNATED_EMAILS = "User designated emails";

    private static final String RULE_OPERATION_ARGUMENT_USER_DESIGNATED_EMAILS_KEY = "RULE_OPERATION_ARGUMENT_USER_DESIGNATED_EMAILS";

    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = "RULE_OPERATION_ARGUMENT_LINK_TYPE", usageType = StringUsageType.LABEL)
    private static final String RULE_OPERATION_ARGUMENT_LINK_TYPE = "Link Type";

    private static final String RULE_OPERATION_ARGUMENT_LINK_TYPE_KEY = "RULE_OPERATION_ARGUMENT_LINK_TYPE";

    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = "RULE_OPERATION_ARGUMENT_FIELD_DEFINITION_ID", usageType = StringUsageType.LABEL)
    private static final String RULE_OPERATION_ARGUMENT_FIELD_DEFINITION_ID = "Field Definition ID";

    private static final String RULE_OPERATION_ARGUMENT_FIELD_DEFINITION_ID_KEY = "RULE_OPERATION_ARGUMENT_FIELD_DEFINITION_ID";

    /**
     * Argument order here is the order of the `ARGUMENT_INDEX_` constants and of `run`'s
     * parameters after the context, so the three must be changed together. The last three entries
     * (rule guid, rule external name, delayed-actions holder) fill `run`'s last three parameters;
     * only the first of them has an index constant.
     */
    private static final RuleOperationArgument[] RULE_OPERATION_ARGUMENTS = new RuleOperationArgument[] {
            new EnumArgument(RULE_OPERATION_ARGUMENT_RECIPIENT_KEY, NotificationServiceWrapper.SendEmailActionRecipient.class),
            new CustomViewArgument(RULE_OPERATION_ARGUMENT_EMAIL_TEMPLATE_KEY,
                    "FP.view.rulebuilder.EmailTemplateSelector", true, false),
            new EnumArgument(RULE_OPERATION_ARGUMENT_IMPORTANCE_KEY, NotificationServiceWrapper.EmailImportance.class),
            new BooleanArgument(RULE_OPERATION_ARGUMENT_EXCLUDE_ADDRESSES_KEY),
            new StringArgument(RULE_OPERATION_ARGUMENT_EMAIL_ADDRESSES_KEY),
            new FieldNameArgument(RULE_OPERATION_ARGUMENT_FIELD_NAME_KEY, true),
            new BooleanArgument(RULE_OPERATION_ARGUMENT_PRIMARY_EMAIL_KEY),
            new BooleanArgument(RULE_OPERATION_ARGUMENT_SECONDARY_EMAIL_KEY),
            new BooleanArgument(RULE_OPERATION_ARGUMENT_TERTIARY_EMAIL_KEY),
            new BooleanArgument(RULE_OPERATION_ARGUMENT_USER_DESIGNATED_EMAILS_KEY),
            new CustomViewArgument(RULE_OPERATION_ARGUMENT_LINK_TYPE_KEY, "FP.view.rulebuilder.ItemLinkTypeSelector",
                    true, true),
            new StringArgument(RULE_OPERATION_ARGUMENT_FIELD_DEFINITION_ID_KEY),
            new RuleDefinitionGuidArgument(),
            new RuleSpecificationExternalNameArgument(),
            new DelayedActionsHolderArgument()

    };

    /**
     * Holds the duplicate-mail keys already queued on the current thread; each thread starts with
     * its own empty list, and the list only grows until `clearThreadLocal` is called on that
     * thread.
     */
    private static final ThreadLocal<List<String>> THREAD_LOCAL_DELAYED_MAILS = new ThreadLocal<List<String>>() {
        @Override
        protected List<String> initialValue() {
            return Lists.newArrayList();
        }
    };

    /**
     * Positions into `RULE_OPERATION_ARGUMENTS`, 0 through 12, in the same order as that array.
     */
    public static final int ARGUMENT_INDEX_EMAIL_RECIPIENT_TYPE = 0;

    public static final int ARGUMENT_INDEX_EMAIL_TEMPLATE = 1;

    public static final int ARGUMENT_INDEX_EMAIL_IMPORTANCE = 2;

    public static final int ARGUMENT_INDEX_EXCLUDE_ADDRESSES = 3;

    public static final int ARGUMENT_INDEX_EMAIL_ADDRESSES = 4;

    public static final int ARGUMENT_INDEX_FIELDNAME = 5;

    public static final int ARGUMENT_INDEX_PRIMARY_EMAIL = 6;

    public static final int ARGUMENT_INDEX_SECONDARY_EMAIL = 7;

    public static final int ARGUMENT_INDEX_TERTIARY_EMAIL = 8;

    public static final int ARGUMENT_INDEX_USER_DESIGNATED_EMAILS = 9;

    public static final int ARGUMENT_INDEX_LINK_TYPE = 10;

    public static final int ARGUMENT_INDEX_ASSIGNMENT_FIELD_GUID = 11;

    public static final int ARGUMENT_INDEX_RULE_DEFINITION_GUID_ARGUMENT = 12;

    @Autowired
    private NotificationService _notificationService;

    @Autowired
    private NotificationAdministrationHelper _notificationAdministrationHelper;

    @Autowired
    private UserManagementRoleService _userManagementRoleService;

    /**
     * Finds users' addresses by id and type flags, and retrieves attachment URIs when sending.
     */
    @Autowired
    private UserNotificationsHelper _userNotificationsHelper;

    /**
     * Every `SendEmailOperation` bean; `selectSetEmailOperation` picks the first whose recipient
     * type matches the rule's argument.
     */
    @Autowired
    private List<SendEmailOperation> _sendEmailOperations;

    /**
     * Turns the raw "updated by" field value into a user id for the exclusion of the last
     * modifying agent.
     */
    @Autowired
    private ToLongConverter _toLongConverter;

    @Autowired
    private UserManagementService _userManagementService;

    /**
     * Pool that runs the email preparation task built by `createPrepareEmailTask`.
     */
    @Autowired
    private ForkJoinPool _threadPool;

    /**
     * The order value places this action among the other rule operations when they are sequenced.
     */
    public SendEmail() {
        super(RULE_OPERATION_CODE, RULE_OPERATION_NAME);
        setOrder(RuleOperationOrder.SEND_EMAIL);
    }

    @Override
    public RuleOperationArgument[] getAllArguments() {
        // Returns a fresh array so callers can't reorder or replace the shared definitions; the
        // argument objects themselves are the same instances.
        return Arrays.copyOf(RULE_OPERATION_ARGUMENTS, RULE_OPERATION_ARGUMENTS.length);
    }

    /**
     * Empties only the calling thread's list of queued mail keys. Until it runs, a mail with the
     * same key on this thread is skipped by `checkAndUpdateThreadLocal`.
     */
    public static void clearThreadLocal() {
        THREAD_LOCAL_DELAYED_MAILS.get().clear();
    }

    /**
     * Parameters after the context arrive in the order of `RULE_OPERATION_ARGUMENTS`. Resolving
     * the operation and its addressees happens on the calling thread, outside the try block, so an
     * unsupported recipient type or a failure there propagates to the caller. Failures in
     * preparation or in duplicate checking are only logged.
     */
    @RunMethod
    public void run(AggregateDynamicItemRuleContext versionedDynamicItemRuleContext,
            NotificationServiceWrapper.SendEmailActionRecipient sendEmailActionRecipient,
            String emailTemplateGuid,
            NotificationServiceWrapper.EmailImportance emailImportance,
            boolean excludeAddressOfLastModifyingAgent,
            String emailAddresses,
            String fieldName,
            boolean primaryEmail,
            boolean secondaryEmail,
            boolean tertiaryEmail,
            boolean userDesignatedEmails,
            String linkType,
            String assignmentFieldGuid,
            String ruleDefinitionGuidArgument,
            String ruleSpecificationExternalNameArgument,
            DelayedActionsRepository delayedActionsRepository) {

        // Read here on the calling thread and handed to the task, which sets it again on whichever
        // pool thread runs `compute`.
        final AuditActivity firstAuditActivityRecord = AuditActivityHolder.getFirstAuditActivityRecord();
        // The preparation task and the later delayed send both work on this clone, not on the
        // context's own item object.
        final AggregateDynamicItem clonedAdregateDynamicItem = versionedDynamicItemRuleContext.getNewDynamicItem().clone();
        // Throws `IllegalStateException` when no registered operation handles this recipient type.
        SendEmailOperation op = selectSetEmailOperation(sendEmailActionRecipient);
        // The addressee object returned here is mutated later by
        // `mapRawEmailAddressesOnApplicationUsers` inside the task.
        SendEmailOperation.SendEmailAddressee assignmentsEmails = op.findEmailAddressesAndApplicationUsers(
                versionedDynamicItemRuleContext,
                emailAddresses,
                fieldName,
                linkType,
                assignmentFieldGuid,
                ruleDefinitionGuidArgument);

        // Creating the task doesn't start it; it runs only once it is handed to the pool.
        ForkJoinTask<SendEmailData> prepareEmailTask = createPrepareEmailTask(
                versionedDynamicItemRuleContext,
                clonedAdregateDynamicItem,
                assignmentsEmails,
                emailTemplateGuid,
                emailImportance,
                excludeAddressOfLastModifyingAgent,
                primaryEmail,
                secondaryEmail,
                tertiaryEmail,
                userDesignatedEmails,
                firstAuditActivityRecord);

        // `get()` below blocks the calling thread until the pool has finished preparation, so
        // `run` does not return before the recipients are known.
        _threadPool.execute(prepareEmailTask);
        LOG.debug("Checking thread Local for duplicate mail entry");
        try {
            // The duplicate key joins rule external name, template guid, all recipient addresses
            // and importance with "-". For example, rule "R1", template "T", addresses a and b and
            // importance HIGH give "R1-T-a-b-HIGH". A key already seen on this thread skips
            // registration, so no second delayed send is queued.
            if (!checkAndUpdateThreadLocal(ruleSpecificationExternalNameArgument, emailTemplateGuid,
                    String.join("-", prepareEmailTask.get().getUserEmails().values()), emailImportance.name())) {
                // Registered only for a new key; the delayed action reuses this same task, whose
                // result is already computed by now.
                addDelayedActionJob(
                        delayedActionsRepository,
                        prepareEmailTask,
                        versionedDynamicItemRuleContext,
                        ruleDefinitionGuidArgument);
            }
        } catch (Throwable th) {
            // Catches failures from the task, which `get()` rethrows wrapped, as well as any
            // failure in key building, so that a failed mail never breaks the rule run.
            LOG.error(th, "Could not send notification e-mails for ItemDefinitionVersion: . Reason: "
                    + StackUtils.getStackTraceSummary(th));
        }

    }

    /**
     * Everything the task needs is captured as effectively final parameters, because `compute`
     * runs later and possibly on another thread.
     */
    private ForkJoinTask<SendEmailData> createPrepareEmailTask(AggregateDynamicItemRuleContext versionedDynamicItemRuleContext,
            AggregateDynamicItem newDynamicItem,
            SendEmailOperation.SendEmailAddressee assignmentsEmails,
            String emailTemplateGuid,
            NotificationServiceWrapper.EmailImportance emailImportance,
            boolean excludeAddressOfLastModifyingAgent,
            boolean primaryEmail,
            boolean secondaryEmail,
            boolean tertiaryEmail,
            boolean userDesignatedEmails,
            AuditActivity firstAuditActivityRecord) {
        ForkJoinTask<SendEmailData> task = new RecursiveTask<SendEmailData>() {
            private static final long serialVersionUID = -5666462057682736048L;

            @Override
            protected SendEmailData compute() {

                // Restores on the worker thread the audit record captured in `run`.
                AuditActivityHolder.setFirstAuditActivityRecord(firstAuditActivityRecord);
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Begin email preparation.");
                }
                // Times the preparation for the debug log; it is stopped on exactly one of two
                // paths below.
                Stopwatch timer = Stopwatch.createStarted();
                SendEmailData data = new SendEmailData();
                // Runs under the rule component context; the lambda returns nothing and reports
                // its results only by filling `data`.
                SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.RULE, () -> {
                    final ItemDefinitionVersion itemDefinitionVersion = versionedDynamicItemRuleContext
                            .getItemDefinitionVersion();

                    // Must run before the raw addresses are read at the `putAll(null, ...)` step
                    // below. It moves addresses that belong to known users out of the raw set, so
                    // afterwards that set holds only addresses that match no user.
                    Multimap<ApplicationUser, String> emailsByApplicationUser = mapRawEmailAddressesOnApplicationUsers(
                            itemDefinitionVersion, assignmentsEmails);
                    // Null when no template with the given guid is found.
                    final Long templateDefinitionId = getTemplateId(emailTemplateGuid, itemDefinitionVersion,
                            assignmentsEmails.getNotificationTemplates());
                    // Collects each user's addresses of the selected kinds, keyed by user.
                    final Multimap<ApplicationUser, String> userEmails = _userNotificationsHelper.findEmailsByUserId(
                            assignmentsEmails.getApplicationUserIds(),
                            primaryEmail, secondaryEmail, tertiaryEmail, userDesignatedEmails);
                    // Runs before any null key is added, because the check reads each key's id. It
                    // therefore applies only to users found by id, not to raw addresses or to
                    // users matched by address.
                    removeUserNotAssociatedWithContainer(userEmails, itemDefinitionVersion.getContainerDefinitionVersion());
                    // The null key gathers addresses with no known user; `sendNotification` sends
                    // to them as guests, under the container's guest role.
                    userEmails.putAll(null, assignmentsEmails.getRawEmailAddresses());
                    // Adds the users matched from raw addresses, with those addresses.
                    userEmails.putAll(emailsByApplicationUser);

                    // Drops the last modifying agent's addresses from both the user entries and
                    // the guest entries.
                    if (excludeAddressOfLastModifyingAgent) {
                        Long userIdOfLastModifyingAgent = getUpdateByUserId(newDynamicItem, itemDefinitionVersion);
                        excludeAddressesOfLastModifyingAgent(userIdOfLastModifyingAgent, userEmails);
                    }

                    // The key concatenates, with no separators, the code, the recipient map's
                    // content hash, item id, template id and importance. For example, hash 12345,
                    // item 77, template 9 and HIGH give "sendEmail12345779HIGH". A null template
                    // id appears as "null".
                    String key = RULE_OPERATION_CODE + userEmails.hashCode() + newDynamicItem.getId()
                            + templateDefinitionId + emailImportance;

                    // Only the activation that moves the key's counter from 0 marks the data for
                    // sending; repeats still fill `data`, but the delayed action then sends
                    // nothing.
                    if (versionedDynamicItemRuleContext.getUserBasedRulesActivationCounters()
                            .get(key).getAndIncrement() == 0) {
                        data.setSendEmail(true);
                    }

                    // Set on every path, even when sending was not marked, because `run` reads the
                    // addresses to build its duplicate key.
                    data.setUserEmails(userEmails);
                    data.setItemDefinitionVersion(itemDefinitionVersion);
                    data.setTemplateDefinitionId(templateDefinitionId);
                    data.setDynamicItem(newDynamicItem);
                    data.setEmailImportance(emailImportance);

                    // Stops the timer inside the message; the non-debug path stops it after the
                    // callback instead.
                    if (LOG.isDebugEnabled()) {
                        List<String> recipients = userEmails.asMap().values().stream()
                                .flatMap(Collection::stream)
                                .collect(Collectors.toList());
                        LOG.debug(
                                "Email notifications prepared for {0} recipients with template definition id = {1}. Total time: "
                                        + timer.stop()
                                        + " - Emails list: {2}",
                                recipients.size(),
                                templateDefinitionId,
                                recipients);
                    }
                    return null;
                });

                // Guava's `Stopwatch.stop` throws on a stopwatch that is already stopped, so the
                // timer is stopped here only when the debug branch did not stop it.
                if (!LOG.isDebugEnabled()) {
                    timer.stop();
                }
                // Returned even if the callback left it partly filled.
                return data;
            }
        };
        return task;

    }

    /**
     * Splits the raw addresses by lookup in the container: an address with no user stays raw,
     * while an address that belongs to a user is added under that user in the additional emails.
     * For example, raw {a, b} where a belongs to user U leaves raw {b} and adds a under U. It
     * writes both results back into the addressee and returns the additional-emails multimap
     * itself.
     */
    private Multimap<ApplicationUser, String> mapRawEmailAddressesOnApplicationUsers(
            ItemDefinitionVersion itemDefinitionVersion, SendEmailOperation.SendEmailAddressee assignmentsEmails) {
        Set<String> rawEmailAddresses = assignmentsEmails.getRawEmailAddresses();
        Set<String> rawEmailAddressesAfterAdditionalCheck = new HashSet<>();
        Multimap<ApplicationUser, String> additionalEmails = assignmentsEmails.getAdditionalEmails();
        // The workspace scope for the address lookup is the container definition's id, not its
        // version.
        Long containerId = itemDefinitionVersion.getContainerDefinitionVersion().getDefinition().getId();

        // Collects addresses without a user in a new set rather than removing from the set being
        // iterated.
        rawEmailAddresses.forEach(email -> {
            ApplicationUser userByEmail = _userManagementService.getByEmail(email, containerId);
            if (userByEmail == null) {
                rawEmailAddressesAfterAdditionalCheck.add(email);
            } else {
                // The cast needs the multimap to hand back a `Set` view for a key; adding to that
                // view stores the address under the user.
                Set<String> additionalEmailsOfUser = (Set<String>) additionalEmails.get(userByEmail);
                additionalEmailsOfUser.add(email);
                additionalEmails.putAll(userByEmail, additionalEmailsOfUser);
            }
        });

        // Written back so that later reads of the addressee see the split sets.
        assignmentsEmails.setAdditionalEmails(additionalEmails);
        assignmentsEmails.setRawEmailAddresses(rawEmailAddressesAfterAdditionalCheck);
        return additionalEmails;
    }

    /**
     * Queues the actual sending for the end of the transaction. The preparation result is read
     * only there, and the mails go out in their own transaction.
     */
    private void addDelayedActionJob(
            DelayedActionsRepository delayedActionsRepository,
            ForkJoinTask<SendEmailData> prepareEmailTask,
            AggregateDynamicItemRuleContext ruleContext,
            String ruleGuid) {
        // The action runs in the `END_OF_TRANSACTION` phase.
        delayedActionsRepository.addDelayedAction(() -> {
            try {
                // The task finished before registration, so this returns the stored result without
                // waiting.
                SendEmailData emailData = prepareEmailTask.get();
                Multimap<ApplicationUser, String> assignmentsEmails = emailData.getUserEmails();
                Long templateDefinitionId = emailData.getTemplateDefinitionId();
                ItemDefinitionVersion itemDefinitionVersion = emailData.getItemDefinitionVersion();
                NotificationServiceWrapper.EmailImportance emailImportance = emailData.getEmailImportance();
                AggregateDynamicItem newDynamicItem = emailData.getDynamicItem();
                // A repeated activation, or a null or empty recipient map, sends nothing.
                if (emailData.isSendEmail() && (assignmentsEmails != null) && !assignmentsEmails.isEmpty()) {
                    if (LOG.isDebugEnabled()) {
                        List<String> recipients = assignmentsEmails.asMap().values().stream()
                                .flatMap(Collection::stream)
                                .collect(Collectors.toList());
                        LOG.debug("Sending {0} notification e-mails with template definition Id: {1} to: {2}",
                                recipients.size(),
                                templateDefinitionId,
                                recipients);
                    }
                    // A separate transaction keeps sending apart from the one that is ending.
                    TransactionCallbackUtils.executeInNewTransaction(() -> {
                        sendNotification(assignmentsEmails, newDynamicItem, templateDefinitionId, emailImportance,
                                itemDefinitionVersion, ruleContext, ruleGuid);
                        return null;
                    });
                }
            } catch (Throwable th) {
                // Any failure, including one from reading the task result, is only logged together
                // with the item definition version id.
                LOG.error(th, "Could not send notification e-mails for ItemDefinitionVersion: "
                        + ruleContext.getItemDefinitionVersion().getId() + ". Reason: "
                        + StackUtils.getStackTraceSummary(th));
            }
            // Reports true even after a failure, because failures are only logged.
            return true;
        }, RuleDelayedActionPhase.END_OF_TRANSACTION);
    }

    /**
     * Searches the item's templates first, then the container's, then those supplied by the
     * operation, and takes the first whose definition guid equals the given one. It returns that
     * template's definition id, or null when nothing matches, when the match has no definition, or
     * after a logged error.
     */
    private Long getTemplateId(String emailTemplateGuid, ItemDefinitionVersion itemDefinitionVersion,
            Set<NotificationTemplateDefinitionVersion> templates) {
        // Concatenation keeps the search order, so a matching item template wins over a container
        // template with the same guid.
        Iterable<NotificationTemplateDefinitionVersion> combinedNotificationTemplates = Iterables.concat(
                Iterables.concat(itemDefinitionVersion.findNotificationTemplateDefinitionVersions(),
                        itemDefinitionVersion.getContainerDefinitionVersion().getNotificationTemplateDefinitionVersions()),
                templates);

        Long templateId = null;
        try {
            // Null entries are skipped rather than dereferenced.
            NotificationTemplateDefinitionVersion definitionVersion = Iterables.find(combinedNotificationTemplates, template -> {
                if (template != null) {
                    return template.getDefinitionGuid().equals(emailTemplateGuid);
                }
                return false;
            });
            if ((definitionVersion != null) && (definitionVersion.getDefinition() != null)) {
                templateId = definitionVersion.getDefinition().getId();
            }
        } catch (NoSuchElementException nex) {
            templateId = null;
        } catch (Throwable th) {
            LOG.error(th, "Could not find email template ID for Item Definition Version " + itemDefinitionVersion.getId()
                    + ". Reason: " + th.getMessage());
        }
        return templateId;
    }

    /**
     * Reads the value of the field whose role is "updated by" from the item, by that field's
     * internal name, and converts it to a user id.
     */
    private Long getUpdateByUserId(AggregateDynamicItem newDynamicItem, ItemDefinitionVersion itemDefinitionVersion) {
        String internalName = itemDefinitionVersion.findFieldByFieldRole(FieldRole.ATTRIBUTE_UPDATED_BY)
                .getInternalName();
        Object updatedBy = newDynamicItem.getDynamicFieldValuesByFieldName().get(internalName);
        return _toLongConverter.apply(updatedBy);
    }

    /**
     * Looks up that user's primary, secondary and tertiary addresses, but not the user-designated
     * ones. It removes each of them from the guest (null-key) entries, then removes the entry of
     * the user key returned by the lookup. For example, a user with addresses p and s, and guest
     * entries {p, x}, leave guest entries {x} and no entry for that user.
     */
    private void excludeAddressesOfLastModifyingAgent(Long userId, Multimap<ApplicationUser, String> assignmentsEmails) {
        final Multimap<ApplicationUser, String> updateByUserEmails = _userNotificationsHelper.findEmailsByUserId(
                Sets.newHashSet(userId),
                true, true, true, false);
        if (!updateByUserEmails.isEmpty()) {
            // Removes addresses that arrived as raw guest addresses but belong to the agent.
            for (String rawEmail : updateByUserEmails.values()) {
                assignmentsEmails.remove(null, rawEmail);
            }
            // Uses the first key of the lookup result, the one queried user; this runs only when
            // the lookup returned something.
            assignmentsEmails.removeAll(updateByUserEmails.keySet().iterator().next());
        }
    }

    /**
     * Default on/off state of this action per rule group: on for mailing, email reminder and SLA
     * reminder, off for the other listed groups. Groups not listed have no entry, so a lookup for
     * them returns null.
     */
    public Map<RuleActionGroup, Boolean> getGroupDefaultValueMap() {
        Map<RuleActionGroup, Boolean> result = new HashMap<>();
        result.put(RuleActionGroup.GENERAL, false);
        result.put(RuleActionGroup.MAILING, true);
        result.put(RuleActionGroup.EMAIL_REMINDER, true);
        result.put(RuleActionGroup.SLA_REMINDER, true);
        result.put(RuleActionGroup.ESCALATE_TO, false);
        result.put(RuleActionGroup.MOVE_COPY, false);
        result.put(RuleActionGroup.SLM, false);
        result.put(RuleActionGroup.APPROVAL, false);
        return result;
    }

    /**
     * Linear scan over the injected operations; when more than one matches, the first in list
     * order wins.
     */
    private SendEmailOperation selectSetEmailOperation(NotificationServiceWrapper.SendEmailActionRecipient actionType) {
        for (SendEmailOperation op : _sendEmailOperations) {
            if (op.getSendEmailActionRecipient() == actionType) {
                return op;
            }
        }
        // Raised outside `run`'s try block, so it reaches the rule engine.
        throw new IllegalStateException("Action type [" + actionType + "] is not yet supported!");
    }

    /**
     * Sends one notification per map entry. Each entry's addresses are first filtered by system
     * and workspace settings; a null key is sent under the container's first guest role. A failure
     * for one entry is logged and the loop goes on with the rest.
     */
    private void sendNotification(Multimap<ApplicationUser, String> assignmentsEmails, AggregateDynamicItem newDynamicItem,
            long templateDefinitionId, NotificationServiceWrapper.EmailImportance emailImportance,
            ItemDefinitionVersion itemDefinitionVersion, AggregateDynamicItemRuleContext ruleContext, String ruleGuid) {
        // A global switch; when off, nothing is sent and nothing is logged.
        if (!_notificationService.isNotificationEnabled()) {
            return;
        }
        // Starts empty so a failed attachment lookup still lets the mails go out without
        // attachments.
        List<String> attachmentsUriList = new ArrayList<>();
        try {
            attachmentsUriList = _userNotificationsHelper.retrieveUrisFromAttachments(itemDefinitionVersion, newDynamicItem,
                    ruleContext.getPrevDynamicItemUpdatedOnValue());
        } catch (Throwable ex) {
            LOG.error(ex, "Cannot retrieve URIs from attachments.");
        }

        // History event recorded with each mail; a rule of the customer survey type records a
        // survey event instead.
        HistoryEventType historyEvent = HistoryEventType.NOTIFICATON;
        Long ruleDefinitionId = null;
        RuleActionGroup ruleActionGroup = null;
        // Without a rule guid, the rule definition id stays null and the event type stays the
        // notification default.
        if (ruleGuid != null) {
            ruleDefinitionId = itemDefinitionVersion.findRuleDefinitionIdByDefinitionGuid(ruleGuid);
            RuleDefinitionVersion ruleDefination = itemDefinitionVersion.findRuleByDefinitionGuid(ruleGuid);
            if (ruleDefination != null) {
                ruleActionGroup = ruleDefination.getRuleType();
                if (ruleActionGroup == RuleActionGroup.CUSTOMER_SURVEY) {
                    historyEvent = HistoryEventType.SURVEY;
                }
            }
        }

        // Entries are per user, with all of that user's addresses together, so a user with several
        // addresses gets one call.
        for (Map.Entry<ApplicationUser, Collection<String>> entry : assignmentsEmails.asMap().entrySet()) {
            ApplicationUser user = entry.getKey();
            Collection<String> userEmails = entry.getValue();
            Long containerId = itemDefinitionVersion.getContainerDefinitionVersion().getDefinition().getId();

            // Filtering may drop all of a user's addresses, in which case that user is skipped.
            List<String> filteredUserEmails = _notificationAdministrationHelper.filterRecipientsOnSystemAndWorkspace(userEmails,
                    containerId);
            if (CollectionUtils.isEmpty(filteredUserEmails)) {
                continue;
            }

            try {
                // The null key holds the addresses not tied to any user.
                if (null == user) { // guest
                    // The role lookup runs under the system component context and takes the first
                    // guest role. An empty role list throws, which the catch below logs for this
                    // entry only.
                    Role guestRole = SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.SYSTEM,
                            () -> {
                                List<Role> roles = _userManagementRoleService.findRolesByDefinitionIdAndType(containerId,
                                        UserType.GUEST);
                                return roles.get(0);
                            });
                    _notificationService.sendNotification(newDynamicItem, null, templateDefinitionId, filteredUserEmails, null,
                            attachmentsUriList, true, emailImportance, guestRole,
                            historyEvent, ruleDefinitionId);
                } else {
                    _notificationService.sendNotification(newDynamicItem, null, templateDefinitionId, filteredUserEmails, null,
                            attachmentsUriList, true, emailImportance, user, historyEvent, ruleDefinitionId);
                }
            } catch (Throwable ex) {
                // Logs the addresses as they were before filtering.
                LOG.error(ex, "Cannot send notification to this emails: " + userEmails);
            }
        }
    }

    /**
     * Returns true when the same key was already queued on this thread, so the caller skips it.
     * Otherwise it records the key and returns false. For example, two calls with "R1", "T",
     * "a-b", "HIGH" return false and then true, until `clearThreadLocal` runs.
     */
    private boolean checkAndUpdateThreadLocal(String ruleExternalName, String emailTempGuid, String emailAddresses,
            String importance) {
        // A null part is joined as the text "null".
        String composedString = String.join("-", ruleExternalName, emailTempGuid, emailAddresses, importance);
        LOG.debug("Composed string to check for duplicate mail is {0}", composedString);
        // `contains` on the list is a linear scan, so the cost grows with the number of keys
        // queued on the thread.
        if (THREAD_LOCAL_DELAYED_MAILS.get().contains(composedString)) {
            LOG.debug("Duplicate mail found, Skipping the execution");
            return true;
        }
        THREAD_LOCAL_DELAYED_MAILS.get().add(composedString);
        return false;
    }

    /**
     * Drops every user that has no workspace profile in the container, and logs a warning for
     * each. It requires a non-null map with no null key, because each key's id is read.
     */
    private void removeUserNotAssociatedWithContainer(Multimap<ApplicationUser, String> users,
            ContainerDefinitionVersion container) {
        // `Validate.notNull` throws `NullPointerException` with this message when the map is null.
        Validate.notNull(users, "Email addresses for users not assigned.");
        // Users are collected first and removed afterwards, because removing while iterating the
        // key set would break that iteration.
        Set<ApplicationUser> notAssignedUsers = Sets.newHashSet();
        for (ApplicationUser user : users.keySet()) {
            WorkspaceProfile profile = _userManagementService.getWorkspaceProfileByUserIdAndWorkspaceId(user.getId(),
                    container.getDefinition().getId());
            if (profile == null) {
                notAssignedUsers.add(user);
            }
        }

        // `removeAll` drops every address stored under the user.
        for (ApplicationUser user : notAssignedUsers) {
            users.removeAll(user);
            LOG.warn("User {0} is not assigned to container: {1}. The user cannot receive email notifications.",
                    user.getLogin(), container.getExternalName());
        }
    }
}
