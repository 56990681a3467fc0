package com.lorlarix.footprints.business;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.support.ResourcePropertySource;

import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

/**
 * Starts the server: loads its Spring context with footprints-environment.properties in the Environment, and runs
 * until the process is stopped.
 */
public final class FootprintsServer
{
    public static final String ENVIRONMENT_RESOURCE = "classpath:footprints-environment.properties";

    public static final String CONTEXT_RESOURCE = "footprints-server.xml";

    private static final Log LOG = LogFactory.getLog();

    private FootprintsServer()
    {
    }

    public static void main(String[] args) throws IOException, SQLException, InterruptedException
    {
        ClassPathXmlApplicationContext context = createContext(CONTEXT_RESOURCE);
        context.registerShutdownHook();
        try (Connection connection = context.getBean("dataSource", DataSource.class).getConnection())
        {
            DatabaseMetaData metaData = connection.getMetaData();
            LOG.info("Server context is up, connected to {0} {1} at {2}", metaData.getDatabaseProductName(),
                     metaData.getDatabaseProductVersion(), metaData.getURL());
        }
        Thread.currentThread().join();
    }

    /**
     * Creates and refreshes a context of the given bean files, with the environment file as a property source.
     */
    public static ClassPathXmlApplicationContext createContext(String... configLocations) throws IOException
    {
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext();
        context.getEnvironment().getPropertySources().addFirst(new ResourcePropertySource(ENVIRONMENT_RESOURCE));
        context.setConfigLocations(configLocations);
        context.refresh();
        return context;
    }
}
