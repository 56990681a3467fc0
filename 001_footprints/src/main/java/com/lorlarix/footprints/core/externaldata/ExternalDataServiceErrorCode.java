/*
 * Defines the fixed set of error codes raised for external data access. The codes cover connection
 * and query parameters, drivers, SSL and keystore certificate handling, LDAP contexts and CSV
 * files. Each constant is an instance of this class carrying an @ErrorCodeValue annotation. The
 * annotation pairs a code string from Core.ExternalData.001 to Core.ExternalData.019, in
 * declaration order, with a default message. The class is final and its constructor is private, so
 * these public static final constants are the only instances that exist.
 */
package com.lorlarix.footprints.core.externaldata;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

public final class ExternalDataServiceErrorCode extends ErrorCode {
	/**
	 * A fixed serialVersionUID keeps serialized error codes readable across builds of this class.
	 */
	private static final long serialVersionUID = 8841315879366390978L;

	/**
	 * Codes 001 to 006 cover connection setup, query parameters, data casting, IO and JDBC driver
	 * lookup.
	 */
	@ErrorCodeValue(code = "Core.ExternalData.001", defaultMessage = "Invalid connection parameters.")
	public static final ExternalDataServiceErrorCode INVALID_CONNNECTION_PARAMETERS = new ExternalDataServiceErrorCode();

	@ErrorCodeValue(code = "Core.ExternalData.002", defaultMessage = "Invalid query parameters.")
	public static final ExternalDataServiceErrorCode INVALID_QUERY_PARAMETERS = new ExternalDataServiceErrorCode();

	@ErrorCodeValue(code = "Core.ExternalData.003", defaultMessage = "Invalid data cast.")
	public static final ExternalDataServiceErrorCode INVALID_DATA_CAST = new ExternalDataServiceErrorCode();

	@ErrorCodeValue(code = "Core.ExternalData.004", defaultMessage = "Unexpected IO Error.")
	public static final ExternalDataServiceErrorCode IO_ERROR = new ExternalDataServiceErrorCode();

	@ErrorCodeValue(code = "Core.ExternalData.005", defaultMessage = "SQL Driver not found.")
	public static final ExternalDataServiceErrorCode DRIVER_NOT_FOUND = new ExternalDataServiceErrorCode();

	@ErrorCodeValue(code = "Core.ExternalData.006", defaultMessage = "Invalid Driver Class Name.")
	public static final ExternalDataServiceErrorCode INVALID_DRIVER_CLASS_NAME = new ExternalDataServiceErrorCode();
	
	/**
	 * Codes 007 to 013 and 019 cover SSL handshakes, SSL context setup, keystore loading, trust
	 * managers and certificate creation or loading.
	 */
	@ErrorCodeValue(code = "Core.ExternalData.007", defaultMessage = "Handshake between certificates has failed.")
	public static final ExternalDataServiceErrorCode HANDSHAKE_FAILED = new ExternalDataServiceErrorCode();
	
	@ErrorCodeValue(code = "Core.ExternalData.008", defaultMessage = "SSL Context initialization has failed.")
	public static final ExternalDataServiceErrorCode SSL_INIT_FAILED = new ExternalDataServiceErrorCode();
	
	@ErrorCodeValue(code = "Core.ExternalData.009", defaultMessage = "Error between KeyStore and trust manager.")
	public static final ExternalDataServiceErrorCode KEYSTORE_INVALID_FOR_TRUST_MANAGER = new ExternalDataServiceErrorCode();
	
	@ErrorCodeValue(code = "Core.ExternalData.010", defaultMessage = "Error while sending out the certificate to the KeyStore.")
	public static final ExternalDataServiceErrorCode PASSING_CERTIFICATE_TO_KEYSTORE_HAS_FAILED = new ExternalDataServiceErrorCode();
	
	@ErrorCodeValue(code = "Core.ExternalData.011", defaultMessage = "Error while loading the KeyStore.")
	public static final ExternalDataServiceErrorCode FAILURE_LOADING_KEYSTORE = new ExternalDataServiceErrorCode();
	
	@ErrorCodeValue(code = "Core.ExternalData.012", defaultMessage = "No default algorithm for handshaking was found.")
	public static final ExternalDataServiceErrorCode NO_DEFAULT_ALGORITHM = new ExternalDataServiceErrorCode();
	
	@ErrorCodeValue(code = "Core.ExternalData.013", defaultMessage = "Error getting an instance of a Certificate.")
	public static final ExternalDataServiceErrorCode CANNOT_CREATE_CERTIFICATE = new ExternalDataServiceErrorCode();

	/**
	 * Codes 014 and 018 cover LDAP. One is for closing a context and the other is for a failed
	 * connection attempt.
	 */
	@ErrorCodeValue(code = "Core.ExternalData.014", defaultMessage = "Error trying to close the LDAP context.")
	public static final ExternalDataServiceErrorCode CLOSING_LDAP_CONTEXT_FAILED = new ExternalDataServiceErrorCode();
	
	/**
	 * Codes 015 to 017 cover reading and parsing CSV input and missing files.
	 */
	@ErrorCodeValue(code = "Core.ExternalData.015", defaultMessage = "The CSV file cannot be read.")
	public static final ExternalDataServiceErrorCode INVALID_FILE_TO_READ = new ExternalDataServiceErrorCode();

	@ErrorCodeValue(code = "Core.ExternalData.016", defaultMessage = "An error has been encountered parsing a record from the CSV file.")
	public static final ExternalDataServiceErrorCode INVALID_CSV_FILE_FORMAT = new ExternalDataServiceErrorCode();

	/**
	 * This is the only default message here with a {0} placeholder. Raise it with a parameters
	 * array whose first element names the file, through a constructor taking Object[].
	 */
	@ErrorCodeValue(code = "Core.ExternalData.017", defaultMessage = "File not found: {0}.")
	public static final ExternalDataServiceErrorCode FILE_NOT_FOUND = new ExternalDataServiceErrorCode();

	@ErrorCodeValue(code = "Core.ExternalData.018", defaultMessage = "Failed attempting to connect to LDAP server.")
	public static final ExternalDataServiceErrorCode LDAP_CONNECTION_ATTEMPT_FAILED = new ExternalDataServiceErrorCode();

	@ErrorCodeValue(code = "Core.ExternalData.019", defaultMessage = "Could not load security certificate.")
	public static final ExternalDataServiceErrorCode CERTIFICATE_LOAD_FAILED = new ExternalDataServiceErrorCode();

	/**
	 * Being private, this constructor keeps callers from creating codes beyond the annotated
	 * constants declared above.
	 */
	private ExternalDataServiceErrorCode() {
		super();
	}
}
