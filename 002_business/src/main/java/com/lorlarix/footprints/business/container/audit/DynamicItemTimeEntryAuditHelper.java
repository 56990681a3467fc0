/*
 * Builds the audit-trail messages recorded when a time entry is added to, changed on or removed
 * from a dynamic item, as a Spring component extending the generic AuditHelper for TimeEntry. Add
 * and update each return two messages: one gives the worked period, duration and user, and one
 * gives rate and cost. Remove returns at most one message. Dates go through the injected
 * DateTimeFieldHelper so they appear in the user's date-time format, and the dynamic item argument
 * is ignored in every method.
 */
package com.lorlarix.footprints.business.container.audit;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.core.audittrail.AuditHelper;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.audittrail.AuditMessage;
import com.lorlarix.footprints.core.domain.business.TimeEntry;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.systemtime.DateTimeFieldHelper;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DynamicItemTimeEntryAuditHelper extends AuditHelper<TimeEntry> {

    private static final Log LOG = LogFactory.getLog();

    /**
     * Divisor that turns the entry's duration, which the code treats as minutes, into hours. Being
     * a float, it makes every division and remainder below floating-point.
     */
    private static final float MINUTES_IN_AN_HOUR = 60F;

    /**
     * Default text for the add message, registered for translation under the element named. The
     * key constant below is what goes into AuditMessage. Placeholders {0} to {5} take start, end,
     * hours, minutes, login and comment, in that order.
     */
    @TranslatableSpecification(namespace = TranslationNamespace.AUDIT_TRAIL, element = "TIME_ENTRY_ADDED_MESSAGE",
            usageType = StringUsageType.MESSAGE_TEXT)
    private static final String TIME_ENTRY_ADDED_MESSAGE =
            "Time record was added: from {0} to {1}; time worked = \"{2} hours {3} minutes\"; User = {4}; " +
                    "Comment = \"{5}\"";

    private static final String TIME_ENTRY_ADDED_MESSAGE_KEY = "TIME_ENTRY_ADDED_MESSAGE";

    /**
     * {0} appears twice, so the start time both identifies the record and opens the new range.
     */
    @TranslatableSpecification(namespace = TranslationNamespace.AUDIT_TRAIL, element = "TIME_ENTRY_UPDATED_MESSAGE",
            usageType = StringUsageType.MESSAGE_TEXT)
    private static final String TIME_ENTRY_UPDATED_MESSAGE =
            "Time record from {0} was updated: from {0} to {1}; " +
                    "time worked = \"{2} hours {3} minutes\"; User = {4}; Comment = \"{5}\"";

    private static final String TIME_ENTRY_UPDATED_MESSAGE_KEY = "TIME_ENTRY_UPDATED_MESSAGE";

    /**
     * Default text for the billing part of an add; {0} is the hourly rate and {1} the computed
     * cost.
     */
    @TranslatableSpecification(namespace = TranslationNamespace.AUDIT_TRAIL, element = "BILLING_ENTRY_ADDED_MESSAGE",
            usageType = StringUsageType.MESSAGE_TEXT)
    private static final String BILLING_ENTRY_ADDED_MESSAGE = "Billing information defined: Rate = {0}; Cost = {1}.";

    private static final String BILLING_ENTRY_ADDED_MESSAGE_KEY = "BILLING_ENTRY_ADDED_MESSAGE";

    @TranslatableSpecification(namespace = TranslationNamespace.AUDIT_TRAIL, element = "BILLING_ENTRY_UPDATED_MESSAGE",
            usageType = StringUsageType.MESSAGE_TEXT)
    private static final String BILLING_ENTRY_UPDATED_MESSAGE = "Billing information updated: Rate = {0}; Cost = {1}.";

    private static final String BILLING_ENTRY_UPDATED_MESSAGE_KEY = "BILLING_ENTRY_UPDATED_MESSAGE";

    /**
     * The only placeholder is the serialized start time of the removed entry.
     */
    @TranslatableSpecification(namespace = TranslationNamespace.AUDIT_TRAIL, element = "TIME_ENTRY_DELETED_MESSAGE",
            usageType = StringUsageType.MESSAGE_TEXT)
    private static final String TIME_ENTRY_DELETED_MESSAGE = "Time record from {0} was deleted.";

    private static final String TIME_ENTRY_DELETED_MESSAGE_KEY = "TIME_ENTRY_DELETED_MESSAGE";

    /**
     * Passed as the last AuditMessage argument to tag a message as the time part of the pair;
     * COST_ENTRY_CODE tags the billing part.
     */
    public static final String TIME_ENTRY_CODE = "__TIME_ENTRY__";

    public static final String COST_ENTRY_CODE = "__COST_ENTRY__";

    @Autowired private DateTimeFieldHelper _dateTimeFieldHelper;

    @Override
    public List<AuditMessage> getRemoveAuditMessages(final TimeEntry timeEntry,
            final AggregateDynamicItem dynamicItem) {
        NopUtils.unused(dynamicItem);

        final List<AuditMessage> messages = Lists.newArrayList();

        // A missing entry, or one without a start time, yields an empty list rather than an
        // exception, because the start time is the only detail the deleted message carries.
        if (timeEntry != null && timeEntry.getStartDateTime() != null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("getRemoveAuditMessages: timeEntryId = {0}", timeEntry.getId());
            }

            final String startDate = _dateTimeFieldHelper.serializeWithUserDateTimeFormat(timeEntry.getStartDateTime());
            messages.add(new AuditMessage(TIME_ENTRY_DELETED_MESSAGE_KEY, startDate));
        }

        return messages;
    }

    @Override
    public List<AuditMessage> getAddAuditMessages(final TimeEntry timeEntry, final AggregateDynamicItem dynamicItem) {
        NopUtils.unused(dynamicItem);

        Validate.notNull(timeEntry, "timeEntry cannot be null");

        if (LOG.isDebugEnabled()) {
            LOG.debug("getAddAuditMessages: timeEntryId = {0}", timeEntry.getId());
        }

        // Duration, rate and user are unboxed or dereferenced below, so all three must be non-null
        // for an add to be audited.
        final Long duration = timeEntry.getDuration();
        final BigDecimal ratePerHour = timeEntry.getRatePerHour();
        final ApplicationUser applicationUser = timeEntry.getApplicationUser();

        // Hours are duration / 60 truncated, and minutes are the remainder. A 135-minute entry
        // gives 2.25 cast to 2 hours and 15.0 cast to 15 minutes. The user id and TIME_ENTRY_CODE
        // follow the six placeholder values.
        final AuditMessage timeEntryMessage = new AuditMessage(
                TIME_ENTRY_ADDED_MESSAGE_KEY,
                _dateTimeFieldHelper.serializeWithUserDateTimeFormat(timeEntry.getStartDateTime()),
                _dateTimeFieldHelper.serializeWithUserDateTimeFormat(timeEntry.getEndDateTime()),
                String.valueOf((long) (duration / MINUTES_IN_AN_HOUR)),
                String.valueOf((long) (duration % MINUTES_IN_AN_HOUR)),
                applicationUser.getLogin(),
                timeEntry.getComments(),
                String.valueOf(applicationUser.getId()),
                TIME_ENTRY_CODE
        );

        // Cost is rate times duration over 60 in float arithmetic, so rate 50 and 135 minutes give
        // 50 × 135 / 60 = 112.5. Five nulls pad the argument list so COST_ENTRY_CODE lands in the
        // same position as TIME_ENTRY_CODE in the time message.
        final AuditMessage billingEntryMessage = new AuditMessage(
                BILLING_ENTRY_ADDED_MESSAGE_KEY,
                String.valueOf(ratePerHour),
                String.valueOf(ratePerHour.floatValue() * duration / MINUTES_IN_AN_HOUR),
                null,
                null,
                null,
                null,
                null,
                COST_ENTRY_CODE
        );

        // The time message always comes first and the billing message second.
        return Lists.newArrayList(timeEntryMessage, billingEntryMessage);
    }

    @Override
    public List<AuditMessage> getUpdateAuditMessages(final TimeEntry timeEntry,
            final AggregateDynamicItem dynamicItem) {
        NopUtils.unused(dynamicItem);

        Validate.notNull(timeEntry, "timeEntry cannot be null");

        if (LOG.isDebugEnabled()) {
            LOG.debug("getUpdateAuditMessages: timeEntryId = {0}", timeEntry.getId());
        }

        // The serialized start time fills both {0} slots of the update text.
        final String startTime = _dateTimeFieldHelper.serializeWithUserDateTimeFormat(timeEntry.getStartDateTime());

        final AuditMessage timeEntryMessage;
        final Long duration = timeEntry.getDuration();
        final BigDecimal ratePerHour = timeEntry.getRatePerHour();
        final ApplicationUser applicationUser = timeEntry.getApplicationUser();

        // Same argument layout and hours/minutes split as the add message, so the two differ only
        // by message key.
        timeEntryMessage = new AuditMessage(
                TIME_ENTRY_UPDATED_MESSAGE_KEY,
                startTime,
                _dateTimeFieldHelper.serializeWithUserDateTimeFormat(timeEntry.getEndDateTime()),
                String.valueOf((long) (duration / MINUTES_IN_AN_HOUR)),
                String.valueOf((long) (duration % MINUTES_IN_AN_HOUR)),
                applicationUser.getLogin(),
                timeEntry.getComments(),
                String.valueOf(applicationUser.getId()),
                TIME_ENTRY_CODE
        );

        // Mirrors the add billing message with the update key, using the same padding and cost
        // formula.
        final AuditMessage billingEntryMessage = new AuditMessage(
                BILLING_ENTRY_UPDATED_MESSAGE_KEY,
                String.valueOf(ratePerHour),
                String.valueOf(ratePerHour.floatValue() * duration / MINUTES_IN_AN_HOUR),
                null,
                null,
                null,
                null,
                null,
                COST_ENTRY_CODE
        );

        return Lists.newArrayList(timeEntryMessage, billingEntryMessage);
    }

}
