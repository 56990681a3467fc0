/*
 * Transformer for the dyn_table_spec table: after the inherited schema rename of the record's
 * metadata, it replaces each occurrence of the source tenant id with the target tenant id in the
 * schema_name column.
 */
package com.lorlarix.footprints.infrastructure.deployment.database.io.transformer;

import com.lorlarix.footprints.infrastructure.deployment.database.io.config.DataWriterConfig;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbFieldString;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbRecord;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.TableMetaData;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

public class DynTableSpecTableTransformer extends DefaultDataWriterTableTransformer {

    // Default data writer table transformer performs the schema transformation

    public static final String TABLE_NAME = "dyn_table_spec";
    private static final String COLUMN_NAME = "schema_name";

    public DynTableSpecTableTransformer(final DataWriterConfig config) {
        super(config);
    }

    @Override
    public DbRecord transformDbRecord(final DbRecord record) throws Exception {
        TableMetaData newMetaData = transformMetaData(record.getTableMetaData());
        // The new record reuses the source fields but carries the converted metadata, so it
        // reports the target schema name.
        DbRecord result = new DbRecord(newMetaData, Arrays.asList(record.getDbFields()));
        DbFieldString field = (DbFieldString) result.getDbField(COLUMN_NAME);
        String fieldValue = (String) field.getValue();
        // Null or empty values skip the rewrite; for example "t1_system" with tenants "t1" to "t2"
        // becomes "t2_system".
        if (StringUtils.isNotEmpty(fieldValue)) {
            String srcTenantId = getConfig().getSrcTenantId();
            String tenantId = getConfig().getTenantId();
            fieldValue = StringUtils.replace(fieldValue, srcTenantId, tenantId);
            result.setDbFieldValue(COLUMN_NAME, fieldValue);
        }
        return result;
    }
}
