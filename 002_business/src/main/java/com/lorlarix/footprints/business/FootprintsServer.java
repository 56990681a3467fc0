/*
 * Builds the context and borrows one connection from the dataSource bean to log the database
 * product, version and URL. It returns that connection, then parks the main thread.
 */
package com.lorlarix.footprints.business;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.lorlarix.footprints.infrastructure.InfrastructureSpringContext;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

/**
 * Starts the server: loads its Spring context with footprints-environment.properties in the Environment, and runs
 * until the process is stopped.
 */
public final class FootprintsServer
{
    public static final String CONTEXT_RESOURCE = "footprints-server.xml";

    private static final Log LOG = LogFactory.getLog();

    private FootprintsServer()
    {
    }

    public static void main(String[] args) throws IOException, SQLException, InterruptedException
    {
        ClassPathXmlApplicationContext context = InfrastructureSpringContext.createContext(CONTEXT_RESOURCE);
        // Registered before the database check, so the context is closed when the JVM shuts down,
        // including after a failed connection.
        context.registerShutdownHook();
        // Try-with-resources returns the connection once it is logged; if connecting fails, main
        // ends with SQLException.
        try (Connection connection = context.getBean("dataSource", DataSource.class).getConnection())
        {
            DatabaseMetaData metaData = connection.getMetaData();
            LOG.info("Server context is up, connected to {0} {1} at {2}", metaData.getDatabaseProductName(),
                     metaData.getDatabaseProductVersion(), metaData.getURL());
        }
        // A thread joining itself never returns, so main blocks until the process is stopped while
        // the context keeps running.
        Thread.currentThread().join();
    }
}
