/*
 * Flags items in a container whose external names repeat. validate walks the container's item
 * definition versions once and remembers each name it has seen in a set. The second and each later
 * occurrence of a name yields a translated, formatted error built by buildError, which is added to
 * the caller's list and logged. The first occurrence is never flagged, so three items with the
 * same name produce two errors.
 */
package com.lorlarix.footprints.business.container.definition.publisher.validator;

import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.PublishingError;
import com.lorlarix.footprints.core.domain.business.PublishingErrorLocation;
import com.lorlarix.footprints.core.domain.business.PublishingErrorType;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.translation.Translatable;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationHelper;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.MessageFormatUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.stereotype.Component;

@Component
public class PublishingValidatorItemDefinitionVersionHandler implements
		PublishingValidatorHandler, Translatable {

	/**
	 * The literal serves as both the translation key and the fallback pattern; {0} is the
	 * container's external name and {1} the repeated item name.
	 */
	@TranslatableSpecification(namespace = TranslationNamespace.PUBLISHING, element = "Container [{0}] contains more than 1 Item with external name [{1}]. Item external name must be unique.", usageType =  StringUsageType.LABEL)
	public static final String DUPLICATE_ITEM_NAME_ERROR = "Container [{0}] contains more than 1 Item with external name [{1}]. Item external name must be unique.";

	private static Log _LOG = LogFactory.getLog();

	public void validate(ContainerDefinitionVersion container, List<PublishingError> errors) {

		Collection<ItemDefinitionVersion> itemDefinitionVersions = container.findItemDefinitionVersions();
		Set<String> allItemExternalNames = new HashSet<String>();

		for (ItemDefinitionVersion itemDefinitionVersion : itemDefinitionVersions) {

			String externalName = itemDefinitionVersion.getExternalName();

			// HashSet compares with equals, so the match is exact and case-sensitive; a null
			// external name is tracked too, so two items with null names are reported as
			// duplicates.
			if (allItemExternalNames.contains(externalName)) {

				String messagePattern = TranslationHelper.getTranslatedLabel(TranslationNamespace.PUBLISHING, DUPLICATE_ITEM_NAME_ERROR);

				String message = MessageFormatUtils.format(messagePattern, new Object[] {
						container.getExternalName(), externalName });

				PublishingError e = buildError(itemDefinitionVersion, container, message);
				errors.add(e);
				_LOG.error(e.getMessage());
			} else {
				allItemExternalNames.add(externalName);
			}
		}
	}

	/**
	 * The location identifier and name come from the container passed as originalTemplate, while
	 * the item id and name identify the duplicate item.
	 */
	private PublishingError buildError(ItemDefinitionVersion item, DefinitionVersion originalTemplate, String message)
	{
		PublishingError error = new PublishingError(PublishingErrorType.ERROR);

		error.setItemId(item.getId());
		error.setItemName(item.getExternalName());
		error.setMessage(message);
		error.setLocationType(PublishingErrorLocation.ITEM_DEFINITION_VERSION);
		error.setLocationIdentifier(originalTemplate.getGuid());
		error.setLocationName(originalTemplate.getExternalName());

		return error;
	}
}
