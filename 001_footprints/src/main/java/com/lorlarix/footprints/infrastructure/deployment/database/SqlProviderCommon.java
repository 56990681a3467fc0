/*
 * Common base for the dialect providers. It builds INSERT, SELECT, DELETE, COUNT and index
 * statements from table and index metadata. It also runs existence-checked drops of databases and
 * users through a StatementExecutor, which must be set before dropDatabase or dropDbUser is
 * called. The existence-check and drop-user SQL come from interface methods that subclasses
 * implement. Index enable/disable, table size and the computed-column check are defaults that
 * return "", 0 or null.
 */
package com.lorlarix.footprints.infrastructure.deployment.database;

import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbField;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbFieldFactory;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbFieldType;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.DbIndex;
import com.lorlarix.footprints.infrastructure.deployment.database.io.elements.TableMetaData;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;

/**
 * Abstract base class for 'SqlProvider' implementations.
 *
 */
abstract class SqlProviderCommon implements SqlProvider
{
    /**
     * Null until setStatementExecutor is called; dropDatabase and dropDbUser dereference it
     * without a check.
     */
    private StatementExecutor _statementExecutor;

    @Override
    public StatementExecutor getStatementExecutor()
    {
        return _statementExecutor;
    }

    @Override
    public void setStatementExecutor(StatementExecutor statementExecutor)
    {
        _statementExecutor = statementExecutor;
    }

    /**
     * Columns flagged as computed are left out of both the column list and the placeholder list.
     * Example: for columns id, total (computed) and name in schema s, table t, the result is
     * "INSERT INTO s.t (id,name) VALUES (?,?)".
     */
    @Override
    public String getSqlInsertString(TableMetaData tmd)
    {
        StringBuilder sql = new StringBuilder();
        StringBuilder placeholders = new StringBuilder();

        // make sure to use the full table name (schema.table)
        String fullTable = tmd.getTableName();
        if (tmd.getSchemaName() != null)
        {
            fullTable = tmd.getSchemaName() + "." + fullTable;
        }
        sql.append("INSERT INTO " + fullTable + " (");
        // A flag is used instead of i > 0 because a computed column at index 0 would otherwise
        // leave a leading comma.
        boolean firstInRow = true;
        for (int i = 0; i < tmd.getNumberOfColumns(); i++)
        {
            boolean isComputed = tmd.getFieldInfoByIndex(i).isComputed();

            if (!isComputed)
            {
                if (!firstInRow)
                {
                    sql.append(",");
                    placeholders.append(",");
                } else
                {
                    firstInRow = false;
                }
                sql.append(tmd.getFieldInfoByIndex(i).getName());
                placeholders.append("?");
            }
        }
        sql.append(") VALUES (");
        sql.append(placeholders);
        sql.append(")");
        return sql.toString();
    }

    /**
     * Unlike the insert, every column is selected, computed ones included. That keeps result
     * positions aligned with getFieldInfoByIndex indices.
     */
    @Override
    public String getSqlSelectString(final TableMetaData tmd)
    {
        StringBuilder sql = new StringBuilder();

        String fullTable = tmd.getTableName();
        if (tmd.getSchemaName() != null)
        {
            fullTable = tmd.getSchemaName() + "." + fullTable;
        }
        sql.append("SELECT ");
        for (int i = 0; i < tmd.getNumberOfColumns(); i++)
        {
            if (i > 0)
            {
                sql.append(",");
            }
            sql.append(tmd.getFieldInfoByIndex(i).getName());
        }
        sql.append(" FROM " + fullTable);
        return sql.toString();
    }

    public String getDropDatabaseSQL(String name)
    {
        return "DROP DATABASE " + name;
    }

    @Override
    public void dropDatabase(String name) throws Exception
    {
        // The name is bound as a single string parameter to the dialect's existence query. DROP
        // runs only when that query returns a row, so dropping a missing database does nothing.
        if (_statementExecutor.isQueryResultNotEmpty(getIsDatabaseExistsSQL(), new DbField[]{DbFieldFactory.newField(DbFieldType.STRING, name)}))
        {
            _statementExecutor.executeStatement(getDropDatabaseSQL(name));
        }
    }

    @Override
    public String getSqlDeleteAllString(final String tableName)
    {
        return "DELETE FROM " + tableName;
    }

