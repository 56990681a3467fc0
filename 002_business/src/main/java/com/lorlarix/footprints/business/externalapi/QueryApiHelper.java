/*
 * Serves the read-only queries of the external API. It resolves an item id from its item number,
 * returns an item's or a ticket's field values, lists quick templates, and lists container, item
 * and field definitions. Each request-taking public method first calls
 * validateExternalRequestApiEnabled, checks required request values with Validate, and then works
 * from ACTIVE definition versions obtained through ContainerDefinitionService. Item and ticket
 * details read the item through ContainerDynamicItemService with its assignments loaded and turn
 * raw field values into lists of text. The ticket path also adds journal-based descriptions and a
 * history built from ContainerHistoryService. User ids in created-by and updated-by fields become
 * user names through ExternalApiHelper, which also formats every date and time returned here.
 */
package com.lorlarix.footprints.business.externalapi;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.definition.DefinitionSubtypeFinder;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.business.container.history.ContainerHistoryService;
import com.lorlarix.footprints.business.container.history.FieldChange;
import com.lorlarix.footprints.business.container.history.HistoryEvent;
import com.lorlarix.footprints.business.externalapi.entity.ConsolidatedItemHistoryEvent;
import com.lorlarix.footprints.business.externalapi.entity.DefinitionResponse;
import com.lorlarix.footprints.business.externalapi.entity.DefinitionsResponse;
import com.lorlarix.footprints.business.externalapi.entity.DescriptionDetail;
import com.lorlarix.footprints.business.externalapi.entity.DescriptionsDetailList;
import com.lorlarix.footprints.business.externalapi.entity.FieldDefinitionResponse;
import com.lorlarix.footprints.business.externalapi.entity.FieldDefinitionsResponse;
import com.lorlarix.footprints.business.externalapi.entity.GetItemDetailsRequest;
import com.lorlarix.footprints.business.externalapi.entity.GetItemIdRequest;
import com.lorlarix.footprints.business.externalapi.entity.History;
import com.lorlarix.footprints.business.externalapi.entity.ItemDetailsResponse;
import com.lorlarix.footprints.business.externalapi.entity.ItemField;
import com.lorlarix.footprints.business.externalapi.entity.ItemFieldsList;
import com.lorlarix.footprints.business.externalapi.entity.ItemHistoryEvent;
import com.lorlarix.footprints.business.externalapi.entity.ListContainerDefinitionsRequest;
import com.lorlarix.footprints.business.externalapi.entity.ListFieldDefinitionsRequest;
import com.lorlarix.footprints.business.externalapi.entity.ListItemDefinitionsRequest;
import com.lorlarix.footprints.business.externalapi.entity.ListQuickTemplatesRequest;
import com.lorlarix.footprints.business.externalapi.entity.QuickTemplatesResponse;
import com.lorlarix.footprints.business.externalapi.entity.TicketDetailsResponse;
import com.lorlarix.footprints.business.externalapi.entity.ValuesList;
import com.lorlarix.footprints.core.dataaccess.JournalManager;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DependencyFilter;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionSubtype;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.JournalNote;
import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The injected services are its only fields; every method builds its response in local variables
 * and keeps nothing between calls.
 */
@Component
class QueryApiHelper {

	@Autowired
	private ContainerDefinitionService _containerDefinitionService;

	/**
	 * Supplies the API-enabled check, item and subtype validation, date and time formatting,
	 * user-name lookup, assignments and quick templates used across this class.
	 */
	@Autowired
	private ExternalApiHelper _externalApiHelper;

	@Autowired
	private ContainerDynamicItemService _dynamicItemService;

	@Autowired
	private DefinitionSubtypeFinder _definitionSubtypeFinder;

	/**
	 * Source of the per-date history map, used only on the ticket path.
	 */
	@Autowired
	private ContainerHistoryService _historyService;
	
	/**
	 * Loads the journal notes of a ticket's description field.
	 */
	@Autowired
	private JournalManager _journalManager;

	/**
	 * Resolves an item number to exactly one item id within the ACTIVE version of the given item
	 * definition, matching on whichever field carries the ITEM_NUMBER role.
	 */
	public Long getItemId(GetItemIdRequest getItemIdRequest)
	{
		_externalApiHelper.validateExternalRequestApiEnabled();

		// Validate throws for a null definition id, or for a null or empty item number, before any
		// lookup is made.
		Validate.notNull(getItemIdRequest.getItemDefinitionId());
		Validate.notEmpty(getItemIdRequest.getItemNumber());

		ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService
				.getDefinitionVersionByDefinitionIdAndStatus(getItemIdRequest
						.getItemDefinitionId(), ItemDefinitionVersion.class,
						DefinitionVersionStatus.ACTIVE);

		String itemNumber = getItemIdRequest.getItemNumber();

		// The search field is found by role rather than by name, so this works whatever the
		// definition calls its number field; a definition without such a field fails with
		// ITEM_NUMBER_FIELD_NOT_FOUND.
		FieldDefinitionVersion fieldDefinitionVersion = itemDefinitionVersion
				.findFieldByFieldRole(FieldRole.ITEM_NUMBER);
		if (fieldDefinitionVersion == null) {
			throw new ExternalApiServiceException(
					ExternalApiServiceErrorCode.ITEM_NUMBER_FIELD_NOT_FOUND);

		}
		String itemNumberField = fieldDefinitionVersion.getName();

		List<AggregateDynamicItem> dynamicItems = _dynamicItemService.getByField(
				itemDefinitionVersion.getId(), itemNumberField, itemNumber,
				null);

		// A null result is counted as zero matches, so it ends in INVALID_ITEM_NUMBER instead of a
		// null pointer.
		int itemsReturned = 0;
		if (dynamicItems != null)
			itemsReturned = dynamicItems.size();

		// One match returns its id. Zero matches raise INVALID_ITEM_NUMBER and two or more raise
		// AMBIGUOUS_ITEM_NUMBER, both with the number as message argument; for example, three
		// items sharing number 42 end in the ambiguous error.
		if (itemsReturned == 1) {
			return dynamicItems.get(0).getId();
		}
		else  if (itemsReturned == 0) {
			throw new ExternalApiServiceException( ExternalApiServiceErrorCode.INVALID_ITEM_NUMBER, new Object[] {itemNumber} ) ;
		}
		else {
			throw new ExternalApiServiceException(ExternalApiServiceErrorCode.AMBIGUOUS_ITEM_NUMBER, new Object[] {itemNumber});
		}

	}

