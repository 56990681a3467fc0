/*
 * Warns when a field that at least one workflow uses does not appear on every view of its item.
 * For each field of each item, validate reads the field's workflows and asks the injected rule
 * helper whether the field's definition guid is on all of the item's views. If it is not, it
 * builds one WARNING that names the field and lists the workflow names, separated by commas.
 * Unlike the other handlers, these warnings are added to the list without being logged.
 */
package com.lorlarix.footprints.business.container.definition.publisher.validator;

import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.PublishingError;
import com.lorlarix.footprints.core.domain.business.PublishingErrorLocation;
import com.lorlarix.footprints.core.domain.business.PublishingErrorType;
import com.lorlarix.footprints.core.domain.business.WorkflowDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.rule.FieldDefinitionRuleTransformerHelper;
import com.lorlarix.footprints.core.translation.Translatable;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationHelper;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.infrastructure.utility.common.MessageFormatUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A validator to find workflow(s) which use fields that are not added to all views.
 */
@Component
public class PublishingValidatorWorkflowHandler implements PublishingValidatorHandler, Translatable {
	/**
	 * Translation key and fallback pattern; {0} is the field's external name and {1} the
	 * comma-joined workflow names.
	 */
	@TranslatableSpecification(
			namespace = TranslationNamespace.PUBLISHING, 
			element = "A field [{0}], which is used for workflow(s) [{1}] is not added to all forms.",
			usageType = StringUsageType.LABEL)
	public static final String WORKFLOW_FORM_FIELD_ERROR = "A field [{0}], which is used for workflow(s) [{1}] is not added to all forms.";
	/**
	 * Injected by Spring, so the handler must be obtained as a bean for the view check to work.
	 */
	@Autowired
    private FieldDefinitionRuleTransformerHelper _fieldDefinitionRuleTransformerHelper;
	
	/**
	 * Validates if field used in workflow(s) is added to all view.
	 * 
	 * @param container
	 *            - container to validate
	 * @param errors
	 *            - set of errors to populate 
	 */
	@Override
	public void validate(ContainerDefinitionVersion container, List<PublishingError> errors) {
		for (ItemDefinitionVersion item : container.findItemDefinitionVersions()) {
			for (FieldDefinitionVersion field : item.findFieldDefinitionVersions()) {
				// The set must be non-null; an empty set means no workflow uses the field, and the
				// view check is then skipped.
				final Set<WorkflowDefinitionVersion> workflows = field.findWorkflowDefinitionVersions();
				if (!workflows.isEmpty() && !isFieldUsedInViewTemplate(item, field)) {
					PublishingError warning = new PublishingError(PublishingErrorType.WARNING);
					String messagePattern = TranslationHelper.getTranslatedLabel(TranslationNamespace.PUBLISHING, WORKFLOW_FORM_FIELD_ERROR);
					// Joins the names without a trailing separator; workflows A and B give "A, B",
					// in the set's iteration order.
					StringBuilder workflowsList = new StringBuilder();
					Iterator<WorkflowDefinitionVersion> workflowsIterator = workflows.iterator();
					while (workflowsIterator.hasNext()) {
						WorkflowDefinitionVersion workflow = workflowsIterator.next();
						workflowsList.append(workflow.getExternalName());
						if (workflowsIterator.hasNext()) {
							workflowsList.append(", ");
						}
					}
					String message = MessageFormatUtils.format(messagePattern, field.getExternalName(), workflowsList.toString());
					
					warning.setItemId(item.getId());
					warning.setItemName(item.getExternalName());
					warning.setMessage(message);
					// The location is the item, by name and id, even though the location type is
					// WORKFLOW.
					warning.setLocationName(item.getExternalName());
					warning.setLocationType(PublishingErrorLocation.WORKFLOW);
					warning.setLocationIdentifier(item.getId().toString());
					errors.add(warning);
				}
			}
		}
	}
	
	/**
	 * Delegates to the helper, comparing the field's definition guid against all views of the
	 * item.
	 */
	private boolean isFieldUsedInViewTemplate(ItemDefinitionVersion item, FieldDefinitionVersion fieldDefinition) {
		return _fieldDefinitionRuleTransformerHelper.isFieldAddedToEveryView(item.findViewDefinitionVersions(), fieldDefinition.getDefinitionGuid());
	}
	
}
