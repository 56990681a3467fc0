package com.lorlarix.footprints.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.jdbc.core.JdbcTemplate;

import com.lorlarix.footprints.infrastructure.InfrastructureSpringContext;
import com.lorlarix.footprints.infrastructure.utility.common.BootstrapUtils;
import com.lorlarix.footprints.infrastructure.utility.common.EncryptionUtils;

public class FootprintsServerTest
{
    @Test
    public void startsAgainstTheDatabaseOfTheEnvironmentFile() throws Exception
    {
        Properties environment = PropertiesLoaderUtils.loadAllProperties("footprints-environment.properties");
        try (ClassPathXmlApplicationContext context = InfrastructureSpringContext.createContext(FootprintsServer.CONTEXT_RESOURCE))
        {
            assertEquals(environment.getProperty("DatabaseConnectionUrl"), BootstrapUtils.getDatabaseConnectionUrl());
            assertEquals(environment.getProperty("TenantId"), BootstrapUtils.getTenantId());
            assertEquals(environment.getProperty("SystemLocaleCode"), BootstrapUtils.getSystemLocaleCode());
            assertTrue(EncryptionUtils.isInitialized());

            JdbcTemplate user = new JdbcTemplate(context.getBean("dataSource", DataSource.class));
            assertEquals(BootstrapUtils.getDatabaseUserName(), user.queryForObject("SELECT current_user", String.class));
            JdbcTemplate admin = new JdbcTemplate(context.getBean("adminDataSource", DataSource.class));
            assertEquals(BootstrapUtils.getDatabaseAdminName(), admin.queryForObject("SELECT current_user", String.class));
        }
    }
}
