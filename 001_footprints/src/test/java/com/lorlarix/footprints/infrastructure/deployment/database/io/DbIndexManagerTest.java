package com.lorlarix.footprints.infrastructure.deployment.database.io;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.Test;

/**
 * DbIndexManager reads the indexes of PostgreSQL tables.
 */
public class DbIndexManagerTest {

    private static final String PG_URL = "jdbc:postgresql://localhost:5432/footprints";
    private static final String ADMIN = "footprints_admin";

    /**
     * A driver may name the primary key apart from its index, as Oracle does for a key kept in an index of
     * another name; here PostgreSQL's key is reported under such a name.
     */
    @Test
    public void readsTheIndexesOfATableWhoseKeyIsNamedApartFromItsIndex() throws Exception {
        try (Connection conn = DriverManager.getConnection(PG_URL, ADMIN, ADMIN); Statement stmt = conn.createStatement()) {
            stmt.execute("CREATE TEMPORARY TABLE t (id integer PRIMARY KEY)");
            DatabaseMetaData metaData = conn.getMetaData();
            DatabaseMetaData keyNamedApart = (DatabaseMetaData) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {DatabaseMetaData.class}, (proxy, method, args) -> method.getName().equals("getPrimaryKeys")
                    ? stmt.executeQuery("SELECT 'SYS_C0012' AS pk_name") : method.invoke(metaData, args));
            Connection connection = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Connection.class},
                (proxy, method, args) -> method.getName().equals("getMetaData") ? keyNamedApart : method.invoke(conn, args));

            new DbIndexManager(connection, "t");
        }
    }
}
