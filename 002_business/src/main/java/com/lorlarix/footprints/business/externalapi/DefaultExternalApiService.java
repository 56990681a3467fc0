/*
 * Exposes the external SOAP API as a JAX-WS endpoint that is also registered as the Spring bean
 * "externalApiService". Each operation rejects a null request with Validate.notNull and then hands
 * the work to one of four injected helpers: creation, editing and linking, read-only queries, or
 * searches. Contact and CI operations first copy their request into a generic CreateItemRequest or
 * EditItemRequest and pass a subtype name ("CONTACT" or "CI") along with it. The generic
 * createItem and editItem pass null instead. The class keeps no state of its own beyond the
 * injected helpers, so operations need no particular call order.
 */
package com.lorlarix.footprints.business.externalapi;

import com.lorlarix.footprints.business.externalapi.entity.CreateCIRequest;
import com.lorlarix.footprints.business.externalapi.entity.CreateContactRequest;
import com.lorlarix.footprints.business.externalapi.entity.CreateItemRequest;
import com.lorlarix.footprints.business.externalapi.entity.CreateOrEditContactRequest;
import com.lorlarix.footprints.business.externalapi.entity.CreateTicketAndLinkAssetsRequest;
import com.lorlarix.footprints.business.externalapi.entity.CreateTicketRequest;
import com.lorlarix.footprints.business.externalapi.entity.DefinitionsResponse;
import com.lorlarix.footprints.business.externalapi.entity.EditCIRequest;
import com.lorlarix.footprints.business.externalapi.entity.EditContactRequest;
import com.lorlarix.footprints.business.externalapi.entity.EditItemRequest;
import com.lorlarix.footprints.business.externalapi.entity.EditTicketRequest;
import com.lorlarix.footprints.business.externalapi.entity.FieldDefinitionsResponse;
import com.lorlarix.footprints.business.externalapi.entity.GetContactAssociatedTicketsRequest;
import com.lorlarix.footprints.business.externalapi.entity.GetItemDetailsRequest;
import com.lorlarix.footprints.business.externalapi.entity.GetItemIdRequest;
import com.lorlarix.footprints.business.externalapi.entity.ItemDetailsResponse;
import com.lorlarix.footprints.business.externalapi.entity.ItemField;
import com.lorlarix.footprints.business.externalapi.entity.ItemFieldsList;
import com.lorlarix.footprints.business.externalapi.entity.LinkItemsRequest;
import com.lorlarix.footprints.business.externalapi.entity.LinkTicketsRequest;
import com.lorlarix.footprints.business.externalapi.entity.ListContainerDefinitionsRequest;
import com.lorlarix.footprints.business.externalapi.entity.ListFieldDefinitionsRequest;
import com.lorlarix.footprints.business.externalapi.entity.ListItemDefinitionsRequest;
import com.lorlarix.footprints.business.externalapi.entity.ListQuickTemplatesRequest;
import com.lorlarix.footprints.business.externalapi.entity.ListSearchesRequest;
import com.lorlarix.footprints.business.externalapi.entity.QuickTemplatesResponse;
import com.lorlarix.footprints.business.externalapi.entity.RunSearchRequest;
import com.lorlarix.footprints.business.externalapi.entity.RunSearchResponse;
import com.lorlarix.footprints.business.externalapi.entity.SearchesResponse;
import com.lorlarix.footprints.business.externalapi.entity.TicketDetailsResponse;
import com.lorlarix.footprints.business.externalapi.entity.ValuesList;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import javax.jws.WebService;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * See methods on {@link com.lorlarix.footprints.business.externalapi.ExternalApiService}.
 */
@WebService(endpointInterface = "com.lorlarix.footprints.business.externalapi.ExternalApiService",
					targetNamespace="http://externalapi.business.footprints.lorlarix.com/",
					portName="ExternalApiServicePort",
					serviceName="ExternalApiService"
)
@Component("externalApiService")
public class DefaultExternalApiService implements ExternalApiService {
	/**
	 * Field name under which createCI stores the request's status value, as an ordinary
	 * single-value item field.
	 */
	private static final String	STATUS	= "Status";
	/**
	 * Creation helper used by the ticket, contact, create-or-edit-contact, CI, generic item and
	 * ticket-with-assets create operations.
	 */
	@Autowired
	private CreateItemApiHelper		_createItemApiHelper;
	/**
	 * Editing helper that also creates item-to-item and ticket-to-ticket links.
	 */
	@Autowired
	private EditItemApiHelper				_editItemApiHelper;
	/**
	 * Read-only helper for item and ticket details, quick templates, container, item and field
	 * definitions, and item id lookup.
	 */
	@Autowired
	private QueryApiHelper					_queryItemApiHelper;
	/**
	 * Helper for listing and running saved searches and for finding the tickets associated with a
	 * contact.
	 */
	@Autowired
	private SearchesApiHelper				_searchesHelper;


