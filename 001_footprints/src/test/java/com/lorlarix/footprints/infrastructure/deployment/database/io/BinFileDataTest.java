/*
 * Tests the binary backup format and the database writer of the deployment IO layer. TableMetaData
 * is built by writing a table header and DbFieldInfo entries to a DataOutputStream and reading
 * them back, and DbRecord holds values keyed by column name c0, c1 and so on. A BinFileDataWriter
 * is driven in the order prepareWriting, startTableWriting, writeRecord, stopTableWriting,
 * finalizeWriting. A BinFileDataReader over the same folder and database name then lists the
 * tables and returns records until null. Other tests write through DatabaseDataWriter into a
 * temporary PostgreSQL table, or run DbDataManager.transferAllData with a failing reader.
 */
package com.lorlarix.footprints.infrastructure.deployment.database.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lorlarix.footprints.infrastructure.deployment.database.io.config.DataReaderConfig;
import com.lorlarix.footprints.infrastructure.deployment.database.io.config.DataWriterConfig;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbFieldInfo;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbRecord;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.TableMetaData;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Records of every field kind written by BinFileDataWriter come back equal from BinFileDataReader, and
 * records are written to PostgreSQL by DatabaseDataWriter.
 */
public class BinFileDataTest {

    /**
     * One column type per entry; column ci of the test table has type TYPES[i] and holds
     * VALUES[i].
     */
    private static final int[] TYPES = {Types.INTEGER, Types.BIGINT, Types.NUMERIC, Types.VARCHAR, Types.TIMESTAMP, Types.DATE,
        Types.BIT, Types.BLOB, Types.VARBINARY};

    private static final String PG_URL = "jdbc:postgresql://localhost:5432/footprints";
    private static final String ADMIN = "footprints_admin";

    /**
     * The BigDecimal has scale 4 and equals compares scale, so the trailing zero must survive; the
     * string has non-ASCII characters; the last array is 70000 bytes, filled with 7 by the static
     * block.
     */
    private static final Object[] VALUES = {42, 9000000000L, new BigDecimal("-12345.6780"), "ünïcode \u20ac",
        new Timestamp(1715000000123L), Date.valueOf("2024-05-06"), true, new byte[] {0, -1, 16}, new byte[70000]};

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void roundTripsEveryFieldKindAndNull() throws Exception {
        TableMetaData metaData = metaData();
        metaData.setSchemaName("s");
        // Every column of full is set, while empty has no value set, and it reads back as null in
        // each column.
        DbRecord full = new DbRecord(metaData);
        for (int i = 0; i < VALUES.length; i++) {
            full.setDbFieldValue("c" + i, VALUES[i]);
        }
        DbRecord empty = new DbRecord(metaData);
        File dir = _folder.getRoot();

        DataWriterConfig writerConfig = new DataWriterConfig();
        writerConfig.setDatabaseName("db");
        DataWriter writer = new BinFileDataWriter(writerConfig, dir);
        writer.prepareWriting();
        writer.startTableWriting(metaData);
        writer.writeRecord(full);
        writer.writeRecord(empty);
        // full is written twice around the empty record, so the reader must return them in write
        // order.
        writer.writeRecord(full);
        writer.stopTableWriting();
        writer.finalizeWriting();

        DataReaderConfig readerConfig = new DataReaderConfig();
        readerConfig.setDatabaseName("db");
        // The reader finds the data by the same folder and database name the writer used.
        DataReader reader = new BinFileDataReader(readerConfig, dir);
        assertEquals(Collections.singletonList("s.t"), reader.getTableNames());
        TableMetaData read = reader.startTableReading("s.t");
        // The row count read back is the three records written.
        assertEquals(3, read.getNumberOfRows());
        assertEquals("s.t", read.getFullTableName());
        assertValues(VALUES, reader.getRecord());
        // An array of nulls: every column of the empty record comes back null.
        assertValues(new Object[VALUES.length], reader.getRecord());
        assertValues(VALUES, reader.getRecord());
        // null marks the end of the table's records.
        assertNull(reader.getRecord());
        reader.stopTableReading();
    }

    @Test
    public void readerKeepsOnlyTablesTheFilterAccepts() throws Exception {
        DataWriterConfig writerConfig = new DataWriterConfig();
        writerConfig.setDatabaseName("db");
        DataWriter writer = new BinFileDataWriter(writerConfig, _folder.getRoot());
        writer.prepareWriting();
        for (String schema : new String[] {"t1_system", "t1_data"}) {
            TableMetaData metaData = metaData();
            metaData.setSchemaName(schema);
            writer.startTableWriting(metaData);
            writer.stopTableWriting();
        }
        writer.finalizeWriting();

        DataReaderConfig readerConfig = new DataReaderConfig();
        readerConfig.setDatabaseName("db");
        // StaticTableFilter is shown here to accept t1_system.t and drop t1_data.t, so only one
        // name is listed.
        readerConfig.setTableNameFilter(new com.lorlarix.footprints.infrastructure.deployment.database.io.filter.StaticTableFilter());
        DataReader reader = new BinFileDataReader(readerConfig, _folder.getRoot());
        assertEquals(Collections.singletonList("t1_system.t"), reader.getTableNames());
        // A table started and stopped with no records reads back with zero rows and no record.
        assertEquals(0, reader.startTableReading("t1_system.t").getNumberOfRows());
        assertNull(reader.getRecord());
    }

