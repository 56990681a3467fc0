/*
 * Rejects publishing a container draft when the draft drops an item that still owns a
 * relationship. validate compares the draft with the container's currently active persisted
 * version and treats each item whose item definition id is missing from the draft as removed.
 * checkRelationsForDeletedItems then asks RelationshipHelper for each removed item's
 * relationships. For each relationship that item owns, it builds a translated message, and
 * createPublishingError appends a LINK-located error to the caller's list. Nothing is thrown, so
 * problems reach the caller only through that list.
 */
package com.lorlarix.footprints.business.container.definition.publisher.validator;

import com.lorlarix.footprints.business.container.RelationshipInfo;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.definition.RelationshipHelper;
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

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PublishingValidatorExternalLinkHandler implements PublishingValidatorHandler, Translatable {

  private static final Log LOG = LogFactory.getLog();

  /**
   * The same text serves as the annotation element and as the lookup key in
   * checkRelationsForDeletedItems; the placeholders are owner item, related container, related
   * item and link type name, in that order.
   */
  @TranslatableSpecification(
      namespace = TranslationNamespace.PUBLISHING,
      element = "The removed item “[{0}]” has an external relationship with “[{1}]>>[{2}]” using the relationship Type “[{3}]”. "
          + "Please delete this relationship before publishing again.",
      usageType = StringUsageType.LABEL)
  public static final String EXTERNAL_LINK_ON_DELETED_ITEM_ERROR =
      "The removed item “[{0}]” has an external relationship with “[{1}]>>[{2}]” using the relationship Type “[{3}]”. "
          + "Please delete this relationship before publishing again.";

  /**
   * Shown in place of an item name when a relationship targets a whole container rather than a
   * specific item.
   */
  private static final String ANY_ITEM_NAME = "any";

  @Autowired
  private ContainerDefinitionService _containerDefinitionService;

  @Autowired
  private RelationshipHelper _relationshipHelper;

  @Override
  public void validate(ContainerDefinitionVersion container, List<PublishingError> errors) {

    // The lookup uses the definition id, so the draft is compared with whatever version of the
    // same container definition is active.
    ContainerDefinitionVersion persistedActiveContainer = _containerDefinitionService
        .findActiveVersionByDefinitionId(container.getDefinition().getId());

    // With no active version there is nothing that could have been removed, so the check is
    // skipped.
    if (persistedActiveContainer != null) {

      Set<Long> draftItemDefinitionIds = container.findItemDefinitionVersions().stream()
          .map(c -> c.getItemDefinitionId())
          .collect(Collectors.toSet());

      // Items are matched by item definition id: active ids {1, 2, 3} against draft ids {1, 3}
      // leave the item with id 2 as removed.
      Set<ItemDefinitionVersion> deletedItems = persistedActiveContainer.findItemDefinitionVersions().stream()
          .filter(persistedItem -> !draftItemDefinitionIds.contains(persistedItem.getItemDefinitionId()))
          .collect(Collectors.toSet());

      checkRelationsForDeletedItems(errors, deletedItems);
    }
  }

  private void checkRelationsForDeletedItems(
      List<PublishingError> errors,
      Set<ItemDefinitionVersion> deletedItems) {

    for (ItemDefinitionVersion deletedItem : deletedItems) {

      List<RelationshipInfo> relationshipInfos = _relationshipHelper.getRelationshipInfosForItem(deletedItem);

      for (RelationshipInfo relationshipInfo : relationshipInfos) {
        // Only relationships whose owner version is this removed item, compared by id, are
        // reported; any other entries in the list are ignored.
        if (relationshipInfo.getOwnerItemDefinitionVersion() != null &&
            deletedItem.getId().equals(relationshipInfo.getOwnerItemDefinitionVersion().getId())) {

          DefinitionVersion ownerDefinitionVersion = relationshipInfo.getOwnerItemDefinitionVersion();
          DefinitionVersion relatedDefinitionVersion;
          String relatedItemName;
          // When no related item is set, the relationship targets a whole container, so the
          // container version becomes the error location and the item name shows as "any".
          if (relationshipInfo.getRelatedItemDefinitionVersion() != null) {
            relatedDefinitionVersion = relationshipInfo.getRelatedItemDefinitionVersion();
            relatedItemName = relatedDefinitionVersion.getExternalName();
          } else {
            relatedDefinitionVersion = relationshipInfo.getRelatedContainerDefinitionVersion();
            relatedItemName = ANY_ITEM_NAME;
          }

          String messagePattern = TranslationHelper.getTranslatedLabel(
              TranslationNamespace.PUBLISHING, EXTERNAL_LINK_ON_DELETED_ITEM_ERROR);
          // Placeholder {1} always uses the related container's name, so that container is read in
          // both branches.
          String message = MessageFormatUtils.format(
              messagePattern,
              ownerDefinitionVersion.getExternalName(),
              relationshipInfo.getRelatedContainerDefinitionVersion().getExternalName(),
              relatedItemName,
              relationshipInfo.getLinkTypeName());
          // Each owned relationship yields its own error, so a removed item with three outgoing
          // links produces three entries.
          createPublishingError(errors, ownerDefinitionVersion, relatedDefinitionVersion, message);
        }
      }
    }
  }

  private void createPublishingError(
      List<PublishingError> errors,
      DefinitionVersion ownerDefinitionVersion,
      DefinitionVersion relatedDefinitionVersion,
      String message) {

    // The owning removed item is the error's item, and the relationship target is its LINK
    // location, keyed by the target version's id as text.
    PublishingError error = new PublishingError(PublishingErrorType.ERROR);
    error.setItemId(ownerDefinitionVersion.getId());
    error.setItemName(ownerDefinitionVersion.getExternalName());
    error.setMessage(message);
    error.setLocationName(relatedDefinitionVersion.getExternalName());
    error.setLocationType(PublishingErrorLocation.LINK);
    error.setLocationIdentifier(relatedDefinitionVersion.getId().toString());
    errors.add(error);

    LOG.error(error.getMessage());
  }
}
