/*
 * Publishes a ticket workspace, opens a user session for the "admin" login, adds one item titled
 * "Printer" and reads its title back. The check passes only if that session may set the title when
 * it creates the item. The after-test hook drops any session still open, so the next test starts
 * without one.
 */
package com.lorlarix.footprints.business.container;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import com.lorlarix.footprints.business.container.definition.DefaultContainerDefinitionService;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.core.dataaccess.TransactionCallbackUtils;
import com.lorlarix.footprints.core.domain.DependencyFilter;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;

/**
 * The administrator, Workspace Administrator of a freshly published workspace (its role copied from the role template with the
 * template's field permissions), creates an item there in his own user session: every field is his to edit.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:footprints-server.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class WorkspaceFieldPermissionsTest
{
    @Autowired
    private DefaultContainerDefinitionService _containerDefinitionService;

    @Autowired
    private ContainerDynamicItemService _dynamicItemService;

    @Autowired
    private SystemSessionService _systemSessionService;

    @Autowired
    private UserManagementService _userManagementService;

    /**
     * Runs after each test; the guard skips invalidation when the test ended without a valid
     * session, for example when publishing failed before one was opened.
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
    public void theAdministratorCreatesAnItemInANewWorkspace()
    {
        // Publishing happens before the admin session exists; the returned version supplies the
        // ids used both to add the item and to look it up.
        final ItemDefinitionVersion item = TicketWorkspace.publish(_containerDefinitionService, _systemSessionService, _userManagementService);

        _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
        // One title is passed, so the first id in the returned array is this item's.
        final long id = TicketWorkspace.addItems(_dynamicItemService, item, "Printer")[0];
        // Read in a new transaction with a default, empty dependency filter; only the "title"
        // field value is compared.
        assertEquals("Printer", TransactionCallbackUtils.executeInNewTransaction(
                () -> _dynamicItemService.getById(item.getId(), id, new DependencyFilter.Builder().build()).getDynamicFieldValue("title")));
    }
}
