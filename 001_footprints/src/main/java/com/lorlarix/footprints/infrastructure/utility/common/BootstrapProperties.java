/*
 * Reads and writes bootstrap settings in a properties file through a PropertiesFileManager that
 * load creates. Typed getters and setters map each setting to a fixed key, and the password
 * setters pass plain text through EncryptionUtils.encrypt before storing it, while the password
 * getters return the stored form unchanged. Database type, system database, default schema and
 * connection parameters are derived from the driver class and connection URL. load must run before
 * any getter, setter or save, since all of them go through the manager field, which stays null
 * until then.
 */
package com.lorlarix.footprints.infrastructure.utility.common;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

public class BootstrapProperties {
	private static final Log LOG = LogFactory.getLog();

	public final static String APPLICATION_CONFIGURATION_FILE_NAME = "footprints-environment.properties";
	public final static String APPLICATION_CONFIGURATION_RESOURCE_NAME = "/footprints-environment.properties";

	/**
	 * Prefix, key and suffix together give the form #{environment.TenantId}, the same form
	 * BootstrapUtils uses to inject each setting.
	 */
	public final static String ENVIRONMENT_NAME_PREFIX = "#{environment.";
	public final static String ENVIRONMENT_NAME_SUFFIX = "}";

	public final static String TENANT_ID = "TenantId";
	public final static String DATABASE_DRIVER_CLASS = "DatabaseDriverClass";
	public final static String DATABASE_CONNECTION_URL = "DatabaseConnectionUrl";
	public final static String DATABASE_ADMIN_NAME = "DatabaseAdminName";
	public final static String DATABASE_ADMIN_PASSWORD = "DatabaseAdminPassword";
	public final static String DATABASE_USER_NAME = "DatabaseUserName";
	public final static String DATABASE_USER_PASSWORD = "DatabaseUserPassword";
	public final static String DATABASE_REPORT_USER_NAME = "ReportingUserName";
	public final static String DATABASE_REPORT_USER_PASSWORD = "ReportingUserPassword";
	public final static String DATABASE_SECURE_USER_NAME = "SecureUserName";
	public final static String DATABASE_SECURE_USER_PASSWORD = "SecureUserPassword";
	public final static String DATABASE_STATIC_MAPPINGS = "DatabaseStaticMappingsLocation";
	public final static String DATABASE_GRANT_USERS = "GrantUsers";
	public final static String SYSTEM_LOCALE_CODE = "SystemLocaleCode";
	

	public final static String ENCRYPTION_STRENGTH = "EncryptionStrength";
	public final static String ENCRYPTION_DATA0 = "Data0";
	public final static String ENCRYPTION_DATA1 = "Data1";
	public final static String ENCRYPTION_DATA2 = "Data2";

	private static final String GLOBAL_PROPERTIES_SEPARATOR = "=";

	/**
	 * Set only by load; both fields stay null on a freshly constructed instance.
	 */
	private PropertiesFileManager _propertiesManager;
	private String _propertiesFilePath;

	public BootstrapProperties() {

	}

	public String getPropertiesFilePath() {
		return _propertiesFilePath;
	}

	/**
	 * Both checks run before any field changes, so a blank or missing path leaves a previously
	 * loaded file in place; a failure inside the manager's own load comes after both fields have
	 * already been replaced.
	 */
	public void load(String propertiesFilePath) throws Exception {
		Validate.notBlank(propertiesFilePath, "Properties file path specified is null or empty.");
		File file = new File(propertiesFilePath);
		if (!file.exists()) {
			throw new Exception("Properties file does not exist: " + propertiesFilePath);
		}

		_propertiesFilePath = propertiesFilePath;
		_propertiesManager = new PropertiesFileManager();
		_propertiesManager.load(propertiesFilePath);

	}

	/**
	 * Writes through the manager created by load; the path is used only in the debug message.
	 */
	public void save() throws Exception {
		Validate.notNull(_propertiesManager, "Properties file mangager is null.");
		_propertiesManager.save();

		LOG.debug("Saved properties to file: " + _propertiesFilePath);
	}

