/*
 * Exercises the item calls of the SOAP service end to end through a CXF JAX-WS proxy, then checks
 * their effects both over the wire and through the server-side services. Each test publishes a new
 * ticket workspace, and agentClient makes a new system-admin agent, switches the API on as the
 * administrator and returns a proxy that sends that agent's basic credentials. Requests name
 * "admin" as their submitter, while the agent's login is what authenticates each call. Server-side
 * checks run inside an administrator session that a finally block closes, and their reads run in a
 * new transaction. Values derived from System.nanoTime keep each run's items, searches and users
 * apart from those of earlier runs in the same database.
 */
package com.lorlarix.footprints.business.externalapi;

import static org.junit.Assert.assertEquals;

import com.lorlarix.footprints.business.container.TicketWorkspace;
import com.lorlarix.footprints.business.container.definition.DefaultContainerDefinitionService;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.business.externalapi.entity.CreateContactRequest;
import com.lorlarix.footprints.business.externalapi.entity.CreateItemRequest;
import com.lorlarix.footprints.business.externalapi.entity.CreateTicketRequest;
import com.lorlarix.footprints.business.externalapi.entity.EditItemRequest;
import com.lorlarix.footprints.business.externalapi.entity.GetContactAssociatedTicketsRequest;
import com.lorlarix.footprints.business.externalapi.entity.GetItemDetailsRequest;
import com.lorlarix.footprints.business.externalapi.entity.GetItemIdRequest;
import com.lorlarix.footprints.business.externalapi.entity.ItemDetailsResponse;
import com.lorlarix.footprints.business.externalapi.entity.ItemField;
import com.lorlarix.footprints.business.externalapi.entity.ItemFieldsList;
import com.lorlarix.footprints.business.externalapi.entity.LinkItemsRequest;
import com.lorlarix.footprints.business.externalapi.entity.ListSearchesRequest;
import com.lorlarix.footprints.business.externalapi.entity.SearchRow;
import com.lorlarix.footprints.business.externalapi.entity.ValuesList;
import com.lorlarix.footprints.business.url.UrlService;
import com.lorlarix.footprints.core.dataaccess.TransactionCallbackUtils;
import com.lorlarix.footprints.core.definition.LinkTypeHelper;
import com.lorlarix.footprints.core.definition.LinkTypeNameEnum;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DependencyFilter;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.rule.operation.action.UrlRecordOperationType;
import com.lorlarix.footprints.core.domain.business.settings.ExternalApiSystemConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.usermanagement.AgentSystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.WorkspaceProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.LicenseType;
import com.lorlarix.footprints.core.search.SearchService;
import com.lorlarix.footprints.core.search.query.ItemQuery;
import com.lorlarix.footprints.core.search.query.SearchQuery;
import com.lorlarix.footprints.core.search.query.SearchView;
import com.lorlarix.footprints.core.security.authentication.SecurityAuthenticationAdministrationService;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.core.usermanagement.role.UserManagementRoleService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * The item calls of the SOAP API through a JAX-WS client over HTTP, on a freshly published ticket workspace: an agent
 * who may use the web services creates two items for the administrator (the request's submitter), updates one, reads
 * it back, finds it by its item number and links the two; a ticket search that the administrator saved is listed under
 * TICKET; the record URL of the item is built from the URL settings.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:footprints-server.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class ExternalApiItemsTest {

	@Autowired
	private ExternalApiEndpointPublisher _endpoint;

	@Autowired
	private DefaultExternalApiConfigurationService _externalApiConfigurationService;

	@Autowired
	private DefaultContainerDefinitionService _containerDefinitionService;

	@Autowired
	private ContainerDynamicItemService _dynamicItemService;

	@Autowired
	private LinkTypeHelper _linkTypeHelper;

	@Autowired
	private UrlService _urlService;

	@Autowired
	private SearchService _searchService;

	@Autowired
	private UserManagementService _userManagementService;

	@Autowired
	private UserManagementRoleService _userManagementRoleService;

	@Autowired
	private SecurityAuthenticationAdministrationService _securityAuthenticationAdministrationService;

	@Autowired
	private SystemSessionService _systemSessionService;

	@Test
	public void anAgentCreatesUpdatesReadsFindsAndLinksItems() throws Exception {
		// Each test publishes its own ticket workspace. The API requests take its definition id,
		// while the server-side item and URL services take its version id (ticket.getId()).
		ItemDefinitionVersion ticket = TicketWorkspace.publish(_containerDefinitionService, _systemSessionService, _userManagementService);
		Long definitionId = ticket.getDefinition().getId();
		ExternalApiService api = agentClient();

		// The remainder keeps at most nine digits: a nanoTime of 123456789012345 gives
		// "789012345". It serves as the item number and as the search-name suffix, so the lookup
		// and the search filter match only this run's data.
		String number = Long.toString(System.nanoTime() % 1000000000L);
		CreateItemRequest create = createRequest(definitionId, "Printer jam");
		// Appends the itemNumber field to the title field that createRequest already added, so the
		// first item carries both fields and the second item gets a title only.
		create.getItemFields().getItemFields().addAll(fields("itemNumber", number).getItemFields());
		Long first = api.createItem(create);
		Long second = api.createItem(createRequest(definitionId, "Scanner offline"));

		EditItemRequest edit = new EditItemRequest();
		edit.setSubmitter("admin");
		edit.setItemDefinitionId(definitionId);
		edit.setItemId(first);
		edit.setItemFields(fields("title", "Printer jam on floor 2"));
		// editItem answers the id of the item it changed, so getting first back shows that the
		// update reached the intended item.
		assertEquals(first, api.editItem(edit));

		GetItemDetailsRequest read = new GetItemDetailsRequest();
		read.setSubmitter("admin");
		read.setItemDefinitionId(definitionId);
		read.setItemId(first);
		read.setFieldsToRetrieve(values("title", "itemNumber"));
		ItemDetailsResponse details = api.getItemDetails(read);
		for (ItemField field : details.getItemFields().getItemFields()) {
			// Each returned field must be either the edited title or the item number; a field with
			// any other name falls to the number branch and fails there.
			assertEquals("title".equals(field.getFieldName()) ? "Printer jam on floor 2" : number, field.getFieldValue().getValue().get(0));
		}
		// The count check catches a missing field, which the loop alone would not notice on a
		// short or empty list.
		assertEquals(2, details.getItemFields().getItemFields().size());

		GetItemIdRequest find = new GetItemIdRequest();
		find.setSubmitter("admin");
		find.setItemDefinitionId(definitionId);
		find.setItemNumber(number);
		// The lookup goes by the nanoTime-based number, which has to be unique to resolve to the
		// first item.
		assertEquals(first, api.getItemId(find));

		LinkItemsRequest link = new LinkItemsRequest();
		link.setSubmitter("admin");
		link.setFirstItemDefinitionId(definitionId);
		link.setFirstItemId(first);
		link.setSecondItemDefinitionId(definitionId);
		link.setSecondItemId(second);
		link.setLinkTypeName(LinkTypeNameEnum.RELATED_TICKETS.getName());
		// The test expects the value 1 back for the one link made.
		assertEquals(Long.valueOf(1), api.linkItems(link));
		long related = _linkTypeHelper.getID(LinkTypeNameEnum.RELATED_TICKETS);
		// The dynamic item service and the search service below need a user session. The finally
		// block ends it even when an assertion fails, and always before the next API call.
		_systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
		try {
			// The query runs in a new transaction of its own and is keyed by the link type id, the
			// workspace version id and the first item. Only the first linked row is checked
			// against the second item.
			List<AggregateDynamicItem> linked = TransactionCallbackUtils.executeInNewTransaction(() -> _dynamicItemService
					.findLinkedDynamicItemsByLinkTypeDefinitionId(related, ticket.getId(), first, new DependencyFilter.Builder().build()));
			assertEquals(second, linked.get(0).getId());
			// a ticket search saved by the administrator
			SearchQuery search = SearchQuery.build().add(ItemQuery.build(ticket, 10));
			search.setName("Printers " + number);
			SearchView view = new SearchView();
			view.setName("Printers");
			// An unshared view is what the listing at the end reports with the search type
			// Private.
			view.setIsShared(false);
			search.setDefaultSearchView(view);
			// The save runs under the administrator session opened above, which makes the
			// administrator the one who saved the search.
			TransactionCallbackUtils.executeInNewTransaction(() -> _searchService.saveAndReload(search));
		} finally {
			SystemSessionContext.invalidateSession();
		}
		ListSearchesRequest list = new ListSearchesRequest();
		list.setSubmitter("admin");
		// The request lists the searches for item type name TICKET, with admin as the submitter.
		list.setItemTypeName("TICKET");
		// Other runs leave searches behind too, so only names ending in this run's number are
		// kept. Each one becomes "name type", which gives, for example, "Printers 789012345
		// Private" for the search saved above.
		assertEquals(Arrays.asList("Printers " + number + " Private"), api.listSearches(list).getSearches().stream()
				.filter(search -> search.getSearchName().endsWith(number)).map(search -> search.getSearchName() + " " + search.getSearchType())
				.collect(Collectors.toList()));

		// Builds the record URL for viewing the first item; the expected value is rebuilt from the
		// root URL, the workspace version id and the item id.
		String url = _urlService.getRecordUrl(ticket, first, UrlRecordOperationType.VIEW);
		// the root: the base URL preference if set, else <protocol>://<host>[:port]/footprints of the API settings
		assertEquals(_urlService.getRootUrl() + "/application.html#runtimecontainer/view/workspace/" + ticket.getId() + "/" + first, url);
	}

	/** Tickets made by createTicket for a contact are that contact's associated tickets, and only they. */
	@Test
	public void aContactsTicketsAreTheTicketsMadeForIt() throws Exception {
		ItemDefinitionVersion ticket = TicketWorkspace.publish(_containerDefinitionService, _systemSessionService, _userManagementService);
		// Publishes a CONTACT workspace with its "title" field named; the contacts and tickets
		// below are matched by that title's value.
		ItemDefinitionVersion contact = TicketWorkspace.publish("CONTACT", "title", _containerDefinitionService, _systemSessionService,
				_userManagementService);
		Long contactDefinitionId = contact.getDefinition().getId();
		ExternalApiService api = agentClient();
		// Creates two contacts, Ann and Bob, each given only a title.
		for (String name : new String[] {"Ann", "Bob"}) {
			CreateContactRequest request = new CreateContactRequest();
			request.setSubmitter("admin");
			request.setAddressBookDefinitionId(contactDefinitionId);
			request.setContactFields(fields("title", name));
			api.createContact(request);
		}
		List<Long> annsTickets = new ArrayList<>();
		// Creates three tickets tied to a contact by name through setSelectContact. Ann gets the
		// first and the third, so Bob's ticket falls between her two.
		for (String contactName : new String[] {"Ann", "Bob", "Ann"}) {
			CreateTicketRequest request = new CreateTicketRequest();
			request.setSubmitter("admin");
			request.setTicketDefinitionId(ticket.getDefinition().getId());
			request.setTicketFields(fields("title", "Call from " + contactName));
			request.setContactDefinitionId(contactDefinitionId);
			request.setSelectContact(contactName);
			Long id = api.createTicket(request);
			// Only Ann's ticket ids are kept, in creation order.
			if ("Ann".equals(contactName)) {
				annsTickets.add(id);
			}
		}
		GetContactAssociatedTicketsRequest find = new GetContactAssociatedTicketsRequest();
		find.setSubmitter("admin");
		find.setContactDefinitionId(contactDefinitionId);
		// The primary key value used here is the contact's title.
		find.setPrimaryKeyValue("Ann");
		// The returned ids are sorted before comparison, while annsTickets is in creation order,
		// so the two match when a later ticket gets a higher id. Bob's ticket appearing in the
		// result would also fail the check.
		assertEquals(annsTickets, api.getContactAssociatedTickets(find).getItems().stream().map(SearchRow::getItemId).sorted()
				.collect(Collectors.toList()));
		find.setPrimaryKeyValue("Nobody");
		// An unknown contact gives an empty list rather than a fault.
		assertEquals(0, api.getContactAssociatedTickets(find).getItems().size());
	}

	/**
	 * Each call makes a new agent. A base-36 nanoTime stamp goes into its login and profile name,
	 * so repeated runs do not reuse a login.
	 */
	private ExternalApiService agentClient() {
		String stamp = Long.toString(System.nanoTime(), 36);
		AgentSystemProfile profile = new AgentSystemProfile("Agent wi" + stamp, LicenseType.FIXED);
		// The profile uses the internal authentication method, and the system admin role makes
		// this agent one who may call the services.
		profile.setAuthenticationMethod(_securityAuthenticationAdministrationService.getInternalAuthenticationMethod().getId());
		profile.setRole(_userManagementRoleService.getSystemAdminRole());
		ApplicationUser agent = _userManagementService.addUser(new ApplicationUser("wi" + stamp, "Soap-pw1"), profile,
				new ArrayList<WorkspaceProfile>());
		// Saving the API settings needs an administrator session. It is closed in the finally
		// block before the proxy is built, so the SOAP calls carry only the agent's credentials.
		_systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
		try {
			ExternalApiSystemConfigurationInfo settings = _externalApiConfigurationService.getSystemConfigurationInfo();
			settings.setExternalApiEnabled(Boolean.TRUE);
			_externalApiConfigurationService.saveConfigurationInfo(settings);
		} finally {
			SystemSessionContext.invalidateSession();
		}
		// CXF builds a proxy for the service interface at the endpoint address, and the username
		// and password are sent as HTTP basic credentials on each call.
		JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();
		factory.setServiceClass(ExternalApiService.class);
		factory.setAddress(_endpoint.getAddress());
		factory.setUsername(agent.getLogin());
		factory.setPassword("Soap-pw1");
		return (ExternalApiService) factory.create();
	}

	/**
	 * Builds a request for one new item that carries only a title and is submitted as admin.
	 */
	private static CreateItemRequest createRequest(Long definitionId, String title) {
		CreateItemRequest request = new CreateItemRequest();
		request.setSubmitter("admin");
		request.setItemDefinitionId(definitionId);
		request.setItemFields(fields("title", title));
		return request;
	}

	/**
	 * Builds a one-field list whose single value is wrapped in a ValuesList.
	 */
	private static ItemFieldsList fields(String name, String value) {
		ItemField field = new ItemField();
		field.setFieldName(name);
		field.setFieldValue(values(value));
		ItemFieldsList list = new ItemFieldsList();
		list.getItemFields().add(field);
		return list;
	}

	/**
	 * Adds the values in argument order; with no arguments the list stays empty.
	 */
	private static ValuesList values(String... values) {
		ValuesList list = new ValuesList();
		for (String value : values) {
			list.addValue(value);
		}
		return list;
	}
}