	/**
	 * Loads the item under the ACTIVE version of its definition, applies the optional field filter
	 * and adds the item's assignees.
	 */
	public ItemDetailsResponse getItemDetails(GetItemDetailsRequest getItemDetailsRequest) {

		_externalApiHelper.validateExternalRequestApiEnabled();

				Validate.notNull(getItemDetailsRequest.getItemDefinitionId());
				Validate.notNull(getItemDetailsRequest.getItemId());

		ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService
				.getDefinitionVersionByDefinitionIdAndStatus(getItemDetailsRequest
						.getItemDefinitionId(), ItemDefinitionVersion.class,
						DefinitionVersionStatus.ACTIVE);
		// The active version is loaded a second time by its own id, and all later reads of fields
		// and possible values use this reloaded instance.
		itemDefinitionVersion= _containerDefinitionService.getItemDefinitionVersionById(itemDefinitionVersion.getId());

		// doLoadAssignments makes the loaded item carry its assignments, which getAssignments
		// reads at the end.
		AggregateDynamicItem dynamicItem = _dynamicItemService.getById(itemDefinitionVersion.getId(), getItemDetailsRequest
				.getItemId(), new DependencyFilter.Builder().doLoadAssignments().build());
		// A missing item is rejected before any field is read; the requested id is passed along
		// for the error.
		_externalApiHelper.validatesDynamicItem(dynamicItem, getItemDetailsRequest.getItemId());

		// With no filter in the request this list stays empty, which the overload below reads as
		// returning every field.
		List<String> fieldstoRetrieve = new ArrayList<String>();
		if(getItemDetailsRequest.getFieldsToRetrieve()!=null)
		{
			fieldstoRetrieve = getItemDetailsRequest.getFieldsToRetrieve().getValue();
		}

		ItemDetailsResponse itemDetailsResponse = getItemDetails(fieldstoRetrieve, itemDefinitionVersion, dynamicItem) ;
		// Assignees are set again here from the request's definition id, replacing those the
		// overload set from the version's item definition id.
		itemDetailsResponse.setAssignees(_externalApiHelper.getAssignments(getItemDetailsRequest
			.getItemDefinitionId(), dynamicItem));
		return itemDetailsResponse;
	}

