package com.lorlarix.footprints.business.container.dynamicitem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lorlarix.footprints.business.container.TicketWorkspace;
import com.lorlarix.footprints.business.container.definition.DefaultContainerDefinitionService;
import com.lorlarix.footprints.business.container.definition.DefinitionServiceErrorCode;
import com.lorlarix.footprints.business.container.definition.DefinitionServiceException;
import com.lorlarix.footprints.core.dataaccess.TransactionCallbackUtils;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DependencyFilter;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.GlobalItemField;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.settings.FieldConfigurationSettings;
import com.lorlarix.footprints.core.systemsession.SessionContextExecutionCallbackUtils;
import com.lorlarix.footprints.core.systemsession.SystemComponent;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;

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
 * subscribe.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:footprints-server.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class GlobalSubscriptionTest
{
    @Autowired
    private DefaultContainerDefinitionService _containerDefinitionService;

    @Autowired
    private DefaultContainerDynamicItemService _dynamicItemService;

    @Autowired
    private SystemSessionService _systemSessionService;

    @Autowired
    private UserManagementService _userManagementService;

    @Test
    public void anAgentIsRefusedTheSubscriptionToAGlobalTicket()
    {
        FieldDefinitionVersion global = TicketWorkspace.field("isGlobal", FieldType.TEXTFIELD);
        global.updateValue(FieldConfigurationSettings.FIELD_ROLE, FieldRole.IS_GLOBAL);
        final ItemDefinitionVersion item = TicketWorkspace.publish(_containerDefinitionService, _systemSessionService, _userManagementService, global);
        final DependencyFilter all = new DependencyFilter.Builder().build();
        final long outageId = SessionContextExecutionCallbackUtils.executeWithComponentContext(SystemComponent.IMPORT, () -> {
            long id = TicketWorkspace.addItems(_dynamicItemService, item, "Outage")[0];
            AggregateDynamicItem outage = TransactionCallbackUtils.executeInNewTransaction(() -> _dynamicItemService.getById(item.getId(), id, all));
            outage.setDynamicFieldValue("isGlobal", GlobalItemField.GLOBAL_VALUE);
            TransactionCallbackUtils.executeInNewTransaction(() -> _dynamicItemService.update(item.getId(), outage, all));
            return id;
        });
        _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
        try
        {
            TransactionCallbackUtils.executeInNewTransaction(() -> {
                _dynamicItemService.subscribeToGlobal(item.getId(), outageId, item.getId());
                return null;
            });
            fail("only customers subscribe to a global ticket");
        }
        catch (RuntimeException refused)
        {
            int index = ExceptionUtils.indexOfThrowable(refused, DefinitionServiceException.class);
            assertEquals(DefinitionServiceErrorCode.NOT_A_CUSTOMER_SUBSCRIBE_TO_GLOBAL,
                    ((DefinitionServiceException) ExceptionUtils.getThrowableList(refused).get(index)).getErrorCode());
        }
        finally
        {
            SystemSessionContext.invalidateSession();
        }
    }
}
