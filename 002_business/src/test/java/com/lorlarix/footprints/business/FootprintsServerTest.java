package com.lorlarix.footprints.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.id.IdentifierGenerator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import com.lorlarix.footprints.business.notification.NotificationExternalParametersHelper;
import com.lorlarix.footprints.core.jobscheduling.JobSchedulingService;
import com.lorlarix.footprints.core.translation.TranslationService;
import com.lorlarix.footprints.infrastructure.utility.common.BootstrapUtils;
import com.lorlarix.footprints.infrastructure.utility.common.EncryptionUtils;
import com.lorlarix.footprints.tool.translation.TranslationTool;

/**
 * The server's context (the one context of the test run, as Spring caches it for every business test class; a
 * second context in the same JVM would meet the static holders of the first): the environment file, the two data
 * sources, and the business beans with the holder, the declared beans and the job initializers.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:" + FootprintsServer.CONTEXT_RESOURCE)
@TestPropertySource("classpath:footprints-environment.properties")
public class FootprintsServerTest
{
    @Autowired
    private ApplicationContext _context;

    @Test
    public void startsAgainstTheDatabaseOfTheEnvironmentFile() throws Exception
    {
        Properties environment = PropertiesLoaderUtils.loadAllProperties("footprints-environment.properties");
        assertEquals(environment.getProperty("DatabaseConnectionUrl"), BootstrapUtils.getDatabaseConnectionUrl());
        assertEquals(environment.getProperty("TenantId"), BootstrapUtils.getTenantId());
        assertEquals(environment.getProperty("SystemLocaleCode"), BootstrapUtils.getSystemLocaleCode());
        assertTrue(EncryptionUtils.isInitialized());

        JdbcTemplate user = new JdbcTemplate(_context.getBean("dataSource", DataSource.class));
        assertEquals(BootstrapUtils.getDatabaseUserName(), user.queryForObject("SELECT current_user", String.class));
        JdbcTemplate admin = new JdbcTemplate(_context.getBean("adminDataSource", DataSource.class));
        assertEquals(BootstrapUtils.getDatabaseAdminName(), admin.queryForObject("SELECT current_user", String.class));
    }

    @Test
    public void startsWithTheBusinessBeans()
    {
        assertEquals(_context, BusinessSpringContext.getApplicationContext());
        assertEquals("6", _context.getBean(NotificationExternalParametersHelper.class).getNotificationEmailSenderJobThreadPoolCapacity());
        IdentifierGenerator ticketKeyGenerator = _context.getBean("ticketKeyGenerator", IdentifierGenerator.class);
        assertNotEquals(ticketKeyGenerator.nextIdentifier().toString(), ticketKeyGenerator.nextIdentifier().toString());
        assertNotNull(_context.getBean(JobSchedulingService.class).getJobConfiguration("ImportErrorResultCleaningJob", "ImportErrorResultCleaningJob"));
    }

    /**
     * TranslationTool, run by its main on the server's database, starts no scheduler: the server's scheduler instance
     * keeps the RMI port it serves on (a second scheduler would find it taken and write its own port there).
     */
    @Test
    public void theTranslationToolLeavesTheServersJobsAlone() throws Exception
    {
        JobSchedulingService scheduling = _context.getBean(JobSchedulingService.class);
        Integer port = scheduling.getJobSchedulerInstance().getServicePort();
        Process tool = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "--add-opens", "java.base/java.lang=ALL-UNNAMED",
                "-cp", System.getProperty("java.class.path"), TranslationTool.class.getName(), "-createnewlanguage",
                "-newlanguagecode", "fr_FR", "-newlanguagename", "French (France)").redirectErrorStream(true).start();
        String output = new String(tool.getInputStream().readAllBytes());
        assertEquals(output, 0, tool.waitFor());
        assertEquals(port, scheduling.getJobSchedulerInstance().getServicePort());
        assertEquals("French (France)", _context.getBean(TranslationService.class).getResourceLocale("fr_FR").getName());
    }
}