    /**
     * A reader that fails on every read, as one whose connection is lost, ends the transfer.
     */
    @Test(timeout = 2000, expected = DeploymentException.class)
    public void transferEndsWhenEveryReadFails() throws Exception {
        // The test fails if transferAllData does not end within 2000 ms; it must end by throwing
        // the DeploymentException.
        DataWriterConfig writerConfig = new DataWriterConfig();
        writerConfig.setDatabaseName("db");
        DataReader reader = new DataReader() {
            @Override
            public List<String> getTableNames() {
                return Collections.singletonList("s.t");
            }

            @Override
            public TableMetaData startTableReading(String tableName) throws DeploymentException {
                try {
                    TableMetaData metaData = metaData();
                    metaData.setSchemaName("s");
                    return metaData;
                } catch (Exception ex) {
                    // metaData throws a checked Exception, which is wrapped because
                    // startTableReading may only throw DeploymentException.
                    throw new DeploymentException(ex.getMessage(), ex);
                }
            }

            @Override
            public DbRecord getRecord() throws DeploymentException {
                throw new DeploymentException("connection lost");
            }

            @Override
            public void stopTableReading() {
            }
        };
        DbDataManager.transferAllData(reader, new BinFileDataWriter(writerConfig, _folder.getRoot()), null);
    }

    /**
     * The insert leaves the computed column out, so the columns after it take the next placeholders.
     */
    @Test
    public void writesTheColumnsAfterAComputedOne() throws Exception {
        // c1 is built with the boolean flag and matches the GENERATED column below; no value is
        // set for it.
        TableMetaData metaData = metaData(new DbFieldInfo(1, "c0", Types.INTEGER), new DbFieldInfo(2, "c1", true, Types.INTEGER),
            new DbFieldInfo(3, "c2", Types.VARCHAR));
        DbRecord record = new DbRecord(metaData);
        record.setDbFieldValue("c0", 21);
        record.setDbFieldValue("c2", "x");

        // PostgreSQL computes c1 as c0 * 2, so 21 gives 42, and x lands in c2 only if the insert's
        // placeholders skip c1.
        assertEquals("21|42|x", writeToDatabase(metaData, record, "c0 integer, c1 integer GENERATED ALWAYS AS (c0 * 2) STORED,"
            + " c2 varchar(10)", "c0 || '|' || c1 || '|' || c2"));
    }

    /**
     * Timestamps are stored as GMT+0, and a text value is the stored one, whatever the zone of the JVM.
     */
    @Test
    public void writesTimestampTextAsItIsWritten() throws Exception {
        TableMetaData metaData = metaData(new DbFieldInfo(1, "c0", Types.TIMESTAMP));
        DbRecord record = new DbRecord(metaData);
        TimeZone zone = TimeZone.getDefault();
        // The value is given as text while the default zone is New York, and the zone is restored
        // in finally, so later tests see the JVM's own zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            record.setDbFieldValue("c0", "2024-05-06 12:00:00");
        } finally {
            TimeZone.setDefault(zone);
        }

        // Reading c0::text shows the stored wall-clock text unchanged, not shifted by New York's
        // UTC-4 offset in May.
        assertEquals("2024-05-06 12:00:00", writeToDatabase(metaData, record, "c0 timestamp", "c0::text"));
    }

    /**
     * Writes the record into a temporary table "t" of the given columns and returns the value read back.
     */
    private static String writeToDatabase(TableMetaData metaData, DbRecord record, String columns, String value) throws Exception {
        // The temporary table disappears when this connection closes; it is named t, like the
        // metadata's table.
        try (Connection conn = DriverManager.getConnection(PG_URL, ADMIN, ADMIN); Statement stmt = conn.createStatement()) {
            stmt.execute("CREATE TEMPORARY TABLE t (" + columns + ")");
            // Only the table calls are made on DatabaseDataWriter, not prepareWriting or
            // finalizeWriting, and the row is read back on the same connection.
            DataWriter writer = new DatabaseDataWriter(conn);
            writer.startTableWriting(metaData);
            writer.writeRecord(record);
            writer.stopTableWriting();
            try (ResultSet rs = stmt.executeQuery("SELECT " + value + " FROM t")) {
                rs.next();
                return rs.getString(1);
            }
        }
    }

    private static void assertValues(Object[] expected, DbRecord record) {
        for (int i = 0; i < expected.length; i++) {
            Object value = record.getDbField("c" + i).getValue();
            // Byte arrays are compared by content, and other values with equals, with the column
            // name as the message.
            if (expected[i] instanceof byte[]) {
                assertArrayEquals((byte[]) expected[i], (byte[]) value);
            } else {
                assertEquals("c" + i, expected[i], value);
            }
        }
    }

    /**
     * Table "t" with one column c&lt;i&gt; of each type of TYPES.
     */
    private static TableMetaData metaData() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF("t");
        out.writeInt(TYPES.length);
        // After the table name come the field count and a long of -1, then one serialized
        // DbFieldInfo per column, the layout the TableMetaData stream constructor reads.
        out.writeLong(-1);
        for (int i = 0; i < TYPES.length; i++) {
            new DbFieldInfo(i + 1, "c" + i, TYPES[i]).toDataStream(out);
        }
        return new TableMetaData(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    }

    /**
     * Table "t" of the given columns.
     */
    private static TableMetaData metaData(DbFieldInfo... fields) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF("t");
        out.writeInt(fields.length);
        out.writeLong(-1);
        for (DbFieldInfo field : fields) {
            field.toDataStream(out);
        }
        return new TableMetaData(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    }

    static {
        // Runs after VALUES is initialized, since static initializers run in textual order, and
        // fills the 70000-byte array with 7 so it isn't all zeros.
        Arrays.fill((byte[]) VALUES[8], (byte) 7);
    }
}
