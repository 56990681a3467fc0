/*
 * Collects the string keys of the installation process in one class: command identifiers
 * (CMD_ID_), command group names (CMD_GROUP_), input parameter names (INPUT_PARAM_), output keys
 * (OUTPUT_), requirement variable names (VAR_) and an output marker. The string value is the key,
 * not the Java name, so a value can be changed only together with whatever matches on that string.
 */
package com.lorlarix.footprints.infrastructure.deployment.application.installer.config;

/**
 * This class holds parameters constants used by the installation process.
 */
public class InstallerProcessConstants {
	/**
	 * Several command ids differ from their constant names. For example,
	 * CMD_ID_REQUIRE_TOMCAT_INSTALLED holds validate_tomcat, and this one holds
	 * generate_next_schema_prefix.
	 */
	public static final String CMD_ID_GENERATE_DBMS_OBJECTS_PREFIX = "generate_next_schema_prefix";

	public static final String CMD_ID_REQUIRE_DESTINATION_PATH = "validate_destination";

	public static final String CMD_ID_DETECT_DRIVER_PROPERTY = "get_driver_property";

	public static final String CMD_ID_DATABASE_LIST = "get_database_list";

	public static final String CMD_ID_TABLESPACE_LIST = "get_tablespace_list";

	public static final String CMD_ID_REQUIRE_DATABASE_CONNECTION = "validate_connection";

	public static final String CMD_ID_REQUIRE_DBMS_ADMIN_PRIVILEGES = "validate_dbms_admin_privileges";

	public static final String CMD_ID_REQUIRE_FULL_TEXT_SEARCH_MSSQL = "validate_fulltext_search";

	public static final String CMD_ID_REQUIRE_STRING_SYSADMIN_USERNAME = "validate_sysadmin_username";

	public static final String CMD_ID_REQUIRE_STRING_SYSADMIN_PASSWORD = "validate_sysadmin_password";

	public static final String CMD_ID_REQUIRE_STRING_SYSADMIN_FULLNAME = "validate_sysadmin_fullname";

	public static final String CMD_ID_REQUIRE_STRING_SYSADMIN_EMAIL = "validate_sysadmin_email";

	public static final String CMD_ID_REQUIRE_STRING_DB_USER_PASSWORD_ADMIN = "validate_db_admin_password";

	public static final String CMD_ID_REQUIRE_STRING_DB_USER_PASSWORD_USER = "validate_db_user_password";

	public static final String CMD_ID_REQUIRE_STRING_DB_USER_PASSWORD_SEC = "validate_db_sec_user_password";

	public static final String CMD_ID_REQUIRE_STRING_DB_USER_PASSWORD_RPT = "validate_db_rpt_user_password";

	public static final String CMD_ID_REQUIRE_STRING_WEB_CONTEXT_PATH = "validate_web_ctx_path";

	public static final String CMD_ID_REQUIRE_STRING_WEB_CONTEXT_URL_PORT = "validate_web_ctx_url_port";

	public static final String CMD_ID_REQUIRE_STRING_ENCRYPTION_PHRASE = "validate_encryption_phrase";

	public static final String CMD_ID_REQUIRE_STRING_TENANT = "validate_tenant";

	public static final String CMD_ID_REQUIRE_STRING_TOMCAT_ENGINE = "validate_tomcat_engine";

	public static final String CMD_ID_REQUIRE_STRING_TOMCAT_HOST = "validate_tomcat_host";

	public static final String CMD_ID_REQUIRE_TOMCAT_INSTALLED = "validate_tomcat";

	/**
	 * The value asks for the Linux Tomcat owner name. The result key for it is OUTPUT_TOMCAT_USER.
	 */
	public static final String CMD_ID_GENERATE_TOMCAT_USER = "get_linux_tomcat_owner_name";

	public static final String CMD_ID_VERIFY_UNIX_USER = "validate_tomcat_user";

