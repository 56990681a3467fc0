package com.lorlarix.footprints.core.systempreference;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

/**
 * Holds SystemPreferences data.
 * 
 */
public class SystemPreferences implements Serializable {

	/** This class serial version UID. */
	private static final long serialVersionUID = -4757677683989852924L;

	/** The Data Field Encryption Method. */
	private String _dataFieldEncryptionMethod;

	/** The Max Attachment Size. */
	private String _maxAttachmentSize;

	/** The max attachment directory size. */
	private String _maxAttachmentDirSize;

	/** The base URL of the application. */
	private String _baseUrl;

	/** The URL of your local web server. */
	private String _webServerUrl;

	/** The base URL of links in scheduled report mails; empty when built from this host. */
	private String _scheduledReportUrl;

	/** The maximum number of items. */
	private Integer _maxItemsNumber;

	/** The maximum number of items for the default search. */
	private Integer _maxItemsNumberDefaultSearch;

	/** The maximum number of processes scheduled jobs could spawn. */
	private Integer _maxConcurrentTimeBasedRulesProcessors;

	/** The File Storage Mode. */
	private final FileStorageMode _fileStorageMode = FileStorageMode.EMBEDDED;

	/** The URL of the services that access the data. */
	private final String _fileStorageRepoUrl = "";

	/** The login for the account used to access the file data. */
	private final String _fileStorageLogin = "";

	/** The password for the account used to access the file data. */
	private final String _fileStoragePassword = "";

	/** The File Storage directory (for STAND_ALONE mode). */
	private String _fileStorageRepoPath;

	/** The Enable Cookies. */
	private Boolean _enableCookies;

	/** The Admin. Contact For Error Messages. */
	private String _adminContactForErrorMessages;

	/** The Currency Symbol. */
	private String _currencySymbol;

	/** The Currency Symbol Location. */
	private CurrencySymbolLocation _currencySymbolLocation;

	/** The Footprints Community Link Location. */
	private CommunityLinkLocation _fpCommunityLinkLocation;

	/** The Date format. */
	private String _dateFormat;

	/** The system Locale. */
	private String _systemLocaleCode;

	/** Allow users to send on-demand feedback reports about any unhandled exception. */
	private boolean _logClientErrors;

	/** The global list of prohibited filenames. */
	private List<String> _globalProhibitedFilenames = Lists.newArrayList();

	/** The user session timeout. */
	private Long _userSessionTimeout;

	/** The guest session timeout. */
	private Long _guestSessionTimeout;

	/**
	 * @return the maxItemsNumberDefaultSearch
	 */
	public Integer getMaxItemsNumberDefaultSearch() {
		// This may be null when no value is set; there is no range check here.
		return _maxItemsNumberDefaultSearch;
	}

	/**
	 * @param maxItemsNumberDefaultSearch
	 *            the maxItemsNumberDefaultSearch to set
	 */
	public void setMaxItemsNumberDefaultSearch(final Integer maxItemsNumberDefaultSearch) {
		_maxItemsNumberDefaultSearch = maxItemsNumberDefaultSearch;
	}

	/**
	 * @return the maxItemsNumber
	 */
	public Integer getMaxItemsNumber() {
		// This may be null when no value is set; there is no range check here.
		return _maxItemsNumber;
	}

	/**
	 * @param maxItemsNumber
	 *            the maxItemsNumber to set
	 */
	public void setMaxItemsNumber(final Integer maxItemsNumber) {
		_maxItemsNumber = maxItemsNumber;
	}

	/**
	 * Gets the Data Field Encryption Method.
	 * 
	 * @return the Data Field Encryption Method.
	 */
	public String getDataFieldEncryptionMethod() {
		return _dataFieldEncryptionMethod;
	}

	/**
	 * Sets the Data Field Encryption Method.
	 * 
	 * @param dataFieldEncryptionMethod
	 *            the Data Field Encryption Method.
	 */
	public void setDataFieldEncryptionMethod(final String dataFieldEncryptionMethod) {
		_dataFieldEncryptionMethod = dataFieldEncryptionMethod;
	}

	/**
	 * Gets the Max Attachment Size.
	 * 
	 * @return the Max Attachment Size.
	 */
	public String getMaxAttachmentSize() {
		// The size is kept as a String and never parsed here, so its units and format are up to
		// the caller.
		return _maxAttachmentSize;
	}

	/**
	 * Sets the Max Attachment Size.
	 * 
	 * @param maxAttachmentSize
	 *            the Max Attachment Size.
	 */
	public void setMaxAttachmentSize(final String maxAttachmentSize) {
		_maxAttachmentSize = maxAttachmentSize;
	}

	/**
	 * Gets the Max Attachment directory Size.
	 * 
	 * @return the Max Attachment directory Size.
	 */
	public String getMaxAttachmentDirSize() {
		// The size is kept as a String and never parsed here, so its units and format are up to
		// the caller.
		return _maxAttachmentDirSize;
	}

