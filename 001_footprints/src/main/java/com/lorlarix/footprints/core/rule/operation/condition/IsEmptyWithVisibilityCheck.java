/*
 * Evaluates the "no value" check directly in Java. run reads the item and its rule context from
 * the facts and resolves the named field in the item definition. Only for a visible field does it
 * read the value and test it for null, an empty list or blank text. isFieldVisible decides
 * visibility with four checks in order: user write access, the item's hidden-field list, the
 * global-item link-control rule, and the dependency on a parent field's selected value. The
 * injected rule helper supplies the values of both the field and its dependency parent from the
 * rule context.
 */
package com.lorlarix.footprints.core.rule.operation.condition;

import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.GlobalItemField;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersionUtils;
import com.lorlarix.footprints.core.domain.business.ValueDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.rule.AggregateDynamicItemRuleContext;
import com.lorlarix.footprints.core.rule.DynamicItemRuleHelper;
import com.lorlarix.footprints.core.rule.MapAccessibleAggregateDynamicItem;
import com.lorlarix.footprints.core.rule.operation.RuleOperationArgument;
import com.lorlarix.footprints.core.rule.operation.RuleOperationOrder;
import com.lorlarix.footprints.core.rule.operation.argument.AllArgument;
import com.lorlarix.footprints.core.rule.operation.argument.FieldNameArgument;
import com.lorlarix.footprints.core.security.SecurityUtils;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Condition that is true when a field has no value, checked only for fields
 * that are visible (accessible, not hidden and shown by their dependency parent).
 */
@Component
public class IsEmptyWithVisibilityCheck extends BaseRuleCondition
{
    private static final Log LOG = LogFactory.getLog();

    private static final String RULE_OPERATION_CODE = "isEmptyWithVisibilityCheck";
    @TranslatableSpecification(namespace = TranslationNamespace.RULES, element = RULE_OPERATION_CODE, usageType = StringUsageType.LABEL)
    private static final String RULE_OPERATION_NAME = "no value (internal)";
    private static final RuleOperationArgument[] RULE_OPERATION_ARGUMENTS = new RuleOperationArgument[] { new FieldNameArgument() };
    private static final RuleOperationArgument[] RULE_OPERATION_TARGET_TYPE = new RuleOperationArgument[] { new AllArgument() };

    /**
     * Spring-injected; reads field values from the rule context, both in run and for the
     * parent-value lookup in isFieldVisible.
     */
    @Autowired
    private DynamicItemRuleHelper _dynamicItemRuleHelper;

    /**
     * Instantiates a new is empty with visibility check.
     */
    public IsEmptyWithVisibilityCheck()
    {
        super(RULE_OPERATION_CODE, RULE_OPERATION_NAME);
        setOrder(RuleOperationOrder.IS_EMPTY);
    }

    @Override
    public RuleOperationArgument[] getAllArguments()
    {
        return Arrays.copyOf(RULE_OPERATION_ARGUMENTS, RULE_OPERATION_ARGUMENTS.length);
    }

    @Override
    public RuleOperationArgument[] getTargetType()
    {
        return RULE_OPERATION_TARGET_TYPE;
    }

    @Override
    public boolean run(Object[] facts, Object[] argumentsValues)
    {
        // facts[0] must be the map-accessible item and argumentsValues[0] the field's internal
        // name; other types fail with ClassCastException.
        MapAccessibleAggregateDynamicItem mapAccessibleDynamicItem = (MapAccessibleAggregateDynamicItem) facts[0];
        String fieldInternalName = (String) argumentsValues[0];

        AggregateDynamicItemRuleContext ruleContext = mapAccessibleDynamicItem.getAggregateDynamicItemRuleContext();
        ItemDefinitionVersion itemDefinitionVersion = ruleContext.getItemDefinitionVersion();
        // Without an item definition the field cannot be resolved, so the condition is false.
        if (itemDefinitionVersion != null)
        {
            // May be null when no field has that internal name; isFieldVisible then returns false
            // at its first check.
            FieldDefinitionVersion fieldDefinitionVersion = itemDefinitionVersion.findFieldByInternalName(fieldInternalName);
            boolean isDynamicItemGlobal = false;
            // Only check whether the item is global when the item definition has a global field
            if (itemDefinitionVersion.findFieldByFieldRole(FieldRole.IS_GLOBAL) != null)
            {
                isDynamicItemGlobal = GlobalItemField.isItemGlobal(mapAccessibleDynamicItem.getDynamicItem(), itemDefinitionVersion);
            }
            if (isFieldVisible(fieldDefinitionVersion, itemDefinitionVersion, ruleContext, mapAccessibleDynamicItem, isDynamicItemGlobal))
            {
                Object value = _dynamicItemRuleHelper.getDynamicItemFieldValueFromRuleContext(ruleContext, fieldDefinitionVersion);
                if (value == null || value instanceof List<?> && ((List<?>) value).isEmpty())
                {
                    return true;
                }

                // Text counts as empty when blank, so "  " gives true. Values of any other type,
                // such as a number, fall through to false.
                if (String.class.isInstance(value))
                {
                    return StringUtils.isBlank((String) value);
                }
            }
        }
        // Also reached for invisible fields, so an inaccessible, hidden or dependency-suppressed
        // field never matches even when it has no value.
        return false;
    }

