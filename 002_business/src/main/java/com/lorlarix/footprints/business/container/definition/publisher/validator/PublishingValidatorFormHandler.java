/*
 * Checks the forms (views) of each item in a draft container against that item's fields, and also
 * rewrites view content in place. validate collects the item's field definition GUIDs and fills in
 * missing view content from the view's translated values. It then dispatches by view type. Desktop
 * forms are parsed as sections of field controls, and unbound controls or bad default values are
 * reported into the caller's list. Mobile forms are pruned of unknown field GUIDs without
 * reporting anything. Any failure while handling a view is logged and rethrown as
 * ContainerServiceException, which stops validation, as an unsupported view type also does.
 */
package com.lorlarix.footprints.business.container.definition.publisher.validator;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.lorlarix.footprints.business.container.ContainerServiceException;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.PublishingError;
import com.lorlarix.footprints.core.domain.business.PublishingErrorLocation;
import com.lorlarix.footprints.core.domain.business.PublishingErrorType;
import com.lorlarix.footprints.core.domain.business.ValueDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ViewDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ViewType;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.translation.Translatable;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationHelper;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.MessageFormatUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class PublishingValidatorFormHandler implements PublishingValidatorHandler, Translatable {

  private static final Log LOG = LogFactory.getLog();

  /**
   * Placeholders: section, form, item, control display text.
   */
  @TranslatableSpecification(
    namespace = TranslationNamespace.PUBLISHING,
    element = "A Section [{0}] in the Form [{1}] from Item [{2}] contains a redundant Field Control [{3}] that is not bound to any existing field.",
    usageType = StringUsageType.LABEL)
  public static final String DESKTOP_FORM_VALIDATION_ERROR =
      "A Section [{0}] in the Form [{1}] from Item [{2}] contains a redundant Field Control [{3}] that is not bound to any existing field.";
  
  /**
   * Same placeholders as above plus {4}, the control's default value as written in the form JSON.
   */
  @TranslatableSpecification(
	      namespace = TranslationNamespace.PUBLISHING,
	      element = "A Section [{0}] in the Form [{1}] from Item [{2}] contains Field Control [{3}] with incorrect default value [{4}].",
	      usageType = StringUsageType.LABEL)
  public static final String DEFAULT_VALUE_VALIDATION_ERROR =
	  "A Section [{0}] in the Form [{1}] from Item [{2}] contains Field Control [{3}] with incorrect default value [{4}].";

  /**
   * Maps a field version to its definition GUID and turns a null entry into an empty string; it is
   * a Guava Function because Collections2.transform takes one.
   */
  private static final Function<FieldDefinitionVersion, String> FIELDEFINITIONID_FROM_FIELDVERSION =
    new Function<FieldDefinitionVersion, String>() {
      @Override
      public String apply(FieldDefinitionVersion from) {
        if (from != null) {
          return from.getDefinition().getGuid();
        }

        return "";
      }
    };

  // Control ids that are excluded from desktop form validation
  private static final List<String> SKIPPED_SPECIAL_FIELDCONTROLS =
    Lists.newArrayList(
      "LINKCONTROL", "ASSETCORELINKEDRESOURCE", "IMAGE", "CODE",
      "LABEL");

  /**
   * One mapper is reused for all reading and writing here; Jackson's ObjectMapper is thread-safe
   * once configured, and this one is never reconfigured.
   */
  private final ObjectMapper _jacksonMapper = new ObjectMapper();

  @Override
  public void validate(ContainerDefinitionVersion container, List<PublishingError> errors) {

    for (ItemDefinitionVersion item : container.findItemDefinitionVersions()) {

      // Collections2.transform returns a live view, so each contains call below reapplies the
      // function over the item's field versions.
      Collection<String> fieldDefinitionGuids =
        Collections2.transform(item.findFieldDefinitionVersions(), FIELDEFINITIONID_FROM_FIELDVERSION);

      for (ViewDefinitionVersion view : item.findViewDefinitionVersions()) {
        final ViewType viewType = view.getType();

        // The fallback content is written into the view itself, so later steps and the caller see
        // it.
        if(view.getContent() == null) {
          view.setContent(getCustomElementTranslation(view));
        }

        if (ViewType.DESKTOP == viewType) {
          validateDesktopForm(errors, item, fieldDefinitionGuids, view);
        } else if (ViewType.MOBILE == viewType) {
          validateMobileForm(item, fieldDefinitionGuids, view);
        } else {
          // Any other view type aborts the whole validation with an exception instead of adding a
          // PublishingError.
          throw new IllegalStateException("Unsupported view type: [" + viewType + "].");
        }
      }
    }
  }

  /**
   * Returns the value of the first entry the translation map's iteration yields, or null when the
   * map is null or empty.
   */
  private String getCustomElementTranslation(ViewDefinitionVersion definitionVersion) {
    Map<String, String> contentTranslation = definitionVersion.getAllTranslatedValues("viewContent");

    if(contentTranslation != null) {
      for (Map.Entry<String, String> entry: contentTranslation.entrySet()) {
        return entry.getValue();
      }
    }
    return null;
  }


  /**
   * Mobile content is a JSON array of field GUIDs. For an item whose fields are {g1}, the content
   * ["g1", "gX"] is rewritten as ["g1"], and the stale GUID is dropped without an error.
   */
  private void validateMobileForm(ItemDefinitionVersion item, Collection<String> fieldDefinitionGuids, ViewDefinitionVersion view) {

    try {
      List<String> formFieldGuids = _jacksonMapper.readValue(
        view.getContent(), new TypeReference<ArrayList<String>>() {
        });

      // Removing through the iterator avoids the ConcurrentModificationException that removing
      // from the list inside a for-each loop would throw.
      for (Iterator<String> formFieldGuidsIterator = formFieldGuids.iterator(); formFieldGuidsIterator.hasNext(); ) {
        String formFieldGuid = formFieldGuidsIterator.next();
        if (!fieldDefinitionGuids.contains(formFieldGuid)) {
          formFieldGuidsIterator.remove();
        }
      }

      String viewContent = _jacksonMapper.writeValueAsString(formFieldGuids);

      view.setContent(viewContent);
    } catch (Throwable ex) {
      String errorMessage = "Cannot parse json view content [{0}] from view [{1}] in Item [{2} {3}]";
      LOG.error(ex, MessageFormatUtils.format(errorMessage,
          view.getContent(), view.getExternalName(), item.getId(), item.getExternalName()));
      throw new ContainerServiceException(ErrorCode.UNEXPECTED_ERROR, ex);
    }
  }

  private void validateDesktopForm(List<PublishingError> errors, ItemDefinitionVersion item,
                                   Collection<String> fieldDefinitionGuids, ViewDefinitionVersion view) {

    try {
      // Desktop content is expected to be a JSON array of sections, each with a name and a fields
      // array of controls.
      JsonNode viewSections = _jacksonMapper.readTree(view.getContent());
      for (JsonNode section : viewSections) {

        // path() yields a missing node for absent keys, and textValue() returns null for non-text
        // nodes, so these strings may be null rather than throwing.
        String sectionName = section.path("name").textValue();

        for (JsonNode field : section.path("fields")) {
          String controlName = field.path("displayText").textValue();
          String boundTo = field.path("boundTo").textValue();
          String controlId = field.path("controlId").textValue();

          // Controls whose ids are in SKIPPED_SPECIAL_FIELDCONTROLS are checked neither for
          // binding nor for their default value.
          if (skipSpecialFieldControl(controlId)) {
            continue;
          }

          // A control whose boundTo is not one of the item's field GUIDs gets a redundant-control
          // error; bound controls go on to the default value check.
          if (!fieldDefinitionGuids.contains(boundTo)) {
            PublishingError error = createRedundantControlError(item, view, controlName, sectionName);
            errors.add(error);

            LOG.error(error.getMessage());
            
          } else {
        	  validateFieldDefaultValue(errors, item, view,
					boundTo, field, controlName, sectionName);  
          }
        }
      }
    } catch (Throwable ex) {
      String errorMessage = "Cannot parse json view content [{0}] from view [{1}] in Item [{2} {3}]";
      LOG.error(ex, MessageFormatUtils.format(errorMessage,
          view.getContent(), view.getExternalName(), item.getId(), item.getExternalName()));
      throw new ContainerServiceException(ErrorCode.UNEXPECTED_ERROR, ex);
    }
  }

  private void validateFieldDefaultValue(List<PublishingError> errors, ItemDefinitionVersion itemVersion,
                                  ViewDefinitionVersion view, String fieldDefGuid, JsonNode jsonField,
                                  String controlName, String sectionName) {	  
	  FieldDefinitionVersion fieldVersion = itemVersion.findFieldByDefinitionGuid(fieldDefGuid);
	  // Only COMBO and MULTISELECT fields have their form default value checked.
	  if (fieldVersion.getFieldType() != FieldType.MULTISELECT && fieldVersion.getFieldType() != FieldType.COMBO) {
		  return; // not applicable, skip
	  }
	  
	  // Unlike the redundant-control error, this error is added without being logged.
	  if (!isDefalutValueCorrect(fieldVersion, jsonField)) {
		  PublishingError error = new PublishingError(PublishingErrorType.ERROR);
		  
		  String localizedErrorMessageFormat = TranslationHelper.getTranslatedLabel(TranslationNamespace.PUBLISHING,
				  DEFAULT_VALUE_VALIDATION_ERROR);
		  String localizedErrorMessage = MessageFormatUtils.format(localizedErrorMessageFormat,
                  sectionName, view.getExternalName(), itemVersion.getExternalName(), controlName, jsonField.path("defaultValue").textValue());
		  
		  error.setMessage(localizedErrorMessage);
	      error.setItemId(itemVersion.getId());
	      error.setItemName(itemVersion.getExternalName());
	      error.setLocationName(view.getExternalName());
	      error.setLocationType(PublishingErrorLocation.FORM);
	      error.setLocationIdentifier(view.getId().toString());
	      
	      errors.add(error);
	  }
  }
  
  /**
   * A missing, null or empty defaultValue passes. Otherwise it must equal one possible value's
   * value exactly, case included: possible values Low and High reject a default of high.
   */
  private boolean isDefalutValueCorrect(FieldDefinitionVersion fieldVersion, JsonNode field) {
	  String formDefValue = field.path("defaultValue").textValue();
	  if (formDefValue == null || formDefValue.isEmpty()) {
		  return true; // if there is no default value it's correct
	  }
	  
	  for (ValueDefinitionVersion value : fieldVersion.getPossibleValues()) {
		  if (formDefValue.equals(value.getValue())) {
			  return true; // if value exists it's correct
		  }
	  }
	  
	  return false; // it's not among possible field values
  }

  /**
   * The error is located at the form by the view id as text, so errors from every section of one
   * view share the same location identifier.
   */
  private PublishingError createRedundantControlError(ItemDefinitionVersion item, ViewDefinitionVersion view, String controlName, String sectionName) {
    PublishingError error = new PublishingError(PublishingErrorType.ERROR);

    String localizedErrorMessageFormat = TranslationHelper.getTranslatedLabel(TranslationNamespace.PUBLISHING,
                                                        DESKTOP_FORM_VALIDATION_ERROR);
    String localizedErrorMessage = MessageFormatUtils.format(localizedErrorMessageFormat,
                                  sectionName, view.getExternalName(), item.getExternalName(), controlName);

    error.setMessage(localizedErrorMessage);

    error.setItemId(item.getId());
    error.setItemName(item.getExternalName());
    error.setLocationName(view.getExternalName());
    error.setLocationType(PublishingErrorLocation.FORM);
    error.setLocationIdentifier(view.getId().toString());

    return error;
  }

  /**
   * Exact, case-sensitive match against the fixed list; a null control id is never skipped.
   */
  private boolean skipSpecialFieldControl(String controlId) {
    if (SKIPPED_SPECIAL_FIELDCONTROLS.contains(controlId)) {
      return true;
    }

    return false;
  }
}
