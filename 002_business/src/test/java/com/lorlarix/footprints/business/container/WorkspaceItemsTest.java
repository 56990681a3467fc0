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
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;

/**
 * A workspace with an item definition, designed and published through the container definition service, and two
 * items created and read back through the business item service.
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
        final ItemDefinitionVersion item = TicketWorkspace.publish(_containerDefinitionService, _systemSessionService, _userManagementService);

        // The items as the import creates them: in the import component's context, each call in its own transaction.
        final DependencyFilter filter = new DependencyFilter.Builder().build();
        SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.IMPORT, () -> {
            long[] ids = TicketWorkspace.addItems(_dynamicItemService, item, "Printer 0", "Printer 1");
            for (int index = 0; index < 2; index++)
            {
                final long id = ids[index];
                assertEquals("Printer " + index, TransactionCallbackUtils.executeInNewTransaction(
                        () -> _dynamicItemService.getById(item.getId(), id, filter).getDynamicFieldValue("title")));
            }
            assertEquals(2, (int) TransactionCallbackUtils.executeInNewTransaction(() -> _dynamicItemService.countAll(item.getId())));
            return null;
        });
    }
}