	/**
	 * A missing target is created empty first, and an existing file that cannot be written raises
	 * IOException before the manager is called. _propertiesFilePath is not updated, so
	 * getPropertiesFilePath still reports the loaded path.
	 */
	public void save(String propertiesFilePath) throws Exception {
		Validate.notBlank(propertiesFilePath, "Properties file path specified is null or empty.");
		Validate.notNull(_propertiesManager, "Properties file mangager is null.");

		File file = new File(propertiesFilePath);
		if (!file.exists()) {
			FileUtils.touch(file);
		} else if (!file.canWrite()) {
			throw new IOException("Cannot write to file: " + propertiesFilePath);
		}
		
		_propertiesManager.save(propertiesFilePath);
	}

	public String getTenantId() {
		return getProperty(TENANT_ID);
	}

	public void setTenantId(String value) {
		setProperty(TENANT_ID, value);
	}

	public String getDatabaseDriverClass() {
		return getProperty(DATABASE_DRIVER_CLASS);
	}

	public void setDatabaseDriverClass(String value) {
		setProperty(DATABASE_DRIVER_CLASS, value);
	}

	public String getDatabaseConnectionUrl() {
		return getProperty(DATABASE_CONNECTION_URL);
	}

	public void setDatabaseConnectionUrl(String value) {
		setProperty(DATABASE_CONNECTION_URL, value);
	}
	
	/**
	 * Null when the driver class is unset or matches none of the known drivers.
	 */
	public String getDatabaseType() {
		return getDatabaseType(getDatabaseDriverClass());
	}
	
	public String getDatabaseHost() {
		return DBUtils.ConnectionStringHandler.getHost(getDatabaseConnectionUrl());
	}
	
	public String getDatabasePort() {
		return DBUtils.ConnectionStringHandler.getPort(getDatabaseConnectionUrl());
	}
	
	public String getDatabaseInstance() {
		return DBUtils.ConnectionStringHandler.getInstanceName(getDatabaseConnectionUrl());
	}
	
	public String getDatabaseName() {
		return DBUtils.ConnectionStringHandler.getDbName(getDatabaseConnectionUrl());
	}
	
	/**
	 * Null for mysql; otherwise the tenant id plus "_system", so TenantId acme gives acme_system.
	 */
	public String getDatabaseDefaultSchemaName() {
		if ("mysql".equals(getDatabaseType())) {
			return null;
		}
		return getTenantId() + "_system";
	}
	
	/**
	 * Maps mysql to "mysql", sqlserver to "master", postgres to "postgres", and oracle to the
	 * database name parsed from the connection URL; any other type, including null, gives null.
	 */
	public String getSystemDatabase() {
		String dbType = getDatabaseType();
		String result = null;
		if ("mysql".equals(dbType)) {
			result = "mysql";
		} else if ("sqlserver".equals(dbType)) {
			result = "master";
		} else if ("postgres".equals(dbType)) {
			result = "postgres";
		} else if ("oracle".equals(dbType)) {
			result = getDatabaseName();
		}
		return result;
	}

	/**
	 * The first three drivers need a case-insensitive exact match, while oracle is matched by a
	 * case-sensitive substring, so "oracle.jdbc.OracleDriver" gives "oracle" but a class name
	 * starting with "Oracle." and holding no lowercase "oracle" gives null.
	 */
	private String getDatabaseType(String driverClass) {
		if (driverClass == null) {
			return null;
		}

		String result = null;
		if ("org.postgresql.Driver".equalsIgnoreCase(driverClass)) {
			result = "postgres";
		} else if ("net.sourceforge.jtds.jdbc.Driver".equalsIgnoreCase(driverClass)) {
			result = "sqlserver";
		} else if ("com.mysql.jdbc.Driver".equalsIgnoreCase(driverClass)) {
			result = "mysql";
		} else if (driverClass.indexOf("oracle") >= 0) {
			result = "oracle";
		}
		return result;
	}
	
	public String getDatabaseConnectionParams() {
		String connectionURL = getDatabaseConnectionUrl();
		return StringUtils.substringAfter(connectionURL, ";");
	}

