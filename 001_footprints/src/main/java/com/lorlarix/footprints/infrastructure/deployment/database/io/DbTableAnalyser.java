/*
 * Splits a list of table names into those already present in the database behind a connection,
 * kept as static, and the rest, kept as dynamic. One shared instance holds the result.
 * setConnection must be called before the first checkTables, and only that first call sorts the
 * tables; later calls return at once and keep the earlier result. Names are compared without their
 * schema prefix and ignoring case. getStaticTables also leaves out names that contain an entry of
 * the exclusion list.
 */
package com.lorlarix.footprints.infrastructure.deployment.database.io;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class DbTableAnalyser {
    
    /**
     * Matched as substrings in getStaticTables, so "app.cfg_file_repository" is left out as well.
     */
    private static final Collection<String> SPECIAL_HANDLED_STATIC_TABLES = new ArrayList<String>();
    
    static {
        SPECIAL_HANDLED_STATIC_TABLES.add("cfg_file_repository");
    }

    private List<String> _allTables;
    private List<String> _dynamicTables;
    private List<String> _staticTables;
    private Connection _connection;
    
    private static DbTableAnalyser _Instance = new DbTableAnalyser();
    
    /**
     * Null until checkTables has run.
     */
    public List<String> getDynamicTables() {
        return _dynamicTables;
    }
    
    public List<String> getStaticTables() {
        // A new filtered list is built on each call, and _staticTables itself is not changed.
        List<String> staticTables = new ArrayList<String>();
        for (String tableName:_staticTables) {
            boolean toExclude = false;
            for(String excludedName:SPECIAL_HANDLED_STATIC_TABLES){
                if(tableName.contains(excludedName)){
                    toExclude = true;
                    break;
                }
            }
            if(!toExclude){
                staticTables.add(tableName);
            }
        }
        
        return staticTables;
    }
    
    public static DbTableAnalyser getInstance() {
        return _Instance;
    }
    
    public void setConnection(final Connection connection) {
        _connection = connection;
    }
    
    private DbTableAnalyser() {
    }
    
    public void checkTables(final List<String> tableNames) throws SQLException {
        // Once _allTables is set, any later call returns here, even with a different list.
        if (_allTables != null)
        {
            return;
        }
        if (_connection == null) {
            throw new IllegalStateException("Connection object must be set first");
        }
        
        // Set before the database lookup below, so a later call returns early even if this call
        // fails after this point.
        _allTables = tableNames;
        
        List<String> dbTables = new ArrayList<String>();
        // DbConstraintManager lists the database's tables, with schema prefixes and without those
        // of its special schemas, and also loads their constraints; only the names are used here.
        for (String tableName : new DbConstraintManager(_connection).getTableNames()) {
            String tempName = tableName;
            if (tableName.contains(".")) {
                // Everything up to the first dot is removed, e.g. "dbo.Users" becomes "users" once
                // lower-cased.
                tempName = tableName.substring(tableName.indexOf(".") + 1);
            }
            dbTables.add(tempName.toLowerCase());
        }
        
        _staticTables = new ArrayList();
        _dynamicTables = new ArrayList();
        
        for (String tableName : _allTables) {
            String tempName = tableName;
            if (tableName.contains(".")) {
                tempName = tableName.substring(tableName.indexOf(".") + 1);
            }
            // A requested "APP.USERS" is static when the database has "dbo.users", since only the
            // parts after the dot are compared, ignoring case.
            if (dbTables.contains(tempName.toLowerCase())) {
                _staticTables.add(tableName);
            }
            else {
                _dynamicTables.add(tableName);
            }
        }
    }
}
