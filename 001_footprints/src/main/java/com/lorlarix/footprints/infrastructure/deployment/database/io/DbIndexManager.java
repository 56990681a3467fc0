/*
 * Reads the indexes of the given tables from JDBC metadata into DbIndex objects, then disables and
 * re-enables them with SQL that a SqlProvider picks for the connection's database. All metadata is
 * read in the constructor, and the same connection is kept for the later statements, so disableAll
 * is meant to run before enableAll on a manager built for the same tables. Where the provider has
 * a statement for a whole table, that statement is run for each table. Otherwise each index is
 * disabled or dropped on its own, and later enabled or created again from its DbIndex. enableAll
 * works in the reverse order of disableAll.
 */
package com.lorlarix.footprints.infrastructure.deployment.database.io;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.infrastructure.deployment.database.SqlProvider;
import com.lorlarix.footprints.infrastructure.deployment.database.SqlProviderFactory;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbIndex;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbIndexManager
{
    // a lookup of table and index names to their indicies.
    private Map<String, DbIndex> _indexByName = new HashMap<String, DbIndex>();
    
    /**
     * Indexes in the order they were first read; disableAll follows this order and enableAll
     * reverses it.
     */
    private List<DbIndex> _indexList = new ArrayList<DbIndex>();
    
    private Connection _connection;
    
    /**
     * Picked once from the connection and used by every later statement.
     */
    private SqlProvider _sqlProvider;
    
    // keep track of all table names we connected.
    private List<String> _tableNames;

    /**
     * Single-table form: the name is wrapped in a one-element list and loaded like the list form.
     */
    public DbIndexManager(final Connection connection, final String tableName) throws SQLException, DeploymentException
    {
        _connection = connection;
        _sqlProvider = SqlProviderFactory.getSqlProvider(_connection);
        _tableNames = new ArrayList<String>();
        _tableNames.add(tableName);
        DatabaseMetaData dbMetaData = _connection.getMetaData();
        fromDatabaseMetaData(dbMetaData, _tableNames);
    }

    public DbIndexManager(final Connection connection, final List<String> tableNames) throws SQLException, DeploymentException
    {
        _connection = connection;
        _sqlProvider = SqlProviderFactory.getSqlProvider(_connection);
        // The caller's list is kept as it is, so later changes to it change which tables
        // disableAll and enableAll visit.
        _tableNames = tableNames;
        DatabaseMetaData dbMetaData = _connection.getMetaData();
        fromDatabaseMetaData(dbMetaData, _tableNames);
    }
    
    private void fromDatabaseMetaData(final DatabaseMetaData dbmd, final List<String> tableNames) throws SQLException
    {
        for (String tableName : tableNames)
        {
            // unique=false asks for all indexes, not only unique ones, and approximate=true allows
            // cached values. The result has one row for each column of each index.
            ResultSet rs = dbmd.getIndexInfo(null, null, tableName, false, true);
            try
            {
            while (rs.next())
            {
                String indexName = rs.getString("INDEX_NAME");
                String indexType = rs.getString("TYPE");
                String fullIndexName = rs.getString("INDEX_NAME");
                String fieldName = rs.getString("COLUMN_NAME");
                String fullTableName = tableName;
                // When the driver reports a schema, both the stored table name and the full index
                // name get it as a prefix, e.g. "app.orders" and "app.idx_orders_date", while the
                // lookup key stays schema-free.
                if(rs.getString("TABLE_SCHEM") != null && !rs.getString("TABLE_SCHEM").equals("")){
                	fullTableName = rs.getString("TABLE_SCHEM") + "." + tableName;
                	fullIndexName = rs.getString("TABLE_SCHEM") + "." + fullIndexName;
                }
                // Rows without an index or column name, such as the table-statistics rows JDBC
                // reports, are skipped.
                if (indexName != null && fieldName != null)
                {
                    // Only the first row of an index creates the DbIndex; later rows of the same
                    // index just add their column below.
                    DbIndex dbIndex = _indexByName.get(tableName + "." + indexName);
                    if (dbIndex == null)
                    {
                        dbIndex = new DbIndex();
                        dbIndex.setName(indexName);
                        dbIndex.setFullName(fullIndexName);
                        dbIndex.setTableName((fullTableName));
                        if (indexType != null)
                        {
                            // A TYPE of 1 is DatabaseMetaData.tableIndexClustered.
                            if (Short.parseShort(indexType) == 1)
                            {
                                dbIndex.setClustered(true);                                
                            }                            
                        }
                        // NON_UNIQUE false means the index is unique.
                        if (rs.getBoolean("NON_UNIQUE"))
                        {
                            dbIndex.setUnique(false);
                        }
                        else
                        {
                            dbIndex.setUnique(true);
                        }
                        _indexByName.put(tableName + "." + indexName, dbIndex);
                        _indexList.add(dbIndex);
                    }
                    // Columns are added in row order. JDBC sorts these rows by ORDINAL_POSITION
                    // within each index, so the list follows the column order of the key.
                    dbIndex.getFields().add(fieldName);
                }
            }

            }
            finally
            {
                // Closed in finally, so the result set is released even when reading a row fails.
                rs.close();
            }

            // The primary key is read after the indexes because it only marks a DbIndex that
            // already exists.
            ResultSet rsPk = dbmd.getPrimaryKeys(null, null, tableName);
            try
            {
            // PK_NAME is the same on every row of the key, so the first row is enough; the key
            // is marked only where it was read above as an index of that name, as some drivers
            // name the key apart from its index.
            if (rsPk.next())
            {
                String indexName = rsPk.getString("PK_NAME");
                if (indexName != null)
                {
                    DbIndex dbIndex = _indexByName.get(tableName + "." + indexName);
                    if (dbIndex != null)
                    {
                        dbIndex.setPrimary(true);
                    }
                }
            }
            }
            finally
            {
                rsPk.close();
            }
        }
    }
    

    /**
    * Disables the indexes of all tables loaded by this object, either per table
    * or, where the provider has no table statement, index by index.
    * @throws SQLException 
    */
    public void disableAll () throws SQLException
    {
        // An empty table statement means the provider has none, and then each index in _indexList,
        // which holds the indexes of all loaded tables, is handled one by one, once only.
        boolean indexesDone = false;
        // Each table's SQL is run as soon as it is built. An exception from any statement stops
        // the loop, and the remaining tables are left unchanged.
        for (String tableName : _tableNames)
        {
            String sql = _sqlProvider.getDisableIndexSql(tableName);
            if (sql.equals(""))
            {
                if (!indexesDone)
                {
                    for (DbIndex c : _indexList)
                    {
                        disableOrDropIndex(c);
                    }
                    indexesDone = true;
                }
            }
            else
            {
                Statement stmt = null;
                try
                {
                    stmt = _connection.createStatement();
                    stmt.execute(sql);
                }
                finally
                {
                    if (stmt != null)
                    {
                        // Closed even when execute throws; the exception then reaches the caller.
                        stmt.close();
                    }
                }
            }
        }
    }

    /*
     * Enables the indexes of all tables loaded by this object, in reverse order,
     * either per table or, where the provider has no table statement, index by index.
     */
    public void enableAll () throws SQLException
    {
        boolean indexesDone = false;
        // Lists.reverse gives a reversed view, so tables disabled as A, B are enabled as B, A.
        for (String tableName : Lists.reverse(_tableNames))
        {
            String sql = _sqlProvider.getEnableIndexSql(tableName);
            if (sql.equals(""))
            {
                if (!indexesDone)
                {
                    // Indexes are enabled in the reverse of the order they were disabled, and only
                    // once, like in disableAll.
                    for (DbIndex c : Lists.reverse(_indexList))
                    {
                        enableOrCreateIndex(c);
                    }
                    indexesDone = true;
                }
            }
            else
            {
                Statement stmt = null;
                try
                {
                    stmt = _connection.createStatement();
                    stmt.execute(sql);
                }
                finally
                {
                    if (stmt != null)
                    {
                        stmt.close();
                    }
                }
            }
        }
    }    
    
    /**
     * Uses the provider's disable statement for this index, or its drop statement when there is
     * none. A dropped index comes back only through enableOrCreateIndex, which is given the same
     * DbIndex.
     */
    public void disableOrDropIndex(final DbIndex dbIndex) throws SQLException
    {
        String sql = _sqlProvider.getDisableIndexSql(dbIndex);
        if (sql.equals(""))
        {
            sql = _sqlProvider.getDropIndexSql(dbIndex);
        }
        
        Statement stmt = null;
        try
        {
            stmt = _connection.createStatement();
            stmt.execute(sql);
        }
        finally
        {
            if (stmt != null)
            {
                stmt.close();
            }
        }        
    }
    
    /**
     * Uses the provider's enable statement for this index, or its create statement when there is
     * none. This is the counterpart of disableOrDropIndex, so the two must be called with the same
     * DbIndex.
     */
    public void enableOrCreateIndex(final DbIndex dbIndex) throws SQLException
    {
        String sql = _sqlProvider.getEnableIndexSql(dbIndex);
        if (sql.equals(""))
        {
            sql = _sqlProvider.getCreateIndexSql(dbIndex);
        }
        
        Statement stmt = null;
        try
        {
            stmt = _connection.createStatement();
            stmt.execute(sql);
        }
        finally
        {
            if (stmt != null)
            {
                stmt.close();
            }
        }
    }
}
