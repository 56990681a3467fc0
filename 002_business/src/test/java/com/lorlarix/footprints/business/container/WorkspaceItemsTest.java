package com.lorlarix.footprints.business.container;

import static org.junit.Assert.assertEquals;

import java.util.UUID;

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
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DependencyFilter;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.settings.FieldConfigurationSettings;
import com.lorlarix.footprints.core.domain.business.FieldType;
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
        _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
        String unique = Long.toString(System.nanoTime(), 36);
        final ContainerDefinitionVersion workspace = (ContainerDefinitionVersion) DefinitionType.CONTAINER.instantiate();
        workspace.getDefinition().setDefinitionSubtype(_containerDefinitionService.getDefinitionSubtypeByName("WORKSPACE"));
        name(workspace, "w" + unique, "Workspace " + unique);
        ItemDefinitionVersion ticket = (ItemDefinitionVersion) DefinitionType.ITEM.instantiate();
        ticket.getDefinition().setDefinitionSubtype(_containerDefinitionService.getDefinitionSubtypeByName("TICKET"));
        name(ticket, "t" + unique, "Ticket");
        ticket.addFieldDefinitionVersion(field("title", FieldType.TEXTFIELD));
        workspace.addItemDefinitionVersion(ticket);
        // As the designer's calls run: each in its own transaction, under the administrator's session.
        final long draftId = TransactionCallbackUtils.executeInNewTransaction(() -> _containerDefinitionService.add(workspace).getId());
        final ItemDefinitionVersion item = TransactionCallbackUtils.executeInNewTransaction(
                () -> _containerDefinitionService.publish(draftId, false).findItemDefinitionVersions().iterator().next());

        // The items as the import creates them: in the import component's context, each call in its own transaction.
        SystemSessionContext.invalidateSession();
        final DependencyFilter filter = new DependencyFilter.Builder().build();
        SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.IMPORT, () -> {
            long[] ids = new long[2];
            for (int index = 0; index < 2; index++)
            {
                AggregateDynamicItem dynamicItem = new AggregateDynamicItem(item.getDefinition().getId());
                dynamicItem.setDynamicFieldValue("title", "Printer " + index);
                ids[index] = TransactionCallbackUtils.executeInNewTransaction(() -> _dynamicItemService.add(item.getId(), dynamicItem, filter).getId());
            }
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

    private static void name(DefinitionVersion version, String internalName, String externalName)
    {
        version.setInternalName(internalName);
        version.setExternalName(externalName);
        version.setGuid(UUID.randomUUID().toString());
        version.setDefinitionGuid(UUID.randomUUID().toString());
        version.setDefinitionVersionStatus(DefinitionVersionStatus.DRAFT);
    }

    private static FieldDefinitionVersion field(String name, FieldType type)
    {
        FieldDefinitionVersion field = (FieldDefinitionVersion) DefinitionType.FIELD.instantiate();
        name(field, name, name);
        field.updateValue(FieldConfigurationSettings.FIELD_TYPE, type);
        field.updateValue(FieldConfigurationSettings.FIELD_DATA_TYPE, type.getDataType());
        field.updateValue(FieldConfigurationSettings.IS_JOURNALING_FIELD, false);
        return field;
    }
}
