/*
 * Lists the configuration keys for reading an external SQL database as annotated string constants:
 * server address, port and schema, user name and password, engine and security type, certificate
 * presence and certificate, the table or view to read, and an ODBC flag with its data source name.
 * Each constant's value is the stored key. ConfigurationSettingSpecification supplies its display
 * name, description and value type, and ConfigurationCategorySpecification places it in the
 * business area under BUSINESS_EXTERNAL_DATA, the same category as the inherited IS_ACTIVE flag.
 * Among the keys declared here, only the engine type restricts its values and only
 * IS_MICROSOFT_CRM declares a default.
 */
package com.lorlarix.footprints.core.domain.business.settings;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationOwnerType;
import com.lorlarix.footprints.core.domain.core.ConfigurationValueTypeCode;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationAllowedValuesSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationCategorySpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationDefaultValuesSpecification;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingSpecification;

/**
 * Final, so this key set is not extended further, and it inherits IS_ACTIVE from the data source
 * base. Value types differ from key to key: the port is declared String, the certificate setting
 * Long, and the certificate-exists and ODBC settings Boolean, so code reading these keys must ask
 * for those classes. For EXTERNAL_SQL_DATABASE_ENGINE_TYPE, the allowed-values annotation pairs
 * values and descriptions by position, so the first value goes with the first description. A new
 * engine needs an entry at the same index in both arrays.
 */
