/*
 * JAX-WS contract of the SOAP API. ExternalApiEndpointPublisher publishes the bean that implements
 * it, and ExternalApiLoginInterceptor checks HTTP basic credentials in the pre-invoke phase,
 * before a call reaches a method here. The service name and target namespace set the names in the
 * WSDL, and each @WebParam name is the XML element a client sends, so renaming any of them changes
 * the published contract. Create, edit and link operations answer with a single Long; lookups
 * answer with response entities.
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

import javax.jws.WebParam;
import javax.jws.WebService;

/**
 * The SOAP API for creating, editing, linking and querying items from outside.
 */
@WebService(name = "ExternalApiService", targetNamespace = "http://externalapi.business.footprints.lorlarix.com/")
public interface ExternalApiService {

	/**
	 * Ticket-specific create; createItem is the general form and takes an item definition id in
	 * its request.
	 */
	Long createTicket(@WebParam(name = "createTicketRequest") CreateTicketRequest createTicketRequest);

	Long editTicket(@WebParam(name = "editTicketRequest") EditTicketRequest editTicketRequest);

	Long createContact(@WebParam(name = "createContactRequest") CreateContactRequest createContactRequest);

	Long editContact(@WebParam(name = "editContactRequest") EditContactRequest editContactRequest);

	/**
	 * One request type serves both cases: CreateOrEditContactRequest carries an optional contact
	 * id beside the address book id and the fields.
	 */
	Long createOrEditContact(@WebParam(name = "createOrEditContactRequest") CreateOrEditContactRequest createOrEditContactRequest);

	/**
	 * The only operation that takes a bare string instead of a request entity, and the only one
	 * that answers with an array of ItemField.
	 */
	ItemField[] search(@WebParam(name = "query") String query);

	/**
	 * Like the contact requests, CreateCIRequest names its container by an id, here the CMDB
	 * definition id, and carries the fields as an ItemFieldsList.
	 */
	Long createCI(@WebParam(name = "createCIRequest") CreateCIRequest createCIRequest);

	Long editCI(@WebParam(name = "editCIRequest") EditCIRequest editCIRequest);

	Long createTicketAndLinkAssets(@WebParam(name = "createTicketAndLinkAssetsRequest") CreateTicketAndLinkAssetsRequest createTicketAndLinkAssetsRequest);

	/**
	 * CreateItemRequest is the only create request in this package that also takes assignees and a
	 * quick template id.
	 */
	Long createItem(@WebParam(name = "createItemRequest") CreateItemRequest createItemRequest);

	Long editItem(@WebParam(name = "editItemRequest") EditItemRequest editItemRequest);

	/**
	 * Shares GetItemDetailsRequest with getItemDetails but uses a different element name, so
	 * clients must send getTicketDetailsRequest here and getItemDetailsRequest there.
	 */
	TicketDetailsResponse getTicketDetails(@WebParam(name = "getTicketDetailsRequest") GetItemDetailsRequest getTicketDetailsRequest);

	ItemDetailsResponse getItemDetails(@WebParam(name = "getItemDetailsRequest") GetItemDetailsRequest getItemDetailsRequest);

	Long linkItems(@WebParam(name = "linkItemsRequest") LinkItemsRequest linkItemsRequest);

	QuickTemplatesResponse listQuickTemplates(@WebParam(name = "listQuickTemplatesRequest") ListQuickTemplatesRequest listQuickTemplatesRequest);

	Long linkTickets(@WebParam(name = "linkTicketsRequest") LinkTicketsRequest linkTicketsRequest);

	/**
	 * listContainerDefinitions and listItemDefinitions answer with the same DefinitionsResponse
	 * type.
	 */
	DefinitionsResponse listContainerDefinitions(@WebParam(name = "listContainerDefinitionsRequest") ListContainerDefinitionsRequest listContainerDefinitionsRequest);

	DefinitionsResponse listItemDefinitions(@WebParam(name = "listItemDefinitionsRequest") ListItemDefinitionsRequest listItemDefinitionsRequest);

	FieldDefinitionsResponse listFieldDefinitions(@WebParam(name = "listFieldDefinitionsRequest") ListFieldDefinitionsRequest listFieldDefinitionsRequest);

	SearchesResponse listSearches(@WebParam(name = "listSearchesRequest") ListSearchesRequest listSearchesRequest);

	/**
	 * runSearch and getContactAssociatedTickets both answer with RunSearchResponse, so a client
	 * can read either result the same way.
	 */
	RunSearchResponse runSearch(@WebParam(name = "runSearchRequest") RunSearchRequest runSearchRequest);

	RunSearchResponse getContactAssociatedTickets(@WebParam(name = "getContactAssociatedTicketsRequest") GetContactAssociatedTicketsRequest getContactAssociatedTicketsRequest);

	Long getItemId(@WebParam(name = "getItemIdRequest") GetItemIdRequest getItemIdRequest);
}
