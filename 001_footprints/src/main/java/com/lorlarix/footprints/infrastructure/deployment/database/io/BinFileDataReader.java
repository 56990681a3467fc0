/*
 * Reads back tables stored as binary files under one folder per database. getTableNames takes the
 * names from the folder's table list file, and startTableReading loads a table's metadata file and
 * opens its data file. getRecord then decodes records one after another until the row count from
 * the metadata is used up, and stopTableReading closes the stream. The current table's metadata,
 * stream and remaining count are fields, so each table must go through start, records and stop
 * before the next one starts.
 */
package com.lorlarix.footprints.infrastructure.deployment.database.io;

import com.lorlarix.footprints.infrastructure.deployment.database.io.config.DataReaderConfig;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbRecord;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.TableMetaData;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads the tables that BinFileDataWriter wrote for the configured database.
 */
public class BinFileDataReader implements DataReader {

    private final DataReaderConfig _config;
    private final File _databaseFolder;
    private TableMetaData _tableMetaData;
    private DataInputStream _in;
    private long _remainingRecords;

    public BinFileDataReader(final DataReaderConfig config, final File dir) {
        _config = config;
        // The database name becomes a subfolder of dir, so the files of different databases stay
        // apart.
        _databaseFolder = new File(dir, config.getDatabaseName());
    }

    @Override
    public List<String> getTableNames() throws DeploymentException {
        List<String> result = new ArrayList<String>();
        try {
            for (String tableName : Files.readAllLines(new File(_databaseFolder, FileConstants.FULL_TABLE_LIST_FILENAME).toPath(),
                    StandardCharsets.UTF_8)) {
                // Empty lines, such as one left by a trailing newline, are dropped. A null filter
                // takes every name.
                if (!tableName.isEmpty() && (_config.getTableNameFilter() == null || _config.getTableNameFilter().accept(tableName))) {
                    result.add(tableName);
                }
            }
        } catch (IOException ex) {
            throw new DeploymentException(ex.getMessage(), ex);
        }
        return result;
    }

    @Override
    public TableMetaData startTableReading(final String tableName) throws DeploymentException {
        String schema = null;
        String table = tableName;
        File folder = _databaseFolder;
        // A name such as "sales.orders" is read from the subfolder "sales" with schema "sales". A
        // name without a dot is read from the database folder itself, with a null schema. Only the
        // first dot splits the name.
        if (tableName.contains(".")) {
            schema = StringUtils.substringBefore(tableName, ".");
            table = StringUtils.substringAfter(tableName, ".");
            folder = new File(_databaseFolder, schema);
        }
        try {
            _tableMetaData = new TableMetaData(new File(folder, table + FileConstants.METADATA_FILENAME_SUFFIX), FileDataType.BINARY);
            _tableMetaData.setSchemaName(schema);
            // getRecord stops on this count, not on the end of the data file, so the metadata and
            // the data file must come from the same write.
            _remainingRecords = _tableMetaData.getNumberOfRows();
            _in = new DataInputStream(new BufferedInputStream(new FileInputStream(new File(folder, table + FileDataType.BINARY.extension()))));
            return _tableMetaData;
        } catch (IOException ex) {
            throw new DeploymentException(ex.getMessage(), ex);
        }
    }

    @Override
    public DbRecord getRecord() throws DeploymentException {
        if (_remainingRecords <= 0) {
            return null;
        }
        // The count goes down before decoding, so a record that fails to decode still uses up one
        // place.
        _remainingRecords--;
        try {
            return new DbRecord(_tableMetaData, _in);
        } catch (IOException ex) {
            throw new DeploymentException(ex.getMessage(), ex);
        }
    }

    @Override
    public void stopTableReading() throws DeploymentException {
        try {
            // The null check and the reset below let stopTableReading run twice, or before any
            // table was started, without error.
            if (_in != null) {
                _in.close();
                _in = null;
            }
        } catch (IOException ex) {
            throw new DeploymentException(ex.getMessage(), ex);
        }
    }
}
