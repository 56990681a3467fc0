/*
 * Default transformer: it changes only a table's schema name, via SchemaNameTransformer, and
 * passes records through unchanged; the table-specific transformers extend it to reuse that schema
 * rename.
 */
package com.lorlarix.footprints.infrastructure.deployment.database.io.transformer;

import com.lorlarix.footprints.infrastructure.deployment.database.io.config.DataWriterConfig;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbRecord;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.TableMetaData;

public class DefaultDataWriterTableTransformer extends DataWriterTableTransformer {

    public DefaultDataWriterTableTransformer(final DataWriterConfig config) {
        super(config);
        // Built once from config; for mysql it yields a null schema, otherwise the target tenant
        // id plus a suffix, so tenant "t2" with source schema "t1_system" gives "t2_system".
        _schemaTransformer = new SchemaNameTransformer(
                config.getDatabaseType(), config.getTenantId(), config.getSrcDatabaseName());
    }

    private SchemaNameTransformer _schemaTransformer;

    @Override
    public TableMetaData transformMetaData(final TableMetaData metaData) throws Exception {
        TableMetaData result = metaData.clone();
        result.setSchemaName(_schemaTransformer.transform(result.getSchemaName()));
        return result;
    }

    @Override
    public DbRecord transformDbRecord(final DbRecord srcDbRecord) throws Exception {
        // just return the db record as is.
        // the default transformation is to transform meta data - NOT db records.
        return srcDbRecord;
    }

}
