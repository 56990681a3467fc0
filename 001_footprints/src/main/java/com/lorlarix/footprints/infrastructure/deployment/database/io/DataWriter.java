/*
 * Receives table data in a fixed order. prepareWriting runs once. Then, for each table,
 * startTableWriting runs, followed by any number of writeRecord calls and stopTableWriting.
 * finalizeWriting runs once at the end.
 */
package com.lorlarix.footprints.infrastructure.deployment.database.io;

import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbRecord;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.TableMetaData;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;

/**
 * Target of table data, written table by table and record by record.
 */
public interface DataWriter {

    void prepareWriting() throws DeploymentException;

    void startTableWriting(TableMetaData tableMetaData) throws DeploymentException;

    void writeRecord(DbRecord record) throws DeploymentException;

    void stopTableWriting() throws DeploymentException;

    void finalizeWriting() throws DeploymentException;
}
