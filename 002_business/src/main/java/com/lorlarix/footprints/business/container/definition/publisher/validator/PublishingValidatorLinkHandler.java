/*
 * Checks that every link control on every view of every item in a container points at a usable
 * link type. validate first collects the link type version ids of all relationships on the
 * container and on each item into two sets. It then walks items, views, link controls and their
 * link type holders. Each holder gets at most one error, tested in this order: its link type
 * cannot be resolved, no relationship in either set uses it, or one of its connected field guids
 * is missing from the item. createPublishingError turns each message into a LINK-located error,
 * adds it to the list and logs it.
 */
package com.lorlarix.footprints.business.container.definition.publisher.validator;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.core.definition.LinkTypeHelper;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkControlDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkTypeHolderDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.PublishingError;
import com.lorlarix.footprints.core.domain.business.PublishingErrorLocation;
import com.lorlarix.footprints.core.domain.business.PublishingErrorType;
import com.lorlarix.footprints.core.domain.business.RelationshipDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ViewDefinitionVersion;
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
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PublishingValidatorLinkHandler implements PublishingValidatorHandler, Translatable {

	/**
	 * Pattern arguments are {0} view name, {1} item name and {2} link control name; the two
	 * messages below add {3}, the link type's external name.
	 */
	@TranslatableSpecification(namespace = TranslationNamespace.PUBLISHING, element = "Form [{0}] from Item [{1}] contains a Link Control [{2}] without a Link Type.", usageType =  StringUsageType.LABEL)
	public static final String NO_LINK_TYPE_ERROR = "Form [{0}] from Item [{1}] contains a Link Control [{2}] without a Link Type.";

	@TranslatableSpecification(namespace = TranslationNamespace.PUBLISHING, element = "Form [{0}] from Item [{1}] contains a Link Control [{2}] with a [{3}] link type, but no relationship exists for that link type.", usageType =  StringUsageType.LABEL)
	public static final String NO_RELATIONSHIP_ERROR = "Form [{0}] from Item [{1}] contains a Link Control [{2}] with a [{3}] link type, but no relationship exists for that link type.";

	@TranslatableSpecification(namespace = TranslationNamespace.PUBLISHING, element = "Form [{0}] from Item [{1}] contains a Link Control [{2}] with a [{3}] link type that has a reference to field that cannot be found.", usageType =  StringUsageType.LABEL)
	public static final String NO_RELATEDFIELD_ERROR = "Form [{0}] from Item [{1}] contains a Link Control [{2}] with a [{3}] link type that has a reference to field that cannot be found.";

	private static final Log LOG = LogFactory.getLog();

	/**
	 * Maps a relationship to its link type version id; a null relationship maps to -1 instead of
	 * failing, so -1 can end up in the id sets.
	 */
	private final Function<RelationshipDefinitionVersion, Long> _function = new Function<RelationshipDefinitionVersion, Long>() {

		@Override
		public Long apply(RelationshipDefinitionVersion input) {
			if (input != null) {
				return input.getLinkTypeDefinitionVersionId();
			} else {
				return Long.valueOf(-1);
			}
		}
	};

	/**
	 * Injected by Spring and used only to resolve each holder's link type version id into a
	 * version object.
	 */
	@Autowired
	private LinkTypeHelper _linkTypeHelper;

	public void validate(ContainerDefinitionVersion container, List<PublishingError> errors) {
		
		Collection<RelationshipDefinitionVersion> containerRelationShips = container.findRelationshipDefinitionVersions();
		// Collections2.transform returns a lazy view, so copying it into a HashSet applies the
		// function once per relationship and gives fast lookups in the loop below.
		Set<Long> containerLinkTypeIdentifiers = Sets.newHashSet(Collections2.transform(containerRelationShips, _function));
		Collection<ItemDefinitionVersion> itemDefinitionVersions = container.findItemDefinitionVersions();
		// Ids from every item are pooled, so a link control on one item passes the relationship
		// check if the container or any of its items has a relationship of that link type.
		Set<Long> itemLinkTypeIdentifiers = Sets.newHashSet();
		
		for (ItemDefinitionVersion itemDefinitionVersion : itemDefinitionVersions) {
			Collection<RelationshipDefinitionVersion> itemRelationShips = itemDefinitionVersion.findRelationshipDefinitionVersions();
			itemLinkTypeIdentifiers.addAll(Sets.newHashSet(Collections2.transform(itemRelationShips, _function)));
		}

		for (ItemDefinitionVersion itemDefinitionVersion : itemDefinitionVersions) {
			List<ViewDefinitionVersion> viewDefinitionVersions = itemDefinitionVersion.findViewDefinitionVersions();
			for (ViewDefinitionVersion viewDefinitionVersion : viewDefinitionVersions) {
				Set<LinkControlDefinitionVersion> linkControlDefinitionVersions = viewDefinitionVersion.findLinkControlDefinitionVersions();
				for (LinkControlDefinitionVersion linkControlDefinitionVersion : linkControlDefinitionVersions) {
					Set<LinkTypeHolderDefinitionVersion> linkTypeHolderDefinitionVersions = linkControlDefinitionVersion.getLinkTypeHolderDefinitionVersions();
					for (LinkTypeHolderDefinitionVersion linkTypeHolderDefinitionVersion : linkTypeHolderDefinitionVersions) {

						Long linkTypeDefinitionVersionId = linkTypeHolderDefinitionVersion.getLinkTypeDefinitionVersionId();
						// Only a null result leads to the missing link type message, so
						// linkTypeVersion is non-null in the two later branches, which read its
						// external name.
						LinkTypeDefinitionVersion linkTypeVersion = _linkTypeHelper.getLinkTypeVersionByVersionId(linkTypeDefinitionVersionId);

						if (linkTypeVersion == null) {

							String messagePattern = TranslationHelper.getTranslatedLabel(TranslationNamespace.PUBLISHING, NO_LINK_TYPE_ERROR);
							String message = MessageFormatUtils.format(messagePattern, new Object[] {
									viewDefinitionVersion.getExternalName(), itemDefinitionVersion.getExternalName(), linkControlDefinitionVersion.getExternalName() });

							createPublishingError(errors, itemDefinitionVersion, linkControlDefinitionVersion, message);

						} else if (!containerLinkTypeIdentifiers.contains(linkTypeDefinitionVersionId) && !itemLinkTypeIdentifiers.contains(linkTypeDefinitionVersionId)) {

							// Reached when the link type resolves but its id is in neither set;
							// for example, holder id 42 with relationship ids {7, 9} ends up here.
							String messagePattern = TranslationHelper.getTranslatedLabel(TranslationNamespace.PUBLISHING, NO_RELATIONSHIP_ERROR);
							String message = MessageFormatUtils.format(messagePattern, new Object[] { viewDefinitionVersion.getExternalName(),
									itemDefinitionVersion.getExternalName(), linkControlDefinitionVersion.getExternalName(), linkTypeVersion.getExternalName() });

							createPublishingError(errors, itemDefinitionVersion, linkControlDefinitionVersion, message);
						} else if (!doAllLinkedFieldsExistInItem(itemDefinitionVersion, linkTypeHolderDefinitionVersion)) {
							
							// Reached only when the first two checks pass, so a holder whose link
							// type cannot be resolved never also gets a missing field error.
							String messagePattern = TranslationHelper.getTranslatedLabel(TranslationNamespace.PUBLISHING, NO_RELATEDFIELD_ERROR);
							String message = MessageFormatUtils.format(messagePattern, new Object[] { viewDefinitionVersion.getExternalName(),
									itemDefinitionVersion.getExternalName(), linkControlDefinitionVersion.getExternalName(), linkTypeVersion.getExternalName() });

							createPublishingError(errors, itemDefinitionVersion, linkControlDefinitionVersion, message);
						}
					}
				}
			}
		}
	}

	/**
	 * Connected fields are held as one comma-separated guid string; an empty string means nothing
	 * to check and returns true. For "a,b" the item is asked for guid a and then for guid b, and
	 * the first guid it cannot find returns false.
	 */
	private boolean doAllLinkedFieldsExistInItem(ItemDefinitionVersion itemDefinitionVersion, LinkTypeHolderDefinitionVersion linkTypeHolderDefinitionVersion) {
		
		if (!linkTypeHolderDefinitionVersion.getConnectedFields().isEmpty()) {
			String[] connectedFieldsGuids = linkTypeHolderDefinitionVersion.getConnectedFields().split(",");
			for (String fieldGuid : connectedFieldsGuids) {
				if (itemDefinitionVersion.findFieldByDefinitionGuid(fieldGuid) == null) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * The error's location is the link control itself: its external name, and its id as a string
	 * with location type LINK; the item supplies the item id and name.
	 */
	private void createPublishingError(List<PublishingError> errors, ItemDefinitionVersion itemDefinitionVersion, LinkControlDefinitionVersion linkControlDefinitionVersion, String message) {
		
		PublishingError error = new PublishingError(PublishingErrorType.ERROR);
		error.setItemId(itemDefinitionVersion.getId());
		error.setItemName(itemDefinitionVersion.getExternalName());
		error.setMessage(message);
		error.setLocationName(linkControlDefinitionVersion.getExternalName());
		error.setLocationType(PublishingErrorLocation.LINK);
		error.setLocationIdentifier(linkControlDefinitionVersion.getId().toString());

		errors.add(error);
		LOG.error(error.getMessage());
	}
}
