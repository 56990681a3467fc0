package com.lorlarix.footprints.infrastructure.deployment.common;

/**
 * This class stores constants used in deployer.
 */
public final class DeploymentConstants {

    /** This is the name of the environment variable in which the Footprints
     * home directory path is stored */
    public static final String PRODUCT_HOME_VARIABLE = "FOOTPRINTS_HOME";
    /** This is the name of the parameter for the version update file path. */
    public static final String PATH_TO_XML_ARG = "version_update_file";
    /** This is the name of the parameter for the update pack id. */
    public static final String UPDATE_PACK_ID = "update_pack_id";
	/** This is the name of the parameter for the database type. */
	public static final String DBMS_TYPE = "dbms_type";
	
	/** This is the name of the parameter for the database host. */
	public static final String DBMS_HOST = "dbms_host";
	
	/** This is the name of the parameter for the database port. */
	public static final String DBMS_PORT = "dbms_port";
	
	/** This is the name of the parameter for extra parameters for connection string. */
	public static final String DBMS_CONNECTION_PARAMS = "dbms_connection_params";

	/** This is the name of the parameter for extra parameters for admin connection string. */
	public static final String DBMS_ADMIN_CONNECTION_PARAMS = "dbms_admin_connection_params";

	/** This is the name of the parameter for the admin database in the source DBMS. */
	public static final String ADMIN_DATABASE_NAME = "dbms_system_database_name";
	/** This is the name of the parameter for the admin user in the source DBMS. */
	public static final String ADMIN_USER = "dbms_admin_username";
	/** This is the name of the parameter for the admin password in the source DBMS. */
	public static final String ADMIN_PASSWORD = "dbms_admin_password";
	/** This is the name of the parameter for the database name. */
	public static final String DATABASE_NAME = "database_name";
	/** This is the prefix for generated schema names. */
	public static final String SCHEMA_PREFIX = "fpdb";
	/** This is the format for schema name base */
	public static final String SCHEMA_PREFIX_FORMAT ="%s%03d";
	/** This is the name of the parameter for the database tablespace. */
	public static final String TABLESPACE = "tablespace";
	/** This is the name of the parameter for the database schema. */
	public static final String SCHEMA_NAME = "database_schema_name";
	/** This is the name of the parameter for the jackrabbit database schema. */
	public static final String JR_SCHEMA_NAME = "database_jackrabbit_schema_name";
	/** This is the name of the parameter for the footprints full text search catalog name. */
	public static final String FP_FULLTEXT_SEARCH_CATALOG = "fulltext_search_catalog";
	/** This is the default value of the footprints full text search catalog name. */
	public static final String FP_FULLTEXT_SEARCH_CATALOG_DEFAULT = "FPFTCat";
	
	/** The parameter name for footprints admin user */
	public static final String FP_ADMIN_USER = "application_admin_username";
	
	/** The parameter name for footprints admin user password*/
	public static final String FP_ADMIN_PASSWORD = "application_admin_password";
	
	/** The parameter name for footprints user */
	public static final String FP_USER = "application_username";

	/** The parameter name for footprints user password*/
	public static final String FP_PASSWORD = "application_password";
	
	/** The parameter name for footprints reports user*/
	public static final String FP_RPT_USER = "application_rpt_username";

	/** The parameter name for footprints reports user password*/
	public static final String FP_RPT_PASSWORD = "application_rpt_password";

	/** The parameter name for footprints security user*/
	public static final String FP_SEC_USER = "application_sec_username";

	/** The parameter name for footprints security user password*/
	public static final String FP_SEC_PASSWORD = "application_sec_password";
	
	/** The parameter name for footprints system admin user*/
	public static final String FP_SYSADMIN_USER = "sysadmin_username";

	/** The parameter name for footprints system admin password*/
	public static final String FP_SYSADMIN_PASSWORD = "sysadmin_password";

	/** The parameter name for footprints system admin full name*/
	public static final String FP_SYSADMIN_FULLNAME = "sysadmin_fullname";

	/** The parameter name for footprints system admin email*/
	public static final String FP_SYSADMIN_EMAIL = "sysadmin_email";
	
	/** The parameter name for development machine deployment path*/
	public static final String DEPLOYMENT_PATH = "deployment_path";
	
	/** The parameter name for development mode*/
    public static final String DEVELOPMENT_DEPLOYMENT_MODE = "development_mode";
    
    /** The parameter name for libraries path*/
    public static final String LIB_PATH = "libpath";
    
    /** The parameter name in pre-deployment mode */
    public static final String PRE_DEPLOYMENT_MODE = "pre_development_mode";
    /**The development path*/
    public static final String DEVELOPMENT_PATH = "development_path";
    
	/** The parameter name for tomcat deployment path */
	public static final String TOMCAT_PATH = "tomcat_path";
	
	/** The parameter name for tomcat configuration directory path */
	public static final String TOMCAT_CONF_PATH = "tomcat_conf_path";
	
	/** The default relative path to configuration (credentials) files */
	public static final String TOMCAT_DEFAULT_CONF_PATH = "conf";
	
