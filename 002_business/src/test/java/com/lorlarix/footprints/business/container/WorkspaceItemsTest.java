/*
 * Each test publishes its own ticket workspace with TicketWorkspace, adds items through the
 * dynamic item service and reads them back with getById, each read in a new transaction. The first
 * test stays in the IMPORT component context and checks titles and count. The second overlaps two
 * adds on two threads and checks the later one's item number. The third adds an agent and a
 * customer of the workspace, then checks numbering, creator, lookup by number and the creator
 * check. The shared session context is reset after each test, and the third test switches sessions
 * by invalidating one before creating the next.
 */
package com.lorlarix.footprints.business.container;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import com.lorlarix.footprints.business.container.definition.DefaultContainerDefinitionService;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.business.container.search.CommonSearchQuery;
import com.lorlarix.footprints.business.container.search.DefaultBusinessPermissionsSearchQuery;
import com.lorlarix.footprints.core.dataaccess.TransactionCallbackUtils;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DependencyFilter;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.settings.FieldConfigurationSettings;
import com.lorlarix.footprints.core.domain.business.usermanagement.AgentProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.AgentSystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.CustomerProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.CustomerSystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserType;
import com.lorlarix.footprints.core.domain.business.usermanagement.WorkspaceProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.LicenseType;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.core.usermanagement.role.UserManagementRoleService;

