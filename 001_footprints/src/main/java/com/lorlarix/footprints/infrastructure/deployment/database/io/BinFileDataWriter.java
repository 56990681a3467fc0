/*
 * Writes tables into one folder per database, with one subfolder per schema. prepareWriting
 * creates the database folder, and startTableWriting opens the table's data file. writeRecord
 * appends and counts records, and stopTableWriting closes the file and saves the metadata with the
 * final count. finalizeWriting then writes the list of tables collected along the way. The current
 * table's stream, folder, metadata and count are fields, so tables are written one at a time and
 * in that order of calls.
 */
package com.lorlarix.footprints.infrastructure.deployment.database.io;

import com.lorlarix.footprints.infrastructure.deployment.database.io.config.DataWriterConfig;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbRecord;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.TableMetaData;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes each table into &lt;dir&gt;/&lt;database&gt;[/&lt;schema&gt;] as "&lt;table&gt;.data" (the records)
 * and "&lt;table&gt;-meta" (its TableMetaData, whose row count is the number of records written),
 * and lists the full table names in &lt;dir&gt;/&lt;database&gt;/all-tables-list.
 */
public class BinFileDataWriter implements DataWriter {

    private final File _databaseFolder;
    private final List<String> _tableNames = new ArrayList<String>();
    private TableMetaData _tableMetaData;
    private File _tableFolder;
    private DataOutputStream _out;
    private long _records;

    public BinFileDataWriter(final DataWriterConfig config, final File dir) {
        _databaseFolder = new File(dir, config.getDatabaseName());
    }

    @Override
    public void prepareWriting() throws DeploymentException {
        // An existing folder is accepted. It is an error only when the folder is missing and
        // cannot be created.
        if (!_databaseFolder.isDirectory() && !_databaseFolder.mkdirs()) {
            throw new DeploymentException("Cannot create folder " + _databaseFolder.getAbsolutePath());
        }
    }

    @Override
    public void startTableWriting(final TableMetaData tableMetaData) throws DeploymentException {
        _tableMetaData = tableMetaData;
        _tableFolder = tableMetaData.getSchemaName() == null ? _databaseFolder : new File(_databaseFolder, tableMetaData.getSchemaName());
        // The result of mkdirs is not checked here. A folder that cannot be created shows up as
        // the IOException from opening the data file below.
        _tableFolder.mkdirs();
        // The count restarts for each table and becomes that table's row count in
        // stopTableWriting.
        _records = 0;
        try {
            _out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(
                    new File(_tableFolder, tableMetaData.getTableName() + FileDataType.BINARY.extension()))));
        } catch (IOException ex) {
            throw new DeploymentException(ex.getMessage(), ex);
        }
    }

    @Override
    public void writeRecord(final DbRecord record) throws DeploymentException {
        try {
            record.toDataStream(_out);
            _records++;
        } catch (IOException ex) {
            throw new DeploymentException(ex.getMessage(), ex);
        }
    }

    @Override
    public void stopTableWriting() throws DeploymentException {
        try {
            _out.close();
            // The row count is set from the records actually written. The reader decodes exactly
            // this many records.
            _tableMetaData.setNumberOfRows(_records);
            _tableMetaData.saveToFile(new File(_tableFolder, _tableMetaData.getTableName() + FileConstants.METADATA_FILENAME_SUFFIX),
                    FileDataType.BINARY);
            // The list keeps tables in the order they were finished, using the "schema.table" form
            // when a schema is set.
            _tableNames.add(_tableMetaData.getFullTableName());
        } catch (IOException ex) {
            throw new DeploymentException(ex.getMessage(), ex);
        }
    }

    @Override
    public void finalizeWriting() throws DeploymentException {
        try {
            // Files.write creates or truncates the list file, so it names only the tables of this
            // writer's run.
            Files.write(new File(_databaseFolder, FileConstants.FULL_TABLE_LIST_FILENAME).toPath(), _tableNames, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            throw new DeploymentException(ex.getMessage(), ex);
        }
    }
}