    @Override
    public void dropDbUser(final String user, final String host) throws Exception
    {
        StatementExecutor executor = getStatementExecutor();
        // A non-null host adds a second bound parameter, so the dialect's user-existence SQL must
        // have as many placeholders as the case that applies (user alone, or user and host).
        if (host != null)
        {
            if (!executor.isQueryResultNotEmpty(getUserExistenceCheckSql(), new DbField[]{DbFieldFactory.newField(DbFieldType.STRING, user), DbFieldFactory.newField(DbFieldType.STRING, host)}))
            {
                return;
            }
        } else
        {
            if (!executor.isQueryResultNotEmpty(getUserExistenceCheckSql(), new DbField[]{DbFieldFactory.newField(DbFieldType.STRING, user)}))
            {
                return;
            }
        }
        // The statements run one by one in array order. A failing statement throws and skips the
        // rest.
        final String[] statements = this.getDropUserSql(user, host);
        for (final String sql : statements)
        {
            executor.executeStatement(sql);
        }
    }

    /**
     * Returns true, if the number of apostrophes inside a string is even.
     * Escaped apostrophes (\') are not counted.
     *
     * @param inputStr The string.
     * @return True, if the number of apostrophes is even.
     */
    Boolean numberOfApostrophesIsEven(String inputStr)
    {
        // Backslash-escaped apostrophes are removed before counting. Example: "it\'s 'a'" becomes
        // "its 'a'", which has 2 apostrophes and gives true, while "'a" has 1 and gives false.
        inputStr = inputStr.replaceAll("\\\\'", "");

        int i = 0;
        final int len = inputStr.length();
        int cnt = 0;

        for (i = 0; i < len; i++)
        {
            if (inputStr.charAt(i) == '\'')
            {
                cnt++;
            }
        }
        if (cnt % 2 == 0)
        {
            return true;
        }
        return false;
    }

    /**
     * An empty string here and in the three overloads below means there is no statement to run at
     * this level.
     */
    @Override
    public String getDisableIndexSql(String indexName)
    {
        NopUtils.unused(indexName);

        return "";
    }

    @Override
    public String getEnableIndexSql(String indexName)
    {
        NopUtils.unused(indexName);

        return "";
    }

    @Override
    public String getDisableIndexSql(DbIndex dbIndex)
    {
        NopUtils.unused(dbIndex);

        return "";
    }

    @Override
    public String getEnableIndexSql(DbIndex dbIndex)
    {
        NopUtils.unused(dbIndex);

        return "";
    }

    @Override
    public String getCreateIndexSql(DbIndex dbIndex)
    {
        String indexFields = StringUtils.join(dbIndex.getFields(), ",");
        String unique = "";
        if (dbIndex.getUnique())
        {
            unique = " UNIQUE ";
        }

        // Example: unique index ix1 on table t with fields a and b gives "CREATE  UNIQUE  INDEX
        // ix1 ON t(a,b)". The doubled spaces do not affect parsing, and the table name is used
        // exactly as the index holds it.
        return "CREATE " + unique + " INDEX " + dbIndex.getName() + " ON " + dbIndex.getTableName() + "(" + indexFields + ")";
    }

    @Override
    public String getDropIndexSql(DbIndex dbIndex)
    {
        // Uses getFullName, while creation uses getName together with getTableName.
        return "DROP INDEX " + dbIndex.getFullName();
    }

    @Override
    public String getNextIdFuncName()
    {
        return "p_id_generator_getNext";
    }

    @Override
    public String getConfigurationSettingIdFuncName()
    {
        return "script_s_cfg_setting_id_get";
    }

    @Override
    public String getUserListSql()
    {
        // Null means this level supplies no user-list query.
        return null;
    }

    @Override
    public String getContainerItemsSql()
    {
        // The schema is written as the :fp_schema token rather than a real name, so the text has
        // to be substituted before it can run.
        return "select schema_name as container_schema, table_name as item_table_name from :fp_schema.dyn_table_spec ORDER BY container_schema";
    }

    @Override
    public long getTableSize(String tableName) throws SQLException
    {
        NopUtils.unused(tableName);

        // 0 is the default size when a dialect does not measure tables.
        return 0;
    }

    /**
     * The name is appended unchanged, so callers pass the schema-qualified name when one is
     * needed.
     */
    @Override
    public String getRowCountSQL(String fullTableName)
    {
        return "SELECT COUNT(*) FROM " + fullTableName;
    }

    @Override
    public String getSqlCheckColumnIsComputed(String schemaName, String tableName, String columnName)
    {
        NopUtils.unused(schemaName, tableName, columnName);

        return null;
    }
}