	/**
	 * Builds the item's field list from its definition's fields, in the order
	 * findFieldDefinitionVersions gives them. The first argument holds the external field names to
	 * return, and an empty list returns all of them. Fields whose value on the item is null are
	 * left out entirely.
	 */
	public ItemDetailsResponse getItemDetails(List<String> itemDetailsRequest,
			ItemDefinitionVersion itemDefinitionVersion, AggregateDynamicItem dynamicItem)
	{

		ItemDetailsResponse itemDetailsResponse = new ItemDetailsResponse();
		ItemFieldsList itemFieldsList = new ItemFieldsList();
		List<ItemField> itemFieldList = new ArrayList<ItemField>();

		for (FieldDefinitionVersion fieldDefVersion: itemDefinitionVersion.findFieldDefinitionVersions())
		{
			// Values are keyed by internal name, while the filter and the response both use the
			// external name.
			Object fieldValue = dynamicItem.getDynamicFieldValuesByFieldName().get(
					fieldDefVersion.getInternalName());
			
			if(fieldValue != null && (itemDetailsRequest.isEmpty() || itemDetailsRequest.contains(fieldDefVersion.getExternalName())))
			{
				ItemField itemField = new ItemField();
				itemField.setFieldName(fieldDefVersion.getExternalName());
				// DATETIMEFIELD values are expected to be DateTime objects; they are cast and
				// emitted as a single formatted stamp.
				if(fieldDefVersion.getFieldType() == FieldType.DATETIMEFIELD)
				{
					ValuesList valueList = new ValuesList();
					DateTime dateTime = ((DateTime) fieldValue);
					valueList.addValue(_externalApiHelper.formatDateTimeStamp(dateTime));
					itemField.setFieldValue(valueList);
				}
				else
				{
					FieldRole currentFieldRole =  fieldDefVersion
							.getFieldRole();
					// Creator and updater fields hold a numeric user id, which is parsed and
					// replaced by the user's name; a non-numeric value throws
					// NumberFormatException.
					if(currentFieldRole == FieldRole.ATTRIBUTE_CREATED_BY ||
							currentFieldRole == FieldRole.ATTRIBUTE_UPDATED_BY)
					{
						String username = _externalApiHelper.getUserNameById(Long.valueOf(fieldValue.toString()));
						ValuesList valueList = new ValuesList();
						valueList.addValue(username);
						itemField.setFieldValue(valueList);
					}
					else
						itemField.setFieldValue(getDynamicItemValue(fieldDefVersion,fieldValue.toString()));
				}
				itemFieldList.add(itemField);
			}
		}

		itemFieldsList.setItemFields(itemFieldList);
		itemDetailsResponse.setItemFields(itemFieldsList);
		// Uses the item definition id held by the version, so callers that pass a version and item
		// directly also get assignees.
		itemDetailsResponse.setAssignees(_externalApiHelper.getAssignments(itemDefinitionVersion
				.getItemDefinitionId(), dynamicItem));
		return itemDetailsResponse;
	}
	
	
	//Retrieves the details of the specified dynamic ticket item.
	//Note that only items of the TICKET subtype are supported here
	public TicketDetailsResponse getTicketDetails(GetItemDetailsRequest getItemDetailsRequest) {

		_externalApiHelper.validateExternalRequestApiEnabled();
		
		// The request's ids are read once into locals and reused for validation, lookup and the
		// item read.
		Long itemDefinitionId= getItemDetailsRequest.getItemDefinitionId();
		Long itemId= getItemDetailsRequest.getItemId();
		
		Validate.notNull(itemDefinitionId);
		Validate.notNull(itemId);

		ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService
				.getDefinitionVersionByDefinitionIdAndStatus(itemDefinitionId, ItemDefinitionVersion.class,
						DefinitionVersionStatus.ACTIVE);
		
		
		//Note: if the ticket definition subtype is other than "TICKET", the request is rejected
		_externalApiHelper.validatesSubtype(itemDefinitionVersion, "TICKET");

		// The version is reloaded by id and the item read only after the subtype check passes, so
		// a definition of another subtype never reaches item data.
		itemDefinitionVersion= _containerDefinitionService
				.getItemDefinitionVersionById(itemDefinitionVersion.getId());

		AggregateDynamicItem dynamicItem = _dynamicItemService.getById(itemDefinitionVersion.getId(), itemId,
				new DependencyFilter.Builder().doLoadAssignments().build());
		
		_externalApiHelper.validatesDynamicItem(dynamicItem, itemId);

		// Same convention as getItemDetails: an absent filter becomes an empty list, meaning every
		// field.
		List<String> itemDetailsRequest = new ArrayList<String>();
		if(getItemDetailsRequest.getFieldsToRetrieve()!=null)
			itemDetailsRequest = getItemDetailsRequest.getFieldsToRetrieve().getValue();

		TicketDetailsResponse ticketDetailsResponse = getTicketDetails(itemDetailsRequest, itemDefinitionVersion, dynamicItem) ;
		
		// Assignees come from the request's definition id; the overload below does not set them.
		ValuesList assigneesList = _externalApiHelper.getAssignments(getItemDetailsRequest.getItemDefinitionId(), dynamicItem);
		ticketDetailsResponse.setAssignees(assigneesList);
		return ticketDetailsResponse;
	}
	
