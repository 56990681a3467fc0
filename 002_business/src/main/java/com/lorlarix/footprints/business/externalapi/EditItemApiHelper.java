/*
 * Applies edits and links requested through the external API to stored dynamic items. editTicket
 * and editItemCommon both build a link delta and funnel into one private routine. That routine
 * runs the API-enabled and null checks, resolves the item definition, and loads the existing item.
 * It then overlays the requested field values on the stored ones, derives journal notes and
 * assignments, and saves everything through a single update that fires the update rules. linkItems
 * and linkTickets persist one link directly after resolving the link type name to a definition id;
 * only linkTickets also requires both definitions to be tickets.
 */
package com.lorlarix.footprints.business.externalapi;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.dynamicitem.AggregateDynamicItemBuilder;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.business.externalapi.entity.EditItemRequest;
import com.lorlarix.footprints.business.externalapi.entity.EditTicketRequest;
import com.lorlarix.footprints.business.externalapi.entity.ItemField;
import com.lorlarix.footprints.business.externalapi.entity.LinkItemsRequest;
import com.lorlarix.footprints.business.externalapi.entity.LinkTicketsRequest;
import com.lorlarix.footprints.core.definition.LinkTypeHelper;
import com.lorlarix.footprints.core.definition.LinkTypeNameEnum;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.DynamicItemLink;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.JournalFieldValueUtils;
import com.lorlarix.footprints.core.domain.business.JournalNote;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinksInfo;
import com.lorlarix.footprints.core.domain.business.rule.RuleExecutionScope;
import com.lorlarix.footprints.core.domain.business.rule.RuleTrigger;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Package-private Spring component, so it is reached by injection from classes in this package.
 */
@Component
class EditItemApiHelper {
	/**
	 * Resolves item definition versions, both the active version by definition id and a version by
	 * its own id.
	 */
	@Autowired
	private ContainerDefinitionService		_containerDefinitionService;
	/**
	 * Shared helper for API-enabled checks, type and subtype validation, field merging,
	 * assignments and link construction.
	 */
	@Autowired
	private ExternalApiHelper							_externalApiHelper;
	/**
	 * Loads, updates and links the stored dynamic items.
	 */
	@Autowired
	private ContainerDynamicItemService		_dynamicItemService;
	/**
	 * Maps link type names to link type definitions.
	 */
	@Autowired
	private LinkTypeHelper								_linkTypeHelper;

	/**
	 * Edits an already existing ticket.
	 * 
	 * @param editTicketRequest
	 * @return the Id of the edited ticket.
	 * @throws ExternalApiServiceException :
	 *           {@link com.lorlarix.footprints.business.externalapi.ExternalApiServiceErrorCode}
	 */
	public Long editTicket(EditTicketRequest editTicketRequest) {
		// Starts from the dependent-item link info that the helper builds for every edit; a
		// ticket-to-contact link may be added on top.
		LinksInfo linkDelta = _externalApiHelper.buildDependentItemLinks();

		// The active ticket definition version is needed to build the contact link, and it is
		// looked up before any of the null checks in the common routine run.
		ItemDefinitionVersion ticketDefinitionVersion = _containerDefinitionService.getDefinitionVersionByDefinitionIdAndStatus(editTicketRequest.getTicketDefinitionId(),
				ItemDefinitionVersion.class,
				DefinitionVersionStatus.ACTIVE);
		DynamicItemLink link = _externalApiHelper.buildTicketToContactLink(
			ticketDefinitionVersion,
			editTicketRequest.getContactDefinitionId(),
			editTicketRequest.getSelectContact());
		// A null link means no contact link applies. Otherwise setCreatedLinks replaces the
		// created-link set with a set holding just this link.
		if (link != null) {
			linkDelta.setCreatedLinks(Sets.newHashSet(link));
		}

		// The ticket request is copied into a generic edit, including assignees. The "TICKET"
		// subtype then restricts which definitions may be edited this way.
		EditItemRequest editItemRequest = new EditItemRequest();
		editItemRequest.setItemDefinitionId(editTicketRequest.getTicketDefinitionId());
		editItemRequest.setItemId(editTicketRequest.getTicketId());
		editItemRequest.setItemFields(editTicketRequest.getTicketFields());
		editItemRequest.setSubmitter(editTicketRequest.getSubmitter());
		editItemRequest.setAssignees(editTicketRequest.getAssignees());
		return editItemCommonWithLinkDelta(editItemRequest, linkDelta, "TICKET");
	}

