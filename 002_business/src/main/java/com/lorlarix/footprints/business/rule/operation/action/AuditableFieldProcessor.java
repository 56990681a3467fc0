/*
 * Base for field processors that carry out rule actions and record them in the audit trail. Each
 * public operation first calls a subclass hook that makes the actual change and reports whether
 * anything changed. Only when it reports true does the operation mark the rule context's state
 * changed and, unless the context holds a time-based trigger, write an audit message. Values
 * placed in messages pass through parseValue, which rewrites dates into the audit-trail format and
 * caps other strings. The message templates carry translation annotations, and each AuditMessage
 * receives the key rather than the text.
 */
package com.lorlarix.footprints.business.rule.operation.action;

import com.lorlarix.footprints.core.audittrail.AuditTrailService;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.audittrail.AuditMessage;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleTrigger;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.rule.AggregateDynamicItemRuleContext;
import com.lorlarix.footprints.core.rule.operation.action.SetFieldValueAssignmentCopyType;
import com.lorlarix.footprints.core.systemtime.DateTimeFieldHelper;
import com.lorlarix.footprints.core.translation.Translatable;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class AuditableFieldProcessor implements FieldProcessor, Translatable {

    /**
     * Placeholders are the destination field name, the copied value, the linked definition's name
     * and the linked item number.
     */
    @TranslatableSpecification(namespace = TranslationNamespace.AUDIT_TRAIL, element = "COPY_FIELD_FROM_LINKED_MESSAGE", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String COPY_FIELD_FROM_LINKED_MESSAGE = "{0} [ {1} ] has been copied from {2} #{3}.";
    private static final String COPY_FIELD_FROM_LINKED_MESSAGE_KEY = "COPY_FIELD_FROM_LINKED_MESSAGE";

    /**
     * Placeholders are the destination field name, the copied value and the source field name.
     */
    @TranslatableSpecification(namespace = TranslationNamespace.AUDIT_TRAIL, element = "COPY_FIELD_MESSAGE", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String COPY_FIELD_MESSAGE = "{0} [ {1} ] has been copied from {2}.";
    private static final String COPY_FIELD_MESSAGE_KEY = "COPY_FIELD_MESSAGE";

    @TranslatableSpecification(namespace = TranslationNamespace.AUDIT_TRAIL, element = "SET_FIELD_MESSAGE", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String SET_FIELD_MESSAGE = "{0} has been set to {1}.";
    static final String SET_FIELD_MESSAGE_KEY = "SET_FIELD_MESSAGE";

    /**
     * A one-element list passed to triggerExist. When the context holds a time-based trigger,
     * changes are still applied and marked, but no audit message is written.
     */
    private static final List<RuleTrigger> TIME_BASED_RULE_TRIGGER = Arrays.asList(RuleTrigger.TIME_BASED);

    @TranslatableSpecification(namespace = TranslationNamespace.AUDIT_TRAIL, element = "UPDATE_FIELD_MESSAGE", usageType = StringUsageType.MESSAGE_TEXT)
    private static final String UPDATE_FIELD_MESSAGE = "{0} has been changed from {1} to {2}.";
    static final String UPDATE_FIELD_MESSAGE_KEY = "UPDATE_FIELD_MESSAGE";
    /**
     * Limits the characters kept for a string that parses as neither date form; values of other
     * types are not cut.
     */
    private static final int FIELD_VALUE_MAX_LENGTH = 4000;

    @Autowired
    private AuditTrailService _auditTrailService;
    @Autowired
    private DateTimeFieldHelper _dateTimeFieldHelper;

    @Override
    public boolean setFieldValue(final AggregateDynamicItemRuleContext context, final Long ruleDefinitionId,
            final String fieldInternalName, final Object value) {
        // Auditing is on by default.
        return setFieldValue(context, ruleDefinitionId, fieldInternalName, value, true);
    }

    @Override
    public boolean setFieldValue(final AggregateDynamicItemRuleContext context, final Long ruleDefinitionId,
            final String fieldInternalName, final Object value, final boolean audit) {
        // Read before the hook runs, so the audit message can show the previous value.
        final Object oldFieldValue = context.getNewDynamicItem().getDynamicFieldValue(fieldInternalName);
        final boolean valueChanged = setFieldValueInternal(context, fieldInternalName, value);

        // With audit false, a change is still returned, but the context is not marked changed
        // here.
        if (valueChanged && audit) {
            final FieldDefinitionVersion field = context.getItemDefinitionVersion()
                    .findFieldByInternalName(fieldInternalName);
            // Color fields are audited but do not mark state changed.
            if (!FieldRole.COLOR.equals(field.getFieldRole())) {
                context.markStateChanged();
            }
            if (!context.triggerExist(TIME_BASED_RULE_TRIGGER)) {
                // An absent or empty old value produces the set message with the field name and
                // new value; otherwise the update message carries both old and new values.
                if (oldFieldValue == null || StringUtils.isEmpty(oldFieldValue.toString())) {
                    auditChange(SET_FIELD_MESSAGE_KEY, context, ruleDefinitionId, field, field.getExternalName(),
                            parseValue(value));
                } else {
                    auditChange(UPDATE_FIELD_MESSAGE_KEY, context, ruleDefinitionId, field, field.getExternalName(),
                            parseValue(oldFieldValue), parseValue(value));
                }
            }
        }
        return valueChanged;
    }

    /**
     * Returns null for null. The checks use getClass().isAssignableFrom(...), which holds when the
     * runtime class is DateTime, LocalDate or String itself; a subclass of DateTime would not
     * match.
     */
    private String parseValue(final Object value) {
        if (value == null) {
            return null;
        }
        String val = value.toString();
        if (value.getClass().isAssignableFrom(DateTime.class)) {
            val = _dateTimeFieldHelper.convertDateTimeToAuditTrailLoggingFormat((DateTime) value);
        } else if (value.getClass().isAssignableFrom(LocalDate.class)) {
            val = _dateTimeFieldHelper.convertDateTimeToAuditTrailLoggingFormat((LocalDate) value);
        } else if (value.getClass().isAssignableFrom(String.class)) {
            // A string is tried first as a plain date, then as a UTC timestamp with milliseconds.
            // Joda signals a mismatch with IllegalArgumentException, which moves on to the next
            // form.
            try {
                final LocalDate localDate = DateTimeFormat.forPattern("yyyy-MM-dd").parseLocalDate((String) value);
                val = _dateTimeFieldHelper.convertDateTimeToAuditTrailLoggingFormat(localDate);
            } catch (IllegalArgumentException ex) {
                try {
                    final DateTime dateTime = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS")
                            .withZone(DateTimeZone.UTC).parseDateTime((String) value);
                    val = _dateTimeFieldHelper.convertDateTimeToAuditTrailLoggingFormat(dateTime);
                } catch (IllegalArgumentException e) {
                    // When neither form matches, the text is kept as is but cut to
                    // FIELD_VALUE_MAX_LENGTH, so a 5000-character string keeps its first 4000.
                    val = value.toString();
                    if (val.length() > FIELD_VALUE_MAX_LENGTH) {
                        val = val.substring(0, FIELD_VALUE_MAX_LENGTH);
                    }
                }
            }
        }
        return val;
    }

    /**
     * Package-private, so only subclasses in this package can implement it. Its return value
     * decides whether state is marked and audited.
     */
    abstract boolean setFieldValueInternal(AggregateDynamicItemRuleContext context, String fieldInternalName,
            Object value);

    @Override
    public boolean copyFieldTo(final AggregateDynamicItemRuleContext context, final Long ruleDefinitionId,
            final String copyFromField, final String copyToField, final FieldProcessor toField,
            final SetFieldValueAssignmentCopyType assignmentCopyType) {
        final boolean valueChanged = copyFieldToInternal(context, ruleDefinitionId, copyFromField, copyToField, toField,
                assignmentCopyType);
        if (valueChanged) {
            final FieldDefinitionVersion target = context.getItemDefinitionVersion()
                    .findFieldByInternalName(copyToField);
            final FieldDefinitionVersion source = context.getItemDefinitionVersion()
                    .findFieldByInternalName(copyFromField);
            // Read from the target after the copy, so the message shows the resulting value.
            final Object value = context.getNewDynamicItem().getDynamicFieldValue(copyToField);
            // Unlike setFieldValue, there is no color-field exception here; any reported change
            // marks state.
            context.markStateChanged();

            NopUtils.unused(new Object[]{target, source, value});
            if (!context.triggerExist(TIME_BASED_RULE_TRIGGER)) {
                auditChange(COPY_FIELD_MESSAGE_KEY, context, ruleDefinitionId, target, target.getExternalName(),
                        parseValue(value), source.getExternalName());
            }
        }
        return valueChanged;
    }

    abstract boolean copyFieldToInternal(AggregateDynamicItemRuleContext context, Long ruleDefinitionId,
            String copyFromField, String copyToField, FieldProcessor toField,
            SetFieldValueAssignmentCopyType assignmentCopyType);

    @Override
    public boolean copyFieldValueFromLinkedItem(final AggregateDynamicItemRuleContext context,
            final Long ruleDefinitionId, final ItemDefinitionVersion itemDefinitionVersion,
            final ItemDefinitionVersion linkedItemVersion, final AggregateDynamicItem linkedDynamicItem,
            final String externalName, final String copyFromField, final String copyToField,
            final FieldProcessor toField, final SetFieldValueAssignmentCopyType assignmentCopyType) {
        // Uses the same pattern: the subclass copies, and only a reported change leads to marking
        // and auditing.
        final boolean valueChanged = copyFieldValueFromLinkedItemInternal(context, ruleDefinitionId,
                itemDefinitionVersion, linkedItemVersion, linkedDynamicItem, externalName, copyFromField, copyToField,
                toField, assignmentCopyType);
        if (valueChanged) {
            context.markStateChanged();

            if (!context.triggerExist(TIME_BASED_RULE_TRIGGER)) {
                // Read only when auditing, after the copy has been applied.
                final Object value = context.getNewDynamicItem().getDynamicFieldValue(copyToField);
                // The linked item's number is read through its ITEM_NUMBER field, and a null
                // number is shown as "New".
                final String itemNumberFieldName = linkedItemVersion.findFieldByFieldRole(FieldRole.ITEM_NUMBER)
                        .getInternalName();
                auditChange(COPY_FIELD_FROM_LINKED_MESSAGE_KEY, context, ruleDefinitionId,
                        itemDefinitionVersion.findFieldByInternalName(copyToField), externalName, parseValue(value),
                        linkedItemVersion.getExternalName(),
                        Objects.toString(linkedDynamicItem.getDynamicFieldValue(itemNumberFieldName), "New"));
            }
        }
        return valueChanged;
    }

    abstract boolean copyFieldValueFromLinkedItemInternal(AggregateDynamicItemRuleContext context,
            Long ruleDefinitionId, ItemDefinitionVersion itemDefinitionVersion,
            ItemDefinitionVersion linkedItemVersion, AggregateDynamicItem linkedDynamicItem, String externalName,
            String copyFromField, String copyToField, FieldProcessor toField,
            SetFieldValueAssignmentCopyType assignmentCopyType);

    /**
     * Sends the key, field and parameters as one AuditMessage, tied to the changed item and to the
     * rule that caused the change.
     */
    private void auditChange(final String messageKey, final AggregateDynamicItemRuleContext context,
            final Long ruleDefinitionId, final FieldDefinitionVersion field, final String... parameters) {
        final AggregateDynamicItem newDynamicItem = context.getNewDynamicItem();
        _auditTrailService.auditBusinessEvent(new AuditMessage(messageKey, field, parameters), newDynamicItem,
                ruleDefinitionId);
    }

}
