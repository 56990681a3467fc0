/*
 * Checks, per item of the draft container, that each field-dependency configuration stored on a
 * field's possible values names a field and values that exist in the same item. validate walks the
 * items. For each item, validateItemFieldDependencies first builds a map from field definition
 * GUID to the internal names of that field's possible values. It then parses each value's
 * dependency string and compares it with that map. Missing fields and missing values go through
 * two report methods that share buildError, append to the caller's list and log; nothing is
 * thrown.
 */
package com.lorlarix.footprints.business.container.definition.publisher.validator;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersionUtils;
import com.lorlarix.footprints.core.domain.business.PublishingError;
import com.lorlarix.footprints.core.domain.business.PublishingErrorLocation;
import com.lorlarix.footprints.core.domain.business.PublishingErrorType;
import com.lorlarix.footprints.core.domain.business.ValueDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.translation.Translatable;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationHelper;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.MessageFormatUtils;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class PublishingValidatorFieldDependencyHandler implements PublishingValidatorHandler, Translatable {

  private static final Log LOG = LogFactory.getLog();

  /**
   * Each key serves both as the annotation element and as the lookup key passed to
   * getTranslatedLabel in the matching report method.
   */
  public static final String FIELD_DEPENDENCY_ERROR_KEY = "FieldDependencyError";

  @TranslatableSpecification(
      namespace = TranslationNamespace.PUBLISHING,
      element = FIELD_DEPENDENCY_ERROR_KEY,
      usageType = StringUsageType.LABEL)
  public static final String FIELD_DEPENDENCY_ERROR =
      "Field Dependency configuration is not valid for Field [{0}] in Item [{1}]." +
          " Dependent field with Definition GUID [{2}] does not exist.";

  public static final String FIELD_DEPENDENCY_VALUE_ERROR_KEY = "FieldDependencyValueError";

  /**
   * Placeholders: parent field, item, the missing value names, then the dependent field.
   */
  @TranslatableSpecification(
      namespace = TranslationNamespace.PUBLISHING,
      element = FIELD_DEPENDENCY_VALUE_ERROR_KEY,
      usageType = StringUsageType.LABEL)
  public static final String FIELD_DEPENDENCY_VALUE_ERROR =
      "Field Dependency configuration is not valid for Field [{0}] in Item [{1}]." +
          " Value with internal name [{2}] does not exist in the Field [{3}].";

  /**
   * A dependency string equal to this literal means no dependencies and is skipped, as are blank
   * strings.
   */
  private static final String EMPTY_DEPENDENCIES_TEMPALTE = "{}";

  @Override
  public void validate(
      ContainerDefinitionVersion container,
      List<PublishingError> errors) {

    NopUtils.unused(container, errors);

    // Items are validated one by one, so dependencies are resolved only against fields of the same
    // item.
    for (ItemDefinitionVersion itemVersion : container.findItemDefinitionVersions()) {
      validateItemFieldDependencies(errors, itemVersion);
    }
  }

  private void validateItemFieldDependencies(List<PublishingError> errors, ItemDefinitionVersion itemVersion) {

    // With the collected map we check if the referenced value really exist
    Multimap<String, String> fieldDefGuidToValueInternalNames = collectValueInternalNames(itemVersion);

    // Every value of every field is checked, so a broken dependency repeated on several values
    // produces one error per value.
    for (FieldDefinitionVersion field : itemVersion.findFieldDefinitionVersions()) {

      for (ValueDefinitionVersion value : field.getPossibleValues()) {
        String fieldDependencies = value.getFieldDependencies();
        if (StringUtils.isNotBlank(fieldDependencies) && !fieldDependencies.equals(EMPTY_DEPENDENCIES_TEMPALTE)) {

          // The parsed map goes from dependent field definition GUID to the value internal names
          // required in that field.
          Map<String, Collection<String>> dependencyConfig = ItemDefinitionVersionUtils.parseFieldDependencies(fieldDependencies);

          for (Map.Entry<String, Collection<String>> entry : dependencyConfig.entrySet()) {
            Collection<String> configuredValues = entry.getValue();
            Collection<String> valueInternalNames = fieldDefGuidToValueInternalNames.get(entry.getKey());

            // Multimap.get never returns null; an unknown key yields an empty collection
            if (valueInternalNames == null || valueInternalNames.isEmpty()) {
              // An empty collection counts as a missing field, so a field that exists but has no
              // possible values is reported the same way.
              reportDependatnFieldDoesntExist(errors, itemVersion, field, entry.getKey());
            } else if (!valueInternalNames.containsAll(configuredValues)) {

              // Only names that are configured but unknown are reported: configured {A, B} against
              // known {A, C} yields {B}. The dependent field is looked up by the same GUID, which
              // has values in the map built from this item's fields.
              reportDependatnFieldValueDoesntExist(
                  errors, itemVersion, field,
                  itemVersion.findFieldByDefinitionGuid(entry.getKey()),
                  Sets.difference(
                      Sets.newHashSet(configuredValues),
                      Sets.newHashSet(valueInternalNames)));
            }
          }
        }
      }
    }
  }

  /**
   * HashMultimap stores each key's values as a set, so repeated internal names on one field
   * collapse and containsAll checks membership only.
   */
  private Multimap<String, String> collectValueInternalNames(ItemDefinitionVersion itemVersion) {
    Multimap<String, String> fieldDefGuidToValueInternalNames = HashMultimap.create();
    for (FieldDefinitionVersion field : itemVersion.findFieldDefinitionVersions()) {
      for (ValueDefinitionVersion value : field.getPossibleValues()) {
        fieldDefGuidToValueInternalNames.put(field.getDefinitionGuid(), value.getInternalName());
      }
    }
    return fieldDefGuidToValueInternalNames;
  }

  private void reportDependatnFieldDoesntExist(
      List<PublishingError> errors,
      ItemDefinitionVersion item,
      FieldDefinitionVersion parentField,
      String dependatnFieldDefGuid) {

    String messagePattern = TranslationHelper.getTranslatedLabel(
        TranslationNamespace.PUBLISHING, FIELD_DEPENDENCY_ERROR_KEY);
    String message = MessageFormatUtils.format(messagePattern,
        parentField.getExternalName(),
        item.getExternalName(),
        dependatnFieldDefGuid);

    PublishingError error = buildError(item, parentField, message);
    errors.add(error);

    LOG.error(error.getMessage());
  }

  private void reportDependatnFieldValueDoesntExist(
      List<PublishingError> errors,
      ItemDefinitionVersion item,
      FieldDefinitionVersion parentField,
      FieldDefinitionVersion childField,
      Set<String> missedValues) {

    String messagePattern = TranslationHelper.getTranslatedLabel(
        TranslationNamespace.PUBLISHING, FIELD_DEPENDENCY_VALUE_ERROR_KEY);
    String message = MessageFormatUtils.format(
        messagePattern,
        parentField.getExternalName(),
        item.getExternalName(),
        missedValues, childField.getExternalName());

    PublishingError error = buildError(item, parentField, message);
    errors.add(error);

    LOG.error(error.getMessage());
  }

  /**
   * Errors point at the field whose value carries the dependency configuration, identified by its
   * definition GUID, with FIELD_DEPENDENCIES as the location type.
   */
  private PublishingError buildError(
      ItemDefinitionVersion item,
      FieldDefinitionVersion parentField,
      String message) {

    PublishingError error = new PublishingError(PublishingErrorType.ERROR);

    error.setItemId(item.getId());
    error.setItemName(item.getExternalName());
    error.setMessage(message);
    error.setLocationType(PublishingErrorLocation.FIELD_DEPENDENCIES);
    error.setLocationIdentifier(parentField.getDefinitionGuid());
    error.setLocationName(parentField.getExternalName());

    return error;
  }
}