	/**
	 * Validate.notNull throws NullPointerException for a null request, so no helper runs; every
	 * operation below starts with the same guard.
	 */
	@Override
	public Long createTicket(CreateTicketRequest createTicketRequest) {
		Validate.notNull(createTicketRequest);
		return _createItemApiHelper.createTicket(createTicketRequest, null);
	}

	@Override
	public Long editTicket(EditTicketRequest editTicketRequest) {
		Validate.notNull(editTicketRequest);
		return _editItemApiHelper.editTicket(editTicketRequest);
	}

	/**
	 * A contact is created as a generic item of the address book definition, and the returned
	 * value is the id of the new aggregate item. The "CONTACT" subtype name goes to
	 * createItemCommon with the request.
	 */
	@Override
	public Long createContact(CreateContactRequest createContactRequest) {
		Validate.notNull(createContactRequest);
		CreateItemRequest createItemRequest = new CreateItemRequest();
		createItemRequest.setItemDefinitionId(createContactRequest.getAddressBookDefinitionId());
		createItemRequest.setItemFields(createContactRequest.getContactFields());
		createItemRequest.setSubmitter(createContactRequest.getSubmitter());
		return _createItemApiHelper.createItemCommon(createItemRequest, "CONTACT").getId();
	}

	/**
	 * The contact request is mapped field by field onto a generic edit. No assignees are copied,
	 * unlike editTicket, so the edit helper receives a null assignee list. With "CONTACT",
	 * editItemCommon checks that the active definition's subtype matches before changing anything.
	 */
	@Override
	public Long editContact(EditContactRequest editContactRequest) {
		Validate.notNull(editContactRequest);
		EditItemRequest editItemRequest = new EditItemRequest();
		editItemRequest.setItemDefinitionId(editContactRequest.getAddressBookDefinitionId());
		editItemRequest.setItemId(editContactRequest.getContactId());
		editItemRequest.setItemFields(editContactRequest.getContactFields());
		editItemRequest.setSubmitter(editContactRequest.getSubmitter());

		return _editItemApiHelper.editItemCommon(editItemRequest, "CONTACT");
	}

	/**
	 * The whole request goes to the creation helper, which decides between creating and editing.
	 */
	@Override
	public Long createOrEditContact(CreateOrEditContactRequest createOrEditContactRequest) {
		Validate.notNull(createOrEditContactRequest);
		return _createItemApiHelper.createOrEditContact(createOrEditContactRequest);
	}

	@Override
	public ItemField[] search(String query) {
		NopUtils.unused(new Object[]{query});
		
		return new ItemField[0];
	}

	/**
	 * The CI status has no slot in the generic create request, so it is added as one more item
	 * field. For example, fields [Name] with status "Active" become [Name, Status=["Active"]].
	 * getCiFields() must return a non-null list holder, or this method throws before the helper is
	 * reached.
	 */
	@Override
	public Long createCI(CreateCIRequest createCIRequest) {
		Validate.notNull(createCIRequest);
		CreateItemRequest createItemRequest = new CreateItemRequest();
		createItemRequest.setItemDefinitionId(createCIRequest.getCmdbDefinitionId());
		createItemRequest.setSubmitter(createCIRequest.getSubmitter());
		ItemFieldsList ciFields = createCIRequest.getCiFields();
		ItemField statusField = new ItemField();
		statusField.setFieldName(STATUS);
		ValuesList valuesList = new ValuesList();
		valuesList.addValue(createCIRequest.getStatus());
		statusField.setFieldValue(valuesList);
		// The Status field is appended to the caller's own field list, which is then passed on, so
		// the request object is modified in place.
		ciFields.getItemFields().add(statusField);
		createItemRequest.setItemFields(createCIRequest.getCiFields());
		return _createItemApiHelper.createItemCommon(createItemRequest, "CI").getId();
	}

	/**
	 * Unlike createCI, no Status field is added here; a CI's status changes only if the caller
	 * puts it in ciFields.
	 */
	@Override
	public Long editCI(EditCIRequest editCIRequest) {
		Validate.notNull(editCIRequest);
		EditItemRequest editItemRequest = new EditItemRequest();
		editItemRequest.setItemDefinitionId(editCIRequest.getCmdbDefinitionId());
		editItemRequest.setItemId(editCIRequest.getCiId());
		editItemRequest.setItemFields(editCIRequest.getCiFields());
		editItemRequest.setSubmitter(editCIRequest.getSubmitter());
		return _editItemApiHelper.editItemCommon(editItemRequest, "CI");
	}