	/** The parameter name for tenant identifier. */
	public static final String PARAM_TENANT_IDENT = "tenant";
			
	/** The parameter name for tomcat engine. */
	public static final String PARAM_TOMCAT_ENGINE = "tomcat_engine";

	/** The default tomcat engine. */
	public static final String DEFAULT_TOMCAT_ENGINE = "Catalina";
	
	/** The parameter name for tomcat host. */
	public static final String PARAM_TOMCAT_HOST = "tomcat_host";

	/** The default tomcat host. */
	public static final String DEFAULT_TOMCAT_HOST = "localhost";
	
	/** The parameter name for tomcat context users. */
	public static final String PARAM_TOMCAT_USER = "tomcat_user";

	/** The parameter name for a flow to be executed. */
	public static final String PARAM_FLOW = "flow";
	
	/** The parameter name which defines which flow commands to execute or not execute. */
	public static final String PARAM_FILTER_FLOW_COMMANDS = "flow_commands";
	
	/** The parameter name which defines which flow groups to execute. */
	public static final String PARAM_FILTER_FLOW_GROUPS = "flow_groups";
	
	/** The parameter name which defines which flow groups to exclude. */
	public static final String PARAM_FILTER_FLOW_GROUPS_EXCLUDED = "flow_groups_excluded";
	
	/** The constant name used in flow file for identifying database related commands. */
	public static final String PARAM_FLOW_GROUP_DATABASE = "database";
	
	/** The constant name used in flow file for identifying database create command. */
	public static final String PARAM_FLOW_GROUP_DATABASE_CREATE = "createDatabase";
	
	/** The constant name used in flow file for identifying database drop command. */
	public static final String PARAM_FLOW_GROUP_DATABASE_DROP = "dropDatabase";
	
	/** The constant name used in flow file for identifying database tables and related creations. */
	public static final String PARAM_FLOW_GROUP_SETUP_DATABASE = "setupDatabase";
	
	/** The constant name used in flow file for identifying command to start tomcat. */
	public static final String PARAM_FLOW_GROUP_START_TOMCAT = "startTomcat";
	
	/** The constant name used in flow file for identifying command to stop tomcat. */
	public static final String PARAM_FLOW_GROUP_STOP_TOMCAT = "stopTomcat";
	
	/** The parameter name for application web context remaining part of the URL. */
	public static final String PARAM_APP_WEB_CTX_PATH = "web_ctx_path";

	/** The parameter name for application port on localhost. */
	public static final String PARAM_APP_WEB_CTX_URL_PORT = "web_ctx_url_port";

	/** The parameter name for application context xml file name. */
	public static final String PARAM_APP_WEB_CTX_FILE_NAME = "web_ctx_file_name";
	
	/** The parameter name for application JDK path. */
	public static final String PARAM_JDK_PATH = "jdk_path";
		
	/** The parameter name for encryption phrase for the exe. */
	public static final String PARAM_ENCRYPTION_PHRASE = "encryption_phrase";

	/** The parameter name for encrypted parameters. */
	public static final String PARAM_ENCRYPTED_PARAMS = "encrypted_params";

        /**
         * Parameter names for the base URL and language. The locale is read from the key
         * "language_code".
         */
        public static final String BASE_URL = "base_url";
        public static final String LANGUAGE_LOCALE = "language_code";
        public static final String LANGUAGE_NAME="language_name";
	public static final String MYSQL_CONNECTOR_PATH = "mysql_connector_path";
	
	/** The parameter name for Use Minified JavaScript files? */
	public static final String USE_MINIFIED_JAVASCRIPT = "use_minified_javascript";
	
	/** default flow name. */
	public static final String FLOW_DEFAULT = "normalflow";
	
	/**
	 * Flow names for the installer's pre-install and pre-update steps, kept apart from the default
	 * "normalflow".
	 */
	public static final String FLOW_INSTALLER_PRE_INSTALL = "preinstall-flow";
	
	public static final String FLOW_INSTALLER_PRE_UPDATE = "preupdate-flow";
	
	/** uninstall flow name. */
	public static final String FLOW_UNINSTALL = "uninstallflow";
	
	/** rollback flow name. */
	public static final String FLOW_ROLLBACK = "rollbackflow";
	
	/** action parameter name. */
	public static final String ACTION = "action";
	
	/** connection string parameter name. */
	public static final String CONNECTION_STRING = "connection_string";

    /** admin connection string parameter name. */
    public static final String ADMIN_CONNECTION_STRING = "admin_connection_string";

    /** Parameter name for runtime config file location. */
	public static final String CONFIG_FILE	 = "config_file";

	/** Backup filename parameter name for restoration. */
	public static final String BACKUP_FILE = "backup_file";

	/** Backup restore flow file parameter name for restoration. */
	public static final String BACKUP_RESTORE_FLOW_FILE = "backup_restore_flow_file";

	/** source configuration file name. */
	public static final String DEFAULT_CONFIG_FILE_NAME = "conf.properties";

