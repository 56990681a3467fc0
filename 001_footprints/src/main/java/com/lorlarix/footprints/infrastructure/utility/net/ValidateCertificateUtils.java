package com.lorlarix.footprints.infrastructure.utility.net;

import org.apache.commons.lang3.Validate;

/**
 * Class to decide whether to ignore the certificate validation or not.
 */
public class ValidateCertificateUtils {

	private static ThreadLocal<Boolean> ignoreCertificateHolder = new ThreadLocal<Boolean>(){

		@Override
		protected Boolean initialValue() {
			return Boolean.FALSE;
		}
		
	};
	
	
	/**
	 * Decide whether to ignore the certificate or not.
	 * @return whether to igrnore the certificate validation.
	 */
	public static boolean getIgnoreCertificate(){
		return ignoreCertificateHolder.get();
	}
	
	/**
	 * Sets the value to ignore or not the certificate verification.
	 * @param ignoreCertificate certificate to be set.
	 */
	public static void setIgnoreCertificate(boolean ignoreCertificate){
		ignoreCertificateHolder.set(ignoreCertificate);
	}
	
	/**
	 * Protected constructor.
	 */
	protected ValidateCertificateUtils(){
		//Unused constructor
	}
	
	/**
	 * Params must not be null.
	 * @param serverAddress server address.
	 * @param serverPort server port.
	 * @param baseDn base dn.
	 * @param securityType security type.
	 * @param certificateId certificate ID.
	 * @param certificateVerificationGroup certificate verification group.
	 */
	public static void validateLdapConnectionParamsNotNull(final String serverAddress, final Long serverPort, final String baseDn, 
			final String securityType, final Long certificateId, final String certificateVerificationGroup){
		Validate.notNull(serverAddress, "serverAddress parameter cannot be null.");
		Validate.notNull(serverPort, "serverPort parameter cannot be null.");
		Validate.notNull(baseDn, "baseDn parameter cannot be null.");
		Validate.notNull(securityType, "securityType parameter cannot be null.");
		if(!LdapSecurityType.NONE.getId().equals(securityType)){
			Validate.notNull(certificateVerificationGroup, "certificateVerificationGroup parameter cannot be null.");
			if(!LdapCertificateVerification.NONE.getId().equals(certificateVerificationGroup)){
				Validate.notNull(certificateId, "certificateId parameter cannot be null.");
			}
		}
	}
	
	/**
	 * Obtain the certificate verification type for ldap. If <b>storedCertificateVerification</b> param is not null, the method
	 * returns it.<br>
	 * If the param is null, then LDAPS or TLS will be taken into consideration from the <b>systemLdapSecurityType</b> param.
	 * @param storedCertificateVerification stored certificate verification value.
	 * @param systemLdapSecurityType system's security type.
	 * @return the certificate verification ID.
	 */
	public static String getLdapCertificateVerificationId(final String storedCertificateVerification, final String systemLdapSecurityType){
		String result = storedCertificateVerification;
		if(result == null){
			if(LdapSecurityType.LDAPS.getId().equals(systemLdapSecurityType) || LdapSecurityType.TLS.getId().equals(systemLdapSecurityType)){
				result = LdapCertificateVerification.REQUIRED.getId();
			}
			else {
				result = LdapCertificateVerification.NONE.getId();
			}
		}
		return result;
	}

}