	/**
	 * Sets the Max Attachment directory Size.
	 * 
	 * @param maxAttachmentDirSize
	 *            the Max Attachment directory Size.
	 */
	public void setMaxAttachmentDirSize(final String maxAttachmentDirSize) {
		_maxAttachmentDirSize = maxAttachmentDirSize;
	}

	/**
	 * Gets the Base URL.
	 * 
	 * @return the Base URL.
	 */
	public String getBaseUrl() {
		return _baseUrl;
	}

	/**
	 * Sets the Base URL.
	 * 
	 * @param baseUrl
	 *            the Base URL.
	 */
	public void setBaseUrl(final String baseUrl) {
		_baseUrl = baseUrl;
	}

	/**
	 * Gets the web server URL.
	 * 
	 * @return the web server URL.
	 */
	public String getWebServerUrl() {
		return _webServerUrl;
	}

	/**
	 * Sets the web server URL.
	 * 
	 * @param webServerUrl
	 *            the web server URL.
	 */
	public void setWebServerUrl(final String webServerUrl) {
		_webServerUrl = webServerUrl;
	}

	public String getScheduledReportUrl() {
		return _scheduledReportUrl;
	}

	public void setScheduledReportUrl(final String scheduledReportUrl) {
		_scheduledReportUrl = scheduledReportUrl;
	}

	/**
	 * Gets the file storage mode.
	 * 
	 * @return the file storage mode.
	 */
	public FileStorageMode getFileStorageMode() {
		// This is always EMBEDDED. The field is final, initialised inline, and has no setter, so
		// STAND_ALONE is never returned.
		return _fileStorageMode;
	}

	/**
	 * Gets the file storage directory (for STAND_ALONE mode).
	 * 
	 * @return the file storage directory (for STAND_ALONE mode).
	 */
	public String getFileStorageRepoPath() {
		// This is only meaningful for STAND_ALONE, but it is stored and returned in every mode.
		return _fileStorageRepoPath;
	}

	/**
	 * Sets the file storage directory (for STAND_ALONE mode).
	 * 
	 * @param fileStorageRepoPath
	 *            the file storage directory (for STAND_ALONE mode).
	 */
	public void setFileStorageRepoPath(final String fileStorageRepoPath) {
		_fileStorageRepoPath = fileStorageRepoPath;
	}

	/**
	 * Gets the file storage repository URL.
	 * 
	 * @return the file storage repository URL.
	 */
	public String getFileStorageRepoUrl() {
		// Always returns the empty string because the field is final with no setter.
		return _fileStorageRepoUrl;
	}

	/**
	 * Gets the file storage login.
	 * 
	 * @return the file storage login.
	 */
	public String getFileStorageLogin() {
		// Always returns the empty string because the field is final with no setter.
		return _fileStorageLogin;
	}

	/**
	 * Gets the file storage password.
	 * 
	 * @return the file storage password.
	 */
	public String getFileStoragePassword() {
		// Always returns the empty string because the field is final with no setter.
		return _fileStoragePassword;
	}

	/**
	 * Gets the Enable Cookies.
	 * 
	 * @return the Enable Cookies.
	 */
	public Boolean getEnableCookies() {
		// Boxed Boolean, so null means unset. SystemPreferencesConfigurationInfo writes this value
		// even when it is null.
		return _enableCookies;
	}

	/**
	 * Sets the Enable Cookies.
	 * 
	 * @param enableCookies
	 *            the Enable Cookies.
	 */
	public void setEnableCookies(final Boolean enableCookies) {
		_enableCookies = enableCookies;
	}

	/**
	 * Gets the Admin. Contact For Error Messages.
	 * 
	 * @return the Admin. Contact For Error Messages.
	 */
	public String getAdminContactForErrorMessages() {
		return _adminContactForErrorMessages;
	}

	/**
	 * Sets the Admin. Contact For Error Messages.
	 * 
	 * @param adminContactForErrorMessages
	 *            the Admin. Contact For Error Messages.
	 */
	public void setAdminContactForErrorMessages(final String adminContactForErrorMessages) {
		_adminContactForErrorMessages = adminContactForErrorMessages;
	}

	/**
	 * Gets the Currency Symbol.
	 * 
	 * @return the Currency Symbol.
	 */
	public String getCurrencySymbol() {
		return _currencySymbol;
	}

	/**
	 * Sets the Currency Symbol.
	 * 
	 * @param currencySymbol
	 *            the Currency Symbol.
	 */
	public void setCurrencySymbol(final String currencySymbol) {
		_currencySymbol = currencySymbol;
	}

	/**
	 * Gets the Currency Symbol Location.
	 * 
	 * @return the Currency Symbol Location.
	 */
	public CurrencySymbolLocation getCurrencySymbolLocation() {
		return _currencySymbolLocation;
	}