/**
 * A workspace with an item definition, designed and published through the container definition service, and two
 * items created and read back through the business item service; the items of an agent and of a customer of a
 * workspace get their numbers and their creator.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:footprints-server.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class WorkspaceItemsTest
{
    @Autowired
    private DefaultContainerDefinitionService _containerDefinitionService;

    @Autowired
    private ContainerDynamicItemService _dynamicItemService;

    @Autowired
    private SystemSessionService _systemSessionService;

    @Autowired
    private UserManagementService _userManagementService;

    @Autowired
    private UserManagementRoleService _userManagementRoleService;

    @Autowired
    private CommonSearchQuery _commonSearchQuery;

    @Autowired
    private DefaultBusinessPermissionsSearchQuery _businessPermissionsSearchQuery;

    /**
     * The check avoids invalidating when no valid session is left, such as after the third test
     * has already swapped its sessions.
     */
    @After
    public void endSession()
    {
        if (SystemSessionContext.hasValidSession())
        {
            SystemSessionContext.invalidateSession();
        }
    }

    @Test
    public void publishesAWorkspaceAndKeepsItsItems()
    {
        // The returned version is used twice: its id for add, count and getById, and its
        // definition's id for new items.
        final ItemDefinitionVersion item = TicketWorkspace.publish(_containerDefinitionService, _systemSessionService, _userManagementService);

        // The items as the import creates them: in the import component's context, each call in its own transaction.
        final DependencyFilter filter = new DependencyFilter.Builder().build();
        // The callback's return value is handed back by executeWithComponentContext; here it is
        // only a null, since the assertions inside do the work.
        SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.IMPORT, () -> {
            // The loop pairs ids[index] with "Printer " + index, so the test relies on the ids
            // coming back in the order the titles were given.
            long[] ids = TicketWorkspace.addItems(_dynamicItemService, item, "Printer 0", "Printer 1");
            for (int index = 0; index < 2; index++)
            {
                final long id = ids[index];
                assertEquals("Printer " + index, TransactionCallbackUtils.executeInNewTransaction(
                        () -> _dynamicItemService.getById(item.getId(), id, filter).getDynamicFieldValue("title")));
            }
            // Exactly 2 holds only if the newly published definition holds no items but the two
            // added just above.
            assertEquals(2, (int) TransactionCallbackUtils.executeInNewTransaction(() -> _dynamicItemService.countAll(item.getId())));
            return null;
        });
    }

    /**
     * A ticket added while another ticket's transaction is still open gets the next number, not the same one: its
     * numbering waits for the other transaction to end.
     */
    @Test
    public void ticketsAddedAtTheSameTimeGetTwoNumbers() throws Exception
    {
        // The workspace is new, so the first ticket added below must get number 1 and the one
        // under test number 2.
        final ItemDefinitionVersion item = TicketWorkspace.publish(_containerDefinitionService, _systemSessionService, _userManagementService);
        final DependencyFilter filter = new DependencyFilter.Builder().build();
        // The second add runs on a separate thread so that it is not part of the transaction
        // opened below. That thread sets its own IMPORT context when its task is submitted.
        ExecutorService other = Executors.newSingleThreadExecutor();
        try
        {
            // The Future is returned out of both the transaction and the component context, so
            // second.get below waits only after the first ticket's transaction has ended.
            final Future<long[]> second = SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.IMPORT, () -> {
                // New items are built with the definition id, while add and getById take the
                // version id.
                AggregateDynamicItem first = new AggregateDynamicItem(item.getDefinition().getId());
                first.setDynamicFieldValue("title", "Printer");
                return TransactionCallbackUtils.executeInNewTransaction(() -> {
                    // This ticket stays uncommitted until the enclosing lambda returns the Future.
                    _dynamicItemService.add(item.getId(), first, filter);
                    Future<long[]> added = other.submit(() -> SessionContextExecutionCallbackUtils.executeWithComponentContext(
                            SystemComponent.IMPORT, () -> TicketWorkspace.addItems(_dynamicItemService, item, "Network")));
                    try
                    {
                        // A timeout after 5 seconds is the expected path. Any exception is
                        // swallowed so this transaction can still finish, but a failure of the
                        // second add is not lost: second.get rethrows it as an ExecutionException.
                        added.get(5, TimeUnit.SECONDS);
                    }
                    catch (TimeoutException | InterruptedException | ExecutionException notYet)
                    {
                        // the second ticket waits for this transaction to end; its outcome is read below
                    }
                    return added;
                });
            });
            // Waits up to a minute for the second add, which had one title ("Network"), so its
            // single id is at index 0.
            final long id = second.get(1, TimeUnit.MINUTES)[0];
            // Expecting Long 2 rather than 1 shows the two tickets did not get the same number.
            assertEquals(Long.valueOf(2), SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.IMPORT,
                    () -> TransactionCallbackUtils.executeInNewTransaction(
                            () -> _dynamicItemService.getById(item.getId(), id, filter).getDynamicFieldValue("itemNumber"))));
        }
        finally
        {
            // shutdownNow interrupts the helper thread if it is still blocked, for example after
            // an assertion failed.
            other.shutdownNow();
        }
    }

    /**
     * Two tickets added by an agent of a new workspace (its built-in Agent role, with the Agent template's permissions)
     * get the numbers 1 and 2 and his user as creator, and he finds them by number; a customer's "submitted by me"
     * (created by him) holds only the ticket he added himself.
     */
    @Test
    public void anAgentsTicketsAreNumberedAndACustomerSubmittedOnlyHisOwn()
    {
        // Passed to publish as an extra field; its value is later compared with the agent's user
        // id.
        FieldDefinitionVersion createdBy = TicketWorkspace.field("createdBy", FieldType.NUMBERFIELD);
        createdBy.updateValue(FieldConfigurationSettings.FIELD_ROLE, FieldRole.ATTRIBUTE_CREATED_BY);
        final ItemDefinitionVersion item = TicketWorkspace.publish(_containerDefinitionService, _systemSessionService, _userManagementService,
                createdBy);
        // The container definition's id is the workspace id that both profiles and both role
        // lookups are keyed by.
        long workspaceId = item.getContainerDefinitionVersion().getDefinition().getId();
        // The base-36 nanoTime suffix gives each run a new login, so repeated runs against the
        // same database do not clash; the customer's login and email reuse it.
        String login = "agent" + Long.toString(System.nanoTime(), 36);
        AgentProfile agentProfile = new AgentProfile();
        agentProfile.setDefinitionId(workspaceId);
        // The first AGENT-type role found for the workspace is used, so this depends on the list
        // order.
        agentProfile.setRole(_userManagementRoleService.findRolesByDefinitionIdAndType(workspaceId, UserType.AGENT).get(0));
        ApplicationUser agent = _userManagementService.addUser(new ApplicationUser(login, "Agent-pw1"), new AgentSystemProfile(login,
                LicenseType.FIXED), Collections.<WorkspaceProfile> singletonList(agentProfile));
        _systemSessionService.createUserSession(agent);
        // Added under the agent's session, which is why createdBy is expected to hold the agent's
        // id.
        final long[] ids = TicketWorkspace.addItems(_dynamicItemService, item, "Printer", "Network");
        final DependencyFilter filter = new DependencyFilter.Builder().build();
        for (int index = 0; index < ids.length; index++)
        {
            final long id = ids[index];
            AggregateDynamicItem ticket = TransactionCallbackUtils.executeInNewTransaction(() -> _dynamicItemService.getById(item.getId(), id, filter));
            // Numbers start at 1 in the new workspace and follow the add order: ids[0] gets 1 and
            // ids[1] gets 2.
            assertEquals(Long.valueOf(index + 1), ticket.getDynamicFieldValue("itemNumber"));
            assertEquals(agent.getId(), ticket.getDynamicFieldValue("createdBy"));
            // The lookup takes the number as a string, and titles are compared rather than ids.
            // For example, number "2" must find "Network".
            assertEquals(ticket.getDynamicFieldValue("title"), _commonSearchQuery.searchDynamicItemByItemNumber(item, String.valueOf(index + 1),
                    false, filter).getDynamicFieldValue("title"));
        }

        CustomerProfile customerProfile = new CustomerProfile();
        customerProfile.setDefinitionId(workspaceId);
        // Among the customer-type roles the one named "Customer" is chosen; if none exists, get()
        // throws and fails the test.
        customerProfile.setRole(_userManagementRoleService.findRolesByDefinitionIdAndType(workspaceId, UserType.CUSTOMER).stream()
                .filter(role -> "Customer".equals(role.getName())).findFirst().get());
        CustomerSystemProfile systemProfile = new CustomerSystemProfile();
        systemProfile.setRole(_userManagementRoleService.findSystemRoles().stream().filter(role -> role.getType() == UserType.CUSTOMER)
                .findFirst().get());
        systemProfile.setPrimaryEmail("customer" + login + "@example.com");
        // The agent session is dropped first, so the next item is created with the customer as its
        // user.
        SystemSessionContext.invalidateSession();
        _systemSessionService.createUserSession(_userManagementService.addUser(new ApplicationUser("customer" + login, "Customer-pw1"),
                systemProfile, Collections.<WorkspaceProfile> singletonList(customerProfile)));
        long own = TicketWorkspace.addItems(_dynamicItemService, item, "Mouse")[0];
        // Checked by the item's definition id. The expected list is true for the customer's own
        // "Mouse" ticket and false for both of the agent's tickets.
        assertEquals(Arrays.asList(true, false, false), LongStream.of(own, ids[0], ids[1]).mapToObj(id -> _businessPermissionsSearchQuery
                .isDynamicItemCreatedByTheUser(item.getDefinition().getId(), id)).collect(Collectors.toList()));
    }
}