	/**
	 * Sorts each field of a ticket item either into a fixed header property chosen by its role or
	 * into the custom-field list, then attaches the item's history. A field is taken only when the
	 * filter is empty or names its external name. The first role test that matches wins and its
	 * continue skips the rest, so a field never lands in both places.
	 */
	public TicketDetailsResponse getTicketDetails(List<String> itemDetailsRequest,
			ItemDefinitionVersion itemDefinitionVersion, AggregateDynamicItem dynamicItem)
	{
		TicketDetailsResponse ticketDetailsResponse= new TicketDetailsResponse();
		
		ItemFieldsList itemFieldsList = new ItemFieldsList();
		List<ItemField> itemFieldList = new ArrayList<ItemField>();
		// These stay empty unless the creator or updater field is both requested and non-empty.
		// They tell the history builders which field changes hold user ids, so with a filter that
		// leaves out created-by, the history keeps the raw id for that field.
		String createdByInternalName = "";
		String updatedByInternalName = "";
		//Loops through all field value contained in the specified item
		for (FieldDefinitionVersion fieldDefVersion: itemDefinitionVersion.findFieldDefinitionVersions())
		{
			Object fieldValue = dynamicItem.getDynamicFieldValuesByFieldName().get(fieldDefVersion.getInternalName());
			// Unlike getItemDetails, a missing value becomes an empty string, so every requested
			// field still appears; for example, an unset title gives an empty title.
			if (fieldValue == null)
				fieldValue = "";
				
			//In this case, it is a specific field, the value is collected if the user filtered its retrieval
			if(itemDetailsRequest.isEmpty() || itemDetailsRequest.contains(fieldDefVersion.getExternalName()))
			{
				FieldRole currentFieldRole = fieldDefVersion.getFieldRole();
				
				//The current field is the ticket number
				if(currentFieldRole == FieldRole.ITEM_NUMBER) {
					ticketDetailsResponse.setTicketNumber(fieldValue.toString());
					continue;
				}
				
				//The field is the created by name
				if(currentFieldRole == FieldRole.ATTRIBUTE_CREATED_BY && !fieldValue.toString().isEmpty())
				{
					// An empty creator value fails the isEmpty test above, skips this branch and
					// falls through to the custom-field list as an empty value.
					String username = _externalApiHelper.getUserNameById(Long.valueOf(fieldValue.toString()));
					ticketDetailsResponse.setSubmitter(username);
					createdByInternalName = fieldDefVersion.getInternalName();
					continue;
				}
				
				//The field is the stamp created on, which will be used to set the submitted date and time
				if(currentFieldRole == FieldRole.ATTRIBUTE_CREATED_ON && fieldValue instanceof DateTime)
				{
					// A created-on value that is not a DateTime fails the instanceof test and is
					// listed as a custom field instead; the same holds for updated-on below.
					DateTime dateTime = ((DateTime) fieldValue);
					String timePart = _externalApiHelper.formatTime(dateTime);
					String datePart = _externalApiHelper.formatSimpleDate(dateTime);
					ticketDetailsResponse.setCreateDate(datePart);
					ticketDetailsResponse.setCreateTime(timePart);
					continue;
				}
				
				//The field is the title
				if(currentFieldRole == FieldRole.TITLE)
				{
					ticketDetailsResponse.setTitle(fieldValue.toString());
					continue;
				}
				
				//The field is the status
				if(currentFieldRole == FieldRole.STATUS)
				{
					ticketDetailsResponse.setStatus(fieldValue.toString());
					continue;
				}
				
				//The field is an indication of the ticket's priority
				if(currentFieldRole == FieldRole.PRIORITY)
				{
					ticketDetailsResponse.setPriority(fieldValue.toString());
					continue;
				}
				
				//The field is description, which may correspond to a simple rich text field or a more advanced field type such as a journal
				if(currentFieldRole == FieldRole.DESCRIPTION)
				{
					setDescriptions(ticketDetailsResponse, itemDefinitionVersion,fieldDefVersion, fieldValue, dynamicItem.getId());
					continue;
				}
				
				//The field is the stamp Updated on, which will be used to set the last edited date and time
				if(currentFieldRole == FieldRole.ATTRIBUTE_UPDATED_ON && fieldValue instanceof DateTime)
				{
					DateTime dateTime =  ((DateTime) fieldValue);
					String datePart = _externalApiHelper.formatSimpleDate(dateTime);
					String timePart =  _externalApiHelper.formatTime(dateTime);
					ticketDetailsResponse.setLastEditDate(datePart);
					ticketDetailsResponse.setLastEditTime(timePart);
					continue;
				}
				
				//In any other case the current field is a custom field
				//Therefore some validations and transformations are applied on it before being inserted into the custom field list
				ItemField itemField = new ItemField();
				itemField.setFieldName(fieldDefVersion.getExternalName());
				// The updater is listed among the custom fields, shown by name rather than by id,
				// and its internal name is kept for the history step.
				if(currentFieldRole == FieldRole.ATTRIBUTE_UPDATED_BY && !fieldValue.toString().isEmpty()) {
					String username = _externalApiHelper.getUserNameById(Long.parseLong(fieldValue.toString()));
					ValuesList valueList = new ValuesList();
					valueList.addValue(username);
					itemField.setFieldValue(valueList);
					updatedByInternalName = fieldDefVersion.getInternalName();
				}
				else if(fieldValue instanceof DateTime)
					itemField.setFieldValue(getDynamicItemValue(fieldDefVersion,
							_externalApiHelper.formatDateTimeStamp((DateTime) fieldValue)));
				else if(fieldValue instanceof Collection)
				{
					// Strips the first and last characters of the collection's text form, so a
					// standard list printing as [High, Low] becomes High, Low before the
					// possible-value mapping.
					String fieldValues= fieldValue.toString().substring(1, (fieldValue.toString().length() -1));
					itemField.setFieldValue(getDynamicItemValue(fieldDefVersion,fieldValues));
				}
				else
					itemField.setFieldValue(getDynamicItemValue(fieldDefVersion,fieldValue.toString()));
				itemFieldList.add(itemField);
			}
		}
		itemFieldsList.setItemFields(itemFieldList);
		ticketDetailsResponse.setCustomFields(itemFieldsList);
	
		//The ticket history is collected. In this same step, the most recent event is also built
		Map<DateTime, List<HistoryEvent>> historyList  = _historyService.getDynamicItemHistory(itemDefinitionVersion.getId(), dynamicItem.getId());
		ticketDetailsResponse.setHistory(buildHistory(historyList, createdByInternalName, updatedByInternalName));
		// The same map feeds both calls; its first entry becomes the most recent edit, and an
		// empty map leaves that property null.
		ticketDetailsResponse.setMostRecentEdit(buildMostRecentHistoryEvent(historyList, createdByInternalName, updatedByInternalName));
		
		return ticketDetailsResponse;
	}
	