	/**
	 * Sets the Currency Symbol Location.
	 * 
	 * @param currencySymbolLocation
	 *            the Currency Symbol Location.
	 */
	public void setCurrencySymbolLocation(final CurrencySymbolLocation currencySymbolLocation) {
		_currencySymbolLocation = currencySymbolLocation;
	}

	/**
	 * Gets the Footprints Community Link Location.
	 * 
	 * @return the Footprints Community Link Location.
	 */
	public CommunityLinkLocation getFpCommunityLinkLocation() {
		return _fpCommunityLinkLocation;
	}

	/**
	 * Sets the Footprints Community Link Location.
	 * 
	 * @param communityLinkLocation
	 *            the Footprints Community Link Location.
	 */
	public void setFpCommunityLinkLocation(final CommunityLinkLocation communityLinkLocation) {
		_fpCommunityLinkLocation = communityLinkLocation;
	}

	/**
	 * Gets the Date Format.
	 * 
	 * @return the Date Format.
	 */
	public String getDateFormat() {
		return _dateFormat;
	}

	/**
	 * Sets the Date Format.
	 * 
	 * @param dateFormat
	 *            the Date Format.
	 */
	public void setDateFormat(final String dateFormat) {
		_dateFormat = dateFormat;
	}

	/**
	 * Gets the User Session Timeout.
	 * 
	 * @return the User Session Timeout.
	 */
	public Long getUserSessionTimeout() {
		return _userSessionTimeout;
	}

	/**
	 * Sets the User Session Timeout.
	 * 
	 * @param userSessionTimeout
	 *            the User Session Timeout.
	 */
	public void setUserSessionTimeout(final Long userSessionTimeout) {
		_userSessionTimeout = userSessionTimeout;
	}

	/**
	 * Gets the Guest Session Timeout.
	 * 
	 * @return the Guest Session Timeout.
	 */
	public Long getGuestSessionTimeout() {
		return _guestSessionTimeout;
	}

	/**
	 * Sets the Guest Session Timeout.
	 * 
	 * @param guestSessionTimeout
	 *            the Guest Session Timeout.
	 */
	public void setGuestSessionTimeout(final Long guestSessionTimeout) {
		_guestSessionTimeout = guestSessionTimeout;
	}

	/**
	 * Gets the system Locale.
	 * 
	 * @return the system Locale or {@code null} if there is none defined.
	 */
	public String getSystemLocaleCode() {
		// There is no fallback; null is returned when no locale has been set.
		return _systemLocaleCode;
	}

	/**
	 * Sets the system Locale.
	 * 
	 * @param systemLocaleCode
	 *            the system Locale to set.
	 */
	public void setSystemLocaleCode(final String systemLocaleCode) {
		_systemLocaleCode = systemLocaleCode;
	}

	/**
	 * Gets the maximum number of processes scheduled jobs could spawn.
	 * 
	 * @return the maximum number of processes scheduled jobs could spawn.
	 */
	public Integer getMaxConcurrentTimeBasedRulesProcessors() {
		return _maxConcurrentTimeBasedRulesProcessors;
	}

	/**
	 * Sets the maximum number of processes scheduled jobs could spawn.
	 * 
	 * @param value
	 *            the maximum number of processes scheduled jobs could spawn.
	 */
	public void setMaxConcurrentTimeBasedRulesProcessors(final Integer value) {
		_maxConcurrentTimeBasedRulesProcessors = value;
	}

	/**
	 * @return true if end users can send error reports from UI (when unhandled exceptions occur), false otherwise.
	 */
	public boolean getLogClientErrors() {
		// This is a primitive, so it is false until set. A setter argument can never be null.
		return _logClientErrors;
	}

	/**
	 * Indicates if end users can send error reports from UI (when unhandled exceptions occur).
	 * 
	 * @param logClientErrors
	 *            true if end users can send error reports from UI (when unhandled exceptions occur).
	 */
	public void setLogClientErrors(final boolean logClientErrors) {
		_logClientErrors = logClientErrors;
	}

	/**
	 * @return the globalProhibitedFilenames
	 */
	public List<String> getGlobalProhibitedFilenames() {
		// Returns the live list, not a copy. Changes made by the caller change this object, and
		// SystemPreferencesConfigurationInfo sorts it in place. It is null if null was set.
		return _globalProhibitedFilenames;
	}

	/**
	 * @param globalProhibitedFilenames
	 *            the globalProhibitedFilenames to set
	 */
	public void setGlobalProhibitedFilenames(final List<String> globalProhibitedFilenames) {
		// The reference is stored as given, so later changes to the caller's list show here. Null
		// replaces the initial empty list.
		_globalProhibitedFilenames = globalProhibitedFilenames;
	}

}
