/*
 * Field processor for journal-style fields: each accepted value is stored as a new JournalNote on
 * the item and also becomes the field's value. setFieldValueInternal accepts a value only the
 * first time a given field-and-value pair is seen in the rule context, using the context's
 * activation counters. Both copy methods read the source value and pass it to the target
 * processor's setFieldValue. Reads give an empty string for a missing value.
 */
package com.lorlarix.footprints.business.rule.operation.action;

import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.JournalNote;
import com.lorlarix.footprints.core.rule.AggregateDynamicItemRuleContext;
import com.lorlarix.footprints.core.rule.operation.action.SetFieldValueAssignmentCopyType;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;


import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class JournalingFieldProcessor extends AuditableFieldProcessor {
    @Autowired
    private SystemTimeService _systemTimeService;

    @Override
    public boolean setFieldValueInternal(AggregateDynamicItemRuleContext context, String fieldInternalName, Object value) {

        // Null or blank values are rejected with false and leave the item unchanged.
        if (value == null) {
            return false;
        } else {
            String stringValue = value.toString();
            if (StringUtils.isBlank(stringValue)) {
                return false;
            }
            // The counter key is the field name joined directly to the value, e.g. field notes
            // with value Done gives notesDone. The first call sees 0 and writes; repeats in the
            // same context see 1 or more and return false. The result of get is used without a
            // null check, so a counter must exist for every key.
            if (context.getUserBasedRulesActivationCounters().get(fieldInternalName + stringValue).getAndIncrement() == 0) {
                AggregateDynamicItem newDynamicItem = context.getNewDynamicItem();
                ItemDefinitionVersion itemVersion = context.getItemDefinitionVersion();
                FieldDefinitionVersion fieldVersion = itemVersion.findFieldByInternalName(fieldInternalName);
                // The note records the text, the field definition id, the current principal and
                // the UTC time, and is appended to the new item's journal list.
                JournalNote comment = new JournalNote();
                comment.setValue(stringValue);
                comment.setFieldId(fieldVersion.getDefinition().getId());
                comment.setUserId(getPrincipalId());
                comment.setCreationDate(_systemTimeService.getCurrentUtcDateTime());
                newDynamicItem.getJournalNotes().add(comment);

                newDynamicItem.setDynamicFieldValue(fieldInternalName, stringValue);
                // The context is flagged as changed, and true tells the caller the item was
                // modified.
                context.markStateChanged();
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public boolean copyFieldToInternal(AggregateDynamicItemRuleContext context, Long ruleDefinitionId, String copyFromField, String copyToField, FieldProcessor toField, SetFieldValueAssignmentCopyType assignmentCopyType) {
        // The copy type is ignored; the raw source value is passed to the target processor, whose
        // own rules decide whether it is stored.
        NopUtils.unused(assignmentCopyType);
        Object value = context.getNewDynamicItem().getDynamicFieldValue(copyFromField);
        return toField.setFieldValue(context, ruleDefinitionId, copyToField, value);
    }

    @Override
    public boolean copyFieldValueFromLinkedItemInternal(AggregateDynamicItemRuleContext context, Long ruleDefinitionId, ItemDefinitionVersion itemDefinitionVersion, ItemDefinitionVersion linkedDefinitionVersion, AggregateDynamicItem linkedDynamicItem, String externalName, String copyFromField, final String copyToField, final FieldProcessor toField, final SetFieldValueAssignmentCopyType assignmentCopyType) {
        // Only the linked item and the source field name are used here; the other arguments are
        // ignored.
        NopUtils.unused(assignmentCopyType, externalName, linkedDefinitionVersion, itemDefinitionVersion);
        Object value = linkedDynamicItem.getDynamicFieldValue(copyFromField);
        return toField.setFieldValue(context, ruleDefinitionId, copyToField, value);
    }

    @Override
    public String getStringFieldValue(AggregateDynamicItemRuleContext context, String fieldInternalName) {
        Object value = context.getNewDynamicItem().getDynamicFieldValue(fieldInternalName);
        return value == null ? "" : value.toString();
    }

    /**
     * Protected so subclasses can supply the note author another way; here it comes from the
     * current system session.
     */
    protected Long getPrincipalId() {
        return SystemSessionContext.getSessionInfo().getPrincipal().getId();
    }
}
