/*
 * Copies every record from a DataReader to a DataWriter, table by table, and reports progress to
 * an optional listener that can also cancel the copy. The writer is driven in a fixed order:
 * prepareWriting once, then for each table startTableWriting, writeRecord for each record and
 * stopTableWriting, and finally finalizeWriting, which runs whenever prepareWriting succeeded.
 * Each table is opened on the reader twice: once to add up the row counts used for the percentage,
 * and once for the copy itself. The result is the number of records written without error.
 */
package com.lorlarix.footprints.infrastructure.deployment.database.io;

import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbRecord;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.TableMetaData;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.deployment.monitoring.ProgressEvent;
import com.lorlarix.footprints.infrastructure.deployment.monitoring.ProgressListener;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.List;

public final class DbDataManager {

    /**
     * Progress is reported only when the running count of written records reaches a multiple of
     * this, e.g. at 100, 200, 300; a failed write leaves the count unchanged and reports nothing.
     */
    private static final int UPDATE_PROGRESS_PER_RECORDS = 100;
    private static final Log LOG = LogFactory.getLog();

    private DbDataManager() {
        //Empty constructor to prevent instance creation
    }

    public static long transferAllData(final DataReader reader, final DataWriter writer,
            final ProgressListener progress) throws DeploymentException {
        // Defaults to continuing past records that fail to read or write; two reads failing in a
        // row still abort.
        return transferAllData(reader, writer, progress, true);
    }

    /**
     * With continueOnError false, any read or write failure ends the transfer. With true, a failed
     * write is logged and its record skipped, and a failed read is skipped once. Every failure
     * that leaves this method comes out as a DeploymentException.
     */
    public static long transferAllData(final DataReader reader, final DataWriter writer,
            final ProgressListener progress, final boolean continueOnError) throws DeploymentException {
        long records = 0;
        // True only while a table is open on the reader, so the outer catch closes the reader only
        // when there is something to close.
        boolean tableReading = false;
        // This call sits outside the main try, so a failure here never reaches the finally block
        // and finalizeWriting is not called.
        try {
            writer.prepareWriting();
        } catch (Throwable ex) {
            throw new DeploymentException(ex.getMessage(), ex);
        }
        try {
            List<String> tableNames = reader.getTableNames();
            // This opens and closes every table before the copy starts, so startTableReading runs
            // twice for each table.
            long totalRecords = getTotalRecordCount(reader, tableNames);

            for (String tableName : tableNames) {
                TableMetaData metaData = reader.startTableReading(tableName);
                tableReading = true;
                writer.startTableWriting(metaData);
                // A read that fails right after a failed read means the reader cannot get past the
                // failure, so trying the next record would loop forever.
                boolean readFailed = false;

                while (true) {
                    DbRecord rec = null;
                    //handle read record failure
                    try {
                        rec = reader.getRecord();
                        // Cleared after every read that succeeds, including the null that ends the
                        // table, so only failures that come straight after each other count as
                        // repeated.
                        readFailed = false;
                        if (rec == null) {
                            break;
                        }
                    } catch (Throwable exc) {
                        LOG.error(exc, "Data load failed to read record.");
                        if (continueOnError && !readFailed) {
                            readFailed = true;
                            LOG.debug("continueOnError is true.  Data load trying next record.");
                            continue;
                        }
                        //throw original exception so we know where it came from
                        LOG.debug("Data load aborting.");
                        // The rethrown exception is caught by the outer catch, which closes the
                        // open table and wraps the exception.
                        throw exc;
                    }
                    //handle insert record failure
                    try {
                        writer.writeRecord(rec);
                        // A record is counted only once writeRecord returns, so skipped records
                        // never add to the result.
                        records++;
                    } catch (Throwable exc) {
                        LOG.error(exc, "Batch insert failed.");
                        if (continueOnError) {
                            LOG.debug("continueOnError is true.  Data load will continue.");
                            continue;
                        }
                        //throw original exception so we know where it came from
                        LOG.debug("continueOnError is false.  Data load aborting.");
                        throw exc;
                    }
                    // The count runs across all tables, so the percentage covers the whole
                    // transfer: 200 records written out of 1000 summed rows gives 20.0.
                    updateDataLoadProgress(progress, records, totalRecords);
                }
                //handle final batch insert failure
                try {
                    // A failure of the last flush is only logged. The table still ends normally
                    // and the next table is started, and the records already counted for it stay
                    // in the result.
                    writer.stopTableWriting();
                } catch (Throwable exc) {
                    LOG.error(exc, "Batch insert failed.  The final batch insert failed.");
                }
                // Cleared before stopTableReading, so if stopping throws, the outer catch does not
                // try to stop the same table a second time.
                tableReading = false;
                reader.stopTableReading();
            }
        } catch (Throwable ex) {
            if (tableReading) {
                // A failure while stopping is only logged, so the exception that gets wrapped is
                // still the one that stopped the copy.
                try {
                    reader.stopTableReading();
                } catch (Throwable stopExc) {
                    LOG.error(stopExc, "Failed to stop table reading.");
                }
            }
            throw new DeploymentException(ex.getMessage(), ex);
        } finally {
            // Runs after success, failure and cancellation alike.
            writer.finalizeWriting();
        }
        return records;
    }
    
    private static void updateDataLoadProgress(final ProgressListener progress, 
            final long records, 
            final long totalRecords) throws DeploymentException {
        if (records % UPDATE_PROGRESS_PER_RECORDS == 0) {
            // The description is left null; only the percentage is sent.
            handleProgressUpdated(progress, (float) (records * 100) / totalRecords, null);
        }
    }

    /*
     * Sums the row counts reported by the metadata of all tables
     * */
    private static long getTotalRecordCount(final DataReader reader, final List<String> tableNames) throws DeploymentException {
        long totalRecords = 0;
        for (String tableName : tableNames) {
            TableMetaData metaData = reader.startTableReading(tableName);
            // A count of zero or below adds nothing, so such tables do not move the total.
            if (metaData.getNumberOfRows() > 0) {
                totalRecords += metaData.getNumberOfRows();
            }
            reader.stopTableReading();
        }
        return totalRecords;
    }
    
    private static void handleProgressUpdated(final ProgressListener progressListener, final float progress, final String description)
            throws DeploymentException {
        // Without a listener, nothing is reported and the copy cannot be cancelled.
        if (progressListener == null) {
            return;
        }

        ProgressEvent progressEvent = new ProgressEvent(description, progress);
        progressListener.handleProgressEvent(progressEvent);

        // The listener asks to cancel by setting a flag on the event. The exception thrown here is
        // caught by the transfer's outer catch, which wraps it in another DeploymentException.
        if (progressEvent.getCancelRequested()) {
            throw new DeploymentException("Data transfering cancelled");
        }
    }
}
