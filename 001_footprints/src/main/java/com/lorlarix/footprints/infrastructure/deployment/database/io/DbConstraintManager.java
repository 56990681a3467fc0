package com.lorlarix.footprints.infrastructure.deployment.database.io;

import com.lorlarix.footprints.infrastructure.deployment.database.JdbcConstants;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbConstraint;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbConstraintType;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the constraints of a set of tables from JDBC metadata so they can be disabled on a
 * connection and later enabled again.
 */
public class DbConstraintManager {
    
    private static final Log LOG = LogFactory.getLog();
    
    // a lookup of tables to a list of their constraints.
    private Map<String, List<DbConstraint>> _tableToConstartintList = new HashMap<String, List<DbConstraint>>();
    
    // keeps a lookup of constraint names to their DbConstraints.  A constraint
    // that references two or more tables is reported once per table, but is
    // stored here only once under its name.
    private Map<String, DbConstraint> _constraintsByName = new HashMap<String, DbConstraint>();
    
    // keep track of all table names we connected.
    private List<String> _tableNames = new ArrayList<String>();
    
    // keep track of constraint disablings so we don't try to disable one twice
    // and so we know what to enable when enableAll is called.
    private List<DbConstraint> _disabled = new ArrayList<DbConstraint>();
    
    public List<String> getTableNames() {
        return _tableNames;
    }
    
    /**
     * Reads every table of the lookup types and names it "schema.table" when a schema is reported.
     */
    public DbConstraintManager(final Connection connection) throws SQLException {
        DatabaseMetaData dbMetaData = connection.getMetaData();

        //geting table name from database metadata. if a schema is reported, prefix it to the table name
        ResultSet rs = dbMetaData.getTables(null, null, null, JdbcConstants.LOOKUP_TABLE_TYPES);
        List<String> tableNames = new ArrayList<String>();
        while (rs.next()) {
            String fullTableName;

            fullTableName = rs.getString(3);
            final String schemaName = rs.getString(2);
            // A schema name without '_' is compared whole, because indexOf gives -1 and substring
            // then starts at 0; "a_b_c" is compared as "b_c".
            if (schemaName != null) {
                // skip tables of specially handled schemas, compared by the part after the first '_'
                if(JdbcConstants.SPECIAL_HANDLED_SCHEMAS.contains(schemaName.substring(schemaName.indexOf('_') + 1))){
                    continue;
                }
                fullTableName = schemaName + "." + fullTableName;
            }
            tableNames.add(fullTableName);
        }
        rs.close();
        
        fromDatabaseMetaData(dbMetaData, tableNames);
    }

    public DbConstraintManager(final Connection connection,final List<String> tableNames) throws SQLException {
        DatabaseMetaData dbMetaData = connection.getMetaData();

        fromDatabaseMetaData(dbMetaData, tableNames);
    }

    DbConstraintManager(final DatabaseMetaData dbmd, final List<String> tableNames) throws SQLException {
        fromDatabaseMetaData(dbmd, tableNames);
    }
    
    private void fromDatabaseMetaData(final DatabaseMetaData dbmd, final List<String> tableNames) throws SQLException {
        // The caller's list is kept as given, so getTableNames returns that same list.
        _tableNames = tableNames;
        for (String tableName : _tableNames) {
            DbConstraintType[] cTypes = DbConstraintType.values();
            for (DbConstraintType cType : cTypes) {
                setConstraints(cType.fromDatabaseMetadata(tableName, dbmd));
            }
        }
    }
    
    /**
     * Utility to hold table names to constraints and constraint names to constraints
     * for later look ups during the disable and enabling of constraints process
     * @param constraints 
     */
    private void setConstraints(final List<DbConstraint> constraints) {
        if (constraints.size() < 1) {
            return;
        }
        for (DbConstraint c : constraints) {
            // A later report with the same name replaces the earlier one here, so each name is
            // disabled once, while the per-table lists below keep every report.
            _constraintsByName.put(c.getName(), c);
            for (String affectedTable : c.getTableNames()) {
                if (!(_tableToConstartintList.keySet().contains(affectedTable))) {
                    _tableToConstartintList.put(affectedTable, new ArrayList<DbConstraint>());
                }
                _tableToConstartintList.get(affectedTable).add(c);
            }
        }
    }
        
    /**
    * Disables all constraints that have already been loaded by this object.
    * This method maintains a list of constraints that have already been disabled 
    * and will not disable them a second time.  This object keeps track of this
    * so that it knows which ones to enable later.
    * @throws SQLException 
    * @throws DeploymentException 
    */
    public void disableAll (final Connection connection) throws SQLException, DeploymentException {
        // HashMap iteration order is unspecified, so constraints are disabled in no particular
        // order.
        for (DbConstraint c : _constraintsByName.values()) {
            // If disable throws, that constraint is not recorded, but the ones disabled before it
            // are, so enableAll still enables them.
            if (!(_disabled.contains(c))) {
                LOG.debug("disabling constraint " + c.getName());
                c.disable(connection);
                _disabled.add(c);
            }
        }
    }

    /**
     * Enables all constraints that have already been disabled by this object.
     * This method keeps track of what constraints have been disabled by this
     * object.
     * @throws SQLException 
     * @throws DeploymentException 
     */
    public void enableAll (final Connection connection) throws SQLException, DeploymentException {
        // Enables in the order of disabling and empties the list, so a second call does nothing; a
        // constraint whose enable throws has already left the list.
        while (_disabled.size() > 0) {
            DbConstraint c = _disabled.remove(0);
            LOG.debug("enabling constraint " + c.getName());
            c.enable(connection);
        }
    }

}