	@Override
	public Long createTicketAndLinkAssets(CreateTicketAndLinkAssetsRequest createTicketAndLinkAssetsRequest) {
		Validate.notNull(createTicketAndLinkAssetsRequest);
		return _createItemApiHelper.createTicketAndLinkAssets(createTicketAndLinkAssetsRequest);
	}
	
	/**
	 * Passing null as the subtype keeps this path free of the contact and CI subtype restriction.
	 * The id is read from the aggregate item that the helper returns.
	 */
	@Override
	public Long createItem(CreateItemRequest createItemRequest) {
		Validate.notNull(createItemRequest);
		AggregateDynamicItem dynamicItem = _createItemApiHelper.createItemCommon(createItemRequest, null);
		return dynamicItem.getId();
	}

	/**
	 * A null subtype makes editItemCommon skip the subtype check, but the ASSET-type rejection and
	 * the API-enabled check still apply.
	 */
	@Override
	public Long editItem(EditItemRequest editItemRequest) {
		Validate.notNull(editItemRequest);
		return _editItemApiHelper.editItemCommon(editItemRequest, null);
	}

	@Override
	public TicketDetailsResponse getTicketDetails(GetItemDetailsRequest getTicketDetailsRequest) {
		Validate.notNull(getTicketDetailsRequest);
		return _queryItemApiHelper.getTicketDetails(getTicketDetailsRequest);
	}

	@Override
	public ItemDetailsResponse getItemDetails(GetItemDetailsRequest getItemDetailsRequest) {
		Validate.notNull(getItemDetailsRequest);
		return _queryItemApiHelper.getItemDetails(getItemDetailsRequest);
	}

	/**
	 * On success the editing helper returns the constant 1, not a link id; failures surface as
	 * exceptions.
	 */
	@Override
	public Long linkItems(LinkItemsRequest linkItemsRequest) {
		Validate.notNull(linkItemsRequest);
		return _editItemApiHelper.linkItems(linkItemsRequest);
	}

	@Override
	public QuickTemplatesResponse listQuickTemplates(ListQuickTemplatesRequest listQuickTemplatesRequest) {
		Validate.notNull(listQuickTemplatesRequest);
		return _queryItemApiHelper.listQuickTemplates(listQuickTemplatesRequest);
	}

	/**
	 * Unlike linkItems, the helper requires both definitions to be of the TICKET subtype before
	 * persisting the link.
	 */
	@Override
	public Long linkTickets(LinkTicketsRequest linkTicketsRequest) {
		Validate.notNull(linkTicketsRequest);
		return _editItemApiHelper.linkTickets(linkTicketsRequest);
	}

	@Override
	public DefinitionsResponse listContainerDefinitions(ListContainerDefinitionsRequest listContainerDefinitionsRequest) {
		Validate.notNull(listContainerDefinitionsRequest);
		return _queryItemApiHelper.listContainerDefinitions(listContainerDefinitionsRequest);
	}
	
	@Override
	public DefinitionsResponse listItemDefinitions(ListItemDefinitionsRequest listItemDefinitionsRequest) {
		Validate.notNull(listItemDefinitionsRequest);
		return _queryItemApiHelper.listItemDefinitions(listItemDefinitionsRequest);
	}

	@Override
	public FieldDefinitionsResponse listFieldDefinitions(ListFieldDefinitionsRequest listFieldDefinitionsRequest) {
		Validate.notNull(listFieldDefinitionsRequest);
		return _queryItemApiHelper.listFieldDefinitions(listFieldDefinitionsRequest);
	}

	@Override
	public SearchesResponse listSearches(ListSearchesRequest listSearchesRequest) {
		Validate.notNull(listSearchesRequest);
		return _searchesHelper.listSearches(listSearchesRequest);
	}

	/**
	 * Runs a saved search through the searches helper; getContactAssociatedTickets returns the
	 * same response type.
	 */
	@Override
	public RunSearchResponse runSearch(RunSearchRequest runSearchRequest) {
		Validate.notNull(runSearchRequest);
		return _searchesHelper.runSearch(runSearchRequest);
	}

    /**
     * Tickets linked to a contact come back in the RunSearchResponse shape used by runSearch.
     */
    @Override
    public RunSearchResponse getContactAssociatedTickets(GetContactAssociatedTicketsRequest getContactAssociatedTicketsRequest) {
        Validate.notNull(getContactAssociatedTicketsRequest);
        return _searchesHelper.getContactAssociatedTickets(getContactAssociatedTicketsRequest);
    }

	/**
	 * Resolves an item id through the query helper from the identifying data in the request.
	 */
	@Override
	public Long getItemId(GetItemIdRequest getItemIdRequest) {
		Validate.notNull(getItemIdRequest);
		return _queryItemApiHelper.getItemId(getItemIdRequest);
	}
}
