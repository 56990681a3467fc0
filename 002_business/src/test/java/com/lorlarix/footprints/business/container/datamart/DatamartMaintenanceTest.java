package com.lorlarix.footprints.business.container.datamart;

import static org.junit.Assert.assertEquals;

import javax.sql.DataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import com.lorlarix.footprints.business.container.TicketWorkspace;
import com.lorlarix.footprints.business.container.definition.DefaultContainerDefinitionService;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.core.dataaccess.DataAccessService;
import com.lorlarix.footprints.core.dataaccess.TransactionCallbackUtils;
import com.lorlarix.footprints.core.dataaccess.dao.DatamartMaintenanceHistoryDao;
import com.lorlarix.footprints.core.dataaccess.dao.DatamartMaintenanceQueueDao;
import com.lorlarix.footprints.core.domain.business.DatamartMaintenanceRequest;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;

/**
 * Datamart maintenance from the server's context: publishing a workspace queues a full load with schedule rebuild of
 * its ticket item; the maintenance job runs the item-level script (the item's datamart table and procedures), reloads
 * the reporting schedules (the periods of the built-in work week) and runs the item's full load, which copies its items
 * into the datamart and is recorded as completed; the item's status lifecycle counts as changed until that load, and unchanged after it.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:footprints-server.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class DatamartMaintenanceTest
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
    private DatamartMaintenanceHistoryDao _historyDao;
    @Autowired
    private DatamartMaintenanceQueueDao _queueDao;
    @Autowired
    private DataAccessService _dataAccessService;
    @Autowired
    @Qualifier("dataSource")
    private DataSource _dataSource;

    @Test
    public void theFullLoadOfAPublishedTicketItemCopiesItsItems() throws Exception
    {
        // The full loads that the workspaces published by earlier tests left waiting would come first (one a minute).
        for (DatamartMaintenanceRequest pending : _queueDao.findByRequestState(0))
        {
            TransactionCallbackUtils.executeInNewTransaction(() -> {
                _queueDao.remove(pending);
                return null;
            });
        }
        ItemDefinitionVersion ticket = TicketWorkspace.publish(_definitionService, _systemSessionService, _userManagementService);
        _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
        try
        {
            TicketWorkspace.addItems(_itemService, ticket, "Printer jam", "No network");
        }
        finally
        {
            SystemSessionContext.invalidateSession();
        }

        long definitionId = ticket.getDefinition().getId();
        JdbcTemplate jdbc = new JdbcTemplate(_dataSource);
        // the item's datamart was never fully loaded: its status lifecycle counts as changed
        assertEquals(Integer.valueOf(1), jdbc.queryForObject("SELECT " + _dataAccessService.getDefaultSchemaName()
                + ".data_mart_status_chg(?)", Integer.class, (int) definitionId));
        for (int i = 0; i < 480 && _historyDao.getLastByItemDefinitionIdAndRequestTypeAndResult(definitionId, 3, 3) == null; i++)
        {
            Thread.sleep(500);
        }
        assertEquals(Integer.valueOf(2), jdbc.queryForObject("SELECT count(*) FROM " + ticket.getSchemaName() + "."
                + ticket.getName() + "_actvty WHERE soft_delete_id = 0", Integer.class));
        // the schedule rebuild loaded the built-in work week (the reporting schedule 1): 09:00-17:00, Monday to Friday
        assertEquals("1 09:00-17:00,2 09:00-17:00,3 09:00-17:00,4 09:00-17:00,5 09:00-17:00", jdbc.queryForObject("SELECT string_agg(DISTINCT "
                + "extract(isodow FROM begin_date) || to_char(begin_date, ' HH24:MI-') || to_char(end_date, 'HH24:MI'), ',') FROM "
                + _dataAccessService.getDefaultSchemaName() + ".schd_actual_period WHERE schd_id = 1", String.class));
        // nothing published since that load: a plain full load would be skipped (result 5)
        assertEquals(Integer.valueOf(0), jdbc.queryForObject("SELECT " + ticket.getSchemaName() + "." + ticket.getName()
                + "_Status_Chg()", Integer.class));
    }
}
