/*
 * Checks each item in a container for fields that are marked as derived from a shared field but
 * whose shared-field owner id matches the guid of no field in any of the container's share groups.
 * validate first gathers every share-group field into one set, turns that set into a collection of
 * guids, and then walks each item's fields. It adds one ERROR PublishingError per orphaned field
 * to the caller's list and also logs that error's message. The class holds only static constants,
 * so repeated calls share no state.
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
import com.lorlarix.footprints.core.domain.business.ShareGroupDefinitionVersion;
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

/**
 * A validator to find a field definition that refers to a missing shared field.
 */
@Component
public class PublishingValidatorSharedFieldHandler implements PublishingValidatorHandler, Translatable {
	/**
	 * Serves both as the translation key and as the fallback pattern; {0} is filled with the
	 * item's external name and {1} with the field's external name.
	 */
	@TranslatableSpecification(
			namespace = TranslationNamespace.PUBLISHING, 
			element = "Item [{0}] has a redundant Field [{1}] that is derived from a missing Shared Field.",
			usageType = StringUsageType.LABEL)
	public static final String MISSING_SHARED_FIELD_ERROR = "Item [{0}] has a redundant Field [{1}] that is derived from a missing Shared Field.";
	
	/**
	 * Maps a field version to its guid for the shared-field lookup; a null element yields an empty
	 * string instead of throwing.
	 */
	private static final Function<FieldDefinitionVersion, String>  FIELDVERSIONGUID_FROM_FIELDVERSION = new Function<FieldDefinitionVersion, String>()
    {
        @Override
        public String apply(FieldDefinitionVersion from)
        {
            if (from != null)
            {
                return from.getGuid();
            }
            return ""; //$NON-NLS-1$
        }
    };
    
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
		// 1. Collect all shared fields in a container.
		Set<FieldDefinitionVersion> sharedFields = new HashSet<FieldDefinitionVersion>();
		// A HashSet keeps a field that is listed under several share groups only once, as judged
		// by the field's equals.
		for (ShareGroupDefinitionVersion shareGroup : container.findShareGroupDefinitionVersions()) {
			sharedFields.addAll(shareGroup.findFieldDefinitionVersions());
		}
		
		// 2. Save the guids of the shared fields
        final Collection<String> sharedFieldIds = Collections2.transform(sharedFields, FIELDVERSIONGUID_FROM_FIELDVERSION);
        
        // 3. Cycle through all items and check field that is derived from shared fields exist in the sharedFieldIds collections
        for (ItemDefinitionVersion item : container.findItemDefinitionVersions()) {
    		// The guid collection is a lazy Guava transform view, so each contains call below
    		// reapplies the function to every shared field; each derived field therefore costs one
    		// pass over the shared fields.
    		for (final FieldDefinitionVersion field : item.findFieldDefinitionVersions()) {
    			// Fields not derived from a shared field are skipped whatever their owner id. For
    			// example, a derived field with owner id g1 and shared guids {g2, g3} produces an
    			// error, while owner id g2 does not.
    			if (field.isDerivedFromSharedField() && !sharedFieldIds.contains(field.getSharedFieldOwnerId())) {
    				PublishingError error = new PublishingError(PublishingErrorType.ERROR);
    				String messagePattern = TranslationHelper.getTranslatedLabel(TranslationNamespace.PUBLISHING, MISSING_SHARED_FIELD_ERROR);
    				String message = MessageFormatUtils.format(messagePattern, item.getExternalName(), field.getExternalName());
    				error.setItemId(item.getId());
    				error.setItemName(item.getExternalName());
    				error.setMessage(message);
    				error.setLocationType(PublishingErrorLocation.FIELD);
    				// The location uses the field's definition guid, which is a different getter
    				// from the version guid used in the membership test.
    				error.setLocationIdentifier(field.getDefinitionGuid());
    				error.setLocationName(field.getExternalName());
    				errors.add(error);
    				// The error is both returned through the list and written to the log at error
    				// level.
    				LOG.error(error.getMessage());
    			}
    		}
        }
	}
}
