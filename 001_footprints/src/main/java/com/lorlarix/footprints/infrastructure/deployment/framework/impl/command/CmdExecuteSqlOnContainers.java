/*
 * Runs a set of SQL template files once for every container that the schema holds, as a deployment
 * command. setParameters resolves the file or wildcard directory and takes the substitution map
 * and the proxy flag. execute opens an application admin connection, optionally as an Oracle proxy
 * session for the schema user, and asks the statement executor for the container and item table
 * pairs of that schema. For each pair it writes the container schema and the item table name into
 * the map, then runs every file. The proxy session and the connection are closed on success and on
 * failure.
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
import com.lorlarix.footprints.infrastructure.utility.common.Pair;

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

     public class CmdExecuteSqlOnContainers  extends DatabaseDeploymentCommand
         {
             static
                 {
                   // Registers an instance with the shared factory under this class's fully
                   // qualified name when the class loads.
                   DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register(CmdExecuteSqlOnContainers.class.getName(),new CmdExecuteSqlOnContainers());
                 }


             private static final String ATTR_PATH_TO_PATCH = "file";
             private static final String DATABASE_SCHEMA_NAME = "fp_schema";
             /**
              * Mapping key that is set, for each container, to the first element of its pair.
              */
             private static final String CONTAINER_SCHEMA_REPLACEMENT = "container_schema";
             /**
              * Mapping key that is set, for each container, to the second element of its pair.
              */
             private static final String ITEM_TABLE_NAME_REPLACEMENT = "item_table_name";

             private SqlProvider _sqlProvider;
             /**
              * Template substitutions; a "mapping" parameter makes this the caller's own map, so
              * the per-container keys written in execute stay in it, holding the last container's
              * values.
              */
             private Map<String, String> _mapping = new HashMap<String, String>();
             private boolean _useProxyConnection;

             /**
              * Absolute file paths in run order, reused unchanged for every container.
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

             public boolean getUseProxyConnection()
                 {
                    return _useProxyConnection;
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
                // The provider comes from the configured database type unless setSqlProvider
                // already set one.
                if (_sqlProvider == null)
                        _sqlProvider = SqlProviderFactory.getSqlProvider(getConfiguration().getDatabaseType());

                        // There are no admin flags here; the application admin connection is
                        // always used.
                        conn = DBUtils.getApplicationAdminConnection(getConfiguration());
                        // act as the schema user through an Oracle proxy session
                        if(getUseProxyConnection() && conn instanceof OracleConnection)
                           {
                           Properties prop = new Properties();
                           // The proxy user name is the mapping's "fp_schema" value, null when
                           // that key is absent.
                           prop.put(OracleConnection.PROXY_USER_NAME,getSchemaName());
                           ((OracleConnection)conn).openProxySession(OracleConnection.PROXYTYPE_USER_NAME,prop);
                        }


                StatementExecutor executor  = new StatementExecutorImpl(conn,getTimeout());
                _sqlProvider.setStatementExecutor(executor);
                // Queried through the same connection, after any proxy session is opened, for the
                // schema named by "fp_schema".
                List<Pair<String,String>> containerTables = executor.getContainerItemsTables(getSchemaName(),_sqlProvider);
                // run every SQL file once per container, with its schema and item table substituted
                for( Pair<String,String> containerTablePair: containerTables)
                   {
                       // The two keys are cleared and then set, so every file for this container
                       // sees only this pair's values.
                       _mapping.remove(CONTAINER_SCHEMA_REPLACEMENT);
                       _mapping.remove(ITEM_TABLE_NAME_REPLACEMENT);
                      _mapping.put(CONTAINER_SCHEMA_REPLACEMENT, containerTablePair.getFirstElement());
                     _mapping.put(ITEM_TABLE_NAME_REPLACEMENT, containerTablePair.getSecondElement());
                   // Order is container-major: with two containers and files a and b the runs are
                   // a, b for the first container, then a, b for the second; an empty container
                   // list runs nothing.
                   for(int i = 0;i<_listSqlFiles.size();i++)
                       _sqlProvider.executeSqlFileTemplate(_listSqlFiles.get(i),_mapping);
                   }

                }
            catch(Throwable ex){
                    // Flags the failure so that a close error in finally cannot mask it.
                    failed = true;
                    // Any throwable becomes a DeploymentException that keeps the original as its
                    // cause.
                    throw new DeploymentException(ex.getMessage(),ex);
               }
            finally
                  {
                  try
                    {
                  // Matches the condition under which execute opened the proxy session.
                  if(getUseProxyConnection() && conn instanceof OracleConnection)
                       try
                        {
                          ((OracleConnection)conn).close(OracleConnection.PROXY_SESSION);
                        } catch (SQLException ex)
                          {
                            // A close failure is reported only after a successful run.
                            if (!failed)
                              throw new DeploymentException(ex.getMessage(), ex);
                          }
                    }
                  finally
                    {
                    // The inner finally closes the connection even if closing the proxy session
                    // throws.
                    DBUtils.closeConnection(conn);
                    }
                 }
              }

             private String getSchemaName()
                 {
                  return _mapping.get(DATABASE_SCHEMA_NAME);
                 }

               public void setSqlProvider(SqlProvider sqlProvider)
                       {
                          _sqlProvider = sqlProvider;
                        }
             public void setParameters(Map<String,Object> parameters)
                 throws DeploymentException
                 {
                  // convertToAbsolutePath turns a relative value into an absolute path before the
                  // existence check.
                  String sqlFile = (String)parameters.get(ATTR_PATH_TO_PATCH);
                   if(parameters.get("mapping") != null)
                         _mapping = (Map)parameters.get("mapping");
                         setWildcard((String)parameters.get("wildcard"));
                         sqlFile = convertToAbsolutePath(sqlFile);
                  File f = new File(sqlFile);
                  if (f.exists())
                     {
                 // With a non-empty wildcard the path must be a directory; otherwise it must be a
                 // regular file.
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

                     _listSqlFiles.add(sqlFile);
                   }
                // Reached only when the path exists and passes its checks.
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
            * Only the string "true" in any letter case turns proxy mode on; any other value leaves
            * it as it was.
            */
           private void  setAdditionalParameters(Map<String,Object> parameters)
                    {
                        String runAsProxy = (String)parameters.get("useproxyconnection");
                         if(runAsProxy != null && "true".equals(runAsProxy.toLowerCase()))
                               setUseProxyConnection(true);
                   }
             @Override
           public DeploymentCommand createDeployCommand()
               {
               return new CmdExecuteSqlOnContainers();
                 }
             private List<String> getSortedSqlFileList(File dirpath)
                 {
                // Yields the bare names the wildcard accepts, or null if the directory cannot be
                // listed.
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
                                   // The names are bare, so ordering is case-sensitive
                                   // lexicographic: "B.sql" sorts before "a.sql".
                                   return filename1.compareTo(filename2);
                               }
                      };
              Collections.sort(nameList,comp);
              List<String> pathList = new ArrayList<String>();
              for(String fName : nameList)
                {
                  // Prefixes the directory and the platform separator to each sorted name.
                  pathList.add(dirpath + System.getProperty("file.separator") + fName);
                }
               return pathList;
                   }
              // A directory that cannot be listed gives an empty list, so no file runs for any
              // container.
              return Collections.EMPTY_LIST;
             }
    }
