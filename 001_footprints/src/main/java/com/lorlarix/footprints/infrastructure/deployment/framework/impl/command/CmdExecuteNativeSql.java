/*
 * Runs one SQL template file, or every file in a directory that matches a wildcard, against the
 * configured database as a deployment command. setParameters must run first: it resolves the
 * "file" path, builds the ordered file list, takes the substitution map and reads three flags.
 * execute then picks a connection from the flags and may open an Oracle proxy session as the
 * schema user. It binds a statement executor to the SQL provider and passes each file with the map
 * to it, in list order. The proxy session and the connection are closed on success and on failure.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.impl.command;

import com.lorlarix.footprints.infrastructure.deployment.database.SqlProvider;
import com.lorlarix.footprints.infrastructure.deployment.database.SqlProviderFactory;
import com.lorlarix.footprints.infrastructure.deployment.database.StatementExecutor;
import com.lorlarix.footprints.infrastructure.deployment.database.StatementExecutorImpl;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DatabaseDeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.DeploymentCommandFactoryImpl;
import com.lorlarix.footprints.infrastructure.utility.common.DBUtils;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import oracle.jdbc.OracleConnection;

import org.apache.commons.io.filefilter.WildcardFileFilter;

     public class CmdExecuteNativeSql  extends DatabaseDeploymentCommand
         {
             static
                 {
                   // Registers an instance with the shared command factory under this class's
                   // fully qualified name as soon as the class is loaded.
                   DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register(CmdExecuteNativeSql.class.getName(),new CmdExecuteNativeSql());
                 }


             /**
              * Parameter key holding the SQL file or directory path.
              */
             private static final String ATTR_PATH_TO_PATCH = "file";
             /**
              * Mapping key whose value names the schema user for the proxy session.
              */
             private static final String DATABASE_SCHEMA_NAME = "fp_schema";

             /**
              * Created lazily in execute from the configured database type, unless setSqlProvider
              * supplied one first.
              */
             private SqlProvider _sqlProvider;
             /**
              * Placeholder substitutions passed with each file; a "mapping" parameter replaces it
              * wholesale, so the field then refers to the caller's own map object.
              */
             private Map _mapping = new HashMap();
             private boolean _runAsDBMSAdmin;
             private boolean _runOnSystemDatabase;
             private boolean _useProxyConnection;

             /**
              * Absolute paths executed in order: the sorted directory listing when a wildcard is
              * given, otherwise the single file.
              */
             private List<String> _listSqlFiles = new ArrayList<String>();
             private String _wildcard;

             public String getWildcard()
                 {
                   return _wildcard;
                 }

             public void setWildcard(String wildcard)
                 {
                   _wildcard = wildcard;
                 }

             public boolean getRunAsDBMSAdmin()
                 {
                   return _runAsDBMSAdmin;
                 }

             public boolean getRunOnSystemDatabase()
                 {
                    return _runOnSystemDatabase;
                 }

             public boolean getUseProxyConnection()
                 {
                    return _useProxyConnection;
                 }

             public void setRunAsDBMSAdmin(boolean runAsDBMSAdmin)
                 {
                  _runAsDBMSAdmin = runAsDBMSAdmin;
                 }

             public void setRunOnSystemDatabase(boolean runOnSystemDatabase)
                 {
                  _runOnSystemDatabase = runOnSystemDatabase;
                 }

             public void setUseProxyConnection(boolean useProxyConnection)
                 {
                  _useProxyConnection = useProxyConnection;
                 }

             public void execute()
                              throws DeploymentException
                 {

                    Connection conn = null;
                    boolean failed = false;
                    try
                        {

                           if (_sqlProvider == null)
                           _sqlProvider = SqlProviderFactory.getSqlProvider(getConfiguration().getDatabaseType());

                         // The two flags choose the connection: both set gives the DBMS admin
                         // connection; admin only gives the application database with DBMS admin
                         // credentials; system only gives the application admin on the system
                         // database; neither gives the application admin connection, the only case
                         // that may use a proxy.
                         if (getRunAsDBMSAdmin() && getRunOnSystemDatabase())
                                conn = DBUtils.getDBMSAdminConnection(getConfiguration());
                          else if(getRunAsDBMSAdmin())
                                  conn = DBUtils.getApplicationConnectionWithDBMSAdminCredentials(getConfiguration());
                          else if(getRunOnSystemDatabase())
                                 conn = DBUtils.getApplicationAdminConnectionOnSystemDatabase(getConfiguration());
                          else
                             {
                               conn = DBUtils.getApplicationAdminConnection(getConfiguration());
                                  // act as the schema user through an Oracle proxy session
                                  if (getUseProxyConnection() && conn instanceof OracleConnection)
                                 {
                                   Properties prop = new Properties();
                                   // The proxy user is the "fp_schema" value from the mapping, and
                                   // is null if the mapping lacks that key.
                                   prop.put(OracleConnection.PROXY_USER_NAME,getSchemaName());
                                 ((OracleConnection)conn).openProxySession(OracleConnection.PROXYTYPE_USER_NAME,prop);
                                 }
                             }

                       // The executor wraps this one connection with the command's timeout, so
                       // every file runs on the same connection and, when proxied, in the same
                       // proxy session.
                       StatementExecutor executor  = new StatementExecutorImpl(conn,getTimeout());
                       _sqlProvider.setStatementExecutor(executor);

                  // Files run strictly in list order and stop at the first failure; files already
                  // run stay executed.
                  for(int i = 0;i<_listSqlFiles.size();i++)
                   _sqlProvider.executeSqlFileTemplate(_listSqlFiles.get(i),_mapping);
                     }
                    catch(Throwable ex){
                             // Marks the failure so that an error while closing the proxy session
                             // cannot replace this exception.
                             failed = true;
                             // Any throwable, unchecked ones included, is reported as a
                             // DeploymentException carrying only its message.
                             throw new DeploymentException(ex.getMessage());
                        }
                    finally
                      {
                       try
                         {
                       // This condition mirrors the branch that opened the proxy session, so it
                       // only closes a session this method could have opened.
                       if(getUseProxyConnection() && !getRunAsDBMSAdmin() && !getRunOnSystemDatabase() && conn instanceof OracleConnection)
                       try
                        {
                          ((OracleConnection)conn).close(OracleConnection.PROXY_SESSION);
                        } catch (SQLException ex)
                          {
                                         // A close error surfaces only when the SQL succeeded;
                                         // otherwise it is dropped and the original exception
                                         // propagates.
                                         if (!failed)
                                         throw new DeploymentException(ex.getMessage());
                          }
                         }
                       finally
                         {
                           // Sits in the inner finally so the connection is closed even when
                           // closing the proxy session throws.
                           DBUtils.closeConnection(conn);
                         }
                       }
                  }

             private String getSchemaName()
                 {
                  return (String)_mapping.get(DATABASE_SCHEMA_NAME);
                 }

             @Override
               public void setSqlProvider(SqlProvider sqlProvider)
                       {
                          _sqlProvider = sqlProvider;
                        }
             public void setParameters(Map<String,Object> parameters)
                 throws DeploymentException
                 {
                  // The raw value may be relative; convertToAbsolutePath resolves it before the
                  // existence check.
                  String sqlFile = (String)parameters.get(ATTR_PATH_TO_PATCH);
                   if(parameters.get("mapping") != null)
                         _mapping = (Map)parameters.get("mapping");
                      // A null or empty wildcard selects single-file mode.
                      setWildcard((String)parameters.get("wildcard"));
         sqlFile = convertToAbsolutePath(sqlFile);
         File f = new File(sqlFile);
        if (f.exists())
              {
              // Example: path "sql" with wildcard "*.sql" selects every matching file in that
              // directory, sorted; without a wildcard the path must name a regular file.
              if (_wildcard != null && !"".equals(_wildcard))
                   {
                    if (!f.isDirectory())
                        {
                        throw new DeploymentException("If providing wildcard the path should be the directory");
                        }

                    _listSqlFiles = getSortedSqlFileList(f);

                   }
             else
                {
                   if (!f.isFile())
                    {
                      throw new DeploymentException("Please provide the file path");
                     }

                    // Added to the list built so far, whereas the wildcard branch assigns a new
                    // list.
                    _listSqlFiles.add(sqlFile);
                }
             // Flags are read only after the path passes its checks, so a bad path leaves them
             // unset.
             setAdditionalParameters(parameters);
        }
     else
         {
               throw new DeploymentException(
                           String.format("File or directory after the path is unreachable or does not exist. (%s)",
                                sqlFile));
         }
  }

     /**
      * Each flag is switched on only by the string "true" in any letter case; any other value, or
      * no value, leaves the flag as it was and never turns it off.
      */
     private void  setAdditionalParameters(Map<String,Object> parameters)
         {
            String runAsProxy = (String)parameters.get("useproxyconnection");
            if(runAsProxy != null && "true".equals(runAsProxy.toLowerCase()))
              setUseProxyConnection(true);

            String runAsDBMSAdmin   = (String)parameters.get("runasdbmsadmin");
            if(runAsDBMSAdmin != null && "true".equals(runAsDBMSAdmin.toLowerCase()))
              setRunAsDBMSAdmin(true);

            String runOnSystemDatabase   = (String)parameters.get("runonsystemdatabase");
            if(runOnSystemDatabase != null && "true".equals(runOnSystemDatabase.toLowerCase()))
              setRunOnSystemDatabase(true);
         }
             @Override
        public DeploymentCommand createDeployCommand()
                {
                    // Returns a fresh instance with empty state rather than the registered one.
                    return new CmdExecuteNativeSql();
                 }
             private List<String> getSortedSqlFileList(File dirpath)
                 {
                  // Lists the bare names the wildcard accepts, not paths; File.list returns null
                  // when dirpath cannot be listed as a directory.
                  String[] dirpathList = dirpath.list(new WildcardFileFilter(_wildcard));
                   if(dirpathList != null)
                       {
                        List<String> nameList = Arrays.asList(dirpathList);

                        Comparator<String> comp = new Comparator<String>()
                            {
                             public int compare(final String path1, final String path2)
                                  {
                                   File file1 = new File(path1);
                                   String filename1 = file1.getName();
                                   File file2 = new File(path2);
                                   String filename2 = file2.getName();
                                   // The names carry no directory part, so this is a plain
                                   // case-sensitive lexicographic compare: "10_b.sql" sorts before
                                   // "2_a.sql" because '1' precedes '2'.
                                   return filename1.compareTo(filename2);
                               }
                            };
              Collections.sort(nameList,comp);
               List<String> pathList = new ArrayList<String>();
               for(String fName : nameList)
                {
                // Rebuilds the full path with the platform separator, for example "/opt/sql" + "/"
                // + "01.sql".
                pathList.add(dirpath + System.getProperty("file.separator") + fName);
                }
               return pathList;
                 }
              // A null listing yields an empty list, so execute then runs nothing.
              return Collections.EMPTY_LIST;
             }
}