    private boolean isFieldVisible(FieldDefinitionVersion fieldDefinitionVersion, ItemDefinitionVersion itemDefinitionVersion,
            AggregateDynamicItemRuleContext ruleContext, MapAccessibleAggregateDynamicItem mapAccessibleDynamicItem, boolean isItemGlobal)
    {
        // If field is not accessible for user field is not visible
        if (!isFieldAccessibleForUser(fieldDefinitionVersion, ruleContext.getApplicationUserId()))
        {
            // The access check must come first: it returns false for a null field, and the later
            // steps call methods on the field.
            return false;
        }
        
        // field is hidden and not visible 
        if(isFieldHidden(mapAccessibleDynamicItem,fieldDefinitionVersion))
        {
            return false;
        }

        if (isTicketGlobalAndFieldLinkedToLinkControl(itemDefinitionVersion, fieldDefinitionVersion, isItemGlobal))
        {
            // Fields linked to a link control on a global item are treated as not visible
            return false;
        }

        // return true if field does not have dependency
        String dependencyParentGuid = fieldDefinitionVersion.getDependencyParentGuid();
        if (StringUtils.isEmpty(dependencyParentGuid))
        {
            return true;
        }

        FieldDefinitionVersion parentField = itemDefinitionVersion.findFieldByDefinitionGuid(dependencyParentGuid);
        if (parentField == null)
        {
            // A dependency on a parent missing from the definition is logged, and the field is
            // treated as visible, so the empty check still applies.
            LOG.error("Parent field definition version is null for field: " + fieldDefinitionVersion.getInternalName());
            return true;
        }
        Object fieldValue = _dynamicItemRuleHelper.getDynamicItemFieldValueFromRuleContext(ruleContext, parentField);
        // Maps the parent's current value to one of its defined possible values, because the
        // dependency list is stored on that value.
        ValueDefinitionVersion value = findValue(parentField, fieldValue);
        if (value != null)
        {
            String fieldDependencies = value.getFieldDependencies();
            // contains is a substring test on the dependencies string: if the string includes this
            // field's definition GUID, the field counts as visible.
            if (StringUtils.isNotBlank(fieldDependencies) && fieldDependencies.contains(fieldDefinitionVersion.getDefinitionGuid()))
            {
                // The selected parent value lists this field as dependent, so the field is visible
                return true;
            }
        }
        else
        {
            LOG.debug("Parent field " + parentField.getExternalName() + " is null.");
        }

        // Reached when the parent's value matches no possible value, or the matched value does not
        // list this field.
        return false;
    }

    /**
     * Check, if the user has write access to the field. Internal fields are never accessible.
     *
     * @param fieldDefinitionVersion Field definition version
     * @param userId user id
     * @return field is accessible value
     */
    public boolean isFieldAccessibleForUser(FieldDefinitionVersion fieldDefinitionVersion, Long userId)
    {
        // A null user id throws NullPointerException, so callers must always pass an id; values
        // below 1 mean no concrete user.
        Validate.notNull(userId);

        if (fieldDefinitionVersion == null ||
            fieldDefinitionVersion.getIsInternal())
        {
            return false;
        }

        // Example: 0 or -1 uses the overload without a user id, while 42 checks write access for
        // user 42.
        if (userId < 1L)
        {
            // no concrete user id
            return SecurityUtils.hasWriteAccessToField(fieldDefinitionVersion);
        }
        else
        {
            return SecurityUtils.hasWriteAccessToField(fieldDefinitionVersion, userId.longValue());
        }
    }

    private ValueDefinitionVersion findValue(FieldDefinitionVersion field, Object value)
    {
        // Linear scan that returns the first possible value equal to the given value. A null value
        // matches nothing, because equals(null) is false, and no match gives null.
        Set<ValueDefinitionVersion> possibleValues = field.getPossibleValues();
        for (ValueDefinitionVersion possibleValue : possibleValues)
        {
            if (possibleValue.getValue().equals(value))
            {
                return possibleValue;
            }
        }
        return null;
    }
    
    /**
     * check if {@link FieldDefinitionVersion} is hidden
     * @param mapAccessibleDynamicItem 
     * @param fieldDefinitionVersion is hidden ?
     * @return return true if hidden 
     */
    private boolean isFieldHidden(MapAccessibleAggregateDynamicItem mapAccessibleDynamicItem, FieldDefinitionVersion fieldDefinitionVersion)
    {
        // The item's hidden fields are held as definition GUIDs and matched below against the
        // field's GUID.
        List<String> hiddednFields = mapAccessibleDynamicItem.getDynamicItem().getHiddenFields();
        
        // if field or hidden field is null can not be checked
        if(null == fieldDefinitionVersion || hiddednFields == null){
            return false;
        }
        
        // check is field hidden
        if(hiddednFields.contains(fieldDefinitionVersion.getDefinitionGuid()))
        {
            return true;
        }
        
        return false;
    }

    private boolean isTicketGlobalAndFieldLinkedToLinkControl(ItemDefinitionVersion itemDefinitionVersion,
                                                              FieldDefinitionVersion fieldDefinitionVersion,
                                                              boolean isItemGlobal)
    {

        // True only when the item is global and the definition reports the field's GUID as
        // connected to a link control; for non-global items the lookup is skipped.
        if (isItemGlobal && ItemDefinitionVersionUtils.isFieldConnectedToLinkControlByGuid(itemDefinitionVersion,
                fieldDefinitionVersion.getDefinitionGuid()))
        {
            return true;
        }

        return false;
    }

    @Override
    public boolean isVisibleOnUi()
    {
        // This internal condition reports itself as not shown on the UI.
        return false;
    }
}