	/**
	 * Edits one item.
	 * 
	 * @param editItemRequest
	 * @param subtypeToValidate
	 * @throws ExternalApiServiceException :
	 *           {@link com.lorlarix.footprints.business.externalapi.ExternalApiServiceErrorCode}
	 */
	public Long editItemCommon(EditItemRequest editItemRequest, String subtypeToValidate) {
		// Same path as editTicket, but the link delta carries only the dependent-item links, with
		// no contact link added.
		LinksInfo linkDelta = _externalApiHelper.buildDependentItemLinks();
		return editItemCommonWithLinkDelta(editItemRequest, linkDelta, subtypeToValidate);
	}

	/**
	 * Edits one item, applying the given link changes.
	 * 
	 * @param editItemRequest
	 * @param subtypeToValidate validate that item is one of subtypeToValidate. If null subtype is not validated.
	 * @throws ExternalApiServiceException :
	 *           {@link com.lorlarix.footprints.business.externalapi.ExternalApiServiceErrorCode}
	 * @return the Id of the edited item.
	 */
	private Long editItemCommonWithLinkDelta(EditItemRequest editItemRequest, LinksInfo linkDelta,
			String subtypeToValidate) {
		// The API-enabled check comes before the parameter checks, so a disabled API fails even
		// for an otherwise invalid request.
		_externalApiHelper.validateExternalRequestApiEnabled();
		Validate.notNull(editItemRequest, "Parameters cannot be null");
		Validate.notNull(editItemRequest.getItemDefinitionId(), ExternalApiServiceErrorCode.NO_ITEM_DEFINITION_ID_SET.getDefaultMessage());
		Validate.notNull(editItemRequest.getItemId(), "ItemId cannot be null");

		// An empty list is the default, so a request without fields merges nothing new;
		// assignments and links are still applied.
		List<ItemField> itemFields = Lists.newArrayList();
		if (editItemRequest.getItemFields() != null) {
			_externalApiHelper.debug(editItemRequest.getItemFields().toString());
			itemFields = editItemRequest.getItemFields().getItemFields();
		}

		// The lookup by definition id requires an ACTIVE version, and ASSET definitions are
		// rejected before the item is read.
		ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService.getDefinitionVersionByDefinitionIdAndStatus(editItemRequest.getItemDefinitionId(),
				ItemDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);
		_externalApiHelper.validateTypeNotAllowed(itemDefinitionVersion, "ASSET");

		/**
		 * Uses the ID to get the item definition version. From here on the version can be "Active" or "Inactive".
		 */
		itemDefinitionVersion = _containerDefinitionService.getItemDefinitionVersionById(itemDefinitionVersion.getId());
		// The subtype is checked on the version reloaded by id. A null subtypeToValidate skips
		// this check, as the generic editItem path does.
		if (subtypeToValidate != null) {
			_externalApiHelper.validatesSubtype(itemDefinitionVersion, subtypeToValidate);
		}
		// These field definitions drive both the value merge and the journal-note construction
		// below.
		Set<FieldDefinitionVersion> fields = itemDefinitionVersion.findFieldDefinitionVersions();
		// The item is loaded with OPEN dependencies under the resolved version id. A missing item
		// raises NO_VALID_ITEM_ID carrying the requested id.
		AggregateDynamicItem dynamicItem = _dynamicItemService.getById(itemDefinitionVersion.getId(),
				editItemRequest.getItemId(), DynamicItemDependencies.OPEN.getFilter());
		if (dynamicItem == null) {
			throw new ExternalApiServiceException(
					ExternalApiServiceErrorCode.NO_VALID_ITEM_ID, editItemRequest.getItemId());
		}
		// The stored values form the base map, so fields absent from the request keep their
		// current values after the merge.
		Map<String, Object> fieldsWithValues = dynamicItem.getDynamicFieldValuesByFieldName();
		// Journal fields are dropped from the base first, so the journal notes built below come
		// only from values supplied in this request rather than from the stored last entry.
		cleanLastEntryValueForJournalFields(itemDefinitionVersion, fieldsWithValues);
		// Request fields become a map from field name to its list of string values, which is then
		// merged over the stored values.
		Map<String, List<String>> fieldsWithValuesModified = _externalApiHelper.getFieldsMap(itemFields);
		Map<String, Object> newDynamicItemValues = _externalApiHelper.setItemValues(fieldsWithValues, fields,
				fieldsWithValuesModified);

		// Notes are attributed to the session's user id, or to its component id, and stamped with
		// the helper's current date and time.
		Collection<JournalNote> journalNotes = JournalFieldValueUtils.buildJournalFields(fields, newDynamicItemValues, SystemSessionContext.getUserIdOrComponentId(), _externalApiHelper.getCurrentDateTime());

		// Assignments are derived from the request fields, the explicit assignees and the existing
		// item; the final argument is passed as null here.
		Map<Long,List<Assignment>> assigneesMap = _externalApiHelper.setAssignments(itemDefinitionVersion, editItemRequest.getItemFields(), editItemRequest.getAssignees(), dynamicItem, null);
		
		// Setting the existing id on the builder makes the update target the stored item rather
		// than a new one. The id, assignments, link delta and journal notes all travel in one
		// aggregate.
		AggregateDynamicItemBuilder builder = new AggregateDynamicItemBuilder();
		builder.id(dynamicItem.getId());
		builder.assignments(assigneesMap);
		builder.links(linkDelta);
		builder.journalNotes(journalNotes);
		AggregateDynamicItem aggregateDynamicItem = builder.build(itemDefinitionVersion, newDynamicItemValues, true);
		// Update rules run under the NO_MANDATORY_FIELDS scope with both ON_UPDATE and
		// ON_UPDATE_BY_USER triggers. The reloaded result uses NO dependencies, and only its id is
		// returned.
		dynamicItem = _dynamicItemService.update(itemDefinitionVersion.getId(), aggregateDynamicItem,
				RuleExecutionScope.NO_MANDATORY_FIELDS,
				Sets.newHashSet(RuleTrigger.ON_UPDATE, RuleTrigger.ON_UPDATE_BY_USER), false, DynamicItemDependencies.NO.getFilter());

		return dynamicItem.getId();
	}

