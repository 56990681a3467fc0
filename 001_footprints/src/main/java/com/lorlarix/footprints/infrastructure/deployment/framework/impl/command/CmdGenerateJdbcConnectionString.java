/*
 * Builds a JDBC connection string from a database type, host, port, database name and extra
 * connection parameters, and publishes it as the command's result. setParameters copies the
 * supplied values into fields; execute passes all five to DBUtils.makeConnectionString and stores
 * the string it returns under the "results" key.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.impl.command;

import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.DeploymentCommandFactoryImpl;
import com.lorlarix.footprints.infrastructure.utility.common.DBUtils;

import java.util.Map;

     public class CmdGenerateJdbcConnectionString extends DeploymentCommand
         {
             static
               {
                 // Registers an instance with the shared factory under the class name when the
                 // class loads.
                 DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register(CmdGenerateJdbcConnectionString.class.getName(), new CmdGenerateJdbcConnectionString());
                }

             /**
              * All five fields are strings passed on unchanged; the port is not parsed or checked
              * here.
              */
             private String _dbType;
             private String _host;
             private String _port;
             private String _databaseName;
             private String _connectionParams;

             public String getDbType()
                 {
                  return _dbType;
                  }

             public void setDbType(String dbType)
                  {
                  this._dbType = dbType;
                  }

             public String getHost()
                  {
                  return _host;
                  }

               public void setHost(String host)
                   {
                   this._host = host;
                   }

                public String getPort()
                  {
                   return _port;
                   }

              public void setPort(String port)
                   {
                   this._port = port;
                   }

              public String getDatabaseName()
                  {
                  return _databaseName;
                   }

              public void setDatabaseName(String databaseName)
                   {
                    this._databaseName = databaseName;
                   }

              public String getConnectionParams()
                {
                 return _connectionParams;
                 }
             public void setConnectionParams(String connectionParams)
                 {
                  this._connectionParams = connectionParams;
                  }

              public void setParameters(Map<String, Object> parameters)
                  {

                   // Each field changes only when its key is present with a non-null value, so
                   // absent keys keep earlier values, which are null on a fresh instance.
                   if (parameters.get("dbtype") != null)
                    setDbType( (String)parameters.get("dbtype"));
                   if (parameters.get("host") != null)
                     setHost( (String)parameters.get("host"));
                  if (parameters.get("port") != null)
                      setPort((String) parameters.get("port"));
                   if (parameters.get("database_name") != null)
                       setDatabaseName( (String) parameters.get("database_name"));
                   if (parameters.get("connection_params") != null)
                       setConnectionParams( (String) parameters.get("connection_params"));
                  }

              public void execute()
                       throws DeploymentException
                    {
                      // Any field that was never set reaches makeConnectionString as null.
                      String connectionString = DBUtils.makeConnectionString(getDbType(),getHost(),getPort(),getDatabaseName(),getConnectionParams());
                       // The string is stored under the key "results" through the inherited
                       // setResult.
                       setResult("results",connectionString);
               }

             public DeploymentCommand createDeployCommand()
               {
                  // Returns a fresh instance whose fields are all null.
                  return new CmdGenerateJdbcConnectionString();
               }
          }
