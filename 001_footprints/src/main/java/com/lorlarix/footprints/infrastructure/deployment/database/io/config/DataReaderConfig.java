/*
 * Holds what a DataReader needs: a database name, which the file reader uses as its folder name,
 * and an optional filter over full table names.
 */
package com.lorlarix.footprints.infrastructure.deployment.database.io.config;

import com.lorlarix.footprints.infrastructure.deployment.application.move.config.BackupInfo;
import com.lorlarix.footprints.infrastructure.deployment.database.io.filter.Filter;

/**
 * Settings of a DataReader: the database to read and the tables to take.
 */
public class DataReaderConfig {

    private String _databaseName;
    private Filter<String> _tableNameFilter;

    public String getDatabaseName() {
        return _databaseName;
    }

    public void setDatabaseName(final String databaseName) {
        _databaseName = databaseName;
    }

    /**
     * Null takes every table.
     */
    public Filter<String> getTableNameFilter() {
        return _tableNameFilter;
    }

    public void setTableNameFilter(final Filter<String> tableNameFilter) {
        _tableNameFilter = tableNameFilter;
    }

    public void loadFromBackupConfig(final BackupInfo backupInfo) {
        // Only the database name is taken from the backup info. The filter is left as it was.
        _databaseName = backupInfo.getDatabaseName();
    }
}
