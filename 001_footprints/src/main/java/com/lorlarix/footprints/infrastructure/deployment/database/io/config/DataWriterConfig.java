/*
 * Holds the settings of a data writer: the target database name, type and tenant, the matching
 * source values, and an optional transformer locator. loadFromDeploymentConfig fills only the
 * target half and loadFromBackupConfig only the source half. Neither touches the other half or the
 * locator, so they can run in either order. BinFileDataWriter reads only the target name, as its
 * folder, and DatabaseDataWriter reads only the locator.
 */
package com.lorlarix.footprints.infrastructure.deployment.database.io.config;

import com.lorlarix.footprints.infrastructure.deployment.application.move.config.BackupInfo;
import com.lorlarix.footprints.infrastructure.deployment.database.io.transformer.DataWriterTableTransformerLocator;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentConfiguration;

/**
 * Settings of a DataWriter: the target database and tenant, the source they are moved from, and
 * the transformers applied to each table.
 */
public class DataWriterConfig {

    private String _databaseName;
    private String _databaseType;
    private String _tenantId;
    private String _srcDatabaseName;
    private String _srcDatabaseType;
    private String _srcTenantId;
    private DataWriterTableTransformerLocator _tableTransformerLocator;

    /**
     * Takes the target database name, type and tenant.
     */
    public void loadFromDeploymentConfig(final DeploymentConfiguration config) {
        // Only the three target fields are overwritten. The source fields and the locator keep
        // their values.
        _databaseName = config.getDatabaseName();
        _databaseType = config.getDatabaseType();
        _tenantId = config.getTenantId();
    }

    /**
     * Takes the source database name, type and tenant.
     */
    public void loadFromBackupConfig(final BackupInfo backupInfo) {
        // The source type and tenant have no setters, so this is the only way to fill them. The
        // source name also has setSrcDatabaseName.
        _srcDatabaseName = backupInfo.getDatabaseName();
        _srcDatabaseType = backupInfo.getDatabaseType();
        _srcTenantId = backupInfo.getTenantId();
    }

    public String getDatabaseName() {
        return _databaseName;
    }

    public void setDatabaseName(final String databaseName) {
        _databaseName = databaseName;
    }

    public String getDatabaseType() {
        return _databaseType;
    }

    public void setDatabaseType(final String databaseType) {
        _databaseType = databaseType;
    }

    public String getTenantId() {
        return _tenantId;
    }

    public void setTenantId(final String tenantId) {
        _tenantId = tenantId;
    }

    public String getSrcDatabaseName() {
        return _srcDatabaseName;
    }

    public void setSrcDatabaseName(final String srcDatabaseName) {
        _srcDatabaseName = srcDatabaseName;
    }

    public String getSrcDatabaseType() {
        return _srcDatabaseType;
    }

    public String getSrcTenantId() {
        return _srcTenantId;
    }

    /**
     * Null writes every table as read.
     */
    public DataWriterTableTransformerLocator getTableTransformerLocator() {
        return _tableTransformerLocator;
    }

    public void setTableTransformerLocator(final DataWriterTableTransformerLocator tableTransformerLocator) {
        _tableTransformerLocator = tableTransformerLocator;
    }
}