	//Description could be a multiline field or a rich text field
	private void setDescriptions(TicketDetailsResponse ticketDetailsResponse,
			ItemDefinitionVersion itemDefinitionVersion, FieldDefinitionVersion fieldDefinitionVersion, Object fieldValue, Long dynamicItemId)
	{
		// The raw field value, possibly an empty string, is kept as the plain description
		// alongside the journal-based lists.
		ticketDetailsResponse.setDescription(fieldValue.toString());
		
		// Journals are looked up by version, item id and the description field, so only notes of
		// this one field are included.
		List<JournalNote> journalValues = _journalManager.loadJournals(
				itemDefinitionVersion, dynamicItemId, fieldDefinitionVersion);
		
		DescriptionsDetailList descriptionsDetailList = getDescriptionDetailList(journalValues);
		ticketDetailsResponse.setAllDescriptionsList(descriptionsDetailList);
		
		// Each journal entry adds "stamp &lt;p&gt;data&lt;/p&gt; " with the markup already
		// escaped. Two entries give two such runs, in the order of the journal list.
		StringBuilder allDescriptionsInLine = new StringBuilder();
		for (DescriptionDetail description : descriptionsDetailList.getDescriptionsDetail())
		{
			allDescriptionsInLine.append(description.getStamp());
			allDescriptionsInLine.append(" &lt;p&gt;");
			allDescriptionsInLine.append(description.getData());
			allDescriptionsInLine.append("&lt;/p&gt; ");
		}
		ticketDetailsResponse.setAllDescriptionsText(allDescriptionsInLine.toString());
		
		// Stays empty when the field has no journal notes; otherwise it is the stamp of the note
		// with the latest creation date, which need not be the last note in the list.
		String descriptionStamp = "";
		JournalNote journalNote = getMostRecentJournalValue(journalValues);
		if(journalNote != null)
			descriptionStamp = _externalApiHelper.formatDateTimeStamp(journalNote.getCreationDate());
		ticketDetailsResponse.setDescriptionStamp(descriptionStamp);
	}


	/**
	 * Returns the quick templates of the ACTIVE item definition version, reloaded by its id before
	 * it is handed to the helper that builds the list.
	 */
	public QuickTemplatesResponse listQuickTemplates(ListQuickTemplatesRequest listQuickTemplatesRequest)
	{
		_externalApiHelper.validateExternalRequestApiEnabled();
				Validate.notNull(listQuickTemplatesRequest.getItemDefinitionId());

		Long itemDefinitionId= listQuickTemplatesRequest.getItemDefinitionId();
		ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService
				.getDefinitionVersionByDefinitionIdAndStatus(itemDefinitionId, ItemDefinitionVersion.class,
						DefinitionVersionStatus.ACTIVE);
		itemDefinitionVersion= _containerDefinitionService.getItemDefinitionVersionById(itemDefinitionVersion.getId());

		QuickTemplatesResponse quickTemplatesRespose= new QuickTemplatesResponse();
		quickTemplatesRespose.setQuickTemplates(_externalApiHelper.buildQuickTemplateList(itemDefinitionVersion));
		return quickTemplatesRespose;
	}

	/**
	 * Lists ACTIVE container definitions, narrowed to one subtype when a subtype name is given. An
	 * unknown subtype name returns null rather than an empty response.
	 */
	public DefinitionsResponse listContainerDefinitions(ListContainerDefinitionsRequest listContainerDefinitionsRequest){

		_externalApiHelper.validateExternalRequestApiEnabled();
		Validate.notNull(listContainerDefinitionsRequest);

		List<ContainerDefinitionVersion> containerList= null;
		DefinitionSubtype definitionSubtype = null;

		if (listContainerDefinitionsRequest.getContainerSubtypeName() != null)
		{
			definitionSubtype = _definitionSubtypeFinder
					.getDefinitionSubtypeByName(listContainerDefinitionsRequest.getContainerSubtypeName());

			if (definitionSubtype == null)
			{
				return null;
			}
			
			containerList = _containerDefinitionService
					.findByTypeAndSubtypeAndStatus(DefinitionType.CONTAINER, definitionSubtype,
					DefinitionVersionStatus.ACTIVE, 0, 0);

		}
		else
		{
			containerList =  _containerDefinitionService
					.findByTypeAndStatus(DefinitionType.CONTAINER,
							DefinitionVersionStatus.ACTIVE, 0, 0);
		}

		// Each entry reports the definition id, not the version id, together with the version's
		// external name and description and the subtype name.
		DefinitionsResponse response = new DefinitionsResponse();
		List<DefinitionResponse> containerResponseList = new ArrayList<DefinitionResponse>();
		for (ContainerDefinitionVersion defVersion : containerList)
		{
			DefinitionResponse definition = new DefinitionResponse();
			definition.setDefinitionDescription(defVersion.getDescription());
			definition.setDefinitionId(defVersion.getDefinition().getId());
			definition.setDefinitionName(defVersion.getExternalName());
			definition.setSubtypeName(defVersion.getDefinition().getDefinitionSubtype().getName());
			containerResponseList.add(definition);
		}

		response.setDefinitions(containerResponseList);

		return response;
	}