	/**
	 * Sets a link between two items of any type (including containers).
	 * 
	 * @param linkItemsRequest
	 * @throws ExternalApiServiceException :
	 *           {@link com.lorlarix.footprints.business.externalapi.ExternalApiServiceErrorCode}
	 */
	public Long linkItems(LinkItemsRequest linkItemsRequest) {
		// No definition or subtype check is made here, so any two items, containers included, can
		// be linked once all five values are non-null.
		_externalApiHelper.validateExternalRequestApiEnabled();
		Validate.notNull(linkItemsRequest.getFirstItemDefinitionId());
		Validate.notNull(linkItemsRequest.getFirstItemId());
		Validate.notNull(linkItemsRequest.getSecondItemDefinitionId());
		Validate.notNull(linkItemsRequest.getSecondItemId());
		Validate.notNull(linkItemsRequest.getLinkTypeName());
		_dynamicItemService.createAndPersistDynamicItemLink(
				linkItemsRequest.getFirstItemDefinitionId(), linkItemsRequest.getSecondItemDefinitionId(),
				linkItemsRequest.getFirstItemId(), linkItemsRequest.getSecondItemId(),
				getLinkTypeId(linkItemsRequest.getLinkTypeName()));
		return 1L;
	}

	/**
	 * Sets a link between two tickets.
	 * 
	 * @param linkTicketsRequest
	 * @throws ExternalApiServiceException :
	 *           {@link com.lorlarix.footprints.business.externalapi.ExternalApiServiceErrorCode}
	 */
	public Long linkTickets(LinkTicketsRequest linkTicketsRequest) {
		_externalApiHelper.validateExternalRequestApiEnabled();
		Validate.notNull(linkTicketsRequest.getFirstTicketDefinitionId());
		Validate.notNull(linkTicketsRequest.getFirstTicketId());
		Validate.notNull(linkTicketsRequest.getSecondTicketDefinitionId());
		Validate.notNull(linkTicketsRequest.getSecondTicketId());
		Validate.notNull(linkTicketsRequest.getLinkTypeName());

		// Both ACTIVE definition versions are loaded only so their subtypes can be checked as
		// TICKET before the link is written.
		ItemDefinitionVersion firstItemDefinitionVersion = _containerDefinitionService.getDefinitionVersionByDefinitionIdAndStatus(
				linkTicketsRequest.getFirstTicketDefinitionId(), ItemDefinitionVersion.class,
				DefinitionVersionStatus.ACTIVE);
		ItemDefinitionVersion secondItemDefinitionVersion = _containerDefinitionService.getDefinitionVersionByDefinitionIdAndStatus(
				linkTicketsRequest.getSecondTicketDefinitionId(), ItemDefinitionVersion.class,
				DefinitionVersionStatus.ACTIVE);
		_externalApiHelper.validatesSubtype(firstItemDefinitionVersion, "TICKET");
		_externalApiHelper.validatesSubtype(secondItemDefinitionVersion, "TICKET");

		// The link is persisted only after both subtype checks pass, and the method then returns
		// the constant 1.
		_dynamicItemService.createAndPersistDynamicItemLink(
				linkTicketsRequest.getFirstTicketDefinitionId(), linkTicketsRequest.getSecondTicketDefinitionId(),
				linkTicketsRequest.getFirstTicketId(), linkTicketsRequest.getSecondTicketId(),
				getLinkTypeId(linkTicketsRequest.getLinkTypeName()));
		return 1L;
	}

