/*
 * Base for per-table transformers used when writing data: it holds the shared DataWriterConfig,
 * and subclasses convert both table metadata and single records for the target.
 */
package com.lorlarix.footprints.infrastructure.deployment.database.io.transformer;

import com.lorlarix.footprints.infrastructure.deployment.database.io.config.DataWriterConfig;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbRecord;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.TableMetaData;

public abstract class DataWriterTableTransformer {

    /**
     * Set once by the constructor; subclasses read tenant ids and database types from it through
     * getConfig.
     */
    private DataWriterConfig _config;

    public DataWriterConfig getConfig() {
        return _config;
    }

    public DataWriterTableTransformer(final DataWriterConfig config) {
        _config = config;
    }

    public abstract TableMetaData transformMetaData(final TableMetaData srcTableMetaData) throws Exception;

    public abstract DbRecord transformDbRecord(final DbRecord srcDbRecord) throws Exception;

}
