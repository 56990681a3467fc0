package com.lorlarix.footprints.infrastructure.utility.common;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.LocaleUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public final class BootstrapUtils {
	static {
	    System.setProperty("net.sf.ehcache.skipUpdateCheck", "true"); //EHCaches check for an update each time
	    System.setProperty("org.terracotta.quartz.skipUpdateCheck", "true"); //QuartzJobScheduler check for an update each time
	    System.setProperty("file.encoding", "UTF-8"); //use UTF-8 for all io
	}
	
	private static String _DatabaseDriverClass;
	private static String _DatabaseConnectionUrl;
	private static String _DatabaseStaticMappingsLocation;

	private static String _DatabaseUserName;
	private static String _DatabaseUserPassword;
	private static String _DatabaseAdminName;
	private static String _DatabaseAdminPassword;
	private static String _DatabaseReportUserName;
	private static String _DatabaseReportUserPassword;
	private static String _DatabaseSecureUserName;
	private static String _DatabaseSecureUserPassword;
	private static String _DatabaseGrantUsers;

	private static String _SystemLocaleCode;
	private static String _TenantId;

	/**
	 * verifyInput turns a null or blank value into "". After injection these fields therefore hold
	 * "" rather than null.
	 */
	@Value("#{environment.DatabaseDriverClass}")
	private void setDatabaseDriverClass(String databaseDriverClass) {
		_DatabaseDriverClass = verifyInput(databaseDriverClass);
	}

	public static String getDatabaseDriverClass() {
		return _DatabaseDriverClass;
	}

	@Value("#{environment.DatabaseConnectionUrl}")
	private void setDatabaseConnectionUrl(String databaseConnectionUrl) {
		_DatabaseConnectionUrl = verifyInput(databaseConnectionUrl);
	}

	public static String getDatabaseConnectionUrl() {
		return _DatabaseConnectionUrl;
	}
	
	@Value("#{environment.DatabaseStaticMappingsLocation}")
	private void setDatabaseStaticMappingsLocations(String databaseStaticMappingsLocation) {
		_DatabaseStaticMappingsLocation = verifyInput(databaseStaticMappingsLocation);
	}

	public static String getDatabaseStaticMappingsLocation() {
		return _DatabaseStaticMappingsLocation;
	}

	@Value("#{environment.DatabaseUserName}")
	private void setDatabaseUserName(String databaseUserName) {
		_DatabaseUserName = verifyInput(databaseUserName);
	}

	public static String getDatabaseUserName() {
		return _DatabaseUserName;
	}

	@Value("#{environment.DatabaseUserPassword}")
	private void setDatabaseUserPassword(String databaseUserPassword) {
		_DatabaseUserPassword = verifyInput(databaseUserPassword);
	}

	/**
	 * The stored value is encrypted and is decrypted again on every call.
	 */
	public static String getDatabaseUserPassword() {
		return EncryptionUtils.decrypt(_DatabaseUserPassword);
	}

	@Value("#{environment.DatabaseAdminName}")
	private void setDatabaseAdminName(String databaseAdminName) {
		_DatabaseAdminName = verifyInput(databaseAdminName);
	}

	public static String getDatabaseAdminName() {
		return _DatabaseAdminName;
	}

	@Value("#{environment.DatabaseAdminPassword}")
	private void setDatabaseAdminPassword(String databaseAdminPassword) {
		_DatabaseAdminPassword = verifyInput(databaseAdminPassword);
	}

	public static String getDatabaseAdminPassword() {
		return EncryptionUtils.decrypt(_DatabaseAdminPassword);
	}

	@Value("#{environment.ReportingUserName}")
	private void setDatabaseReportUserName(String reportingUserName) {
		_DatabaseReportUserName = verifyInput(reportingUserName);
	}

	public static String getDatabaseReportUserName() {
		return _DatabaseReportUserName;
	}

	@Value("#{environment.ReportingUserPassword}")
	private void setDatabaseReportUserPassword(String reportingUserPassword) {
		_DatabaseReportUserPassword = verifyInput(reportingUserPassword);
	}

	public static String getDatabaseReportUserPassword() {
		return EncryptionUtils.decrypt(_DatabaseReportUserPassword);
	}

	@Value("#{environment.SecureUserName}")
	private void setDatabaseSecureUserName(String secureUserName) {
		_DatabaseSecureUserName = verifyInput(secureUserName);
	}

	public static String getDatabaseSecureUserName() {
		return _DatabaseSecureUserName;
	}

	@Value("#{environment.SecureUserPassword}")
	private void setDatabaseSecureUserPassword(String secureUserPassword) {
		_DatabaseSecureUserPassword = verifyInput(secureUserPassword);
	}

	public static String getDatabaseSecureUserPassword() {
		return EncryptionUtils.decrypt(_DatabaseSecureUserPassword);
	}

	@Value("#{environment.GrantUsers}")
	private void setDatabaseGrantUsers(String grantUsers) {
		_DatabaseGrantUsers = verifyInput(grantUsers);
	}

	public static String getDatabaseGrantUsers() {
		return _DatabaseGrantUsers;
	}
	
	@Value("#{environment.SystemLocaleCode}")
	private void setSystemLocaleCode(String systemLocaleCode) {
		// Unlike the other properties, a blank or malformed locale is rejected. The exception
		// fails bean creation.
		validateAndSetSystemLocaleCode(systemLocaleCode, "footprints-environment.properties");
	}

	/**
	 * Validates and sets the system locale code.
	 * 
	 * @param systemLocaleCode the system locale code to be set.
	 * @param changeSource where the system locale code came from. (This is for the error message,
	 *        should an exception occur).
	 */
	private static synchronized void validateAndSetSystemLocaleCode(String systemLocaleCode, String changeSource) {
		if (isValidLocaleCode(systemLocaleCode)) {
			_SystemLocaleCode = systemLocaleCode;
		} else {
			throw new IllegalArgumentException("The default system local code specified is invalid [code=" + systemLocaleCode + "]. "
				+ "Value being set from: " + changeSource);
		}
	}

	public static synchronized String getSystemLocaleCode() {
		return _SystemLocaleCode;
	}

	/**
	 * Force set system locale code from code rather than from the configuration file.
	 * 
	 * @param localeCode the locale code
	 */
	public static synchronized void forceSetSystemLocale(String localeCode) {
		validateAndSetSystemLocaleCode(localeCode, "code");
	}

	public static String getTenantId() {
		return _TenantId;
	}

	@Value("#{environment.TenantId}")
	private void setTenantId(String tenantId) {
		_TenantId = verifyInput(tenantId);
	}

	/**
	 * Instantiates the bootstrap utils; values are injected by Spring.
	 */
	protected BootstrapUtils() { }

	@PostConstruct
	public void initialize() {
		EsapiUtils.initialize();
		SystemInstanceInfo.getInstallationFolderPath();
	}

	/**
	 * Returns "" for null, empty or whitespace-only input. Any other value is kept as it is,
	 * untrimmed, so " x " stays " x ".
	 */
	private static String verifyInput(String newValue) {
		String verifiedInput = "";

		if (StringUtils.isNotBlank(newValue)) {
			verifiedInput = newValue;
		}

		return verifiedInput;
	}

	/**
	 * Checks if a valid Java locale code was used to set this class's locale variable. When
	 * initializing locale, the code must not be blank and must represent an existing Java Locale
	 * type. An exception is thrown should this method return false.
	 * 
	 * @param localeCode the locale code
	 * @return true if we have a valid locale, false otherwise.
	 */
	private static boolean isValidLocaleCode(String localeCode) {
		if (StringUtils.isBlank(localeCode)) {
			return false;
		}

		// Any failure from LocaleUtils.toLocale counts as an invalid code rather than being passed
		// on.
		try {
			LocaleUtils.toLocale(localeCode);
		} catch (Throwable th) {
			return false;
		}

		return true;
	}

	/**
	 * Resets every field to null rather than "". Getters then return null until the fields are
	 * injected again, and the password getters pass null to decrypt.
	 */
	public static void deinitialize() {
		_DatabaseAdminName = null;
		_DatabaseAdminPassword = null;
		_DatabaseConnectionUrl = null;
		_DatabaseDriverClass = null;
		_DatabaseGrantUsers = null;
		_DatabaseReportUserName = null;
		_DatabaseReportUserPassword = null;
		_DatabaseSecureUserName = null;
		_DatabaseSecureUserPassword = null;
		_DatabaseStaticMappingsLocation = null;
		_DatabaseUserName = null;
		_DatabaseUserPassword = null;
		_SystemLocaleCode = null;
		_TenantId = null;
	}
}
