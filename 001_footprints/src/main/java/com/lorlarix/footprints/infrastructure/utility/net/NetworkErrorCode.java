package com.lorlarix.footprints.infrastructure.utility.net;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

/**
 * Network error codes starting with <em>Infrastructure.Network</em>.
 */
public class NetworkErrorCode extends ErrorCode {

	/**
	 * Serial ID.
	 */
	private static final long serialVersionUID = 8841315879366390978L;

	/**
	 * When trying to initialize the SSL Context it has failed.
	 */
	@ErrorCodeValue(
	        code = "Infrastructure.Network.001",
	        defaultMessage = "SSL Context initialization has failed.")
	public static final NetworkErrorCode SSL_INIT_HAS_FAILED = new NetworkErrorCode();

	/**
	 * When initializing the trust manager the param is not a valid KeyStore instance.
	 */
	@ErrorCodeValue(
	        code = "Infrastructure.Network.002",
	        defaultMessage = "Error between KeyStore and trust manager.")
	public static final NetworkErrorCode KEYSTORE_INVALID_FOR_TRUST_MANAGER = new NetworkErrorCode();

	/**
	 * When trying to find a default algorith and it does not exists.
	 */
	@ErrorCodeValue(
	        code = "Infrastructure.Network.003",
	        defaultMessage = "No default algorithm for handshaking was found.")
	public static final NetworkErrorCode NO_DEFAULT_ALGORITHM = new NetworkErrorCode();

	/**
	 * Handshake has failed.
	 */
	@ErrorCodeValue(
	        code = "Infrastructure.Network.004",
	        defaultMessage = "Handshake between certificates has failed.")
	public static final NetworkErrorCode HANDSHAKE_HAS_FAILED = new NetworkErrorCode();

	/**
	 * Network IO Error.
	 */
	@ErrorCodeValue(code = "Infrastructure.Network.005", defaultMessage = "Unexpected IO Error.")
	public static final NetworkErrorCode NETWORK_IO_ERROR = new NetworkErrorCode();

	/**
	 * Error while trying to obtain an instance of a certificate.
	 */
	@ErrorCodeValue(
	        code = "Infrastructure.Network.006",
	        defaultMessage = "Error getting an instance of a Certificate.")
	public static final NetworkErrorCode CANNOT_GET_CERTIFICATE = new NetworkErrorCode();

	/**
	 * Error passing the certificate to the key store.
	 */
	@ErrorCodeValue(
	        code = "Infrastructure.Network.007",
	        defaultMessage = "Error while sending out the certificate to the KeyStore.")
	public static final NetworkErrorCode PASSING_CERTIFICATE_TO_KEYSTORE_HAS_FAILED = new NetworkErrorCode();

	/**
	 * Error while loading the keystore.
	 */
	@ErrorCodeValue(code = "Infrastructure.Network.008", defaultMessage = "Error while loading the KeyStore.")
	public static final NetworkErrorCode CANNOT_LOAD_KEYSTORE = new NetworkErrorCode();

	/**
	 * Invalid LDAP connection parameters.
	 */
	@ErrorCodeValue(code = "Infrastructure.Network.009", defaultMessage = "Invalid LDAP connection parameters.")
	public static final NetworkErrorCode INVALID_CONNNECTION_PARAMETERS = new NetworkErrorCode();
	
    /**
     * When trying to close the LDAP context it has failed.
     */
    @ErrorCodeValue(
            code = "Infrastructure.Network.010",
            defaultMessage = "Error trying to close the LDAP context.")
    public static final NetworkErrorCode CLOSING_LDAP_CONTEXT_HAS_FAILED = new NetworkErrorCode();

	
	/**
	 * Invalid certificate.
	 */
	@ErrorCodeValue(code = "Infrastructure.Network.011", defaultMessage = "Invalid certificate.")
	public static final NetworkErrorCode INVALID_CERTIFICATE = new NetworkErrorCode();
	
	/**
	 * Invalid LDAP authentication.
	 */
	@ErrorCodeValue(code = "Infrastructure.Network.012", defaultMessage = "Invalid LDAP authentication.")
	public static final NetworkErrorCode INVALID_LDAP_AUTHENTICATION = new NetworkErrorCode();
	
	/**
	 * Unknown AD Host.
	 */
	@ErrorCodeValue(code = "Infrastructure.Network.013", defaultMessage = "Invalid AD server.")
	public static final NetworkErrorCode UNKNOWN_HOST = new NetworkErrorCode();
	
	/**
	 * Connection refused.
	 */
	@ErrorCodeValue(code = "Infrastructure.Network.014", defaultMessage = "Connection refused.")
	public static final NetworkErrorCode CONNECTION_REFUSED = new NetworkErrorCode();
	
	

}
