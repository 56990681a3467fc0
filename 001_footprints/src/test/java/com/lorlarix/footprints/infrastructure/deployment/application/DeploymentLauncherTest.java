/*
 * Integration tests that run DeploymentLauncher.main on a properties or XML configuration against
 * PostgreSQL on localhost:5432 and, when reachable, MariaDB on localhost:3306. exportSource builds
 * the source tenant t1 with fixed rows and exports it into a temporary backup folder. Each test
 * then launches the launcher again on that backup and checks the target tables with query, which
 * prints rows as pipe-joined text. pgConfig builds the shared PostgreSQL settings, launch writes
 * them to a temporary file for the launcher, and createPostgresDatabase drops and rebuilds a
 * database with the tenant's two schemas.
 */
package com.lorlarix.footprints.infrastructure.deployment.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the sample flows of src/test/resources/deployment through DeploymentLauncher: a tenant's
 * PostgreSQL data is exported to binary files and moved into another PostgreSQL database, into
 * MariaDB, or restored into its own database.
 */
public class DeploymentLauncherTest {

    private static final String PG_URL = "jdbc:postgresql://localhost:5432/";
    private static final String ADMIN = "footprints_admin";
    /**
     * Path of the Connector/J jar in the local Maven repository; the MariaDB test is skipped when
     * the file is not there.
     */
    private static final String MYSQL_CONNECTOR = System.getProperty("user.home")
            + "/.m2/repository/com/mysql/mysql-connector-j/8.0.33/mysql-connector-j-8.0.33.jar";

    /**
     * Table DDL with %1$s standing for the tenant, so t1 yields schemas t1_system and t1_data and
     * the foreign key t1_child_parent_fk; parent has one column of each type the tests compare.
     */
    private static final String TABLES = "CREATE TABLE %1$s_system.parent (id integer PRIMARY KEY, name varchar(50), amount numeric(12,3),"
            + " payload bytea, created timestamp, flag boolean, big bigint, day date);"
            + "CREATE TABLE %1$s_system.child (id integer PRIMARY KEY,"
            + " parent_id integer CONSTRAINT %1$s_child_parent_fk REFERENCES %1$s_system.parent (id));"
            + "CREATE TABLE %1$s_system.id_generator (db_table_name varchar(100) PRIMARY KEY, next_id bigint);"
            + "CREATE TABLE %1$s_data.items (id integer PRIMARY KEY, label text);";

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void movesTenantBetweenPostgresDatabases() throws Exception {
        File backup = exportSource();
        createPostgresDatabase("infra_move_dst", "t2");
        // A row the source does not have: the later check of exactly two parent rows shows the
        // import replaces the destination's data rather than adding to it.
        pgUpdate("infra_move_dst", "INSERT INTO t2_system.parent (id, name) VALUES (99, 'stale')");

        launch(pgConfig("infra_move_dst", "t2", backup, "import-flow.xml"));

        assertParentRows(pgQuery("infra_move_dst", "SELECT " + PARENT_COLUMNS + " FROM t2_system.parent ORDER BY id"));
        assertEquals("[10|1, 11|2]", pgQuery("infra_move_dst", "SELECT id, parent_id FROM t2_system.child ORDER BY id").toString());
        // The id_generator row keeps its next_id, but its table name now names the destination
        // tenant, t2_data.items instead of t1_data.items.
        assertEquals("[t2_data.items|1203]", pgQuery("infra_move_dst", "SELECT * FROM t2_system.id_generator").toString());
        // All 1202 generated items arrive; count(label) is 1201 because item 2 was exported with a
        // null label.
        assertEquals("[1202|1201|label 1202]", pgQuery("infra_move_dst",
                "SELECT count(*), count(label), max(CASE WHEN id = 1202 THEN label END) FROM t2_data.items").toString());
        // the foreign key dropped for the load is back
        assertEquals("[1]", pgQuery("infra_move_dst", "SELECT count(*) FROM information_schema.table_constraints"
                + " WHERE constraint_name = 't2_child_parent_fk' AND constraint_type = 'FOREIGN KEY'").toString());
    }

