/*
 * Transformer for the id_generator table, whose db_table_name column holds a "schema.table"
 * reference. Besides the inherited schema rename of the metadata, it remaps the reference's schema
 * when copying between different database types where one side is mysql. It then replaces the
 * source tenant id with the target tenant id throughout the value.
 */
package com.lorlarix.footprints.infrastructure.deployment.database.io.transformer;

import com.lorlarix.footprints.infrastructure.deployment.database.io.config.DataWriterConfig;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbFieldString;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbRecord;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.TableMetaData;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

public class IdGeneratorTableTransformer extends DefaultDataWriterTableTransformer {

    // Default data writer table transformer performs the schema transformation

    public static final String TABLE_NAME = "id_generator";
    private static final String COLUMN_NAME = "db_table_name";

    public IdGeneratorTableTransformer(final DataWriterConfig config) {
        super(config);
    }

    @Override
    public DbRecord transformDbRecord(final DbRecord record) throws Exception {
        TableMetaData newMetaData = transformMetaData(record.getTableMetaData());
        DbRecord result = new DbRecord(newMetaData, Arrays.asList(record.getDbFields()));
        DbFieldString field = (DbFieldString) result.getDbField(COLUMN_NAME);
        String fieldValue = (String) field.getValue();
        if (StringUtils.isNotEmpty(fieldValue)) {

            // if transforming between databases types, transform schema names
            String srcDbType = getConfig().getSrcDatabaseType();
            String dbType = getConfig().getDatabaseType();
            // Only a change of type that involves mysql remaps the schema, because mysql marks a
            // system schema by the bare tenant id and the other types mark it with a "_system"
            // suffix.
            if (!StringUtils.equals(srcDbType, dbType) && (isMySQL(srcDbType) || isMySQL(dbType))) {
                // With no dot the whole value counts as the schema, and the table part appended
                // below is empty.
                String srcSchema = StringUtils.substringBefore(fieldValue, ".");
                if (isSystemSchema(srcSchema, srcDbType, getConfig().getSrcTenantId())) {
                    String newSchema = getConfig().getTenantId();
                    if (!isMySQL(dbType)) { // for other database types, system schemas are suffixed with "_system"
                        newSchema += "_system";
                    }
                    // Keeps everything from the first dot on. For example, mysql tenant "t1"
                    // moving to tenant "t2" on another type turns "t1.orders" into
                    // "t2_system.orders", and the reverse move turns "t1_system.orders" into
                    // "t2.orders".
                    fieldValue = newSchema + fieldValue.substring(srcSchema.length());
                }
            }

            // replace tenant id
            fieldValue = StringUtils.replace(fieldValue, getConfig().getSrcTenantId(), getConfig().getTenantId());

            // set field value
            result.setDbFieldValue(COLUMN_NAME, fieldValue);
        }
        return result;
    }

    private boolean isSystemSchema(final String schemaName, final String dbType, final String tenantId) {
        if (isMySQL(dbType)) {
            return StringUtils.equals(schemaName, tenantId); // for mysql, system schemas are the same as the tenant id
        }
        return StringUtils.endsWith(schemaName, "_system");
    }

    private boolean isMySQL(final String dbType) {
        // Exact, case-sensitive match on "mysql".
        return "mysql".equals(dbType);
    }
}
