/*
 * Transformer for the cfg_setting_val table: it renames the record's schema through the inherited
 * metadata transform, then rewrites the string_val column so each occurrence of the source tenant
 * id becomes the target tenant id.
 */
package com.lorlarix.footprints.infrastructure.deployment.database.io.transformer;

import com.lorlarix.footprints.infrastructure.deployment.database.io.config.DataWriterConfig;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbFieldString;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbRecord;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.TableMetaData;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

public class CfgSettingsValueTableTransformer extends DefaultDataWriterTableTransformer {

    // Default data writer table transformer performs the schema transformation

    public static final String TABLE_NAME = "cfg_setting_val";
    private static final String COLUMN_NAME = "string_val";


    public CfgSettingsValueTableTransformer(final DataWriterConfig config) {
        super(config);
    }

    @Override
    public DbRecord transformDbRecord(final DbRecord record) throws Exception {
        TableMetaData newMetaData = transformMetaData(record.getTableMetaData());
        // Builds a new record over the same fields but with the converted metadata, so the record
        // carries the schema name computed for the target tenant.
        DbRecord result = new DbRecord(newMetaData, Arrays.asList(record.getDbFields()));
        DbFieldString field = (DbFieldString) result.getDbField(COLUMN_NAME);
        String fieldValue = (String) field.getValue();
        // Null or empty values are left as they are; for example "t1_cfg" with source tenant "t1"
        // and target tenant "t2" becomes "t2_cfg".
        if (StringUtils.isNotEmpty(fieldValue)) {
            String srcTenantId = getConfig().getSrcTenantId();
            String tenantId = getConfig().getTenantId();
            fieldValue = StringUtils.replace(fieldValue, srcTenantId, tenantId);
            result.setDbFieldValue(COLUMN_NAME, fieldValue);
        }
        return result;
    }
}