    @Test
    public void restoresBackupIntoSameDatabase() throws Exception {
        File backup = exportSource();
        // Removes both children and parent 1 and renames the rest, so the assertions show that the
        // restore brings back the exported state.
        pgUpdate("infra_move_src", "DELETE FROM t1_system.child; DELETE FROM t1_system.parent WHERE id = 1;"
                + " UPDATE t1_system.parent SET name = 'changed'");

        launch(pgConfig("infra_move_src", "t1", backup, "restore-flow.xml"));

        assertParentRows(pgQuery("infra_move_src", "SELECT " + PARENT_COLUMNS + " FROM t1_system.parent ORDER BY id"));
        assertEquals("[10|1, 11|2]", pgQuery("infra_move_src", "SELECT id, parent_id FROM t1_system.child ORDER BY id").toString());
    }

    /**
     * An XML configuration with version_update_file runs the packs from the installed version
     * (deployment_path/version.xml) to the head once.
     */
    @Test
    public void upgradesToHeadVersionOnce() throws Exception {
        File backup = exportSource();
        File app = _folder.newFolder("app");
        File config = _folder.newFile("config.xml");
        Properties values = pgConfig("infra_move_src", "t1", backup, "export-flow.xml");
        // Without backup_restore_flow_file the launcher is given version_update_file instead, with
        // deployment_path as the folder holding version.xml.
        values.remove("backup_restore_flow_file");
        values.setProperty("version_update_file", flowFile("versions.xml"));
        values.setProperty("deployment_path", app.getAbsolutePath());
        // Each property becomes a param element, keyed by its name, under the
        // DeploymentConfiguration root.
        StringBuilder xml = new StringBuilder("<DeploymentConfiguration>");
        for (String key : values.stringPropertyNames()) {
            xml.append("<param key=\"").append(key).append("\">").append(values.getProperty(key)).append("</param>");
        }
        Files.write(config.toPath(), xml.append("</DeploymentConfiguration>").toString().getBytes(StandardCharsets.UTF_8));
        File tableList = new File(backup, "dbbackup/infra_move_src/all-tables-list");
        // The list written by exportSource is removed so the file's state after each launch shows
        // what that launch did: the first launch must write it again, the second must not.
        tableList.delete();

        DeploymentLauncher.main(new String[] {config.getAbsolutePath()});
        assertTrue(tableList.delete());
        DeploymentLauncher.main(new String[] {config.getAbsolutePath()});

        assertFalse(tableList.exists());
        // After the second launch, version.xml in deployment_path records version 1.0 as current.
        assertTrue(new String(Files.readAllBytes(new File(app, "version.xml").toPath()), StandardCharsets.UTF_8)
                .contains("current-version=\"1.0\""));
    }

