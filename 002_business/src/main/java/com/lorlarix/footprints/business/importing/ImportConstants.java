/*
 * Shared string and number constants for the import process: text separators, keys for values that
 * import steps pass to one another in maps and execution contexts, naming pieces and fixed column
 * names for staging-area tables, aliases and parameter names used inside SQL, and day limits for
 * cleaning error results. Every member is static and final, and the private constructor stops
 * instances, so the class is used only through its constants.
 */
package com.lorlarix.footprints.business.importing;

public final class ImportConstants
{

	/**
	 * Separator and prefix tokens; NEW_LINE is a bare line feed with no carriage return, so text
	 * split or joined on it uses Unix-style line ends.
	 */
	public static final String COLON = ":";
	public static final String SEMI_COLON = ";";
	public static final String NEW_LINE = "\n";
	public static final String WORKSPACE_PREFIX = "WS";


	/**
	 * Keys for shared import state; a lookup must match the string value exactly, not the
	 * constant's name.
	 */
	public static final String ERROR_RESULT_LIST = "ERROR_RESULT_LIST";
	public static final String NUMBER_OF_SUCCESS = "NUMBER_OF_SUCCESS";
	public static final String NUMBER_OF_UPDATES = "NUMBER_OF_UPDATES";
	public static final String NUMBER_OF_FAILURES = "NUMBER_OF_FAILURES";
	public static final String NUMBER_OF_UNCHANGED = "NUMBER_OF_UNCHANGED";
	public static final String COMPLETE_LINE_PER_LINE_NUMBER = "COMPLETE_LINE_PER_LINE_NUMBER";
	public static final String PROCESS_LINE = "PROCESS_LINE";
	public static final String VARIABLES_MAP = "VARIABLES_MAP";
	public static final String MAPPING_BY_COLUMNS = "MAPPING_BY_COLUMNS";
	public static final String ERRORS = "ERRORS";
	public static final String IMPORT_ID = "IMPORT_ID";
	public static final String LINES_WITH_ERRORS = "LINES_WITH_ERRORS";
	public static final String EXTERNAL_NAMES_MAP = "EXTERNAL_NAMES_MAP";
	public static final String IMPORT_GENERAL_ERROR_CODE = "IMPORT_GENERAL_ERROR_CODE";
	public static final String IMPORT_MAPPING_DEFINITION = "IMPORT_MAPPING_DEFINITION";
	public static final String IMPORT_UNIQUE_KEYS_ID = "IMPORT_UNIQUE_KEYS_ID";
	public static final String IMPORT_UNIQUE_KEY_FIELDS = "IMPORT_UNIQUE_KEY_FIELDS";
	public static final String DRAFT_FIELD_VERSION_BY_UUID = "FIELD_BY_UUID";
	public static final String ACTIVE_FIELD_VERSION_BY_UUID = "FIELD_BY_UUID";
	public static final String IMPORT_ITEM_DEFINITION = "IMPORT_ITEM_DEFINITION";
	public static final String IMPORT_CURRENT_EXECUTION_RECORD = "IMPORT_CURRENT_EXECUTION_RECORD";
	/**
	 * Unlike most keys here, these two values are in camel case, so they must be spelled exactly
	 * this way wherever they are read or written.
	 */
	public static final String ASSET_CORE_IMPORT_FILE = "assetCoreImportFile";
	public static final String IS_USER_PASSWORD_REQUIRED = "isUserPasswordRequired";
	public static final String ADDRESS_BOOK_LINK_COLUMN = "ADDRESS_BOOK_LINK_COLUMN";
	public static final String EXECUTION_RECORD = "IMPORT_EXECUTION_RECORD";
	public static final String TEAMS_MAP = "TEAMS_MAP";
	public static final String WORKSPACES_LIST = "WORKSPACES_LIST";
	public static final String ROLES_MAP = "ROLES_MAP";
	public static final String LIGHT_TEAMS_MAP = "LIGHT_TEAMS_MAP";
	public static final String MEMBERS_BY_TEAM = "MEMBERS_BY_TEAM";
	public static final String ACTIVE_ITEM_DEFINITION_VERSION = "ACTIVE_ITEM_DEFINITION_VERSION";

	// Batch variables
	public static final String IMPORT_STAGING_AREA_INDEX_PREFIX = "import_staging_area_index_";
	/**
	 * Building blocks for staging-area names: a table prefix, suffixes for new and backup tables
	 * and for the schema, and the fixed names of the status, full-row and row-id columns.
	 */
	public static final String STAGING_AREA_TABLE_PREFIX = "import_";
	public static final String STAGING_AREA_NEW_TABLE_SUFFIX = "_new";
	public static final String STAGING_AREA_BACKUP_TABLE_SUFFIX = "_backup";
	public static final String STAGING_AREA_SCHEMA_SUFFIX = "_staging";
	public static final String STAGING_AREA_STATUS_COLUMN = "row_status";
	public static final String STAGING_AREA_CSV_FULL_ROW_COLUMN = "full_row_content";
	public static final String STAGING_AREA_ID_COLUMN = "staging_row_id";
	public static final String STAGING_AREA_NUMERIC_COLUMN_PREFIX = "column_";
	/**
	 * Status value that marks a staging row as valid.
	 */
	public static final String STAGING_AREA_ROW_VALID_STATUS = "VALID";
	/**
	 * Keys for batch execution state, kept apart from the column names above.
	 */
	public static final String EXECUTION_CONTEXT_IMPORT_STAGING_TABLE_SPECIFICATION = "IMPORT_STAGING_TABLE_SPECIFICATION";
	public static final String LINK = "LINK";
	public static final String IMPORT_OPERATION = "IMPORT_OPERATION";
	public static final String ROW_IDS_WITH_EXECUTION_PROBLEMS = "ROW_IDS_WITH_EXECUTION_PROBLEMS";
	public static final String INIT_TIME_FOR_IMPORT_EXECUTION = "INIT_TIME_FOR_IMPORT_EXECUTION";

	// Parameters and fields used in SQL queries
	public static final String UPDATE_ID = "update_id";
	/**
	 * Lower-case aliases and parameter names embedded in SQL; each from and to pair names the two
	 * sides of a relationship.
	 */
	public static final String UPDATE_ID_FROM_RELATION = "update_id_from";
	public static final String UPDATE_ID_TO_RELATION = "update_id_to";
	public static final String NUMBER_OF_FOUND_ITEMS_FROM_RELATION = "number_of_matches_from";
	public static final String NUMBER_OF_FOUND_ITEMS_TO_RELATION = "number_of_matches_to";
	public static final String TABLE_ALIAS_FROM_RELATIONSHIPS = "tabletoqueryfrom";
	public static final String TABLE_ALIAS_TO_RELATIONSHIPS = "tabletoqueryto";
	public static final String NUMBER_OF_OCCURRENCES_OF_PRIMARY_KEY_IN_STAGING_TABLE = "number_of_pkocurrences";
	public static final String MAX_ID_FOR_PRIMARY_KEY = "max_row_id";

	// Maintenance
	public static final int ERROR_RESULT_CLEANING_MIN_FREQUENCY_DAYS = 1;
	public static final int ERROR_RESULT_CLEANING_MAX_FREQUENCY_DAYS = 15;
	public static final int ERROR_RESULT_CLEANING_MAX_AGE_DAYS = 15;

	private ImportConstants()
	{

	}

}