	/** runimage file name. */
	public static final String RUNIMAGE_FILE = "runimage";

	/** tools path. */
	public static final String TOOLS_PATH = "tools_path";
	
	/** The parameter name for the build number phrase. */
	public static final String BUILD_NUMBER = "build_number";
	
	/** The parameter name for the product version. */
	public static final String PRODUCT_VERSION = "product_version";
	
	/** The build number file. */
	public static final String BUILD_NUMBER_FILE = "WEB-INF/classes/build.properties";
	
	/** Postgres DBMS type. */
	public static final String DB_POSTGRES = "postgres";
	
	/** Postgre's driver class name. */
	public static final String POSTGRES_DRIVER = "org.postgresql.Driver";
	
	/** MySQL DBMS type. */
	public static final String DB_MYSQL = "mysql";
	
	/** MySQL's driver class name. */
	public static final String MYSQL_DRIVER = "com.mysql.jdbc.Driver";
	
	/** MySQL's default database name. */
	public static final String MYSQL_DEFAULT_DB = "test";
	
	/** MS Sql Server DBMS type. */
	public static final String DB_MSSQL = "sqlserver";
	
	/** MS Sql Server's driver class name. */
	public static final String MSSQL_DRIVER = "net.sourceforge.jtds.jdbc.Driver";
	
	/** Oracle DBMS type. */
	public static final String DB_ORACLE = "oracle";
	
	/** Oracle's driver class name. */
	public static final String ORACLE_DRIVER = "oracle.jdbc.OracleDriver";
	
	// Suffixes for schema and database user names.
	public static final String FP_SYSTEM_SCHEMA_SUFFIX = "_system";
	/**
	 * Appended to a base name. With SCHEMA_PREFIX_FORMAT, String.format("%s%03d", "fpdb", 7) gives
	 * "fpdb007", so this suffix gives "fpdb007_content_repository". The %03d only pads up to three
	 * digits, so 1234 gives "fpdb1234".
	 */
	public static final String FP_JACKRABBIT_SCHEMA_SUFFIX = "_content_repository";
	/**
	 * Database user name suffixes, e.g. "fpdb007_usr" and "fpdb007_adm". They must stay distinct
	 * from each other and from the schema suffixes, or generated names collide.
	 */
	public static final String FP_DB_USER_SUFFIX = "_usr";
	public static final String FP_DB_ADMIN_USER_SUFFIX = "_adm";
	public static final String FP_DB_RPT_USER_SUFFIX = "_rpt";
	public static final String FP_DB_SEC_USER_SUFFIX = "_sec";
	
	/** The update flow repositories path.*/
	public static final String PARAM_REPO_PATH = "repo_path";
	
	/**
	 * Named integer constants whose value must equal their name, because callers use them as those
	 * literal numbers.
	 */
	public static final int THREE = 3;
	
	public static final int FOUR = 4;
	
	public static final int FIVE = 5;

	public static final int SIX = 6;

	public static final int SEVEN = 7;

	public static final int EIGHT = 8;
	
	public static final int NINE = 9;
	
	/** A Hundred. */
	public static final int HUNDRED = 100;
	
	/**
	 * Equal to ZERO_VERSION but a separate constant, so changing one leaves the other unchanged.
	 */
	public static final String ZERO_STRING = "0";
	
	/**
	 * Text forms of boolean parameter values, which are stored as strings.
	 */
	public static final String TRUE = "true";
	
	public static final String FALSE = "false";
	
	public static final String EMPTY_STRING = "";
	
	public static final String WHITESPACE = " ";
	
	public static final String FORWARD_SLASH = "/";
	
	/**
	 * If passed to String.split or replaceAll, this is a regular expression matching any
	 * character, so it needs quoting there.
	 */
	public static final String DOT_STRING = ".";
	
	/**
	 * A bare comma. REGEXP_DELIMITER_XML also absorbs the whitespace around commas.
	 */
	public static final String COMMA_STRING = ",";

	/** Underline string. */
	public static final String UNDERLINE_STRING = "_";
	
	/** OS property. */
	public static final String OS_PROPERTY = "os.name";
	
	/** Default regular expression delimiter. useful for handling commas near string items in xml */
	public static final String REGEXP_DELIMITER_XML = "[\\s\\t]*,[\\s\\t]*";
	
	/** The default zero version **/
	public static final String ZERO_VERSION = "0";
	
	/** The name of the dynamic mapping table. */
	public static final String DYNAMIC_MAPPING_TABLE_NAME = "cfg_file_repository";

        /** The parameter name for running the deployment flow. */
	public static final String PARAM_RUN_DEPLOYMENT_FLOW = "run_deployment_flow";
	
	/** The propery seperator. */ 
	public static final String PROPERTY_SEPERATOR = "=";
	
	/** Extra java options */
	public static final String ADD_JAVA_OPTIONS = "add_java_options";	
	
	/**
     * Protected constructor to prevent instantiation.
     */
    protected DeploymentConstants() {
    	//empty protected constructor
    }

}
