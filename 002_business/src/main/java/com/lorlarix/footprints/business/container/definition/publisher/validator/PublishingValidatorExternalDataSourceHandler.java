/*
 * Checks each item of a container for external data source mappings whose source field does not
 * match any field of that item, adding one ERROR to the shared list per unmatched mapping entry.
 * Item-level and field-level data sources are checked separately against the same collection of
 * the item's field GUIDs. Each kind produces its own error with a translated, formatted message,
 * which is also logged.
 */
package com.lorlarix.footprints.business.container.definition.publisher.validator;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ExternalDataSourceDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ExternalMappingDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ExternalMappingFieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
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
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class PublishingValidatorExternalDataSourceHandler implements PublishingValidatorHandler, Translatable {
	/**
	 * Default pattern registered for translation under the FieldMappingError element; its
	 * placeholders take the mapping name, item name, field name and external target field, in that
	 * order.
	 */
	@TranslatableSpecification(namespace = TranslationNamespace.PUBLISHING, element = "FieldMappingError", usageType = StringUsageType.LABEL)
	private static final String FIELD_MAPPING_ERROR = "An External Mapping [{0}] from Item [{1}], configured for field [{2}], refers to a missing field in configuration [missing field]-to-[{3}].";
	/**
	 * Key used at runtime to fetch the translated pattern; it matches the element name in the
	 * annotation above.
	 */
	public static final String FIELD_MAPPING_ERROR_KEY = "FieldMappingError";
	
	/**
	 * Same scheme as the field pattern, with three placeholders: mapping name, item name and
	 * external target field.
	 */
	@TranslatableSpecification(namespace = TranslationNamespace.PUBLISHING,
			element = "ItemMappingError",
			usageType = StringUsageType.LABEL)
	private static final String ITEM_MAPPING_ERROR = "An External Mapping [{0}] from Item [{1}] refers to a missing field in configuration [missing field]-to-[{2}].";
	public static final String ITEM_MAPPING_ERROR_KEY = "ItemMappingError";

	/**
	 * Reduces a field to its definition GUID so a mapping's source field name can be tested
	 * against it; a null field maps to an empty string rather than failing.
	 */
	private static final Function<FieldDefinitionVersion, String> FIELDDEFINITIONGUIDS_FROM_MAPPING = new Function<FieldDefinitionVersion, String>() {
		@Override
		public String apply(FieldDefinitionVersion from) {
			if (from != null) {
				return from.getDefinitionGuid();
			}
			return "";
		}
	};

	private static final Log LOG = LogFactory.getLog();

	@Override
	public void validate(ContainerDefinitionVersion container, List<PublishingError> errors) {
		for (ItemDefinitionVersion item : container.findItemDefinitionVersions()) {
			// Collections2.transform returns a lazy view, so each contains call below reapplies
			// the function over the item's fields instead of reading a stored copy.
			Collection<String> fieldDefinitionGuids = Collections2.transform(item.findFieldDefinitionVersions(), FIELDDEFINITIONGUIDS_FROM_MAPPING);
			// Items without their own data sources skip the item-level check, but their fields are
			// still checked one by one below.
			if (!item.findExternalDataSourceDefinitionVersionList().isEmpty()) {
				processItemBasedExternalMapping(item, fieldDefinitionGuids, errors);
			}
			for (FieldDefinitionVersion field : item.findFieldDefinitionVersions()) {
				if (field.getExternalDataSourceDefinitionVersion() != null) {
					processFieldBasedExternalMapping(field, fieldDefinitionGuids, errors);
				}
			}
		}
	}

	private void processItemBasedExternalMapping(ItemDefinitionVersion item, Collection<String> fieldDefinitionGuids, List<PublishingError> errors) {
		for (ExternalDataSourceDefinitionVersion externalDs : item.findExternalDataSourceDefinitionVersionList()) {
			ExternalMappingDefinitionVersion mapping = externalDs.findExternalMappingDefinitionVersion();
			// A data source without a mapping has nothing to check.
			if (mapping != null) {
				for (ExternalMappingFieldDefinitionVersion fieldMapping : mapping.getExternalMappingFieldDefinitionVersions()) {
					// A source name passes only if it equals the GUID of a field of the same item;
					// one error is added per unmatched entry, so two bad entries in one mapping
					// give two errors.
					if (!fieldDefinitionGuids.contains(fieldMapping.getSourceFieldName())) {
						generateItemMappingError(item, mapping, fieldMapping.getTargetFieldName(), errors);
					}
				}
			}
		}
	}

	private void processFieldBasedExternalMapping(FieldDefinitionVersion field, Collection<String> fieldDefinitionGuids, List<PublishingError> errors) {
		ExternalDataSourceDefinitionVersion externalDSDefinitionVersion = field.getExternalDataSourceDefinitionVersion();
		if (externalDSDefinitionVersion == null) {
			return;
		}
		ExternalMappingDefinitionVersion mapping = externalDSDefinitionVersion.findExternalMappingDefinitionVersion();
		if (mapping != null) {
			for (ExternalMappingFieldDefinitionVersion fieldMapping : mapping.getExternalMappingFieldDefinitionVersions()) {
				if (!fieldDefinitionGuids.contains(fieldMapping.getSourceFieldName())) {
					// For a field-level mapping M whose field's parent item is Orders, an entry
					// with target ext and a source matching no field GUID yields a message filled
					// with M, Orders, the field's external name and ext.
					ItemDefinitionVersion item = field.getParentItemDefinitionVersion();
					String externalFieldName = fieldMapping.getTargetFieldName();
					generateFieldMappingError(item, mapping, field, externalFieldName, errors);
				}
			}
		}
	}

	private void generateFieldMappingError(ItemDefinitionVersion item, ExternalMappingDefinitionVersion mapping, FieldDefinitionVersion field, String externalFieldName, List<PublishingError> errors) {
		PublishingError error = new PublishingError(PublishingErrorType.ERROR);
		
		String messagePattern = TranslationHelper.getTranslatedLabel(TranslationNamespace.PUBLISHING, PublishingValidatorExternalDataSourceHandler.FIELD_MAPPING_ERROR_KEY);
		String message = MessageFormatUtils.format(messagePattern, mapping.getName(), item.getExternalName(), field.getExternalName(),
				externalFieldName);
		error.setItemId(item.getId());
		error.setItemName(item.getExternalName());
		error.setMessage(message);
		error.setLocationType(PublishingErrorLocation.EXTERNAL_FIELD_MAPPING);
		// The error points at the mapping by its GUID, not at the field, and the location type
		// marks it as field-level.
		error.setLocationIdentifier(mapping.getGuid());
		error.setLocationName(mapping.getName());
		errors.add(error);
		// Each error is written to the application log as well as added to the returned list.
		LOG.error(error.getMessage());
	}

	private void generateItemMappingError(ItemDefinitionVersion item, ExternalMappingDefinitionVersion mapping, String externalFieldName, List<PublishingError> errors) {
		PublishingError error = new PublishingError(PublishingErrorType.ERROR);
		String messagePattern = TranslationHelper.getTranslatedLabel(TranslationNamespace.PUBLISHING, PublishingValidatorExternalDataSourceHandler.ITEM_MAPPING_ERROR_KEY);
		String message = MessageFormatUtils.format(messagePattern, mapping.getName(), item.getExternalName(),
				externalFieldName);
		error.setItemId(item.getId());
		error.setItemName(item.getExternalName());
		error.setMessage(message);
		// Differs from the field-level error only in its location type and in having no field name
		// in the message.
		error.setLocationType(PublishingErrorLocation.EXTERNAL_ITEM_MAPPING);
		error.setLocationIdentifier(mapping.getGuid());
		error.setLocationName(mapping.getName());
		errors.add(error);
		LOG.error(error.getMessage());
	}


}
