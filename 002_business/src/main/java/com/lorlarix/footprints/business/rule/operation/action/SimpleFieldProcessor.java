/*
 * Field processor for fields whose value is stored directly on the new dynamic item. It writes a
 * value only when it differs from the current one and reports whether a write happened. Copy
 * operations read the source value, from this item or a linked item, and hand it to the target
 * field's processor. Created-by and updated-by user ids are turned into user names when copied or
 * rendered as strings.
 */
package com.lorlarix.footprints.business.rule.operation.action;

import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.rule.AggregateDynamicItemRuleContext;
import com.lorlarix.footprints.core.rule.operation.action.SetFieldValueAssignmentCopyType;
import com.lorlarix.footprints.core.usermanagement.UserUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Objects;

import org.springframework.stereotype.Component;

@Component("simpleFieldProcessor")
public class SimpleFieldProcessor extends AuditableFieldProcessor {

	private static final Log LOG = LogFactory.getLog();

    /**
     * Returns false and leaves the item untouched when the value equals the current one.
     */
    @Override
    public boolean setFieldValueInternal(AggregateDynamicItemRuleContext context, String fieldInternalName,
                                         Object value) {
        boolean valueChanged;
        AggregateDynamicItem newDynamicItem = context.getNewDynamicItem();
        valueChanged = fieldValueChanged(value, newDynamicItem, fieldInternalName);
        if (valueChanged) {
            newDynamicItem.setDynamicFieldValue(fieldInternalName, value);
        }
        return valueChanged;
    }

    @Override
    public boolean copyFieldToInternal(AggregateDynamicItemRuleContext context, Long ruleDefinitionId,
                                       String copyFromField, String copyToField, FieldProcessor toField,
                                       SetFieldValueAssignmentCopyType assignmentCopyType) {
        NopUtils.unused(assignmentCopyType);
        Object value = context.getNewDynamicItem().getDynamicFieldValue(copyFromField);

		// Only these two internal names trigger the conversion; a non-numeric value here makes
		// `Long.valueOf` throw.
		if (value != null && (copyFromField.equals("created_by") || copyFromField.equals("updated_by"))) {
			value = UserUtils.getAnyUserNameById(Long.valueOf(value.toString()));
		}

		return toField.setFieldValue(context, ruleDefinitionId, copyToField, value, false);
	}

    @Override
    public boolean copyFieldValueFromLinkedItemInternal(AggregateDynamicItemRuleContext context, Long ruleDefinitionId,
                                                        ItemDefinitionVersion itemDefinitionVersion,
                                                        ItemDefinitionVersion linkedDefinitionVersion, AggregateDynamicItem linkedDynamicItem,
                                                        String externalName, String copyFromField, String copyToField, FieldProcessor toField,
                                                        SetFieldValueAssignmentCopyType assignmentCopyType) {
        NopUtils.unused(assignmentCopyType, externalName, linkedDefinitionVersion, itemDefinitionVersion);
        // The linked item's raw value is passed as is, with no user-name conversion for user
        // fields.
        return toField.setFieldValue(context, ruleDefinitionId, copyToField,
                linkedDynamicItem.getDynamicFieldValue(copyFromField), false);
    }

    /**
     * Returns true if field's new value differs from the old value.
     */
    protected boolean fieldValueChanged(Object value, AggregateDynamicItem newDynamicItem, String fieldInternalName) {
        final Object currentValue = newDynamicItem.getDynamicFieldValue(fieldInternalName);
        // Equality uses `equals`: null to null is unchanged, null to "a" and "a" to null are both
        // changes, and `Integer` 1 versus `Long` 1 counts as a change.
        return (currentValue == null && value != null) ||
                (currentValue != null && !currentValue.equals(value));
    }

    @Override
    public String getStringFieldValue(AggregateDynamicItemRuleContext context, String fieldInternalName) {
        AggregateDynamicItem newDynamicItem = context.getNewDynamicItem();
        FieldDefinitionVersion field = context.getItemDefinitionVersion().findFieldByInternalName(fieldInternalName);
        Object fieldValue = newDynamicItem.getDynamicFieldValue(fieldInternalName);
        if (null != fieldValue) {
            final FieldRole fieldRole = field.getFieldRole();
            // Unlike copying, this check goes by field role rather than internal name.
            if (FieldRole.ATTRIBUTE_CREATED_BY == fieldRole || FieldRole.ATTRIBUTE_UPDATED_BY == fieldRole) {
                try {
                    return resolveUserName(fieldValue);
                } catch (Throwable ex) {
                    LOG.error("Couldn't parse '" + fieldInternalName + "' value, use raw '" + fieldValue + "'.", ex);
                }
            }
        }
        // A missing value renders as the empty string, never null.
        return Objects.toString(fieldValue, "");
    }

    /**
     * Parses the value's text as a user id and looks the user name up without the secured
     * variant's checks.
     */
    String resolveUserName(Object value) {
        return UserUtils.getAnyUserNameByIdUnsecured(Long.parseLong(value.toString()));
    }
}