	/**
	 * The group and output keys of this check are declared below as
	 * CMD_GROUP_ENCRYPTION_STRENGTH_VALIDATION and OUTPUT_CMD_ENCRYPTION_STRENGTH_RESULT.
	 */
	public static final String CMD_ID_256_ENCRYPTION_SUPPORTED = "get_256_encryption_supported";
	
	public static final String CMD_ID_VALIDATE_DATABASE_NAME = "validate_database_name";

	/**
	 * Four of the five group values are camelCase, while this one, like the command ids, is
	 * snake_case. Matching is on the exact string.
	 */
	public static final String CMD_GROUP_NO_DB_CONNECTION_REQ = "no_active_db_conn_req";

	public static final String CMD_GROUP_INSTALL_ONLY = "installOnly";

	public static final String CMD_GROUP_UPDATE_ONLY = "updateOnly";

	public static final String CMD_GROUP_ENCRYPTION_STRENGTH_VALIDATION = "check256EncryptionSupport";

	public static final String CMD_GROUP_MYSQL_CONNECTOR_VALIDATION = "checkMySQLConnector";

	/**
	 * All three input keys describe a JDBC driver. INPUT_PARAM_DRIVER_PROPERTY pairs by name with
	 * CMD_ID_DETECT_DRIVER_PROPERTY and OUTPUT_DRIVER_PROPERTY_VALUE.
	 */
	public static final String INPUT_PARAM_DRIVER_URL = "driver_url";

	public static final String INPUT_PARAM_DRIVER_CLASS = "driver_class";

	public static final String INPUT_PARAM_DRIVER_PROPERTY = "driver_property";

	/**
	 * This output key, next_schema_prefix, is the command id generate_next_schema_prefix without
	 * its leading verb.
	 */
	public static final String OUTPUT_DBMS_OBJ_PREFIX = "next_schema_prefix";

	public static final String OUTPUT_DRIVER_PROPERTY_VALUE = "driver_property_value";

	public static final String OUTPUT_DATABASE_LIST = "database_list";

	public static final String OUTPUT_TABLESPACE_LIST = "tablespace_list";

	/**
	 * This is a generic result key, named results, unlike the command-specific output keys around
	 * it.
	 */
	public static final String OUTPUT_CMD_RESULT = "results";

	public static final String OUTPUT_TOMCAT_USER = "tomcat_user";

	public static final String OUTPUT_CMD_ENCRYPTION_STRENGTH_RESULT = "encryption_result";

	public static final String OUTPUT_CMD_MYSQL_CONNECTOR_VALIDATION_RESULT = "mysql_connector_result";

	/**
	 * The VAR_ values are upper-case names, unlike the lower-case command and output keys.
	 */
	public static final String VAR_REQUIRED_OS = "REQUIRED_OS";

	public static final String VAR_REQUIRED_RAM = "REQUIRED_RAM";

	public static final String VAR_REQUIRED_DISK_SPACE = "REQUIRED_DISK_SPACE";

	public static final String VAR_TOMCAT_STARTUP_JVM_OPTIONS = "TOMCAT_JVM_OPTIONS";

	public static final String VAR_JAVA_MIN_VERSION = "JAVA_MIN_VERSION";

	public static final String VAR_JAVA_MAX_VERSION = "JAVA_MAX_VERSION";

	public static final String VAR_TOMCAT_MIN_VERSION = "TOMCAT_MIN_VERSION";

	public static final String VAR_TOMCAT_MAX_VERSION = "TOMCAT_MAX_VERSION";

	public static final String VAR_DB_ADMIN_REQUIRED = "DB_ADMIN_REQUIRED";

	/** Marks the start of the command output. */
	public static final String INDICATOR_START_OUTPUT = "---";

	/**
	 * A protected constructor.
	 */
	protected InstallerProcessConstants() {
		// The constructor is protected, so instances can be created only from this package or
		// through subclasses.
		super();
	}
}
