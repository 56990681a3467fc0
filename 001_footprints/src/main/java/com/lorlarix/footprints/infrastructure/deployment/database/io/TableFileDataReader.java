/*
 * Makes one table file look like a DataReader holding a single table, so it can be used as the
 * source of a data transfer. Rows come from a TableFileReader as maps of column to value, and a
 * DataTransformer fills each map into one DbRecord; rows the transformer rejects are skipped. The
 * metadata given to the constructor is used for everything, whatever table name is asked for.
 */
package com.lorlarix.footprints.infrastructure.deployment.database.io;

import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbRecord;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.TableMetaData;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TableFileDataReader implements DataReader {

    private TableMetaData _tableMetaData;
    private String _tableName;
    private TableFileReader _tableFileReader;
    /**
     * One DbRecord is created once and returned by every getRecord call, so a caller must finish
     * with it before asking for the next record.
     */
    private DbRecord _record;
    private DataTransformer _dataTransformer;
    
    public TableFileDataReader(final String tableName, 
            final TableFileReader tableFileReader, 
            final TableMetaData tableMetaData, 
            final DataTransformer dataTransformer) throws SQLException, DeploymentException {
        _tableMetaData = tableMetaData;
        _tableName = tableName;
        _tableFileReader = tableFileReader;
        //init dataTransformer
        _dataTransformer = dataTransformer;
        _record = new DbRecord(_tableMetaData);
    }    
       
    @Override
    public List<String> getTableNames() throws DeploymentException {
        List<String> tableNames = new ArrayList<String>();
        tableNames.add(_tableName);
        return tableNames;
    }
  
    @Override
    public TableMetaData startTableReading(final String tableName) throws DeploymentException {
        // The name is ignored, and the same metadata comes back on every call, which allows the
        // table to be opened more than once.
        NopUtils.unused(tableName);
        return _tableMetaData;
    }

    /**
     * Does nothing and does not close the TableFileReader.
     */
    @Override
    public void stopTableReading() throws DeploymentException {
    }

    @Override
    public DbRecord getRecord() throws DeploymentException {
        try {
            Map<String, String> recordMap = _tableFileReader.getRecord();
            // A null map means the end of the file, and returning null ends the table for the
            // caller.
            if (recordMap == null) return null;
            boolean doInsert = _dataTransformer.fillNewRecord(recordMap, _record);
            // A false result rejects that row, so reading goes on until a row is accepted or the
            // file ends; if rows 1 and 2 are rejected and row 3 is accepted, the method returns
            // after three reads.
            while(!doInsert) {
                recordMap = _tableFileReader.getRecord();
                if (recordMap == null) {
                    return null;
                }
                doInsert = _dataTransformer.fillNewRecord(recordMap, _record);
            }
            return _record;
        } 
        catch (IOException ex) {
            // Read errors come out as DeploymentException, which the transfer loop handles as a
            // failed read.
            throw new DeploymentException(ex.getMessage(), ex);
        }
    }
    
}