    /**
     * PostgreSQL to MariaDB, then back from MariaDB into another PostgreSQL tenant.
     */
    @Test
    public void movesTenantFromPostgresToMariaDbAndBack() throws Exception {
        // Skips the test, rather than failing it, when no connector jar is available.
        Assume.assumeTrue("MySQL Connector/J jar not found", new File(MYSQL_CONNECTOR).isFile());
        try (Connection conn = mysqlConnection()) {
            try (Statement stmt = conn.createStatement()) {
                // On MariaDB each tenant schema is a database of its own, t2 and t2_data, rebuilt
                // from scratch with tables matching TABLES.
                for (String sql : new String[] {"DROP DATABASE IF EXISTS t2", "DROP DATABASE IF EXISTS t2_data", "CREATE DATABASE t2",
                    "CREATE DATABASE t2_data",
                    "CREATE TABLE t2.parent (id int PRIMARY KEY, name varchar(50), amount decimal(12,3), payload blob, created datetime,"
                        + " flag boolean, big bigint, day date)",
                    "CREATE TABLE t2.child (id int PRIMARY KEY, parent_id int, CONSTRAINT t2_child_parent_fk FOREIGN KEY (parent_id)"
                        + " REFERENCES t2.parent (id))",
                    "CREATE TABLE t2.id_generator (db_table_name varchar(100) PRIMARY KEY, next_id bigint)",
                    "CREATE TABLE t2_data.items (id int PRIMARY KEY, label text)"}) {
                    stmt.execute(sql);
                }
            }
        }
        catch (SQLException ex) {
            // An unreachable server also skips the test; mysqlConnection wraps jar and driver
            // loading errors in SQLException, so they end up here too.
            Assume.assumeNoException("MariaDB is not reachable on localhost:3306", ex);
        }
        File backup = exportSource();
        Properties config = new Properties();
        config.setProperty("dbms_type", "mysql");
        config.setProperty("dbms_host", "localhost");
        config.setProperty("dbms_port", "3306");
        // No database_schema_name is set for mysql; nullCatalogMeansCurrent is passed through as a
        // Connector/J connection parameter.
        config.setProperty("dbms_connection_params", "nullCatalogMeansCurrent=true");
        config.setProperty("database_name", "t2");
        config.setProperty("tenant", "t2");
        config.setProperty("mysql_connector_path", MYSQL_CONNECTOR);
        config.setProperty("application_admin_username", ADMIN);
        config.setProperty("application_admin_password", ADMIN);
        config.setProperty("backup_root", backup.getAbsolutePath());
        config.setProperty("backup_restore_flow_file", flowFile("import-flow.xml"));

        launch(config);

        try (Connection conn = mysqlConnection()) {
            assertParentRows(query(conn, "SELECT " + PARENT_COLUMNS + " FROM t2.parent ORDER BY id"));
            assertEquals("[10|1, 11|2]", query(conn, "SELECT id, parent_id FROM t2.child ORDER BY id").toString());
            assertEquals("[t2_data.items|1203]", query(conn, "SELECT * FROM t2.id_generator").toString());
            assertEquals("[1202|1201|label 1202]", query(conn,
                    "SELECT count(*), count(label), max(CASE WHEN id = 1202 THEN label END) FROM t2_data.items").toString());
        }

        // Second leg: export t2 from MariaDB into a fresh backup folder, then import that backup
        // into a new PostgreSQL tenant t3.
        File mysqlBackup = _folder.newFolder("mysql-backup");
        new File(mysqlBackup, "dbbackup").mkdir();
        config.setProperty("backup_root", mysqlBackup.getAbsolutePath());
        config.setProperty("backup_restore_flow_file", flowFile("export-flow.xml"));
        launch(config);
        createPostgresDatabase("infra_move_dst", "t3");

        launch(pgConfig("infra_move_dst", "t3", mysqlBackup, "import-flow.xml"));

        assertParentRows(pgQuery("infra_move_dst", "SELECT " + PARENT_COLUMNS + " FROM t3_system.parent ORDER BY id"));
        assertEquals("[t3_data.items|1203]", pgQuery("infra_move_dst", "SELECT * FROM t3_system.id_generator").toString());
        assertEquals("[1202|1201|label 1202]", pgQuery("infra_move_dst",
                "SELECT count(*), count(label), max(CASE WHEN id = 1202 THEN label END) FROM t3_data.items").toString());
    }

    /**
     * created and day are cast to text so PostgreSQL and MariaDB rows print alike, as yyyy-MM-dd
     * HH:mm:ss and yyyy-MM-dd.
     */
    private static final String PARENT_COLUMNS = "id, name, amount, payload, CAST(created AS CHAR(19)), flag, big, CAST(day AS CHAR(10))";

    private static void assertParentRows(List<String> rows) {
        assertEquals(2, rows.size());
        // The bytea literal \x00ff10 prints as [0, -1, 16] because Java bytes are signed, and
        // amount keeps its three decimals from numeric(12,3).
        assertEquals("1|first|12345.678|[0, -1, 16]|2024-05-06 07:08:09|true|9000000000|2024-05-06", rows.get(0));
        // Row 2 holds null in every column but id, and query prints each null as the text null.
        assertEquals("2|null|null|null|null|null|null|null", rows.get(1));
    }

    /**
     * Creates infra_move_src with tenant t1 and runs the export flow on it into a new backup folder.
     */
    private File exportSource() throws Exception {
        createPostgresDatabase("infra_move_src", "t1");
        // Row 1 fills every parent column and row 2 only the key; generate_series adds 1202 items,
        // item 2 with a null label, and id_generator points at t1_data.items with 1203.
        pgUpdate("infra_move_src", "INSERT INTO t1_system.parent VALUES (1, 'first', 12345.678, '\\x00ff10', '2024-05-06 07:08:09', true,"
                + " 9000000000, '2024-05-06'), (2, NULL, NULL, NULL, NULL, NULL, NULL, NULL);"
                + "INSERT INTO t1_system.child VALUES (10, 1), (11, 2);"
                + "INSERT INTO t1_system.id_generator VALUES ('t1_data.items', 1203);"
                + "INSERT INTO t1_data.items SELECT g, CASE WHEN g = 2 THEN NULL ELSE 'label ' || g END FROM generate_series(1, 1202) g;");
        File backup = _folder.newFolder("backup");
        // The flows expect a dbbackup folder under backup_root; the export places its files there,
        // under the database name.
        new File(backup, "dbbackup").mkdir();
        launch(pgConfig("infra_move_src", "t1", backup, "export-flow.xml"));
        return backup;
    }

