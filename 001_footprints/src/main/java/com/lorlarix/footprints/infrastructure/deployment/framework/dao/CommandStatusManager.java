/*
 * Records and reads the outcome of deployment commands in two stores: the deployment_update table,
 * reached through an admin connection, and a version.xml file under the deployment path.
 * setCommandStatus writes the file first and then the table. Failures in the table write are
 * logged and not thrown, so a missing database never undoes a file write that has already
 * happened. The readers take the newest successful row by start time, and getLatestVersion checks
 * the table's version against the file's, with "0" meaning nothing is recorded. The SqlProvider is
 * created from the configured database type on first use and then kept, and each database method
 * opens and closes its own connection.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.dao;

import com.lorlarix.footprints.infrastructure.deployment.database.SqlProvider;
import com.lorlarix.footprints.infrastructure.deployment.database.SqlProviderFactory;
import com.lorlarix.footprints.infrastructure.deployment.database.StatementExecutor;
import com.lorlarix.footprints.infrastructure.deployment.database.StatementExecutorImpl;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentConfiguration;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.utility.common.BufferedFileUtils;
import com.lorlarix.footprints.infrastructure.utility.common.DBUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.XmlUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang3.BooleanUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CommandStatusManager {
    /**
     * Created by the first database method that finds it null, then reused; most database methods
     * bind it to their current connection's executor before using it.
     */
    private SqlProvider _sqlProvider;
    private DeploymentConfiguration _config;
    public static final String STATUS_TABLE_NAME = "deployment_update";
    public static final String STATUS_FILE_NAME = "version.xml";
    private static Log _Log = LogFactory.getLog();

    public void setSqlProvider(SqlProvider sqlProvider) {
        this._sqlProvider = sqlProvider;
    }

    /**
     * Writes the same field as setConfiguration. It must be set before the other methods run,
     * because they read the database type, schema name and deployment path from it.
     */
    public void setConfig(DeploymentConfiguration config) {
        this._config = config;
    }

    public DeploymentConfiguration getConfig() {
        return _config;
    }

    /**
     * Returns the first row whose track_id equals the id. It returns null when the status table
     * does not exist, when the statement yields no result set, or when no row matches. SQL errors
     * are rethrown as a new SQLException with the original as cause.
     */
    public CommandStatus getCommandStatus(String id) throws Exception {

        Connection conn = null;
        PreparedStatement st = null;

        try {
            conn = DBUtils.getApplicationAdminConnection(_config);
            StatementExecutor executor = new StatementExecutorImpl(conn);

            String statusTableName = getStatusTableName();

            // creating SQL provider
            if (_sqlProvider == null) {
                _sqlProvider = SqlProviderFactory.getSqlProvider(_config.getDatabaseType());
            }
            // The existence check comes first, so a database without the status table yields null
            // instead of an SQL error.
            if (!executor.isTableExists(statusTableName, _sqlProvider)) {
                return null;
            }

            // Only the id is bound as a parameter; the table name, possibly schema-qualified, is
            // built into the SQL text.
            st = conn.prepareStatement("SELECT * FROM " + statusTableName
                    + " WHERE track_id=?");
            st.setString(1, id);
            // execute returns true when the first result is a result set, which a SELECT gives; a
            // false result leads to null.
            boolean isSuccess = st.execute();

            if (!isSuccess) {
                return null;
            }

            ResultSet resultSet = st.getResultSet();
            CommandStatus result = null;
            if (resultSet.next()) {
                result = new CommandStatus();
                result.setUpdatePackId(resultSet.getString("update_pack_id"));
                result.setFromVersion(resultSet.getString("from_ver"));
                result.setToVersion(resultSet.getString("to_ver"));
                result.setBuildNumber(resultSet.getString("build_number"));
                result.setProductVersion(resultSet.getString("prod_ver"));
                result.setStartDatetime(resultSet.getTimestamp("start_datetime"));
                result.setFinishDatetime(resultSet.getTimestamp("finish_datetime"));
                result.setSuccess(resultSet.getBoolean("success"));
                // setError keeps only the last 4000 characters of the stored text.
                result.setError(resultSet.getString("error"));
            }

            return result;
        } catch (SQLException ex) {
            throw new SQLException(ex);
        } finally {
            if (st != null)
                st.close();
            DBUtils.closeConnection(conn);
        }
    }

    /**
     * If the file write throws, the database write is skipped. Failures inside the database write
     * are logged rather than thrown.
     */
    public void setCommandStatus(CommandStatus commandStatus) throws Exception {
        setCommandStatusToFile(commandStatus);
        setCommandStatusToDatabase(commandStatus);
    }

    /**
     * Inserts a new row on every call instead of updating an existing one. It returns quietly when
     * no admin connection can be opened, which is taken to mean the database does not exist yet.
     * It writes nothing when the status table is absent, and any other failure is logged without
     * its details and not rethrown.
     */
    public void setCommandStatusToDatabase(CommandStatus commandStatus) {
        Connection conn = null;
        PreparedStatement stInsert = null;

        try {

            try {
                conn = DBUtils.getApplicationAdminConnection(_config);
            } catch (Throwable ex) {
                // DB does not exist
                _Log.info("Database has not yet been created, status did not stored to the DB.");
                return;
            }

            try {

                StatementExecutor executor = new StatementExecutorImpl(conn);

                String statusTableName = getStatusTableName();

                // creating SQL provider
                if (_sqlProvider == null) {
                    _sqlProvider = SqlProviderFactory.getSqlProvider(_config.getDatabaseType());
                }
                // Binds the shared provider to this connection's executor before the table check,
                // which is given the provider.
                _sqlProvider.setStatementExecutor(executor);

                if (executor.isTableExists(statusTableName, _sqlProvider)) {
                    if (commandStatus.getSuccess()) {
                        _Log.info("Setting command execution status to SUCCESS");
                    } else {
                        _Log.info("Setting command execution status to FAIL");
                    }
                    // The column order here must match parameter indexes 1 to 9 below. track_id is
                    // not listed, so its value comes from the table definition.
                    stInsert = conn.prepareStatement("INSERT INTO " + statusTableName
                            + " (update_pack_id, from_ver, to_ver, build_number, start_datetime, finish_datetime, success, error, prod_ver) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
                    stInsert.setString(1, commandStatus.getUpdatePackId());
                    stInsert.setString(2, commandStatus.getFromVersion());
                    stInsert.setString(3, commandStatus.getToVersion());
                    stInsert.setString(4, commandStatus.getBuildNumber());
                    stInsert.setTimestamp(5, commandStatus.getStartDatetime());
                    stInsert.setTimestamp(6, commandStatus.getFinishDatetime());
                    stInsert.setBoolean(7, commandStatus.getSuccess());
                    // The error text is already cut to its last 4000 characters by
                    // CommandStatus.setError.
                    stInsert.setString(8, commandStatus.getError());
                    stInsert.setString(9, commandStatus.getProductVersion());
                    stInsert.execute();
                }
            } catch (Throwable ex) {
                _Log.error("Error writing deployment status to the database");
            }

        } finally {
            // Close failures are logged and swallowed, so that cleanup does not raise from a
            // method that otherwise reports failures only through the log.
            if (stInsert != null) {
                try {
                    stInsert.close();
                } catch (SQLException ex) {
                    _Log.debug("Could not close prepared statment. Details: " + ex.getMessage());
                }
            }

            if (conn != null) {
                try {
                    DBUtils.closeConnection(conn);
                } catch (DeploymentException ex) {
                    _Log.error("Could not close database connection. Details: " + ex.getMessage());
                }
            }
        }

    }

    /**
     * Rebuilds version.xml under the deployment path and does nothing when no path is configured.
     * It reads the existing file's current-version and update elements, copies those updates into
     * a new document, appends one update for this status, and replaces the whole file.
     * current-version moves to the target version only on success, so a failed run keeps the
     * previous value, or "0" when the file is new.
     */
    public void setCommandStatusToFile(CommandStatus commandStatus) throws Exception {

        if (_config.getDeploymentPath() == null) {
            return;
        }

        _Log.info("Setting filesystem command execution status to "
                + BooleanUtils.toString(commandStatus.getSuccess(), "SUCCESS", "FAIL"));

        String statusFullFileName = _config.getDeploymentPath() + "/" + STATUS_FILE_NAME;

        String currentVersion = "0";
        NodeList updateList = null;
        // Any failure while reading an existing file becomes a DeploymentException that carries
        // only the message. In that case the file is not rewritten.
        if (new File(statusFullFileName).exists()) {
            Document document = null;
            try {
                File statusFile = new File(statusFullFileName);
                try (FileInputStream inStream = new FileInputStream(statusFile)) {
                    document = XmlUtils.createDocument(inStream);
                }
            } catch (Throwable e) {
                throw new DeploymentException(e.getLocalizedMessage());
            }
            document.getDocumentElement().normalize();
            NodeList headList = document.getElementsByTagName("version");
            // Only the first version element's current-version is kept.
            Element head = (Element) headList.item(0);
            currentVersion = XmlUtils.getAttributeValueFromNode(head, "current-version");
            // Collects every update element in the document, whatever its parent.
            updateList = document.getElementsByTagName("update");
        }

        // if the update command was successful, the file gets the target version
        // from the command status
        if (commandStatus.getSuccess()) {
            currentVersion = commandStatus.getToVersion();
        }

        // Old updates are copied attribute by attribute into a fresh document, because DOM nodes
        // from one document cannot be appended to another without importing them.
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        Document document = documentBuilderFactory.newDocumentBuilder().newDocument();

        Element versionElement = document.createElement("version");
        versionElement.setAttribute("current-version", currentVersion);
        document.appendChild(versionElement);

        Element updatesElement = document.createElement("updates");
        versionElement.appendChild(updatesElement);

        if (updateList != null) {
            for (int i = 0; i < updateList.getLength(); i++) {
                Element updateElement = document.createElement("update");
                NamedNodeMap attributes = updateList.item(i).getAttributes();
                // Only attributes carry over; any child nodes or text inside an old update element
                // are not copied.
                for (int attrIdx = 0; attrIdx < attributes.getLength(); attrIdx++) {
                    Node attrNode = attributes.item(attrIdx);
                    updateElement.setAttribute(attrNode.getNodeName(), attrNode.getNodeValue());
                }
                updatesElement.appendChild(updateElement);
            }
        }

        // A status without an update pack id adds no update element but can still change
        // current-version. For example, a success with pack id "" and target "5" writes
        // current-version 5 and only the old updates.
        if (commandStatus.getUpdatePackId() != null && !"".equals(commandStatus.getUpdatePackId())) {

            Element updateElement = document.createElement("update");
            updateElement.setAttribute("update-pack-id", commandStatus.getUpdatePackId());
            updateElement.setAttribute("from-version", commandStatus.getFromVersion());
            updateElement.setAttribute("to-version", commandStatus.getToVersion());
            updateElement.setAttribute("build-number", commandStatus.getBuildNumber());
            updateElement.setAttribute("product-version", commandStatus.getProductVersion());
            // Start and finish times must be set here, since toString is called on them.
            // Timestamp.toString gives the yyyy-mm-dd hh:mm:ss.fffffffff form.
            updateElement.setAttribute("start-datetime", commandStatus.getStartDatetime()
                    .toString());
            updateElement.setAttribute("finish-datetime", commandStatus.getFinishDatetime()
                    .toString());

            // The file stores success as "1" or "0" rather than as true or false.
            if (commandStatus.getSuccess()) {
                updateElement.setAttribute("success", "1");
            } else {
                updateElement.setAttribute("success", "0");
            }

            updateElement.setAttribute("error", commandStatus.getError());

            updatesElement.appendChild(updateElement);
        }

        // The document is serialized to a string first and then written in a single call that
        // replaces the file's contents.
        Source source = new DOMSource(document);

        StreamResult result = new StreamResult(new StringWriter());
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.transform(source, result);

        BufferedFileUtils.writeStringToFile(statusFullFileName, result.getWriter().toString());

    }

    /**
     * Writes the same field as setConfig.
     */
    public void setConfiguration(DeploymentConfiguration config) {
        _config = config;
    }

    public DeploymentConfiguration getConfiguration() {
        return _config;
    }

    /**
     * Read version from database and from filesystem.
     * 
     * @return the filesystem version. If both versions are set and they differ
     *         an exception is thrown.
     * 
     * @throws DeploymentException
     */
    public String getLatestVersion() throws DeploymentException, SQLException {

        // Any failure reading the database is logged as a warning and treated as "0". Because of
        // this, the database side alone can never make this method throw.
        String dbVersion = "0";
        try {
            dbVersion = getLatestVersionFromDatabase();
        } catch (Throwable t) {
            _Log.warn(t.getMessage() + t);
        }
        String fsVersion = getLatestVersionFromFile();

        // if one of them is 0 ( eg: file does not exist or DB has not yet been
        // created ) there is nothing to compare
        if (dbVersion.equals("0") || fsVersion.equals("0")) {
            return fsVersion;
        } else {
            if (dbVersion.equals(fsVersion)) {
                return fsVersion;
            } else {
                throw new DeploymentException("Current system version stored in database ('"
                        + dbVersion + "') differs from version stored in filesystem ('" + fsVersion
                        + "')");
            }
        }
    }

    /**
     * Returns to_ver from the newest successful row by start time. It returns "0" when the
     * database type or name is not configured, when the status table is missing, or when no
     * successful row exists. Failures after the connection opens are logged and rethrown as
     * DeploymentException, while a failure to open the connection propagates unchanged.
     */
    public String getLatestVersionFromDatabase() throws DeploymentException, SQLException {

        if (_config.getDatabaseType() != null && _config.getDatabaseName() != null) {
            Connection conn = null;
            Statement st = null;
            // get Connection
            try {
                conn = DBUtils.getApplicationAdminConnection(_config);
                if (_sqlProvider == null) {
                    _sqlProvider = SqlProviderFactory.getSqlProvider(_config.getDatabaseType());
                }
                StatementExecutor executor = new StatementExecutorImpl(conn);
                _sqlProvider.setStatementExecutor(executor);

                String query = getAppVersionQuery();

                try {
                    // Returning from inside the try still runs the finally block, so the statement
                    // and connection are closed on every path.
                    if (!executor.isTableExists(getStatusTableName(), _sqlProvider)) {
                        return "0";
                    }
                    st = conn.createStatement();
                    // The result set is closed along with its statement in the finally block.
                    ResultSet rs = st.executeQuery(query);
                    if (rs.next()) {
                        return rs.getString(1);
                    } else {
                        return "0";
                    }

                } catch (Throwable ex) {
                    _Log.error(ex.getMessage() + ex);
                    throw new DeploymentException(ex.getMessage(), ex);
                }
            } finally {
                closeDatabaseResourcesWithoutExceptions(conn, st);
            }
        } else {
            return "0";
        }

    }

    /**
     * Each close is attempted separately and its failure is logged, so a failing statement close
     * still lets the connection close.
     */
    private void closeDatabaseResourcesWithoutExceptions(Connection conn, Statement st) {
        if (st != null) {
            try {
                st.close();
            } catch (Throwable ex) {
                _Log.error("Could not close statement. Details: " + ex.getMessage());
            }
        }
        if (conn != null) {
            try {
                DBUtils.closeConnection(conn);
            } catch (DeploymentException ex) {
                _Log.error("Could not close database connection. Details: " + ex.getMessage());
            }
        }
    }

    /**
     * Returns prod_ver from the newest successful row, or "0" when no connection can be opened or
     * no successful row exists. Unlike getLatestVersionFromDatabase, it runs the query without
     * checking for the status table, so a missing table surfaces as a DeploymentException.
     */
    public String getProductVersion() throws DeploymentException, SQLException {

        Connection conn = null;
        Statement st = null;

        if (_sqlProvider == null) {
            _sqlProvider = SqlProviderFactory.getSqlProvider(_config.getDatabaseType());
        }

        try {
            try {
                conn = DBUtils.getApplicationAdminConnection(_config);
            } catch (Throwable ex) {
                // DB does not exist
                return "0";
            }
            StatementExecutor executor = new StatementExecutorImpl(conn);
            _sqlProvider.setStatementExecutor(executor);

            String query = getAppProductVersionSQL();

            try {
                st = conn.createStatement();
                ResultSet rs = st.executeQuery(query);
                if (rs.next()) {
                    return rs.getString(1);
                } else {
                    return "0";
                }

            } catch (Throwable ex) {
                _Log.error(ex.getMessage() + ex);
                throw new DeploymentException(ex.getMessage(), ex);
            }
        } finally {
            if (st != null) {
                st.close();
            }
            DBUtils.closeConnection(conn);
        }
    }

    /**
     * Follows the same flow as getProductVersion, but for build_number, and it creates the
     * provider inside the outer try.
     */
    public String getBuildNumber() throws DeploymentException, SQLException {

        Connection conn = null;
        Statement st = null;

        try {
            if (_sqlProvider == null) {
                _sqlProvider = SqlProviderFactory.getSqlProvider(_config.getDatabaseType());
            }

            try {
                conn = DBUtils.getApplicationAdminConnection(_config);
            } catch (Throwable ex) {
                // DB does not exist
                return "0";
            }

            StatementExecutor executor = new StatementExecutorImpl(conn);
            _sqlProvider.setStatementExecutor(executor);

            String query = getAppBuildNumberSQL();

            try {
                st = conn.createStatement();
                ResultSet rs = st.executeQuery(query);
                if (rs.next()) {
                    return rs.getString(1);
                } else {
                    return "0";
                }

            } catch (Throwable ex) {
                _Log.error(ex.getMessage() + ex);
                throw new DeploymentException(ex.getMessage(), ex);
            }
        } finally {
            if (st != null) {
                st.close();
            }
            DBUtils.closeConnection(conn);
        }
    }

    /**
     * Returns current-version from the first version element of version.xml. It returns "0" when
     * no deployment path is set or the file does not exist, and an unreadable file raises
     * DeploymentException.
     */
    public String getLatestVersionFromFile() throws DeploymentException {
        String deploymentPath = _config.getDeploymentPath();

        // without a deployment path there is no status file to read
        if (deploymentPath == null) {
            return "0";
        }

        String statusFullFileName = deploymentPath + "/" + STATUS_FILE_NAME;

        String currentVersion = "0";
        if (new File(statusFullFileName).exists()) {
            Document document = null;
            try {
                File statusFile = new File(statusFullFileName);
                try (FileInputStream inStream = new FileInputStream(statusFile)) {
                    document = XmlUtils.createDocument(inStream);
                }
            } catch (Throwable e) {
                throw new DeploymentException(e.getLocalizedMessage());
            }
            document.getDocumentElement().normalize();
            NodeList headList = document.getElementsByTagName("version");
            Element head = (Element) headList.item(0);
            currentVersion = XmlUtils.getAttributeValueFromNode(head, "current-version");
        }

        return currentVersion;
    }

    /**
     * SQL Server gets top 1 and success = 1, while every other database type gets limit 1 and
     * success = true. Both order by start_datetime descending, so the run that started last wins,
     * not the one that finished last.
     */
    private String getAppVersionQuery() {

        String statusTableName = getStatusTableName();
        String query = "";

        if ("sqlserver".equalsIgnoreCase(_config.getDatabaseType())) {
            query = "select top 1 to_ver" + " from " + statusTableName
                    + " where success = 1 order by start_datetime desc";
        } else {
            query = "select to_ver" + " from " + statusTableName
                    + " where success = true order by start_datetime desc limit 1";
        }
        return query;
    }

    /**
     * Same dialect split and ordering as getAppVersionQuery, selecting prod_ver.
     */
    private String getAppProductVersionSQL() {

        String statusTableName = getStatusTableName();
        String query = "";

        if ("sqlserver".equalsIgnoreCase(_config.getDatabaseType())) {
            query = "select top 1 prod_ver" + " from " + statusTableName
                    + " where success = 1 order by start_datetime desc";
        } else {
            query = "select prod_ver" + " from " + statusTableName
                    + " where success = true order by start_datetime desc limit 1";
        }
        return query;
    }

    /**
     * Same dialect split and ordering as getAppVersionQuery, selecting build_number.
     */
    private String getAppBuildNumberSQL() {

        String statusTableName = getStatusTableName();
        String query = "";

        if ("sqlserver".equalsIgnoreCase(_config.getDatabaseType())) {
            query = "select top 1 build_number" + " from " + statusTableName
                    + " where success = 1 order by start_datetime desc";
        } else {
            query = "select build_number" + " from " + statusTableName
                    + " where success = true order by start_datetime desc limit 1";
        }
        return query;
    }

    /**
     * MySQL never gets a schema prefix. Any other type gets database_schema_name plus "." when
     * that setting exists. For example, schema "app" gives app.deployment_update on a non-MySQL
     * type and plain deployment_update on MySQL.
     */
    private String getStatusTableName() {
        String statusTableName = STATUS_TABLE_NAME;
        if (!"mysql".equalsIgnoreCase(_config.getDatabaseType())) {
            String defaultSchema = _config.get("database_schema_name");
            if (defaultSchema != null) {
                statusTableName = defaultSchema + "." + statusTableName;
            }
        }
        return statusTableName;
    }

}
