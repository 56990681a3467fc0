/*
 * Reads the value a rule should see for one field of the new dynamic item held in a rule context.
 * Assignment fields are looked up by the field's definition id through the item's assignment
 * lists. Every other type, and a field with no type, is read by internal name as a dynamic field
 * value.
 */
package com.lorlarix.footprints.core.rule;

import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class DynamicItemRuleHelper {

	public Object getDynamicItemFieldValueFromRuleContext(AggregateDynamicItemRuleContext rulecontext,
	                                                      FieldDefinitionVersion field) {
		AggregateDynamicItem item = rulecontext.getNewDynamicItem();
		FieldType fieldtype = field.getFieldType();

		// Switching on a null enum would throw NullPointerException, so an untyped field takes the
		// by-name lookup before the switch.
		if(fieldtype == null)
		{
			return getSimpleFieldValue(item, field);
		}

		Object value = null;
		switch(fieldtype)
		{
			case ASSIGNMENTFIELD:
				value = getAssignments(rulecontext, field.getDefinition().getId());
				break;
			default:
				//other content
				value = getSimpleFieldValue(item, field);
		}

		return value;
	}

	private List<Assignment> getAssignments(AggregateDynamicItemRuleContext rulecontext, long fieldDefinitionId)
	{
		return rulecontext.getNewDynamicItem().getAssignmentsByField(fieldDefinitionId);
	}

	private Object getSimpleFieldValue(AggregateDynamicItem item, FieldDefinitionVersion field)
	{
		return item.getDynamicFieldValue(field.getInternalName());
	}
}
