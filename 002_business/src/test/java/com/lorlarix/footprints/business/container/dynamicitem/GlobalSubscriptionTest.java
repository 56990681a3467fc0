/*
 * Spring integration tests, run against the server context, that check who may subscribe to a
 * global ticket. Each test publishes a ticket definition carrying a field with the IS_GLOBAL role.
 * It creates one ticket and marks it global under the IMPORT component, then opens a user session
 * and calls subscribeToGlobal in a new transaction. The administrator's call must fail with
 * NOT_A_CUSTOMER_SUBSCRIBE_TO_GLOBAL somewhere in its cause chain. A freshly added customer's call
 * must leave exactly one item linked to the global ticket through the GLOBAL_LINK type. Each test
 * invalidates the session it opened in a finally block, whether the call passed or failed.
 */
package com.lorlarix.footprints.business.container.dynamicitem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lorlarix.footprints.business.container.TicketWorkspace;
import com.lorlarix.footprints.business.container.definition.DefaultContainerDefinitionService;
import com.lorlarix.footprints.business.container.definition.DefinitionServiceErrorCode;
import com.lorlarix.footprints.business.container.definition.DefinitionServiceException;
import com.lorlarix.footprints.core.dataaccess.TransactionCallbackUtils;
import com.lorlarix.footprints.core.definition.LinkTypeHelper;
import com.lorlarix.footprints.core.definition.LinkTypeNameEnum;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DependencyFilter;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.GlobalItemField;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.settings.FieldConfigurationSettings;
import com.lorlarix.footprints.core.domain.business.usermanagement.CustomerProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.CustomerSystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.UserType;
import com.lorlarix.footprints.core.domain.business.usermanagement.WorkspaceProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.core.usermanagement.role.UserManagementRoleService;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * Subscribing to a global ticket from the server's context: the subscription runs under the SYSTEM component on
 * behalf of the caller, whose type the validator checks; an agent (the administrator) is refused, as only customers
 * subscribe; a customer of the workspace subscribes.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:footprints-server.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class GlobalSubscriptionTest
{
    /**
     * Beans injected from the server context named in ContextConfiguration; both tests share them.
     */
    @Autowired
    private DefaultContainerDefinitionService _containerDefinitionService;

    @Autowired
    private DefaultContainerDynamicItemService _dynamicItemService;

    @Autowired
    private SystemSessionService _systemSessionService;

    @Autowired
    private UserManagementService _userManagementService;

    @Autowired
    private UserManagementRoleService _userManagementRoleService;

    @Autowired
    private LinkTypeHelper _linkTypeHelper;

    @Test
    public void anAgentIsRefusedTheSubscriptionToAGlobalTicket()
    {
        final ItemDefinitionVersion item = publishWithIsGlobal();
        final long outageId = globalOutage(item);
        // The session is opened only after globalOutage has returned, so creating the global
        // ticket runs under the IMPORT component and not as the administrator.
        _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
        try
        {
            // The subscription runs in its own transaction, so a refusal reaches the test as a
            // RuntimeException thrown out of executeInNewTransaction.
            TransactionCallbackUtils.executeInNewTransaction(() -> {
                _dynamicItemService.subscribeToGlobal(item.getId(), outageId, item.getId());
                return null;
            });
            // Reached only if the subscription returned normally, which for the administrator
            // counts as a failure.
            fail("only customers subscribe to a global ticket");
        }
        catch (RuntimeException refused)
        {
            // The caught exception may not itself be the DefinitionServiceException, so the cause
            // chain is searched. indexOfThrowable returns -1 when none is present, and get(-1)
            // then throws, which also fails the test.
            int index = ExceptionUtils.indexOfThrowable(refused, DefinitionServiceException.class);
            assertEquals(DefinitionServiceErrorCode.NOT_A_CUSTOMER_SUBSCRIBE_TO_GLOBAL,
                    ((DefinitionServiceException) ExceptionUtils.getThrowableList(refused).get(index)).getErrorCode());
        }
        finally
        {
            SystemSessionContext.invalidateSession();
        }
    }

    /**
     * A customer of the workspace (the built-in Customer role, which copies the Customer template's seeded permissions)
     * subscribes in his own session: he gets his copy of the global ticket, linked to it.
     */
    @Test
    public void aCustomerOfTheWorkspaceSubscribesToAGlobalTicket()
    {
        final ItemDefinitionVersion item = publishWithIsGlobal();
        final long outageId = globalOutage(item);
        // The workspace id is the container definition's id; it selects the workspace's roles and
        // is the definition the customer's workspace profile belongs to.
        long workspaceId = item.getContainerDefinitionVersion().getDefinition().getId();
        CustomerProfile workspaceProfile = new CustomerProfile();
        workspaceProfile.setDefinitionId(workspaceId);
        // Takes the role named "Customer" among the workspace's customer-type roles; get() throws
        // if there is none, failing the test before any user is added.
        workspaceProfile.setRole(_userManagementRoleService.findRolesByDefinitionIdAndType(workspaceId, UserType.CUSTOMER).stream()
                .filter(role -> "Customer".equals(role.getName())).findFirst().get());
        CustomerSystemProfile systemProfile = new CustomerSystemProfile();
        // The system profile takes the first system role whose type is CUSTOMER, so the new user
        // is a customer both system-wide and in the workspace.
        systemProfile.setRole(_userManagementRoleService.findSystemRoles().stream().filter(role -> role.getType() == UserType.CUSTOMER)
                .findFirst().get());
        // nanoTime in base 36 makes the login unique per run, so repeated runs never meet an
        // existing user; a nanoTime of 1296 gives "customer100".
        String login = "customer" + Long.toString(System.nanoTime(), 36);
        systemProfile.setPrimaryEmail(login + "@example.com");
        // addUser returns the new user, and the session is opened for that user at once, so the
        // subscription below runs as the customer.
        _systemSessionService.createUserSession(_userManagementService.addUser(new ApplicationUser(login, "Customer-pw1"), systemProfile,
                Collections.<WorkspaceProfile> singletonList(workspaceProfile)));
        try
        {
            TransactionCallbackUtils.executeInNewTransaction(() -> {
                _dynamicItemService.subscribeToGlobal(item.getId(), outageId, item.getId());
                return null;
            });
            // The copy is found as an item linked to the outage through the GLOBAL_LINK type.
            // Exactly one must exist, and its title must be "Outage", the title the global ticket
            // was created with.
            List<AggregateDynamicItem> copies = _dynamicItemService.findLinkedDynamicItemsByLinkTypeDefinitionId(
                    _linkTypeHelper.getID(LinkTypeNameEnum.GLOBAL_LINK), item.getId(), outageId, new DependencyFilter.Builder().build());
            assertEquals(1, copies.size());
            assertEquals("Outage", copies.get(0).getDynamicFieldValue("title"));
        }
        finally
        {
            SystemSessionContext.invalidateSession();
        }
    }

    /**
     * Builds a text field "isGlobal" whose field role is IS_GLOBAL and publishes a ticket
     * workspace that includes it; returns the published item definition version used by both
     * tests.
     */
    private ItemDefinitionVersion publishWithIsGlobal()
    {
        FieldDefinitionVersion global = TicketWorkspace.field("isGlobal", FieldType.TEXTFIELD);
        global.updateValue(FieldConfigurationSettings.FIELD_ROLE, FieldRole.IS_GLOBAL);
        return TicketWorkspace.publish(_containerDefinitionService, _systemSessionService, _userManagementService, global);
    }

    /** A ticket made global (as an import would), under the IMPORT component; returns its id. */
    private long globalOutage(final ItemDefinitionVersion item)
    {
        // One unfiltered dependency filter serves both the read and the update of the outage.
        final DependencyFilter all = new DependencyFilter.Builder().build();
        // The add, the re-read and the update all run inside the IMPORT component context, and the
        // read and the update each run in a new transaction of their own.
        return SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.IMPORT, () -> {
            // With a single title passed, the first id in the returned array is the new ticket's.
            long id = TicketWorkspace.addItems(_dynamicItemService, item, "Outage")[0];
            AggregateDynamicItem outage = TransactionCallbackUtils.executeInNewTransaction(() -> _dynamicItemService.getById(item.getId(), id, all));
            // Setting isGlobal to GLOBAL_VALUE on the re-read item is what makes the ticket
            // global, and the update that follows saves it.
            outage.setDynamicFieldValue("isGlobal", GlobalItemField.GLOBAL_VALUE);
            TransactionCallbackUtils.executeInNewTransaction(() -> _dynamicItemService.update(item.getId(), outage, all));
            return id;
        });
    }
}