    private static void createPostgresDatabase(String name, String tenant) throws SQLException {
        // Dropping and creating go through the footprints database, since PostgreSQL can't drop
        // the database a connection is open on; each connection is in auto-commit, which DROP
        // DATABASE needs.
        pgUpdate("footprints", "DROP DATABASE IF EXISTS " + name);
        pgUpdate("footprints", "CREATE DATABASE " + name);
        // The tenant is formatted into the schema statements and TABLES at once, and PostgreSQL
        // runs the semicolon-separated batch in one execute.
        pgUpdate(name, String.format("CREATE SCHEMA %1$s_system; CREATE SCHEMA %1$s_data;" + TABLES, tenant));
    }

    private Properties pgConfig(String database, String tenant, File backup, String flow) {
        Properties config = new Properties();
        config.setProperty("dbms_type", "postgres");
        config.setProperty("dbms_host", "localhost");
        config.setProperty("dbms_port", "5432");
        config.setProperty("database_name", database);
        // The system schema is named from the tenant, so t1 gives t1_system.
        config.setProperty("database_schema_name", tenant + "_system");
        config.setProperty("tenant", tenant);
        config.setProperty("application_admin_username", ADMIN);
        config.setProperty("application_admin_password", ADMIN);
        config.setProperty("backup_root", backup.getAbsolutePath());
        config.setProperty("backup_restore_flow_file", flowFile(flow));
        return config;
    }

    private static String flowFile(String name) {
        // Resolves a flow file under /deployment on the test classpath to an absolute file path; a
        // missing resource fails with NullPointerException.
        return new File(DeploymentLauncherTest.class.getResource("/deployment/" + name).getPath()).getAbsolutePath();
    }

    private void launch(Properties config) throws Exception {
        // Stores the settings as a properties file in the temporary folder and hands its path to
        // the launcher as the only argument.
        File file = _folder.newFile();
        try (Writer out = new FileWriter(file)) {
            config.store(out, null);
        }
        DeploymentLauncher.main(new String[] {file.getAbsolutePath()});
    }

    private static void pgUpdate(String database, String sql) throws SQLException {
        // Each call opens its own connection as the admin user and closes it together with the
        // statement.
        try (Connection conn = DriverManager.getConnection(PG_URL + database, ADMIN, ADMIN); Statement stmt = conn.createStatement()) {
            stmt.execute(sql);
        }
    }

    private static List<String> pgQuery(String database, String sql) throws SQLException {
        try (Connection conn = DriverManager.getConnection(PG_URL + database, ADMIN, ADMIN)) {
            return query(conn, sql);
        }
    }

    /**
     * Rows as "a|b|c", byte arrays shown as lists of bytes.
     */
    private static List<String> query(Connection conn, String sql) throws SQLException {
        // Columns are read with getObject and joined by |; byte arrays are shown as
        // Arrays.toString lists, so bytea 00 ff 10 gives [0, -1, 16].
        List<String> rows = new ArrayList<String>();
        try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    Object value = rs.getObject(i);
                    if (value instanceof byte[]) {
                        value = java.util.Arrays.toString((byte[]) value);
                    }
                    row.append(i > 1 ? "|" : "").append(value);
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    private static Connection mysqlConnection() throws SQLException {
        try {
            // The driver class is loaded from the jar in a separate class loader and used directly
            // through Driver.connect, bypassing DriverManager; the connection opens the mysql
            // system database with the admin credentials.
            ClassLoader loader = new URLClassLoader(new URL[] {new File(MYSQL_CONNECTOR).toURI().toURL()});
            Driver driver = (Driver) Class.forName("com.mysql.jdbc.Driver", true, loader).getDeclaredConstructor().newInstance();
            Properties credentials = new Properties();
            credentials.setProperty("user", ADMIN);
            credentials.setProperty("password", ADMIN);
            return driver.connect("jdbc:mysql://localhost:3306/mysql", credentials);
        } catch (IOException | ReflectiveOperationException ex) {
            throw new SQLException(ex);
        }
    }
}