	/**
	 * A name matching a LinkTypeNameEnum constant is resolved through the helper's built-in
	 * mapping. Any other name must match a stored link type definition version, or
	 * NO_VALID_LINK_TYPE_NAME is thrown with that name.
	 */
	private Long getLinkTypeId(String linkTypeName) {
		Long linkTypeDefinitionId;
		LinkTypeNameEnum linkTypeNameEnum = LinkTypeNameEnum.getValue(linkTypeName);
		if (linkTypeNameEnum != null) {
			linkTypeDefinitionId = _linkTypeHelper.getID(LinkTypeNameEnum.getValue(linkTypeName));
		} else {
			LinkTypeDefinitionVersion linkTypeDefinitionVersion = _linkTypeHelper.getLinkTypeDefinitionVersionByLinkTypeName(linkTypeName);
			if (linkTypeDefinitionVersion == null) {
				throw new ExternalApiServiceException(ExternalApiServiceErrorCode.NO_VALID_LINK_TYPE_NAME, linkTypeName);
			}
			// Returns the id of the link type definition, not of its version, matching the id the
			// enum branch yields.
			linkTypeDefinitionId = linkTypeDefinitionVersion.getDefinition().getId();
		}
		return linkTypeDefinitionId;
	}

	
	/**
	 * Removes the values of all journaling fields of the item definition from the given field values.
	 * 
	 * @param itemDefinitionVersion
	 * @param fieldValuesByFieldName
	 */
	private void cleanLastEntryValueForJournalFields(ItemDefinitionVersion itemDefinitionVersion,
			Map<String, Object> fieldValuesByFieldName) {
		// Each journaling field is removed by its internal name; a name not present in the map is
		// simply ignored by Map.remove.
		Collection<FieldDefinitionVersion> journalFields = itemDefinitionVersion.findJournalingFields();
		for (FieldDefinitionVersion journalField : journalFields) {
			fieldValuesByFieldName.remove(journalField.getInternalName());
		}
	}
}
