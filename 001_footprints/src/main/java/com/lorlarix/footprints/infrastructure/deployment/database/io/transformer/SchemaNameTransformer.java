package com.lorlarix.footprints.infrastructure.deployment.database.io.transformer;

/**
 * Derives a target schema name as tenant id plus the suffix taken from the source.
 */
public class SchemaNameTransformer {

    private static final String SCHEMA_SUFFIX_START = "_";

    private String _dbType;
    private String _tenantId;
    private String _srcDatabase;

    public SchemaNameTransformer(final String dbType, final String tenantId, final String srcDatabase) {
        _dbType = dbType;
        _tenantId = tenantId;
        _srcDatabase = srcDatabase;
    }

    public String transform(final String srcSchema) {

        // schemaName is not applicable for mysql
        if ("mysql".equalsIgnoreCase(_dbType)) {
            // mysql has no schema level, so no name is produced.
            return null;
        }

        String suffix = null;
        if (srcSchema == null) {
            // Without a source schema, the suffix comes from the source database name from its
            // first underscore. "db_x" gives "_x", and no underscore gives "_system".
            int index = _srcDatabase.indexOf(SCHEMA_SUFFIX_START);
            if (index >= 0) {
                // use suffix of the source database
                suffix = _srcDatabase.substring(index);
            } else {
                // default suffix
                suffix = "_system";
            }
        } else {
            // use suffix of the source schema. if no suffix was provided in source schema then suffix will be empty
            int schemaIndex = srcSchema.indexOf(SCHEMA_SUFFIX_START);
            // The suffix starts at the first underscore. With tenant "t2", "t1_system" gives
            // "t2_system", "a_b_c" gives "t2_b_c" and "plain" gives "t2".
            suffix = schemaIndex >= 0 ? srcSchema.substring(schemaIndex) : "";
        }
        return _tenantId + suffix;
    }

}
