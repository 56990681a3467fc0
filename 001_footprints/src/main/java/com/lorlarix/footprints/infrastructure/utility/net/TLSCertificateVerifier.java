package com.lorlarix.footprints.infrastructure.utility.net;

import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

/**
 * Host name verifier that checks that the peer has been verified and matches the host name.
 */
public class TLSCertificateVerifier implements HostnameVerifier {
	
	/**
	 * Whether to validate or not the given certificate.
	 */
	private boolean _ignoreCertificate;
	
	/**
	 * Accepts the session if the certificate check is ignored or the peer has been verified for the host name.
	 * StartTLS calls this only after its own host name check failed, so the JDK default verifier
	 * decides, and it refuses unless another default has been set.
	 * @param hostname host name, handed to the default verifier.
	 * @param sslSession contains information relevant about the communication.
	 * @return true if its correct, false otherwise.
	 */
	public boolean verify(String hostname, SSLSession sslSession) {
		NopUtils.unused(hostname);
		if(_ignoreCertificate){
			return true;
		}
		try {
			// Fails when the peer has not been verified
			sslSession.getPeerCertificates();
		}
		catch(SSLPeerUnverifiedException peerEx){
			return false;
		}
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
	}

	/**
	 * Whether to ignore the certificate verification or not.
	 * @param ignoreCertificate certificate verification.
	 */
	public void setIgnoreCertificate(boolean ignoreCertificate) {
		_ignoreCertificate = ignoreCertificate;
	}

}