	/**
	 * Lists the item definitions held by the ACTIVE version of a container definition, optionally
	 * limited by name to one subtype.
	 */
	public DefinitionsResponse listItemDefinitions(ListItemDefinitionsRequest listItemDefinitionsRequest){

		_externalApiHelper.validateExternalRequestApiEnabled();

		Validate.notNull(listItemDefinitionsRequest.getContainerDefinitionId());

		DefinitionVersion definitionVersion = _containerDefinitionService
				.findActiveVersionByDefinitionId(listItemDefinitionsRequest.getContainerDefinitionId());
		ContainerDefinitionVersion containerVersion = _containerDefinitionService
				.getContainerDefinitionVersionById(definitionVersion.getId());

		DefinitionSubtype definitionSubtype = null;

		// An unknown subtype name leaves this null, which the filter below turns into excluding
		// every item definition, giving an empty list rather than null.
		if (listItemDefinitionsRequest.getItemSubtypeName() != null)
		{
			definitionSubtype = _definitionSubtypeFinder
					.getDefinitionSubtypeByName(listItemDefinitionsRequest.getItemSubtypeName());
		}

		DefinitionsResponse response = new DefinitionsResponse();
		List<DefinitionResponse> containerResponseList = new ArrayList<DefinitionResponse>();
		for (ItemDefinitionVersion itemDef : containerVersion.findItemDefinitionVersions())
		{
			boolean add = true;
			DefinitionSubtype subtype = itemDef.getDefinition().getDefinitionSubtype();

			// An item definition is dropped when a subtype was requested and it is unknown or has
			// a different id, and always when its own subtype is named ASSET. For example, a
			// request for TICKET returns only TICKET item definitions, while a request with no
			// subtype returns everything except ASSET ones.
			if ((listItemDefinitionsRequest.getItemSubtypeName() != null && ((definitionSubtype == null) || !subtype.getId().equals(definitionSubtype.getId())))
					|| subtype.getName().equals("ASSET"))
				add = false;

			if (add)
			{
				DefinitionResponse definitionsResponse = new DefinitionResponse();
				definitionsResponse.setDefinitionDescription(itemDef.getDescription());
				definitionsResponse.setDefinitionId(itemDef.getDefinition().getId());
				definitionsResponse.setDefinitionName(itemDef.getExternalName());
				definitionsResponse.setSubtypeName(itemDef.getDefinition().getDefinitionSubtype().getName());
				containerResponseList.add(definitionsResponse);
			}
		}
		response.setDefinitions(containerResponseList);
		return response;
	}

	/**
	 * Describes each field of the ACTIVE item definition version by external name, field
	 * definition id and the name of its FieldType constant; unlike the detail methods it uses the
	 * version without reloading it.
	 */
	public FieldDefinitionsResponse listFieldDefinitions(ListFieldDefinitionsRequest listFieldDefinitionsRequest){

		_externalApiHelper.validateExternalRequestApiEnabled();

		Validate.notNull(listFieldDefinitionsRequest.getItemDefinitionId());

		ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService
				.getDefinitionVersionByDefinitionIdAndStatus(listFieldDefinitionsRequest
						.getItemDefinitionId(), ItemDefinitionVersion.class,
						DefinitionVersionStatus.ACTIVE);

		FieldDefinitionsResponse response = new FieldDefinitionsResponse();
		List<FieldDefinitionResponse> fieldList = new ArrayList<FieldDefinitionResponse>();
		for (FieldDefinitionVersion fieldDefVersion: itemDefinitionVersion.findFieldDefinitionVersions())
		{
			FieldDefinitionResponse fieldDef = new FieldDefinitionResponse();
			fieldDef.setFieldExternalName(fieldDefVersion.getExternalName());
			fieldDef.setDefinitionId(fieldDefVersion.getDefinition().getId());
			fieldDef.setFieldType(fieldDefVersion.getFieldType().name());
			fieldList.add(fieldDef);
		}

		response.setFieldDefinitions(fieldList);

		return response;
	}
	
	/**
	 * Turns each date key of the history map into one consolidated event, keeping the map's
	 * iteration order; an empty map gives an empty event list.
	 */
	private History buildHistory(Map<DateTime, List<HistoryEvent>> historyList, String createdByInternalName,
			String updatedByInternalName) {
	
		History history = new History();
		List<ConsolidatedItemHistoryEvent> historyEventList = new ArrayList<>();

	
		for (Map.Entry<DateTime, List<HistoryEvent>> entry : historyList.entrySet())
			historyEventList.add(buildConsolidatedItemHistoryEvent(entry.getKey(), entry.getValue(),createdByInternalName, updatedByInternalName));
	
		history.setHistoryEvents(historyEventList);
		
		return history;
	}
	
	//Builds the history event of the first entry of the map, taken as the most recent one
	private ConsolidatedItemHistoryEvent buildMostRecentHistoryEvent(Map<DateTime, List<HistoryEvent>> historyEventsByDate,
			String createdByInternalName, String updatedByInternalName) {
		
		if (historyEventsByDate.isEmpty())
			return null;
		
		// Only the first key in iteration order is used, so this is the latest edit only when the
		// map yields its dates newest first.
		Map.Entry<DateTime, List<HistoryEvent>> recentEvent = historyEventsByDate.entrySet().iterator().next();
		return buildConsolidatedItemHistoryEvent(recentEvent.getKey(), recentEvent.getValue(), createdByInternalName, updatedByInternalName);
	}
	
