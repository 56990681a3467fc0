package com.lorlarix.footprints.infrastructure.deployment.database.io;

import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbRecord;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.TableMetaData;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;

import java.util.List;

/**
 * Source of table data, read table by table and record by record.
 */
public interface DataReader {

    List<String> getTableNames() throws DeploymentException;

    TableMetaData startTableReading(String tableName) throws DeploymentException;

    /**
     * Returns the next record of the current table, or null at its end.
     */
    DbRecord getRecord() throws DeploymentException;

    void stopTableReading() throws DeploymentException;
}
