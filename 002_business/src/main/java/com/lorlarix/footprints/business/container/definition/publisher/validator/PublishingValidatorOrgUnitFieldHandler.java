/*
 * Checks the organizational unit fields of each item in a container. validate walks each item's
 * fields, counting the org unit ones and reporting each org unit field whose type is not number,
 * text or combo. After each field loop it compares the count with an allowed maximum. That maximum
 * is 0 unless the container definition's subtype name equals the address book container type,
 * where it is 1. An item over the limit gets an error; errors carry only item id, name and
 * message, with no location set.
 */
package com.lorlarix.footprints.business.container.definition.publisher.validator;

import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ContainerType;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.PublishingError;
import com.lorlarix.footprints.core.domain.business.PublishingErrorType;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.translation.Translatable;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationHelper;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.MessageFormatUtils;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class PublishingValidatorOrgUnitFieldHandler implements PublishingValidatorHandler, Translatable {

	public static final int MAXIMUM_ORG_UNIT_FIELD_NUMBER = 1;

	@TranslatableSpecification(namespace = TranslationNamespace.PUBLISHING, element = "Item [{0}] has [{1}] of Organizational Unit that is more than maximum number of [{2}].", usageType =  StringUsageType.LABEL)
	public static final String MAXIMUM_ORG_UNIT_FIELD_ERROR = "Item [{0}] has [{1}] of Organizational Unit that is more than maximum number of [{2}].";

	@TranslatableSpecification(namespace = TranslationNamespace.PUBLISHING, element = "Item [{0}] has Field [{1}] that has unsupported field type for Organizational Unit.", usageType =  StringUsageType.LABEL)
	public static final String ORG_UNIT_TYPE_FIELD_ERROR = "Item [{0}] has Field [{1}] that has unsupported field type for Organizational Unit.";

	private static final Log LOG = LogFactory.getLog();


	@Override
	public void validate(ContainerDefinitionVersion container, List<PublishingError> errors) {


		// Starts at 0, so outside address books any org unit field counts as too many; the value
		// is only ever raised to 1 and is never reset between items.
		int maxOrgUnitFieldsForContainer = 0;
		//go through all items and their fields to determine if any of them have too many org unit fields
		for (ItemDefinitionVersion item : container.findItemDefinitionVersions()) {

			int orgUnitFieldNumber = 0;
			for (FieldDefinitionVersion field : item.findFieldDefinitionVersions()) {
				if (field.isOrgUnit())
					orgUnitFieldNumber++;
				
				//control validation for field type
				if (field.isOrgUnit() && !field.getFieldType().equals(FieldType.NUMBERFIELD) && !field.getFieldType().equals(FieldType.TEXTFIELD) 
						&& !field.getFieldType().equals(FieldType.COMBO))
				{
					// Each such field gets its own error, separate from the count check below;
					// outside an address book, an item with two org unit fields of an unsupported
					// type yields three errors.
					PublishingError error = new PublishingError(PublishingErrorType.ERROR);
					String messagePattern = TranslationHelper.getTranslatedLabel(TranslationNamespace.PUBLISHING, ORG_UNIT_TYPE_FIELD_ERROR);
					String message = MessageFormatUtils.format(messagePattern, new Object[] { item.getExternalName(),field.getExternalName()});
					error.setItemId(item.getId());
					error.setItemName(item.getExternalName());
					error.setMessage(message);
					errors.add(error);
					LOG.error(error.getMessage());
				}
			}

			// The subtype name is compared with the enum constant's name(), so only an exact match
			// counts; the test sits inside the item loop but depends only on the container.
			if (container.getDefinition().getDefinitionSubtype().getName().equals(ContainerType.ADDRESS_BOOK.name()))
					maxOrgUnitFieldsForContainer = 1;

			if (orgUnitFieldNumber > maxOrgUnitFieldsForContainer)
			{
				PublishingError error = new PublishingError(PublishingErrorType.ERROR);
				String messagePattern = TranslationHelper.getTranslatedLabel(TranslationNamespace.PUBLISHING, MAXIMUM_ORG_UNIT_FIELD_ERROR);
				// The arguments are {0} item name, {1} counted fields and {2} the limit; an
				// address book item with 2 org unit fields reports 2 against 1.
				String message = MessageFormatUtils.format(messagePattern, new Object[] { item.getExternalName(),orgUnitFieldNumber, maxOrgUnitFieldsForContainer});
				error.setItemId(item.getId());
				error.setItemName(item.getExternalName());
				error.setMessage(message);
				errors.add(error);
				LOG.error(error.getMessage());
			}
		}

	}

}