public final class ExternalDatabaseDataSourceConfigurationSettings extends ExternalDataSourceConfigurationSettings
{
	/**
	 * System parameter key representing the setting which specifies SQL server
	 * address.
	 */
	@ConfigurationSettingSpecification(displayName = "SQL Database Server Address", valueTypeCode = ConfigurationValueTypeCode.String, description = "SQL Database Server Address")
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EXTERNAL_DATA, description = "Category of the Settings for external data", displayName = "External Data Setting")
	public static final String EXTERNAL_SQL_SERVER_ADDRESS = "externalDataServerAddress";

	/**
	 * System parameter key representing the setting which specifies SQL server
	 * port.
	 */
	@ConfigurationSettingSpecification(displayName = "SQL Database Server Port", valueTypeCode = ConfigurationValueTypeCode.String, description = "SQL Database Server Port")
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EXTERNAL_DATA, description = "Category of the Settings for external data", displayName = "External Data Setting")
	public static final String EXTERNAL_SQL_SERVER_PORT = "externalDataServerPort";

	/**
	 * System parameter key representing the setting which specifies SQL server
	 * Schema.
	 */
	@ConfigurationSettingSpecification(displayName = "SQL Database Server Schema", valueTypeCode = ConfigurationValueTypeCode.String, description = "SQL Database Server Schema")
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EXTERNAL_DATA, description = "Category of the Settings for external data", displayName = "External Data Setting")
	public static final String EXTERNAL_SQL_SERVER_SCHEMA = "externalDataServerSchema";

	/**
	 * System parameter key representing the setting which specifies SQL
	 * password.
	 */
	@ConfigurationSettingSpecification(displayName = "SQL password", valueTypeCode = ConfigurationValueTypeCode.String, description = "SQL password")
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EXTERNAL_DATA, description = "Category of the Settings for external data", displayName = "External Data Setting")
	public static final String EXTERNAL_SQL_PASSWORD = "externalDataSqlPassword";

	/**
	 * System parameter key representing the setting which specifies SQL server
	 * user name.
	 */
	@ConfigurationSettingSpecification(displayName = "SQL Database Server User Name", valueTypeCode = ConfigurationValueTypeCode.String, description = "SQL Database Server User Name")
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EXTERNAL_DATA, description = "Category of the Settings for external data", displayName = "External Data Setting")
	public static final String EXTERNAL_SQL_USERNAME = "externalDataSqlUserName";

	/**
	 * System parameter key representing the setting which specifies SQL server
	 * type.
	 */
	@ConfigurationSettingSpecification(displayName = "SQL Database Engine Type", valueTypeCode = ConfigurationValueTypeCode.String, description = "SQL Database Engine Type")
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EXTERNAL_DATA, description = "Category of the Settings for external data", displayName = "External Data Setting")
	@ConfigurationAllowedValuesSpecification(values =
	{ "Postgres", "Sql Server" }, descriptions =
	{ "PostgreSql", "Microsoft Sql Server" })
	public static final String EXTERNAL_SQL_DATABASE_ENGINE_TYPE = "externalDataSqlDatabaseEngineType";

	/**
	 * System parameter key representing the setting which specifies SQL secure
	 * type.
	 */
	@ConfigurationSettingSpecification(displayName = "SQL Database Security Type", valueTypeCode = ConfigurationValueTypeCode.String, description = "SQL Database Security Type")
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EXTERNAL_DATA, description = "Category of the Settings for external data", displayName = "External Data Setting")
	public static final String EXTERNAL_SQL_SECURITY_TYPE = "externalDataSqlSecureType";

	/**
	 * System parameter key representing the setting which specifies SQL server
	 * Existing Certificate.
	 */
	@ConfigurationSettingSpecification(displayName = "Does SQL Database Certificate Exist", valueTypeCode = ConfigurationValueTypeCode.Boolean, description = "Does SQL Database Certificate Exist")
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EXTERNAL_DATA, description = "Category of the Settings for external data", displayName = "External Data Setting")
	public static final String EXTERNAL_SQL_EXISTING_CERTIFICATE = "externalDataSqlExistingCertificate";

	/**
	 * System parameter key representing the setting which specifies SQL server
	 * Certificate.
	 */
	@ConfigurationSettingSpecification(displayName = "SQL Database Certificate", valueTypeCode = ConfigurationValueTypeCode.Long, description = "SQL Database Certificate")
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EXTERNAL_DATA, description = "Category of the Settings for external data", displayName = "External Data Setting")
	public static final String EXTERNAL_SQL_CERTIFICATE = "externalDataSqlCertificate";

	/**
	 * System parameter key representing the setting which specifies SQL server
	 * server table or view.
	 */
	@ConfigurationSettingSpecification(displayName = "SQL Database Table or View", valueTypeCode = ConfigurationValueTypeCode.String, description = "SQL Database Table or View")
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EXTERNAL_DATA, description = "Category of the Settings for external data", displayName = "External Data Setting")
	public static final String EXTERNAL_SQL_TABLE_OR_VIEW = "externalDataSqlTableOrView";

	/**
	 * System parameter key representing the setting which specifies if Sql
	 * Connectivity is ODBC.
	 */
	@ConfigurationSettingSpecification(displayName = "is ODBC", valueTypeCode = ConfigurationValueTypeCode.Boolean, description = "is ODBC")
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EXTERNAL_DATA, description = "Category of the Settings for external data", displayName = "External Data Setting")
	public static final String EXTERNAL_SQL_IS_ODBC = "externalDataSqlIsOdbc";

	/**
	 * System parameter key representing the setting which specifies ODBC data
	 * source name.
	 */
	@ConfigurationSettingSpecification(displayName = "ODBC value", valueTypeCode = ConfigurationValueTypeCode.String, description = "ODBC value")
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EXTERNAL_DATA, description = "Category of the Settings for external data", displayName = "External Data Setting")
	public static final String EXTERNAL_SQL_ODBC_DATA_SOURCE = "externalDataSqlOdbcDataSource";

	/**
	 * Unlike the other keys declared in this class, this one carries a default value: the text
	 * "false", attached to the DEFINITION owner type, although the declared value type is Boolean.
	 * Its key string differs from that of ExternalMappingConfigurationSettings.IS_MICROSOFT_CRM,
	 * so the two constants share a name but name different settings. References must be qualified
	 * by class to reach the intended key.
	 */
	@ConfigurationSettingSpecification(displayName = "Is Microsoft CRM", valueTypeCode = ConfigurationValueTypeCode.Boolean, description = "Is Microsoft CRM")
	@ConfigurationCategorySpecification(area = ConfigurationAreaType.BUSINESS, category = ConfigurationCategoryType.BUSINESS_EXTERNAL_DATA, description = "Category of the Settings for external data", displayName = "External Data Setting")
	@ConfigurationDefaultValuesSpecification(values = "false", ownerType = ConfigurationOwnerType.DEFINITION)
	public static final String IS_MICROSOFT_CRM = "isMicrosoftCrmExternalDatabaseDataSource";

	/**
	 * The private constructor blocks instantiation, since the class holds only static key
	 * constants and their annotations. Code refers to the keys by class name, for example
	 * ExternalDatabaseDataSourceConfigurationSettings.EXTERNAL_SQL_SERVER_ADDRESS.
	 */
	private ExternalDatabaseDataSourceConfigurationSettings()
	{
	}
}