	public String getDatabaseAdminName() {
		return getProperty(DATABASE_ADMIN_NAME);
	}

	public void setDatabaseAdminName(String value) {
		setProperty(DATABASE_ADMIN_NAME, value);
	}

	/**
	 * Returns the value as stored, which is the encrypted form when it was written through the
	 * matching setter.
	 */
	public String getDatabaseAdminPassword() {
		return getProperty(DATABASE_ADMIN_PASSWORD);
	}

	/**
	 * The plain text is encrypted here, so callers pass the readable password and the file only
	 * receives the encrypted value.
	 */
	public void setDatabaseAdminPassword(String plainTextValue) {
		setProperty(DATABASE_ADMIN_PASSWORD, EncryptionUtils.encrypt(plainTextValue));
	}

	public String getDatabaseUserName() {
		return getProperty(DATABASE_USER_NAME);
	}

	public void setDatabaseUserName(String value) {
		setProperty(DATABASE_USER_NAME, value);
	}

	public String getDatabaseUserPassword() {
		return getProperty(DATABASE_USER_PASSWORD);
	}

	public void setDatabaseUserPassword(String plainTextValue) {
		setProperty(DATABASE_USER_PASSWORD, EncryptionUtils.encrypt(plainTextValue));
	}

	public String getDatabaseReportUserName() {
		return getProperty(DATABASE_REPORT_USER_NAME);
	}

	public void setDatabaseReportUserName(String value) {
		setProperty(DATABASE_REPORT_USER_NAME, value);
	}

	public String getDatabaseReportUserPassword() {
		return getProperty(DATABASE_REPORT_USER_PASSWORD);
	}

	public void setDatabaseReportUserPassword(String plainTextValue) {
		setProperty(DATABASE_REPORT_USER_PASSWORD, EncryptionUtils.encrypt(plainTextValue));
	}

	public String getDatabaseSecureUserName() {
		return getProperty(DATABASE_SECURE_USER_NAME);
	}

	public void setDatabaseSecureUserName(String value) {
		setProperty(DATABASE_SECURE_USER_NAME, value);
	}

	public String getDatabaseSecureUserPassword() {
		return getProperty(DATABASE_SECURE_USER_PASSWORD);
	}

	public void setDatabaseSecureUserPassword(String plainTextValue) {
		setProperty(DATABASE_SECURE_USER_PASSWORD, EncryptionUtils.encrypt(plainTextValue));
	}

	public String getDatabaseStaticMappingsLocation() {
		return getProperty(DATABASE_STATIC_MAPPINGS);
	}

	public void setDatabaseStaticMappingsLocation(String value) {
		setProperty(DATABASE_STATIC_MAPPINGS, value);
	}

	public String getDatabaseGrantUsers() {
		return getProperty(DATABASE_GRANT_USERS);
	}

	public void setDatabaseGrantUsers(String value) {
		setProperty(DATABASE_GRANT_USERS, value);
	}
	
	public String getSystemLocaleCode() {
		return getProperty(SYSTEM_LOCALE_CODE);
	}
	
	public void setSystemLocaleCode(String value) {
		setProperty(SYSTEM_LOCALE_CODE, value);
	}

	/**
	 * Reads the value directly from the manager's properties rather than through getProperty, so
	 * the parsing and the error on a missing or non-numeric value come from that properties
	 * object.
	 */
	public int getEncryptionStrengh() {
		return _propertiesManager.getProperties().getInt(ENCRYPTION_STRENGTH);
	}

	/**
	 * Stored as a decimal string, so 256 is written as "256".
	 */
	public void setEncryptionStrengh(int propertyValue) {
		_propertiesManager.getProperties().setProperty(ENCRYPTION_STRENGTH, "" + propertyValue);
	}

	/**
	 * Casts whatever object the properties hold for the key to String.
	 */
	public String getProperty(String propertyKey) {
		return (String) _propertiesManager.getProperties().getProperty(propertyKey);
	}

	public void setProperty(String propertyKey, String propertyValue) {
		_propertiesManager.getProperties().setProperty(propertyKey, propertyValue);
	}
}
