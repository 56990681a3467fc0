package com.lorlarix.footprints.business.importing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import com.lorlarix.footprints.core.dataaccess.dao.ImportErrorResultDao;
import com.lorlarix.footprints.core.dataaccess.dao.ImportExecutionRecordDao;
import com.lorlarix.footprints.core.dataaccess.dao.ImportOperationDao;
import com.lorlarix.footprints.core.dataaccess.dao.RoleDao;
import com.lorlarix.footprints.core.domain.core.ImportStatus;
import com.lorlarix.footprints.core.domain.core.ImportUserOperation;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;

/**
 * A user import of customers (system-level Customer role) from a CSV file, scheduled to run at once through the
 * importing service as the administrator: the scheduler runs importUserJob, which stages the file, reads it back
 * through the field mapping and processes each row; with no licence each new user is refused and reported.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:footprints-server.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class UserCsvImportTest
{
    @Autowired
    private DefaultImportingService _importingService;
    @Autowired
    private ImportOperationDao _importOperationDao;
    @Autowired
    private ImportExecutionRecordDao _importExecutionRecordDao;
    @Autowired
    private ImportErrorResultDao _importErrorResultDao;
    @Autowired
    private RoleDao _roleDao;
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
    public void refusesEachNewUserForWantOfALicence() throws Exception
    {
        String unique = Long.toString(System.nanoTime(), 36);
        File csv = ImportRun.csv("login,name,email,password", "a" + unique + ",Ann " + unique + ",a" + unique + "@example.com,Secret1!",
                "b" + unique + ",Bob " + unique + ",b" + unique + "@example.com,Secret1!");
        ImportUserOperation operation = new ImportUserOperation();
        operation.setSystemLevelRole(_roleDao.findById(20002L));

        _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
        long importId = _importingService.scheduleImport(ImportRun.fromCsv(operation, csv),
                ImportRun.mapping(null, "User Name", "0", "Name", "1", "Email", "2", "Password", "3"), null, null).getImportId();

        // Without a licence every user row is refused (Not enough CMDB licenses) and reported on its line.
        assertEquals(ImportStatus.COMPLETED_WITH_ERRORS, ImportRun.waitForTheEnd(_importOperationDao, importId).getImportStatus());
        String refused = ImportingServiceErrorCode.NOT_ENOUGH_CMDB_LICENSES.getCode();
        assertEquals("0/0/2 2:" + refused + " 3:" + refused, ImportRun.outcome(_importExecutionRecordDao, _importErrorResultDao, importId));
        assertFalse(_userManagementService.doesLoginExist("a" + unique));
    }
}
