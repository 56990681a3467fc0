/*
 * Integration test, run against the server context, of
 * DefaultBusinessPermissionsSearchQuery.isDynamicItemAssignedToTheUser. It publishes a ticket
 * workspace with an assignment field "assignees" and adds two tickets as the administrator.
 * Through AssignmentDao it assigns the first ticket to the administrator and the second to a
 * different user id. It expects true for the first ticket and false for the second. Both answers
 * are compared as one list, so a failure shows both results.
 */
package com.lorlarix.footprints.business.container.search;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import com.lorlarix.footprints.business.container.TicketWorkspace;
import com.lorlarix.footprints.business.container.definition.DefaultContainerDefinitionService;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.core.dataaccess.dao.AssignmentDao;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;

/**
 * The "assigned to the user" check of the business permissions from the server's context: the assignment operation it
 * builds (Operation.buildAssignedUserOperation, the session's user with any team) finds the item assigned to the user
 * in the item's assignment field, and not the one assigned to someone else.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:footprints-server.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class ItemAssignedToTheUserTest
{
    @Autowired
    private DefaultContainerDefinitionService _definitionService;
    @Autowired
    private ContainerDynamicItemService _itemService;
    @Autowired
    private SystemSessionService _systemSessionService;
    @Autowired
    private UserManagementService _userManagementService;
    @Autowired
    private AssignmentDao _assignmentDao;
    @Autowired
    private DefaultBusinessPermissionsSearchQuery _permissionsSearchQuery;

    @Test
    public void theItemAssignedToTheSessionUserIsFound()
    {
        ItemDefinitionVersion ticket = TicketWorkspace.publish(_definitionService, _systemSessionService, _userManagementService,
                TicketWorkspace.field("assignees", FieldType.ASSIGNMENTFIELD));
        // The item definition id and the assignment field's definition id are what each Assignment
        // is stored under.
        long definitionId = ticket.getDefinition().getId();
        long fieldId = ticket.findFieldByInternalName("assignees").getDefinition().getId();
        long admin = _userManagementService.getUserByLogin("admin").getId();
        // The session must be open before the tickets are added and before the check, because the
        // check is made for the session's user.
        _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
        try
        {
            long[] ids = TicketWorkspace.addItems(_itemService, ticket, "Printer jam", "No network");
            // Assignments are written straight through the DAO rather than by updating the
            // tickets.
            _assignmentDao.add(new Assignment(definitionId, ids[0], admin, null, fieldId));
            // admin + 1 only has to differ from the administrator's id, so the second ticket is
            // assigned to someone other than the session user.
            _assignmentDao.add(new Assignment(definitionId, ids[1], admin + 1, null, fieldId));
            assertEquals(Arrays.asList(true, false), Arrays.asList(_permissionsSearchQuery.isDynamicItemAssignedToTheUser(definitionId, ids[0]),
                    _permissionsSearchQuery.isDynamicItemAssignedToTheUser(definitionId, ids[1])));
        }
        finally
        {
            // The administrator's session is invalidated even if adding the tickets or the
            // assertion fails.
            SystemSessionContext.invalidateSession();
        }
    }
}
