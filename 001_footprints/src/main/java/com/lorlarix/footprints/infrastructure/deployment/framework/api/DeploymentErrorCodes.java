/*
 * Defines the string error codes carried by DeploymentException, whose constructors without a code
 * fall back to UNKNOWN. Each code is also the key that DeploymentException.getLocalizedMessage
 * looks up in a resource bundle to build a localized message formatted with the exception's
 * arguments. Renaming a value therefore needs the matching bundle entries renamed with it. The
 * class has no instance state and only holds static constants.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.api;

/**
 * The main responsibility of this class is to hold predefined error codes which are used to recognize different type of errors.
 * Error codes are added with prefix <code>exception</code> or with prefix <code>warning</code>.
 * Thus error codes with prefix <code>exception</code> represents cases when processing should be stopped,
 * while codes with prefix <code>warning</code> represents not critical API calls errors.
 */
public final class DeploymentErrorCodes {

	/**
	 * Protected and empty; because the class is final, all use goes through the static fields.
	 */
	protected DeploymentErrorCodes() {
		// No need to create a new instance of this class
	}

	/**
	 * Default code set by the DeploymentException constructors that take no error code.
	 */
	public static final String UNKNOWN = "exception.unknown";
	public static final String TIMEOUT_REACHED = "exception.timeout";

	/**
	 * The part after the prefix names the subject checked and the last part names the failed rule,
	 * as in exception.path.notWritable, for most codes here.
	 */
	public static final String DESTINATION_PATH_REQUIRED = "exception.destination.required";

	/**
	 * Path checks: each code names one condition that a supplied path failed, such as not being
	 * absolute, containing non-ASCII characters or whitespace, or not being writable.
	 */
	public static final String PATH_ABSOLUTE_REQUIRED = "exception.path.absolute.required";
	public static final String PATH_ASCII_REQUIRED = "exception.path.ascii.required";
	public static final String PATH_DIRECTORY_REQUIRED = "exception.path.directory.required";
	public static final String PATH_EMPTY_SIZE_REQUIRED = "exception.path.emptySize.required";
	public static final String PATH_EXISTANCE_REQUIRED = "exception.path.existance.required";
	public static final String PATH_WHITESPACES_NOT_ALLOWED = "exception.path.whitespace.notAllowed";
	public static final String PATH_NOT_WRITABLE = "exception.path.notWritable";

	/**
	 * Codes for locating the Tomcat installation, detecting and accepting its version, and finding
	 * its configuration.
	 */
	public static final String TOMCAT_PATH_REQUIRED = "exception.tomcat.path";
	public static final String TOMCAT_PATH_NOT_VALID = "exception.tomcat.path.notValid";
	public static final String TOMCAT_VERSION_UNSUPPORTED = "exception.tomcat.version.unsupported";
	public static final String TOMCAT_VERION_DETECT_FAILED = "exception.tomcat.version.detect";
	public static final String TOMCAT_CONFIG_REQUIRED = "exception.tomcat.config.required";
	public static final String TOMCAT_CONFIG_NOT_FOUND = "exception.tomcat.config.not_detected";

	public static final String STRING_COMPLEXITY_NOT_SATISFIED = "exception.string.compexity.notValid";

	/**
	 * Codes for validating the web application context path and the URL path and port built from
	 * it.
	 */
	public static final String APP_WEB_CTX_PATH_REQUIRED = "exception.webCtxPath.required";
	public static final String APP_WEB_CTX_PATH_NOT_VALID = "exception.webCtxPath.notValid";
	public static final String APP_WEB_CTX_URL_PATH_REQUIRED = "exception.webCtxUrlPath.required";
	public static final String APP_WEB_CTX_URL_PORT_NOT_VALID = "exception.webCtxUrlPort.notValid";

	public static final String TENANT_IDENTIFIER_REQUIRED = "exception.tenant.required";
	public static final String TENANT_IDENTIFIER_NOT_VALID = "exception.tenant.notValid";

	/**
	 * For codes like this one, the arguments passed to DeploymentException fill the placeholders
	 * of the matching bundle text.
	 */
	public static final String STRING_NOT_MATCHES_REGEX = "exception.string.notMatches.regex";

	/**
	 * Each administrator account field has a required code for missing input and a notValid code
	 * for rejected input.
	 */
	public static final String ADMINISTRATOR_USERNAME_REQUIRED = "exception.admin.username.required";
	public static final String ADMINISTRATOR_USERNAME_NOT_VALID = "exception.admin.username.notValid";
	public static final String ADMINISTRATOR_PASSWORD_REQUIRED = "exception.admin.password.required";
	public static final String ADMINISTRATOR_PASSWORD_NOT_VALID = "exception.admin.password.notValid";
	public static final String ADMINISTRATOR_FULLNAME_REQUIRED = "exception.admin.fullName.required";
	public static final String ADMINISTRATOR_FULLNAME_NOT_VALID = "exception.admin.fullName.notValid";
	public static final String ADMINISTRATOR_EMAIL_REQUIRED = "exception.admin.email.required";
	public static final String ADMINISTRATOR_EMAIL_NOT_VALID = "exception.admin.email.notValid";

	public static final String DATABASE_USERNAME_NOT_VALID = "exception.database.user.name.notValid";
	public static final String DATABASE_USER_PASSWORD_REQUIRED = "exception.database.user.password.required";
	public static final String DATABASE_USER_PASSWORD_NOT_VALID = "exception.database.user.password.notValid";

	public static final String ENCRYPTION_PHASE_REQUIRED = "exception.encryptionPhase.required";
	public static final String ENCRYPTION_PHASE_NOT_VALID = "exception.encryptionPhase.notValid";

	public static final String TOMCAT_ENGINE_NOT_VALID = "exception.tomcat.engine.notValid";
	public static final String TOMCAT_HOST_NOT_VALID = "exception.tomcat.host.notValid";

	/**
	 * These are the only codes with the warning prefix, marking checks that need not stop
	 * processing: operating system family, operating system version and RAM size.
	 */
	public static final String OS_FAMILY_NOT_SUPPORTED = "warning.operatingSystem.family.notSupported";
	public static final String OS_VERSION_NOT_SUPPORTED = "warning.operatingSystem.version.notSupported";

	public static final String RAM_SIZE_NOT_FULFILLED = "warning.ram.size.notFulfilled";

	/**
	 * The database prerequisite codes use the exception prefix again, so a failure here is treated
	 * as one that stops processing.
	 */
	public static final String DATABASE_USER_PRIVILEGES_REQUIRED = "exception.databaseUser.privileges.required";
	public static final String FULL_TEXT_SEARCH_REQUIRED = "exception.database.fulltextsearch.required";
	public static final String NO_DB_CONNECTION_REQUIRED = "exception.database.noConnections.required";
}
