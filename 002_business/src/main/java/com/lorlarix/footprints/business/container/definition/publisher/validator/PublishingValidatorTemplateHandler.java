/*
 * Checks each item's quick templates against that item's own fields. Every template value must
 * name an existing field by internal name, and a value for an enumeration field must equal one of
 * that field's possible values. For each item, validate first builds a map from field internal
 * name to allowed choices, with null for non-enumeration fields. It then gathers the item's
 * templates and checks each template value against the map. Failures go to the caller's list as
 * ERROR entries through two helper methods, which also log them. Inherited values that are null or
 * empty are not checked.
 */
package com.lorlarix.footprints.business.container.definition.publisher.validator;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.PublishingError;
import com.lorlarix.footprints.core.domain.business.PublishingErrorLocation;
import com.lorlarix.footprints.core.domain.business.PublishingErrorType;
import com.lorlarix.footprints.core.domain.business.QuickTemplateDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.QuickTemplateValueDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ValueDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.translation.Translatable;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationHelper;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.MessageFormatUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Component;

/**
 * A handler for the validator to find references to deleted/modified fields in the Quick Templates.
 * 
 */
@Component
public class PublishingValidatorTemplateHandler implements PublishingValidatorHandler, Translatable {
	/**
	 * Translation key and fallback pattern; {0} is the template's external name and {1} the
	 * unmatched field internal name.
	 */
	@TranslatableSpecification(
			namespace = TranslationNamespace.PUBLISHING, 
			element = "A Quick Template [{0}] contains a form control [{1}] that refers to a missing field.",
			usageType = StringUsageType.LABEL)
	public static final String QUICK_TEMPLATE_MISSING_FIELD_ERROR = "A Quick Template [{0}] contains a form control [{1}] that refers to a missing field.";
	/**
	 * Translation key and fallback pattern; {0} is the template name, {1} the item name, {2} the
	 * field internal name and {3} the rejected value.
	 */
	@TranslatableSpecification(
			namespace = TranslationNamespace.PUBLISHING, 
			element = "A Quick Template [{0}] from Item [{1}] contains a form control [{2}] the value from which refers to a missing choice [{3}].",
			usageType = StringUsageType.LABEL)
	public static final String QUICK_TEMPLATE_MISSING_CHOICE_ERROR = "A Quick Template [{0}] from Item [{1}] contains a form control [{2}] the value from which refers to a missing choice [{3}].";
	
    /**
     * Maps a value definition to its content field reference, giving an empty string for a null
     * element.
     */
    private static final Function<ValueDefinitionVersion, String> REFERENCES_FROM_TEMPLATE = new Function<ValueDefinitionVersion, String>()
    {
        @Override
        public String apply(ValueDefinitionVersion from)
        {
            if (from != null)
            {
                return from.getContentFieldReference();
            }
            return ""; //$NON-NLS-1$
        }
    };
    /**
     * Turns a possible value into its String form for choice matching; the stored value must be a
     * String, or the cast throws when the view is read.
     */
    private static final Function<ValueDefinitionVersion, String> POSSIBLEVALUES_FROM_FIELD = new Function<ValueDefinitionVersion, String>()
    {
        @Override
        public String apply(ValueDefinitionVersion from)
        {
            if (from != null)
            {
                return (String) from.getValue();
            }
            return ""; //$NON-NLS-1$
        }
    };
	/**
	 * Shared logger for the error messages produced by the two helper methods.
	 */
	private static final Log LOG = LogFactory.getLog();
	
