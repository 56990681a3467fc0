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
import com.lorlarix.footprints.infrastructure.utility.common.BootstrapUtils;
import com.lorlarix.footprints.infrastructure.utility.common.EncryptionUtils;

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
}