	//Builds an specific history event, with its collected field change list 
	private ConsolidatedItemHistoryEvent buildConsolidatedItemHistoryEvent(DateTime date,
			List<HistoryEvent> historyEvents, String createdByInternalName, String updatedByInternalName) {
	
		ConsolidatedItemHistoryEvent consolidatedItemHistoryEvent = new ConsolidatedItemHistoryEvent();
		// The map key is formatted as the group date, while each inner event below keeps its own
		// creation stamp.
		consolidatedItemHistoryEvent.setDate(_externalApiHelper.formatDateTimeStamp(date));
		
		List<ItemHistoryEvent> itemHistoryEvents= new ArrayList<>();
		consolidatedItemHistoryEvent.setEvents(itemHistoryEvents);
		
		for (HistoryEvent historyEvent : historyEvents)
		{
			ItemHistoryEvent itemHistoryEvent = new ItemHistoryEvent();
			itemHistoryEvent.setAction(historyEvent.getAction());
			itemHistoryEvent.setDate(_externalApiHelper.formatDateTimeStamp(historyEvent.getCreationDate()));
			itemHistoryEvent.setFieldsChange(buildHistoryFieldChageList(historyEvent.getFieldChanges(), createdByInternalName, updatedByInternalName));
			itemHistoryEvents.add(itemHistoryEvent);
			
			// When several events in the group are starters, the last of them sets the starter;
			// with none, the starter stays unset.
			if (historyEvent.isEventGroupStarter())
				consolidatedItemHistoryEvent.setEventStarter(historyEvent.getUser());
		}
		
		return consolidatedItemHistoryEvent;
	}
	
	//Builds the specific change result, converting user ids, dates and collections of the old and new values to text
	private List<FieldChange> buildHistoryFieldChageList(List<FieldChange> fieldChanges,String createdByInternalName,
			String updatedByInternalName)
	{
		// Builds a fresh list; changes that need no conversion are added as the same objects.
		List<FieldChange> historyFieldChangeList = Lists.newArrayList();
		for (FieldChange fieldChange : fieldChanges)
		{
			// User-id fields are tested first, so their values are parsed as numbers and replaced
			// by user names whatever else they are. The new value must be present and numeric,
			// while the old value is optional.
			if (fieldChange.getFieldName().equals(createdByInternalName)
					|| fieldChange.getFieldName().equals(updatedByInternalName))
			{
				Long fieldValue = Long.parseLong(fieldChange.getNewValue().toString());
				String username = _externalApiHelper.getUserNameById(fieldValue);
				FieldChange newFieldChange = new FieldChange();
				newFieldChange.setFieldName(fieldChange.getFieldName());
				newFieldChange.setNewValue(username);

				if (fieldChange.getOldValue() != null)
				{
					fieldValue = Long.parseLong(fieldChange.getOldValue().toString());
					username = _externalApiHelper.getUserNameById(fieldValue);
					newFieldChange.setOldValue(username);
				}
				historyFieldChangeList.add(newFieldChange);
				continue;
			}

			// Type checks run in the order Calendar, LocalDate, DateTime, Collection, and a match
			// on either side picks the converter; a change from a Calendar to null still uses the
			// Calendar converter.
			if (fieldChange.getNewValue() instanceof Calendar || fieldChange.getOldValue() instanceof Calendar)
			{
				historyFieldChangeList.add(buildHistoryFieldChageListForCalendar(fieldChange));
				continue;
			}

			if (fieldChange.getNewValue() instanceof LocalDate || fieldChange.getOldValue() instanceof LocalDate)
			{
				historyFieldChangeList.add(buildHistoryFieldChageListForLocalDate(fieldChange));
				continue;
			}

			if (fieldChange.getNewValue() instanceof DateTime || fieldChange.getOldValue() instanceof DateTime)
			{
				historyFieldChangeList.add(buildHistoryFieldChageListForDateTime(fieldChange));
				continue;
			}

			if (fieldChange.getNewValue() instanceof Collection || fieldChange.getOldValue() instanceof Collection)
			{
				historyFieldChangeList.add(buildHistoryFieldChageListForCollection(fieldChange));
				continue;
			}

			// Anything else, such as plain text or numbers, passes through unchanged.
			historyFieldChangeList.add(fieldChange);
		}

		return historyFieldChangeList;
	}
	
	/**
	 * Unlike the other converters, this one changes the given FieldChange in place and returns it,
	 * replacing each collection side with its toString text.
	 */
	private FieldChange buildHistoryFieldChageListForCollection(FieldChange fieldChange)
	{
		if (fieldChange.getNewValue() != null && fieldChange.getNewValue() instanceof Collection)
		{
			fieldChange.setNewValue(fieldChange.getNewValue().toString());
		}

		if (fieldChange.getOldValue() != null && fieldChange.getOldValue() instanceof Collection)
		{
			fieldChange.setOldValue(fieldChange.getOldValue().toString());
		}

		return fieldChange;
	}

	/**
	 * Builds a new change holding only the field name and the converted sides; a side that is not
	 * a Calendar stays unset in the result.
	 */
	private FieldChange buildHistoryFieldChageListForCalendar(FieldChange fieldChange)
	{
		FieldChange newFieldChange = new FieldChange();
		newFieldChange.setFieldName(fieldChange.getFieldName());

		if (fieldChange.getNewValue() != null && fieldChange.getNewValue() instanceof Calendar)
		{
			Calendar calendar = (Calendar) fieldChange.getNewValue();

	        // The calendar's instant and its own time-zone ID are both passed, so the DateTime
	        // carries the calendar's zone before formatting.
	        DateTime dateTime = DateTimeZoneUtils.convertMillisecondsToDateTime(calendar.getTimeInMillis(),
	        		calendar.getTimeZone().getID());
	
			String stamp = _externalApiHelper.formatDateTimeStamp(dateTime);
			newFieldChange.setNewValue(stamp);
		}

		if (fieldChange.getOldValue() != null && fieldChange.getOldValue() instanceof Calendar)
		{
			Calendar calendar = (Calendar) fieldChange.getOldValue();
			
			DateTime dateTime = DateTimeZoneUtils.convertMillisecondsToDateTime(calendar.getTimeInMillis(),
	        		calendar.getTimeZone().getID());
	
			String stamp = _externalApiHelper.formatDateTimeStamp(dateTime);
			newFieldChange.setOldValue(stamp);

		}

		return newFieldChange;
	}

