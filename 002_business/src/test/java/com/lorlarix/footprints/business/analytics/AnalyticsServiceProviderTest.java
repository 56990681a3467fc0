/*
 * Checks that the analytics service beans injected from the Spring context are the very instances
 * that the ServiceProvider singleton hands out, and then uses the provider to query the report
 * catalogue. Catalogue calls run under an admin session and inside a TransactionTemplate.
 * managerOf turns a seeded report type id into the simple class name of the report manager chosen
 * for it. The @After method drops any session left open, so the next test class starts without
 * one.
 */
package com.lorlarix.footprints.business.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

import com.lorlarix.footprints.analytics.AnalyticsDataAccessService;
import com.lorlarix.footprints.analytics.AnalyticsDatamartService;
import com.lorlarix.footprints.analytics.AnalyticsReportsManagementService;
import com.lorlarix.footprints.analytics.AnalyticsSystemConfigurationService;
import com.lorlarix.footprints.analytics.AnalyticsSystemDefinitionService;
import com.lorlarix.footprints.analytics.AnalyticsUserPreferencesService;
import com.lorlarix.footprints.analytics.provider.ServiceProvider;
import com.lorlarix.footprints.business.analytics.impl.helper.AnalyticsServicesHelper;
import com.lorlarix.footprints.business.analytics.reports.BaseReportManager;
import com.lorlarix.footprints.business.analytics.transformer.AnalyticsDefinitionTransformer;
import com.lorlarix.footprints.core.domain.business.analytics.ReportTypeDefinitionVersion;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.core.systemsession.SystemSessionContext;
import com.lorlarix.footprints.core.systemsession.SystemSessionService;

/**
 * The analytics SPI beans register with ServiceProvider as the context starts, and the report catalogue
 * answers through it: each seeded report type names the report manager that serves it.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:footprints-server.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class AnalyticsServiceProviderTest {

    /**
     * Each of the six analytics services is injected so that assertSame can compare it with what
     * the provider returns; an equal but different object would fail the test.
     */
    @Autowired
    private AnalyticsDataAccessService _dataAccess;
    @Autowired
    private AnalyticsDatamartService _datamart;
    @Autowired
    private AnalyticsReportsManagementService _reportsManagement;
    @Autowired
    private AnalyticsSystemConfigurationService _systemConfiguration;
    @Autowired
    private AnalyticsSystemDefinitionService _systemDefinition;
    @Autowired
    private AnalyticsUserPreferencesService _userPreferences;
    /**
     * The session and user services open the admin session that the catalogue calls are checked
     * under.
     */
    @Autowired
    private SystemSessionService _systemSessionService;
    @Autowired
    private UserManagementService _userManagementService;
    /**
     * Used only to build the TransactionTemplates that wrap the catalogue calls.
     */
    @Autowired
    private PlatformTransactionManager _transactionManager;
    /**
     * Reads report type definitions from the definition cache for managerOf.
     */
    @Autowired
    private AnalyticsServicesHelper _servicesHelper;

    @After
    public void endSession() {
        // The session is invalidated only when one is valid, so a test that failed before
        // createUserSession leaves nothing to undo.
        if (SystemSessionContext.hasValidSession()) {
            SystemSessionContext.invalidateSession();
        }
    }

    @Test
    public void theProviderHoldsTheContextsBeansAndTheCatalogueNamesEachReportManager() {
        // The provider is a process-wide instance, filled as the context started, so no test setup
        // is needed before reading from it.
        ServiceProvider provider = ServiceProvider.getInstance();
        assertSame(_dataAccess, provider.getDataAccess());
        assertSame(_datamart, provider.getDatamartService());
        assertSame(_reportsManagement, provider.getReportsManagement());
        assertSame(_systemConfiguration, provider.getSystemConfiguration());
        assertSame(_systemDefinition, provider.getSystemDefinition());
        assertSame(_userPreferences, provider.getUserPreferences());

        // The session is opened before any catalogue call because those calls run the report
        // permission checks against the current user.
        _systemSessionService.createUserSession(_userManagementService.getUserByLogin("admin"));
        // As the report engine's plug-in calls run: inside a transaction, under the user's session (the system
        // administrator passes the report permission checks); a type is found by its analytics name.
        assertEquals("6 31007", new TransactionTemplate(_transactionManager).execute(status ->
                provider.getReportsManagement().getReportGroups().size() + " " + provider.getReportsManagement().getReportTypeByName("Activity").getId()));
        // The manager that getData picks for a seeded type (activity, watchlist): the class its JavaClass property names.
        assertEquals("ActivityReportManager WatchListReportManager", new TransactionTemplate(_transactionManager).execute(status ->
                managerOf(31007L) + " " + managerOf(31015L)));
    }

    private String managerOf(long reportTypeId) {
        // The cache returns a general definition version, and the cast expects the id to name a
        // report type; 31007 and 31015 are the seeded activity and watchlist types.
        ReportTypeDefinitionVersion type = (ReportTypeDefinitionVersion) _servicesHelper.getActiveDefinitionVersionByDefinitionIdFromCache(reportTypeId);
        // The transformer turns the definition version into the report type model, and
        // getReportManager picks the manager class; only its simple name is compared, so the
        // package can change without breaking the test.
        return BaseReportManager.getReportManager(new AnalyticsDefinitionTransformer().toReportType(type)).getClass().getSimpleName();
    }
}