	/**
	 * Validates the container overall logics.
	 * 
	 * @param container
	 *            - container to validate
	 * @param errors
	 *            - set of errors to populate 
	 */
	@Override
	public void validate(ContainerDefinitionVersion container, List<PublishingError> errors) {
		for (ItemDefinitionVersion item : container.findItemDefinitionVersions()) {
			// 1. Get map of item's field names to collection of choices.
			final Map<String, Collection<String>> fieldNameToChoices = collectFieldNameToChoices(item);
			// The key set contains every field of the item, enumeration or not, so it answers the
			// existence check while the map values answer the choice check.
			final Collection<String> fieldNames = fieldNameToChoices.keySet();
			
			// 2. Collect all templates defined on the Item Definition.
			final Collection<QuickTemplateDefinitionVersion> templatesFromItem = collectTemplatesFromItem(item);
			
			// 3. For each template traverse the dependent fields and check if all dependent values exist.
			for (QuickTemplateDefinitionVersion template : templatesFromItem) {
				for (QuickTemplateValueDefinitionVersion templateValue : template.findValueDefinitionVersions()) {
					// Template values are matched to fields by internal name, the same key the map
					// was built with.
					final String fieldName = templateValue.getInternalName();
					Object fieldReferenceValue = templateValue.getValue();
					// Only inherited values may be blank. A non-inherited value that is null or
					// empty still goes through both checks below.
					if ((fieldReferenceValue == null || fieldReferenceValue.toString().equals("")) && templateValue.getIsInherited()) {
						continue;
					}
					
					// Substitutes a plain Object, which never equals any String choice. A null
					// value on an enumeration field therefore always reports a missing choice, and
					// the message shows that object's default toString.
					if (fieldReferenceValue == null) {
						// workaround to avoid null checks all the time
						fieldReferenceValue = new Object();
					}
					
					// check field existence
					if (!fieldNames.contains(fieldName)) {
						// A missing field also has no map entry, so the choice check that follows
						// finds null and adds nothing. Each template value yields at most one
						// error.
						generateUnexistingFieldError(errors, item, template, fieldName);
					}
					
					// check enumeration field choice
					final Collection<String> fieldChoices = fieldNameToChoices.get(fieldName);
					// A null entry means the field is not an enumeration and its value is not
					// checked. For example, with choices {Low, High}, the value Medium produces a
					// missing-choice error naming Medium.
					if (fieldChoices != null && !fieldChoices.contains(fieldReferenceValue)) {
						generateUnexistingChoiceError(errors, item, template, fieldName, fieldReferenceValue.toString());
					}
				}
			}
		}
	}
	
	/**
	 * Puts every field into the map under its internal name; if two fields share a name, the later
	 * one replaces the earlier one's entry.
	 */
	private Map<String, Collection<String>> collectFieldNameToChoices(ItemDefinitionVersion item) {
		Map<String, Collection<String>> fieldNameToChoices = new HashMap<String, Collection<String>>();
		for (FieldDefinitionVersion field : item.findFieldDefinitionVersions()) {
			Collection<String> values;
			if (field.isEnumeration()) {
				// The choices are a lazy view over the possible values, so each contains call in
				// validate converts them again.
				values = Collections2.transform(field.getPossibleValues(), POSSIBLEVALUES_FROM_FIELD);
			} else {
				values = null;
			}
			fieldNameToChoices.put(field.getInternalName(), values);
		}
		return fieldNameToChoices;
	}
	
	/**
	 * Copies the templates into a HashSet, which drops duplicates by equals and leaves iteration
	 * order unspecified.
	 */
	private Collection<QuickTemplateDefinitionVersion> collectTemplatesFromItem(ItemDefinitionVersion item) {
		Set<QuickTemplateDefinitionVersion> collectedTemplates = new HashSet<QuickTemplateDefinitionVersion>();
		collectedTemplates.addAll(item.findQuickTemplateDefinitionVersions());
		return collectedTemplates;
	}
	
	/**
	 * Reports a template value whose internal name matches no field of the item; the location
	 * identifies the template by its id, which must be non-null.
	 */
	private void generateUnexistingFieldError(List<PublishingError> errors, ItemDefinitionVersion item, QuickTemplateDefinitionVersion template, String fieldReference) {
		PublishingError error = new PublishingError(PublishingErrorType.ERROR);
		String messagePattern = TranslationHelper.getTranslatedLabel(TranslationNamespace.PUBLISHING, QUICK_TEMPLATE_MISSING_FIELD_ERROR);
		String message = MessageFormatUtils.format(messagePattern, template.getExternalName(), fieldReference);
		error.setItemId(item.getId());
		error.setItemName(item.getExternalName());
		error.setMessage(message);
		error.setLocationType(PublishingErrorLocation.TEMPLATE);
		error.setLocationIdentifier(template.getId().toString());
		error.setLocationName(template.getExternalName());
		errors.add(error);
		LOG.error(error.getMessage());
	}
	
	/**
	 * Reports an enumeration value not among the field's choices, naming the template, the item,
	 * the field and the rejected value.
	 */
	private void generateUnexistingChoiceError(List<PublishingError> errors, ItemDefinitionVersion item, QuickTemplateDefinitionVersion template, String fieldReference, String fieldReferenceValue) {
		PublishingError error = new PublishingError(PublishingErrorType.ERROR);
		String messagePattern = TranslationHelper.getTranslatedLabel(TranslationNamespace.PUBLISHING, QUICK_TEMPLATE_MISSING_CHOICE_ERROR);
		String message = MessageFormatUtils.format(messagePattern, template.getExternalName(), item.getExternalName(), fieldReference, fieldReferenceValue);
		error.setItemId(item.getId());
		error.setItemName(item.getExternalName());
		error.setMessage(message);
		error.setLocationType(PublishingErrorLocation.TEMPLATE);
		error.setLocationIdentifier(template.getId().toString());
		error.setLocationName(template.getExternalName());
		errors.add(error);
		LOG.error(error.getMessage());
	}
}