	/**
	 * Dates without a time are shown in the simple date format; each side is taken at start of day
	 * in the default time zone and turned into a java.util.Date first.
	 */
	private FieldChange buildHistoryFieldChageListForLocalDate(FieldChange fieldChange)
	{
		FieldChange newFieldChange = new FieldChange();
		newFieldChange.setFieldName(fieldChange.getFieldName());

		if (fieldChange.getNewValue() != null && fieldChange.getNewValue() instanceof LocalDate)
		{
			LocalDate localDate = (LocalDate) fieldChange.getNewValue();
			Date date = localDate.toDateTimeAtStartOfDay().toDate();

			String stamp = _externalApiHelper.formatSimpleDate(date);

			newFieldChange.setNewValue(stamp);

		}

		if (fieldChange.getOldValue() != null && fieldChange.getOldValue() instanceof LocalDate)
		{
			LocalDate localDate = (LocalDate) fieldChange.getOldValue();
			Date date = localDate.toDateTimeAtStartOfDay().toDate();

			String stamp = _externalApiHelper.formatSimpleDate(date);

			newFieldChange.setOldValue(stamp);

		}

		return newFieldChange;
	}
	
	/**
	 * Same shape as the Calendar converter, except that the DateTime is formatted directly as a
	 * full stamp; sides of other types stay unset.
	 */
	private FieldChange buildHistoryFieldChageListForDateTime(FieldChange fieldChange)
	{
		FieldChange newFieldChange = new FieldChange();
		newFieldChange.setFieldName(fieldChange.getFieldName());

		if (fieldChange.getNewValue() != null && fieldChange.getNewValue() instanceof DateTime)
		{
			DateTime dateTime = (DateTime) fieldChange.getNewValue();

			String stamp = _externalApiHelper.formatDateTimeStamp(dateTime);

			newFieldChange.setNewValue(stamp);
		}

		if (fieldChange.getOldValue() != null && fieldChange.getOldValue() instanceof DateTime)
		{
			DateTime dateTime = (DateTime) fieldChange.getOldValue();

			String stamp = _externalApiHelper.formatDateTimeStamp(dateTime);

			newFieldChange.setOldValue(stamp);
		}

		return newFieldChange;
	}
	
	//Builds the specific item value, in list format
	private ValuesList getDynamicItemValue(FieldDefinitionVersion fieldDefinitionVersion, String dynamicFieldValue){
		
		ValuesList itemArray = new ValuesList();
		
		// When the field defines possible values, the raw value is mapped through the definition
		// to the external names it yields, possibly several; otherwise the raw text is returned as
		// a single entry.
		if(!fieldDefinitionVersion.getPossibleValues().isEmpty())
		{
			itemArray.setValue(fieldDefinitionVersion.getValueDefinitionVersionExternalNameListByValue
					(dynamicFieldValue));
		}
		else
		{
			itemArray.addValue(dynamicFieldValue);
		}

		return itemArray;
	}
	
	//Builds a description detail, based on an specific journal note
	//A description detail contains the creation date of the journal, the note content and the user who created this same note
	private DescriptionsDetailList getDescriptionDetailList(Collection<JournalNote> journalValues)
	{
		// One detail per note, in the collection's iteration order, which also fixes the order of
		// the inline description text.
		DescriptionsDetailList descriptionsDetailList = new DescriptionsDetailList();
		for (JournalNote journalNote : journalValues)
		{
			DescriptionDetail descriptionDetail = new DescriptionDetail();
			descriptionDetail.setData(journalNote.getValue());

			String stamp = _externalApiHelper.formatDateTimeStamp(journalNote.getCreationDate());
			descriptionDetail.setStamp(stamp);

			String userName = _externalApiHelper.getUserNameById(journalNote.getUserId());
			descriptionDetail.setUserName(userName);

			descriptionsDetailList.addSescriptionDetail(descriptionDetail);

		}
		
		return descriptionsDetailList;
	}
	
	/**
	 * Returns null for an empty collection. Otherwise it starts from the first note and replaces
	 * it only with a strictly later creation date, so ties keep the earlier note: for notes
	 * created at 09:00, 11:00 and 11:00, the first 11:00 note wins.
	 */
	private JournalNote getMostRecentJournalValue(Collection<JournalNote> journalValues)
	{
		if (journalValues.size() > 0)
		{
			JournalNote recentJournalNote = (JournalNote) journalValues.toArray()[0];
			for (JournalNote journalNote : journalValues)
			{
				if(journalNote.getCreationDate().isAfter(recentJournalNote.getCreationDate()))
			         recentJournalNote = journalNote;
			}
			return recentJournalNote;
		}
		
		return null;

	}
	
	
}
